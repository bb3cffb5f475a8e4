// Job A12
package com.fenveria.ui.activitys;

import static com.fenveria.AppRun.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;

import com.fenveria.R;
import com.fenveria.app.JtbApp;
import com.mob.secverify.SecVerify;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @Test
    public void eachWayToLogInStartsAndTheAgreementBoxGatesWeChatAndOneClick() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // One shadow serves every check. getNextStartedActivity removes the intent it returns, so
        // each assertion reads the screen that its own click started.
        ShadowActivity shadow = shadowOf(login);

        login.findViewById(R.id.tv_phone_login).performClick();
        assertEquals(PhoneLoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.tv_register).performClick();
        assertEquals(RegisterActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // box unticked: no WeChat dialog, no call to the one-click SDK
        login.findViewById(R.id.tv_wx_login).performClick();
        // With the agreement unticked, the WeChat button only shows this toast and leaves the flag
        // false.
        assertEquals("请先勾选同意用户协议和隐私声明", toast());
        assertFalse(JtbApp.isAgreeProtocolStatement);
        login.findViewById(R.id.tv_one_click_login).performClick();
        // An empty log for the SDK tag and no dialog show that the one-click button reached
        // neither the SDK nor any dialog.
        assertTrue(ShadowLog.getLogsForTag(SecVerify.TAG).isEmpty());
        assertEquals(null, ShadowDialog.getLatestDialog());

        // The first child of the protocol view is the tick box. Clicking it sets
        // JtbApp.isAgreeProtocolStatement, which is checked after the next tap.
        ViewGroup box = login.findViewById(R.id.psv_protocol_statement);
        box.getChildAt(0).performClick();

        // WeChat login: the auth dialog, then the SDK, which finds no WeChat (status 1)
        login.findViewById(R.id.tv_wx_login).performClick();
        assertTrue(JtbApp.isAgreeProtocolStatement);
        Dialog auth = ShadowDialog.getLatestDialog();
        assertTrue(auth.isShowing());
        // Confirming the auth dialog closes it and hands on to the SDK, and the toast below is the
        // status the SDK reported.
        auth.findViewById(R.id.tv_confirm).performClick();
        assertFalse(auth.isShowing());
        assertEquals("您未安装微信", toast());
    }

    @Test
    public void oneClickLoginToastsWhatTheSdkAnswered() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((ViewGroup) login.findViewById(R.id.psv_protocol_statement)).getChildAt(0).performClick();
        // The box is ticked first, or this tap would stop at the agreement toast. The toast then
        // equals the SDK's NOT_AVAILABLE constant.
        login.findViewById(R.id.tv_one_click_login).performClick();
        assertEquals(SecVerify.NOT_AVAILABLE, toast()); // the Mob stand-in answers onFailure
    }
}
