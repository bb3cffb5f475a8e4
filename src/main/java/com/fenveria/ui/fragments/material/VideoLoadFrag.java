/*
 * Previews one video URL in a VideoView with a MediaController and saves the video to the gallery.
 * setData sets the path and starts a background read of a frame. That frame becomes the poster
 * image and also sets the player's height from its aspect ratio. The poster and play button stay
 * on top until playback starts and come back when the video completes. Saving downloads the URL
 * with OkhttpManager into JtbApp.videoDownPath under a timestamped name, shows progress in a
 * circular dialog, and hands the finished file to the gallery.
 */
package com.fenveria.ui.fragments.material;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.fenveria.R;
import com.fenveria.app.JtbApp;
import com.fenveria.ui.fragments.JtbBaseFragment;
import com.miretix.dialog.CircleProgressDialog;
import com.miretix.okhttplib.OkhttpCallback;
import com.miretix.okhttplib.OkhttpManager;
import com.miretix.okhttplib.OkhttpParam;
import com.miretix.util.AsyncUtil;
import com.miretix.util.BaseUtil;
import com.miretix.util.BitmapUtil;
import com.miretix.util.LogUtil;
import com.miretix.util.TimeUtil;
import com.miretix.util.ToastUtil;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;

/**
 * @Description 视频预览与下载
 */
public class VideoLoadFrag extends JtbBaseFragment {
    private VideoView vvVideoLoad;
    private ImageView ivFirstFrame, ivPlayVideo;
    private MediaController mediaController;

    private String url;
    private CircleProgressDialog circleProgressDialog;

    @Override
    protected int getContentId() {
        return R.layout.frag_video_load;
    }

    @Override
    protected void onCreateUI(View view, ViewGroup container, Bundle savedInstanceState) {
        vvVideoLoad = view.findViewById(R.id.vv_video_load);
        ivFirstFrame = view.findViewById(R.id.iv_first_frame);
        ivPlayVideo = view.findViewById(R.id.iv_play_video);
        ivPlayVideo.setOnClickListener(this);
        view.findViewById(R.id.tv_save).setOnClickListener(this);

        mediaController = new MediaController(activity);
        // The controller is bound to vvVideoLoad in both directions, so its play, pause and seek
        // controls act on this player.
        mediaController.setMediaPlayer(vvVideoLoad);
        vvVideoLoad.setMediaController(mediaController);
        // On completion the poster and play button come back, so the user can start the video
        // again.
        vvVideoLoad.setOnCompletionListener(mp -> {
            ivFirstFrame.setVisibility(View.VISIBLE);
            ivPlayVideo.setVisibility(View.VISIBLE);
        });
        // A video started while still preparing plays once ready; the poster goes with its first
        // drawn frame.
        vvVideoLoad.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                ivFirstFrame.setVisibility(View.GONE);
                ivPlayVideo.setVisibility(View.GONE);
            }
            // Returning false leaves the info event unconsumed; only the rendering-start case
            // matters here.
            return false;
        });

        // The progress dialog is built once here and reused for every download.
        circleProgressDialog = new CircleProgressDialog(activity);
        circleProgressDialog.setStyle(R.color.col_999, R.color.col_app, 10, R.color.col_app);
    }

    public void setData(String videoPath) {
        // A null or empty path hides the whole player and leaves nothing to save.
        this.url = videoPath;
        if (!BaseUtil.isEmpty(videoPath)) {
            // Visibility is set again here, so a fragment that earlier got an empty path shows the
            // player once more.
            vvVideoLoad.setVisibility(View.VISIBLE);
            ivPlayVideo.setVisibility(View.VISIBLE);
            ivFirstFrame.setVisibility(View.VISIBLE);

            vvVideoLoad.setVideoPath(videoPath);

            setFirstFrameDrawable(videoPath);
        } else {
            vvVideoLoad.setVisibility(View.GONE);
            ivPlayVideo.setVisibility(View.GONE);
            ivFirstFrame.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment also hides the controller bar; playback itself is not paused here.
        if (hidden)
            mediaController.hide();
    }

    private void setFirstFrameDrawable(final String url) {
        AsyncUtil.getInstance().execute(new AsyncUtil.OnAsyncListener<Bitmap>() {
            @Override
            public Bitmap onChildThread() {
                MediaMetadataRetriever media = new MediaMetadataRetriever(); //创建MediaMetadataRetriever对象
                // The empty header map goes with the setDataSource overload that takes a URL plus
                // request headers.
                HashMap<String, String> headers = new HashMap<>();
                try {
                    media.setDataSource(url, headers);
                } catch (RuntimeException e) {
                    // A source the retriever cannot read gives no frame, like a null frame.
                    return null;
                }
                return media.getFrameAtTime(); //获得视频第一帧的Bitmap对象
            }

            @Override
            public void onMainThread(final Bitmap bitmap) {
                // No frame could be read: the player keeps its size and no poster.
                if (bitmap == null) return;
                // Example: a 1920x1080 frame gives scale 1.78, so a 1000px-wide player becomes
                // 1000 / 1.78 ≈ 562px tall.
                float scale = bitmap.getWidth() * 1.0f / bitmap.getHeight();

                //视频预览图显示跟随原本视频的大小比列
                ViewGroup.LayoutParams layoutParams = vvVideoLoad.getLayoutParams();
                layoutParams.height = (int) (layoutParams.width / scale);
                vvVideoLoad.setLayoutParams(layoutParams);

                ivFirstFrame.setImageBitmap(bitmap);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play_video:
                vvVideoLoad.start(); //开始播放
                // start() can return before playback begins. In that case the info listener hides
                // the poster once the first frame is drawn.
                if (vvVideoLoad.isPlaying()) {
                    ivFirstFrame.setVisibility(View.GONE);
                    ivPlayVideo.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_save:
                // An empty path from setData means there is nothing to download, and the dialog is
                // not opened.
                if (BaseUtil.isEmpty(url))
                    return;

                circleProgressDialog.show();
                String timeStamp = TimeUtil.getCurrTime("yyyyMMddHHmmssSSS");
                // The name pairs a fixed prefix with a millisecond timestamp, so repeated saves of
                // the same video create separate files.
                OkhttpManager.ok().downloadFile(new OkhttpParam(url), String.format("%s/集图宝_%s.mp4", JtbApp.videoDownPath, timeStamp), new OkhttpCallback.DownloadResult() {
                    @Override
                    public void onProgress(long total, long current) {
                        // Example: 3,000,000 of 12,000,000 bytes gives 25.0, shown as 25. The
                        // value runs from 0 to 100 as current reaches total.
                        float progress = current * 1.0f / total * 100;
                        LogUtil.e(progress);
                        circleProgressDialog.setProgress((int) progress);
                    }

                    @Override
                    public void onSuccess(final File file, String filePath) {
                        // The file is handed to the gallery only after the download completes;
                        // then the dialog closes and the toast shows.
                        BitmapUtil.saveVideoToGallery(activity, file);

                        circleProgressDialog.cancel();
                        ToastUtil.Toast(activity, "保存成功");
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // A failed download closes the dialog without showing any toast.
                        circleProgressDialog.cancel();
                    }
                });
                break;
        }
    }
}
