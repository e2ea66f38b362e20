/*
 * Lets the customer rate the driver of an order and send that rating to the server. onCreate wires
 * the views, reads the Order from the launching Intent's "order" extra, and showInfo fills in the
 * driver's name, trip count, round-cropped photo and star row. Tapping a preset row or focusing
 * the custom box updates the shared content and evaType fields, while the RatingBar listener keeps
 * starLevel current. The submit button runs evaDriver, which posts a signed form; onResponse or
 * onException then send a message to handler, which closes the progress dialog and, on success,
 * closes the screen.
 */
package com.taltanix.daijia.consumer.client99.view.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taltanix.daijia.consumer.client99.R;
import com.taltanix.daijia.consumer.client99.adapter.AppManager;
import com.taltanix.daijia.consumer.client99.connector.HttpSender;
import com.taltanix.daijia.consumer.client99.data.Order;
import com.taltanix.daijia.consumer.client99.utils.IoUtils;
import com.taltanix.daijia.consumer.client99.utils.SecurityUtils;
import com.taltanix.daijia.consumer.client99.utils.StringUtils;
import com.taltanix.daijia.consumer.client99.utils.Utils;
import com.litesuits.android.log.Log;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.droidparts.net.image.ImageFetchListener;
import org.droidparts.net.image.ImageFetcher;
import org.json.JSONObject;

/**
 * Acts as its own click, focus-change and HTTP callback listener, so all three entry points below
 * read and write the same fields.
 */
public class EvaluationDriverActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener, HttpSender.HttpCallback {

