/*
 * Shows two pull-to-refresh lists in a two-page swiper, promotions on page 0 and notices on page
 * 1, with a cursor that slides under the two tabs. Each list has its own page counter.
 * favourableOnload and onload post a signed multipart request for that page, then either replace
 * or extend the list behind the adapter, depending on whether the server marks the page as first.
 * Results reach the widgets only through numbered messages to the shared handler, which refreshes
 * the adapter, stops the spinners and turns load-more on or off. Tapping a tab, pulling to refresh
 * or starting the screen resets a counter to zero and reloads from the first page.
 */
package com.taltanix.daijia.consumer.client99.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltanix.daijia.consumer.client99.R;
import com.taltanix.daijia.consumer.client99.adapter.AppManager;
import com.taltanix.daijia.consumer.client99.connector.HttpSender;
import com.taltanix.daijia.consumer.client99.data.ActiveFavourableInfo;
import com.taltanix.daijia.consumer.client99.data.ActiveNoticeInfo;
import com.taltanix.daijia.consumer.client99.data.Page;
import com.taltanix.daijia.consumer.client99.params.ApiResult;
import com.taltanix.daijia.consumer.client99.params.EvaluationParams;
import com.taltanix.daijia.consumer.client99.params.FavourableParams;
import com.taltanix.daijia.consumer.client99.utils.DateFormatUtils;
import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.async.HttpAsyncExecutor;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.content.MultipartBody;
import com.litesuits.http.request.content.multi.StringPart;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.maxwin.view.XListView;

import org.droidparts.net.image.ImageFetchListener;
import org.droidparts.net.image.ImageFetcher;

public class ActiveMessageActivity extends BaseActivity implements View.OnClickListener
{

