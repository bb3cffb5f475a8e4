// Jobs A7 A8
package com.fenveria.ui.fragments.material;

import static com.fenveria.AppRun.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenveria.R;
import com.fenveria.app.JtbApp;
import com.fenveria.ui.activitys.LookMaterialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoCopyJobTest {

    @Test
    public void videoTabPreviewsTheFirstFramePlaysAndSavesWithProgress() throws Exception {
        // Registers a 160x90 bitmap as the frame at time 1 of page("v.mp4"), the video that the
        // goods page links to.
        ShadowMediaMetadataRetriever.addFrame(page("v.mp4"), new HashMap<>(), 1, Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888));
        View tab = loaded();
        ImageView frame = tab.findViewById(R.id.iv_first_frame);
        // The frame arrives after the fetch, so the test waits for the drawable before measuring
        // it.
        idle(() -> frame.getDrawable() != null);
        assertEquals(160, ((BitmapDrawable) frame.getDrawable()).getBitmap().getWidth());
        View video = tab.findViewById(R.id.vv_video_load);
        // The video view keeps the frame's 160:90 ratio, so a width of 320 gives a height of 180.
        assertEquals((int) (video.getLayoutParams().width / (160 / 90f)), video.getLayoutParams().height);

        // Play hides both the frame and the play button.
        tab.findViewById(R.id.iv_play_video).performClick();
        assertEquals(View.GONE, frame.getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.iv_play_video).getVisibility());

        tab.findViewById(R.id.tv_save).performClick();
        // Saving shows a progress dialog with a progress bar. The dialog closes once the success
        // toast appears, and the file holds the MP4 bytes.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertNotNull(progress.findViewById(R.id.rpb_progress));
        idle(() -> "保存成功".equals(toast()));
        assertFalse(progress.isShowing());
        assertEquals(Arrays.asList(new String(MP4, "ISO-8859-1")), contents(JtbApp.videoDownPath));
    }

    @Test
    public void aVideoWithoutAReadableFrameStillShowsAndPlays() throws Exception {
        // No frame is registered in this test, so the retriever has none to return.
        View tab = loaded();
        ImageView frame = tab.findViewById(R.id.iv_first_frame);
        idle(() -> tab.findViewById(R.id.vv_video_load).getVisibility() == View.VISIBLE);
        settle(); // the frame task comes back with nothing
        assertNull(frame.getDrawable());
        // Play still hides the empty preview.
        tab.findViewById(R.id.iv_play_video).performClick();
        assertEquals(View.GONE, frame.getVisibility());
    }

    @Test
    public void aVideoTheRetrieverCannotReadStopsNothing() throws Exception {
        // a device's retriever throws for a source it cannot read (a dropped link, a broken file)
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(page("v.mp4"), new HashMap<>()), new RuntimeException("setDataSource failed"));
        // Any throwable that reaches the default handler on any thread is recorded while the
        // screen loads and settles.
        List<Throwable> crashes = new ArrayList<>();
        // The handler is set back to null afterwards, so later tests run without this collector.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        loaded();
        settle();
        Thread.setDefaultUncaughtExceptionHandler(null);
        // The retriever's exception must not reach the uncaught handler.
        assertEquals(Arrays.asList(), crashes);
    }

    @Test
    public void saveAfterALinkWithoutAVideoDownloadsNothing() throws Exception {
        LookMaterialActivity screen = openMaterial(page("goods"));
        idle(() -> "获取成功".equals(toast()));
        // Toasts are reset after each fetch so the checks below see only what save does.
        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.et_link)).setText(page("b.png")); // an image, no page: no video
        screen.findViewById(R.id.tv_access_to_material).performClick();
        idle(() -> "获取成功".equals(toast()));
        ShadowToast.reset();
        // Without a video, save shows no toast and writes no file.
        frag(screen, VideoLoadFrag.class).getView().findViewById(R.id.tv_save).performClick();
        settle();
        assertNull(toast());
        assertEquals(Arrays.asList(), contents(JtbApp.videoDownPath));
    }

    @Test
    public void copyTabCopiesTheTitle() throws Exception {
        LookMaterialActivity screen = openMaterial(page("goods"));
        idle(() -> "获取成功".equals(toast()));
        // The copy tab's save button puts the title text on the clipboard and toasts the copy
        // message.
        frag(screen, CopyCaseFrag.class).getView().findViewById(R.id.tv_save).performClick();
        ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        assertEquals("好物 标题", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", toast());
    }

    /**
     * Opens the goods page, waits for success, and returns the video tab's root view. Toasts are
     * not reset, so callers wait only for later events.
     */
    static View loaded() throws Exception {
        LookMaterialActivity screen = openMaterial(page("goods"));
        idle(() -> "获取成功".equals(toast()));
        return frag(screen, VideoLoadFrag.class).getView();
    }
}
