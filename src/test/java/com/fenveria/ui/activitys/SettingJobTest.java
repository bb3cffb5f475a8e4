// Jobs A17 A20
package com.fenveria.ui.activitys;

import static com.fenveria.AppRun.idle;
import static com.fenveria.AppRun.started;
import static com.fenveria.AppRun.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenveria.AppRun;
import com.fenveria.R;
import com.fenveria.app.JtbApp;
import com.fenveria.utils.ProjectUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SettingJobTest {
    /**
     * The main screen is built fresh for each test in setUp.
     */
    Activity main;

    @Before
    public void setUp() throws Exception {
        AppRun.start();
        main = AppRun.main();
        // The privacy row needs the API config, so setup waits until the config has loaded.
        idle(() -> JtbApp.initApiConfigBean != null);
    }

    /**
     * Reads the text of the TextView with the given id.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsOpenThePagesPasswordAndCloseAccount() throws Exception {
        AppRun.tab(main, 2);
        main.findViewById(R.id.lly_setting).performClick();
        Activity setting = AppRun.next(main, SettingActivity.class);
        // The settings screen shows the app version after its label.
        assertEquals("当前版本 1.0.2", text(setting, R.id.tv_curr_version));

        setting.findViewById(R.id.lly_privacy_policy).performClick();
        // started() reports the simple class name of the screen that each row started.
        assertEquals("WebActivity", started(setting));
        setting.findViewById(R.id.lly_update_psw).performClick();
        assertEquals("UpdatePswActivity", started(setting));
        setting.findViewById(R.id.lly_logout_account).performClick();
        assertEquals("LogoutAccountActivity", started(setting));

        // With the config cleared, the privacy row shows the failure toast and starts no screen.
        JtbApp.initApiConfigBean = null;
        setting.findViewById(R.id.lly_privacy_policy).performClick();
        assertEquals("获取失败", toast());
        assertNull(started(setting));
    }

    @Test
    public void webScreenShowsTheTitleAndHtmlAndGoesBack() throws Exception {
        HashMap<String, Object> data = new HashMap<>();
        data.put("title", "说明");
        data.put("url", "<p>本地说明</p>");
        // Code 8 opens WebActivity with these extras. The url value here is HTML, not an address.
        ProjectUtil.gotoActivity(8, data);
        Activity web = AppRun.next(main, WebActivity.class);
        assertEquals("说明", text(web, R.id.tv_title));
        // HTML passed as url is loaded with loadDataWithBaseURL, so the test checks the data field
        // rather than a loaded URL.
        assertEquals("<p>本地说明</p>", shadowOf((WebView) web.findViewById(R.id.cwv_browser)).getLastLoadDataWithBaseURL().data);
        // The left title button finishes the screen.
        web.findViewById(R.id.tv_left).performClick();
        assertTrue(web.isFinishing());
    }
}
