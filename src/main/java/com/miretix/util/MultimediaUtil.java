/*
 * Captures the device screen through the MediaProjection API, either as one Bitmap or as an MP4
 * recording with microphone audio, keeping all state in static fields. getAuthorization stores the
 * screen metrics and launches the system consent screen. The host activity must then forward its
 * onActivityResult arguments to initMultimedia, which builds the projection and sets the
 * permission flag that each capture method checks first. startScreenshot and toggleVideoRecord
 * each mirror the screen into a new virtual display that feeds an ImageReader or a MediaRecorder
 * surface. release frees both and clears the flags.
 */
package com.miretix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MultimediaUtil {
    private static Activity activity;
    private static boolean isPermission;  // 录屏授权
    private static boolean isMediaRecord; // 多媒体录制

    /**
     * Request code for the consent screen; initMultimedia accepts only a result carrying this
     * value. View.generateViewId returns a nonzero value not handed out before in this process.
     */
    private static int requestCodeId;

    private static MediaRecorder mediaRecorder; // 录屏工具
    private static MediaProjectionManager mpManager; // 录屏工具
    public static MediaProjection mProjection; // 录屏工具
    private static ImageReader imageReader;     // 截屏工具

    private static VirtualDisplay vdMediaRecord; // 录屏展示
    private static VirtualDisplay vdScreenshot;  // 截屏展示

    private static String filePath;
    /**
     * Screen size and density are captured when consent is requested, and the virtual displays,
     * the ImageReader and the video size all use them, so a later rotation does not change them.
     */
    private static int width;
    private static int height;
    private static int dpi;

    static {
        requestCodeId = View.generateViewId();
    }

    public static String getMediaPath() {
        return filePath;
    }

    public static boolean isAuthorization() {
        return isPermission;
    }

    /**
     * 申请屏幕捕获权限
     *
     * @param activity Activity对象
     * @return 当前状态
     */
    public static boolean getAuthorization(Activity activity) {
        // Once granted, returns at once without asking again or refreshing the stored activity or
        // metrics.
        if (isPermission) return true;
        MultimediaUtil.activity = activity;
        try {
            final DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
            dpi = metrics.densityDpi;
            mpManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            Intent captureIntent = mpManager.createScreenCaptureIntent();
            activity.startActivityForResult(captureIntent, requestCodeId);
            // True here means only that the consent screen was launched; whether the user agreed
            // is known only after initMultimedia runs.
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 多媒体初始化
     */
    public static boolean initMultimedia(int requestCode, int resultCode, Intent data) {
        // Any result that is not an OK for this request code, including one forwarded for another
        // request, sets isPermission false; mProjection is left as it was.
        if (resultCode == Activity.RESULT_OK && requestCode == requestCodeId && data != null && mpManager != null) {
            mProjection = mpManager.getMediaProjection(resultCode, data);
            // From Android 14 a projection needs a registered callback before createVirtualDisplay
            // is called, or that call throws; the callback does nothing else.
            mProjection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() { }
            }, null);

            System.err.println("授权成功");
            isPermission = true;
        } else {
            System.err.println("授权失败");
            isPermission = false;
        }
        return isPermission;
    }

    private static void initScreenshot() {
        // RGBA_8888 stores four bytes per pixel in the same in-memory order as
        // Bitmap.Config.ARGB_8888, so startScreenshot can copy the plane straight into a bitmap;
        // up to two images may be held.
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        vdScreenshot = createVirtualDisplay(imageReader.getSurface());
        try {
            // Blocks the calling thread for 100 ms so the new display can deliver a frame before
            // startScreenshot reads the reader.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static Bitmap startScreenshot() {
        if (!isPermission) {
            return null;
        }
        initScreenshot();
        // acquireLatestImage returns null when no frame has reached the reader within the short
        // wait in initScreenshot; the reader and display are then released and null returned.
        final Image image = imageReader.acquireLatestImage();
        if (image == null) {
            releaseScreenshot();
            return null;
        }
        final int w = image.getWidth();
        final int h = image.getHeight();
        final Image.Plane[] planes = image.getPlanes();
        final ByteBuffer buffer = planes[0].getBuffer();
        final int pixelStride = planes[0].getPixelStride();
        final int rowStride = planes[0].getRowStride();
        // Rows in the plane can be wider than the image. Example: w 1080, pixelStride 4, rowStride
        // 4352 gives rowPadding 4352 - 4320 = 32 bytes, so the bitmap is 1080 + 32 / 4 = 1088
        // pixels wide to match the buffer, and the crop that follows trims it back to 1080.
        final int rowPadding = rowStride - pixelStride * w;
        Bitmap bitmap = Bitmap.createBitmap(w + rowPadding / pixelStride, h, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h);
        image.close();
        bitmap.recycle();
        releaseScreenshot();
        return croppedBitmap;
    }

    private static void releaseScreenshot() {
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (vdScreenshot != null) {
            vdScreenshot.release();
            vdScreenshot = null;
        }
    }

    public static boolean toggleVideoRecord() {
        if (!isPermission) {
            return false;
        }
        // isMediaRecord follows the recorder: a failed start leaves none, and a stop always
        // releases it.
        if (!isMediaRecord) {
            startVideoRecord();
        } else {
            stopVideoRecord();
        }
        isMediaRecord = mediaRecorder != null;
        return isMediaRecord;
    }

    private static void startVideoRecord() {
        mediaRecorder = new MediaRecorder();
        // MediaRecorder needs its sources set before setOutputFormat and its encoders, rate and
        // size after it; other orders throw IllegalStateException. The MIC source requires
        // RECORD_AUDIO to be granted.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setVideoEncodingBitRate(5120000);
        mediaRecorder.setVideoFrameRate(30);
        mediaRecorder.setVideoSize(width, height);

        // Kept so getMediaPath reports where the current or last recording is written; it is an
        // empty string when there is no external cache directory.
        filePath = getFilePath();
        mediaRecorder.setOutputFile(filePath);

        try {
            mediaRecorder.prepare();
            // The recorder's input surface exists only after prepare, so the mirroring display is
            // created between prepare and start.
            vdMediaRecord = createVirtualDisplay(mediaRecorder.getSurface());
            mediaRecorder.start();
        } catch (IOException e) {
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    private static void stopVideoRecord() {
        if (mediaRecorder != null) {
            // The recorder is stopped before the display that feeds it is released. stop throws
            // when no data was recorded; the recorder is released all the same.
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (vdMediaRecord != null) {
            vdMediaRecord.release();
            vdMediaRecord = null;
        }
    }

    private synchronized static VirtualDisplay createVirtualDisplay(Surface surface) {
        // AUTO_MIRROR makes the virtual display show the contents of the default display, at the
        // size and density stored at consent time.
        return mProjection.createVirtualDisplay("Multimedia",
                width, height, dpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface,
                null, null);
    }

    public static void release() {
        // Flags are cleared first so later capture calls return early; capturing again needs a new
        // getAuthorization and initMultimedia pair.
        isPermission = false;
        isMediaRecord = false;
        releaseScreenshot();
        stopVideoRecord();
    }

    public static String getFilePath() {
        String innerDir = "";
        // do { } while (false) acts as a block that break can leave early.
        do {
            if (activity.getExternalCacheDir() == null) {
                System.err.println("sdcard不存在或不可用");
                break;
            }
            innerDir = String.format("%s/video/", activity.getExternalCacheDir().getAbsolutePath());
            // The file is named after the app label and a timestamp, as
            // label_yyyyMMdd_HH_mm_ss.mp4 inside a video folder of the external cache directory.
            String fileName = String.format("%s_%s.mp4", getAppName(), getTime());
            File file = new File(innerDir);
            if (!file.exists() || !file.isDirectory()) {
                if (!file.mkdirs()) {
                    System.err.println("创建文件目录失败");
                }
            }
            innerDir += fileName;
        } while (false);
        return innerDir;
    }

    private synchronized static String getAppName() {
        String strName = null;
        int labelRes = 0;
        try {
            labelRes = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(), 0).applicationInfo.labelRes;
            strName = activity.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strName;
    }

    private static String getTime() {
        long unixTime = System.currentTimeMillis();
        Date date = new Date(unixTime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.getDefault());
        return sdf.format(date);
    }

}
