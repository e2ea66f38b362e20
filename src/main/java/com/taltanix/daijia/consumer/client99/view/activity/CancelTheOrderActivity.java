/*
 * Lets the rider pick a reason for cancelling an order and posts it to the server's customerCancel
 * endpoint. Three rows offer fixed reasons and a fourth row holds a text field for a typed reason.
 * Taps and focus changes update two shared fields: the reason text in content, and cancelType,
 * which says whether the typed text must be read at submit time. The server reply is handled in
 * onResponse, which hands a message to the handler so the progress dialog is closed and, on
 * success, the screen is finished.
 */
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
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/***
 * 取消原因类
 */
public class CancelTheOrderActivity extends BaseActivity implements View.OnFocusChangeListener,HttpSender.HttpCallback,View.OnClickListener {
    private TextView cancelOrderText01;
    private TextView cancelOrderText02;
    private TextView cancelOrderText03;
    private EditText cancelOrderText04;
    private Button cancelButton01;
    private Button cancelButton02;
    private Button cancelButton03;
    private Button cancelButton04;
    private ProgressDialog progressDialog;
    private LinearLayout cancelLinearLayout01;
    private LinearLayout cancelLinearLayout02;
    private LinearLayout cancelLinearLayout03;
    private LinearLayout cancelLinearLayout04;
    /**
     * Starts as a preset reason, so submitting without touching any row sends this text. It is
     * overwritten by each row tap or, on submit, by the typed text.
     */
    private String content = "等候司机时间太久";
    /**
     * 0 means content already holds a preset reason; 1 means the text field was focused, so its
     * text is read into content only when submit is pressed.
     */
    private int cancelType = 0;
    private Button cancelButton;
    /**
     * what 0 closes the progress dialog and keeps the screen open so the rider can retry; what 1
     * also finishes the activity after a successful submit.
     */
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
        cancelOrderText01 = (TextView) findViewById(R.id.cancle_order_text_01);
        cancelOrderText02 = (TextView) findViewById(R.id.cancle_order_text_02);
        cancelOrderText03 = (TextView) findViewById(R.id.cancle_order_text_03);
        cancelOrderText04 = (EditText) findViewById(R.id.cancle_order_text_04);
        // The focus listener, not a click listener, is what marks the typed-reason option as
        // chosen (see onFocusChange).
        cancelOrderText04.setOnFocusChangeListener(this);
        cancelButton01 = (Button) findViewById(R.id.cancle_btn_01);
        cancelButton02 = (Button) findViewById(R.id.cancle_btn_02);
        cancelButton03 = (Button) findViewById(R.id.cancle_btn_03);
        cancelButton04 = (Button) findViewById(R.id.cancle_btn_04);
        cancelButton = (Button) findViewById(R.id.sure_cancle);
        cancelButton.setOnClickListener(this);
        // The four row layouts take the taps; the small buttons inside them only show which row is
        // chosen through their background.
        cancelLinearLayout01 = (LinearLayout) findViewById(R.id.cancle_linearLayoutn_01);
        cancelLinearLayout01.setOnClickListener(this);
        cancelLinearLayout02 = (LinearLayout) findViewById(R.id.cancle_linearLayoutn_02);
        cancelLinearLayout02.setOnClickListener(this);
        cancelLinearLayout03 = (LinearLayout) findViewById(R.id.cancle_linearLayoutn_03);
        cancelLinearLayout03.setOnClickListener(this);
        cancelLinearLayout04 = (LinearLayout) findViewById(R.id.cancle_linearLayoutn_04);
        cancelLinearLayout04.setOnClickListener(this);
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
    public void cancelOrder(){
        // If the launching intent carries no orderId, 0 is sent as the order id.
        Long orderId = getIntent().getLongExtra("orderId", 0);
        // A blank reason (for example, the text field chosen but left empty) stops here with a
        // dialog and no request.
        if(StringUtils.isBlank(content)){
            new AlertDialog.Builder(this).setTitle("提示")
                    .setMessage("请自定义输入或选择取消订单缘由")
                    .setPositiveButton("确定", null).show();
        }else {
            // The dialog is indeterminate and cannot be cancelled by the user, so it stays up
            // until the handler dismisses it from a response or exception path.
            progressDialog = ProgressDialog.show(this,
                    "提示", "正在提交取消订单缘由", true, false);
            String url = HttpSender.getTargetV3URL("customerCancel");
            List<NameValuePair> params = new LinkedList<NameValuePair>();
            params.add(new BasicNameValuePair("orderId", String.valueOf(orderId)));
            params.add(new BasicNameValuePair("content", content));
            params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
            params.add(new BasicNameValuePair("timestamp", String.valueOf(System.currentTimeMillis())));
            // The token is computed over the four parameters added so far and only then appended,
            // so it is not part of its own input; adding parameters after this line would leave
            // them out of the token.
            String token = SecurityUtils.getToken(params);
            params.add(new BasicNameValuePair("token", token));
            HttpSender.me().httpPost(url, params, this);
        }
    }

