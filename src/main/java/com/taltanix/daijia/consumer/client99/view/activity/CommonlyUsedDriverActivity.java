/*
 * Shows the rider's saved list of usual drivers in a pull-to-refresh list and lets each one be
 * opened or deleted. onLoad posts the rider's phone number and last stored position to
 * getUsuallyDriver, and onResponse swaps in a new drivers list. Every outcome of that request
 * sends message 0 to the handler, which stops the refresh spinner and redraws the list. The inner
 * adapter reads the shared drivers field on each call and binds rows through a ViewHolder. A
 * horizontal swipe on a row toggles its delete button, and deleteDriver posts the removal and then
 * reloads the list.
 */
package com.taltanix.daijia.consumer.client99.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltanix.daijia.consumer.client99.R;
import com.taltanix.daijia.consumer.client99.adapter.AppManager;
import com.taltanix.daijia.consumer.client99.connector.HttpSender;
import com.taltanix.daijia.consumer.client99.data.Driver;
import com.taltanix.daijia.consumer.client99.params.ApiResult;
import com.taltanix.daijia.consumer.client99.utils.DateFormatUtils;
import com.taltanix.daijia.consumer.client99.utils.IoUtils;
import com.taltanix.daijia.consumer.client99.utils.SecurityUtils;
import com.taltanix.daijia.consumer.client99.utils.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.litesuits.http.data.Json;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.maxwin.view.XListView;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.droidparts.net.image.ImageFetchListener;
import org.droidparts.net.image.ImageFetcher;
import org.json.JSONObject;

