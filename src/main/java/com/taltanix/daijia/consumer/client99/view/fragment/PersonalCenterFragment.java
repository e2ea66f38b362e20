/*
 * Shows the signed-in member's summary (photo, type icon, name, gender, balance, coupons) above a
 * menu whose entries each open another activity. Every onStart posts a memberInfo request signed
 * with phone, app key, timestamp and token. On response code 0 the stored member is replaced with
 * the server copy, and message 1 is sent to the handler. The handler re-reads the member from the
 * database by the preferences memberID and fills the views. A network failure triggers a retry
 * after one second, but only while the fragment is resumed. For menu highlighting, resetItemChoose
 * gives every entry one background and the tapped entry gets a different one; onResume resets them
 * all.
 */
package com.taltanix.daijia.consumer.client99.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltanix.daijia.consumer.client99.R;
import com.taltanix.daijia.consumer.client99.connector.HttpSender;
import com.taltanix.daijia.consumer.client99.data.Member;
import com.taltanix.daijia.consumer.client99.db.MemberEntityManager;
import com.taltanix.daijia.consumer.client99.utils.IoUtils;
import com.taltanix.daijia.consumer.client99.utils.SecurityUtils;
import com.taltanix.daijia.consumer.client99.utils.Utils;
import com.taltanix.daijia.consumer.client99.view.activity.ActiveMessageActivity;
import com.taltanix.daijia.consumer.client99.view.activity.CommonlyUsedDriverActivity;
import com.taltanix.daijia.consumer.client99.view.activity.CurrentOrderActivity;
import com.taltanix.daijia.consumer.client99.view.activity.HistoryOrderActivity;
import com.taltanix.daijia.consumer.client99.view.activity.MyAccountActivity;
import com.taltanix.daijia.consumer.client99.view.activity.MyCouponListActivity;
import com.taltanix.daijia.consumer.client99.view.activity.RechargeActivity;
import com.taltanix.daijia.consumer.client99.view.activity.ThePersonalDataActivity;
import com.taltanix.daijia.consumer.client99.view.activity.VipApplicationActivity;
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
 * 个人中心fragment
 */
