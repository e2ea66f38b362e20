package com.taltanix.daijia.consumer.client99;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltanix.daijia.consumer.client99.connector.HttpSender;
import com.taltanix.daijia.consumer.client99.data.AppTelsInfo;
import com.taltanix.daijia.consumer.client99.db.AppTelsInfoEntityManager;
import com.taltanix.daijia.consumer.client99.utils.ApiAdapterFactory;
import com.taltanix.daijia.consumer.client99.utils.IoUtils;
import com.taltanix.daijia.consumer.client99.utils.SecurityUtils;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps itself in a static field so code without a Context can reach the application. It also
 * receives the app-info response.
 */
public class Application extends android.app.Application implements HttpSender.HttpCallback {
    private static Application context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before onLoadAppInfo, so getContext already returns this while the request is under
        // way. Before onCreate runs it returns null.
        context = this;
        onLoadAppInfo();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * 获取关于我们和服务热线
     */
    private void onLoadAppInfo() {
        String url = HttpSender.getTargetV3URL("appInfo");
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
        params.add(new BasicNameValuePair("timestamp", String.valueOf(System.currentTimeMillis())));
        // getToken gets the list as it stands, so appKey and timestamp must be added before it and
        // the token added last.
        params.add(new BasicNameValuePair("token", SecurityUtils.getToken(params)));
        HttpSender.me().httpPost(url, params, this);
    }

    @Override
    public void onResponse(HttpResponse response) {
        try {
            JSONObject jo = new JSONObject(IoUtils.readInputStream(response.getEntity().getContent()));
            // optInt yields 0 when "code" is absent, so a body without it also takes this branch.
            if (jo.optInt("code") == 0) {
                JSONObject data = jo.getJSONObject("data");
                SharedPreferences.Editor editor = getSharedPreferences("em", MODE_PRIVATE).edit();
                editor.putString("aboutImage", data.optString("aboutImage"));
                editor.putString("aboutWeb", data.optString("aboutWeb"));
                editor.putString("aboutTel", data.optString("aboutTel"));
                ApiAdapterFactory.getApiAdapter().applyPreferenceChanges(editor);
                // All stored numbers are deleted and the server list is inserted fresh, so the
                // table holds exactly the latest list.
                AppTelsInfoEntityManager manager = new AppTelsInfoEntityManager(this);
                manager.delete().execute();
                JSONArray tels = data.getJSONArray("tels");
                for (int i = 0; i < tels.length(); i++) {
                    manager.create(AppTelsInfo.fromJson(tels.getJSONObject(i), this));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onException(Exception e) {
    }
}
