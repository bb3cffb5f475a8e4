/*
 * Converts Android color ints to hex text and rebuilds a color with a new alpha.
 */
package com.miretix.util;

import android.graphics.Color;

/**
 * <p>这是一个颜色校验工具</p>
 */

public class ColorUtil {

    /**
     * 将argb的颜色编码转16进制
     *
     * @param color 颜色
     * @return 返回编码
     */
    public static String toHexEncode(int color) {
        StringBuilder sb = new StringBuilder();
        String R, G, B;
        // Alpha is dropped and each channel is padded to two upper-case digits, so 0xFF0A0B0C
        // gives "#0A0B0C".
        R = Integer.toHexString(Color.red(color));
        G = Integer.toHexString(Color.green(color));
        B = Integer.toHexString(Color.blue(color));
        R = R.length() == 1 ? "0" + R : R;
        G = G.length() == 1 ? "0" + G : G;
        B = B.length() == 1 ? "0" + B : B;
        sb.append("#").append(R.toUpperCase()).append(G.toUpperCase()).append(B.toUpperCase());
        return sb.toString();
    }

    /**
     * 改变透明度
     *
     * @param alpha 透明度
     * @param color 初始颜色
     * @return 返回指定透明度颜色值
     */
    public static int addAlpha(float alpha, int color) {
        // Alpha is clamped to 0–255 and replaces the original alpha; 0.5 gives 127, so the top
        // byte becomes 0x7F.
        int alphaInt = Math.min(255, Math.max(0,(int)(alpha*255)));
        return (color & 0xffffff) + (alphaInt << 24);
    }
}
