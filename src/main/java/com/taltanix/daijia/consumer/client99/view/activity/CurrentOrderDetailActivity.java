/*
 * Shows the live state of one order: each time the screen starts, it posts the order id from the
 * launching intent to the orderInfo endpoint. The returned data object is handed to a main-thread
 * handler, which fills the driver, order and timeline views and starts a driving route search from
 * the driver to the user. The route result is drawn on the map as an overlay in
 * onGetDrivingRouteResult. The handler stores the order id, status and driver phone, which onClick
 * later reads to call the driver or to allow cancelling.
 */
package com.taltanix.daijia.consumer.client99.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.taltanix.daijia.consumer.client99.R;
import com.taltanix.daijia.consumer.client99.adapter.AppManager;
import com.taltanix.daijia.consumer.client99.connector.HttpSender;
import com.taltanix.daijia.consumer.client99.data.CurrentOrder;
import com.taltanix.daijia.consumer.client99.utils.IoUtils;
import com.taltanix.daijia.consumer.client99.utils.SecurityUtils;
import com.taltanix.daijia.consumer.client99.utils.StringUtils;
import com.taltanix.daijia.consumer.client99.utils.ToastUtil;
import com.taltanix.daijia.consumer.client99.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.droidparts.net.image.ImageFetchListener;
import org.droidparts.net.image.ImageFetcher;
import org.json.JSONObject;

/**
 * Besides being an activity, it acts as the click listener for its three buttons and as the route
 * search listener, so search results come back to the callbacks below.
 */
