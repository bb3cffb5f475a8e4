// Jobs A13 A14 A15
package com.fenveria.ui.activitys;

import static com.fenveria.AppRun.idle;
import static com.fenveria.AppRun.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenveria.AppRun;
import com.fenveria.R;
import com.fenveria.api.ApiListener;
import com.fenveria.api.ApiRequest;
import com.fenveria.bean.UserInfoBean;
import com.fenveria.utils.CacheUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test runs on a new instance, so every test gets its own random phone from the field below,
 * and the nickname that assertLoggedIn fills in starts out null.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {
    Activity screen;
    String phone = AppRun.phone();
    String nickname;

    @Before
    public void setUp() throws Exception {
        AppRun.start();
    }

    /** Mine tab, then item there opens middle, where item2 opens cls. */
    void open(int item, Class<? extends Activity> middle, int item2, Class<? extends Activity> cls) throws InterruptedException {
        Activity main = AppRun.main();
        // Index 2 is the Mine tab, which holds both the nickname entry and the settings entry.
        AppRun.tab(main, 2);
        main.findViewById(item).performClick();
        // AppRun.next fails unless the intent just started targets middle, then builds that screen
        // from the intent.
        Activity m = AppRun.next(main, middle);
        m.findViewById(item2).performClick();
        screen = AppRun.next(m, cls);
    }

    /** Types over the field's text, as the keyboard edits it. */
    void type(int id, String text) {
        EditText edit = screen.findViewById(id);
        // Replacing the whole range from 0 to the current length overwrites earlier input, such as
        // the short number typed before the full phone in the login test.
        edit.getText().replace(0, edit.length(), text);
    }

    /** Taps the button and returns the toast it shows. */
    String tap(int id) throws InterruptedException {
        screen.findViewById(id).performClick();
        // The condition already holds, so this only runs the work that is due now; tap therefore
        // returns toasts from checks made on the device. Answers from the server are awaited
        // afterwards with idle on the expected toast.
        idle(() -> true);
        return toast();
    }

    void agree() {
        ((ViewGroup) screen.findViewById(R.id.psv_protocol_statement)).getChildAt(0).performClick();
    }

    String sendCode() throws InterruptedException {
        TextView ccv = screen.findViewById(R.id.ccv_check_code);
        // A single ACTION_DOWN at (1, 1) on the countdown view asks for the code, and smsCode
        // reads the six digits the server prints for this phone.
        String code = AppRun.smsCode(phone, () -> ccv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        idle(() -> "验证码已发送".equals(toast()));
        // A text such as 验证码(59)s shows that the countdown has started.
        assertTrue(ccv.getText().toString(), ccv.getText().toString().matches("验证码\\(\\d\\d\\)s"));
        return code;
    }

    /** The saved token is sent with the next request: the server knows the user. */
    void assertLoggedIn() throws InterruptedException {
        assertFalse(CacheUtil.getToken().isEmpty());
        ApiRequest.getInstance().userInfo(new ApiListener<UserInfoBean>() {
            public void onSuccess(UserInfoBean data) {
                nickname = data.getNickname();
            }

            public void onError(String method, String error) {
            }
        });
        idle(() -> nickname != null);
        // The server names a new user 用户 plus the last four digits: the phone has 11 digits, so
        // substring(7) leaves four of them.
        assertEquals("用户" + phone.substring(7), nickname);
    }

    @Test
    public void phoneLoginChecksTheInputThenLogsIn() throws Exception {
        AppRun.register(phone, "pw13");
        open(R.id.tv_nickname, LoginActivity.class, R.id.tv_phone_login, PhoneLoginActivity.class);
        // The agreement check runs before the input checks, so an empty form first gets the
        // agreement toast.
        assertEquals("请先勾选同意用户协议和隐私声明", tap(R.id.tv_confirm));
        agree();
        assertEquals("请输入手机号", tap(R.id.tv_confirm));
        type(R.id.et_input_phone_num, "1391234");
        // A seven-digit number is rejected on the device, before any request is sent.
        assertEquals("请输入正确手机号", tap(R.id.tv_confirm));
        type(R.id.et_input_phone_num, phone);
        assertEquals("请输入密码", tap(R.id.tv_confirm));
        type(R.id.et_input_psw, "wrong");
        tap(R.id.tv_confirm);
        // Whether the password is wrong is decided by the server, so the test waits for that toast
        // instead of using tap's return value.
        idle(() -> "账号或密码错误".equals(toast()));
        type(R.id.et_input_psw, "pw13");
        tap(R.id.tv_confirm);
        idle(() -> "登录成功".equals(toast()));
        assertEquals(phone, CacheUtil.getPhone());
        assertLoggedIn();
    }

    @Test
    public void registerSendsACodeChecksTheInputAndRegisters() throws Exception {
        open(R.id.tv_nickname, LoginActivity.class, R.id.tv_register, RegisterActivity.class);
        screen.findViewById(R.id.ccv_check_code).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals("请输入手机号", toast());
        type(R.id.et_input_phone_num, phone);
        String code = sendCode();
        assertEquals("请先勾选同意用户协议和隐私声明", tap(R.id.tv_confirm_register));
        agree();
        assertEquals("请输入密码", tap(R.id.tv_confirm_register));
        type(R.id.et_input_psw, "pw14");
        assertEquals("请输入验证码", tap(R.id.tv_confirm_register));
        type(R.id.et_input_check_code, code);
        tap(R.id.tv_confirm_register);
        idle(() -> "注册成功".equals(toast()));
        assertLoggedIn();
    }

    @Test
    public void forgottenPasswordIsResetWithAnSmsCode() throws Exception {
        AppRun.register(phone, "old");
        open(R.id.lly_setting, SettingActivity.class, R.id.lly_update_psw, UpdatePswActivity.class);
        type(R.id.et_input_phone_num, phone);
        String code = sendCode();
        type(R.id.et_input_psw, "new15");
        // This picks a six-digit code that differs from the one that was sent.
        type(R.id.et_input_check_code, code.equals("000000") ? "111111" : "000000");
        tap(R.id.tv_confirm);
        idle(() -> "验证码错误".equals(toast()));
        assertFalse(screen.isFinishing());
        type(R.id.et_input_check_code, code);
        tap(R.id.tv_confirm);
        idle(() -> screen.isFinishing());
        assertEquals("密码修改成功", toast());

        // Logging in with the new password through ApiRequest, outside any screen, shows that the
        // server saved the reset.
        ApiRequest.getInstance().login(phone, "new15", "default", new ApiListener<String>() {
            public void onSuccess(String data) {
            }

            public void onError(String method, String error) {
            }
        });
        idle(() -> !CacheUtil.getToken().isEmpty());
        assertLoggedIn();
    }
}
