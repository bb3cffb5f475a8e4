package com.fenveria.ui.activitys;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.fenveria.R;
import com.miretix.util.AsyncUtil;
import com.miretix.util.ScreenUtil;

/**
 * 视屏播放
 */
public class VideoActivity extends JtbBaseActivity {

    private VideoView videoView;
    private MediaController mediaController;
    private ImageView ivFirstFrame, ivPlayVideo;

    @Override
    protected int getContentId() {
        return R.layout.activity_video;
    }

    @Override
    protected void onCreateUI(Bundle savedInstanceState) {

        videoView = findViewById(R.id.videoView);
        ivFirstFrame = findViewById(R.id.iv_first_frame); // 视频的第一帧图
        ivPlayVideo = findViewById(R.id.iv_play_video); // 播放视频
        ImageView ivBack = findViewById(R.id.iv_back); // 返回
        ivPlayVideo.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivBack.setColorFilter(Color.WHITE);

        // With no "videoUrl" extra this is null, and both setVideoPath and the frame lookup
        // receive null.
        String videoUrl = getIntent().getStringExtra("videoUrl");
        videoView.setVideoPath(videoUrl);
        mediaController = new MediaController(activity);
        mediaController.setMediaPlayer(videoView);
        videoView.setMediaController(mediaController);

        setFirstFrameDrawable(videoUrl);
        // When playback ends the cover image and play button are shown again so the video can be
        // restarted.
        videoView.setOnCompletionListener(mp -> {
            ivFirstFrame.setVisibility(View.VISIBLE);
            ivPlayVideo.setVisibility(View.VISIBLE);
        });
        // A video started while still preparing plays once ready; the cover goes with its first
        // drawn frame.
        videoView.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                ivFirstFrame.setVisibility(View.GONE);
                ivPlayVideo.setVisibility(View.GONE);
            }
            return false;
        });

    }

    @Override
    protected void renderComplete() {

    }

    /**
     * 获取视屏第一帧帧图
     *
     * @param videoUrl 视屏地址
     */
    private void setFirstFrameDrawable(String videoUrl) {
        AsyncUtil.getInstance().execute(new AsyncUtil.OnAsyncListener<Bitmap>() {
            @Override
            public Bitmap onChildThread() {

                MediaMetadataRetriever media = new MediaMetadataRetriever();
                // Runs on a worker thread because reading a remote source is network I/O; the
                // retriever is never released here.
                try {
                    media.setDataSource(videoUrl);
                } catch (RuntimeException e) {
                    // A source the retriever cannot read gives no frame, like a null frame.
                    return null;
                }

                // With no time given this returns a frame near the start; it can be null.
                return media.getFrameAtTime();
            }

            @Override
            public void onMainThread(Bitmap bitmap) {
                // No frame could be read: no poster and no autoplay; the play button stays.
                if (bitmap == null) return;
                // 根据宽屏比例设置视屏的高度
                float ratio = bitmap.getWidth() * 1f / bitmap.getHeight();
                ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
                layoutParams.height = (int) (ScreenUtil.getWidthPixel(activity) / ratio);
                videoView.setLayoutParams(layoutParams);

                ivFirstFrame.setImageBitmap(bitmap);
                // Autoplay starts only after the first frame is loaded and the view is resized,
                // through the same path as a user tap.
                ivPlayVideo.performClick();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: // 返回
                videoView.stopPlayback();
                finish();
                break;
            case R.id.iv_play_video: // 播放视频
                videoView.start();
                // The cover is hidden here only if playback actually began; if start() is still
                // preparing the info listener hides it once the first frame is drawn.
                if (videoView.isPlaying()) {
                    ivFirstFrame.setVisibility(View.GONE);
                    ivPlayVideo.setVisibility(View.GONE);
                }
                break;
        }
    }

}
