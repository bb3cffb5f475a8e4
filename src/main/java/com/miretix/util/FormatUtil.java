/*
 * Converts byte counts to larger units in three ways. The binary (1024) conversion returns a
 * double rounded to a chosen scale. The decimal (1000) conversion returns a truncated integer. The
 * string form picks the largest unit that keeps the value at or above 1.
 */
package com.miretix.util;

import java.math.BigDecimal;

/**
 * 格式化工具类
 *
 */
public class FormatUtil {

    public enum FileUnit {
        BYTE, KB, MB, GB, TB
    }

    public static double getFormatSize(FileUnit fileUnit, float size, int newScale) {
        // Divides by 1024 once per unit step in float arithmetic, then rounds half-up. For
        // example, 1536 with KB and scale 1 gives 1.5. A null unit leaves the size in bytes.
        if (fileUnit != null) {
            switch (fileUnit) {
                case BYTE:
                    break;
                case KB:
                    size = size / 1024;
                    break;
                case MB:
                    size = (size / 1024) / 1024;
                    break;
                case GB:
                    size = ((size / 1024) / 1024) / 1024;
                    break;
                case TB:
                    size = (((size / 1024) / 1024) / 1024) / 1024;
                    break;
            }
        }
        BigDecimal b = BigDecimal.valueOf(size);
        return b.setScale(newScale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static long getDecimalFormatSize(FileUnit fileUnit, long size) {
        if (fileUnit != null) {
            switch (fileUnit) {
                case BYTE:
                    break;
                case KB:
                    // Integer division truncates at each step. For example, 1999999 as MB becomes
                    // 1999 and then 1.
                    size = size / 1000;
                    break;
                case MB:
                    size = (size / 1000) / 1000;
                    break;
                case GB:
                    size = ((size / 1000) / 1000) / 1000;
                    break;
                case TB:
                    size = (((size / 1000) / 1000) / 1000) / 1000;
                    break;
            }
        }
        return size;
    }

    /**
     * @param size 字节数
     */
    public static String getAutoFormatSize(double size) {
        final double k = 1024;
        double kpb = size / k;
        // Values under 1024 come back unrounded in the double's own text, so 512 gives 512.0B.
        if (kpb < 1) {
            return size + "B";
        }

        double mpb = kpb / k;
        if (mpb < 1) {
            return new BigDecimal(Double.toString(kpb)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "K";
        }

        double gpb = mpb / k;
        if (gpb < 1) {
            return new BigDecimal(Double.toString(mpb)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
        }

        double tpb = gpb / k;
        if (tpb < 1) {
            return new BigDecimal(Double.toString(gpb)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }

        // Everything from 1024 GB upward stays in TB, since no larger unit exists.
        return new BigDecimal(tpb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }
}