	private TextView eva_driver_name;//司机名
	private TextView eva_driver_message;//代驾次数 + 驾龄
	private ImageView eva_driver_photo;//司机头像
	private EditText eva_driver_text_07;//自定义评价
	private Button eva_driver_btn;//提交按钮
	/**
	 * TextView
	 */
	private TextView eva_driver_text_01,eva_driver_text_02,eva_driver_text_03,
	                 eva_driver_text_04,eva_driver_text_05,eva_driver_text_06;
	private RatingBar evaluation_bar;//评分
	private ImageFetcher imageFetcher;//图片加载
	private Order order;
	/**
	 * Score sent to the server; it starts at 5 in onCreate and follows every RatingBar change, so
	 * submitting without touching the bar sends "5.0".
	 */
	private float starLevel;//评价
	/**
	 * Review text sent to the server; it keeps this preset sentence until a preset row is tapped,
	 * or, in evaType 1, until submit replaces it with the custom box's text.
	 */
	private String content = "这个师傅服务真不错，赞一个.";//默认为：这个师傅服务真不错，赞一个.
	/**
	 * Shown by evaDriver while the request runs, and closed only through handler messages 1 and 2.
	 */
	private ProgressDialog progressDialog;
	/**
	 * ImageView
	 */
	private ImageView eva_star_01,eva_star_02,eva_star_03,
					  eva_star_04,eva_star_05;
	/**
	 * LinearLayout
	 */ 
	private LinearLayout eva_linearlayout_01,eva_linearlayout_02,eva_linearlayout_03,
	                     eva_linearlayout_04,eva_linearlayout_05,eva_linearlayout_06,
	                     eva_linearlayout_07;
	/**
	 * Button
	 */
	private Button eva_btn_01,eva_btn_02,eva_btn_03,
	               eva_btn_04,eva_btn_05,eva_btn_06,eva_btn_07;
	/**
	 * 0代表有选择评语，1代表使用自定义评语输入框中的内容
	 */
	private int evaType = 0;
	/**
	 * The order must be read from the Intent before showInfo runs, because showInfo dereferences
	 * it on its first line.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation_driver);
		/**
		 * 将此Activity放入到AppManger的堆栈中
		 */
		AppManager.getAppManager().addActivity(this);
		//初始化控件对象
		eva_driver_photo = (ImageView) findViewById(R.id.eva_driver_photo_detail);
		//评分ImageView
		eva_star_01 = (ImageView) findViewById(R.id.eva_star_01);
		eva_star_02 = (ImageView) findViewById(R.id.eva_star_02);
		eva_star_03 = (ImageView) findViewById(R.id.eva_star_03);
		eva_star_04 = (ImageView) findViewById(R.id.eva_star_04);
		eva_star_05 = (ImageView) findViewById(R.id.eva_star_05);
		//判断LinearLayout的选择按钮
		eva_btn_01 = (Button) findViewById(R.id.eva_btn_01);
		eva_btn_02 = (Button) findViewById(R.id.eva_btn_02);
		eva_btn_03 = (Button) findViewById(R.id.eva_btn_03);
		eva_btn_04 = (Button) findViewById(R.id.eva_btn_04);
		eva_btn_05 = (Button) findViewById(R.id.eva_btn_05);
		eva_btn_06 = (Button) findViewById(R.id.eva_btn_06);
		eva_btn_07 = (Button) findViewById(R.id.eva_btn_07);
		//LinearLayout控件
		eva_linearlayout_01 = (LinearLayout) findViewById(R.id.eva_linearlayout_01);
		eva_linearlayout_01.setOnClickListener(this);
		eva_linearlayout_02 = (LinearLayout) findViewById(R.id.eva_linearlayout_02);
		eva_linearlayout_02.setOnClickListener(this);
		eva_linearlayout_03 = (LinearLayout) findViewById(R.id.eva_linearlayout_03);
		eva_linearlayout_03.setOnClickListener(this);
		eva_linearlayout_04 = (LinearLayout) findViewById(R.id.eva_linearlayout_04);
		eva_linearlayout_04.setOnClickListener(this);
		eva_linearlayout_05 = (LinearLayout) findViewById(R.id.eva_linearlayout_05);
		eva_linearlayout_05.setOnClickListener(this);
		eva_linearlayout_06 = (LinearLayout) findViewById(R.id.eva_linearlayout_06);
		eva_linearlayout_06.setOnClickListener(this);
		eva_linearlayout_07 = (LinearLayout) findViewById(R.id.eva_linearlayout_07);
		eva_linearlayout_07.setOnClickListener(this);
		//评论显示信息
		eva_driver_text_01 = (TextView) findViewById(R.id.eva_driver_text_01);
		eva_driver_text_02 = (TextView) findViewById(R.id.eva_driver_text_02);
		eva_driver_text_03 = (TextView) findViewById(R.id.eva_driver_text_03);
		eva_driver_text_04 = (TextView) findViewById(R.id.eva_driver_text_04);
		eva_driver_text_05 = (TextView) findViewById(R.id.eva_driver_text_05);
		eva_driver_text_06 = (TextView) findViewById(R.id.eva_driver_text_06);
		//自定义输入评语框
		eva_driver_text_07 = (EditText) findViewById(R.id.eva_driver_text_07);
		eva_driver_text_07.setOnFocusChangeListener(this);
		//对头像进行加载
		imageFetcher = new ImageFetcher(this);
		//提交按钮
		eva_driver_btn = (Button) findViewById(R.id.eva_driver_btn);
		eva_driver_btn.setOnClickListener(this);
		eva_driver_name = (TextView) findViewById(R.id.eva_driver_name);
		eva_driver_message = (TextView) findViewById(R.id.eva_driver_message);
		//评分控件
		evaluation_bar = (RatingBar) findViewById(R.id.eva_driver_bar);
		// Both the bar and the field are set to 5 here because the change listener is attached
		// only afterwards, so this setRating does not reach starLevel through the listener.
		evaluation_bar.setRating(5);//默认5星
		starLevel = 5;
		evaluation_bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				//监听评分等级
				starLevel = rating;
			}
		});
		//获取传递的信息
		Intent intent = getIntent();
		// The caller must put a Serializable Order under the key "order"; showInfo reads its
		// driver fields directly.
		order = (Order) intent.getSerializableExtra("order");
		showInfo();
	}
	/**
	 * 返回事件
	 * @param view
	 */
	public void backAction(View view){
		this.finish();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	/**
	 * 显示订单信息
	 */
	private void showInfo(){
		// The header label joins the trip count and driving years from the order into one string.
		eva_driver_name.setText(order.orderDriverName);
		eva_driver_message.setText("代驾 ："+order.orderDriverTimes+"次     驾龄"+order.orderDriverJialing);
		// The photo loads asynchronously; only onFetchCompleted acts, showing a round crop made by
		// Utils.getCroppedRoundBitmap, so a failed fetch leaves the view as it is.
		imageFetcher.attachImage(order.orderDriverHead, eva_driver_photo, null,0, new ImageFetchListener() {
			
			@Override
			public void onFetchFailed(ImageView imageView, String imgUrl, Exception e) {
			}

			@Override
			public void onFetchProgressChanged(ImageView imageView,
					String imgUrl, int kBTotal, int kBReceived) {
				
			}

			@Override
			public void onFetchAdded(ImageView imageView, String imgUrl) {
				
			}

			@Override
			public void onFetchCompleted(ImageView imageView, String imgUrl,
					Bitmap bitmap) {
				imageView.setImageBitmap(Utils.getCroppedRoundBitmap(bitmap, 60));//裁剪成圆形后显示
			}
		});
		 
		//获取星级
		ImageView[] stars = new ImageView[]{eva_star_01,eva_star_02,eva_star_03,eva_star_04,eva_star_05};
		// This local double shadows the starLevel field, so drawing the driver's average never
		// changes the score the user submits.
		double starLevel = order.orderDriverStar;
		// A zero average lights all five stars; the loop below then runs zero times and the
		// half-star test is 0 >= 0.5, which is false.
		if(starLevel == 0){
			eva_star_01.setImageResource(R.drawable.map_info_bright_star);
			eva_star_02.setImageResource(R.drawable.map_info_bright_star);
			eva_star_03.setImageResource(R.drawable.map_info_bright_star);
			eva_star_04.setImageResource(R.drawable.map_info_bright_star);
			eva_star_05.setImageResource(R.drawable.map_info_bright_star);
		}
		// Truncation gives the number of whole bright stars: 3.7 lights stars[0] to stars[2] and,
		// since 0.7 >= 0.5, draws a half star at stars[3], while 3.2 lights three and adds
		// nothing.
		int  star = (int) starLevel;
		for(int i=0; i<star; i++){
			stars[i].setImageResource(R.drawable.map_info_bright_star);
		}
		if((starLevel-star) >= 0.5){
			stars[star].setImageResource(R.drawable.map_info_ban_star);
		}
	}
	/**
	 * 评价司机
	 */
	private void evaDriver(){
		//评论内容为空的话
		if(StringUtils.isBlank(content)){
			 // In evaType 1 an empty or whitespace-only custom box leaves content blank, which
			 // stops here before any request is made.
			 new AlertDialog.Builder(this)
				.setTitle("温馨提示")
				.setMessage("请输评论内容")
				.setPositiveButton("确定", null)
				.show();
		}else if(starLevel < 1){
			// The RatingBar can be dragged below one star, so scores under 1 are refused here
			// instead of being sent.
			new AlertDialog.Builder(this)
			.setTitle("温馨提示")
			.setMessage("最低评分为一星，最高五星")
			.setPositiveButton("确定", null)
			.show();
		}else{
			// The phone number comes from the private "em" preferences; if it is absent, an empty
			// string is sent.
			SharedPreferences sharedPreferences = this.getSharedPreferences("em", Context.MODE_PRIVATE);
			String phoneNumber = sharedPreferences.getString("phone", "");
			Long orderID = order.orderId;
			Long driverId = order.orderDriverId;
			// Indeterminate and not cancelable, so a back press does not dismiss it; it blocks the
			// screen until handler closes it.
			progressDialog = ProgressDialog.show(this, "提示", "提交评论", true, false);
			String url = HttpSender.getTargetV3URL("rate");
			List<NameValuePair> params = new LinkedList<NameValuePair>();  
	        params.add(new BasicNameValuePair("phone", phoneNumber));
	        params.add(new BasicNameValuePair("orderId", String.valueOf(orderID)));
	        params.add(new BasicNameValuePair("starLevel", String.valueOf(starLevel)));
	        params.add(new BasicNameValuePair("content", content));
	        params.add(new BasicNameValuePair("driverId", String.valueOf(driverId)));
	        params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
	        params.add(new BasicNameValuePair("timestamp",String.valueOf(System.currentTimeMillis())));
	        // The token is computed from the list as built so far, timestamp included, so every
	        // field it must cover has to be added before this call, and the token itself comes
	        // last.
	        String token = SecurityUtils.getToken(params);
	        params.add(new BasicNameValuePair("token", token));
	        // This activity is the callback, so the outcome arrives in onResponse or onException.
	        HttpSender.me().httpPost(url, params, this);
		}
	}
	/**
	 * 评论返回数据
	 */
	public void onResponse(HttpResponse response) {
		
		// Only HTTP 200 is parsed; any other status, a parse failure or a non-zero code sends
		// message 1, which closes the dialog and leaves the screen open for another try.
		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			try {
				String content = IoUtils.readInputStream(response.getEntity().getContent());
				Log.d("response", content);
				JSONObject jo = new JSONObject(content);
				Log.d("code", jo.optInt("code"));
				// optInt returns 0 when "code" is missing, so a JSON body without that key is
				// treated as success.
				if(jo.optInt("code") == 0){
					//评论成功
					handler.sendEmptyMessage(2);
				}else if(jo.optInt("code") == -15){
					//该订单已经评价过了
					handler.sendEmptyMessage(1);
					Toast.makeText(this, "改订单已评价过", Toast.LENGTH_SHORT).show();
				}else{
					//其他原因
					handler.sendEmptyMessage(1);
					Toast.makeText(this, "内部服务器错误", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("bug", e.toString());
				handler.sendEmptyMessage(1);
				Toast.makeText(this, "内部服务器错误", Toast.LENGTH_SHORT).show();
			}
		}else{
			handler.sendEmptyMessage(1);
			Toast.makeText(this, "内部服务器错误", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 服务器Or网络异常
	 */
	public void onException(Exception ex) {
		// A failure before any HTTP response shows a network toast and closes the dialog without
		// finishing the activity.
		Toast.makeText(this, "评价失败，请检查你的网络链接", Toast.LENGTH_SHORT).show();
		handler.sendEmptyMessage(1);
	}
	
	/**
	 * 当评语被点击时的按钮状态改变，以及文字内容的改变
	 * 解除输入框的焦点，并且清空数据
	 */
	public void onClick(View v) {
		/*
		 * 第一个先将其他按钮变为非选中状态，自定义框自动失去焦点
		 * 第二个是变成选中状态，获取文本内容
		 */
		if(v == eva_linearlayout_01){
			// Each preset row runs the same steps: clear all seven markers, drop focus from the
			// custom box and empty it, switch to preset mode, mark its own button and copy its
			// TextView's text into content.
			resetOptionBtns();
			eva_driver_text_07.clearFocus();//失去焦点
			eva_driver_text_07.setText("");
			evaType = 0;
			eva_btn_01.setBackgroundResource(R.drawable.cancle_order_onclick);
		 	content = eva_driver_text_01.getText().toString();
		}else if(v == eva_linearlayout_02){
			resetOptionBtns();
			eva_driver_text_07.clearFocus();//失去焦点
			eva_driver_text_07.setText("");
			evaType = 0;
			eva_btn_02.setBackgroundResource(R.drawable.cancle_order_onclick);
		 	content = eva_driver_text_02.getText().toString();
		}else if(v == eva_linearlayout_03){
			resetOptionBtns();
			eva_driver_text_07.clearFocus();//失去焦点
			eva_driver_text_07.setText("");
			evaType = 0;
			eva_btn_03.setBackgroundResource(R.drawable.cancle_order_onclick);
		 	content = eva_driver_text_03.getText().toString();
		}else if(v == eva_linearlayout_04){
			resetOptionBtns();
			eva_driver_text_07.clearFocus();//失去焦点
			eva_driver_text_07.setText("");
			evaType = 0;
			eva_btn_04.setBackgroundResource(R.drawable.cancle_order_onclick);
		 	content = eva_driver_text_04.getText().toString();
		}else if(v == eva_linearlayout_05){
			resetOptionBtns();
			eva_driver_text_07.clearFocus();//失去焦点
			eva_driver_text_07.setText("");
			evaType = 0;
			eva_btn_05.setBackgroundResource(R.drawable.cancle_order_onclick);
		 	content = eva_driver_text_05.getText().toString();
		}else if(v == eva_linearlayout_06){
			resetOptionBtns();
			eva_driver_text_07.clearFocus();//失去焦点
			eva_driver_text_07.setText("");
			evaType = 0;
			eva_btn_06.setBackgroundResource(R.drawable.cancle_order_onclick);
		 	content = eva_driver_text_06.getText().toString();
		}
		/**
		 * 使用自定义评语时从输入框获取内容
		 */
		if(v == eva_driver_btn){
			// Custom text is read only at submit time, so every edit made after focusing is
			// captured; in preset mode content keeps the last row chosen or the default sentence.
			if(evaType == 1){
				content = eva_driver_text_07.getText().toString();
			}
			//提交评论
			evaDriver();
		}
	}
	/**
	 * umeng统计页面数据
	 */
	 public void onResume() {
		    // Analytics page and session timing are paired under the same page name: they start
		    // here and end in onPause.
		    super.onResume();
		    //友盟统计页面
		    MobclickAgent.onPageStart("EvaluationDriverActivity");
		    //友盟统计activity时长
		    MobclickAgent.onResume(this);
		   }
	 /**
	  * umeng统计页面数据
	  */
	 public void onPause() {
		    super.onPause();
		    MobclickAgent.onPageEnd("EvaluationDriverActivity");
		    MobclickAgent.onPause(this);
		   }
	 /**
	  * 让所有按钮变为非选择状态
	  */
	 private void resetOptionBtns(){
		  // runOnUiThread runs the action at once when called on the UI thread, as click and focus
		  // handlers are, so callers see all seven buttons reset before they mark one.
		  runOnUiThread(new Runnable(){
			public void run() {
				eva_btn_01.setBackgroundResource(R.drawable.cancle_order_unonclick);
				eva_btn_02.setBackgroundResource(R.drawable.cancle_order_unonclick);
				eva_btn_03.setBackgroundResource(R.drawable.cancle_order_unonclick);
				eva_btn_04.setBackgroundResource(R.drawable.cancle_order_unonclick);
				eva_btn_05.setBackgroundResource(R.drawable.cancle_order_unonclick);
				eva_btn_06.setBackgroundResource(R.drawable.cancle_order_unonclick);
				eva_btn_07.setBackgroundResource(R.drawable.cancle_order_unonclick);
			}
		  });
	}
	public void onFocusChange(View v, boolean hasFocus) {
		// Only gaining focus is handled; losing focus leaves evaType and the markers unchanged,
		// which is why the preset clicks set evaType back to 0 themselves.
		if(v == eva_driver_text_07 && hasFocus){
			//获取焦点时选中第七个按钮
			resetOptionBtns();
			eva_btn_07.setBackgroundResource(R.drawable.cancle_order_onclick);
			evaType = 1;
		} 
		 
	}
	/**
	 * Created with the activity on the main thread, so messages sent from the HTTP callbacks are
	 * handled there; 1 means failure and 2 means success.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Every failure path ends here; it only closes the dialog, so the user can change the
			// input and submit again.
			case 1:
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				break;
			// On success the dialog closes, a confirmation toast appears and the activity
			// finishes.
			case 2:
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				//评论成功
				Toast.makeText(EvaluationDriverActivity.this, "评价成功", Toast.LENGTH_SHORT).show();
				EvaluationDriverActivity.this.finish();
				break;
			}
			// Returning false also lets the Handler's own handleMessage run, which does nothing
			// for a plain Handler.
			return false;
		}
	});
}