    @Override
    public void onResponse(HttpResponse response) {
        // A non-200 status only closes the dialog, with no message shown.
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            try {
                String content = IoUtils.readInputStream(response.getEntity().getContent());
                JSONObject all = new JSONObject(content);
                int code = all.optInt("code");
                // A code of 0 counts as success; any other code shows the server's message text
                // and leaves the screen open.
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
        // A failed request only closes the dialog, so the rider can submit again.
        handler.sendEmptyMessage(0);
    }
    /**
     * 点击事件
     * */
    @Override
    public void onClick(View view) {
        // Each preset row first clears every button, then highlights its own, so only one option
        // looks selected at a time.
        if (view == cancelLinearLayout01) {
            resetOptionBtns();
            // Dropping focus from the text field means a later tap on it fires onFocusChange again
            // with focused true, which is what re-selects the typed option.
            cancelOrderText04.clearFocus();
            cancelOrderText04.setText("");
            cancelType = 0;
            cancelButton01.setBackgroundResource(R.drawable.cancle_order_onclick);
            content = cancelOrderText01.getText().toString();
        } else if (view == cancelLinearLayout02) {
            resetOptionBtns();
            cancelOrderText04.clearFocus();
            cancelOrderText04.setText("");
            cancelType = 0;
            cancelButton02.setBackgroundResource(R.drawable.cancle_order_onclick);
            content = cancelOrderText02.getText().toString();
        } else if (view == cancelLinearLayout03) {
            resetOptionBtns();
            cancelOrderText04.clearFocus();
            cancelOrderText04.setText("");
            cancelType = 0;
            cancelButton03.setBackgroundResource(R.drawable.cancle_order_onclick);
            content = cancelOrderText03.getText().toString();
        } else if (view == cancelLinearLayout04) {
            // This row does not set cancelType itself; gaining focus triggers onFocusChange, which
            // does the highlighting and sets cancelType to 1.
            cancelOrderText04.requestFocus();
        }
        if (view== cancelButton) {
            // With cancelType 1 the typed text replaces content, so an empty field turns into a
            // blank reason and the check in cancelOrder shows the prompt.
            if (cancelType == 1){
                content = cancelOrderText04.getText().toString();
            }
            cancelOrder();
        }
    }
    /***
     * 重置所有选项按钮背景
     */
    private void resetOptionBtns() {
        // When called on the UI thread, runOnUiThread runs the block at once, so the reset
        // finishes before the caller highlights its chosen button.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancelButton01.setBackgroundResource(R.drawable.cancle_order_unonclick);
                cancelButton02.setBackgroundResource(R.drawable.cancle_order_unonclick);
                cancelButton03.setBackgroundResource(R.drawable.cancle_order_unonclick);
                cancelButton04.setBackgroundResource(R.drawable.cancle_order_unonclick);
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
        // Only a gain of focus on the text field counts; losing focus leaves cancelType as it is
        // until a preset row sets it back to 0.
        if (view==cancelOrderText04&&focused) {
            resetOptionBtns();
            cancelButton04.setBackgroundResource(R.drawable.cancle_order_onclick);
            cancelType = 1;
        }
    }
}
