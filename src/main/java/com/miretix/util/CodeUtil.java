/*
 * Encodes a bitmap as lossless PNG bytes in memory; the quality value 100 has no effect for PNG.
 */
package com.miretix.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Description: 数据转换
 */
public class CodeUtil {

    /**
     * Bitmap转PNG字节数组
     */
    public static byte[] bmp2Byte(Bitmap bitmap) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        return output.toByteArray();
    }
}
