/*
 * Gathers app helpers: package queries for name, version and installed apps, clipboard copy, and
 * activity launches. init registers lifecycle callbacks that keep a weak reference to the most
 * recently created or resumed activity and clear it when that activity is destroyed. getActivity
 * can therefore return the activity without keeping it in memory, and it returns null before init.
 */
package com.miretix.util;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Description: 应用信息、剪贴板、页面跳转
 */
public class AppUtil {
    /**
     * Starts as an empty reference so get() returns null instead of failing before init.
     */
    private static WeakReference<Activity> currActivity = new WeakReference<>(null);

    /**
     * 在Application.onCreate中调用，记录当前（最近创建或回到前台的）Activity
     */
    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Setting it on create as well makes the activity known before its first resume.
                currActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Clears only when the destroyed activity is the current one; destroying a
                // background activity leaves the current one in place.
                if (currActivity.get() == activity) {
                    currActivity = new WeakReference<>(null);
                }
            }
        });
    }

    /**
     * 当前前台Activity，未init或没有时返回null
     */
    public static Activity getActivity() {
        return currActivity.get();
    }

    /**
     * 应用名称（清单中的label）
     */
    public static String getAppName(Context context) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        // Flag 0 requests no extra metadata; PackageManager resolves the label text.
        ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
        return pm.getApplicationLabel(info).toString();
    }

    /**
     * 查询失败时返回0
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 查询失败时返回""
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // NameNotFoundException is the only failure turned into null, which the version
            // getters map to 0 or "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 复制文字到剪贴板
     */
    public static void copyText(Context context, CharSequence text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // This replaces whatever was on the clipboard; "text" is the clip's description label.
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * 是否安装了该包名的应用
     */
    public static boolean isInstallApp(Context context, String packageName) {
        try {
            // Presence is decided only by whether the lookup throws; the returned info is
            // discarded.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 打开QQ与该号码的临时会话
     */
    public static void userQQTemporaryChat(Activity activity, String qq) {
        String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
        // startActivity throws ActivityNotFoundException if no installed app handles this scheme.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void gotoActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    /**
     * data的每一项作为extra传递（可为null），以requestCode启动
     */
    public static void gotoActivity(Activity activity, Class<?> cls, HashMap<String, Object> data, int requestCode) {
        Intent intent = new Intent(activity, cls);
        if (data != null) {
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                Object value = entry.getValue();
                // Parcelable is checked first because a value can be both. Everything else is cast
                // to Serializable, so a value that is neither throws ClassCastException, while
                // null passes the cast and is stored as a null extra.
                if (value instanceof Parcelable) {
                    intent.putExtra(entry.getKey(), (Parcelable) value);
                } else {
                    intent.putExtra(entry.getKey(), (Serializable) value);
                }
            }
        }
        // The result returns to activity.onActivityResult with this requestCode; a negative code
        // starts without expecting a result.
        activity.startActivityForResult(intent, requestCode);
    }
}
