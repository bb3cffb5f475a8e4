// Jobs A1 A2
package com.fenveria.ui.activitys;

import static com.fenveria.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenveria.R;
import com.fenveria.app.JtbApp;
import com.fenveria.utils.CacheUtil;
import com.miretix.util.ClickUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainJobTest {

    @Test
    public void firstStartAsksAgreementAndPermissionsLoadsConfigMovesOldFilesAndExitsOnBackTwice() throws Exception {
        // Old downloads sit in a folder named after the package under external storage. Three
        // files are planted there: a PNG, an MP4, and a .txt that holds MP4 bytes.
        File old = new File(Environment.getExternalStorageDirectory(), "com.fenveria");
        write(new File(old, "集图宝_1.png"), PNG_A);
        write(new File(old, "集图宝_2.mp4"), MP4);
        write(new File(old, "集图宝_3.txt"), MP4);
        // The config is cleared so that the fetch made by this launch can be waited for below.
        JtbApp.initApiConfigBean = null;
        MainActivity main = launch();

        // The tab view's second child holds the tabs, and title() reads each tab's label.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.thv_main)).getChildAt(1);
        assertEquals("主页 图库 我的", title(tabs, 0) + " " + title(tabs, 1) + " " + title(tabs, 2));
        // Only the .png lands in the image folder and only the .mp4 in the video folder. The .txt,
        // although it holds MP4 bytes, appears in neither list.
        assertEquals(Arrays.asList("集图宝_1.png"), Arrays.asList(new File(JtbApp.imgDownPath).list()));
        assertEquals(Arrays.asList("集图宝_2.mp4"), Arrays.asList(new File(JtbApp.videoDownPath).list()));

        Dialog agreement = ShadowDialog.getLatestDialog();
        TextView content = agreement.findViewById(R.id.stv_content);
        // The agreement links point at pages named in the loaded config, so they are tapped only
        // once the config has arrived.
        idle(() -> JtbApp.initApiConfigBean != null);
        // This call is used for its host string, which prefixes the expected page URLs; for
        // example, the user agreement link is host + "page/apply.html".
        String host = stubs.ApiServer.start();
        assertEquals(host + "page/apply.html", link(content, "《用户协议》", main).getStringExtra("url"));
        Intent privacy = link(content, "《隐私政策》", main);
        assertEquals("隐私政策", privacy.getStringExtra("title"));
        // Opening the privacy screen from its intent shows that the WebView loads host +
        // "page/privacy.html".
        WebActivity web = start(WebActivity.class, privacy);
        assertEquals(host + "page/privacy.html", shadowOf((android.webkit.WebView) web.findViewById(R.id.cwv_browser)).getLastLoadedUrl());

        // Agreeing stores the choice, and the agreement dialog gives way to a new latest dialog,
        // the permission prompt.
        agreement.findViewById(R.id.tv_agree).performClick();
        idle(() -> ShadowDialog.getLatestDialog() != agreement);
        assertTrue(CacheUtil.getProtocolStatement());
        Dialog permission = ShadowDialog.getLatestDialog();
        permission.findViewById(R.id.tv_confirm).performClick();
        assertFalse(permission.isShowing());
        // Confirming the permission dialog closes it and requests at least the storage read and
        // write permissions.
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)));

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed: it shows a toast and the activity keeps running. The
        // second press finishes it.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再次点击退出", toast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
        ClickUtil.build(0); // another tag: later callers get a fresh exit state
    }

    @Test
    public void declinedAgreementIsStoredAndAskedAgainWhileOldFilesAreNotOverwritten() throws Exception {
        write(new File(Environment.getExternalStorageDirectory(), "com.fenveria/集图宝_1.png"), PNG_A);
        MainActivity main = launch();
        // This file is written after the launch, so the image folder already holds PNG_B when the
        // next launch moves the old PNG_A.
        write(new File(JtbApp.imgDownPath, "集图宝_1.png"), PNG_B);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_no_agree).performClick();
        assertFalse(CacheUtil.getProtocolStatement());
        // Declining is stored as false under protocol_statement in the userInfo preferences; the
        // key is not left unset.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).contains("protocol_statement"));

        launch();
        // The next launch shows the agreement dialog again, since its content view is found. The
        // file check then shows that PNG_B was kept and not replaced by the old PNG_A.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.stv_content));
        assertEquals(Arrays.asList(new String(PNG_B, "ISO-8859-1")), contents(JtbApp.imgDownPath));
    }

    @Test
    public void copiedLinkIsOfferedOnceAndOpensTheMaterialScreen() throws Exception {
        // The agreement is marked accepted first, so the launch goes straight to the clipboard
        // check instead of the agreement dialog.
        CacheUtil.setProtocolStatement(true);
        String link = page("goods");
        ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        // The clip has leading spaces and a trailing space and newline. The dialog shows it
        // trimmed to "好物 " + link.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "  好物 " + link + " \n"));
        MainActivity main = launch();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("好物 " + link, ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertFalse(dialog.isShowing());
        // Confirming empties the clipboard, so the same link is not offered a second time.
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The started intent carries the text into the material screen's link field, and that
        // screen then fetches it.
        LookMaterialActivity material = start(LookMaterialActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("好物 " + link, ((EditText) material.findViewById(R.id.et_link)).getText().toString());
        idle(() -> "获取成功".equals(toast()));
    }

    /**
     * Tab i is a group whose second child is its label TextView.
     */
    static String title(ViewGroup tabs, int i) {
        return ((TextView) ((ViewGroup) tabs.getChildAt(i)).getChildAt(1)).getText().toString();
    }

    /** Taps a link of the agreement text; returns the screen it starts. */
    static Intent link(TextView text, String title, MainActivity main) {
        // The title must occur in the text. The span that covers its first character is the one
        // clicked.
        int at = text.getText().toString().indexOf(title);
        ((Spanned) text.getText()).getSpans(at, at + 1, ClickableSpan.class)[0].onClick(text);
        // The started intent is taken off the queue and checked to target WebActivity before it is
        // returned.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
