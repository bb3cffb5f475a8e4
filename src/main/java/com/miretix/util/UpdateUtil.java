/*
 * Checks whether the installed app is older than a given version code, then downloads, verifies
 * and installs an APK. downloadApk first looks for a cached APK and installs it at once if its MD5
 * matches. Otherwise it downloads through OkhttpManager and draws progress into a RemoteViews
 * notification with id 1. A finished download is checked against the expected MD5 before
 * installNormal opens the system installer. The static OnUpdateProgress listener, when set,
 * receives success, progress text and errors.
 */
package com.miretix.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.content.FileProvider;

import com.miretix.library.R;
import com.miretix.okhttplib.OkhttpCallback;
import com.miretix.okhttplib.OkhttpManager;
import com.miretix.okhttplib.OkhttpParam;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.Call;

/**
 * Description: apk自动更新
 */
public class UpdateUtil {
    /**
     * Replaced on each downloadApk call. The download callback reads this static field, so a later
     * call changes which notification an earlier download updates.
     */
    private static NotificationUtil notificationUtil;
    private static OnUpdateProgress onUpdateProgress;

    public static void setOnUpdateProgress(OnUpdateProgress onUpdateProgress) {
        UpdateUtil.onUpdateProgress = onUpdateProgress;
    }

    public static synchronized boolean isNeedUpdate(Context context, int versionCode) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // Returns true only when the installed code is strictly lower: installed 5 against 6
            // gives true, and 6 against 6 gives false. An unknown package also gives false.
            if (packageInfo.versionCode < versionCode) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static synchronized void downloadApk(final Context context, String url, String md5) {
        // The app label becomes the file name, so the APK always lives at <external cache
        // dir>/apk/<label>.apk and every download of this app uses that one path.
        final String appName = context.getResources().getString(context.getApplicationInfo().labelRes);
        notificationUtil = new NotificationUtil(context, R.layout.downnotice);
        notificationUtil.setBuilder(false, false, "download");
        String parentPath = String.format("%s/apk/", context.getExternalCacheDir());
        File file = new File(parentPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        final String path = String.format("%s%s.apk", parentPath, appName);
        try {
            file = new File(path);
            String fileMD5 = getFileMD5(file);
            // A null MD5 means no file exists there yet. A cached file with the expected hash is
            // installed without downloading; any other file is deleted before the new download.
            if (!BaseUtil.isEmpty(fileMD5)) {
                if (fileMD5.equalsIgnoreCase(md5)) {
                    installNormal(context, file);
                    if (onUpdateProgress != null)
                        onUpdateProgress.onSuccess(file);
                    return;
                } else
                    FileUtil.delFileOrFolder(path);
            }
        } catch (NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        }

        OkhttpParam param = new OkhttpParam(url);
        OkhttpManager.ok().downloadFile(param, path, new OkhttpCallback.DownloadResult() {

            // Taken when the callback is built and refreshed on each progress event, so the reset
            // in onSuccess and onError acts on the latest views.
            private RemoteViews remoteViews = notificationUtil.getRemoteViews();

            @Override
            public void onSuccess(File file, String finalPath) {
                notificationUtil.cancel(1);
                remoteViews.setTextViewText(com.miretix.library.R.id.tv_rate, "0");
                remoteViews.setProgressBar(com.miretix.library.R.id.progress_bar, 100, 0, false);
                String downloadedMD5 = null;
                try {
                    // The downloaded file is hashed again. A read failure leaves the hash null,
                    // and that is handled as a mismatch.
                    downloadedMD5 = getFileMD5(file);
                } catch (NoSuchAlgorithmException | IOException e) {
                    e.printStackTrace();
                }
                if (downloadedMD5 == null || !downloadedMD5.equalsIgnoreCase(md5)) {
                    FileUtil.delFileOrFolder(path);
                    if (onUpdateProgress != null)
                        onUpdateProgress.onError(new IOException("Downloaded file does not match the expected MD5"), true);
                    return;
                }
                installNormal(context, file);
                if (onUpdateProgress != null)
                    onUpdateProgress.onSuccess(file);
            }

            @Override
            public void onProgress(long total, long current) {
                // Float division keeps the fraction: 512 of 2048 bytes gives 0.25, so percent is
                // 25 and rate is "25%".
                int percent = (int) (((float) current / total) * 100);
                String rate = percent + "%";
                remoteViews = notificationUtil.getRemoteViews();
                remoteViews.setTextViewText(com.miretix.library.R.id.tv_header, appName);
                remoteViews.setImageViewResource(com.miretix.library.R.id.iv_icon, context.getApplicationInfo().icon);
                remoteViews.setTextViewText(com.miretix.library.R.id.tv_rate, rate);
                remoteViews.setProgressBar(com.miretix.library.R.id.progress_bar, (int) total, (int) current, false);
                notificationUtil.send(1);
                if (onUpdateProgress != null)
                    onUpdateProgress.onLoading(rate);
            }

            @Override
            public void onError(Call call, Exception e) {
                notificationUtil.cancel(1);
                remoteViews.setTextViewText(com.miretix.library.R.id.tv_rate, "0");
                remoteViews.setProgressBar(com.miretix.library.R.id.progress_bar, 100, 0, false);
                if (onUpdateProgress != null)
                    onUpdateProgress.onError(e, true);
            }
        });
    }

    public static synchronized void installNormal(Context context, File file) {
        //设置intent的Action属性
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the Context may not be an Activity, and starting an Activity from such a
        // Context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 大于等于版本24（7.0）的场合
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //临时添加一个调用其他程序的权限
            Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        //执行意图进行安装
        context.startActivity(intent);
    }

    private static String getFileMD5(File file) throws NoSuchAlgorithmException, IOException {
        if (!file.isFile())
            return null;
        MessageDigest digest;
        byte[] buffer = new byte[1024];
        int length;
        digest = MessageDigest.getInstance("MD5");
        FileInputStream in = new FileInputStream(file);
        // Reads in 1024-byte chunks, so a large APK is never held whole in memory.
        while ((length = in.read(buffer, 0, 1024)) != -1)
            digest.update(buffer, 0, length);
        in.close();
        BigInteger bigInt = new BigInteger(1, digest.digest());
        // BigInteger drops leading zero bytes, so %032x pads the result back to 32 hex digits.
        // Without it, a digest starting with a zero byte would give fewer digits and never match.
        return String.format("%032x", bigInt);
    }

    public interface OnUpdateProgress {

        void onSuccess(File file);

        void onLoading(String rate);

        /**
         * isOnCallback is true on both error paths in downloadApk.
         */
        void onError(Throwable ex, boolean isOnCallback);
    }
}
