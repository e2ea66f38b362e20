/*
 * Covers the personal data screen, which is reached by tapping the photo in the personal center,
 * and the edit screens its rows open for the title, the plate number and the common destination.
 * Each save test edits on the child screen, taps save, waits for the child to finish and checks
 * the toast. It then runs the data screen from pause back to resume, so the screen reloads and
 * shows the saved value. The destination tests also drive the search drop-down, the
 * current-position shortcut and the coordinates sent with a save. One test checks the alerts
 * raised for blank input.
 */
package com.taltanix.daijia.consumer.client99.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.taltanix.daijia.consumer.client99.AppTestBase;
import com.taltanix.daijia.consumer.client99.R;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ThePersonalDataActivityTest extends AppTestBase {

    /** Personal center, then the photo: ThePersonalDataActivity. */
    private static ActivityController<ThePersonalDataActivity> dataScreen(String phone) {
        MainActivity main = personalCenter(phone);
        // The photo is tapped only after the "lat" preference has been stored.
        waitFor(() -> prefs().contains("lat"));
        main.findViewById(R.id.personal_photo).performClick();
        return next(main, ThePersonalDataActivity.class);
    }

    /** Taps a row of the data screen: the screen it opens. */
    private static <T extends BaseActivity> T open(ActivityController<ThePersonalDataActivity> data, int row, Class<T> cls) {
        // Clicks the row on the data activity and builds the activity that the click started.
        data.get().findViewById(row).performClick();
        return next(data.get(), cls).get();
    }

    /** Saves on that screen, back on the data screen, which shows the saved value. */
    private static void saveAndReturn(ActivityController<ThePersonalDataActivity> data, BaseActivity screen, int button,
                                      String toast, int shown, String expected) {
        screen.findViewById(button).performClick();
        waitFor(screen::isFinishing);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // Runs the data screen through the stop-and-return lifecycle that returning from a child
        // screen produces, so its restart and resume code runs before the saved text is awaited.
        data.pause().stop().restart().start().resume();
        // Polls because the refreshed value arrives asynchronously. expected must not be null,
        // since equals is called on it.
        waitFor(() -> expected.equals(text(data, shown)));
    }

    private static String text(ActivityController<? extends BaseActivity> c, int id) {
        // The id must name a TextView on the controller's activity; any other view type throws
        // ClassCastException.
        return ((TextView) c.get().findViewById(id)).getText().toString();
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void nameAndTitleAreSaved() {
        ActivityController<ThePersonalDataActivity> data = dataScreen("13800000002");
        assertEquals("王芳 女士", text(data, R.id.personal_gender));
        YourRespectfulNameActivity name = open(data, R.id.item_personal_phone_edit, YourRespectfulNameActivity.class);
        EditText edit = (EditText) name.findViewById(R.id.respectful_name);
        assertEquals("王芳", edit.getText().toString());
        edit.setText("王小芳");
        // Tapping this title option is what changes the form shown after the name in the expected
        // result.
        name.findViewById(R.id.personal_name_mr).performClick();
        saveAndReturn(data, name, R.id.save_respectful_name, "称谓修改成功", R.id.personal_gender, "王小芳 先生");
    }

    @Test
    public void carNumberIsSaved() {
        ActivityController<ThePersonalDataActivity> data = dataScreen("13800000003");
        assertEquals("京N88888", text(data, R.id.plate_number_detail));
        EditEveryMessageActivity car = open(data, R.id.item_personal_plate_number_edit, EditEveryMessageActivity.class);
        ((EditText) car.findViewById(R.id.edit_the_information)).setText("京B55555");
        saveAndReturn(data, car, R.id.save_message_btn, "车牌号保存成功", R.id.plate_number_detail, "京B55555");
    }

    @Test
    public void destinationPickedFromTheSearchIsSaved() {
        ActivityController<ThePersonalDataActivity> data = dataScreen("13800000001");
        assertEquals("13800000001", text(data, R.id.personal_date_phone));
        assertEquals("张伟 先生", text(data, R.id.personal_gender));
        assertEquals("京A12345", text(data, R.id.plate_number_detail));
        assertEquals("北京市朝阳区望京SOHO", text(data, R.id.customer_common_destination));
        DestinationUploadActivity dest = open(data, R.id.item_personal_common_destination_edit, DestinationUploadActivity.class);
        AutoCompleteTextView search = (AutoCompleteTextView) dest.findViewById(R.id.destination_search);
        search.setText("公园");
        waitFor(() -> search.getAdapter().getCount() == 2);
        // picking the second suggestion: its text replaces the input, unfiltered, then the item click
        search.setText(search.getAdapter().getItem(1).toString(), false);
        // Calls the listener directly with position 1 and id 1, the second suggestion, in place of
        // a tap on the popup.
        search.getOnItemClickListener().onItemClick(null, null, 1, 1);
        saveAndReturn(data, dest, R.id.save_destination_btn, "常用目的地保存成功", R.id.customer_common_destination, "景山公园");
    }

    @Test
    public void destinationSentHasTheTappedPlacesPositionAndNoneOnceTheTextIsChanged() throws IOException {
        ActivityController<ThePersonalDataActivity> data = dataScreen("13800000001");
        DestinationUploadActivity dest = open(data, R.id.item_personal_common_destination_edit, DestinationUploadActivity.class);
        AutoCompleteTextView search = (AutoCompleteTextView) dest.findViewById(R.id.destination_search);
        search.setText("景");
        waitFor(() -> search.getAdapter().getCount() == 2); // 故宫博物院 (景山前街) and 景山公园
        // typing on narrows the drop-down to the names that start so, before the next search answers
        ((ArrayAdapter<?>) search.getAdapter()).getFilter().filter("景山");
        waitFor(() -> search.getAdapter().getCount() == 1);
        search.setText(search.getAdapter().getItem(0).toString(), false);
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // Queues a failure answer with code -9 and collects the request texts, so only the
        // parameters the save sends are checked.
        List<String> sent = serverAnswers(200, "{\"code\":-9,\"message\":\"请稍后再试\"}");
        dest.findViewById(R.id.save_destination_btn).performClick();
        waitFor(() -> !sent.isEmpty());
        // The picked place's latitude 39.929 and longitude 116.403 must appear as query parameters
        // with an ampersand on each side. The request text serves as the failure message.
        assertTrue(sent.get(0), sent.get(0).contains("&addressLat=39.929&addressLng=116.403&"));

        // Typing over the picked name drops its coordinates, so saving raises the coordinates
        // alert instead of sending them.
        search.setText("景山公园东门");
        dest.findViewById(R.id.save_destination_btn).performClick();
        assertEquals("经纬度获取失败，请重新输入目的地。", alert());
    }

    @Test
    public void destinationTakenFromTheCurrentPositionIsSaved() {
        ActivityController<ThePersonalDataActivity> data = dataScreen("13800000009");
        DestinationUploadActivity dest = open(data, R.id.item_personal_common_destination_edit, DestinationUploadActivity.class);
        TextView position = (TextView) dest.findViewById(R.id.destination_position);
        // The current-position line fills in asynchronously, so its text is checked only once it
        // is non-empty.
        waitFor(() -> position.length() > 0);
        assertEquals("当前位置：东长安街1号", position.getText().toString());
        // Tapping the position line takes its address as the destination, without the label
        // prefix, as the saved value shows.
        position.performClick();
        saveAndReturn(data, dest, R.id.save_destination_btn, "常用目的地保存成功", R.id.customer_common_destination, "东长安街1号");
    }

    @Test
    public void blankNameAndBlankDestinationGetAlerts() {
        ActivityController<ThePersonalDataActivity> data = dataScreen("13800000003");
        YourRespectfulNameActivity name = open(data, R.id.item_personal_phone_edit, YourRespectfulNameActivity.class);
        ((EditText) name.findViewById(R.id.respectful_name)).setText(" ");
        name.findViewById(R.id.save_respectful_name).performClick();
        assertEquals("请输入您的称谓", alert());

        DestinationUploadActivity dest = open(data, R.id.item_personal_common_destination_edit, DestinationUploadActivity.class);
        // Nothing has been typed on the destination screen, so saving alerts straight away.
        dest.findViewById(R.id.save_destination_btn).performClick();
        assertEquals("请输入常用目的地", alert());
    }
}
