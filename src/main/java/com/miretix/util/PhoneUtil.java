/*
 * Independent static helpers that read device and app facts or act on the device, such as root
 * detection, telephony and build details, calls and contact lookup, cache size and cleanup, CPU
 * data from /proc and /sys, memory totals and keeping the screen on. Most of them swallow their
 * errors and return a fallback such as false, "N/A", 1 or 0 instead of throwing. Two nested
 * classes keep state: Battery forwards battery broadcasts to a listener between register and
 * unregister, and AudioController remembers the music volume so a mute can be undone.
 */
package com.miretix.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.regex.Pattern;

public class PhoneUtil {
    /**
     * 是否已经root
     */
    public static boolean isRoot() {
        boolean rooted = false;
        try {
            // Reports rooted when an su binary exists in either of two system paths; any exception
            // leaves false.
            if ((!new File("/system/bin/su").exists()) && (!new File("/system/xbin/su").exists())) {
            } else {
                rooted = true;
            }
        } catch (Exception e) {
        }
        return rooted;
    }

    /**
     * 获取设备、SIM卡、手机号
     */
    public static String[] getBaseInfo(final Context context) {
        // Without READ_PHONE_STATE all six slots stay null. When permission is held, each empty
        // value becomes "0", so callers get no nulls in that case. From Android 10 the device and
        // subscriber ids, and from Android 11 the phone number without READ_PHONE_NUMBERS or
        // READ_SMS, are refused with a SecurityException, so they read as "0" there.
        String[] info = new String[6];
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return info;
        }
        String deviceId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? null : tm.getDeviceId();
        String subscriberId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? null : tm.getSubscriberId();
        String model = Build.MODEL;
        String brand = Build.BRAND;
        String version = Build.VERSION.RELEASE;
        String phoneNumber = null;
        try {
            phoneNumber = tm.getLine1Number();
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        // Slot order: 0 device id, 1 subscriber id, 2 model, 3 brand, 4 release version, 5 line
        // number.
        info[0] = TextUtils.isEmpty(deviceId) ? "0" : deviceId;
        info[1] = TextUtils.isEmpty(subscriberId) ? "0" : subscriberId;
        info[2] = TextUtils.isEmpty(model) ? "0" : model;
        info[3] = TextUtils.isEmpty(brand) ? "0" : brand;
        info[4] = TextUtils.isEmpty(version) ? "0" : version;
        info[5] = TextUtils.isEmpty(phoneNumber) ? "0" : phoneNumber;
        return info;
    }

    /**
     * 拨打电话
     */
    public static void callOut(final Activity activity, final String phoneNum) {
        // Without CALL_PHONE the method returns silently; with it, ACTION_CALL dials straight away
        // without the dialer's confirmation step.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Uri dataUri = Uri.parse("tel:" + phoneNum);
        Intent intent = new Intent(Intent.ACTION_CALL, dataUri);
        activity.startActivity(intent);
    }

    /**
     * 获取联系人
     */
    public static void startContactAct(final Activity activity, int request_code) {
        // The picked contact comes back to onActivityResult with request_code; that result Intent
        // is what getContactInfo expects.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        activity.startActivityForResult(intent, request_code);
    }

    public static HashMap<String, String> getContactInfo(final Context context, Intent intent) {
        HashMap<String, String> maps = new HashMap<>();
        ContentResolver resolver = context.getContentResolver();
        // intent.getData() is the URI of the picked contact; a null cursor makes the method return
        // null instead of a map.
        Cursor cursor = resolver.query(intent.getData(), null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            String username = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            maps.put("name", username);
            // The contact's _ID selects its rows in the phone table.
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
            if (phones != null) {
                while (phones.moveToNext()) {
                    String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // Each row overwrites the same key, so "phone" holds the last number read and
                    // is absent when the contact has none.
                    maps.put("phone", number);
                }
                phones.close();
            }
            cursor.close();
            return maps;
        }
        return null;
    }

    /**
     * 获取缓存大小
     */
    public static String getTotalCacheSize(Context context) {
        long cacheSize = getFolderSize(context.getCacheDir());
        // External cache counts only while external storage is mounted; the byte total goes to
        // FormatUtil for a readable string.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        return FormatUtil.getAutoFormatSize(cacheSize);
    }

