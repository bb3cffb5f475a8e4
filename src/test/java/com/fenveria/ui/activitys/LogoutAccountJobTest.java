// Job A18
package com.fenveria.ui.activitys;

import static com.fenveria.AppRun.idle;
import static com.fenveria.AppRun.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.fenveria.AppRun;
import com.fenveria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LogoutAccountJobTest {
    @Test
    public void settingsClosesTheAccountAfterTheNoticeAndPassword() throws Exception {
        // The app is started and logged in first, because closing an account needs a session.
        AppRun.start();
        AppRun.loggedIn();
        // resumed but never shown: two windows whose ActionBarLayouts ask for layout while laid out
        // would keep each other busy here (a device stops the covered one)
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).create().start().resume().get();

        // The settings row only starts the screen, and the test builds that screen from the same
        // intent.
        setting.findViewById(R.id.lly_logout_account).performClick();
        Intent intent = shadowOf(setting).getNextStartedActivity();
        assertEquals(LogoutAccountActivity.class.getName(), intent.getComponent().getClassName());
        LogoutAccountActivity screen = Robolectric.buildActivity(LogoutAccountActivity.class, intent).setup().get();

        // a wrong password: the dialog closes, the account and the screen stay
        screen.findViewById(R.id.tv_confirm).performClick();
        // The screen's confirm button opens the password dialog. The test keeps this one dialog
        // object and reuses it for the second attempt.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input_psw)).setText("wrong");
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertFalse(dialog.isShowing());
        // After a wrong password the dialog closes but the screen stays open. The test waits until
        // the error toast appears.
        idle(() -> "密码错误".equals(toast()));
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.tv_confirm).performClick();
        // Tapping confirm again shows the same dialog instance rather than a new one.
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_input_psw)).setText(" pw ");
        // The password typed with spaces around it is the one this account accepts. The screen
        // then finishes and the closing toast follows.
        dialog.findViewById(R.id.tv_confirm).performClick();
        idle(screen::isFinishing);
        assertEquals("账号已注销", toast());
    }
}
