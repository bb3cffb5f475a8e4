/*
 * Works on files under external storage. It creates an app folder, searches a tree by name,
 * copies, deletes recursively, and saves an image by copying it into the folder createDir returns.
 * IO errors while copying are printed and swallowed, so callers get no failure signal.
 */
package com.miretix.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Description: 文件操作（android 10以前，直接使用外部存储路径）
 */
public class FileUtil {

    /**
     * 在外部存储的 包名/sub 下创建目录
     *
     * @return 目录的完整路径
     */
    public static String createDir(Context context, String sub) {
        // Example: package p and sub "img" give <external storage>/p/img; sub may contain
        // separators to create deeper levels.
        File dir = new File(Environment.getExternalStorageDirectory(), context.getPackageName() + File.separator + sub);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 查找目录及其子目录中名称包含nameContains、以suffix结尾的文件（suffix为""时不限）
     *
     * @return 目录不存在时返回空列表
     */
    public static ArrayList<File> getFiles(File dir, String nameContains, String suffix) {
        ArrayList<File> list = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files == null) {
            return list;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Recurses depth-first into subfolders; folders themselves are never added,
                // whatever their names.
                list.addAll(getFiles(file, nameContains, suffix));
            } else if (file.getName().contains(nameContains) && file.getName().endsWith(suffix)) {
                list.add(file);
            }
        }
        return list;
    }

    /**
     * 复制文件到destDir/newName，目录不存在时创建
     */
    public static void copyFile(File file, String newName, String destDir) {
        File dir = new File(destDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try (InputStream in = new FileInputStream(file);
             OutputStream out = new FileOutputStream(new File(dir, newName))) {
            // Copies 1 KB at a time, and writing only len bytes keeps a short final read from
            // copying stale buffer data.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除文件，或删除目录及其中所有内容
     */
    public static void delFileOrFolder(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        // listFiles is null for a plain file, which skips the loop. Children are deleted first
        // because a folder must be empty to be deleted.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * 保存图片到createDir(context, sub)目录下，文件名为name
     *
     * @return 保存后的完整路径
     */
    public static String saveImgByPictures(Context context, File file, String name, String sub) {
        String dir = createDir(context, sub);
        copyFile(file, name, dir);
        return dir + File.separator + name;
    }
}
