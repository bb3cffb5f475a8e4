/*
 * Stores strings and Serializable objects as files, one directory per cache name under the app
 * cache directory and one file per key. get creates the directory, put overwrites the key's file,
 * and reads return null for a missing key or a failed read. String and object writes share one key
 * space, so a key must be read back the same way it was written.
 */
package com.miretix.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Description: 文件缓存，每个名称一个目录（cacheDir/名称），每个key一个文件
 */
public class ACache {
    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static ACache get(Context context, String cacheName) {
        File dir = new File(context.getCacheDir(), cacheName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new ACache(dir);
    }

    /**
     * 保存字符串，key即文件名
     */
    public void put(String key, String value) {
        // Opening without append truncates the file, so a put replaces any earlier value under the
        // key; IO errors are printed, not thrown.
        try (FileOutputStream out = new FileOutputStream(new File(cacheDir, key))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存可序列化对象
     */
    public void put(String key, Serializable value) {
        // Java serialization writes the whole object graph, so every field reachable from value
        // must be Serializable too.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(cacheDir, key)))) {
            out.writeObject(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 没有该key时返回null
     */
    public String getAsString(String key) {
        File file = new File(cacheDir, key);
        if (!file.isFile()) {
            return null;
        }
        // The buffer is sized from the file length. The loop keeps reading because one read may
        // return fewer bytes, and it stops at end of file.
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int off = 0;
            int len;
            while (off < data.length && (len = in.read(data, off, data.length - off)) != -1) {
                off += len;
            }
            // Decodes only the off bytes actually read, in case the file was shorter than its
            // reported length.
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 没有该key或读取失败时返回null
     */
    public Object getAsObject(String key) {
        File file = new File(cacheDir, key);
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // If the stored class's serialized form no longer matches, an IOException subtype is
            // thrown here and the result is null.
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 所有key，按名称排序
     */
    public ArrayList<String> getKeys() {
        ArrayList<String> keys = new ArrayList<>();
        // listFiles returns null when the directory is missing or unreadable, which gives an empty
        // list.
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                keys.add(file.getName());
            }
        }
        // The sort is by plain String order, so for example "a10" comes before "a2".
        Collections.sort(keys);
        return keys;
    }

    /**
     * 删除该名称下的所有缓存
     */
    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Subdirectories are not entered, and File.delete fails on a non-empty one, so
                // only plain files and empty folders go.
                file.delete();
            }
        }
    }
}
