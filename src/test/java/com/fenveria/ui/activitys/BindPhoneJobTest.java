// Job A16
package com.fenveria.ui.activitys;

import static com.fenveria.AppRun.idle;
import static com.fenveria.AppRun.smsCode;
import static com.fenveria.AppRun.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.fenveria.R;
import com.fenveria.utils.CacheUtil;
import com.google.gson.Gson;
import com.miretix.bean.AccessTokenBean;
import com.miretix.okhttplib.OkhttpParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneJobTest {

    @Test
    public void aWeChatAccountWithoutPhoneBindsOneBySmsCodeAndIsLoggedIn() throws Exception {
        // Point the HTTP client at the test API server before any screen is built, so every
        // request below goes there.
        OkhttpParam.setHost(stubs.ApiServer.start());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // what WechatUtil hands on once WeChat has authorised: the openid, then the user info
        String openid = "o-bind-" + SystemClock.uptimeMillis();
        // The uptime suffix gives each run its own openid, which starts without a bound phone. The
        // WeChat callbacks are fed in the order WeChat answers them: first the token carrying the
        // openid, then the user info, here null.
        login.onWeChatToken(new Gson().fromJson("{\"openid\":\"" + openid + "\"}", AccessTokenBean.class));
        login.onWeChatUserInfo(null);
        // The bind screen is started for a result, so it is read from the for-result queue and
        // built from that same intent, which is later handed back to the login screen.
        idle(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(BindPhoneActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("请绑定手机号", toast());

        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().windowFocusChanged(true).get();
        EditText phone = bind.findViewById(R.id.et_input_phone_num);
        EditText code = bind.findViewById(R.id.et_input_check_code);
        // This one ACTION_DOWN at (0,0) is the tap on the code view for both code requests below.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);

        // typed as the keyboard does (typing clears the error of the number check); a short
        // number: no code is sent and binding stops
        InputConnection keyboard = phone.onCreateInputConnection(new EditorInfo());
        // Seven digits, 1380000, are too short for a phone number, so the tap on the code view
        // sends nothing and confirming stops at the number prompt.
        keyboard.commitText("1380000", 1);
        bind.findViewById(R.id.ccv_check_code).onTouchEvent(down);
        bind.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请输入正确手机号", toast());

        // Appending 0016 to the seven digits gives the eleven-digit 13800000016. The edit through
        // the input connection clears the error that the short number left.
        keyboard.commitText("0016", 1);
        assertEquals("13800000016", phone.getText().toString());
        assertNull(phone.getError());
        // smsCode is handed the number and the tap that asks for a code, and what it returns is
        // typed into the code field.
        code.setText(smsCode("13800000016", () -> bind.findViewById(R.id.ccv_check_code).onTouchEvent(down)));
        bind.findViewById(R.id.tv_confirm).performClick();
        idle(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals("绑定成功", toast());
        // A successful bind leaves a non-empty token in the cache.
        assertFalse(CacheUtil.getToken().isEmpty());

        // back on the login screen, which closes; the same WeChat account now logs in
        shadowOf(login).receiveResult(intent, Activity.RESULT_OK, null);
        // Delivering RESULT_OK for the bind intent closes the login screen.
        assertEquals(true, login.isFinishing());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // This is the same openid as before, so this login needs no bind step and finishes with
        // the login toast.
        again.onWeChatToken(new Gson().fromJson("{\"openid\":\"" + openid + "\"}", AccessTokenBean.class));
        again.onWeChatUserInfo(null);
        idle(again::isFinishing);
        assertEquals("登录成功", toast());
    }
}
