// Job A18
package com.fenveria.ui.activitys;

import static com.fenveria.AppRun.idle;
import static com.fenveria.AppRun.smsCode;
import static com.fenveria.AppRun.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.fenveria.R;
import com.fenveria.api.ApiListener;
import com.fenveria.api.ApiRequest;
import com.miretix.okhttplib.OkhttpParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LogoutAccountJobTest {
    private final String[] reply = new String[1];

    private ApiListener<String> keep() {
        reply[0] = null;
        return new ApiListener<String>() {
            @Override
            public void onSuccess(String data) {
                reply[0] = "ok";
            }

            @Override
            public void onError(String method, String error) {
                reply[0] = error;
            }
        };
    }

    @Test
    public void settingsClosesTheAccountAfterTheNoticeAndPassword() throws Exception {
        OkhttpParam.setHost(stubs.ApiServer.start());
        // resumed but never shown: two windows whose ActionBarLayouts ask for layout while laid out
        // would keep each other busy here (a device stops the covered one)
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).create().start().resume().get();
        String phone = "13800000018";
        String code = smsCode(phone, () -> ApiRequest.getInstance().sendSmsCode(setting, "register", phone));
        ApiRequest.getInstance().register(phone, "pw18", code, "phone", keep());
        idle(() -> reply[0] != null);
        assertEquals("ok", reply[0]);

        setting.findViewById(R.id.lly_logout_account).performClick();
        Intent intent = shadowOf(setting).getNextStartedActivity();
        assertEquals(LogoutAccountActivity.class.getName(), intent.getComponent().getClassName());
        LogoutAccountActivity screen = Robolectric.buildActivity(LogoutAccountActivity.class, intent).setup().get();

        // a wrong password: the dialog closes, the account and the screen stay
        screen.findViewById(R.id.tv_confirm).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input_psw)).setText("wrong");
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertFalse(dialog.isShowing());
        idle(() -> "密码错误".equals(toast()));
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.tv_confirm).performClick();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_input_psw)).setText(" pw18 ");
        dialog.findViewById(R.id.tv_confirm).performClick();
        idle(screen::isFinishing);
        assertEquals("账号已注销", toast());

        ApiRequest.getInstance().login(phone, "pw18", "default", keep());
        idle(() -> reply[0] != null);
        assertEquals("账号或密码错误", reply[0]);
    }
}
