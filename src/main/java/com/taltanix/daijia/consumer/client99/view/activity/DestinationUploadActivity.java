/*
 * Lets the signed-in member pick a usual destination and save it to the server. Typing in the
 * search box starts a Baidu nearby POI search around the saved location. Each search result fills
 * poiInfos and the adapter-backed poiNames in the same order, so a picked name maps back to its
 * coordinates. onStart reverse-geocodes the saved location into memberAddress and the
 * current-position label, which the user can tap to use as the destination. poiLatLng is the
 * shared gate: every text edit clears it, a list pick or a current-position tap sets it, and
 * desUpload will not send without it.
 */
package com.taltanix.daijia.consumer.client99.view.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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
import com.taltanix.daijia.consumer.client99.connector.HttpSender;
import com.taltanix.daijia.consumer.client99.data.Member;
import com.taltanix.daijia.consumer.client99.db.MemberEntityManager;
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

/**
 * 常用目的地设置页
 */
public class DestinationUploadActivity extends BaseActivity implements
	OnGetGeoCoderResultListener, View.OnClickListener {
	/** 搜索地址显示文本框 */
	private AutoCompleteTextView location;
	/** 搜索坐标对象 */
	private PoiSearch mPoiSearch;
	/** 搜索地址显示适配器 */
	private ArrayAdapter<String> adapter;
	/** 显示当前位置 */
	private TextView currentPosition;
	/** 地理编码 */
	private GeoCoder geoCoder;
	/** 常用地址的up按钮 */
	private Button save_destination_btn;
	/** 获取网络数据进度条 */
	private ProgressDialog progressDialog;
	/** 搜索结果的名称及对应的坐标点 */
	private List<String> poiNames = new LinkedList<String>();
	/**
	 * Kept parallel to poiNames: entry i holds the place whose name is at index i of poiNames.
	 */
	private List<PoiInfo> poiInfos = new LinkedList<PoiInfo>();
	/** 常用目的地的经纬度 */
	private LatLng poiLatLng = null;
	/** 保存当前地址位置 */
	private String memberAddress = null;

	/**
	 * Loaded in onCreate from the id saved under "memberID" and only used there to prefill the
	 * usual destination.
	 */
	private Member member;
	private MemberEntityManager memberEntityManager;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_destination_upload);
		AppManager.getAppManager().addActivity(this);
		memberEntityManager = new MemberEntityManager(this);
		currentPosition = (TextView) findViewById(R.id.destination_position);
		currentPosition.setOnClickListener(this);
		location = (AutoCompleteTextView) findViewById(R.id.destination_search);
		SharedPreferences sp = getSharedPreferences("em", MODE_PRIVATE);
		// A missing id reads as 0; the null check below covers a member that is not found.
		Long memberId = sp.getLong("memberID", 0);
		member = memberEntityManager.findOne(memberId);
		if (null != member) {
			// The stored value may be the literal text "null", which is treated the same as having
			// no value.
			if (null != member.memberUsual && !"null".equals(member.memberUsual)) {
				// 直接开启线程无法进行更新ui故将线程放在主线程中
				runOnUiThread(new Runnable() {
					public void run() {
						// onCreate runs on the UI thread, so this runs at once, before the
						// TextWatcher is added: the prefilled text starts no search and leaves
						// poiLatLng null, so the user must pick again before saving.
						location.setText(member.memberUsual);
					}
				});
			}
		}
		save_destination_btn = (Button) findViewById(R.id.save_destination_btn);
		save_destination_btn.setOnClickListener(this);

		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(this);
		// The adapter is backed by poiNames itself, so adapter.add and adapter.clear change
		// poiNames too.
		adapter = new ArrayAdapter<String>(this,
			R.layout.search_address_item, R.id.search_result, poiNames);
		location.setAdapter(adapter);
		location.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
				List<PoiInfo> infos = new LinkedList<PoiInfo>();
				infos.addAll(poiInfos);
				// 下拉框可能只显示过滤后的地点：按点中的名称找回它在搜索结果中的位置
				position = poiNames.indexOf(adapter.getItem(position));
				if (infos.size() > position) {
					PoiInfo poiInfo = infos.get(position);
					// Until the next edit of the text, these coordinates are what desUpload sends.
					poiLatLng = poiInfo.location;
				}
			}
		});
		// 输入一个字符即开始提示
		location.setThreshold(1);
		mPoiSearch = PoiSearch.newInstance();
		// 获取POI检索结果
		mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
		location.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			}

			public void afterTextChanged(Editable s) {
				// 地址改了，原先选中地点的经纬度不再对应
				poiLatLng = null;
				if (!TextUtils.isEmpty(s.toString())) {
					SharedPreferences sp = getMyPreferences();
					// When nothing is saved, both values read 0 and the search centres on 0,0.
					float lat = sp.getFloat("lat", 0);
					float lng = sp.getFloat("lng", 0);
					// 经纬度
					LatLng latLng = new LatLng(lat, lng);
					PoiNearbySearchOption poiNearbySearchOption = new PoiNearbySearchOption();
					poiNearbySearchOption.location(latLng);
					poiNearbySearchOption.keyword(s.toString());
					// Every keystroke starts a new search; its results arrive in
					// poiListener.onGetPoiResult.
					mPoiSearch.searchNearby(poiNearbySearchOption);
				} else {
					// Clearing the adapter also empties poiNames, since they are the same list.
					// poiInfos is cleared separately so the two stay aligned.
					adapter.clear();
					poiNames.clear();
					poiInfos.clear();
				}
			}
		});
	}

	OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
		public void onGetPoiResult(PoiResult result) {
			// A failed search, or one whose error is anything but NO_ERROR, leaves the previous
			// suggestions in place.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				return;
			} else {
				adapter.clear();
				poiNames.clear();
				poiInfos.clear();
				poiInfos.addAll(result.getAllPoi());
				// The new adapter wraps the now empty poiNames, and each add below appends name i
				// to match poiInfos index i.
				adapter = new ArrayAdapter<String>(
					DestinationUploadActivity.this,
					R.layout.search_address_item, R.id.search_result, poiNames);
				for (PoiInfo poiInfo : poiInfos) {
					adapter.add(poiInfo.name);
				}
				// 直接开启线程无法进行更新ui故将线程放在主线程中
				runOnUiThread(new Runnable() {
					public void run() {
						location.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}

		public void onGetPoiDetailResult(PoiDetailResult result) {

		}
	};

	public void backAction(View view) {
		finish();
	}

	protected void onStart() {
		super.onStart();
		// Runs each time the page becomes visible, so the label follows the latest saved
		// coordinates.
		reverseGeocode();
	}

	/** 根据经纬度, 请求当前位置信息 */
	private void reverseGeocode() {
		SharedPreferences sp = getMyPreferences();
		float lat = sp.getFloat("lat", 0);
		float lng = sp.getFloat("lng", 0);
		// 经纬度
		LatLng latLng = new LatLng(lat, lng);
		// 反Geo搜索
		ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
		reverseGeoCodeOption.location(latLng);
		// The answer arrives in onGetReverseGeoCodeResult.
		geoCoder.reverseGeoCode(reverseGeoCodeOption);
	}

	/**
	 * 地理编码查询回调方法
	 */
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	/**
	 * 反地址编码查询回调方法
	 */
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On error nothing changes, and memberAddress keeps its last value, which is null before
		// the first success.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
		} else {
			ReverseGeoCodeResult.AddressComponent addressComponent = result
				.getAddressDetail();
			// 得到地址
			String addr = "未获取到位置信息";
			String street = addressComponent.street;
			if (!TextUtils.isEmpty(street)) {
				// For example, street "Main Rd" with number "8" gives "Main Rd8". An empty street
				// with number "8" keeps the fallback text and appends "8" to it.
				addr = String.format("%s", street);
			}
			String streetNumber = addressComponent.streetNumber;
			if (!TextUtils.isEmpty(streetNumber)) {
				addr = String.format("%s%s", addr, streetNumber);
			}
			final String address = addr;
			if (address != null) {
				// A tap on the current-position label copies this value into the search box.
				memberAddress = address;
			}
			// 直接开启线程无法进行更新ui故将线程放在主线程中
			runOnUiThread(new Runnable() {
				public void run() {
					currentPosition.setText("当前位置：" + address);
				}
			});
		}
	}

	/**
	 * 获取当前输入地址并将其传递给后台保存
	 */
	private void desUpload() {
		String information = location.getText().toString();
		information = StringUtils.trimToEmpty(information);
		if (StringUtils.isBlank(information)) {
			new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("请输入常用目的地")
				.setPositiveButton("确定", null).show();
		} else {
			// The coordinates must come from a list pick or a current-position tap made after the
			// last edit of the text.
			if (null != poiLatLng) {
				SharedPreferences preferences = getSharedPreferences("em",
					MODE_PRIVATE);
				String phone = preferences.getString("phone", "");
				progressDialog = ProgressDialog.show(this, "提示", "正在保存常用目的地",
					true, false);
				String url = HttpSender.getTargetV3URL("updateUsuallyAddress");
				List<NameValuePair> params = new LinkedList<NameValuePair>();
				params.add(new BasicNameValuePair("address", information));
				params.add(new BasicNameValuePair("phone", phone));
				params.add(new BasicNameValuePair("addressLat", String
					.valueOf(poiLatLng.latitude)));
				params.add(new BasicNameValuePair("addressLng", String
					.valueOf(poiLatLng.longitude)));
				params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
				params.add(new BasicNameValuePair("timestamp", String
					.valueOf(System.currentTimeMillis())));
				// The token is computed over the five params added so far and then appended as the
				// last param.
				String token = SecurityUtils.getToken(params);
				params.add(new BasicNameValuePair("token", token));
				HttpSender.me().httpPost(url, params, new HttpSender.HttpCallback() {
					@Override
					public void onResponse(HttpResponse response) {
						if (progressDialog != null
							&& progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// Only HTTP 200 with code 0 shows success and closes the page. Any other
						// status or code just closes the progress dialog.
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							try {
								String content = IoUtils
									.readInputStream(response.getEntity()
										.getContent());
								JSONObject jsonObject = new JSONObject(content);
								// optInt returns 0 when "code" is missing, so such a reply also
								// counts as success.
								int code = jsonObject.optInt("code");
								if (code == 0) {
									Toast.makeText(DestinationUploadActivity.this,
										"常用目的地保存成功", Toast.LENGTH_SHORT)
										.show();
									finish();
								}
							} catch (Exception e) {
								e.printStackTrace();
								// A read or JSON parse failure shows the generic network message.
								Toast.makeText(DestinationUploadActivity.this,
									"网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onException(Exception ex) {
						// A failed request only closes the dialog, and the user stays on the page.
						if (progressDialog != null
							&& progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}

				});
			} else {
				new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("经纬度获取失败，请重新输入目的地。")
					.setPositiveButton("确定", null).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.save_destination_btn:
				desUpload();
				break;
			case R.id.destination_position:
				SharedPreferences sp = getMyPreferences();
				// These default to -1 when nothing is saved. The saved spot becomes the
				// destination directly, without a POI search.
				float lat = sp.getFloat("lat", -1);
				float lng = sp.getFloat("lng", -1);
				LatLng latLng = new LatLng(lat, lng);
				// setText clears poiLatLng through the TextWatcher, so it must come before the
				// assignment below. memberAddress is still null if no reverse geocode has
				// succeeded yet.
				location.setText(memberAddress);
				poiLatLng = latLng;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the Baidu search objects created in onCreate.
		geoCoder.destroy();
		mPoiSearch.destroy();
	}

	public void onResume() {
		super.onResume();
		// Pairs with onPageEnd in onPause, under the same page name.
		MobclickAgent.onPageStart("DestinationUploadActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DestinationUploadActivity");
		MobclickAgent.onPause(this);
	}

}
