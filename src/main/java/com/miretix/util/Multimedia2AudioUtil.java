/*
 * Records microphone audio to an AMR file and plays audio files back, reporting progress through a
 * single static listener. All state is static: one recorder, one player, one listener and the last
 * recording path, so only one recording and one playback can run at a time. Starting either one
 * also starts a self-renewing background thread that reports every 100 ms until the recorder or
 * player is nulled by its stop method. Listener callbacks for the periodic states arrive on those
 * background threads.
 */
package com.miretix.util;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 多媒体和音频工具类
 */

public class Multimedia2AudioUtil {

    /**
     * Recording states run from 0x1000 to 0x1002, and playback states from 0x1003 to 0x1007. Both
     * sets are passed to the listener.
     */
    public static final int STATE_RECORD_AUDIO_START = 0x1000;

    public static final int STATE_RECORD_AUDIO_ING = 0x1001;

    public static final int STATE_RECORD_AUDIO_END = 0x1002;

    public static final int STATE_PLAY_AUDIO_START = 0x1003;

    public static final int STATE_PLAY_AUDIO_ING = 0x1004;

    public static final int STATE_PLAY_AUDIO_PAUSE = 0x1005;
    public static final int STATE_PLAY_AUDIO_END = 0x1006;
    public static final int STATE_PLAY_AUDIO_FAIL = 0x1007;
    private static MediaRecorder mMediaRecorder;

    private static OnMultimediaListener onMultimediaListener;

    private static String filePath;

    private static MediaPlayer mMediaPlayer;

    /**
     * 设置回调
     *
     * @param onMultimediaListener 多媒体接口
     */
    public static void setOnMultimediaListener(OnMultimediaListener onMultimediaListener) {
        // Replaces any earlier listener, since only one listener is held for both recording and
        // playback.
        Multimedia2AudioUtil.onMultimediaListener = onMultimediaListener;
    }

    /**
     * 开始录音
     *
     * @param fileName 音频文件路径
     * @return false when the recorder could not be prepared; it is then released
     */
    public static boolean startRecordAudio(String fileName) {
        //设置文件路径作为属性
        filePath = createFile(fileName);

        // The MediaRecorder calls that follow must happen in this order: source, then format, then
        // encoder and output file, then prepare, then start.
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
        }
        //设置音频录制的声音源为麦克风
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        //设置录制的输出格式为AMR_NB
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        // 设置录制的音频编码
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // 设置音频录制文件路径
        mMediaRecorder.setOutputFile(filePath);

