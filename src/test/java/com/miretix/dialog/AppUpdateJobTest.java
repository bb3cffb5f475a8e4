/*
 * Tests AppUpdateDialog against a local HTTP server that serves a 50,000-byte body of sevens. A
 * confirm downloads with a progress dialog, checks the MD5 and starts an install intent. A wrong
 * MD5 or a stopped server closes the progress dialog with a failure toast. An APK already in the
 * external cache installs at once. Each test gets a new server on a free port and a new activity
 * from serveApk, and stop shuts the server afterwards. The helpers find views by resource name and
 * poll the main looper with short sleeps until asynchronous work has finished.
 */
package com.miretix.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.miretix.util.MD5Util;
import com.miretix.util.UpdateUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

// Job L13
@RunWith(RobolectricTestRunner.class)
public class AppUpdateJobTest {

    /**
     * Filled with 7 before each test, so its MD5 is the same in every test.
     */
    private final byte[] apk = new byte[50000];
    private HttpServer server;
    private String url;
    private Activity activity;

    @Before
    public void serveApk() throws Exception {
        Arrays.fill(apk, (byte) 7);
        // Port 0 lets the system pick a free port; url is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", ex -> {
            // Sends the exact length of 50,000 before the body and closes the stream afterwards,
            // so the response ends cleanly.
            ex.sendResponseHeaders(200, apk.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(apk);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // FileProvider keeps the first test's cache folder as its root; each test has its own
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void confirmDownloadsWithProgressChecksMd5AndInstalls() throws Exception {
        // The expected MD5 comes from a temp file with the same bytes, through the same MD5Util
        // the dialog uses, so the check passes.
        File probe = File.createTempFile("apk", null);
        Files.write(probe.toPath(), apk);
        String md5 = MD5Util.getFileMD5(probe);
        assertTrue(UpdateUtil.isNeedUpdate(activity, 1));

        AppUpdateDialog prompt = AppUpdateDialog.create(activity, 0, 0);
        // A false first argument gives cancel the later-update text. The forced call with true
        // shows the exit-app text instead.
        prompt.show(false, 1, 2, "修复若干问题", url, md5);
        assertTrue(prompt.isShowing());
        assertEquals("修复若干问题", text(prompt, "tv_update_content"));
        assertEquals("稍后更新", text(prompt, "tv_cancel"));
        // Confirm closes the prompt and opens a separate progress dialog, taken as the latest
        // dialog ShadowDialog saw.
        view(prompt, "tv_confirm").performClick();
        assertFalse(prompt.isShowing());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        Intent install = waitForInstall();
        // When the install starts, the intent has the APK MIME type, progress reads 100%, and the
        // progress dialog is closed. A "download" notification channel exists but no notification
        // is left.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("100%", text(progress, "tv_load_app_progress"));
        assertEquals(100, ((ProgressBar) view(progress, "pb_load_app")).getProgress());
        assertFalse(progress.isShowing());
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel("download"));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void aWrongMd5OrNoServerClosesTheProgressWithAToast() throws Exception {
        AppUpdateDialog prompt = AppUpdateDialog.create(activity, 0, 0);
        // This MD5 cannot match the served bytes, so after the download the check fails. The
        // progress dialog closes, the first toast appears, and no APK file is kept in the cache.
        prompt.show(true, 1, 2, "必须更新", url, "0123456789abcdef0123456789abcdef");
        assertEquals("退出APP", text(prompt, "tv_cancel"));
        view(prompt, "tv_confirm").performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntilClosed(progress);
        assertEquals("1 下载失败,请重新下载", toast());
        assertFalse(new File(activity.getExternalCacheDir(), "apk/素材助手.apk").exists());

        // With the server stopped the download itself fails: the same toast appears, now counted
        // as the second, and nothing is started.
        server.stop(0);
        prompt.show(false, 1, 2, "修复若干问题", url, "0123456789abcdef0123456789abcdef");
        view(prompt, "tv_confirm").performClick();
        waitUntilClosed(progress);
        assertEquals("2 下载失败,请重新下载", toast());
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }

    @Test
    public void aCachedApkInstallsAndClosesTheProgress() throws Exception {
        File cached = new File(activity.getExternalCacheDir(), "apk/素材助手.apk");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), apk);
        AppUpdateDialog prompt = AppUpdateDialog.create(activity, 0, 0);
        prompt.show(false, 1, 2, "修复若干问题", url, MD5Util.getFileMD5(cached));
        // With a file matching the MD5 already in the cache, confirm starts the install without
        // any looper polling.
        view(prompt, "tv_confirm").performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The count prefix tells repeated identical toasts apart, for example "1 ..." then "2 ...".
     */
    private static String toast() {
        return ShadowToast.shownToastCount() + " " + ((TextView) ShadowToast.getLatestToast().getView()).getText();
    }

    /**
     * Polls up to 100 times 50 ms, about five seconds. If the dialog is still showing it returns
     * quietly, and the caller's next assertion fails.
     */
    private void waitUntilClosed(Dialog d) throws InterruptedException {
        for (int i = 0; i < 100 && d.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Idles before each check so a start posted to the main looper runs. It gives up with
     * AssertionError after about five seconds.
     */
    private Intent waitForInstall() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) return started;
            Thread.sleep(50);
        }
        throw new AssertionError("no install");
    }

    /**
     * Looks up the id by name with getIdentifier in the dialog context's package, so these tests
     * need no R class from the dialog's module.
     */
    static android.view.View view(Dialog d, String id) {
        return d.findViewById(d.getContext().getResources().getIdentifier(id, "id", d.getContext().getPackageName()));
    }

    static String text(Dialog d, String id) {
        return ((TextView) view(d, id)).getText().toString();
    }
}
