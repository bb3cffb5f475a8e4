// Shared by the app's job tests: the server stand-in, main looper waits, toasts, SMS codes, screens.
package com.fenveria;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenveria.api.ApiListener;
import com.fenveria.api.ApiRequest;
import com.fenveria.app.JtbApp;
import com.fenveria.ui.activitys.MainActivity;
import com.fenveria.utils.CacheUtil;
import com.miretix.okhttplib.OkhttpParam;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AppRun {
    private static String host;

    /** The server's base URL, e.g. http://127.0.0.1:18765/ */
    public static String host() {
        return host;
    }

    /** Points the app (already created from the manifest) at ApiServer, with no config loaded. */
    public static void start() throws Exception {
        host = stubs.ApiServer.start();
        OkhttpParam.setHost(host);
        OkhttpParam.clearToken();
        JtbApp.initApiConfigBean = null;
    }

    public static void idle(BooleanSupplier until) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !until.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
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
