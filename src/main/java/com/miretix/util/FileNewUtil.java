/*
 * Saves files into shared media folders through MediaStore, using the RELATIVE_PATH column and the
 * primary external volume introduced in Android 10 (API 29). Each method builds a path of the form
 * <top folder>/<app name, or package name if lookup fails>/<optional sub path>. It then inserts a
 * row into the collection for that media type, and for saves copies a temp file into the returned
 * Uri through saveToExternal. Callers get back either the Uri, with null on failure, or a path
 * string.
 */
package com.miretix.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * description:android 10之后使用无需权限 沙盒 相关存储
 */
public class FileNewUtil {

    /**
     * 创建一个目录返回文件路径
     *
     * @param context 上下文
     * @param dirType 文件夹类型
     * @param path    路径
     * @return 返回文件夹路径
     */
    public static String createDir(Context context, String dirType, String path) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        // Example: dirType "Pictures", app name "Demo", path "cache" gives "Pictures/Demo/cache".
        // The package name is the fallback when AppUtil cannot resolve a name.
        String relativePath = dirType + File.separator;
        try {
            relativePath += AppUtil.getAppName(context);
        } catch (PackageManager.NameNotFoundException e) {
            relativePath += context.getPackageName();
        }
        relativePath += (File.separator + path);
        Uri external;
        // The MediaStore collection is chosen to match the folder: DCIM and Pictures map to
        // images, Movies to video, Music to audio.
        if (BaseUtil.equals(dirType, Environment.DIRECTORY_DCIM)
                || BaseUtil.equals(dirType, Environment.DIRECTORY_PICTURES)) {
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath);
            external = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        } else if (BaseUtil.equals(dirType, Environment.DIRECTORY_MOVIES)) {
            contentValues.put(MediaStore.Video.Media.RELATIVE_PATH, relativePath);
            external = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        } else if (BaseUtil.equals(dirType, Environment.DIRECTORY_MUSIC)) {
            contentValues.put(MediaStore.Audio.Media.RELATIVE_PATH, relativePath);
            external = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        } else if (BaseUtil.equals(dirType, Environment.DIRECTORY_DOWNLOADS)) {
            contentValues.put(MediaStore.Downloads.RELATIVE_PATH, relativePath);
            external = MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        } else {
            // Any other folder type goes to the Downloads collection, while the path still starts
            // with the given dirType.
            contentValues.put(MediaStore.Downloads.RELATIVE_PATH, relativePath);
            external = MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        }

        // The inserted Uri is discarded. The returned string swaps dirType for the public
        // directory's absolute path, so "Pictures/Demo/cache" becomes "<public Pictures
        // dir>/Demo/cache".
        contentResolver.insert(external, contentValues);
        //返回完整路径
        return relativePath.replace(dirType, Environment.getExternalStoragePublicDirectory(dirType).getPath());
    }

    /**
     * 使用Context保存图片文件数据到Environment.DIRECTORY_PICTURES目录
     *
     * @param context  上下文
     * @param tempFile 缓存目录
     * @param fileName 文件名
     * @param dirPath  目录二次扩展地址
     * @return 返回文件Uri
     */
    public static Uri saveImgByPictures(Context context, File tempFile, String fileName, String dirPath) {
        return saveImgFile(context, tempFile, Environment.DIRECTORY_PICTURES, fileName, dirPath);
    }

    /**
     * 使用Context保存图片文件数据到Environment.DIRECTORY_DCIM目录
     *
     * @param context  上下文
     * @param tempFile 缓存目录
     * @param fileName 文件名
     * @param dirPath  目录二次扩展地址
     * @return 返回文件Uri
     */
    public static Uri saveImgByDCIM(Context context, File tempFile, String fileName, String dirPath) {
        return saveImgFile(context, tempFile, Environment.DIRECTORY_DCIM, fileName, dirPath);
    }

    /**
     * 使用Context保存图片文件数据到Environment.DIRECTORY_PICTURES或Environment.DIRECTORY_DCIM目录
     *
     * @param context    上下文
     * @param tempFile   缓存目录
     * @param saveDir    保存位置Environment.DIRECTORY_PICTURES或Environment.DIRECTORY_DCIM
     * @param fileName   文件名
     * @param secondPath 目录二次扩展地址
     * @return 返回文件Uri，保存位置不支持或保存失败时返回null
     */
    private static Uri saveImgFile(Context context, File tempFile, String saveDir, String fileName, String secondPath) {
        // Only DCIM and Pictures are accepted here; any other saveDir returns null without
        // inserting anything.
        if (BaseUtil.equals(saveDir, Environment.DIRECTORY_DCIM) || BaseUtil.equals(saveDir, Environment.DIRECTORY_PICTURES)) {
            String relativePath = saveDir + File.separator;
            try {
                relativePath += AppUtil.getAppName(context);
            } catch (PackageManager.NameNotFoundException e) {
                relativePath += context.getPackageName();
            }
            // An empty secondPath adds no extra segment, so the file lands directly in
            // "Pictures/<app>"; "shots" gives "Pictures/<app>/shots".
            relativePath = BaseUtil.isEmpty(secondPath) ? relativePath : relativePath + File.separator + secondPath;
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName); //设置文件名
            contentValues.put(MediaStore.MediaColumns.TITLE, fileName);
            // A wildcard MIME type is stored; the Images collection chosen below is what places
            // the row among images.
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/*"); //设置文件类型
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath); //外部目录，外部文件夹
            Uri external = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            // insert can return null; that, or a failed copy, returns null.
            Uri insertUri = contentResolver.insert(external, contentValues);//example:Insert into MediaProvider Database
            return saveToExternal(tempFile, contentResolver, insertUri) ? insertUri : null;
        } else {
            return null;
        }
    }

    /**
     * 使用Context保存视频文件数据到video/movies目录
     *
     * @param context  上下文
     * @param tempFile 缓存目录
     * @param fileName 文件名
     * @param dirPath  目录二次扩展地址
     * @return 返回文件Uri，保存失败时返回null
     */
    public static Uri saveVideoFile(Context context, File tempFile, String fileName, String dirPath) {
        String relativePath = Environment.DIRECTORY_MOVIES + File.separator;
        try {
            relativePath += AppUtil.getAppName(context);
        } catch (PackageManager.NameNotFoundException e) {
            relativePath += context.getPackageName();
        }
        // Same path rule as for images, but rooted at Movies, so dirPath "clips" gives
        // "Movies/<app>/clips".
        relativePath = BaseUtil.isEmpty(dirPath) ? relativePath : relativePath + File.separator + dirPath;
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName); //设置文件名
        contentValues.put(MediaStore.MediaColumns.TITLE, fileName);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/*"); //设置文件类型
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath); //外部目录，外部文件夹
        Uri external = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        Uri insertUri = contentResolver.insert(external, contentValues);//example:Insert into MediaProvider Database
        return saveToExternal(tempFile, contentResolver, insertUri) ? insertUri : null;
    }

    private static boolean saveToExternal(File tempFile, ContentResolver contentResolver, Uri insertUri) {
        // A failed insert means there is nowhere to write, so false is returned before any stream
        // is opened.
        if (insertUri == null) return false;
        boolean saved = false;
        FileInputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(tempFile);//input是原文件
            outputStream = contentResolver.openOutputStream(insertUri);
            byte[] buffer = new byte[1024];//buffer用于存取读到的数据
            int len;
            // Copies in 1024-byte chunks until read returns -1 at end of file.
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
            // Set only after the whole copy and flush finish; any IOException before this leaves
            // it false.
            saved = true;
        } catch (IOException e) {
            LogUtil.e(e.getMessage());
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                LogUtil.e(e.getMessage());
                // A failed close also counts as a failed save, so callers get null even though
                // every byte was written.
                saved = false;
            }
        }
        return saved;
    }

    public static void deleteFile(Context context, String relativePath) {
        if (!TextUtils.isEmpty(relativePath)) {
            Uri external = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            // Deletes every image row whose RELATIVE_PATH equals the argument exactly, so all
            // images in that folder go at once; it must match the stored form, such as
            // "Pictures/Demo/shots/" with the trailing separator MediaStore keeps.
            context.getContentResolver().delete(external, MediaStore.MediaColumns.RELATIVE_PATH + "=?", new String[]{relativePath});
        }
    }

}
