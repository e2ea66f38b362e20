/*
 * Finds the device location with Baidu's LocationClient, then lists nearby drivers from the server
 * and shows the street address of that point. A good fix goes to takePosition, which saves it as
 * both current and order position in preferences and posts the nearDrivers request, and to the
 * GeoCoder, whose reverse lookup saves and shows the address. Picking a place in
 * ManuallyLocateActivity takes the same takePosition path with the chosen address. The driver
 * reply is parsed in onResponse and handed to handler, which replaces drivers and refreshes
 * NearDriverAdapter; the adapter and item clicks read that field directly.
 */
package com.taltanix.daijia.consumer.client99.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.JsonElement;
import com.litesuits.http.data.Json;
import com.taltanix.daijia.consumer.client99.R;
import com.taltanix.daijia.consumer.client99.connector.HttpSender;
import com.taltanix.daijia.consumer.client99.data.Driver;
import com.taltanix.daijia.consumer.client99.params.ApiResult;
import com.taltanix.daijia.consumer.client99.utils.ApiAdapterFactory;
import com.taltanix.daijia.consumer.client99.utils.IoUtils;
import com.taltanix.daijia.consumer.client99.utils.SecurityUtils;
import com.taltanix.daijia.consumer.client99.view.activity.MainActivity;
import com.taltanix.daijia.consumer.client99.view.activity.ManuallyLocateActivity;
import com.taltanix.daijia.consumer.client99.view.activity.TheDriverDetailActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 附近司机fragment：定位后列出附近的司机，由近到远
 */
