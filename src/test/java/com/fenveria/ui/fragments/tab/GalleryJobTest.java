// Jobs A9 A10
package com.fenveria.ui.fragments.tab;

import static com.fenveria.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenveria.R;
import com.fenveria.app.JtbApp;
import com.fenveria.ui.activitys.MainActivity;
import com.fenveria.ui.activitys.VideoActivity;
import com.fenveria.ui.adaters.GalleryAdapter;
import com.fenveria.utils.ProjectUtil;
import com.miretix.dialog.ImageLookDialog;
import com.miretix.util.AppUtil;
import com.miretix.widget.HookCheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GalleryJobTest {
    MainActivity main;
    String p1, p2, p3;

    /** Saved files, oldest first, then the gallery tab. */
    RecyclerView gallery() throws Exception {
        // Calling this first is required: it sets main and p1 to p3, which the tests read after it
        // returns.
        main = launch();
        // The modification times of 1000, 2000 and 3000 seconds make p1 the oldest and p3 the
        // newest. Listed newest first, row 0 is p3 (png), row 1 is p2 (mp4) and row 2 is p1 (png).
        p1 = save(JtbApp.imgDownPath + "/集图宝_1.png", PNG_A, 1000);
        p2 = save(JtbApp.videoDownPath + "/集图宝_2.mp4", MP4, 2000);
        p3 = save(JtbApp.imgDownPath + "/集图宝_3.png", PNG_B, 3000);
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.thv_main)).getChildAt(1)).getChildAt(1).performClick();
        // Waiting until all three rows are bound means later item() calls find them without
        // waiting for the first layout.
        idle(() -> main.findViewById(R.id.rv_gallery) != null && ((RecyclerView) main.findViewById(R.id.rv_gallery)).getChildCount() == 3);
        return main.findViewById(R.id.rv_gallery);
    }

    @Test
    public void galleryListsNewestFirstOpensItemsAndDeletesTickedOnes() throws Exception {
        RecyclerView rv = gallery();
        // Row 0 holds the png p3, so tapping it opens an ImageLookDialog rather than starting an
        // activity.
        item(rv, 0, R.id.iv_gallery_pic).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ImageLookDialog);
        // Row 1 holds the mp4 p2, so tapping it starts VideoActivity with the file path in the
        // "videoUrl" extra.
        item(rv, 1, R.id.iv_gallery_pic).performClick();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(p2, video.getStringExtra("videoUrl"));

        // Manage mode has to be on before the tick boxes and the bottom bar with all-check and
        // delete are used.
        main.findViewById(R.id.tv_right).performClick(); // 管理
        assertEquals(View.VISIBLE, main.findViewById(R.id.cly_gallery_bottom).getVisibility());
        GalleryAdapter adapter = (GalleryAdapter) rv.getAdapter();
        HookCheckBox all = main.findViewById(R.id.hcb_all_check);
        item(rv, 0, R.id.hcb_gallery_pic).performClick();
        item(rv, 1, R.id.hcb_gallery_pic).performClick();
        // After ticking rows 0 and 1, the choice list holds their paths in that order, p3 then p2,
        // and the label counts two.
        assertEquals(Arrays.asList(p3, p2), adapter.getChoiceList());
        assertEquals("已选择2张照片", ((TextView) main.findViewById(R.id.tv_choice_num)).getText().toString());
        // With two of three rows ticked, the all-check box stays off. Ticking the third row turns
        // it on.
        assertFalse(all.isCheck());
        item(rv, 2, R.id.hcb_gallery_pic).performClick();
        assertTrue(all.isCheck());
        // A click while all rows are ticked clears every choice. The next click ticks all three
        // again, and each row's box follows.
        main.findViewById(R.id.lly_all_check).performClick();
        assertTrue(adapter.getChoiceList().isEmpty());
        main.findViewById(R.id.lly_all_check).performClick();
        assertEquals(3, adapter.getChoiceList().size());
        assertTrue(((HookCheckBox) item(rv, 2, R.id.hcb_gallery_pic)).isCheck());
        // Unticking row 2 after select-all leaves p3 and p2 chosen and turns the all-check box
        // off.
        item(rv, 2, R.id.hcb_gallery_pic).performClick();
        assertFalse(all.isCheck());

        main.findViewById(R.id.iv_delete).performClick();
        // Delete removes only the ticked files, from disk and from the adapter, so p1 is left as
        // the one item.
        assertFalse(new File(p3).exists() || new File(p2).exists());
        assertTrue(new File(p1).exists());
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void videoScreenPlaysALocalOrARemoteVideoAndGoesBack() throws Exception {
        RecyclerView rv = gallery();
        item(rv, 1, R.id.iv_gallery_pic).performClick();
        // start() builds VideoActivity from the intent the gallery row recorded, so it receives p2
        // as its videoUrl.
        VideoActivity local = start(VideoActivity.class, shadowOf(main).getNextStartedActivity());
        settle(); // no frame can be read from this file here
        assertEquals(p2, shadow(local).getVideoPath());
        // With no first frame, playback waits for the play button. Pressing it starts the
        // VideoView and hides the frame image.
        local.findViewById(R.id.iv_play_video).performClick();
        assertTrue(((VideoView) local.findViewById(R.id.videoView)).isPlaying());
        assertEquals(View.GONE, local.findViewById(R.id.iv_first_frame).getVisibility());
        // Back must both stop the video, leaving the shadow in STOP, and finish the activity.
        local.findViewById(R.id.iv_back).performClick();
        assertEquals(ShadowVideoView.STOP, shadow(local).getCurrentVideoState());
        assertTrue(local.isFinishing());

        String url = page("v.mp4");
        // Registering a 160x90 bitmap at time 1 for this URL gives the metadata retriever a first
        // frame, which the local file lacks.
        ShadowMediaMetadataRetriever.addFrame(url, 1, Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888));
        Activity from = AppUtil.getActivity();
        // The started intent is read from the activity AppUtil.getActivity() returned before the
        // call.
        ProjectUtil.gotoActivity(7, "videoUrl", url);
        VideoActivity remote = start(VideoActivity.class, shadowOf(from).getNextStartedActivity());
        idle(() -> ((VideoView) remote.findViewById(R.id.videoView)).isPlaying()); // plays by itself once the first frame is shown
        assertEquals(url, shadow(remote).getVideoPath());
        // Because playback starts on its own, the play button is gone.
        assertEquals(View.GONE, remote.findViewById(R.id.iv_play_video).getVisibility());
    }

    /**
     * Robolectric's ShadowVideoView records the path it was given and its play and stop state,
     * which the test reads instead of real playback.
     */
    static ShadowVideoView shadow(VideoActivity activity) {
        return Shadow.extract(activity.findViewById(R.id.videoView));
    }

    /**
     * RecyclerView creates view holders only during layout. So this advances the main looper in 20
     * ms steps, at most 50 times (one simulated second), until the row exists. If it never
     * appears, the final lookup throws NullPointerException.
     */
    static View item(RecyclerView rv, int position, int id) {
        for (int i = 0; i < 50 && rv.findViewHolderForAdapterPosition(position) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // rows are bound at the next layout
        }
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * The seconds argument becomes milliseconds for setLastModified; for example, 2000 becomes
     * 2,000,000. Returning the path lets callers keep it for later asserts.
     */
    static String save(String path, byte[] bytes, long seconds) throws Exception {
        write(new File(path), bytes);
        new File(path).setLastModified(seconds * 1000);
        return path;
    }
}
