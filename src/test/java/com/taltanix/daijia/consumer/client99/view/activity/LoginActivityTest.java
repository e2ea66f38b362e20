/*
 * Tests the phone-and-code login screen reached from the main screen's personal-center tab.
 * askCode types a phone, clicks the code button and waits for the sent-code toast. The tests then
 * read the code the test server issued through server.lastCode and type either that code or a
 * value that surely differs from it. A correct code finishes the screen and stores login, phone
 * and memberID in prefs; a wrong one leaves the screen open and the login flag false.
 */
package com.taltanix.daijia.consumer.client99.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.taltanix.daijia.consumer.client99.AppTestBase;
import com.taltanix.daijia.consumer.client99.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

    /** A visitor taps the personal-center tab and lands on LoginActivity. */
    private static LoginActivity loginFromMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_personal_center).performClick();
        return next(main, LoginActivity.class).get();
    }

    private static void askCode(LoginActivity login, String phone) {
        ((EditText) login.findViewById(R.id.login_phone)).setText(phone);
        login.findViewById(R.id.login_code_btn).performClick();
        // Waiting on the toast text, not a fixed delay, ensures the server has issued a code
        // before lastCode reads it.
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void visitorLogsInWithTheSentCode() {
        LoginActivity login = loginFromMain();
        askCode(login, "13800000002");
        ((EditText) login.findViewById(R.id.login_code)).setText(server.lastCode("13800000002"));
        login.findViewById(R.id.login_btn).performClick();
        waitFor(login::isFinishing);

        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getBoolean("login", false));
        assertEquals("13800000002", prefs().getString("phone", ""));
        // The stored member id for this phone must be 2.
        assertEquals(2L, prefs().getLong("memberID", 0));
    }

    @Test
    public void wrongCodeIsRefusedWithTheServerMessage() {
        LoginActivity login = loginFromMain();
        askCode(login, "13800000003");
        // Picks whichever of 0000 and 1111 differs from the issued code, so the typed code is
        // wrong even when the server issued 0000.
        String wrong = "0000".equals(server.lastCode("13800000003")) ? "1111" : "0000";
        ((EditText) login.findViewById(R.id.login_code)).setText(wrong);
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(login.isFinishing());
        assertFalse(prefs().getBoolean("login", false));
    }

    @Test
    public void blankPhoneGetsAnAlert() {
        LoginActivity login = loginFromMain();
        // No phone is typed, so the code button must raise the alert.
        login.findViewById(R.id.login_code_btn).performClick();

        assertEquals("请输入手机号码", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