    private ViewPager vpViewPager = null;
    private List<View> views = null;
    /**
     * Index of the page the cursor currently sits under; onPageSelected animates away from this
     * index and then overwrites it.
     */
    private int originalIndex = 0;
    private ImageView cursor = null;
    private Animation animation = null;
    private XListView noticeList = null;
    private XListView favourableList = null;
    private ActiveNoticeAdapter adapter;
    private ActiveFavourableAdapter activeFavourableAdapter;
    private List<ActiveNoticeInfo> activeNoticeInfos;
    private List<ActiveFavourableInfo> activeFavourableInfos;
    /**
     * Pixel width of the cursor drawable's bitmap, set in initCursor and combined with offset to
     * work out how far the cursor travels.
     */
    private int cursorWidth;
    /**
     * Screen width in pixels, filled by window(); it must be set before onCreate sizes the cursor.
     */
    private int width;
    /**
     * Left margin that centres the cursor drawable inside one tab, computed in initCursor.
     */
    private int offset;
    /**
     * Delays pull actions; it is assigned near the end of onCreate, and the pull listeners only
     * read it when they fire.
     */
    private Handler mHandler;
    /**
     * Page number sent for notices: zero on refresh, incremented on load-more, decremented back
     * when a request fails.
     */
    private int start = 0;
    /**
     * Same paging counter as start, but for the promotions list.
     */
    private int favourableStart = 0;
    /**
     * Taken from the "message" intent extra; when true the screen opens on the notice page instead
     * of the promotions page.
     */
    private boolean watchView = false;
    private ImageFetcher imageFetcher;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_message);
        // Defaults to false, so an intent without the extra shows promotions first.
        watchView =getIntent().getBooleanExtra("message",false);
        // Fills width before it is used below; if this ran later, the cursor would be sized from
        // 0.
        window();
        cursor = (ImageView) findViewById(R.id.ivCursor);
        ViewGroup.LayoutParams params = cursor.getLayoutParams();
        // With two tabs the cursor spans half the screen, for example 540 px on a 1080 px display.
        params.width = width / 2;
        cursor.setLayoutParams(params);
        TextView textView1 = (TextView) findViewById(R.id.tvTag1);
        TextView textView2 = (TextView) findViewById(R.id.tvTag2);
        textView1.setOnClickListener(this);
        textView2.setOnClickListener(this);
        views = new ArrayList<View>();
        // Inflation order fixes the page indices: 0 is promotions and 1 is notices. The tab
        // clicks, setCurrentItem calls and cursor animation all rely on this order.
        views.add(LayoutInflater.from(this).inflate(R.layout.favourable_activity, null));
        views.add(LayoutInflater.from(this).inflate(R.layout.message_notice, null));
        vpViewPager = (ViewPager) findViewById(R.id.viewpager);
        vpViewPager.setAdapter(new MyPagerAdapter(views));
        vpViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        // Passes the page count (2) so the cursor offset is computed per tab.
        initCursor(views.size());
        AppManager.getAppManager().addActivity(this);

        imageFetcher = new ImageFetcher(this);

        activeNoticeInfos = new LinkedList<ActiveNoticeInfo>();
        activeFavourableInfos = new LinkedList<ActiveFavourableInfo>();
        // The lists are looked up inside the page views held by the adapter, so both exist before
        // either page is ever shown.
        MyPagerAdapter myPagerAdapter = (MyPagerAdapter) vpViewPager.getAdapter();
        View favourableView = myPagerAdapter.getItemAtPosition(0);
        View noticeView = myPagerAdapter.getItemAtPosition(1);
        noticeList = (XListView) noticeView.findViewById(R.id.message_notice_list);
        favourableList = (XListView) favourableView.findViewById(R.id.favourable_activity_list);
        activeFavourableAdapter = new ActiveFavourableAdapter(this);
        favourableList.setAdapter(activeFavourableAdapter);
        // Both pull gestures wait 2000 ms on mHandler before loading. Refresh restarts at page 0,
        // while load-more moves the counter forward first.
        favourableList.setXListViewListener(new XListView.IXListViewListener()
        {
            @Override
            public void onRefresh()
            {
                mHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        favourableStart = 0;
                        favourableOnload();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore()
            {
                mHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The counter is advanced before the request, and onFailure steps it back,
                        // so a failed load-more does not skip a page.
                        favourableStart++;
                        favourableOnload();
                    }
                }, 2000);
            }
        });

        adapter = new ActiveNoticeAdapter(this);
        noticeList.setAdapter(adapter);
        noticeList.setXListViewListener(new XListView.IXListViewListener()
        {
            @Override
            public void onRefresh()
            {
                mHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        start = 0;
                        onload();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore()
            {
                mHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        start++;
                        onload();
                    }
                }, 2000);
            }
        });

        // Created after the listeners are registered; this works because the listeners only reach
        // mHandler when the user pulls.
        mHandler = new Handler();
        // Loads only the page that is about to be shown; onStart then reloads both lists.
        if(watchView){
            onload();
            vpViewPager.setCurrentItem(1);
        }else{
            favourableOnload();
            vpViewPager.setCurrentItem(0);
        }

    }

    /**
     * Reads the current display width in pixels into width.
     */
    private void window()
    {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;
    }

    /**
     * Example: a 1080 px screen, 2 tabs and a 100 px drawable give offset = (540 - 100) / 2 = 220,
     * which centres the drawable in the first tab.
     */
    public void initCursor(int tagNum)
    {
        cursorWidth = BitmapFactory.decodeResource(getResources(), R.drawable.cursor).getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        offset = (dm.widthPixels / tagNum - cursorWidth) / 2;
        Matrix matrix = new Matrix();
        // The matrix shifts the image inside its ImageView by offset pixels; the view itself stays
        // in place.
        matrix.setTranslate(offset, 0);
        cursor.setImageMatrix(matrix);
    }

    public void backAction(View view)
    {
        finish();

    }

    /**
     * Serves a fixed list of pre-inflated page views, so each page keeps its list widget and
     * scroll state when it is removed and added again.
     */
    class MyPagerAdapter extends PagerAdapter
    {
        private List<View> views;

        public MyPagerAdapter(List<View> views)
        {
            this.views = views;
        }

        @Override
        public int getCount()
        {
            return views.size();
        }

        /**
         * Each page's key object is the view itself, as returned by instantiateItem, so an
         * identity check is enough.
         */
        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        /**
         * Only detaches the view from the pager; the view stays in the list and is re-added by
         * instantiateItem.
         */
        @Override
        public void destroyItem(View container, int position, Object object)
        {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position)
        {
            ((ViewPager) container).addView(views.get(position));
            return views.get(position);
        }

        /**
         * Gives onCreate direct access to a page view by index, even before the pager has
         * instantiated it.
         */
        public View getItemAtPosition(int position)
        {

            return views.get(position);
        }

    }

    /**
     * Moves the tab cursor with a short slide whenever the selected page changes.
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
    {
        @Override
        public void onPageSelected(int arg0)
        {
            // one is the width of one tab. Continuing the example, 220 * 2 + 100 = 540, half of a
            // 1080 px screen. two is twice that distance.
            int one = offset * 2 + cursorWidth;
            int two = (offset * 2 + cursorWidth) * 2;
            // Picks a TranslateAnimation from the x position of the old page to the x position of
            // the new one; for example, going from 0 to 1 slides from 0 to one.
            switch (originalIndex)
            {
                case 0:
                    if (arg0 == 1)
                    {
                        animation = new TranslateAnimation(0, one, 0, 0);
                    }
                    if (arg0 == 2)
                    {
                        animation = new TranslateAnimation(0, two, 0, 0);
                    }
                    break;
                case 1:
                    if (arg0 == 0)
                    {
                        animation = new TranslateAnimation(one, 0, 0, 0);
                    }
                    if (arg0 == 2)
                    {
                        animation = new TranslateAnimation(one, two, 0, 0);
                    }
                    break;
                case 2:
                    if (arg0 == 1)
                    {
                        animation = new TranslateAnimation(two, one, 0, 0);
                    }
                    if (arg0 == 0)
                    {
                        animation = new TranslateAnimation(two, 0, 0, 0);
                    }
                    break;
            }
            // Fill-after keeps the cursor drawn at its end position, because the animation does
            // not move the view itself.
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursor.startAnimation(animation);
            // The new page becomes the starting point for the next animation.
            originalIndex = arg0;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2)
        {
        }

        @Override
        public void onPageScrollStateChanged(int arg0)
        {
        }
    }

    /**
     * Runs every time the activity becomes visible, including right after onCreate. It resets both
     * counters and reloads both lists from their first page.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        start = 0;
        favourableStart = 0;
        favourableOnload();
        onload();

    }

    /**
     * Bound to the looper of the thread that constructs the activity. Codes 0–2 drive the notice
     * list and 3–5 drive the promotions list, so all widget updates go through here.
     */
    Handler handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Sent after every notice request, whether it succeeds, returns an error code or
                // fails, so the refresh and load-more spinners always stop.
                case 0:
                    adapter.notifyDataSetChanged();
                    String time = DateFormatUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
                    noticeList.stopRefresh();
                    noticeList.stopLoadMore();
                    noticeList.setRefreshTime(time);
                    break;
                // The server marked the page as last, so the load-more footer is disabled; code 2
                // re-enables it.
                case 1:
                    noticeList.setPullLoadEnable(false);
                    break;
                case 2:
                    noticeList.setPullLoadEnable(true);
                    break;
                // Mirrors case 0 for the promotions list.
                case 3:
                    activeFavourableAdapter.notifyDataSetChanged();
                    String times = DateFormatUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
                    favourableList.stopRefresh();
                    favourableList.stopLoadMore();
                    favourableList.setRefreshTime(times);
                    break;
                case 4:
                    favourableList.setPullLoadEnable(false);
                    break;
                case 5:
                    favourableList.setPullLoadEnable(true);
                    break;

            }
            // Returning true marks every message as handled, whatever its code.
            return true;
        }
    });

    /**
     * 通知
     */
    private void onload()
    {
        // Falls back to member ID 0 when none is stored.
        Long memberID = getMyPreferences().getLong("memberID", 0);
        // Built from the same member ID, page and limit that are sent below; it supplies the
        // timestamp, appKey and token parts.
        EvaluationParams evaluationParams = new EvaluationParams(memberID, start, "10");
        MultipartBody params = new MultipartBody();
        params.addPart(new StringPart("memberId", String.valueOf(memberID)));
        params.addPart(new StringPart("page", String.valueOf(start)));
        params.addPart(new StringPart("limit", "10"));
        params.addPart(new StringPart("timestamp", evaluationParams.timestamp));
        params.addPart(new StringPart("appKey", evaluationParams.appKey));
        params.addPart(new StringPart("token", evaluationParams.getToken()));
        params.addPart(new StringPart("acKey", ""));
        // Posts to the "pageNotice" endpoint that HttpSender resolves. A new client and executor
        // are created for each call.
        Request request = new Request(HttpSender.getTargetV3URL("pageNotice"));
        request.setMethod(HttpMethod.Post);
        request.setHttpBody(params);
        LiteHttpClient httpClient = LiteHttpClient.newApacheHttpClient(this);
        HttpAsyncExecutor asyncExecutor = HttpAsyncExecutor.newInstance(httpClient);
        asyncExecutor.execute(request, new HttpModelHandler<ApiResult>()
        {
            @Override
            protected void onSuccess(ApiResult data, Response res)
            {
                // Code 0 means success; any other code leaves the list unchanged and only stops
                // the spinners.
                if (data.code == 0)
                {
                    Page page = data.getData(Page.class);
                    List<ActiveNoticeInfo> temp = page.getContent(ActiveNoticeInfo.class);
                    // The first page replaces the list reference. Later pages append to it. The
                    // adapter reads the field on every call, so it sees the replacement once
                    // notified.
                    if (page.first)
                    {
                        activeNoticeInfos = temp;
                    } else
                    {
                        activeNoticeInfos.addAll(temp);
                    }
                    // Code 1 or 2 is queued before 0 on the same handler, so load-more is switched
                    // before the list refreshes.
                    if (page.last)
                    {
                        handler.sendEmptyMessage(1);
                    } else
                    {
                        handler.sendEmptyMessage(2);
                    }
                    handler.sendEmptyMessage(0);
                } else
                {
                    handler.sendEmptyMessage(0);
                }
            }

            // Example: load-more raised start from 2 to 3 and then failed, so start returns to 2.
            // A failed refresh at 0 stays at 0.
            @Override
            protected void onFailure(HttpException e, Response res)
            {
                // 加载更多失败时退回当前页，下次重新加载这一页
                if (start > 0)
                {
                    start--;
                }
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * 优惠活动
     */
    private void favourableOnload()
    {
        // The stored phone number identifies the user for the promotions query.
        String phone = getMyPreferences().getString("phone", "");
        FavourableParams favourableParams = new FavourableParams(phone, favourableStart, "10");
        MultipartBody params = new MultipartBody();
        params.addPart(new StringPart("phone", phone));
        params.addPart(new StringPart("page", String.valueOf(favourableStart)));
        params.addPart(new StringPart("limit", "10"));
        params.addPart(new StringPart("timestamp", favourableParams.timestamp));
        params.addPart(new StringPart("appKey", favourableParams.appKey));
        params.addPart(new StringPart("token", favourableParams.getToken()));
        params.addPart(new StringPart("acKey", ""));
        // Same request shape as onload, sent to "queryActivitys" with the phone in place of the
        // member ID and with favourableStart as the page.
        Request request = new Request(HttpSender.getTargetV3URL("queryActivitys"));
        request.setMethod(HttpMethod.Post);
        request.setHttpBody(params);
        LiteHttpClient httpClient = LiteHttpClient.newApacheHttpClient(this);
        HttpAsyncExecutor asyncExecutor = HttpAsyncExecutor.newInstance(httpClient);
        asyncExecutor.execute(request, new HttpModelHandler<ApiResult>()
        {
            @Override
            protected void onSuccess(ApiResult data, Response res)
            {
                // Same handling as onload, using codes 3, 4 and 5 so only the promotions list is
                // touched.
                if (data.code == 0)
                {
                    Page page = data.getData(Page.class);
                    List<ActiveFavourableInfo> temp = page.getContent(ActiveFavourableInfo.class);
                    if (page.first)
                    {
                        // Replacing the list is picked up by ActiveFavourableAdapter, which reads
                        // activeFavourableInfos directly.
                        activeFavourableInfos = temp;
                    } else
                    {
                        activeFavourableInfos.addAll(temp);
                    }
                    if (page.last)
                    {
                        handler.sendEmptyMessage(4);
                    } else
                    {
                        handler.sendEmptyMessage(5);
                    }
                    handler.sendEmptyMessage(3);
                } else
                {
                    handler.sendEmptyMessage(3);
                }
            }

            @Override
            protected void onFailure(HttpException e, Response res)
            {
                // 加载更多失败时退回当前页，下次重新加载这一页
                if (favourableStart > 0)
                {
                    favourableStart--;
                }
                handler.sendEmptyMessage(3);
            }
        });
    }

    /**
     * Renders activeFavourableInfos rows; count and items come straight from the activity field
     * each time.
     */
    class ActiveFavourableAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;

        ActiveFavourableAdapter(Context context)
        {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            return activeFavourableInfos.size();
        }

        /**
         * Returns the position rather than the info object; getView reads the list itself.
         */
        @Override
        public Object getItem(int position)
        {
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Inflates a row only when there is nothing to recycle, caching its child views in a
            // FavourableViewHolder tag.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.item_favourable, null);
                FavourableViewHolder viewHolder = new FavourableViewHolder();
                viewHolder.favourable_time = (TextView) convertView.findViewById(R.id.favourable_time);
                viewHolder.favourable_content = (TextView) convertView.findViewById(R.id.favourable_content);
                viewHolder.favourable_title = (TextView) convertView.findViewById(R.id.favourable_title);
                viewHolder.favourable_statue = (TextView) convertView.findViewById(R.id.favourable_statue);
                viewHolder.favourable_active = (ImageView) convertView.findViewById(R.id.favourable_active);
                convertView.setTag(viewHolder);
            }
            FavourableViewHolder viewHolder = (FavourableViewHolder) convertView.getTag();
            final ActiveFavourableInfo activeFavourableInfo = activeFavourableInfos.get(position);
            // Each field below is set or cleared explicitly, because a recycled row would
            // otherwise keep the previous item's text.
            String favourable_time_start = DateFormatUtils.format(activeFavourableInfo.startTime, "yyyy-MM-dd HH:mm");
            String favourable_time_end = DateFormatUtils.format(activeFavourableInfo.endTime, "yyyy-MM-dd HH:mm");
            // The range is shown only when both formatted times are non-empty; otherwise the line
            // is blanked.
            if (!TextUtils.isEmpty(favourable_time_start) && !TextUtils.isEmpty(favourable_time_end))
            {
                viewHolder.favourable_time.setText("活动时间:" + favourable_time_start + "~" + favourable_time_end);
            } else
            {
                viewHolder.favourable_time.setText("");
            }
            if (!TextUtils.isEmpty(activeFavourableInfo.activityContent))
            {
                viewHolder.favourable_content.setText(activeFavourableInfo.activityContent);
            } else
            {
                viewHolder.favourable_content.setText("");
            }
            if (!TextUtils.isEmpty(activeFavourableInfo.activityTitle))
            {
                viewHolder.favourable_title.setText(activeFavourableInfo.activityTitle);
            } else
            {
                viewHolder.favourable_title.setText("");
            }
            // Status 2 or 3 shows the "ended" label, 0 shows "starting soon" and 1 shows "in
            // progress", each with its own background.
            if (activeFavourableInfo.activityStatus == 3 || activeFavourableInfo.activityStatus == 2)
            {
                viewHolder.favourable_statue.setText("已结束");
                viewHolder.favourable_statue.setBackgroundResource(R.drawable.item_favourable_end);
            } else if (activeFavourableInfo.activityStatus == 0)
            {
                viewHolder.favourable_statue.setText("即将开始");
                viewHolder.favourable_statue.setBackgroundResource(R.drawable.item_favourable_to_begin);
            } else if (activeFavourableInfo.activityStatus == 1)
            {
                viewHolder.favourable_statue.setText("进行中");
                viewHolder.favourable_statue.setBackgroundResource(R.drawable.item_favourable_ongoing);
            }
            // The placeholder is set before the asynchronous fetch so a recycled row never briefly
            // shows the previous item's picture.
            viewHolder.favourable_active.setImageResource(R.drawable.favourable_active_bg);
            if (!TextUtils.isEmpty(activeFavourableInfo.activityPicture))
            {
                // On completion the fetched bitmap is set on the ImageView passed back to the
                // listener; the other callbacks do nothing.
                imageFetcher.attachImage(activeFavourableInfo.activityPicture, viewHolder.favourable_active, null, 0, new ImageFetchListener()
                {
                    @Override
                    public void onFetchAdded(ImageView imageView, String imageUri)
                    {

                    }

                    @Override
                    public void onFetchProgressChanged(ImageView imageView, String imageUri, int totalKB, int receivedKB)
                    {

                    }

                    @Override
                    public void onFetchFailed(ImageView imageView, String imageUri, Exception exc)
                    {

                    }

                    @Override
                    public void onFetchCompleted(ImageView imageView, String imageUri, Bitmap bitmap)
                    {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
            // The captured final item supplies activityId, passed under "favourable" to
            // FavourableActiveActivity.
            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent favourableIntent = new Intent();
                    favourableIntent.setClass(ActiveMessageActivity.this, FavourableActiveActivity.class);
                    favourableIntent.putExtra("favourable", activeFavourableInfo.activityId);
                    startActivity(favourableIntent);
                }
            });
            return convertView;
        }
    }

    /**
     * Renders activeNoticeInfos rows, reading the activity field on each call just like the
     * promotions adapter.
     */
    class ActiveNoticeAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;

        ActiveNoticeAdapter(Context context)
        {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            return activeNoticeInfos.size();
        }

        @Override
        public Object getItem(int position)
        {
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Same recycling as the promotions adapter, with a ViewHolder caching the date and
            // content views.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.item_active_notice, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.notice_time = (TextView) convertView.findViewById(R.id.notice_data);
                viewHolder.notice_content = (TextView) convertView.findViewById(R.id.notice_content);
                convertView.setTag(viewHolder);
            }
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            ActiveNoticeInfo activeNoticeInfo = activeNoticeInfos.get(position);
            // The creation time is shown when it formats to a non-empty string; otherwise the line
            // is cleared for the recycled row.
            String time = DateFormatUtils.format(activeNoticeInfo.created, "yyyy-MM-dd HH:mm");
            if (!TextUtils.isEmpty(time))
            {
                viewHolder.notice_time.setText(time);
            } else
            {
                viewHolder.notice_time.setText("");
            }
            if (!TextUtils.isEmpty(activeNoticeInfo.content))
            {
                viewHolder.notice_content.setText(activeNoticeInfo.content);
            } else
            {
                viewHolder.notice_content.setText("");
            }
            return convertView;
        }
    }

    /**
     * Holds the two text views of a notice row so getView avoids repeated findViewById calls.
     */
    final class ViewHolder
    {
        public TextView notice_time;
        public TextView notice_content;
    }

    /**
     * Holds the views of a promotion row; favourable_active is the picture and favourable_statue
     * is the status badge.
     */
    final class FavourableViewHolder
    {
        public TextView favourable_time;
        public TextView favourable_content;
        public TextView favourable_title;
        public ImageView favourable_active;
        public TextView favourable_statue;
    }

    /**
     * On each broadcast it delivers, it reloads notices at the current value of start without
     * resetting it.
     */
    class HomeRefreshReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            onload();
        }
    }

    /**
     * Starts the analytics page timer; onPause ends it, so the two calls stay paired.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart("ActiveMessageActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("ActiveMessageActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * A tab tap resets that list to page 0, reloads it and switches pages; the page change then
     * moves the cursor through MyOnPageChangeListener.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.tvTag1:
                favourableStart = 0;
                favourableOnload();
                vpViewPager.setCurrentItem(0);
                break;
            case R.id.tvTag2:
                start = 0;
                onload();
                vpViewPager.setCurrentItem(1);
                break;
        }
    }
}
