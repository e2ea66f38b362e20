/*
 * Settings screen for the consumer app: it inflates the settings layout and sends every row's
 * click to one handler. On each start it shows the app version and picks a service hotline number
 * from locally stored phone records, using the login flag and saved city from shared preferences.
 * The click handler opens other screens, dials the shown number, runs an update check, or logs out
 * after confirmation. The hotline row reads whatever number onStart last put into service_phone.
 * onResume and onPause bracket page-time analytics.
 */
package com.taltanix.daijia.consumer.client99.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.taltanix.daijia.consumer.client99.R;
import com.taltanix.daijia.consumer.client99.adapter.AppManager;
import com.taltanix.daijia.consumer.client99.data.AppTelsInfo;
import com.taltanix.daijia.consumer.client99.db.AppTelsInfoEntityManager;
import com.taltanix.daijia.consumer.client99.utils.ApiAdapterFactory;
import com.taltanix.daijia.consumer.client99.utils.Utils;
import com.taltanix.daijia.consumer.client99.view.activity.AboutUsActivity;
import com.taltanix.daijia.consumer.client99.view.activity.DaijiaAgreementActivity;
import com.taltanix.daijia.consumer.client99.view.activity.FeedbackActivity;
import com.taltanix.daijia.consumer.client99.view.activity.RecommendFriendsActivity;
import com.taltanix.daijia.consumer.client99.view.activity.ServicePriceActivity;
import com.taltanix.daijia.consumer.client99.view.activity.TwoDimensionCodeActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.List;

//功能：设置界面
@SuppressLint("CommitPrefEdits")
public class SetUpFragment extends BaseFragment implements View.OnClickListener {
	private View view;
	private TextView versions_code;// 版本号
	private TextView service_phone;// 拨打电话

	// 拨打电话
	private List<AppTelsInfo> appTelsInfos = new ArrayList<AppTelsInfo>();
	/**
	 * Holds the record most recently examined by onStart's loops, so after a loop it is the last
	 * record checked or the one that ended the search.
	 */
	private AppTelsInfo appTelsInfo;
	/**
	 * Created in onCreateView and read in onStart, which the fragment lifecycle runs after view
	 * creation.
	 */
	private AppTelsInfoEntityManager appTelsInfoEntityManager;

	public static SetUpFragment newInstance() {
		return new SetUpFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null parent, the root's layout attributes are not resolved against the container.
		view = inflater.inflate(R.layout.set_up_fragment, null);
		appTelsInfoEntityManager = new AppTelsInfoEntityManager(getActivity());
		// 设置项的点击事件
		view.findViewById(R.id.service_price).setOnClickListener(this);// 收费标准
		view.findViewById(R.id.share_friends).setOnClickListener(this);// 分享好友
		view.findViewById(R.id.feedback).setOnClickListener(this);// 意见反馈
		view.findViewById(R.id.about_us).setOnClickListener(this);// 关于我们
		view.findViewById(R.id.driving_agreement).setOnClickListener(this);// 代驾协议
		view.findViewById(R.id.service_hotline).setOnClickListener(this);// 服务热线
		view.findViewById(R.id.two_dimension_code).setOnClickListener(this);// 代驾二维码
		view.findViewById(R.id.new_versions).setOnClickListener(this);// 最新版本
		view.findViewById(R.id.exit).setOnClickListener(this);// 退出系统
		versions_code = (TextView) view.findViewById(R.id.versions_code);
		service_phone = (TextView) view.findViewById(R.id.service_phone);
		return view;
	}

