/*
 * Reports where external storage is and whether it is mounted, and measures its free and total
 * capacity. The size methods first check that the storage is mounted, then take block size times
 * block count from StatFs, and pass the byte total to FormatUtil.getDecimalFormatSize to convert it to
 * the requested unit.
 */
package com.miretix.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 内存卡工具类
 */

public class MemoryCardUtil {

    /**
     * get SD card path
     */
    public static String getPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * check state is ready
     *
     * @return true or false
     */
    public static boolean checkState() {
        // Only the mounted state counts as ready. Read-only mounts and other states return false.
        return Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * get SD card free space
     *
     * @param fileUnit 转换的格式：Byte、KB、MB、GB、TB
     * @return free space
     */
    public static long getSDFreeSize(FormatUtil.FileUnit fileUnit) {

        if (!checkState()) {
            // -1 is returned directly without going through the unit conversion, so callers can
            // tell "not mounted" apart from a real size.
            return -1;
        }

        File path = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(path.getPath());
        // 获取单个数据块的大小(Byte)
        long blockSize = sf.getBlockSizeLong();
        // 空闲的数据块的数量
        long freeBlocks = sf.getAvailableBlocksLong();
        // 返回SD卡空闲大小
        return FormatUtil.getDecimalFormatSize(fileUnit, freeBlocks * blockSize);

    }

    /**
     * get SD card all space
     *
     * @param fileUnit 转换的格式：Byte、KB、MB、GB、TB
     * @return all space
     */
    public static long getSDAllSize(FormatUtil.FileUnit fileUnit) {

        // The same -1 sentinel as getSDFreeSize applies when storage is not mounted.
        if (!checkState()) {
            return -1;
        }

        File path = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(path.getPath());
        // 获取单个数据块的大小(Byte)
        long blockSize = sf.getBlockSizeLong();
        // 获取所有数据块数
        long allBlocks = sf.getBlockCountLong();
        // 返回SD卡大小
        return FormatUtil.getDecimalFormatSize(fileUnit, allBlocks * blockSize);
    }
}
