/*
 * Lets the user pick a location, either by dragging a Baidu map under a fixed center pin or by
 * searching nearby places, and returns the choice to the calling activity as "lat", "lng" and
 * "address" extras. A one-shot location fix centers the map and starts a reverse geocode, and when
 * a drag ends the map center is reverse geocoded too. Each successful reverse geocode saves the
 * address to preferences, shows it through the handler and runs a nearby POI search whose results
 * fill the list. Typing in the search box runs a nearby keyword search around the lat/lng stored
 * in preferences.
 */
package com.taltanix.daijia.consumer.client99.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.taltanix.daijia.consumer.client99.R;
import com.taltanix.daijia.consumer.client99.adapter.AppManager;
import com.taltanix.daijia.consumer.client99.adapter.SearchAdapter;
import com.taltanix.daijia.consumer.client99.utils.ApiAdapterFactory;
import com.litesuits.android.log.Log;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

public class ManuallyLocateActivity extends BaseActivity implements
        View.OnClickListener, OnGetGeoCoderResultListener {


    /**
     * The light and dark refresh icons are always toggled as a pair: light means idle and
     * clickable, dark means a location request or a map move is in progress.
     */
    private ImageView rightRefreshLight;
    private ImageView rightRefreshDark;
    private ImageView centerPoint;
    private List<String> poiNames = new LinkedList<String>();
    /**
     * Backing list shared with every SearchAdapter built here; it is refilled in place so that
     * item clicks index into the same list the adapter shows.
     */
    private List<PoiInfo> poiInfos = new LinkedList<PoiInfo>();
    private SearchAdapter adapter;
    private ListView listPosition;
    private TextView currentPosition;
    private EditText edText;

    /**
     * Replaced on every initBaidu call after the previous client is stopped; onDestroy stops
     * whichever one is current.
     */
    public LocationClient mLocClient;
    public MyLocationListener myListener = new MyLocationListener();
    BaiduMap mBaiduMap;
    MapView mMapView;
    GeoCoder mSearch = null;
    private PoiSearch mPoiSearch;
    /**
     * Set by the refresh button so that the map animation to the new fix does not run a second
     * reverse geocode when it finishes; cleared at every status-change finish.
     */
    private boolean isOnclick;
    /**
     * Set only by onMapStatusChange, so only a finish that followed real movement updates the
     * center; cleared at every finish.
     */
    private boolean isFinish;
    private float zoomLevel = 14.5f;

    /**
     * Last center from a location fix or a finished drag; it stays 0.0 until the first one arrives
     * and is used as the POI search center and as the coordinates returned on a current-position
     * tap.
     */
    double myCenterLatitude = 0.0;
    double myCenterLongitude = 0.0;


    OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {

        @Override
        public void onGetPoiResult(PoiResult result) {
            // A null or failed search leaves the previous results in the list.
            if (result == null
                    || result.error != SearchResult.ERRORNO.NO_ERROR) {
                return;
            } else {
                poiNames.clear();
                poiInfos.clear();
                poiInfos.addAll(result.getAllPoi());
                adapter = new SearchAdapter(ManuallyLocateActivity.this, poiInfos);
                // ListView changes are posted to the UI thread with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listPosition.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }

        public void onGetPoiDetailResult(PoiDetailResult result) {

        }
    };

    /**
     * Created in a field initializer, so it uses the looper of the thread that builds the
     * activity; message what 0 carries the address text shown in the current-position label.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    currentPosition.setText("当前位置：" + msg.obj);
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manually_locates);
        AppManager.getAppManager().addActivity(this);
        // Keeps the keyboard hidden at start and pans the window instead of resizing it when the
        // search box takes focus.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        rightRefreshLight = (ImageView) findViewById(R.id.refreshlight);
        rightRefreshDark = (ImageView) findViewById(R.id.refreshdark);
        centerPoint = (ImageView) findViewById(R.id.center_point);
        // 初始化地图
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        mMapView = (MapView) findViewById(R.id.bmapView);
        mMapView.getMap().setBuildingsEnabled(true);
        mBaiduMap = mMapView.getMap();
        // 缩放比例
        MapStatusUpdate msu1 = MapStatusUpdateFactory.zoomTo(zoomLevel);
        mBaiduMap.setMapStatus(msu1);
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);

        // 打开gps
        initBaidu();

        setListener();
        initRefreshButton();

        // 初始化搜索模块，注册事件监听
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(poiListener);

        listPosition = (ListView) findViewById(R.id.listposition);
        currentPosition = (TextView) findViewById(R.id.current_position);
        currentPosition.setOnClickListener(this);
        edText = (EditText) findViewById(R.id.location_search);

        // An adapter over the still-empty shared list is attached up front so the list is ready
        // before any search.
        adapter = new SearchAdapter(this, poiInfos);
        listPosition.setAdapter(adapter);

        listPosition.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Works on a copy and checks the size, so a click position past the current
                // results is ignored; for example, after empty text has cleared the list every
                // position is skipped.
                List<PoiInfo> infos = new LinkedList<PoiInfo>();
                infos.addAll(poiInfos);
                if (infos.size() > position) {
                    PoiInfo poiInfo = infos.get(position);
                    Intent intent = new Intent(ManuallyLocateActivity.this, MainActivity.class);
                    intent.putExtra("lat", poiInfo.location.latitude);
                    intent.putExtra("lng", poiInfo.location.longitude);
                    intent.putExtra("address", poiInfo.name);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });


        Log.d("layout", currentPosition.getLeft() + "-----" + currentPosition.getRight() + "-----" + currentPosition.getTop() + "-----" + currentPosition.getBottom() + "-----");

        edText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each non-empty edit runs a nearby keyword search; empty text clears the shared
                // lists.
                if (!TextUtils.isEmpty(s.toString())) {
                    SharedPreferences sp = getMyPreferences();
                    // Reads floats from preferences; when a key is missing the default of -1 makes
                    // the search center (-1, -1).
                    float lat = sp.getFloat("lat", -1);
                    float lng = sp.getFloat("lng", -1);
                    LatLng latLng = new LatLng(lat, lng);
                    PoiNearbySearchOption poiNearbySearchOption = new PoiNearbySearchOption();
                    poiNearbySearchOption.location(latLng);
                    poiNearbySearchOption.keyword(s.toString());
                    mPoiSearch.searchNearby(poiNearbySearchOption);
                } else {
                    poiNames.clear();
                    poiInfos.clear();
                }
            }
        });
    }

    /**
     * Starts in the idle state, with the light icon shown.
     */
    private void initRefreshButton() {
        rightRefreshLight.setVisibility(View.VISIBLE);
        rightRefreshDark.setVisibility(View.GONE);
        // 刷新按钮设置监听
        rightRefreshLight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Set before initBaidu so that the listener's own reverse geocode is the only one
                // for this fix.
                isOnclick = true;
                initBaidu();
                rightRefreshLight.setVisibility(View.GONE);
                rightRefreshDark.setVisibility(View.VISIBLE);
                Log.d("touchmy", "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
            }
        });
    }

    public void backAction(View view) {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult arg0) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // Only error-free results update the label, the preferences and the list.
        if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
            ReverseGeoCodeResult.AddressComponent addressComponent = result.getAddressDetail();
            // The fallback text stays unless a street is present, and the street number is
            // appended without a separator: street "Main St" and number "5" give "Main St5", while
            // an empty street with number "5" gives the fallback text followed by "5".
            String addr = "未获取到位置信息";
            String street = addressComponent.street;
            if (!TextUtils.isEmpty(street)) {
                addr = String.format("%s", street);
            }
            String streetNumber = addressComponent.streetNumber;
            if (!TextUtils.isEmpty(streetNumber)) {
                addr = String.format("%s%s", addr, streetNumber);
            }
            // The saved address is what a tap on the current-position label returns.
            SharedPreferences.Editor editor = getPreferencesEditor();
            editor.putString("address", addr);
            editor.putString("city", addressComponent.city);
            editor.putString("street", street);
            ApiAdapterFactory.getApiAdapter().applyPreferenceChanges(editor);


            // Uses the address text as the keyword around the current center, so the list shows
            // places that match the new spot.
            PoiNearbySearchOption poiNearbySearchOption = new PoiNearbySearchOption();
            poiNearbySearchOption.location(new LatLng(myCenterLatitude, myCenterLongitude));
            poiNearbySearchOption.keyword(addr);
            mPoiSearch.searchNearby(poiNearbySearchOption);

            // The label is updated through the handler rather than directly.
            Message message = handler.obtainMessage();
            message.what = 0;
            message.obj = addr;
            message.sendToTarget();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.current_position:
                // The address falls back to "" when none has been saved yet, and the coordinates
                // are 0.0 before any fix or drag.
                SharedPreferences sp = getMyPreferences();
                String address = sp.getString("address", "");
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("lat", myCenterLatitude);
                intent.putExtra("lng", myCenterLongitude);
                intent.putExtra("address", address);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Map view lifecycle calls are forwarded, and the analytics page start here is paired with
        // the page end in onPause.
        mMapView.onResume();
        MobclickAgent.onPageStart("ManuallyLocateActivity"); // 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        MobclickAgent.onPageEnd("ManuallyLocateActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mLocClient is set by initBaidu during onCreate, so it is non-null here.
        mLocClient.stop();
        mSearch.destroy();
        mPoiSearch.destroy();
        mMapView.onDestroy();
    }

    /**
     * Starts a new one-shot location request: any earlier client is stopped so that a refresh does
     * not leave it running, bd09ll coordinates match the Baidu map, and the address option is off
     * because addresses come from reverse geocoding instead.
     */
    public void initBaidu() {
        // 定位初始化，上一次还没定到位的先停掉
        if (mLocClient != null) {
            mLocClient.stop();
        }
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");// 设置坐标类型
        option.setOpenGps(true);// 打开gps
        option.setIsNeedAddress(false);
        option.setNeedDeviceDirect(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        mLocClient.setLocOption(option);
        mLocClient.start();
        // 去掉百度地图的缩放控件
        hideZoomControls();
    }

    /**
     * Scans only the MapView's direct children for ZoomControls; INVISIBLE hides them but keeps
     * their layout space.
     */
    public void hideZoomControls() {
        int count = mMapView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mMapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                child.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setListener() {
        // Callbacks arrive as start, then repeated changes, then finish.
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            public void onMapStatusChangeStart(MapStatus status) {
                Log.d("shijian", "downdowndowndowndown");
                rightRefreshLight.setVisibility(View.GONE);
                rightRefreshDark.setVisibility(View.VISIBLE);
            }

            public void onMapStatusChangeFinish(MapStatus status) {
                // Updates the center only when the map actually moved and the move did not come
                // from the refresh button.
                if (isFinish && isOnclick == false) {
                    updateMapState(status);
                }
                Log.d("shijian", "upupupupupupuup");
                rightRefreshLight.setVisibility(View.VISIBLE);
                rightRefreshDark.setVisibility(View.GONE);
                // Bounces the center pin 10 pixels upward with an overshoot each time a move ends.
                slideview(0, 0, 0, -10, centerPoint);

                isFinish = false;
                isOnclick = false;
            }

            public void onMapStatusChange(MapStatus status) {
                Log.d("shijian", "movemovemovemove");
                isFinish = true;
            }
        });
    }

    /**
     * Stores the new center and reverse geocodes it; the result continues in
     * onGetReverseGeoCodeResult.
     */
    private void updateMapState(MapStatus status) {
        Log.d("iiiiiiiiiiiiii", "jinlaile");
        LatLng mCenterLatLng = status.target;
        Log.d("mCenterLatLng", mCenterLatLng);
        myCenterLatitude = mCenterLatLng.latitude;
        myCenterLongitude = mCenterLatLng.longitude;
        LatLng ptCenter = new LatLng(myCenterLatitude, myCenterLongitude);
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));

    }


    /**
     * Runs a one-second translate with overshoot, using deltas in pixels from the view's position;
     * fillAfter is not set, so the view snaps back when the animation ends.
     */
    public void slideview(float fromXDelta, float toXDelta, float fromYDelta,
                          float toYDelta, View view) {
        TranslateAnimation animation = new TranslateAnimation(fromXDelta,
                toXDelta, fromYDelta, toYDelta);

        animation.setInterpolator(new OvershootInterpolator());
        animation.setDuration(1000);

        animation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    /**
     * Handles a single fix and then stops the client.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // The icons are reset even when the location is null.
            rightRefreshLight.setVisibility(View.VISIBLE);
            rightRefreshDark.setVisibility(View.GONE);
            if (location == null || mMapView == null)
                return;
            LatLng ll = new LatLng(location.getLatitude(),
                    location.getLongitude());
            myCenterLatitude = location.getLatitude();
            myCenterLongitude = location.getLongitude();
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            // Reverse geocodes the fix before moving the map there; the map animation then fires
            // the status-change callbacks.
            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
            mBaiduMap.animateMapStatus(u);
            // Draws the my-location marker with the fix's accuracy radius and direction.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(location.getDirection())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            // Stopping after the first fix makes each initBaidu call a one-shot request.
            mLocClient.stop();
        }

        public void onReceivePoi(BDLocation poiLocation) {


        }

    }
}
