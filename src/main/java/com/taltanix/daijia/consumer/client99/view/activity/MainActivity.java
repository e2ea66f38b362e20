/*
 * Hosts the app's main screen: a ViewPager holding four fragments, switched by four bottom
 * buttons. onCreate builds the fragment list, binds it to the pager through an inline
 * FragmentPagerAdapter and attaches the buttons to onClick. Each click first copies the stored
 * phone into the "orderPhone" preference. The first button always moves the pager. The other three
 * move it only when the "login" flag is true; otherwise they open LoginActivity and re-highlight
 * the first button. Button highlighting follows the pager through onPageScrolled, which resets all
 * four buttons with background() and then marks the one at the reported position.
 */
package com.taltanix.daijia.consumer.client99.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.taltanix.daijia.consumer.client99.R;
import com.taltanix.daijia.consumer.client99.adapter.AppManager;
import com.taltanix.daijia.consumer.client99.view.fragment.NearDriverFragment;
import com.taltanix.daijia.consumer.client99.view.fragment.OneKeyOrderFragment;
import com.taltanix.daijia.consumer.client99.view.fragment.PersonalCenterFragment;
import com.taltanix.daijia.consumer.client99.view.fragment.SetUpFragment;
import com.litesuits.android.log.Log;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener{


    public static final int ONE_KEY_PHONE_REQUESTCODE = 20;

    public static final int NEAR_DRIVER_REQUESTCODE = 21;

    public static final int ONE_KEY_REQUESTCODE = 22;

    /**
     * Static, so the value is shared by every instance and outlives this activity; onClick sets it
     * only to 0 or 1, for the first two buttons.
     */
    public static int currentItem = 0;


    private ViewPager mViewPager;

    private Button main_near_driver;

    private Button main_one_key;

    private Button main_personal_center;

    private Button main_set_up;

    /**
     * The order of this list fixes the page index each button targets: 0 near driver, 1 one-key
     * order, 2 personal center, 3 set up. Both the switch in onPageScrolled and the setCurrentItem
     * calls in onClick rely on that order.
     */
    private List<Fragment> mFragments = new ArrayList<>();


    private FragmentPagerAdapter pagerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registers this activity with the app-wide AppManager.
        AppManager.getAppManager().addActivity(this);
        Log.d("testfragment","onCreate");

        // Passing false lets Umeng check for updates on any network, not only on Wi-Fi;
        // update(this) then starts the check.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);

        mViewPager = (ViewPager) findViewById(R.id.content);
        main_near_driver = (Button) findViewById(R.id.main_near_driver);
        main_one_key = (Button) findViewById(R.id.main_one_key);
        main_personal_center = (Button) findViewById(R.id.main_personal_center);
        main_set_up = (Button) findViewById(R.id.main_set_up);
        main_near_driver.setOnClickListener(this);
        main_one_key.setOnClickListener(this);
        main_personal_center.setOnClickListener(this);
        main_set_up.setOnClickListener(this);
        // The four fragments are created once here and held in mFragments, so the adapter hands
        // back these same instances rather than building new ones.
        mFragments.add(NearDriverFragment.newInstance());
        mFragments.add(OneKeyOrderFragment.newInstance());
        mFragments.add(PersonalCenterFragment.newInstance());
        mFragments.add(SetUpFragment.newInstance());
        // getItem simply indexes mFragments, so it serves positions 0 to 3; getCount keeps the
        // pager within the list size.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        };
        mViewPager.setAdapter(pagerAdapter);
        // Highlighting is driven from onPageScrolled rather than onPageSelected, so it is
        // refreshed on every scroll callback, including swipes that do not start from a button.
        // Position is the index of the first page currently shown, so during a swipe from page 1
        // to page 2 the page-1 button stays marked until the scroll settles.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Resetting all four first leaves exactly one button highlighted for positions 0
                // to 3; any other position falls to default and leaves none highlighted.
                background();
                switch (position) {
                    case 0:
                        main_near_driver.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.comm_driver_checked), null, null);
                        main_near_driver.setTextColor(getResources().getColor(R.color.title_bg));
                        break;
                    case 1:
                        main_one_key.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.one_key_checked), null, null);
                        main_one_key.setTextColor(getResources().getColor(R.color.title_bg));
                        break;
                    case 2:
                        main_personal_center.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.personal_checked), null, null);
                        main_personal_center.setTextColor(getResources().getColor(R.color.title_bg));
                        break;
                    case 3:
                        main_set_up.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.set_up_checked), null, null);
                        main_set_up.setTextColor(getResources().getColor(R.color.title_bg));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("testfragment","onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("huilehuile","stop");
    }



    /**
     * 用于点击另一个fragment tag返回初始颜色
     */
    private void background() {
        // Gives each button its unchecked top drawable and the recharg_black text color; callers
        // then recolor the one button to be marked.
        main_near_driver.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.comm_driver_unchecked),null,null);
        main_near_driver.setTextColor(getResources().getColor(R.color.recharg_black));
        main_one_key.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.one_key_unchecked),null,null);
        main_one_key.setTextColor(getResources().getColor(R.color.recharg_black));
        main_personal_center.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.personal_unchecked),null,null);
        main_personal_center.setTextColor(getResources().getColor(R.color.recharg_black));
        main_set_up.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.set_up_unchecked),null,null);
        main_set_up.setTextColor(getResources().getColor(R.color.recharg_black));

    }

    @Override
    public void onClick(View view) {
        // Read once per click and defaulting to false when never stored, so a fresh install counts
        // as logged out.
        boolean isLogin = getMyPreferences().getBoolean("login", false);
        if (view == main_near_driver) {
            // The near-driver page needs no login check, so it is shown unconditionally.
            currentItem = 0;
            mViewPager.setCurrentItem(0);
            // Each branch copies the saved "phone" value, or an empty string if none is stored,
            // into "orderPhone". commit() writes synchronously before the branch goes on to switch
            // pages.
            String phone = getMyPreferences().getString("phone", "");
            SharedPreferences.Editor editor = getPreferencesEditor();
            editor.putString("orderPhone", phone);
            editor.commit();

        } else if (view == main_one_key) {
            // currentItem becomes 1 here even when the user is not logged in and the pager stays
            // where it is.
            currentItem = 1;
            String phone = getMyPreferences().getString("phone", "");
            SharedPreferences.Editor editor = getPreferencesEditor();
            editor.putString("orderPhone", phone);
            editor.commit();

            if (isLogin) {
                mViewPager.setCurrentItem(1);
            } else {
                // Without login the pager does not move; while LoginActivity opens, the bar is
                // reset and the first button is shown as selected.
                Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
                background();
                main_near_driver.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.comm_driver_checked),null,null);
                main_near_driver.setTextColor(getResources().getColor(R.color.title_bg));
            }
        }else if(view==main_personal_center){
            String phone = getMyPreferences().getString("phone", "");
            SharedPreferences.Editor editor = getPreferencesEditor();
            editor.putString("orderPhone", phone);
            editor.commit();
            if(isLogin){
                mViewPager.setCurrentItem(2);
            }else{
                Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
                background();
                main_near_driver.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.comm_driver_checked),null,null);
                main_near_driver.setTextColor(getResources().getColor(R.color.title_bg));
            }
        }else if(view==main_set_up){
            String phone = getMyPreferences().getString("phone", "");
            SharedPreferences.Editor editor = getPreferencesEditor();
            editor.putString("orderPhone", phone);
            editor.commit();
            if(isLogin){
                mViewPager.setCurrentItem(3);
            }else{
                Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
                background();
                main_near_driver.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.comm_driver_checked),null,null);
                main_near_driver.setTextColor(getResources().getColor(R.color.title_bg));
            }
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go straight to the superclass; none of the request codes declared above is
        // checked here.
        super.onActivityResult(requestCode, resultCode, data);
    }



    /**
     * 回到前台
     */
    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause must stay paired so that Umeng can time visits
        // to this page.
        MobclickAgent.onPageStart("MainActivity"); // 统计页面
        MobclickAgent.onResume(this);
    }

    /**
     * 进入后台
     */
    @Override
    public void onPause() {
        super.onPause();
        // Closes the page timing opened in onResume before the session pause is reported.
        MobclickAgent.onPageEnd("MainActivity");
        MobclickAgent.onPause(this);
        Log.d("huilehuile","pause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
