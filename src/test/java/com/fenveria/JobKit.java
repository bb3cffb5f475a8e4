// Shared by the app's job tests (A1-A10): starts the app as a user does and serves a goods page.
package com.fenveria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenveria.ui.activitys.LookMaterialActivity;
import com.fenveria.ui.activitys.MainActivity;
import com.fenveria.utils.CacheUtil;
import com.miretix.okhttplib.OkhttpParam;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubs.ApiServer;
import stubs.MediaProviderStandIn;

public final class JobKit {
    public static final byte[] PNG_A = png(40, 30), PNG_B = png(20, 20), MP4 = "mp4 bytes".getBytes();
    private static String base;

    /** A goods page server: /goods (title, two imgs, a video), /gone (404), /slow (answers after 11 s). */
    public static synchronized String page(String path) throws Exception {
        if (base == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", ex -> {
                String p = ex.getRequestURI().getPath();
                byte[] body = p.equals("/a.png") ? PNG_A : p.equals("/b.png") ? PNG_B : p.equals("/v.mp4") ? MP4
                        : ("<html><head><title>好物 标题</title></head><body><img src=\"a.png\"><img src=\"/b.png\">"
                        + "<video src=\"v.mp4\"></video></body></html>").getBytes(StandardCharsets.UTF_8);
                if (p.equals("/slow")) {
                    try { Thread.sleep(11000); } catch (InterruptedException ignored) { }
                }
                ex.sendResponseHeaders(p.equals("/gone") ? 404 : 200, body.length);
                try (OutputStream out = ex.getResponseBody()) { out.write(body); }
            });
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        }
        return base + path;
    }

    /** The launcher screen, as StartApp starts it: setup() gives no window focus, which renderComplete waits for. */
    public static MainActivity launch() throws Exception {
        OkhttpParam.setHost(ApiServer.start());
        MediaProviderStandIn.register();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().windowFocusChanged(true).get();
    }

    /** A3: the link pasted on the home tab opens the material screen. */
    public static LookMaterialActivity openMaterial(String link) throws Exception {
        CacheUtil.setProtocolStatement(true);
        MainActivity main = launch();
        ((EditText) main.findViewById(R.id.et_link)).setText(link);
        main.findViewById(R.id.tv_access_to_material).performClick();
        return start(LookMaterialActivity.class, shadowOf(main).getNextStartedActivity());
    }

    public static <T extends android.app.Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true).get();
    }

    /** Idles the main looper (advancing its clock) until the condition holds; 20 s at most. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Idles the main looper for about a second, for work that leaves no sign when it is done. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++, Thread.sleep(40)) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    public static String toast() {
        return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    public static <F extends Fragment> F frag(FragmentActivity activity, Class<F> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        throw new AssertionError(cls.getSimpleName());
    }

    /** Contents of the files in a folder, sorted. */
    public static List<String> contents(String dir) throws Exception {
        List<String> list = new ArrayList<>();
        File[] files = new File(dir).listFiles();
        for (File f : files == null ? new File[0] : files) list.add(new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1));
        java.util.Collections.sort(list);
        return list;
    }

    public static void write(File file, byte[] bytes) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    private static byte[] png(int w, int h) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
