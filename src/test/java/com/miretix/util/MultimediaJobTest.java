/*
 * Robolectric tests for MultimediaUtil screen capture and recording, and for Multimedia2AudioUtil
 * recording and playback. The first test plays the system's capture consent: it builds an
 * IMediaProjection proxy behind a Binder, passes it in result extras to initMultimedia, then
 * checks DisplayManager for the virtual display appearing and going away. The second test makes
 * every ShadowMediaPlayer strict, records the state callbacks, and advances the main looper so
 * playback can finish.
 */
package com.miretix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.view.Display;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

// Job L12
@RunWith(RobolectricTestRunner.class)
public class MultimediaJobTest {

    /**
     * Each test gets a fresh folder that is deleted afterward.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void asksForCaptureThenRecordsTheScreenOnAVirtualDisplay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Before any authorization, a screenshot returns null.
        assertNull(MultimediaUtil.startScreenshot());
        // getAuthorization starts the consent screen for a result. The shadow records that intent
        // instead of opening it.
        assertTrue(MultimediaUtil.getAuthorization(activity));
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue(asked.intent.getComponent().getClassName().contains("MediaProjectionPermission"));

        // The system's answer: a projection binder in the result data.
        Binder binder = new Binder();
        // The proxy answers only asBinder; every other method returns null.
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IMediaProjection.class}, (p, m, a) -> m.getName().equals("asBinder") ? binder : null);
        // attachInterface makes queryLocalInterface on this binder return the proxy, so code that
        // turns the binder back into an IMediaProjection gets it in-process.
        binder.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        // A request code one off from the one used is rejected with false; only the code
        // getAuthorization sent is accepted.
        assertFalse(MultimediaUtil.initMultimedia(asked.requestCode + 1, Activity.RESULT_OK, new Intent().putExtras(extras)));
        assertTrue(MultimediaUtil.initMultimedia(asked.requestCode, Activity.RESULT_OK, new Intent().putExtras(extras)));

        DisplayManager displays = (DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE);
        assertNull(MultimediaUtil.startScreenshot()); // no frame reached the reader: nothing, and the display is gone
        // Only the default display is left, so the screenshot's virtual display was released.
        assertEquals(1, displays.getDisplays().length);
        // The first toggle starts recording and returns true; the newest display is the one named
        // "Multimedia".
        assertTrue(MultimediaUtil.toggleVideoRecord());
        assertEquals("Multimedia", displays.getDisplays()[displays.getDisplays().length - 1].getName());
        // The path must sit under a video folder and end with an underscore, eight digits, three
        // two-digit groups and .mp4.
        assertTrue(MultimediaUtil.getMediaPath().matches(".*/video/.*_\\d{8}_\\d\\d_\\d\\d_\\d\\d\\.mp4"));
        // The second toggle stops recording, returns false and removes the display.
        assertFalse(MultimediaUtil.toggleVideoRecord());
        assertEquals(1, displays.getDisplays().length);
        MultimediaUtil.release();
        // After release, capture needs authorization again, so the result is null.
        assertNull(MultimediaUtil.startScreenshot());
    }

    @Test
    public void recordsAudioThenPlaysPausesFinishesOrFails() throws IOException {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener runs for every player created and keeps the shadows in creation order, so
        // players.get(0) is the first player made, the one getAudioLength uses.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT); // throws as on a device
            players.add(shadow);
        });
        List<Integer> states = new ArrayList<>();
        Multimedia2AudioUtil.setOnMultimediaListener(new Multimedia2AudioUtil.OnMultimediaListener() {
            @Override public void onRecordAudioState(int state, double dB) { add(state); }
            @Override public void onPlayAudioState(int state) { add(state); }
            // The in-progress states repeat while recording or playing, so they are dropped. The
            // rest are stored minus 0x1000, under a lock because callbacks may come from other
            // threads.
            private void add(int state) {
                if (state != Multimedia2AudioUtil.STATE_RECORD_AUDIO_ING && state != Multimedia2AudioUtil.STATE_PLAY_AUDIO_ING)
                    synchronized (states) { states.add(state - 0x1000); }
            }
        });
        // The rec folder does not exist yet; startRecordAudio must create it.
        String path = tmp.getRoot() + "/rec/a.amr";
        Multimedia2AudioUtil.startRecordAudio(path);
        assertEquals(path, Multimedia2AudioUtil.getFilePath());
        assertTrue(new File(tmp.getRoot(), "rec").isDirectory());
        Multimedia2AudioUtil.stopRecordAudio();

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2500, 0));
        // A registered duration of 2500 ms comes back from getAudioLength as 3.
        assertEquals(3, Multimedia2AudioUtil.getAudioLength(path));
        // The player used to measure the length has been released.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        // Three calls on the same path add only one play start and one pause to the recorded
        // states.
        Multimedia2AudioUtil.startPlayAudio(path);
        Multimedia2AudioUtil.startPlayAudio(path);
        Multimedia2AudioUtil.startPlayAudio(path);
        // Idling the main looper for 3 s lets the 2.5 s clip finish, which produces the end state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        String missing = tmp.getRoot() + "/none.amr";
        // The shadow throws this IOException when the path is set as the data source, which gives
        // the fail state.
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("no file"));
        Multimedia2AudioUtil.startPlayAudio(missing);
        // record start, end; play start, pause, end; fail
        synchronized (states) { assertEquals("[0, 2, 3, 5, 6, 7]", states.toString()); }
    }
}