public class CurrentOrderDetailActivity extends BaseActivity implements View.OnClickListener, OnGetRoutePlanResultListener {
	private ImageFetcher imageFetcher;
	private RoutePlanSearch mSearch = null;
	private BaiduMap mBaiduMap;
	private MapView mMapView;
	// 用于显示当前订单的司机信息
	private ProgressDialog progressDialog;
	private ImageView driverPhotoImageView;
	private TextView driverNameTextView;
	private TextView driverNumber;
	private ImageButton calldriverButton;
	// 用于显示订单的时间
	private ImageView currentTimeIcon1;
	private ImageView currentTimeIcon2;
	private ImageView currentTimeIcon3;
	private TextView currentOrderTimeTextView;
	private TextView currentOrderAcceptTimeTextView;
	private TextView currentArriveTextView;
	// 用于显示订单详细信息
	private TextView orderNumberTextView;
	private TextView distanceTextView;
	private TextView orderAddressTextView;
	private Button refreshButton;
	private Button cancelButton;
	/**
	 * Set only by the handler after a successful load; until then the order id is null, the phone
	 * is null and the status keeps the int default 0.
	 */
	private Long currentOrderId;
	private String driverPhone;
	private int orderStatus;
	/**
	 * Built while the activity is created, so it runs on the main thread; the HTTP callback sends
	 * the JSON here as message 1 instead of touching views itself. Returning false lets the
	 * default Handler handling run afterwards, which does nothing by default.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					JSONObject jo = (JSONObject) msg.obj;
					// optLong and optInt return 0 when the key is missing, and optDouble returns
					// NaN.
					currentOrderId = jo.optLong("orderId");
					orderStatus = jo.optInt("orderStatus");
					Log.d("orderStatus", orderStatus + "");

					// The search runs asynchronously; the route appears later through
					// onGetDrivingRouteResult, not at this point.
					startCalcRoute(jo.optDouble("orderDriverLat"), jo.optDouble("orderDriverLng"));
					driverPhone = jo.optString("orderDriverPhone");
					// With org.json, optString turns a JSON null into the text "null", so both
					// checks are needed to skip a missing or null head image URL.
					if (!StringUtils.isBlank(jo.optString("orderDriverHead")) && !jo.optString("orderDriverHead").equals("null")) {
						imageFetcher.attachImage(jo.optString("orderDriverHead"), driverPhotoImageView, null, 0, new
								ImageFetchListener() {
									@Override
									public void onFetchAdded(ImageView imageView, String imgUrl) {

									}

									@Override
									public void onFetchProgressChanged(ImageView imageView, String imgUrl, int kiloBytesTotal, int
											kiloBytesReceived) {

									}

									@Override
									public void onFetchFailed(ImageView imageView, String imgUrl, Exception ex) {

									}

									// Only completion is handled; if the fetch fails, the photo
									// view keeps whatever it showed before.
									@Override
									public void onFetchCompleted(ImageView imageView, String imgUrl, Bitmap bm) {
										Bitmap bitmap = Utils.getCroppedRoundBitmap(bm, 50);
										driverPhotoImageView.setImageBitmap(bitmap);
									}
								});
					}
					// isNull is true for both a missing key and a JSON null, so these fields show
					// empty text instead of "null".
					if (jo.isNull("orderDriverName")) {
						driverNameTextView.setText("");
					} else {
						driverNameTextView.setText(jo.optString("orderDriverName"));
					}
					if (jo.isNull("orderDriverAccount")) {
						driverNumber.setText("");
					} else {
						driverNumber.setText("(" + jo.optString("orderDriverAccount") + ")");
					}
					if (jo.isNull("orderNumber")) {
						orderNumberTextView.setText("订单号：");
					} else {
						orderNumberTextView.setText("订单号：" + jo.optString("orderNumber"));
					}
					// 计算司机与自己的距离
					SharedPreferences sp = getMyPreferences();
					// The user's position comes from preferences and defaults to 0,0 if it was
					// never saved; the same values are the route end point in startCalcRoute.
					float myLat = sp.getFloat("lat", 0);
					float myLng = sp.getFloat("lng", 0);
					LatLng myLoc = new LatLng(myLat, myLng);
					double distance = 999;
					if (myLoc != null) {
						LatLng driverLoc = new LatLng(jo.optDouble("orderDriverLat"), jo.optDouble("orderDriverLng"));
						// getDistance returns metres, so dividing by 1000 gives kilometres; for
						// example 1234.5 m becomes 1.2345 and is shown as "1.23" because of the
						// two fixed fraction digits below.
						distance = DistanceUtil.getDistance(myLoc, driverLoc) / 1000;
					}
					NumberFormat f = NumberFormat.getNumberInstance();
					f.setMaximumFractionDigits(2);
					f.setMinimumFractionDigits(2);
					String dis = f.format(distance);
					if (dis == null) {
						distanceTextView.setText("距离：");
					} else {
						distanceTextView.setText("距离：" + dis + "KM");
					}
					// 加载订单详情信息
					if (jo.isNull("orderBookAddress")) {
						orderAddressTextView.setText("预约地址：");
					} else {
						orderAddressTextView.setText("预约地址：" + jo.optString("orderBookAddress"));
					}

					// Each timeline step (booked, accepted, arrived) is highlighted only when its
					// epoch-millisecond timestamp is present; its time is then shown as " HH:mm"
					// with a leading space, so 1:05 pm reads " 13:05". Steps without a timestamp
					// keep the look from the layout.
					if (!jo.isNull("orderBookTime")) {
						currentOrderTimeTextView.setBackgroundResource(R.drawable.current_time_content);
						currentTimeIcon1.setImageResource(R.drawable.current_time_icon);
						Long orderTime = jo.optLong("orderBookTime");
						Date d1 = new Date(orderTime);
						SimpleDateFormat sdf = new SimpleDateFormat(" HH:mm", Locale.CHINESE);
						String orderTimes = sdf.format(d1);
						currentOrderTimeTextView.setText(orderTimes);
					}
					if (!jo.isNull("orderDriverAccept")) {
						currentOrderAcceptTimeTextView.setBackgroundResource(R.drawable.current_time_content);
						currentTimeIcon2.setImageResource(R.drawable.current_time_icon);
						Long orderAcceptTime = jo.optLong("orderDriverAccept");
						Date d2 = new Date(orderAcceptTime);
						SimpleDateFormat sdf = new SimpleDateFormat(" HH:mm", Locale.CHINESE);
						String orderAcceptTimes = sdf.format(d2);
						currentOrderAcceptTimeTextView.setText(orderAcceptTimes);
					}
					if (!jo.isNull("orderDriverArrived")) {
						currentArriveTextView.setBackgroundResource(R.drawable.current_time_content);
						currentTimeIcon3.setImageResource(R.drawable.current_time_icon);
						Long orderArriveTime = jo.optLong("orderDriverArrived");
						Date d3 = new Date(orderArriveTime);
						SimpleDateFormat sdf = new SimpleDateFormat(" HH:mm", Locale.CHINESE);
						String orderArriveTimes = sdf.format(d3);
						currentArriveTextView.setText(orderArriveTimes);
					}
					// Centres the map on the driver; if the route result arrives after this, its
					// zoomToSpan reframes the map again.
					MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(new LatLng(jo.optDouble("orderDriverLat"),
							jo.optDouble("orderDriverLng")));
					mMapView.getMap().animateMapStatus(mapStatusUpdate);
					break;

			}
			return false;
		}
	});

	/**
	 * Wires the map, the route search and the views; the search listener is registered here,
	 * before onStart issues the first search.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_current_order_detail);
		AppManager.getAppManager().addActivity(this);
		imageFetcher = new ImageFetcher(this);
		mMapView = (MapView) findViewById(R.id.current_service_driver_map);
		// NORMAL mode, with the direction shown and null for the default location marker.
		mMapView.getMap().setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,
				true, null));
		mMapView.getMap().setMyLocationEnabled(true);
		mMapView.getMap().setBuildingsEnabled(true);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setBuildingsEnabled(true);
		// 初始化搜索模块，注册事件监听
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);

		// 拨打司机电话
		calldriverButton = (ImageButton) findViewById(R.id.call_appoint_driver);
		calldriverButton.setOnClickListener(this);
		driverPhotoImageView = (ImageView) findViewById(R.id.driver_photo_detail);
		currentTimeIcon1 = (ImageView) findViewById(R.id.current_time_icon_01);
		currentTimeIcon2 = (ImageView) findViewById(R.id.current_time_icon_02);
		currentTimeIcon3 = (ImageView) findViewById(R.id.current_time_icon_03);
		driverNameTextView = (TextView) findViewById(R.id.accept_order_driver_name);
		driverNumber = (TextView) findViewById(R.id.accept_order_driver_number);
		orderNumberTextView = (TextView) findViewById(R.id.current_order_numeber);
		distanceTextView = (TextView) findViewById(R.id.current_distance);
		orderAddressTextView = (TextView) findViewById(R.id.current_order_address);
		currentOrderTimeTextView = (TextView) findViewById(R.id.current_order_time);
		currentOrderAcceptTimeTextView = (TextView) findViewById(R.id.current_accept_time);
		currentArriveTextView = (TextView) findViewById(R.id.current_arrive_time);
		refreshButton = (Button) findViewById(R.id.current_order_refresh);
		refreshButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.cancle_current_oreder);
		cancelButton.setOnClickListener(this);


	}

	/**
	 * Reloading in onStart refreshes the order each time the screen becomes visible again, for
	 * example when coming back from another screen.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		onloadOrder();
	}
	/**
	 * Closes the screen; the View argument is not used.
	 */
	public void backAction(View v){
		finish();
	}
	// 加载当前的订单
	private void onloadOrder() {
		// Falls back to 0 when the intent carries no orderId extra.
		Long orderId = getIntent().getLongExtra("orderId", 0);
		// The dialog is indeterminate and cannot be cancelled, so it closes only through the
		// dismiss calls in both callback paths below.
		progressDialog = ProgressDialog.show(this, "提示", "正在加载订单信息", true, false);
		String url = HttpSender.getTargetV3URL("orderInfo");
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("orderId", String.valueOf(orderId)));
		params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
		params.add(new BasicNameValuePair("timestamp", String.valueOf(System.currentTimeMillis())));
		// The token is computed over the three params already in the list, before the token itself
		// is added, so the order of these lines matters.
		String token = SecurityUtils.getToken(params);
		params.add(new BasicNameValuePair("token", token));
		HttpSender.me().httpPost(url, params, new HttpSender.HttpCallback() {

			@Override
			public void onResponse(HttpResponse response) {
				// The dialog is dismissed first, so it closes even for non-200 responses.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// A non-200 status or a non-zero code is ignored without a message, and the views
				// keep their earlier values.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					try {
						String body = IoUtils.readInputStream(response.getEntity().getContent());
						JSONObject jo = new JSONObject(body);
						// optInt returns 0 when "code" is missing, so such a response is also
						// treated as success.
						if (jo.optInt("code") == 0) {
							JSONObject joo = jo.optJSONObject("data");
							Log.d("currentOrder", joo.toString());
							Message message = handler.obtainMessage();
							message.what = 1;
							message.obj = joo;
							message.sendToTarget();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onException(Exception e) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.current_order_refresh:
				onloadOrder();
				break;
			case R.id.call_appoint_driver:
				// The phone number stays null until a load has succeeded, so a tap before that
				// does nothing.
				if (driverPhone != null) {
					Utils.call(this,driverPhone);
				}
				break;
			case R.id.cancle_current_oreder:
				// Cancelling opens the cancel screen only for these three statuses, and this
				// screen finishes so it does not stay behind it; any other status, including the 0
				// before the first load unless it equals one of them, shows the waiting toast.
				if (CurrentOrder.ORDER_STATUS_NEW == orderStatus || CurrentOrder.ORDER_STATUS_YIPAIDAN == orderStatus || CurrentOrder.ORDER_STATUS_BUSY == orderStatus) {
					Intent cancelIntent = new Intent();
					cancelIntent.setClass(this, CancelTheOrderActivity.class);
					cancelIntent.putExtra("orderId", currentOrderId);
					startActivity(cancelIntent);
					finish();
				} else {
					Toast.makeText(this, "司机已接单，请耐心等候", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	/**
	 * stNode is the user's stored position and enNode is the driver's, but the option below is set
	 * from enNode to stNode, so the route runs from the driver to the user.
	 */
	private void startCalcRoute(double doubleLat, double doubleLng) {
		SharedPreferences sp = getMyPreferences();
		float lat = sp.getFloat("lat", 0);
		float lng = sp.getFloat("lng", 0);
		LatLng llNow = new LatLng(lat, lng);
		PlanNode stNode = PlanNode.withLocation(new LatLng(llNow.latitude, llNow.longitude));
		PlanNode enNode = PlanNode.withLocation(new LatLng(doubleLat, doubleLng));
		// 路线从司机位置规划到自己的位置
		DrivingRoutePlanOption drivingRoutePlanOption = new DrivingRoutePlanOption();
		drivingRoutePlanOption.from(enNode);
		drivingRoutePlanOption.to(stNode);
		mSearch.drivingSearch(drivingRoutePlanOption);

	}

	/**
	 * Only driving searches are issued, so the walking and transit results never carry data here.
	 */
	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// A null result or any error shows the toast and returns, leaving the previously drawn
		// route on the map.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			ToastUtil.showMessage(this, "抱歉，未找到结果");
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			//起终点或途经点地址有岐义
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			if (mBaiduMap != null && result != null) {
				// Only the first suggested route line is drawn.
				DrivingRouteLine route = result.getRouteLines().get(0);
				// 刷新时先清掉上次规划的路线
				mBaiduMap.clear();
				DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
				// The overlay becomes the map's marker click listener, replacing any earlier one.
				mBaiduMap.setOnMarkerClickListener(overlay);
				overlay.setData(route);
				overlay.addToMap();
				// Zooms the map so the whole route fits, which can override the centring done by
				// the handler.
				overlay.zoomToSpan();

			}

		}
	}

	/**
	 * The MapView must receive the activity's lifecycle calls; the analytics page start here is
	 * paired with the page end in onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
		MobclickAgent.onPageStart("CurrentOrderDetailActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
		MobclickAgent.onPageEnd("CurrentOrderDetailActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * Releases the route search and the map when the activity goes away.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSearch.destroy();
		mMapView.onDestroy();

	}

	/**
	 * Because the route runs from the driver to the user, the start icon marks the driver and the
	 * terminal icon marks the user.
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
		}

	}
}
