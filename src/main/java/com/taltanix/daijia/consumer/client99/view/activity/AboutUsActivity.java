/*
 * Shows an about-us screen whose website text, phone text and image URL are read from the private
 * "em" preferences each time the activity starts. The image loads in the background through an
 * ImageFetcher. The phone text doubles as a tap target that passes it to Utils.call. Views are
 * looked up once in onCreate and then reused by onStart and onClick, so onCreate must run first.
 * MobclickAgent page and session tracking start in onResume and end in onPause.
 */
package com.taltanix.daijia.consumer.client99.view.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltanix.daijia.consumer.client99.R;
import com.taltanix.daijia.consumer.client99.adapter.AppManager;
import com.taltanix.daijia.consumer.client99.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import org.droidparts.net.image.ImageFetchListener;
import org.droidparts.net.image.ImageFetcher;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
    private ImageFetcher imageFetcher;
    private ImageView aboutUsImageView;
    private TextView aboutWebTextView, aboutBusinessTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        AppManager.getAppManager().addActivity(this);
        imageFetcher = new ImageFetcher(this);
        aboutUsImageView = (ImageView) findViewById(R.id.about_us_image);
        aboutWebTextView = (TextView) findViewById(R.id.web_site);
        aboutBusinessTextView = (TextView) findViewById(R.id.business_cooperation);
    
        aboutBusinessTextView.setOnClickListener(this);
        
    }
    /**
     * Closes this screen so the previous activity on the back stack shows again.
     */
    public void backAction(View view) {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Preferences are read in onStart rather than onCreate, so values saved while the screen
        // was stopped appear when it returns.
        final SharedPreferences prefs = getSharedPreferences("em", Context.MODE_PRIVATE);
        // A missing key yields an empty string, which leaves the text view blank and skips the
        // image load below.
        final String image = prefs.getString("aboutImage","");
        final String web = prefs.getString("aboutWeb","");
        final String tel = prefs.getString("aboutTel","");
            // Because onStart already runs on the UI thread, runOnUiThread executes this Runnable
            // at once, before onStart returns.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (web != null) {
                        aboutWebTextView.setText(web);
                    }
                    if (tel != null) {
                        aboutBusinessTextView.setText(tel);
                    }
                    if (!TextUtils.isEmpty(image)) {
                        // Of the listener callbacks, only onFetchCompleted acts; it puts the
                        // bitmap on the view the fetcher reports.
                        imageFetcher.attachImage(image, aboutUsImageView, null, 0, new ImageFetchListener() {
                            @Override
                            public void onFetchAdded(ImageView view, String url) {

                            }

                            @Override
                            public void onFetchCompleted(ImageView view, String url, Bitmap bitmap) {
                                view.setImageBitmap(bitmap);
                            }

                            @Override
                            public void onFetchProgressChanged(ImageView view, String url, int total, int current) {

                            }

                            @Override
                            public void onFetchFailed(ImageView view, String url, Exception e) {

                            }
                        });
                    }
                }
            });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one in onPageEnd so the start and end events pair up.
        MobclickAgent.onPageStart("AboutUsActivity"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AboutUsActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.business_cooperation:
                // The number dialed is the text the view shows, which is the aboutTel preference,
                // and empty text places no call.
                String text = aboutBusinessTextView.getText().toString();
                if(!TextUtils.isEmpty(text)){
                    Utils.call(this,text);
                }
                break;
   }

    }
}
