/*
 * Shows one driver's profile, passed in as the serializable intent extra "driver", above a paged
 * list of customer evaluations, and lets the user favourite that driver or place an order with
 * them. Network replies never touch views directly: they post integer codes to handler, which
 * fills the header (0), refreshes the list and count (1), opens the favourites or current-order
 * screen and finishes (2, 3), toggles pull-to-load (4, 5) or just stops the list spinners (6). The
 * page index start is shared by onStart, onRefresh, onLoadMore and the load failure path, and
 * evaluationInfos is replaced on a first page and appended to otherwise.
 */
package com.taltanix.daijia.consumer.client99.view.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltanix.daijia.consumer.client99.R;
import com.taltanix.daijia.consumer.client99.adapter.AppManager;
import com.taltanix.daijia.consumer.client99.connector.HttpSender;
import com.taltanix.daijia.consumer.client99.data.Driver;
import com.taltanix.daijia.consumer.client99.data.EvaluationInfo;
import com.taltanix.daijia.consumer.client99.data.Page;
import com.taltanix.daijia.consumer.client99.params.ApiResult;
import com.taltanix.daijia.consumer.client99.params.EvaluationParams;
import com.taltanix.daijia.consumer.client99.utils.DateFormatUtils;
import com.taltanix.daijia.consumer.client99.utils.IoUtils;
import com.taltanix.daijia.consumer.client99.utils.SecurityUtils;
import com.taltanix.daijia.consumer.client99.utils.Utils;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import me.maxwin.view.XListView;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.droidparts.net.image.ImageFetchListener;
import org.droidparts.net.image.ImageFetcher;
import org.json.JSONObject;

public class TheDriverDetailActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {

