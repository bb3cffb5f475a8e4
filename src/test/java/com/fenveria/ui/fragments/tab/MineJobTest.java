// Job A11
package com.fenveria.ui.fragments.tab;

import static com.fenveria.AppRun.idle;
import static com.fenveria.AppRun.started;
import static com.fenveria.AppRun.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenveria.AppRun;
import com.fenveria.R;
import com.fenveria.app.JtbApp;
import com.fenveria.utils.CacheUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MineJobTest {
    /**
     * Set at the start of each test before text() or tap() read views from it.
     */
    Activity main;

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * After the click, idle gets a condition that is already true, so the test goes on without
     * waiting for any particular state.
     */
    void tap(int id) throws InterruptedException {
        main.findViewById(id).performClick();
        idle(() -> true);
    }

    @Test
    public void mineTabShowsTheUserAndOffersItsServices() throws Exception {
        AppRun.start();
        String phone = AppRun.loggedIn();
        main = AppRun.main();
        // The cache holds 2048 bytes, so the label must read "2.00K", which is 2048 / 1024 shown
        // with two decimals.
        File cached = new File(main.getCacheDir(), "c.bin");
        Files.write(cached.toPath(), new byte[2048]);
        AppRun.tab(main, 2);
        // The nickname is the prefix plus phone.substring(7); an 11-digit number keeps its last
        // four digits. The wait also requires the API config to be loaded before later steps.
        idle(() -> text(R.id.tv_nickname).equals("用户" + phone.substring(7)) && JtbApp.initApiConfigBean != null);
        assertEquals("未开通VIP", text(R.id.tv_vip_validity));
        assertEquals("2.00K", text(R.id.tv_cache_size));

        // Clearing must delete the file and reset the label to "0MB".
        tap(R.id.lly_clear_cache);
        assertEquals("0MB", text(R.id.tv_cache_size));
        assertFalse(cached.exists());

        // With no chat package installed, confirming the contact dialog only shows a toast.
        tap(R.id.lly_contact_service);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals("请先安装最新版QQ", toast());

        // Toasts are counted before sharing because the second share item's toast text is not
        // checked. Only the rise of two across items 0 and 1 shows it raised one.
        int toasts = ShadowToast.shownToastCount();
        tap(R.id.lly_share);
        // AppRun.find locates the dialog's RecyclerView; its children are the share rows, taken by
        // index.
        ViewGroup items = AppRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
        items.getChildAt(0).performClick();
        assertEquals("您未安装微信", toast());
        items.getChildAt(1).performClick();
        assertEquals(2, ShadowToast.shownToastCount() - toasts);
        items.getChildAt(2).performClick();
        assertEquals("您未安装QQ", toast());

        // The PC item copies a fixed link to the clipboard and confirms with a toast.
        tap(R.id.lly_pc_version);
        assertEquals("复制成功", toast());
        assertEquals("https://pc.app.example", ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Once a package with this name is registered in the shadow package manager, the same
        // confirm starts an activity with a chat URI instead of showing a toast.
        shadowOf(main.getPackageManager()).installPackage(qq);
        tap(R.id.lly_contact_service);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=10001", shadowOf(main).getNextStartedActivity().getDataString());

        tap(R.id.lly_setting);
        assertEquals("SettingActivity", started(main));

        // Logout clears the stored token, starts LoginActivity and resets the nickname to the
        // login prompt. Tapping the nickname then opens login again.
        tap(R.id.tv_logout);
        idle(() -> CacheUtil.getToken().isEmpty());
        assertEquals("LoginActivity", started(main));
        idle(() -> text(R.id.tv_nickname).equals("点击登录"));
        tap(R.id.tv_nickname);
        assertEquals("LoginActivity", started(main));
    }

    @Test
    public void aTokenTheServerNoLongerKnowsIsDroppedAndTheTabAsksForLogin() throws Exception {
        AppRun.start();
        AppRun.loggedIn();
        main = AppRun.main();
        AppRun.tab(main, 2);
        idle(() -> text(R.id.tv_nickname).startsWith("用户"));
        // Ending the session on the server leaves the stored token in place but no longer
        // accepted.
        AppRun.post("api/user/logout", "");
        // Leaving the tab and coming back makes it ask for the user again; the rejection then
        // empties the token.
        AppRun.tab(main, 0);
        AppRun.tab(main, 2);
        idle(() -> text(R.id.tv_nickname).equals("点击登录"));
        assertEquals("", CacheUtil.getToken());
    }
}
