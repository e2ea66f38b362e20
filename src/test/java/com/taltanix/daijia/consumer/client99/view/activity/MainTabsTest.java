/*
 * Checks the four bottom tabs of MainActivity for a visitor and for a logged-in member. TABS holds
 * the tab ids in pager page order, so index i is also the pager item expected after clicking that
 * tab. assertMarked checks that only the current tab uses the title_bg color and all the others
 * use recharg_black. For a visitor, only the first tab opens nothing; each other tab starts
 * LoginActivity and leaves page 0 shown and marked.
 */
package com.taltanix.daijia.consumer.client99.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

import com.taltanix.daijia.consumer.client99.AppTestBase;
import com.taltanix.daijia.consumer.client99.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class MainTabsTest extends AppTestBase {
    private static final int[] TABS = {R.id.main_near_driver, R.id.main_one_key, R.id.main_personal_center, R.id.main_set_up};

    @Test
    public void visitorIsSentToLoginByThreeTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.content);
        main.findViewById(TABS[0]).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        for (int i = 1; i < TABS.length; i++) {
            main.findViewById(TABS[i]).performClick();
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            assertEquals(0, pager.getCurrentItem());
            assertMarked(main, 0);
        }
    }

    @Test
    public void afterLoginEachTabShowsItsPageAndIsMarked() {
        login("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.content);
        // The order 1, 2, 3, 0 ends on the first tab, so page 0 is also checked after another page
        // has been current.
        for (int i : new int[]{1, 2, 3, 0}) {
            main.findViewById(TABS[i]).performClick();
            assertEquals(i, pager.getCurrentItem());
            // Lets one second of main-looper time pass so the pager's scroll can advance before
            // computeScroll is called.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            pager.computeScroll(); // the frame Robolectric does not draw: the pager's scroll ends on tab i
            assertMarked(main, i);
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        assertEquals("13800000001", text(main, R.id.one_key_phone_number));
        // The member name is awaited; the phone number and version are checked directly.
        waitFor(() -> "张伟".equals(text(main, R.id.personal_name_item)));
        assertEquals("1.0", text(main, R.id.versions_code));
    }

    private static void assertMarked(MainActivity main, int current) {
        for (int i = 0; i < TABS.length; i++) {
            int color = main.getResources().getColor(i == current ? R.color.title_bg : R.color.recharg_black);
            assertEquals("tab " + i, color, ((Button) main.findViewById(TABS[i])).getCurrentTextColor());
        }
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
