/*
 * Binds a coupon to the user's stored phone number. It reads a code and a password, checks them,
 * then posts them to the couponBind endpoint with a signed token. A field that is blank after
 * trimming shows a prompt dialog and stops the request. Otherwise a non-cancelable progress dialog
 * stays up until the HttpSender callback dismisses it. A reply code of 0 shows a success toast and
 * closes the screen, another code shows the server's message, and a non-200 status, a read or
 * parse failure, or a transport exception all show the same network-error toast.
 */
package com.taltanix.daijia.consumer.client99.view.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.taltanix.daijia.consumer.client99.R;
import com.taltanix.daijia.consumer.client99.connector.HttpSender;
import com.taltanix.daijia.consumer.client99.utils.IoUtils;
import com.taltanix.daijia.consumer.client99.utils.SecurityUtils;
import com.taltanix.daijia.consumer.client99.utils.StringUtils;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 输入优惠券页面
 */
public class BindingCouponActivity extends BaseActivity implements View.OnClickListener {

    private Button bindingButton;
    private EditText bindingAccountEditText;
    private EditText bindingPasswordEditText;
    /**
     * Stored as a field so that both the response and exception callbacks can dismiss the same
     * dialog.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_coupon);

        bindingButton = (Button) findViewById(R.id.binding_coupon_btn);
        bindingButton.setOnClickListener(this);

        bindingAccountEditText = (EditText) findViewById(R.id.binding_coupon_account);

        bindingPasswordEditText = (EditText) findViewById(R.id.binding_coupon_password);
    }

    public void backAction(View view) {
        finish();
    }

    private void bindingCoupon() {
        // Same "em" store that getMyPreferences returns. If no phone is stored, an empty string is
        // sent.
        SharedPreferences sp = getSharedPreferences("em", MODE_PRIVATE);
        String phoneNumber = sp.getString("phone", "");
        String couponAccount = bindingAccountEditText.getText().toString();
        couponAccount = StringUtils.trimToEmpty(couponAccount);
        String couponPassword = bindingPasswordEditText.getText().toString();
        couponPassword = StringUtils.trimToEmpty(couponPassword);
        // The account is checked before the password, so at most one prompt is shown per tap.
        if (StringUtils.isBlank(couponAccount)) {
            new AlertDialog.Builder(BindingCouponActivity.this).setTitle("提示")
                    .setMessage("请输入优惠券账号")
                    .setPositiveButton("确定", null)
                    .show();
        } else if (StringUtils.isBlank(couponPassword)) {
            new AlertDialog.Builder(BindingCouponActivity.this).setTitle("提示")
                    .setMessage("请输入优惠券密码")
                    .setPositiveButton("确定", null)
                    .show();
        } else {
            // Indeterminate and not cancelable, so the user cannot dismiss it while the request is
            // running.
            progressDialog = ProgressDialog.show(BindingCouponActivity.this, "提示", "正在绑定优惠券", true, false);
            String url = HttpSender.getTargetV3URL("couponBind");
            List<NameValuePair> params = new LinkedList<>();
            params.add(new BasicNameValuePair("phone", phoneNumber));
            params.add(new BasicNameValuePair("code", couponAccount));
            params.add(new BasicNameValuePair("codeKey", couponPassword));
            params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
            params.add(new BasicNameValuePair("timestamp", String.valueOf(System.currentTimeMillis())));
            // The token is computed over every parameter added so far and only then appended, so
            // it is not part of its own input. A parameter added after this line would be left out
            // of the signature.
            String token = SecurityUtils.getToken(params);
            params.add(new BasicNameValuePair("token", token));
            HttpSender.me().httpPost(url, params, new HttpSender.HttpCallback() {

                @Override
                public void onResponse(HttpResponse response) {
                    // The dialog is dismissed before the response is examined, so it closes on
                    // every status.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        try {
                            InputStream inputStream =
                                    response.getEntity().getContent();
                            String content = IoUtils.readInputStream(inputStream);
                            JSONObject jo = new JSONObject(content);
                            // optInt returns 0 when "code" is missing, so a reply without a code
                            // field also counts as success.
                            if (jo.optInt("code") == 0) {
                                Toast.makeText(BindingCouponActivity.this, "优惠券绑定成功", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(BindingCouponActivity.this, jo.optString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(BindingCouponActivity.this, "您的网络不稳定或无法连接", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(BindingCouponActivity.this, "您的网络不稳定或无法连接", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onException(Exception ex) {
                    Toast.makeText(BindingCouponActivity.this, "您的网络不稳定或无法连接", Toast.LENGTH_SHORT).show();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Compares the view by identity, so only the bind button starts the request.
        if (v == bindingButton) {
            bindingCoupon();
        }
    }
}