	public void onStart() {
		super.onStart();
		// onStart runs on the main thread, so runOnUiThread executes this block at once.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				versions_code.setText(getVersionName());
				SharedPreferences sharedPreferences = getMyPreferences();
				// Missing keys give a company id of 0, an empty city and a logged-out state.
				Long companyID = sharedPreferences.getLong("compantID", 0);
				String customerCity = sharedPreferences.getString("city", "");
				boolean isLogin = sharedPreferences.getBoolean("login", false);
				// The table is reloaded on every start, so stored changes show the next time the
				// screen appears.
				appTelsInfos = appTelsInfoEntityManager.findAll();
				// 单位ID存在用单位ID查所属总台、单位、城市 得到service_phone显示在界面上 无单位ID
				if(isLogin){
					for (int i = 0; i < appTelsInfos.size(); i++) {
						appTelsInfo = appTelsInfos.get(i);
						if (!"".equals(customerCity)) {
							// 城市判断
							if (appTelsInfo.city.equals(customerCity)) {
								// 单位查询主电话
								if (appTelsInfo == appTelsInfoEntityManager.findOne(companyID) && appTelsInfo.tel != null) {
									service_phone.setText(appTelsInfo.tel);
									return;
								} else if (appTelsInfo.isMain == true && appTelsInfo.tel != null) {// 所有的isMain==true
									// 的总台、单位主电话
									service_phone.setText(appTelsInfo.tel);
									return;
								}
							} else if (appTelsInfo.isMain == true) {
								// 不匹配这个城市的电话
								service_phone.setText(appTelsInfo.tel);
							}
						} else if (appTelsInfo.tel != null) {
							// With no saved city, each record with a tel overwrites the text, so
							// the last such record stays shown.
							service_phone.setText(appTelsInfo.tel);
						}
					}
				}else{//判断游客在那个城市就打那个城市的热线电话
					for (int i = 0; i < appTelsInfos.size(); i++) {
						appTelsInfo = appTelsInfos.get(i);
						if (!"".equals(customerCity)) {
							// 城市判断
							if (appTelsInfo.city.equals(customerCity)) {
								if (appTelsInfo.isMain == true && appTelsInfo.tel != null) {
									// 所有的isMain==true 的总台、单位主电话
									service_phone.setText(appTelsInfo.tel);
									return;
								} else if (appTelsInfo.tel != null) {
									service_phone.setText(appTelsInfo.tel);
									return;
								}
							} else {//判断不是这个城市的电话
								// 如果不是所在城市的，设置默认总台的电话
								if (appTelsInfo.isMain == true && appTelsInfo.tel != null) {
									service_phone.setText(appTelsInfo.tel);
										return;
								} else if (appTelsInfo.tel != null) {
									service_phone.setText(appTelsInfo.tel);
									return;
								}
							}
						} else if (appTelsInfo.tel != null) {//判断这个城市的多个电话,获取没有城市时的电话数显示
							// With no city, the last record with a tel is shown. If no record
							// qualifies on any path, service_phone keeps its layout text.
							service_phone.setText(appTelsInfo.tel);
						}
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		Activity activity = getActivity();
		// A detached fragment has no activity, so the whole click is ignored.
		if (activity != null) {
			switch (v.getId()) {
			case R.id.exit:// 退出
				Dialog dialog = new AlertDialog.Builder(getActivity()).setTitle("信息提示").setMessage("确定要退出系统吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Logging out clears the login and isAgreed flags, applies them, then
						// closes every activity AppManager tracks. Cancel only dismisses the
						// dialog.
						SharedPreferences.Editor editor = getPreferencesEditor();
						editor.putBoolean("login", false);
						editor.putBoolean("isAgreed", false);
						ApiAdapterFactory.getApiAdapter().applyPreferenceChanges(editor);
						AppManager.getAppManager().finishAllActivity();// 关闭所有活动界面
					}
				}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
				dialog.show();
				break;
			case R.id.feedback:// 意见反馈
				Intent feedbackIntent = new Intent(getActivity(), FeedbackActivity.class);
				activity.startActivity(feedbackIntent);
				break;
			case R.id.share_friends:// 分享好友
				Intent shareFriendsIntent = new Intent(getActivity(), RecommendFriendsActivity.class);
				activity.startActivity(shareFriendsIntent);
				break;
			case R.id.service_price:// 收费标准
				Intent servicePriceIntent = new Intent(getActivity(), ServicePriceActivity.class);
				activity.startActivity(servicePriceIntent);
				break;
			case R.id.about_us:// 关于我们
				Intent aboutUsIntent = new Intent(getActivity(), AboutUsActivity.class);
				activity.startActivity(aboutUsIntent);
				break;
			case R.id.driving_agreement:// 代驾协议
				Intent agreementIntent = new Intent(getActivity(), DaijiaAgreementActivity.class);
				activity.startActivity(agreementIntent);
				break;
			case R.id.service_hotline: // 服务热线
				// Dials the number onStart chose, or the layout's default text if none was set.
				Utils.call(getActivity(), service_phone.getText().toString());
				break;
			case R.id.two_dimension_code:
				Intent twoDimensionCode = new Intent();
				twoDimensionCode.setClass(getActivity(), TwoDimensionCodeActivity.class);
				startActivity(twoDimensionCode);
				break;
			case R.id.new_versions:// 最新版本
				// Allows the check on any network, not only Wi-Fi.
				UmengUpdateAgent.setUpdateOnlyWifi(false);
				UmengUpdateAgent.forceUpdate(getActivity());
				// The listener is registered before update(activity) is called, so that request's
				// result reaches it.
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
					@Override
					public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
						// The callback can arrive after the fragment detaches, so the activity is
						// checked again here.
						Activity activity = getActivity();
						// Status 0 shows the update dialog, 1 a latest-version toast and 3 a
						// timeout toast. Status 2 and any other value do nothing.
						switch (updateStatus) {
						case 0: // has update
							if (activity != null) {
								UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
							}
							break;
						case 1: // has no update
							if (activity != null) {
								Toast.makeText(activity, "您使用的是最新版本，不需要更新", Toast.LENGTH_SHORT).show();
							}
							break;
						case 2:
							break;
						case 3: // time out
							if (activity != null) {
								Toast.makeText(activity, "请求超时，请稍后再试", Toast.LENGTH_SHORT).show();
							}
							break;
						}
					}
				});
				if (activity != null) {
					UmengUpdateAgent.update(activity);
				}
				break;
			}
		}
	}

	/**
	 * Reads the version name of this app's own package; flag 0 asks for no extra package details.
	 */
	private String getVersionName() {
		PackageManager packageManager = getActivity().getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return packInfo.versionName;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd under the same name, so analytics records the time between resume
		// and pause.
		MobclickAgent.onPageStart("MainScreen");
		// 页面时长统计
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
		// 页面时长统计
	}
}