	private Button detail_driver_add, detail_driver_appoint;
	private ImageView detail_driver_photo;
	private TextView detail_driver_name, detail_driver_eva, t01, t02, t03;
	private ImageView detail_driver_star_01, detail_driver_star_02, detail_driver_star_03, detail_driver_star_04, detail_driver_star_05;
	private XListView customerEvaList;
	private Driver driver;
	private ImageFetcher imageFetcher;
	private EvaluationAdapter adapter;
	private List<EvaluationInfo> evaluationInfos;
	private Handler mHandler;
	private ProgressDialog progressDialog;
	/**
	 * Zero-based page index sent as "page"; reset to 0 on start and on refresh, raised by
	 * load-more, and stepped back by one when a page load fails.
	 */
	private int start = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_the_driver_detail);
		AppManager.getAppManager().addActivity(this);
		evaluationInfos = new LinkedList<EvaluationInfo>();
		detail_driver_photo = (ImageView) findViewById(R.id.detail_driver_photo);
		detail_driver_name = (TextView) findViewById(R.id.detail_driver_name);
		detail_driver_add = (Button) findViewById(R.id.detail_driver_add);
		detail_driver_add.setOnClickListener(this);
		detail_driver_appoint = (Button) findViewById(R.id.detail_driver_appoint);
		detail_driver_appoint.setOnClickListener(this);
		detail_driver_star_01 = (ImageView) findViewById(R.id.detail_driver_star_01);
		detail_driver_star_02 = (ImageView) findViewById(R.id.detail_driver_star_02);
		detail_driver_star_03 = (ImageView) findViewById(R.id.detail_driver_star_03);
		detail_driver_star_04 = (ImageView) findViewById(R.id.detail_driver_star_04);
		detail_driver_star_05 = (ImageView) findViewById(R.id.detail_driver_star_05);
		detail_driver_eva = (TextView) findViewById(R.id.detail_driver_eva);
		t01 = (TextView) findViewById(R.id.t01);
		t02 = (TextView) findViewById(R.id.t02);
		t03 = (TextView) findViewById(R.id.t03);
		customerEvaList = (XListView) findViewById(R.id.detail_driver_customer_eva);
		imageFetcher = new ImageFetcher(this);
		adapter = new EvaluationAdapter(this);
		customerEvaList.setAdapter(adapter);
		customerEvaList.setXListViewListener(this);
		mHandler = new Handler();
		// May be null if the extra is missing; showDriverDetail then calls finish() instead of
		// filling the header.
		driver = (Driver) getIntent().getSerializableExtra("driver");
		appointCallBack = new AppointCallBack();
		addDriverCallBack = new AddDriverCallBack();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each time the screen becomes visible, including on return from another activity, the
		// evaluation list is reloaded from the first page and the header is redrawn.
		start = 0;
		onload();
		showDriverDetail();

	}

	/**
	 * 返回键点击事件
	 */
	public void backAction(View view) {
		this.finish();
	}

	private void showDriverDetail() {
		if (driver == null) {
			finish();
		} else {
			// The header is filled through handler case 0, so these view updates go through the
			// same main-thread handler as the network results.
			Message message = handler.obtainMessage();
			message.what = 0;
			message.obj = driver;
			message.sendToTarget();
		}

		// This thread starts whether or not finish() was called above; the null check inside is
		// what skips the photo fetch for a missing driver.
		new Thread() {
			@Override
			public void run() {
				if (driver != null) {
					getDriverPhoto(driver);
				}
			}
		}.start();
	}

	private void getDriverPhoto(Driver driver) {
		// 刷新头像图片

		if (driver.driverHead != null) {
			// No fetch is started when driverHead is null, so the layout's own image stays.
			imageFetcher.attachImage(driver.driverHead, detail_driver_photo, null, 0, new ImageFetchListener() {

				@Override
				public void onFetchProgressChanged(ImageView imageView, String url, int totalKB, int fetchedKB) {
				}

				@Override
				public void onFetchFailed(ImageView imageView, String url, Exception e) {
				}

				@Override
				public void onFetchCompleted(ImageView imageView, String url, Bitmap loadedBitmap) {
					// The downloaded bitmap is shown as a round crop; the other callbacks are
					// empty, so a failed fetch leaves the current image in place.
					imageView.setImageBitmap(Utils.getCroppedRoundBitmap(loadedBitmap, 60));
				}

				@Override
				public void onFetchAdded(ImageView imageView, String url) {
				}
			});
		}
	}

	private void appoint() {
		SharedPreferences prefs = getMyPreferences();
		// -1 marks a missing coordinate; if either value is -1, no request is sent and only a
		// toast is shown.
		float endLat = prefs.getFloat("orderLat", -1);
		float endLon = prefs.getFloat("orderLng", -1);
		String telNum = prefs.getString("phone", "");
		if (endLat != -1 && endLon != -1) {
			// The user cannot cancel this dialog; AppointCallBack dismisses it on both the
			// response path and the exception path.
			progressDialog = ProgressDialog.show(TheDriverDetailActivity.this, "提示", "正在下单", true, false);
			String url = HttpSender.getTargetV3URL("customerOrder");
			List<NameValuePair> nameValueList = new LinkedList<NameValuePair>();
			nameValueList.add(new BasicNameValuePair("phone", telNum));
			nameValueList.add(new BasicNameValuePair("longitude", String.valueOf(endLon)));
			nameValueList.add(new BasicNameValuePair("latitude", String.valueOf(endLat)));
			nameValueList.add(new BasicNameValuePair("driverId", String.valueOf(driver.driverId)));
			nameValueList.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
			nameValueList.add(new BasicNameValuePair("timestamp", String.valueOf(System.currentTimeMillis())));
			// The token is computed over the six parameters added so far; acKey is added
			// afterwards, so it is not in the list getToken receives.
			String token = SecurityUtils.getToken(nameValueList);
			nameValueList.add(new BasicNameValuePair("token", token));
			nameValueList.add(new BasicNameValuePair("acKey", ""));
			HttpSender.me().httpPost(url, nameValueList, appointCallBack);
		} else {
			Toast.makeText(this, "未获得位置信息", Toast.LENGTH_SHORT).show();
		}
	}

	private void addDriver() {
		// The phone number comes from the "em" preferences here, while appoint reads it through
		// getMyPreferences; an absent value is sent as an empty string.
		String phone = getSharedPreferences("em", MODE_PRIVATE).getString("phone", "");
		progressDialog = ProgressDialog.show(TheDriverDetailActivity.this, "提示", "正在收藏该司机", true, false);
		String url = HttpSender.getTargetV3URL("addUsuallyDriver");
		List<NameValuePair> nameValueList = new LinkedList<NameValuePair>();
		nameValueList.add(new BasicNameValuePair("driverId", String.valueOf(driver.driverId)));
		nameValueList.add(new BasicNameValuePair("phone", phone));
		nameValueList.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
		nameValueList.add(new BasicNameValuePair("timestamp", String.valueOf(System.currentTimeMillis())));
		// The token covers the four parameters added above, as they stand when getToken is called.
		String token = SecurityUtils.getToken(nameValueList);
		nameValueList.add(new BasicNameValuePair("token", token));
		HttpSender.me().httpPost(url, nameValueList, addDriverCallBack);
	}

	private void onload() {
		// EvaluationParams supplies the timestamp, appKey and token; driverId, page and limit are
		// also written into the multipart body by hand, with a fixed page size of 10.
		EvaluationParams params = new EvaluationParams(driver.driverId, start, "10");
		MultipartBody body = new MultipartBody();
		body.addPart(new StringPart("driverId", String.valueOf(driver.driverId)));
		body.addPart(new StringPart("page", String.valueOf(start)));
		body.addPart(new StringPart("limit", "10"));
		body.addPart(new StringPart("timestamp", params.timestamp));
		body.addPart(new StringPart("appKey", params.appKey));
		body.addPart(new StringPart("token", params.getToken()));
		Request request = new Request(HttpSender.getTargetV3URL("pageRateByDriver"));
		request.setMethod(HttpMethod.Post);
		request.setHttpBody(body);
		// A new client and executor are created for every page request.
		LiteHttpClient client = LiteHttpClient.newApacheHttpClient(this);
		HttpAsyncExecutor asyncExecutor = HttpAsyncExecutor.newInstance(client);
		asyncExecutor.execute(request, new HttpModelHandler<ApiResult>() {
			@Override
			protected void onSuccess(ApiResult result, Response res) {
				if (result.code == 0) {
					Page page = result.getData(Page.class);
					final List<EvaluationInfo> evaluations = page.getContent(EvaluationInfo.class);
					// A first page replaces the whole list, so a pull-to-refresh drops the rows
					// loaded earlier; later pages are appended in server order.
					if (page.first) {
						evaluationInfos = evaluations;
					} else {
						evaluationInfos.addAll(evaluations);
					}
					// Pull-to-load is switched off on the last page; message 4 or 5 is queued
					// before message 1, so the handler toggles it before refreshing the list.
					if (page.last) {
						handler.sendEmptyMessage(4);
					} else {
						handler.sendEmptyMessage(5);
					}
					Message message = handler.obtainMessage();
					message.what = 1;
					// totalElements is boxed here and unboxed as a Long in handler case 1.
					message.obj = page.totalElements;
					message.sendToTarget();
				} else {
					// A non-zero code leaves the list and start unchanged and only stops the
					// spinners.
					handler.sendEmptyMessage(6);
				}
			}

			@Override
			protected void onFailure(HttpException e, Response arg1) {
				// 加载更多失败时退回当前页，下次重新加载这一页
				if (start > 0) {
					// The start > 0 guard keeps a failed first page at 0. Example: after two
					// load-mores start is 2; a failed page 2 sets it to 1, and the next load-more
					// asks for page 2 again.
					start--;
				}
				handler.sendEmptyMessage(6);
			}
		});
	}

	/**
	 * 客户评价列表的刷新和加载更多
	 */

	@Override
	public void onRefresh() {
		// The reset and reload run 2000 ms after the gesture, posted through mHandler; start
		// changes only when the runnable runs.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				start = 0;
				onload();
			}
		}, 2000);

	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The increment happens at run time, after the 2000 ms delay; a failed load steps
				// it back.
				start += 1;
				onload();
			}
		}, 2000);

	}

	/**
	 * 相应点击事件
	 */
	@Override
	public void onClick(View view) {
		// Only the two buttons registered in onCreate are routed here; any other id is ignored.
		switch (view.getId()) {
		case R.id.detail_driver_add:
			addDriver();
			break;
		case R.id.detail_driver_appoint:
			appoint();
			break;
		default:
			break;
		}
	}

	/**
	 * Binds evaluationInfos rows to item_evaluation views; getCount reads the field on each call,
	 * so it follows the list even after onload replaces it.
	 */
	class EvaluationAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		EvaluationAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return evaluationInfos.size();
		}

		@Override
		public Object getItem(int i) {
			// Returns the position itself, not the EvaluationInfo; row data must be read from
			// evaluationInfos by index.
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;

		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// A holder is made only when a new row is inflated; recycled rows reuse the holder
			// stored in their tag.
			if (view == null) {
				view = inflater.inflate(R.layout.item_evaluation, null);
				ViewHolder holder = new ViewHolder();
				holder.evaluation_time = (TextView) view.findViewById(R.id.evaluation_time);
				holder.eva_content = (TextView) view.findViewById(R.id.eva_content);
				holder.detail_driver_star_01 = (ImageView) view.findViewById(R.id.detail_driver_star_01);
				holder.detail_driver_star_02 = (ImageView) view.findViewById(R.id.detail_driver_star_02);
				holder.detail_driver_star_03 = (ImageView) view.findViewById(R.id.detail_driver_star_03);
				holder.detail_driver_star_04 = (ImageView) view.findViewById(R.id.detail_driver_star_04);
				holder.detail_driver_star_05 = (ImageView) view.findViewById(R.id.detail_driver_star_05);
				view.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) view.getTag();
			EvaluationInfo customerEvaluation = evaluationInfos.get(i);
			long time = customerEvaluation.created;
			Date date = new Date(time);
			// created is read as epoch milliseconds and shown as year-month-day hour:minute in the
			// device's default time zone.
			SimpleDateFormat sdateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);
			String date1 = sdateFormat.format(date);
			if (!TextUtils.isEmpty(date1)) {
				holder.evaluation_time.setText(date1);
			} else {
				holder.evaluation_time.setText("");
			}
			if (!TextUtils.isEmpty(customerEvaluation.content)) {
				holder.eva_content.setText(customerEvaluation.content);
			} else {
				holder.eva_content.setText("");
			}

			ImageView[] stars = { holder.detail_driver_star_01, holder.detail_driver_star_02, holder.detail_driver_star_03, holder.detail_driver_star_04, holder.detail_driver_star_05 };

			// All five stars are reset to dark first because a recycled row still shows the
			// previous row's rating.
			for (int j = 0; j < stars.length; j++)
				stars[j].setImageResource(R.drawable.map_info_dark_star);
			Double starLevel = customerEvaluation.starLevel;
			if (starLevel != null) {
				// A rating of exactly 0 lights all five stars; the loop below then adds nothing
				// since star is 0.
				if (starLevel == 0) {
					holder.detail_driver_star_01.setImageResource(R.drawable.map_info_bright_star);
					holder.detail_driver_star_02.setImageResource(R.drawable.map_info_bright_star);
					holder.detail_driver_star_03.setImageResource(R.drawable.map_info_bright_star);
					holder.detail_driver_star_04.setImageResource(R.drawable.map_info_bright_star);
					holder.detail_driver_star_05.setImageResource(R.drawable.map_info_bright_star);
				}
				// Whole stars are lit, and a fraction of at least 0.5 shows the next star as half.
				// Example: 3.7 gives star 3, stars 0 to 2 bright and stars[3] half; 3.2 gives
				// three bright and two dark. A null rating leaves all five dark.
				int star = starLevel.intValue();
				for (int j = 0; j < star; j++)
					stars[j].setImageResource(R.drawable.map_info_bright_star);

				if (starLevel - star >= 0.5) {
					stars[star].setImageResource(R.drawable.map_info_ban_star);
				}
			}

			return view;
		}
	}

	/**
	 * Created during field initialisation on the main thread, so every case runs on that thread's
	 * looper; codes are sent by showDriverDetail, onload and the two HTTP callbacks.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {
			case 0:
				detail_driver_name.setText(driver.driverName);
				t01.setText(driver.driverTimes + "次");
				t02.setText(driver.driverJialing + "年");
				t03.setText(driver.driverDistance);
				// Same star rule as the list rows: 0 lights all five, whole stars are lit, and a
				// fraction of 0.5 or more adds a half star, so 4.5 gives four bright stars and one
				// half star.
				ImageView[] stars = { detail_driver_star_01, detail_driver_star_02, detail_driver_star_03, detail_driver_star_04, detail_driver_star_05 };
				Double starLevel = driver.driverStar;
				if (starLevel != null) {
					if (starLevel == 0) {
						detail_driver_star_01.setImageResource(R.drawable.map_info_bright_star);
						detail_driver_star_02.setImageResource(R.drawable.map_info_bright_star);
						detail_driver_star_03.setImageResource(R.drawable.map_info_bright_star);
						detail_driver_star_04.setImageResource(R.drawable.map_info_bright_star);
						detail_driver_star_05.setImageResource(R.drawable.map_info_bright_star);
					}
					int star = starLevel.intValue();
					for (int j = 0; j < star; j++)
						stars[j].setImageResource(R.drawable.map_info_bright_star);

					if (starLevel - star >= 0.5) {
						stars[star].setImageResource(R.drawable.map_info_ban_star);
					}
				}
				break;

			case 1:
				// Case 1 arrives after onload has already replaced or extended evaluationInfos, so
				// this notify shows the new rows.
				adapter.notifyDataSetChanged();
				long totalElements = (Long) message.obj;
				detail_driver_eva.setText("客户评价（" + totalElements + "）");
				// 停止刷新，获取刷新时间；
				String refreshTime = DateFormatUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
				customerEvaList.stopRefresh();
				customerEvaList.stopLoadMore();
				customerEvaList.setRefreshTime(refreshTime);
				break;
			case 2:
				// Sent after a favourite succeeds or the driver is already a favourite; this
				// screen is then closed.
				Intent addDriverIntent = new Intent();
				addDriverIntent.setClass(TheDriverDetailActivity.this, CommonlyUsedDriverActivity.class);
				startActivity(addDriverIntent);
				finish();
				break;
			case 3:
				// Sent after a successful order; this screen is then closed.
				Intent appointIntent = new Intent();
				appointIntent.setClass(TheDriverDetailActivity.this, CurrentOrderActivity.class);
				startActivity(appointIntent);
				finish();
				break;
			case 4:
				customerEvaList.setPullLoadEnable(false);
				break;
			case 5:
				customerEvaList.setPullLoadEnable(true);
				break;
			case 6:
				// 停止刷新，获取刷新时间；
				String refreshTime6 = DateFormatUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
				customerEvaList.stopRefresh();
				customerEvaList.stopLoadMore();
				customerEvaList.setRefreshTime(refreshTime6);
				break;
			}

			// Returning false lets Handler.handleMessage run afterwards, which does nothing for a
			// plain Handler.
			return false;
		}
	});

	/**
	 * Caches one evaluation row's views so getView avoids findViewById on recycled rows.
	 */
	final class ViewHolder {
		public TextView evaluation_time;
		public TextView eva_content;
		public ImageView detail_driver_star_01;
		public ImageView detail_driver_star_02;
		public ImageView detail_driver_star_03;
		public ImageView detail_driver_star_04;
		public ImageView detail_driver_star_05;

	}

	/**
	 * Both are created in onCreate, before any button click can send a request that uses them.
	 */
	private AppointCallBack appointCallBack;
	private AddDriverCallBack addDriverCallBack;

	class AppointCallBack implements HttpSender.HttpCallback {

		@Override
		public void onException(Exception e) {
			// Only the dialog is dismissed; a connection failure gives the user no message.
			if (null != progressDialog && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		@Override
		public void onResponse(HttpResponse response) {
			if (null != progressDialog && progressDialog.isShowing()) {
				progressDialog.dismiss();

			}
			// A non-200 status does nothing beyond dismissing the dialog, and a 200 with a
			// non-zero code also shows nothing.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				try {
					String content = IoUtils.readInputStream(response.getEntity().getContent());
					JSONObject jo = new JSONObject(content);
					int code = jo.optInt("code");
					if (code == 0) {
						Toast.makeText(TheDriverDetailActivity.this, "下单成功", Toast.LENGTH_SHORT).show();
						handler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					// Reading or parsing the body failed, so a generic network error is shown.
					Toast.makeText(TheDriverDetailActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	class AddDriverCallBack implements HttpSender.HttpCallback {

		@Override
		public void onException(Exception e) {
			if (null != progressDialog && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		@Override
		public void onResponse(HttpResponse response) {
			if (null != progressDialog && progressDialog.isShowing()) {
				progressDialog.dismiss();

			}
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				try {
					String content = IoUtils.readInputStream(response.getEntity().getContent());
					JSONObject jo = new JSONObject(content);
					int code = jo.optInt("code");
					// Codes 0 and -17 both lead to the favourites screen, with different toasts;
					// any other code, a non-200 status or a parse error leaves the user here
					// without a message.
					if (code == 0) {
						Toast.makeText(TheDriverDetailActivity.this, "收藏司机成功", Toast.LENGTH_SHORT).show();
						handler.sendEmptyMessage(2);
					} else if (jo.optInt("code") == -17) {
						Toast.makeText(TheDriverDetailActivity.this, "该司机已在收藏列表", Toast.LENGTH_SHORT).show();
						handler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPageStart here must pair with onPageEnd in onPause under the same page name for the
		// analytics to count the visit.
		MobclickAgent.onPageStart("TheDriverDetailActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TheDriverDetailActivity");
		MobclickAgent.onPause(this);
	}

}
