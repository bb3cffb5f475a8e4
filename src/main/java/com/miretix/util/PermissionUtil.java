/*
 * Runtime-permission helpers for an Activity: asking for the dangerous permissions still missing,
 * checking a single one, and sending the user to the system overlay-permission screen. The two
 * requestPermission overloads build their candidate list differently, from the manifest or from
 * the caller plus a fixed set. Both keep only ungranted entries and pass them to
 * ActivityCompat.requestPermissions with request code 0, so the answer arrives in the activity's
 * onRequestPermissionsResult.
 */
package com.miretix.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 权限管理
 */
public class PermissionUtil {

    /**
     * 请求添加权限
     */
    public static void requestPermission(Activity activity) {
        // Uses every permission declared in the manifest and returns without a request when the
        // package can't be read or declares none.
        String[] permissions = getManifestPermission(activity);
        if (permissions == null) {
            return;
        }

        int i = 0;
        StringBuilder requestPermission = new StringBuilder();
        // Ungranted names are joined with commas and split again, which gives the same names in
        // manifest order; nothing is requested when all are granted.
        for (String s : permissions) {
            if (ContextCompat.checkSelfPermission(activity, s) != PackageManager.PERMISSION_GRANTED) {
                if (i == 0) {
                    requestPermission.append(s);
                } else {
                    requestPermission.append(",").append(s);
                }
                i++;
            }
        }
        if (!TextUtils.isEmpty(requestPermission)) {
            String[] newPermissions = requestPermission.toString().split(",");
            ActivityCompat.requestPermissions(activity, newPermissions, 0);
        }
    }

    /**
     * 请求添加权限
     */
    public static void requestPermission(Activity activity, String[] permissions) {
        //常规权限
        final String[] REQUEST_PERMISSIONS = new String[]{
                Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };

        // The caller's permissions come first, then the three fixed ones, and duplicates are kept.
        // Example: {CAMERA} becomes {CAMERA, INTERNET, WRITE_EXTERNAL_STORAGE,
        // READ_EXTERNAL_STORAGE}. INTERNET is a normal permission granted at install, so the
        // filter below always drops it.
        if (permissions != null && permissions.length != 0) {
            String[] newPermissions = new String[permissions.length + REQUEST_PERMISSIONS.length];
            System.arraycopy(permissions, 0, newPermissions, 0, permissions.length);
            System.arraycopy(REQUEST_PERMISSIONS, 0, newPermissions, permissions.length, REQUEST_PERMISSIONS.length);
            permissions = newPermissions;
        } else {
            permissions = REQUEST_PERMISSIONS;
        }

        int i = 0;
        StringBuilder requestPermission = new StringBuilder();
        for (String s : permissions) {
            if (ContextCompat.checkSelfPermission(activity, s) != PackageManager.PERMISSION_GRANTED) {
                if (i == 0) {
                    requestPermission.append(s);
                } else {
                    requestPermission.append(",").append(s);
                }
                i++;
            }
        }
        if (!TextUtils.isEmpty(requestPermission)) {
            String[] newPermissions = requestPermission.toString().split(",");
            // Request code 0 is shared with the other overload, so the result callback cannot tell
            // the two requests apart.
            ActivityCompat.requestPermissions(activity, newPermissions, 0);
        }
    }

    /**
     * 判断是否已经有权限了
     */
    public static boolean isHasPermission(Context context, String permissionName) {
        return (ContextCompat.checkSelfPermission(context, permissionName) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * 处理权限请求的结果
     * int[] grantResults = new int[] {
     * PackageManager.PERMISSION_GRANTED,
     * PackageManager.PERMISSION_DENIED,
     * PackageManager.PERMISSION_DENIED
     * };
     */
    public static void requestPermissionsResult(Activity activity, String[] permissions) {
        //请求等结果
        for (String s : permissions) {
            ContextCompat.checkSelfPermission(activity, s);
        }
    }

    /**
     * 特殊权限请求：需要跳转到软件信息界面去开启的权限
     */
    public static boolean requestSpecialPermission(Activity activity, String permissionName, int request_code) {
        // Below Android 6 nothing is launched and false is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //特殊权限的请求
            if (TextUtils.equals(permissionName, Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                    && Settings.canDrawOverlays(activity)) {
                // True only when the overlay permission is the one asked for and it is already
                // granted.
                return true;
            }
            // In every other case the overlay settings page for this package opens, whatever
            // permissionName is, and false is returned; the outcome reaches onActivityResult with
            // request_code, where Settings.canDrawOverlays must be checked again.
            Uri packageURI = Uri.parse("package:" + activity.getPackageName());
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageURI);
            activity.startActivityForResult(intent, request_code);
        }
        return false;
    }

    /**
     * 特殊权限请求：需要跳转到软件信息界面去开启的权限
     */
    public static boolean requestSpecialPermission(Activity activity, String permissionName, int request_code, boolean isEnterAuth) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //特殊权限的请求
            if (TextUtils.equals(permissionName, Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                    && Settings.canDrawOverlays(activity)) {
                // isEnterAuth only decides whether the settings page opens; the return value
                // matches the three-argument form, true just when overlay permission is asked for
                // and already held.
                if (isEnterAuth) {
                    Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageURI);
                    activity.startActivityForResult(intent, request_code);
                }
                return true;
            }
            if (isEnterAuth) {
                Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageURI);
                activity.startActivityForResult(intent, request_code);
            }
        }
        return false;
    }

    /**
     * 获取清单文件中的权限
     */
    public static String[] getManifestPermission(Activity activity) {
        PackageInfo packageInfo;
        try {
            // requestedPermissions is null when the manifest declares none; null is also returned
            // when the package info can't be found.
            packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (packageInfo != null) {
                return packageInfo.requestedPermissions;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
