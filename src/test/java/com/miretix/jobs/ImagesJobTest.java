/*
 * Drives the image helpers end to end under Robolectric. GlideUtil fetches a PNG from a local
 * HttpServer. PictureViewer pages through PNGs saved to the cache directory. PictureSelectActivity
 * lists those PNGs from a media-store provider. The static images list links the last two steps:
 * Viewer and Media are created by the framework, so they read the saved paths from that list
 * rather than from the test instance. waitFor and tap pump the main looper so callbacks posted
 * there run between checks.
 */
package com.miretix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.miretix.glide.GlideUtil;
import com.miretix.image.PictureLookView;
import com.miretix.image.PictureSelectActivity;
import com.miretix.image.PictureViewer;
import com.miretix.library.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.MediaProviderStandIn;

// Job L19
@RunWith(RobolectricTestRunner.class)
public class ImagesJobTest {
    /**
     * Static so that the framework-built Viewer and Media can read it. The first test fills it in
     * save order, so index 0 is the only picture in a folder of its own.
     */
    private static final List<String> images = new ArrayList<>(); // DCIM/a, Camera/b, Camera/c
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void imagesLoadShowAndArePicked() throws Exception {
        // GlideUtil: an image from a local server into an ImageView, and as a file
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // The 40 by 20 bitmap is encoded once as PNG. The server sends these bytes, the downloaded
        // file's length is checked against their count, and the ratio the loader reports should be
        // 40 / 20 = 2.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, and the real port is read back when the URL is
        // built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /a.png has a handler, so the none.png request below gets the server's 404 and that
        // load fails.
        server.createContext("/a.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png";
        ImageView imageView = new ImageView(context);
        // One-element arrays let the callbacks, which can only capture effectively final locals,
        // hand values back to the test.
        float[] ratio = new float[1];
        // With the scale 0.5f, the 40-pixel-wide picture is expected to arrive 20 pixels wide,
        // while the reported ratio stays the source's 2.
        GlideUtil.getImg(context, url, 0.5f, (file, bmp, r) -> {
            imageView.setImageBitmap(bmp);
            ratio[0] = r;
        });
        File[] file = new File[1];
        GlideUtil.getFile(context, url, (f, bmp, r) -> file[0] = f);
        // The two loads finish on their own schedule, so waitFor keeps idling the main looper
        // until both callbacks have run.
        waitFor(() -> imageView.getDrawable() != null && file[0] != null);
        assertEquals(2f, ratio[0], 0f);
        assertEquals(20, imageView.getDrawable().getIntrinsicWidth());
        assertEquals(png.size(), file[0].length());
        // after onClear images load again; a load that fails answers with no bitmap
        GlideUtil.onClear(context);
        List<Bitmap> again = new ArrayList<>();
        // Both loads start before any waiting, so their callbacks can arrive in either order.
        GlideUtil.getImg(context, url, (f, bmp, r) -> again.add(bmp));
        GlideUtil.getImg(context, url.replace("a.png", "none.png"), (f, bmp, r) -> again.add(bmp));
        waitFor(() -> again.size() == 2);
        server.stop(0);
        // remove(null) drops the failed load's answer and returns true only if that answer was
        // there. The one entry left must then be the good bitmap, whatever the arrival order.
        assertTrue(again.remove(null) && again.get(0) != null);

        // PictureViewer pages through the pictures; a double tap zooms one in
        for (String name : new String[]{"DCIM/a.png", "Camera/b.png", "Camera/c.png"}) images.add(save(bitmap, name));
        // setup runs Viewer.onCreate, which hands the first two saved paths to the viewer.
        Viewer viewer = Robolectric.buildActivity(Viewer.class).setup().get();
        TextView indicator = viewer.findViewById(R.id.tv_indicator);
        // The indicator shows the first page of the two paths given.
        assertEquals("1/2", indicator.getText().toString());
        // The page is only touched once its progress bar is gone.
        waitFor(() -> viewer.findViewById(R.id.pb_load).getVisibility() == View.GONE);
        PictureLookView page = (PictureLookView) ((ViewGroup) viewer.findViewById(R.id.vp_image_viewer)).getChildAt(0);
        // Scale is compared as a ratio so that the starting fit scale does not matter. Two taps in
        // a row must multiply it by 2.5.
        float before = scale(page);
        tap(page);
        tap(page);
        assertEquals(2.5f, scale(page) / before, 0.01f);

        // PictureSelectActivity: images from the media store, grouped by folder, ticked and handed back
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        Picker picker = Robolectric.buildActivity(Picker.class).setup().get();
        TextView folder = picker.findViewById(R.id.tv_sel_name);
        // waitFor idles the main looper until the selected folder's name reads DCIM.
        waitFor(() -> "DCIM".equals(folder.getText().toString()));
        // the scan is handed over on the main thread, and the folder list is told of both folders
        assertEquals(2, ((ListView) ReflectionHelpers.getField(picker, "lvFolderPath")).getCount());
        GridView grid = picker.findViewById(R.id.gv_img_for_folder);
        // DCIM holds only a.png, while b and c sit in Camera.
        assertEquals(1, grid.getAdapter().getCount());
        // The item view is built straight from the adapter, and its tick icon is clicked.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_img_choice_item).performClick();
        assertEquals("已选1张", ((TextView) picker.findViewById(R.id.tv_sel_img_count)).getText().toString());
        // Picker allows one picture, so the single tick is the whole selection. Finish hands that
        // selection to getSelImageData and closes the screen.
        picker.findViewById(R.id.tv_sel_finish).performClick();
        assertEquals(images.subList(0, 1), picker.picked);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void glideTakesItsDiskCacheFromGlideUtil() {
        // The storage is reported as mounted before Glide is rebuilt, so a disk cache on external
        // storage can be created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Glide.tearDown(); // built anew, as at an app's start
        Glide.get(context);
        // The cache folder must exist as soon as Glide is built, before any image loads.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "FangLianBao/GlideCache").isDirectory());
    }

    /**
     * Writes the bitmap as PNG to the given relative path under the cache directory, creating
     * folders such as DCIM first, and returns the full path.
     */
    private String save(Bitmap bitmap, String name) throws Exception {
        File file = new File(context.getCacheDir(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * Polls up to 300 times, 20 ms apart (about 6 seconds), idling the main looper each round so
     * that posted callbacks run. The final assert fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Sends a down and an up 10 ms apart at (50, 50), then advances the main looper 50 ms so the
     * tap is handled. Two calls in a row therefore land well inside the double-tap window.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * The image matrix comes back as nine values, and MSCALE_X picks out the horizontal scale.
     */
    private static float scale(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * imgUrls must be set before super.onCreate runs, and it takes the first two saved paths from
     * the static list.
     */
    public static class Viewer extends PictureViewer {
        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            imgUrls = images.subList(0, 2).toArray(new String[0]);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onPageClickListener(View view, int position) { }
    }

    /**
     * Allows one picture, starts with none ticked (null), and keeps a copy of the list handed back
     * on finish in picked.
     */
    public static class Picker extends PictureSelectActivity {
        List<String> picked;

        protected void alreadyReachMaxCount() { }
        protected void getSelImageData(ArrayList<String> images) { picked = new ArrayList<>(images); }
        protected ArrayList<String> setAlreadySelImage() { return null; }
        protected int setLimitMaxCount() { return 1; }
        protected void setActionBarAndNatigateColor(LinearLayout actionBar, LinearLayout navigate) { }
    }

    /** The media store answering with the pictures the test saved. */
    public static class Media extends MediaProviderStandIn {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Every query argument is ignored. The answer is a single DATA column holding each
            // saved path in saved order.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : images) cursor.addRow(new Object[]{path});
            return cursor;
        }
    }
}