/**常用代驾司机界面*/
public class CommonlyUsedDriverActivity extends BaseActivity implements HttpSender.HttpCallback,XListView.IXListViewListener {
    /**
     * The adapter reads this field directly, so assigning a new list and then calling
     * notifyDataSetChanged is enough to redraw.
     */
    private List<Driver> drivers = new ArrayList<>();
    private CommonlyUsedDriverAdapter adapter;
    private XListView commUsedDriverList;
    /**
     * Used only to delay the reload after a pull; the handler field below handles the response
     * messages.
     */
    private Handler mHandler;
    private ImageFetcher imageFetcher;
    /**
     * Message 0 is sent on every response, error and exception path, so the pull-to-refresh header
     * is always stopped and the refresh time stamped with the current minute.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    String date = DateFormatUtils.format(System.currentTimeMillis(),"yyyy-MM-dd HH:mm");
                    commUsedDriverList.stopRefresh();
                    commUsedDriverList.stopLoadMore();
                    commUsedDriverList.setRefreshTime(date);
                    adapter.notifyDataSetChanged();
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commonly_used_driver);
        AppManager.getAppManager().addActivity(this);
        imageFetcher = new ImageFetcher(this);
        commUsedDriverList = (XListView) findViewById(R.id.comm_used_driver_list);
        // Loading more is turned off and stays off, so only pull-to-refresh asks for new data and
        // onLoadMore is not used.
        commUsedDriverList.setPullLoadEnable(false);
        adapter = new CommonlyUsedDriverAdapter(this);
        commUsedDriverList.setAdapter(adapter);
        commUsedDriverList.setPullLoadEnable(false);
        commUsedDriverList.setXListViewListener(this);
        mHandler = new Handler();
        // Loads the list once on creation; after that, reloads come from a pull or a successful
        // delete.
        onLoad();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void backAction(View view) {
        finish();
    }

    /**
     * Builds and posts the list request; the reply comes back through this activity's onResponse.
     */
    private void onLoad(){
        SharedPreferences sp = getMyPreferences();
        // Missing stored values fall back to 0 for the coordinates and an empty string for the
        // phone number, and are sent as they are.
        float lat = sp.getFloat("lat", 0f);
        float lng = sp.getFloat("lng", 0f);
        String phoneNumber = sp.getString("phone", "");
        String url = HttpSender.getTargetV3URL("getUsuallyDriver");
        List<NameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("phone",phoneNumber));
        params.add(new BasicNameValuePair("longitude",String.valueOf(lng)));
        params.add(new BasicNameValuePair("latitude",String.valueOf(lat)));
        params.add(new BasicNameValuePair("appKey","YOUR_APP_KEY"));
        params.add(new BasicNameValuePair("timestamp",String.valueOf(System.currentTimeMillis())));
        // The token covers the five parameters above and is appended after them, so its place must
        // stay last.
        String token = SecurityUtils.getToken(params);
        params.add(new BasicNameValuePair("token", token));
        HttpSender.me().httpPost(url, params, this);
    }
    @Override
    public void onResponse(HttpResponse response) {
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            try {
                String content = IoUtils.readInputStream(response.getEntity().getContent());
                // The body is mapped onto ApiResult; any parse failure goes to the catch, which
                // only stops the refresh and leaves the old list on screen.
                ApiResult result = Json.get().toObject(content, ApiResult.class);
                if (result.code == 0) {
                    List<Driver> temp = new LinkedList<Driver>();
                    // Each array element is turned back into text and mapped onto Driver one by
                    // one.
                    JsonArray jsonArray = result.data.getAsJsonArray();
                    if (jsonArray != null && !jsonArray.isJsonNull()) {
                        for (JsonElement je : jsonArray) {
                            Driver driver = Json.get().toObject(je.toString(), Driver.class);
                            temp.add(driver);
                        }
                    }
                    // The whole list is replaced rather than merged, so drivers removed on the
                    // server disappear after a reload. An empty array gives an empty list.
                    drivers = temp;
                    handler.sendEmptyMessage(0);
                } else {
                    // A non-zero code keeps the old list and only stops the refresh, with no
                    // message shown.
                    handler.sendEmptyMessage(0);
                }
            }catch (Exception e){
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
    @Override
    public void onRefresh() {
        // The reload starts 2000 ms after the pull, so the refresh header stays visible for at
        // least that long before the request is sent.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
            }
        }, 2000);
    }
    @Override
    public void onLoadMore() {
    }


    /**
     * 按钮显示动画效果
     * @param v
     */
    public void ShowAnimation(View v)
    {
        // Fades from 10% to full opacity over one second. It is only attached to the view with
        // setAnimation, so it plays on the view's next draw.
        Animation Ani_Alpha = new AlphaAnimation(0.1f, 1.0f);
        Ani_Alpha.setDuration(1000);
        v.setAnimation(Ani_Alpha);
    }

    /**
     * 按钮隐藏动画效果
     * @param v
     */
    public void HideAnimation(View v)
    {
        Animation Ani_Alpha = new AlphaAnimation(1.0f, 0.1f);
        Ani_Alpha.setDuration(1000);
        v.setAnimation(Ani_Alpha);
    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
     */
    final class ViewHolder {
        public TextView nameTextView;
        public TextView messageTextView;
        public TextView stateTextView;
        public ImageView driverImageView;
        public TextView numberTextView;
        public Button deleteButton;
        public ImageView star_01;
        public ImageView star_02;
        public ImageView star_03;
        public ImageView star_04;
        public ImageView star_05;
    }

    /**
     * Holds the touch state for swipes (down and up X positions, last delete button, shown flag).
     * These fields belong to the adapter, not to one row.
     */
    class CommonlyUsedDriverAdapter extends BaseAdapter {
        private Button BtnDelete;/*删除Button*/
        /**
         * One flag for the whole list: a swipe on any row flips it, so whether the next long swipe
         * shows or hides depends on the last toggle on any row.
         */
        private boolean IsShowButton;
        private float mDownX;/*按下X坐标轴*/
        private float mUpX;/*抬起X坐标轴*/
        private LayoutInflater inflater;

        CommonlyUsedDriverAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            // Reads the activity's current drivers list on each call, so its size follows the
            // latest assignment in onResponse.
            return drivers.size();
        }

        @Override
        public Object getItem(int i) {
            return drivers.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // A null view means a new row is inflated and its holder stored as its tag; otherwise
            // the recycled row's holder is reused.
            if (view == null) {
                view = inflater.inflate(R.layout.item_commonly_used_driver,null);
                holder = new ViewHolder();
                holder.nameTextView = (TextView) view.findViewById(R.id.item_comm_driver_name);
                holder.messageTextView = (TextView) view.findViewById(R.id.item_comm_driver_message);
                holder.stateTextView = (TextView) view.findViewById(R.id.item_comm_driver_stste);
                holder.driverImageView = (ImageView) view.findViewById(R.id.item_comm_driver_photo);
                holder.numberTextView = (TextView) view.findViewById(R.id.item_comm_driver_number);
                holder.deleteButton = (Button) view.findViewById(R.id.item_comm_driver_delete);
                holder.star_01 = (ImageView) view.findViewById(R.id.item_comm_driver_star_01);
                holder.star_02 = (ImageView) view.findViewById(R.id.item_comm_driver_star_02);
                holder.star_03 = (ImageView) view.findViewById(R.id.item_comm_driver_star_03);
                holder.star_04 = (ImageView) view.findViewById(R.id.item_comm_driver_star_04);
                holder.star_05 = (ImageView) view.findViewById(R.id.item_comm_driver_star_05);
                view.setTag(holder);
            }else {
                holder = (ViewHolder) view.getTag();
            }
            final Driver driver = drivers.get(i);
            //姓名
            if (!TextUtils.isEmpty(driver.driverName)) {
                holder.nameTextView.setText(driver.driverName);
            }else {
                holder.nameTextView.setText("");
            }
            //工号
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.numberTextView.setText("("+driver.driverUserName+")");
            //接单，驾龄
            holder.messageTextView.setText("代驾:"+driver.driverTimes+"次    "+"驾龄:"+driver.driverJialing+"    "+"距离:"+driver.driverDistance);
            // Only status 0 (idle, highlight colour) and status 1 (busy, other colour) set the
            // label; other values do not touch the state text.
            if (driver.driverStatus==0){
                holder.stateTextView.setText("空闲中");
                holder.stateTextView.setTextColor(getResources().getColor(R.color.dri_state));
            }else if (driver.driverStatus==1){
                holder.stateTextView.setText("忙碌中");
                holder.stateTextView.setTextColor(getResources().getColor(R.color.eva_text));
            }
            // 复用的行先去掉上一位司机的照片
            holder.driverImageView.setImageDrawable(null);
            // With no head image the view stays empty; otherwise the fetched bitmap is cropped to
            // a round shape before it is shown.
            if (driver.driverHead != null) {
               imageFetcher.attachImage(driver.driverHead, holder.driverImageView, null, 0, new ImageFetchListener() {
                    @Override
                    public void onFetchAdded(ImageView imageView, String imgUrl) {

                    }
                    @Override
                    public void onFetchProgressChanged(ImageView imageView, String imgUrl, int kBTotal, int kBReceived) {
                    }
                    @Override
                    public void onFetchFailed(ImageView imageView, String imgUrl, Exception e) {
                    }

                    @Override
                    public void onFetchCompleted(ImageView imageView, String imgUrl, Bitmap bitmap) {
                        imageView.setImageBitmap(Utils.getCroppedRoundBitmap(bitmap,55));
                    }
                });
            }
            //星级
            ImageView[] stars = {holder.star_01,holder.star_02,holder.star_03,holder.star_04,holder.star_05};
            // Every star is dimmed first so stars from a reused row's earlier driver do not carry
            // over.
            for (int j=0;j<stars.length;j++){
                stars[j].setImageResource(R.drawable.map_info_dark_star);
            }
            double starLevel = driver.driverStar;
            // A rating of exactly 0 lights all five stars.
            if (starLevel==0){
                holder.star_01.setImageResource(R.drawable.map_info_bright_star);
                holder.star_02.setImageResource(R.drawable.map_info_bright_star);
                holder.star_03.setImageResource(R.drawable.map_info_bright_star);
                holder.star_04.setImageResource(R.drawable.map_info_bright_star);
                holder.star_05.setImageResource(R.drawable.map_info_bright_star);
            }
            // The whole part of the rating lights that many stars: with 3.6, star is 3, so stars 0
            // to 2 are bright.
            int star = (int) starLevel;
            for (int j=0;j<star;j++){
                stars[j].setImageResource(R.drawable.map_info_bright_star);
            }
            // A remainder of 0.5 or more marks the next star with the third image: 3.6 sets
            // stars[3], while 3.4 leaves only three bright stars.
            if (starLevel - star >= 0.5) {
                stars[star].setImageResource(R.drawable.map_info_ban_star);
            }
            // The driver captured at bind time is the one deleted, so a recycled row's button
            // always acts on its current driver.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteDriver(driver.driverId);
                }
            });
            // A tap opens the detail screen with the whole Driver object as the "driver" extra.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent driverIntent = new Intent();
                    driverIntent.setClass(CommonlyUsedDriverActivity.this, TheDriverDetailActivity.class);
                    driverIntent.putExtra("driver",driver);
                    startActivity(driverIntent);
                }
            });
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The row's tag holds the holder set in getView, so the listener finds that
                    // row's own delete button.
                    ViewHolder holder = (ViewHolder) v.getTag();
                    BtnDelete = holder.deleteButton;
                    boolean IsConsume = false;
                    switch (event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                            mDownX = event.getX();
                            break;

                        case MotionEvent.ACTION_UP:
                            mUpX = event.getX();
                            //如果滑动距离太小
                            if (Math.abs(mDownX - mUpX) < 40)
                            {
                                // Returning false for a short move lets the row's click listener
                                // still receive the tap.
                                IsConsume = false;
                            }
                            else if(BtnDelete!=null)
                            {
                                // Only a move over 80 pixels toggles the button with a fade; a
                                // move between 40 and 80 is consumed but changes nothing.
                                if(Math.abs(mDownX - mUpX) > 80)
                                {
                                    if(IsShowButton)
                                    {
                                        HideAnimation(holder.deleteButton);
                                        holder.deleteButton.setVisibility(View.GONE);
                                        IsShowButton = false;
                                    }
                                    else
                                    {
                                        ShowAnimation(holder.deleteButton);
                                        holder.deleteButton.setVisibility(View.VISIBLE);
                                        IsShowButton = true;
                                    }
                                    BtnDelete = holder.deleteButton;
                                }
                                // Any move of 40 pixels or more is consumed, so it does not also
                                // count as a tap on the row.
                                IsConsume = true;
                            }

                            break;
                    }

                    return IsConsume;
                }
            });
            return view;
        }
    }
    /**点击删除代驾司机*/
    private void deleteDriver(long driverId){
        String phone = getMyPreferences().getString("phone", "");
        String url = HttpSender.getTargetV3URL("deleteUsuallyDriver");
        List<NameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("phone",phone));
        params.add(new BasicNameValuePair("driverId",String.valueOf(driverId)));
        params.add(new BasicNameValuePair("appKey","YOUR_APP_KEY"));
        params.add(new BasicNameValuePair("timestamp",String.valueOf(System.currentTimeMillis())));
        String token = SecurityUtils.getToken(params);
        params.add(new BasicNameValuePair("token",token));
        HttpSender.me().httpPost(url, params, new HttpSender.HttpCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                // A non-200 reply is ignored with no message.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    try {
                        String content = IoUtils.readInputStream(response.getEntity().getContent());
                        JSONObject all = new JSONObject(content);
                        int code = all.optInt("code");
                        if (code==0){
                            Toast.makeText(CommonlyUsedDriverActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                            // On success the list is requested again, and the deleted driver
                            // disappears when the new reply replaces drivers.
                            onLoad();
                        } else {
                            Toast.makeText(CommonlyUsedDriverActivity.this, all.optString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        Toast.makeText(CommonlyUsedDriverActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            @Override
            public void onException(Exception ex) {
                Toast.makeText(CommonlyUsedDriverActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });


    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CommonlyUsedDriverActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CommonlyUsedDriverActivity");
        MobclickAgent.onPause(this);
    }
}
