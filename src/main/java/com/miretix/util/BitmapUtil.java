/*
 * Converts and shrinks bitmaps and asks the media scanner to index files so gallery apps see them.
 * compressBitmap encodes to PNG repeatedly and scales down until the encoded size fits the limit
 * or the image is 1x1.
 */
package com.miretix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Description: 图片处理与相册刷新
 */
public class BitmapUtil {

    /**
     * 扫描文件，让相册（媒体库）显示新文件或移除已删除的文件
     */
    public static void updateGallery(Context context, File file) {
        // With null MIME types, the scanner infers the type from the file extension; the null
        // callback means no completion notice.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    /**
     * 把已下载的视频文件加入相册（媒体库）
     */
    public static void saveVideoToGallery(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"video/mp4"}, null);
    }

    /**
     * Drawable转Bitmap，非BitmapDrawable按固有尺寸绘制（至少1x1）
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // Returns the drawable's own backing bitmap, so changes to it affect the drawable.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Intrinsic size is -1 for drawables without one, such as a color, so taking the max with
        // 1 keeps createBitmap from getting zero or negative sizes.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 读取图片资源
     */
    public static Bitmap readBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * 按比例缩小图片，直到PNG大小不超过kb千字节
     */
    public static Bitmap compressBitmap(Bitmap bitmap, double kb) {
        Bitmap result = bitmap;
        while (true) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // PNG is lossless and ignores the quality value, so only fewer pixels reduce the size.
            result.compress(Bitmap.CompressFormat.PNG, 100, output);
            double size = output.size() / 1024.0;
            // The 1x1 check ends the loop when the image cannot shrink further, even if the limit
            // is still exceeded.
            if (size <= kb || (result.getWidth() == 1 && result.getHeight() == 1)) {
                return result;
            }
            // The PNG size follows the pixel count, so each side shrinks by the square root.
            double scale = Math.sqrt(kb / size) * 0.9;
            // Example: 400 KB against a 100 KB limit gives sqrt(0.25)*0.9 = 0.45, so 1000x800
            // becomes 450x360; the 0.9 factor aims just under the limit.
            int width = Math.max(1, (int) (result.getWidth() * scale));
            int height = Math.max(1, (int) (result.getHeight() * scale));
            result = Bitmap.createScaledBitmap(result, width, height, true);
        }
    }
}
