// Shared by the app's job tests: the server stand-in, a goods page server, main looper waits, toasts, SMS codes,
// screens.
package com.fenveria;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenveria.api.ApiListener;
import com.fenveria.api.ApiRequest;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenveria.app.JtbApp;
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
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import stubs.ApiServer;
import stubs.MediaProviderStandIn;

public final class AppRun {
    public static final byte[] PNG_A = png(40, 30), PNG_B = png(20, 20), MP4 = "mp4 bytes".getBytes();
    private static String host, base;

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
        start();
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

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true).get();
    }

    /** Idles the main looper for about a second, for work that leaves no sign when it is done. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++, Thread.sleep(40)) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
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
        Collections.sort(list);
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

    /** The server's base URL, e.g. http://127.0.0.1:18765/ */
    public static String host() {
        return host;
    }

    /** Points the app (already created from the manifest) at ApiServer, with no config loaded. */
    public static void start() throws Exception {
        host = ApiServer.start();
        OkhttpParam.setHost(host);
        OkhttpParam.clearToken();
        JtbApp.initApiConfigBean = null;
    }

    /** Idles the main looper (advancing its clock) until the condition holds; 20 s at most. */
    public static void idle(BooleanSupplier until) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !until.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", until.getAsBoolean());
    }

    public static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    public static String phone() {
        return "139" + (10000000 + (int) (Math.random() * 89999999));
    }

    /** Runs action and returns group 1 of what the server then prints matching regex. */
    public static String printed(Runnable action, String regex) throws InterruptedException {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        Pattern pattern = Pattern.compile(regex);
        System.setOut(new PrintStream(printed, true));
        try {
            action.run();
            idle(() -> pattern.matcher(printed.toString()).find());
        } finally {
            System.setOut(out);
        }
        Matcher m = pattern.matcher(printed.toString());
        m.find();
        return m.group(1);
    }

    /** Runs send (which makes the server send an SMS to phone) and reads the code it prints. */
    public static String smsCode(String phone, Runnable send) throws InterruptedException {
        return printed(send, "SMS code for " + phone + " .*: (\\d{6})");
    }

    public static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(host + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("token", CacheUtil.getToken()); // the app's, if it has one
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.getBytes("UTF-8"));
        }
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** An account on the server, made without the app. */
    public static void register(String phone, String psw) throws Exception {
        String code = smsCode(phone, () -> {
            try {
                post("api/sms/send", "type=register&phone=" + phone);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertTrue(post("api/user/register", "phone=" + phone + "&password=" + psw + "&code=" + code).contains("\"code\":0"));
    }

    /** Registers a new account and logs the app in with it through ApiRequest; returns the phone. */
    public static String loggedIn() throws Exception {
        String phone = phone();
        register(phone, "pw");
        ApiRequest.getInstance().login(phone, "pw", "default", new ApiListener<String>() {
            public void onSuccess(String data) {
            }

            public void onError(String method, String error) {
            }
        });
        idle(() -> !CacheUtil.getToken().isEmpty());
        return phone;
    }

    /** The launcher screen as a user opens it (agreement accepted on an earlier run), with its window focused. */
    public static MainActivity main() {
        CacheUtil.setProtocolStatement(true);
        return Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
    }

    /** The first view of that type in root's tree (depth first), or null. */
    public static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) return cls.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), cls);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps a tab of MainActivity's tab bar. */
    public static void tab(Activity main, int index) throws InterruptedException {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.thv_main)).getChildAt(1);
        tabs.getChildAt(index).performClick();
        idle(() -> true);
    }

    /** Simple name of the screen from's last startActivity asked for (taken off the list), or null. */
    public static String started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /** The screen from's last startActivity asked for, created the way the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(String.valueOf(intent), intent != null && intent.getComponent().getClassName().equals(cls.getName()));
        return Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true).get();
    }
}