public class NearDriverFragment extends BaseFragment implements View.OnClickListener,
		BDLocationListener, OnGetGeoCoderResultListener, HttpSender.HttpCallback {

	private TextView addressTextView;
	private NearDriverAdapter adapter;
	/**
	 * Replaced whole by handler with each new result; it starts as an empty list so the adapter
	 * can count it before any reply.
	 */
	private List<Driver> drivers = new LinkedList<Driver>();
	private LocationClient mLocClient;
	private GeoCoder mSearch;
	/**
	 * Kept so a view recreated after the address arrived can show it again; before the first
	 * lookup it is null and the text view shows nothing.
	 */
	private String address;

	public static NearDriverFragment newInstance() {
		return new NearDriverFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		locate();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.near_driver_fragment, null);
		addressTextView = (TextView) view.findViewById(R.id.near_list_address);
		addressTextView.setText(address);
		view.findViewById(R.id.loc_by_hand).setOnClickListener(this);
		view.findViewById(R.id.loc_refresh).setOnClickListener(this);
		ListView driverList = (ListView) view.findViewById(R.id.driver_list);
		adapter = new NearDriverAdapter(getActivity());
		driverList.setAdapter(adapter);
		driverList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), TheDriverDetailActivity.class);
				// Driver is passed as an intent extra, so it must be Serializable or Parcelable.
				intent.putExtra("driver", drivers.get(position));
				startActivity(intent);
			}
		});
		// A GeoCoder from an earlier view is destroyed before a new one replaces it, so recreating
		// the view leaves only one alive.
		if (mSearch != null) {
			mSearch.destroy();
		}
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		return view;
	}

	/**
	 * 定位
	 */
	private void locate() {
		// Each call, including a refresh, builds and starts a new client with this fragment as
		// listener; it is stopped on the first callback, so one call yields one fix.
		mLocClient = new LocationClient(getActivity());
		mLocClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		// Baidu bd09 latitude and longitude, so the fix can go to Baidu's reverse geocoder as is.
		option.setCoorType("bd09ll");
		option.setOpenGps(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Stopped first so a failed fix also ends this round; the refresh button calls locate
		// again.
		mLocClient.stop();
		// 61 GPS、66 离线、161 网络定位成功；其余为定位失败，不保存位置
		int type = location == null ? 0 : location.getLocType();
		// A null location reads as type 0 and is dropped; a fix arriving after the fragment is
		// detached is dropped too, since the later steps need the host activity.
		if (type != 61 && type != 66 && type != 161 || getActivity() == null) {
			return;
		}
		LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
		// Position is saved and drivers requested before the address lookup, so the list does not
		// wait on geocoding.
		takePosition(ll);
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
	}

	public void onReceivePoi(BDLocation poiLocation) {
	}

	/**
	 * 保存位置并加载附近司机
	 */
	private void takePosition(LatLng ll) {
		// Both the current and the order position are set, so a new fix also becomes the pickup
		// point OneKeyOrderFragment sends.
		SharedPreferences.Editor editor = getPreferencesEditor();
		// Stored as float, about 7 significant digits, e.g. 116.404269 is kept as roughly
		// 116.40427; the request below still sends the full double.
		editor.putFloat("lat", (float) ll.latitude);
		editor.putFloat("lng", (float) ll.longitude);
		editor.putFloat("orderLat", (float) ll.latitude);
		editor.putFloat("orderLng", (float) ll.longitude);
		ApiAdapterFactory.getApiAdapter().applyPreferenceChanges(editor);

		String url = HttpSender.getTargetV3URL("nearDrivers");
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("longitude", String.valueOf(ll.longitude)));
		params.add(new BasicNameValuePair("latitude", String.valueOf(ll.latitude)));
		params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
		params.add(new BasicNameValuePair("timestamp", String.valueOf(System.currentTimeMillis())));
		// The token is computed from the coordinates, key and timestamp before it is added.
		String token = SecurityUtils.getToken(params);
		params.add(new BasicNameValuePair("token", token));
		HttpSender.me().httpPost(url, params, this);
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// Ignores failed lookups and results that arrive after the fragment is detached.
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR && getActivity() != null) {
			ReverseGeoCodeResult.AddressComponent addressComponent = result.getAddressDetail();
			String addr = "未获取到位置信息";
			// Without a street the placeholder text is kept; otherwise street and number are
			// joined with no separator.
			if (!TextUtils.isEmpty(addressComponent.street)) {
				addr = addressComponent.street + addressComponent.streetNumber;
			}
			SharedPreferences.Editor editor = getPreferencesEditor();
			editor.putString("address", addr);
			editor.putString("orderAddress", addr);
			// city is stored even when no street was found.
			editor.putString("city", addressComponent.city);
			ApiAdapterFactory.getApiAdapter().applyPreferenceChanges(editor);
			address = addr;
			addressTextView.setText(address);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed result from the manual-locate screen counts; cancelling keeps the
		// current location.
		if (requestCode == MainActivity.NEAR_DRIVER_REQUESTCODE && resultCode == Activity.RESULT_OK && data != null) {
			address = data.getStringExtra("address");
			SharedPreferences.Editor editor = getPreferencesEditor();
			editor.putString("address", address);
			editor.putString("orderAddress", address);
			ApiAdapterFactory.getApiAdapter().applyPreferenceChanges(editor);
			addressTextView.setText(address);
			// Missing lat or lng extras read as 0 and that point is saved and queried; no reverse
			// lookup runs here, so the chosen address stays.
			takePosition(new LatLng(data.getDoubleExtra("lat", 0), data.getDoubleExtra("lng", 0)));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.loc_by_hand:// 手动定位
				startActivityForResult(new Intent(getActivity(), ManuallyLocateActivity.class),
						MainActivity.NEAR_DRIVER_REQUESTCODE);
				break;
			case R.id.loc_refresh:// 重新定位
				locate();
				break;
		}
	}

	@Override
	public void onResponse(HttpResponse response) {
		try {
			String content = IoUtils.readInputStream(response.getEntity().getContent());
			// The envelope is parsed into ApiResult, then data is walked as an array and each
			// element re-parsed into a Driver.
			ApiResult result = Json.get().toObject(content, ApiResult.class);
			// A nonzero code, data that is not an array, or any parse error leaves the current
			// list; errors are only printed.
			if (result.code == 0) {
				List<Driver> temp = new LinkedList<Driver>();
				for (JsonElement je : result.data.getAsJsonArray()) {
					temp.add(Json.get().toObject(je.toString(), Driver.class));
				}
				// The list is built apart and handed over whole through handler, so drivers is
				// only replaced on the handler's thread.
				handler.obtainMessage(0, temp).sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onException(Exception e) {
	}

	Handler handler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			// The adapter reads drivers directly, so assigning the new list and notifying is all
			// that is needed.
			drivers = (List<Driver>) msg.obj;
			adapter.notifyDataSetChanged();
			return true;
		}
	});

	class NearDriverAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		NearDriverAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads the outer field on each call, so it follows whichever list handler swapped in
			// last.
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
			if (view == null) {
				// Inflated with no parent, so the row root's layout params from the XML are not
				// applied.
				view = inflater.inflate(R.layout.item_near_driver, null);
			}
			Driver driver = drivers.get(i);
			((TextView) view.findViewById(R.id.near_name)).setText(driver.driverName);
			((TextView) view.findViewById(R.id.near_number)).setText("(" + driver.driverUserName + ")");
			((TextView) view.findViewById(R.id.near_state)).setText(driver.driverStatus == 0 ? "空闲中" : "忙碌中");
			((TextView) view.findViewById(R.id.near_driver_message)).setText("代驾:" + driver.driverTimes + "次    "
					+ "驾龄:" + driver.driverJialing + "    " + "距离:" + driver.driverDistance);
			// 星级
			int[] stars = {R.id.near_star_01, R.id.near_star_02, R.id.near_star_03, R.id.near_star_04, R.id.near_star_05};
			// star is the whole part of driverStar; stars below it are bright, the one at star is
			// half when the fraction is at least 0.5, the rest dark. E.g. 3.5 gives three bright,
			// one half, one dark; 4.2 gives four bright and one dark; exactly 0 shows all five
			// bright.
			int star = (int) driver.driverStar;
			for (int j = 0; j < stars.length; j++) {
				int resId = R.drawable.map_info_dark_star;
				if (j < star || driver.driverStar == 0) {
					resId = R.drawable.map_info_bright_star;
				} else if (j == star && driver.driverStar - star >= 0.5) {
					resId = R.drawable.map_info_ban_star;
				}
				((ImageView) view.findViewById(stars[j])).setImageResource(resId);
			}
			return view;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the GeoCoder built in onCreateView.
		if (mSearch != null) {
			mSearch.destroy();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Tracked under MainScreen, the same page name OneKeyOrderFragment uses.
		MobclickAgent.onPageStart("MainScreen");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}
}
