/*
 * Checks the personal center tab: it is the third page of the main ViewPager and shows the
 * member's name, title, balance, coupons, payment type and VIP badge. When requests get no usable
 * answer, the tab keeps asking for member info only while the activity is in the foreground.
 */
package com.taltanix.daijia.consumer.client99.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltanix.daijia.consumer.client99.AppTestBase;
import com.taltanix.daijia.consumer.client99.R;
import com.taltanix.daijia.consumer.client99.view.activity.MainActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class PersonalCenterFragmentTest extends AppTestBase {

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void tabShowsTheMembersInfo() {
        MainActivity main = personalCenter("13800000001");
        // Index 2 is the third page, the one personalCenter leaves selected.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.content)).getCurrentItem());
        waitFor(() -> text(main, R.id.personal_name_item).length() > 0);

        assertEquals("张伟", text(main, R.id.personal_name_item));
        assertEquals("先生", text(main, R.id.personal_gender_item));
        assertEquals("余额  :374.00", text(main, R.id.personal_balance));
        assertEquals("优惠券  :20.00", text(main, R.id.personal_coupons));
        assertEquals("(签单用户)", text(main, R.id.personal_paytype));
        ImageView type = (ImageView) main.findViewById(R.id.personal_type);
        assertEquals(R.drawable.personal_vip, shadowOf(type.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void withoutNetworkTheTabRetriesOnlyWhileItIsShown() throws Exception {
        login("13800000001");
        // Answers with status 0 and no body, and collects each request text so the member-info
        // calls can be counted.
        List<String> asked = serverAnswers(0, null);
        ActivityController<MainActivity> main = launch(MainActivity.class, null);
        main.get().findViewById(R.id.main_personal_center).performClick();
        waitFor(() -> memberInfo(asked) >= 2); // it asks again each second

        main.pause().stop();
        Thread.sleep(1500); // a retry already on its way may still go out
        // The count after the grace sleep is the baseline; the next 2.5 s with the activity
        // stopped, longer than two one-second retry intervals, must add nothing.
        long left = memberInfo(asked);
        Thread.sleep(2500);
        assertEquals(left, memberInfo(asked));
        main.restart().start().resume(); // back on the tab, it loads again
        waitFor(() -> memberInfo(asked) > left);
    }

    private static long memberInfo(List<String> asked) {
        // Counts only request texts containing /memberInfo, so other calls in the list are
        // ignored.
        return asked.stream().filter(request -> request.contains("/memberInfo")).count();
    }
}
