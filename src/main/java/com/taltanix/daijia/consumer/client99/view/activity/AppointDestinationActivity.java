/*
 * Lets the user pick a destination for a booked trip, either the current position or a nearby
 * place found by keyword, and hands it back as an activity result. Typing in the autocomplete
 * field starts a nearby place search around the lat and lng stored in preferences. The search
 * listener refills poiNames and poiInfos in the same order and rebuilds the dropdown adapter. Each
 * onStart shows the stored address at once through the handler, then replaces it when the reverse
 * geocode of the stored coordinates answers, which also writes the new address and city back to
 * preferences. Both choices end with setResult(RESULT_OK) carrying lat, lng and address extras,
 * then finish.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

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
import com.taltanix.daijia.consumer.client99.utils.ApiAdapterFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

/**
 * 预约时选择目的地
 */
public class AppointDestinationActivity extends BaseActivity implements OnGetGeoCoderResultListener, View.OnClickListener {

    private TextView currentPosition;
    private AutoCompleteTextView location;
    private ArrayAdapter<String> adapter;
    /**
     * Last successful reverse geocode result; it is only written here.
     */
    private ReverseGeoCodeResult reverseGeoCodeResult;
    private GeoCoder geoCoder;
    /**
     * Kept index-aligned with poiInfos: the name at index i is the name of the place at index i,
     * which is how a clicked suggestion is mapped back to its coordinates.
     */
    private List<String> poiNames = new LinkedList<String>();
    private List<PoiInfo> poiInfos = new LinkedList<PoiInfo>();
    private PoiSearch mPoiSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_destination);

        AppManager.getAppManager().addActivity(this);

        currentPosition = (TextView) findViewById(R.id.appoint_position);
        currentPosition.setOnClickListener(this);

        location = (AutoCompleteTextView) findViewById(R.id.appoint_search);

        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(AppointDestinationActivity.this);


        adapter = new ArrayAdapter<String>(this, R.layout.search_address_item, R.id.search_result, poiNames);
        location.setAdapter(adapter);
        location.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click works on a copy of the current results rather than on poiInfos itself.
                List<PoiInfo> mlist = new LinkedList<PoiInfo>();
                mlist.addAll(poiInfos);
                // 下拉框可能只显示过滤后的地点：按点中的名称找回它在搜索结果中的位置
                position = poiNames.indexOf(adapter.getItem(position));
                if (mlist.size() > position) {
                    PoiInfo poiInfo = mlist.get(position);
                    Intent intent = new Intent(AppointDestinationActivity.this, MainActivity.class);
                    // Coordinates go out as double extras under the same keys the current-position
                    // path in onClick uses, so the receiver reads one type either way.
                    intent.putExtra("lat", poiInfo.location.latitude);
                    intent.putExtra("lng", poiInfo.location.longitude);
                    intent.putExtra("address", poiInfo.name);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        // With a threshold of 1, suggestions can appear after a single typed character.
        location.setThreshold(1);
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
        location.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text starts a search. Empty text clears the adapter and both lists, so
                // no suggestions from an earlier keyword remain.
                if (!TextUtils.isEmpty(s.toString())) {
                    SharedPreferences sp = getMyPreferences();
                    // When no coordinates are stored, the default of -1 is used for both lat and
                    // lng.
                    float lat = sp.getFloat("lat", -1);
                    float lng = sp.getFloat("lng", -1);
                    LatLng latLng = new LatLng(lat, lng);
                    PoiNearbySearchOption poiNearbySearchOption = new PoiNearbySearchOption();
                    poiNearbySearchOption.location(latLng);
                    poiNearbySearchOption.keyword(s.toString());
                    // The search is asynchronous. Results arrive in poiListener.onGetPoiResult,
                    // not here.
                    mPoiSearch.searchNearby(poiNearbySearchOption);
                } else {
                    adapter.clear();
                    poiNames.clear();
                    poiInfos.clear();
                }
            }
        });
    }

    public void backAction(View view) {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the current-position label refreshes each time the screen comes
        // back to the foreground.
        reverseGeocode();
    }

    private void reverseGeocode() {
        SharedPreferences sp = getMyPreferences();
        float lat = sp.getFloat("lat", -1);
        float lng = sp.getFloat("lng", -1);
        LatLng latLng = new LatLng(lat, lng);
        ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
        reverseGeoCodeOption.location(latLng);
        geoCoder.reverseGeoCode(reverseGeoCodeOption);
        // The stored address is shown at once. The geocoder's answer later overwrites the label
        // through the same message code.
        String address = sp.getString("address", "");
        Message message = handler.obtainMessage();
        message.what = 0;
        message.obj = address;
        message.sendToTarget();
    }

    /**
     * Built during field initialisation, when the activity is constructed, so its callback updates
     * the label on the thread that created the activity. Code 0 sets the current-position text,
     * and any other code is ignored.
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
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // On a null or failed lookup nothing changes: the label keeps the stored address and
        // preferences are not touched.
        if (reverseGeoCodeResult == null
                || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {// 详细地址没找到

        } else {
            this.reverseGeoCodeResult = reverseGeoCodeResult;
            ReverseGeoCodeResult.AddressComponent addressComponent = reverseGeoCodeResult.getAddressDetail();
            // Worked case: street "A" with number "12" gives "A12". An empty street with number
            // "12" gives the not-found text followed by "12". Empty street and number leave only
            // the not-found text.
            String addr = "未获取到位置信息";
            String street = addressComponent.street;
            if (!TextUtils.isEmpty(street)) {
                addr = String.format("%s", street);
            }
            String streetNumber = addressComponent.streetNumber;
            if (!TextUtils.isEmpty(streetNumber)) {
                addr = String.format("%s%s", addr, streetNumber);
            }
            // Saves the composed address and the city, then passes the editor to the
            // ApiAdapterFactory adapter to apply the changes.
            SharedPreferences.Editor editor = getPreferencesEditor();
            editor.putString("address", addr);
            editor.putString("city", addressComponent.city);
            ApiAdapterFactory.getApiAdapter().applyPreferenceChanges(editor);

            Message message = handler.obtainMessage();
            message.what = 0;
            message.obj = addr;
            message.sendToTarget();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.appoint_position:
                // Choosing the current position returns the stored coordinates, widened from float
                // to double, and the stored address.
                SharedPreferences sp = getMyPreferences();
                float lat = sp.getFloat("lat", -1);
                float lng = sp.getFloat("lng", -1);
                String address = sp.getString("address", "");
                Intent intent = new Intent(AppointDestinationActivity.this, MainActivity.class);
                intent.putExtra("lat", Double.valueOf(lat));
                intent.putExtra("lng", Double.valueOf(lng));
                intent.putExtra("address", address);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are reported in onResume and onPause so each visit is counted as one
        // page view.
        MobclickAgent.onPageStart("AppointDestinationActivity");    //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AppointDestinationActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases both search objects. Their listeners are not called after the screen is gone.
        geoCoder.destroy();
        mPoiSearch.destroy();
    }

    OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {

        @Override
        public void onGetPoiResult(PoiResult poiResult) {
            // On a null or failed search the previous suggestions stay as they are.
            if (poiResult == null
                    || poiResult.error != SearchResult.ERRORNO.NO_ERROR) {
            } else {
                // The old results are cleared first. The new adapter wraps poiNames, so each
                // adapter.add appends to poiNames in the same order as poiInfos, keeping the two
                // lists aligned.
                adapter.clear();
                poiNames.clear();
                poiInfos.clear();
                poiInfos.addAll(poiResult.getAllPoi());
                adapter = new ArrayAdapter<String>(
                        AppointDestinationActivity.this,
                        R.layout.search_address_item,
                        R.id.search_result,
                        poiNames
                );
                for (PoiInfo poiInfo : poiInfos) {
                    adapter.add(poiInfo.name);
                }
                // The adapter is attached and refreshed on the UI thread, because the view may
                // only be changed there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        location.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult result) {
        }
    };
}