    /**
     * 清除所有缓存
     */
    public static void clearAllCache(Context context) {
        //清除本地缓存
        deleteDir(context.getCacheDir());
        //清除SD卡缓存
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // deleteDir removes the cache directories themselves as well as their contents.
            deleteDir(context.getExternalCacheDir());
        }
    }

    /**
     * 递归删除文件
     */
    private static boolean deleteDir(File dir) {
        // Depth first: children are deleted before their directory, and the first failure stops
        // the walk and returns false, leaving the rest in place. A plain file skips the loop and
        // is deleted directly; null gives false.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir != null && dir.delete();
    }

    public static class Battery {

        /**
         * 电池状态
         */
        private BatteryReceiver batteryReceiver;

        private OnBatteryListener onBatteryListener;

        public Battery(OnBatteryListener onBatteryListener) {
            this.onBatteryListener = onBatteryListener;
        }

        public void registerReceiver(Context context) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            batteryReceiver = new BatteryReceiver();
            // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current state right after
            // registering and then every change until unregisterReceiver is called.
            context.registerReceiver(batteryReceiver, intentFilter);
        }

        public void unregisterReceiver(Context context) {
            context.unregisterReceiver(batteryReceiver);
        }

        class BatteryReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                // level and scale are passed raw, and the percentage is level * 100 / scale, so 45
                // of 100 gives 45. Both default to 0 when the extra is missing, so a listener must
                // guard against a scale of 0.
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 0);

                if (onBatteryListener != null) {
                    onBatteryListener.onBatteryInfo(level, scale);
                }
            }
        }

        public interface OnBatteryListener {
            void onBatteryInfo(int level, int scale);
        }
    }

    public static class AudioController {

        private AudioManager mAudioManager;

        private int streamVolume;

        public AudioController(Context context) {
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        public void setAudio(boolean isMute) {
            // The volume is read on the first call and kept once it is nonzero, then reused for
            // unmuting. Example: volume 7, setAudio(true) saves 7 and sets 0, and setAudio(false)
            // sets 7 again. If the volume is 0 on the first call, it is read again on the next
            // one.
            if (streamVolume == 0) {
                streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
            if (!isMute) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, AudioManager.FLAG_PLAY_SOUND);
            } else {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
            }
        }
    }

    public static String getCpuName() {
        final String CPUINFO_HARDWARE = "Hardware";
        String name = "N/A";
        try {
            FileReader fileReader = new FileReader("/proc/cpuinfo");
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains(CPUINFO_HARDWARE)) {
                    // The value is the text after the first colon with its leading space kept, so
                    // a line "Hardware : X" gives " X"; without a match the result stays "N/A".
                    name = line.split(":")[1];
                    break;
                }
            }
            bufferedReader.close();
        } catch (IOException ignored) {
        }
        return name;
    }

    public static String getMaxCpuFreq() {
        String result = "N/A";
        try {
            // Runs cat as a child process and reads its output in 24-byte chunks. Trimming strips
            // the newline and the zero bytes of an unfilled buffer, so 1800000 plus a newline
            // reads as "1800000", in kHz as the kernel reports it.
            String[] cmd = {"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};

            final ProcessBuilder processBuilder = new ProcessBuilder(cmd);
            Process process = processBuilder.start();
            InputStream inputStream = process.getInputStream();
            byte[] bytes = new byte[24];
            String output = "";
            while (inputStream.read(bytes) != -1) {
                output += new String(bytes);
            }
            inputStream.close();
            // keep the "N/A" fallback when nothing was read
            if (!output.trim().isEmpty()) {
                result = output;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result.trim();
    }

    public static String getMinCpuFreq() {
        String result = "N/A";
        try {
            // Same reading as getMaxCpuFreq, for the lowest frequency of cpu0.
            String[] cmd = {"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"};
            final ProcessBuilder processBuilder = new ProcessBuilder(cmd);
            Process process = processBuilder.start();
            InputStream inputStream = process.getInputStream();
            byte[] bytes = new byte[24];
            String output = "";
            while (inputStream.read(bytes) != -1) {
                output += new String(bytes);
            }
            inputStream.close();
            // keep the "N/A" fallback when nothing was read
            if (!output.trim().isEmpty()) {
                result = output;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result.trim();
    }

    public static String getCurCpuFreq() {
        String result = "N/A";
        try {
            FileReader fileReader = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            // Only the first line is read; it holds cpu0's current frequency in kHz.
            result = bufferedReader.readLine().trim();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int getCpuCount() {
        int count = 1;
        try {
            class CpuFilter implements FileFilter {
                public boolean accept(File pathname) {
                    // Matches cpu0, cpu1 ... cpu10 and up. If listing fails the count stays 1.
                    if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            }
            File dir = new File("/sys/devices/system/cpu/");
            // The directory also holds entries such as cpufreq and cpuidle, which the pattern
            // leaves out of the count.
            File[] files = dir.listFiles(new CpuFilter());
            count = files.length;
            return count;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    public static long getFolderSize(File file) {
        long size = 0;
        try {
            // Recurses into subdirectories and adds file lengths; a null argument or a directory
            // that can't be listed contributes 0, with the exception printed.
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    public static double getTotalMemory(final Context context, FormatUtil.FileUnit unit) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        // totalMem and availMem are byte counts; FormatUtil converts them to the requested unit.
        return FormatUtil.getFormatSize(unit, info.totalMem, 1);
    }

    public static double getAvailMemory(final Context context, FormatUtil.FileUnit unit) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return FormatUtil.getFormatSize(unit, info.availMem, 1);
    }

    /**
     * 屏幕常亮
     */
    public static void keepScreenBright(Activity activity) {
        // The flag holds only while this activity's window is visible.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