public class PersonalCenterFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * The fields below are found in this view in onCreateView, which runs before onStart. The
	 * views therefore exist before any load starts and before the handler writes to them.
	 */
	private View view;
	private ImageView personalPhoto;
	private TextView virtual;
	private TextView coupons;
	private TextView personalName;
	private ImageView personalType;
	private TextView personalPaytype;
	private TextView genderTextView; 
	private MemberEntityManager memberEntityManager;
	private Member member;
	/**
	 * Downloads the member's head image; its completion listener replaces the photo.
	 */
	private ImageFetcher imageFetcher;

	private TextView myAccount;// 我的账户
	private TextView commDriver; // 常用司机
	private TextView myCoupons;// 我的优惠券
	private TextView currentOrder;// 当前订单
	private TextView historyOrder;// 历史订单
	private TextView vipApplication;// VIP申请
	private TextView activeMessage;// 活动消息
	private TextView recharge;// 充值中心
	
	public static PersonalCenterFragment newInstance() {
		return new PersonalCenterFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.personal_center_fragment, null);
		memberEntityManager = new MemberEntityManager(getActivity());

		personalPhoto = (ImageView)view.findViewById(R.id.personal_photo);
		personalPhoto.setOnClickListener(this);
		
		personalType = (ImageView)view.findViewById(R.id.personal_type);
		personalName = (TextView)view.findViewById(R.id.personal_name_item);
		personalPaytype = (TextView)view.findViewById(R.id.personal_paytype);
		virtual = (TextView)view.findViewById(R.id.personal_balance);
		coupons = (TextView)view.findViewById(R.id.personal_coupons);
		genderTextView = (TextView)view.findViewById(R.id.personal_gender_item);
		imageFetcher=new ImageFetcher(getActivity());
		
		myAccount = (TextView)view.findViewById(R.id.item_my_account);
		myAccount.setOnClickListener(this);
		
		commDriver = (TextView)view.findViewById(R.id.item_comm_driver);
		commDriver.setOnClickListener(this);
		
		myCoupons = (TextView)view.findViewById(R.id.item_my_coupon);
		myCoupons.setOnClickListener(this);
		
		currentOrder = (TextView)view.findViewById(R.id.item_current_order);
		currentOrder.setOnClickListener(this);
		
		historyOrder = (TextView)view.findViewById(R.id.item_history_order);
		historyOrder.setOnClickListener(this);
		
		vipApplication = (TextView)view.findViewById(R.id.item_vip_application);
		vipApplication.setOnClickListener(this);
		
		recharge = (TextView)view.findViewById(R.id.item_recharge);
		recharge.setOnClickListener(this);
		
		activeMessage = (TextView)view.findViewById(R.id.item_activce_message);
		activeMessage.setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so returning from another screen such as the profile screen shows
		// fresh data.
		onLoadMemberInfo();
	}
	
	@Override
	public void onClick(View v) {
		Activity activity = getActivity();
		// getActivity() is null once the fragment is detached, and clicks are then ignored.
		if (activity!=null) {
			switch (v.getId()) {
			case R.id.personal_photo:
				// The photo opens the profile screen without touching the menu highlight.
				Intent personalDataIntent = new Intent(getActivity(), ThePersonalDataActivity.class); // 跳转至个人资料activity
				activity.startActivity(personalDataIntent);
				break;
			case R.id.item_my_account:
				// Clicks arrive on the UI thread, where runOnUiThread runs the reset immediately.
				// The reset therefore finishes before the next line sets this entry's background;
				// a deferred reset would overwrite it.
				resetItemChoose();
				myAccount.setBackgroundResource(R.drawable.personal_item_unonclick);
				Intent myAccountIntent = new Intent(getActivity(), MyAccountActivity.class); 
				activity.startActivity(myAccountIntent);
				break;
			case R.id.item_my_coupon:
				resetItemChoose();
				myCoupons.setBackgroundResource(R.drawable.personal_item_unonclick);
				Intent myCouponIntent = new Intent(getActivity(), MyCouponListActivity.class); 
				activity.startActivity(myCouponIntent);
				break;
			case R.id.item_current_order:
				resetItemChoose();
				currentOrder.setBackgroundResource(R.drawable.personal_item_unonclick);
				Intent currentOrderIntent = new Intent(getActivity(), CurrentOrderActivity.class); 
				activity.startActivity(currentOrderIntent);
				break;
			case R.id.item_history_order:
				resetItemChoose();
				historyOrder.setBackgroundResource(R.drawable.personal_item_unonclick);
				Intent historyOrderIntent = new Intent(getActivity(), HistoryOrderActivity.class); 
				activity.startActivity(historyOrderIntent);
				break;
			case R.id.item_activce_message:
				resetItemChoose();
				activeMessage.setBackgroundResource(R.drawable.personal_item_unonclick);
				Intent activeMessageIntent = new Intent(getActivity(),ActiveMessageActivity.class); 
				activity.startActivity(activeMessageIntent);
				break;	
			case R.id.item_recharge:
				resetItemChoose();
				recharge.setBackgroundResource(R.drawable.personal_item_unonclick);
				Intent personalRechargeIntent = new Intent(getActivity(), RechargeActivity.class); 
				activity.startActivity(personalRechargeIntent);
				break;
			case R.id.item_comm_driver:
				resetItemChoose();	
				commDriver.setBackgroundResource(R.drawable.personal_item_unonclick);
				Intent commUsedDriverIntent = new Intent(getActivity(), CommonlyUsedDriverActivity.class); 
				activity.startActivity(commUsedDriverIntent);
				break;
			case R.id.item_vip_application:
				resetItemChoose();	
				vipApplication.setBackgroundResource(R.drawable.personal_item_unonclick);
				Intent vipApplicationIntent = new Intent(getActivity(), VipApplicationActivity.class);
				activity.startActivity(vipApplicationIntent);
				break;
			}							
		}
	}
	
	/**
	 * 重置各项的背景颜色
	 */
	private void resetItemChoose(){
		// Needs an attached activity. Its callers are onClick (after the null check) and onResume.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				myAccount.setBackgroundResource(R.drawable.personal_item_onclick);
				commDriver.setBackgroundResource(R.drawable.personal_item_onclick);
				myCoupons.setBackgroundResource(R.drawable.personal_item_onclick);
				currentOrder.setBackgroundResource(R.drawable.personal_item_onclick);
				historyOrder.setBackgroundResource(R.drawable.personal_item_onclick);
				vipApplication.setBackgroundResource(R.drawable.personal_item_onclick);
				recharge.setBackgroundResource(R.drawable.personal_item_onclick);
				activeMessage.setBackgroundResource(R.drawable.personal_item_onclick);
			}
		});
	}
	
	/**
	 * 获取会员信息
	 */
	private void onLoadMemberInfo() {
		// If no phone was saved, the request is sent with an empty phone value.
		String phone = getMyPreferences().getString("phone", "");
		String url = HttpSender.getTargetV3URL("memberInfo");
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
		params.add(new BasicNameValuePair("timestamp", String
				.valueOf(System.currentTimeMillis())));
		// The token is computed from phone, appKey and timestamp before it is itself added.
		String token = SecurityUtils.getToken(params);
		params.add(new BasicNameValuePair("token", token));
		HttpSender.me().httpPost(url, params, new HttpSender.HttpCallback() {
			@Override
			public void onResponse(HttpResponse response) {
				int statusCode = response.getStatusLine().getStatusCode();
				try {
					if (statusCode == HttpStatus.SC_OK) {
						String s = IoUtils.readInputStream(response
								.getEntity().getContent());
						JSONObject jo = new JSONObject(s);
						if (jo.optInt("code") == 0) {
							JSONObject data = jo.optJSONObject("data");
							// All stored member rows are removed first. The lookup that follows
							// then chooses between creating a row and updating one, and copies the
							// local id so that update targets the existing row.
							memberEntityManager.delete().execute();
							// Uses getActivity(), so the fragment must still be attached when the
							// response arrives.
							Member member = Member.fromJson(data, getActivity().getApplicationContext());
							Member dbM = memberEntityManager.findOne(member.memberID);
							if (dbM == null) {
								memberEntityManager.create(member);
							} else {
								member.id = dbM.id;
								memberEntityManager.update(member);
							}
							//显示会员信息
							Message message = handler.obtainMessage();
							message.what = 1;
							message.sendToTarget();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onException(Exception ex) {
				try {
					// Waits one second before retrying, blocking whichever thread delivered the
					// failure.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 离开个人中心后不再重试，回来时 onStart 会重新加载
				if (isResumed()) {
					// Each retry issues a new request, so failures repeat about once a second
					// until a response arrives or the fragment stops being resumed.
					onLoadMemberInfo();
				}
			}
		});
	}

	/**
	 * Without an explicit looper, this Handler binds to the looper of the thread that constructs
	 * the fragment. Only what == 1 does any work. Returning false lets Handler's own handleMessage
	 * run as well.
	 */
	Handler handler = new Handler(new Handler.Callback() {
	
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				SharedPreferences sp = getMyPreferences();
				if (sp != null) {
					// The member is looked up by the memberID in preferences, defaulting to 0, not
					// by the id in the response. Nothing is shown if no stored row matches it.
					Long memberId = sp.getLong("memberID", 0);
					member = memberEntityManager.findOne(memberId);
					if (member != null) {
						if (member.memberHead != null
								&& !"null".equals(member.memberHead)) {
							// The other listener callbacks do nothing, so a failed fetch keeps the
							// current image. On completion, the bitmap is passed through
							// Utils.getCroppedRoundBitmap with 65 before it is shown.
							imageFetcher.attachImage(member.memberHead,personalPhoto,null, 0, new ImageFetchListener() {

									@Override
									public void onFetchAdded(ImageView view,
											String url) {
										
									}
									
									@Override
									public void onFetchProgressChanged(
											ImageView view, String url,
											int kBTotal, int kBReceived) {
										
									}
									
									@Override
									public void onFetchFailed(ImageView view,
											String url, Exception error) {
										
									}
									
									@Override
									public void onFetchCompleted(ImageView view,
											String url, Bitmap bm) {
										Bitmap bit= Utils.getCroppedRoundBitmap(bm, 65);
					 					personalPhoto.setImageBitmap(bit);	
									}
								});
	 					
						}
						 // The pay-type text is set only when the member can sign and is never
						 // cleared otherwise.
						 if(member.memberCanSign){
							 personalPaytype.setText("(签单用户)");
						 }
						// Only these three type strings choose an icon; any other value leaves the
						// previous icon in place.
						if (member.memberType.equals("个人用户")) {
							personalType
									.setImageResource(R.drawable.personal_hy);
						} else if (member.memberType.equals("VIP用户")) {
							personalType
									.setImageResource(R.drawable.personal_vip);
						} else if (member.memberType.equals("企业用户")) {
							personalType
									.setImageResource(R.drawable.personal_qy);
						}
						// A missing name or the literal "null" clears the label, so stale text
						// from a previous member does not remain.
						if (member.memberName != null && !"null".equals(member.memberName)) {
							personalName.setText(member.memberName);
						} else {
							personalName.setText("");
						}
						if (member.memberGender != null && !"null".equals(member.memberGender)) {							
							genderTextView.setText(member.memberGender);
						}else{
							genderTextView.setText("");
						}
						// A missing or "null" balance shows as 0.0; coupons below use the same
						// fallback.
						if (member.memberBalance != null
								&& !"null".equals(member.memberBalance)) {
							virtual.setText("余额  :" + member.memberBalance);
						} else {
							virtual.setText("余额  :0.0 ");
						}
						if (member.memberCoupon != null
								&& !"null".equals(member.memberCoupon)) {
							coupons.setText("优惠券  :" + member.memberCoupon);
						} else {
							coupons.setText("优惠券  :0.0 ");
						}
					}
				}
				break;
			default:
				break;
			}
			return false;
		}
	});
	
	public void onResume() {
		super.onResume();
		// Restores the default background on every entry, including the one tapped before leaving.
		resetItemChoose();
		// Page timing is recorded under "MainScreen" and ended in onPause.
		MobclickAgent.onPageStart("MainScreen");
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}
}
