/*
 * Drives the feedback screen through Robolectric. One test reaches it from the main screen's
 * set-up tab as a logged-in member and checks that a sent text closes it with a toast. The other
 * starts it directly and checks two things: blank text raises an alert, and a 503 answer only ends
 * the progress dialog while the screen stays open. Both tests go through send.
 */
package com.taltanix.daijia.consumer.client99.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;

import com.taltanix.daijia.consumer.client99.AppTestBase;
import com.taltanix.daijia.consumer.client99.R;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class FeedbackActivityTest extends AppTestBase {

    @Test
    public void setUpTabSendsFeedbackAndCloses() {
        login("13800000002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_set_up).performClick();
        // Runs the main looper's pending tasks from the tab click before the next view is clicked.
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.feedback).performClick();
        // The screen is built from the intent MainActivity asked to start, so it gets the same
        // extras as in the app.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        send(feedback, "司机很准时，服务周到");
        waitFor(feedback::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blankFeedbackGetsItsAlertAndAServerErrorEndsTheWaitOnTheScreen() throws IOException {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        send(feedback, "   ");
        assertEquals("请输入反馈意见", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(feedback.isFinishing());

        serverAnswers(503, "");
        send(feedback, "司机很准时");
        // The latest dialog after the click is taken to be the progress dialog, and the wait ends
        // once it is hidden.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertFalse(feedback.isFinishing());
    }

    /** Types the text and taps the submit button under it. */
    private static void send(FeedbackActivity feedback, String text) {
        EditText field = (EditText) feedback.findViewById(R.id.feedback);
        // setText replaces any earlier text, so a second send on the same screen does not append
        // to the first. The submit button is taken as the field parent's third child (index 2).
        field.setText(text);
        ((ViewGroup) field.getParent()).getChildAt(2).performClick();
    }
}
