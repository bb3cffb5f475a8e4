// Job L3
package com.miretix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import okio.Okio;
import stubs.MediaProviderStandIn;

/**
 * Robolectric supplies the app context, preferences, the cache directory and external storage.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageJobTest {
    final Context app = RuntimeEnvironment.getApplication();

    /**
     * Writes the text with the platform default charset into the cache directory, replacing any
     * file of that name.
     */
    File temp(String name, String text) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
        return file;
    }

    @Test
    public void storesPrefsCacheFilesAndMedia() throws Exception {
        // The default preferences file and the one named "user" are separate: the token saved in
        // "user" is not seen in the default file.
        SPUtil.get(app).setSP("agreed", true);
        SPUtil.get(app, "user").setSP("token", "t1");
        assertTrue(SPUtil.get(app).getBoolean("agreed", false));
        assertEquals("t1", SPUtil.get(app, "user").getString("token", null));
        assertNull(SPUtil.get(app).getString("token", null));

        ACache cache = ACache.get(app, "config");
        cache.put("b", "文字");
        cache.put("a", new ArrayList<>(Arrays.asList(1, 2)));
        // A new ACache.get with the same name reads the same stored entries.
        assertEquals("文字", ACache.get(app, "config").getAsString("b"));
        assertEquals(Arrays.asList(1, 2), cache.getAsObject("a"));
        // The keys come back as a, b even though b was stored first.
        assertEquals(Arrays.asList("a", "b"), cache.getKeys());
        cache.clear();
        assertTrue(cache.getKeys().isEmpty());
        assertNull(cache.getAsString("b"));

        // The file holds only the three bytes "png"; the copy helpers never decode it.
        File img = temp("img.png", "png");
        String dir = FileUtil.createDir(app, "images");
        // The copy creates the sub folder. getFiles later finds sub/old_img.png, new.png and
        // old.mp4, so it looks inside subfolders: the prefix "old" with ".png" matches one file,
        // and empty prefix and suffix match all three.
        FileUtil.copyFile(img, "old_img.png", dir + "/sub");
        String saved = FileUtil.saveImgByPictures(app, img, "new.png", "images");
        assertEquals(dir + File.separator + "new.png", saved);
        temp("v.mp4", "mp4");
        FileUtil.copyFile(new File(app.getCacheDir(), "v.mp4"), "old.mp4", dir);
        assertEquals(Arrays.asList("old_img.png"), names(FileUtil.getFiles(new File(dir), "old", ".png")));
        assertEquals(3, FileUtil.getFiles(new File(dir), "", "").size());
        // The folder is removed together with what it contains.
        FileUtil.delFileOrFolder(dir);
        assertFalse(new File(dir).exists());

        // The FileNewUtil calls below go through the content resolver, which needs
        // MediaProviderStandIn registered first.
        MediaProviderStandIn.register();
        String appName = AppUtil.getAppName(app);
        String pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
        // The path is public Pictures, then the app name, then imgs.
        assertEquals(pictures + "/" + appName + "/imgs", FileNewUtil.createDir(app, Environment.DIRECTORY_PICTURES, "imgs"));
        assertTrue(new File(pictures, appName + "/imgs").isDirectory());
        // The returned Uri reads back the same "png" bytes.
        Uri uri = FileNewUtil.saveImgByPictures(app, img, "p.png", "imgs");
        try (okio.BufferedSource in = Okio.buffer(Okio.source(app.getContentResolver().openInputStream(uri)))) {
            assertEquals("png", in.readUtf8());
        }
        // An empty sub folder puts the file straight under DCIM and the app name.
        FileNewUtil.saveImgByDCIM(app, img, "d.png", "");
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), appName + "/d.png").isFile());
        FileNewUtil.saveVideoFile(app, new File(app.getCacheDir(), "v.mp4"), "v.mp4", "videos");
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), appName + "/videos/v.mp4").isFile());
        // A source file that does not exist gives null.
        assertNull(FileNewUtil.saveImgByPictures(app, new File(app.getCacheDir(), "gone.png"), "g.png", "imgs")); // nothing to copy
        // The path given is relative, starting with the public directory name.
        FileNewUtil.deleteFile(app, Environment.DIRECTORY_PICTURES + "/" + appName + "/imgs");
        assertFalse(new File(pictures, appName + "/imgs/p.png").exists());

        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), MemoryCardUtil.getPath());
        // While external storage is not mounted, the free size is -1.
        assertEquals(-1, MemoryCardUtil.getSDFreeSize(FormatUtil.FileUnit.KB));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(MemoryCardUtil.checkState());
        // With 4096-byte shadow blocks, total = 1000 × 4096 = 4,096,000 bytes, which is 4096 KB
        // here at 1000 per KB. Free = 250 available blocks × 4096 = 1,024,000; the 400 free blocks
        // are not used.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 250);
        assertEquals(4096000 / 1000, MemoryCardUtil.getSDAllSize(FormatUtil.FileUnit.KB));
        assertEquals(1024000, MemoryCardUtil.getSDFreeSize(FormatUtil.FileUnit.BYTE));
    }

    /**
     * Keeps the files' names in the order getFiles returned them.
     */
    static ArrayList<String> names(ArrayList<File> files) {
        ArrayList<String> names = new ArrayList<>();
        for (File f : files) names.add(f.getName());
        return names;
    }
}
