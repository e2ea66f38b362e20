package com.taltanix.daijia.consumer.client99.view.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltanix.daijia.consumer.client99.R;
import com.taltanix.daijia.consumer.client99.adapter.AppManager;
import com.taltanix.daijia.consumer.client99.connector.HttpSender;
import com.taltanix.daijia.consumer.client99.utils.IoUtils;
import com.taltanix.daijia.consumer.client99.utils.SecurityUtils;
import com.taltanix.daijia.consumer.client99.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/***
 * 取消原因类
 */
public class CancelTheOrderActivity extends BaseActivity implements View.OnFocusChangeListener,HttpSender.HttpCallback,View.OnClickListener {
    private TextView cancleOrderText01;
    private TextView cancleOrderText02;
    private TextView cancleOrderText03;
    private EditText cancleOrderText04;
    private Button cancleButton01;
    private Button cancleButton02;
    private Button cancleButton03;
    private Button cancleButton04;
    private ProgressDialog progressDialog;
    private LinearLayout cancleLinearLayout01;
    private LinearLayout cancleLinearLayout02;
    private LinearLayout cancleLinearLayout03;
    private LinearLayout cancleLinearLayout04;
    private String content = "等候司机时间太久";
    private int cancleType = 0;
    private Button cancleButton;
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    break;
                case 1:
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    finish();
                    break;
            }
            return false;
        }
    });
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_the_order);
        AppManager.getAppManager().addActivity(this);
        cancleOrderText01 = (TextView) findViewById(R.id.cancle_order_text_01);
        cancleOrderText02 = (TextView) findViewById(R.id.cancle_order_text_02);
        cancleOrderText03 = (TextView) findViewById(R.id.cancle_order_text_03);
        cancleOrderText04 = (EditText) findViewById(R.id.cancle_order_text_04);
        cancleOrderText04.setOnFocusChangeListener(this);
        cancleButton01 = (Button) findViewById(R.id.cancle_btn_01);
        cancleButton02 = (Button) findViewById(R.id.cancle_btn_02);
        cancleButton03 = (Button) findViewById(R.id.cancle_btn_03);
        cancleButton04 = (Button) findViewById(R.id.cancle_btn_04);
        cancleButton = (Button) findViewById(R.id.sure_cancle);
        cancleButton.setOnClickListener(this);
        cancleLinearLayout01 = (LinearLayout) findViewById(R.id.cancle_linearLayoutn_01);
        cancleLinearLayout01.setOnClickListener(this);
        cancleLinearLayout02 = (LinearLayout) findViewById(R.id.cancle_linearLayoutn_02);
        cancleLinearLayout02.setOnClickListener(this);
        cancleLinearLayout03 = (LinearLayout) findViewById(R.id.cancle_linearLayoutn_03);
        cancleLinearLayout03.setOnClickListener(this);
        cancleLinearLayout04 = (LinearLayout) findViewById(R.id.cancle_linearLayoutn_04);
        cancleLinearLayout04.setOnClickListener(this);
    }
    public void backAction(View view) {
        finish();
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    /***
     * @desc 提交取消订单原因
     */
    public void cancleOrder(){
        Long orederId = getIntent().getLongExtra("orderId", 0);
        if(StringUtils.isBlank(content)){
            new AlertDialog.Builder(this).setTitle("提示")
                    .setMessage("请自定义输入或选择取消订单缘由")
                    .setPositiveButton("确定", null).show();
        }else {
            progressDialog = ProgressDialog.show(this,
                    "提示", "正在提交取消订单缘由", true, false);
            String str = HttpSender.getTargetV3URL("customerCancel");
            List<NameValuePair> params = new LinkedList<NameValuePair>();
            params.add(new BasicNameValuePair("orderId", String.valueOf(orederId)));
            params.add(new BasicNameValuePair("content", content));
            params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
            params.add(new BasicNameValuePair("timestamp", String.valueOf(System.currentTimeMillis())));
            String token = SecurityUtils.getToken(params);
            params.add(new BasicNameValuePair("token", token));
            HttpSender.me().httpPost(str, params, this);
        }
    }

    @Override
    public void onResponse(HttpResponse response) {
        if (response.getStatusLine().getStatusCode() == 200) {
            try {
                String content = IoUtils.readInputStream(response.getEntity().getContent());
                JSONObject all = new JSONObject(content);
                int code = all.optInt("code");
                if (code == 0) {
                    Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
                    handler.sendEmptyMessage(1);
                } else {
                    Toast.makeText(this, all.optString("message"), Toast.LENGTH_SHORT).show();
                    handler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(0);
            }
        } else {
            handler.sendEmptyMessage(0);
        }
    }
    @Override
    public void onException(Exception ex) {
        handler.sendEmptyMessage(0);
    }
    /**
     * 点击事件
     * */
    @Override
    public void onClick(View view) {
        if (view == cancleLinearLayout01) {
            resetPayBtns();
            cancleOrderText04.clearFocus();
            cancleOrderText04.setText("");
            cancleType = 0;
            cancleButton01.setBackgroundResource(R.drawable.cancle_order_onclick);
            content = cancleOrderText01.getText().toString();
        } else if (view == cancleLinearLayout02) {
            resetPayBtns();
            cancleOrderText04.clearFocus();
            cancleOrderText04.setText("");
            cancleType = 0;
            cancleButton02.setBackgroundResource(R.drawable.cancle_order_onclick);
            content = cancleOrderText02.getText().toString();
        } else if (view == cancleLinearLayout03) {
            resetPayBtns();
            cancleOrderText04.clearFocus();
            cancleOrderText04.setText("");
            cancleType = 0;
            cancleButton03.setBackgroundResource(R.drawable.cancle_order_onclick);
            content = cancleOrderText03.getText().toString();
        } else if (view == cancleLinearLayout04) {
            cancleOrderText04.requestFocus();
        }
        if (view== cancleButton) {
            if (cancleType == 1){
                content = cancleOrderText04.getText().toString();
            }
            cancleOrder();
        }
    }
    /***
     * 重置所有选项按钮背景
     */
    private void resetPayBtns() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancleButton01.setBackgroundResource(R.drawable.cancle_order_unonclick);
                cancleButton02.setBackgroundResource(R.drawable.cancle_order_unonclick);
                cancleButton03.setBackgroundResource(R.drawable.cancle_order_unonclick);
                cancleButton04.setBackgroundResource(R.drawable.cancle_order_unonclick);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CancelTheOrderActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CancelTheOrderActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
        if (view==cancleOrderText04&&focused) {
            resetPayBtns();
            cancleButton04.setBackgroundResource(R.drawable.cancle_order_onclick);
            cancleType = 1;
        }
    }
}