        try {
            // 准备录制
            mMediaRecorder.prepare();
            // 开始录制
            mMediaRecorder.start();

            // 记录音频开始
            if (onMultimediaListener != null) {
                onMultimediaListener
                        .onRecordAudioState(STATE_RECORD_AUDIO_START, 0);
            }
        } catch (IOException e) {
            e.printStackTrace();
            mMediaRecorder.release();
            mMediaRecorder = null;
            return false;
        }
        //开启一个线程
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    //获取振幅
                    int amplitude = mMediaRecorder.getMaxAmplitude();
                    //只有当获取的振幅大于1的时候才去计算分贝值，否则得出来结果为负无限大。
                    if (amplitude > 1) {
                        //计算分贝值
                        double db = 20 * Math.log10(amplitude);
                        //显示分贝值
                        if (onMultimediaListener != null) {
                            onMultimediaListener
                                    .onRecordAudioState(STATE_RECORD_AUDIO_ING, db);
                        }
                    }
                    //每0.1秒调用一次，录音器释放后因异常结束
                    Thread.sleep(100);
                    // Each run spawns a fresh thread for the next poll. The chain ends only when
                    // an exception occurs, such as once stopRecordAudio has nulled the recorder.
                    new Thread(this).start();
                } catch (Exception ignored) {
                }
            }

        }).start();
        return true;
    }

    /**
     * 录制完成调用
     */
    public static void stopRecordAudio() {
        //如果mediaRecorder不为空的话
        if (mMediaRecorder != null) {
            //停止
            mMediaRecorder.stop();
            //重置多媒体
            mMediaRecorder.reset();
            mMediaRecorder.release();
            // Nulling the recorder ends the polling chain and makes the next startRecordAudio
            // create a new recorder.
            mMediaRecorder = null;
            if (onMultimediaListener != null) {
                onMultimediaListener
                        .onRecordAudioState(STATE_RECORD_AUDIO_END, 0);
            }
        }
    }

    /**
     * Acts as a toggle. If audio is playing it pauses. If a player already exists it resumes
     * without using path. Only when no player exists does it open path, so a new path takes effect
     * only after stopPlayAudio.
     */
    public static void startPlayAudio(String path) {
        // 正在播放时，暂停播放
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            if (onMultimediaListener != null) {
                onMultimediaListener
                        .onPlayAudioState(STATE_PLAY_AUDIO_PAUSE);
            }
            return;
        }

        // 暂停后继续播放
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            return;
        }

        // 创建播放器
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        try {
            mMediaPlayer.setDataSource(path);
            // 准备播放
            mMediaPlayer.prepare();
            // 开始播放
            mMediaPlayer.start();

            if (onMultimediaListener != null) {
                onMultimediaListener
                        .onPlayAudioState(STATE_PLAY_AUDIO_START);
            }

            //开启一个线程
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // The player is nulled only by stopPlayAudio or the failure path, so
                        // STATE_PLAY_AUDIO_ING keeps being reported while playback is paused.
                        if (mMediaPlayer == null) {
                            return;
                        }
                        if (onMultimediaListener != null) {
                            onMultimediaListener
                                    .onPlayAudioState(STATE_PLAY_AUDIO_ING);
                        }

                        //每0.1秒调用一次
                        Thread.sleep(100);
                        new Thread(this).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            // 播放完成 执行停止清空动作
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // When playback finishes naturally, the player is released and
                    // STATE_PLAY_AUDIO_END is reported.
                    stopPlayAudio();
                }
            });

        } catch (IOException e) {
            // 停止播放，清空mMediaPlayer
            if (mMediaPlayer != null) {
                // Only IOException is handled here; other exceptions from setDataSource or prepare
                // propagate to the caller. The player was never prepared, so it is reset, not stopped.
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            if (onMultimediaListener != null) {
                onMultimediaListener
                        .onPlayAudioState(STATE_PLAY_AUDIO_FAIL);
            }
        }
    }

    public static void stopPlayAudio() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            // After this, the next startPlayAudio builds a new player for whatever path it is
            // given.
            mMediaPlayer = null;
            if (onMultimediaListener != null) {
                onMultimediaListener
                        .onPlayAudioState(STATE_PLAY_AUDIO_END);
            }
        }
    }

    /**
     * 返回当前的路径
     *
     * @return the file path
     */
    public static String getFilePath() {
        // Holds the path from the most recent startRecordAudio, or null if no recording has been
        // started.
        return filePath;
    }

    /**
     * 获取音频时长，单位为秒（四舍五入）
     *
     * @param path the audio path
     * @return the audio length
     */
    public static int getAudioLength(String path) {
        int time;
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            // Opens a separate MediaPlayer just to read the duration in milliseconds, without
            // touching the shared player.
            time = mediaPlayer.getDuration();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        } finally {
            mediaPlayer.release();
        }
        // Adding 0.5 rounds to the nearest second: 2499 ms gives 2 and 2500 ms gives 3.
        return (int) (time / 1000f + 0.5f);
    }

    /**
     * 创建音频文件所在目录，返回文件路径
     */
    private static String createFile(String path) {
        // 分割path
        int index = path.lastIndexOf("/");

        // The path must contain '/', because lastIndexOf returns -1 otherwise and substring(0, -1)
        // throws.
        String dirPath = path.substring(0, index);
        String name = path.substring(index + 1);
        if (!dirPath.startsWith("/")) {
            // Forces an absolute directory, so "records/a.amr" becomes "/records/a.amr".
            dirPath = "/" + dirPath;
        }
        File file = new File(dirPath);
        if (!file.exists() || !file.isDirectory()) {
            // A failed mkdirs is only printed; the path is returned regardless.
            boolean flag = file.mkdirs();
            if (flag) {
                System.out.println("创建录音音频文件成功");
            } else {
                System.out.println("创建录音音频文件失败");
            }
        }

        return (dirPath + "/" + name);
    }

    public interface OnMultimediaListener {
        /**
         * dB is the computed decibel value for STATE_RECORD_AUDIO_ING and 0 for the start and end
         * states.
         */
        void onRecordAudioState(int state, double dB);

        void onPlayAudioState(int state);
    }
}
