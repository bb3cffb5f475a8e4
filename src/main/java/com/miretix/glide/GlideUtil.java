/*
 * Wraps Glide so callers can get an image as a scaled Bitmap, as a downloaded File, or as a Bitmap
 * fetched synchronously, and can clear the memory and disk caches. The asynchronous loaders hand
 * their result to an OnGlideCallback, while syncLoad returns the bitmap directly. As the app's
 * Glide module, the class also points the disk cache at a fixed directory on external storage when
 * that storage is mounted.
 */
package com.miretix.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

/**
 * The annotation registers this class as the app module, so Glide calls applyOptions and
 * registerComponents once, when it first initializes.
 */
@GlideModule
public class GlideUtil extends AppGlideModule {

    /**
     * 获取Bitmap
     *
     * @param context
     * @param imgUrl
     */
    public final static void getImg(Context context, String imgUrl, OnGlideCallback onGlideCallback) {
        // A scale of 1.0f keeps the bitmap at its loaded size.
        getImg(context, imgUrl, 1.0f, onGlideCallback);
    }

    /**
     * 获取Bitmap
     *
     * @param context
     * @param imgUrl
     */
    public final static void getImg(final Context context, final String imgUrl, final float thumb, final OnGlideCallback onGlideCallback) {
        // Glide ties this request to the lifecycle of the context. If the request is cleared,
        // onResourceReady is never called, so the callback gets nothing; a failed load reaches it
        // with a null bitmap and a ratio of 1.0f, as in getFile.
        Glide.with(context).asBitmap().load(imgUrl).into(new CustomTarget<Bitmap>() {
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                if (onGlideCallback != null) {
                    onGlideCallback.onBitmap(null, null, 1.0f);
                }
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                //这里,我们根据获取到的bitmap来更新一些其他内容
                if (onGlideCallback == null) {
                    return;
                }
                // The ratio comes from the unscaled bitmap, so an 800x400 image gives 2.0 even
                // when thumb is 0.5.
                float ratio = resource.getWidth() * 1f / resource.getHeight();
                // With thumb 0.5, the same 800x400 bitmap becomes 400x200.
                Bitmap bitmap = zoomBitmap(resource, thumb);
                onGlideCallback.onBitmap(null, bitmap, ratio);
            }

            private Bitmap zoomBitmap(Bitmap bmp, float scale) {
                float width = bmp.getWidth();
                float height = bmp.getHeight();

                Matrix matrix = new Matrix();
                // Both axes get the same factor, which keeps the aspect ratio of the source.
                matrix.postScale(scale, scale);
                // When filter is true, the scaled pixels are smoothed. When scale is 1.0f, the
                // matrix is the identity transform.
                return Bitmap.createBitmap(bmp, 0, 0, (int) width, (int) height, matrix, true);
            }
        });
    }


    /**
     * 获取图片文件
     *
     * @param context
     * @param imgUrl
     * @param onGlideCallback
     */
    public static void getFile(Context context, String imgUrl, final OnGlideCallback onGlideCallback) {
        // downloadOnly fetches the source into Glide's disk cache, and preload starts it without a
        // view, so the callback receives the cached File and a null bitmap.
        Glide.with(context)
                .downloadOnly()
                .load(imgUrl)
                .listener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        onGlideCallback.onBitmap(null, null, 1.0f);
                        // Returning false lets Glide go on to notify the preload target as usual.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        onGlideCallback.onBitmap(resource, null, 1.0f);
                        return false;
                    }
                }).preload();

    }


    /**
     * 同步获取网络图片Bitmap(注意需要在子线程中调用)
     *
     * @param context
     * @param imgUrl
     */
    public static Bitmap syncLoad(Context context, String imgUrl) throws ExecutionException, InterruptedException, IOException {
        // get() below blocks until the load finishes, so calling it on the main thread would stall
        // the UI; an IOException is thrown instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IOException("\u53ea\u80fd\u5728\u5b50\u7ebf\u7a0b");
        }
        // SIZE_ORIGINAL asks for the source dimensions with no downsampling, and a failed load
        // surfaces from get() as an ExecutionException.
        return Glide.with(context).asBitmap().load(imgUrl).submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
    }


    /**
     * 清除图片缓存
     *
     * @param context
     */
    public final static void onClear(final Context context) {
        try {
            // Glide requires memory clearing on the main thread and disk clearing off it, which is
            // why the two run on different threads.
            if (Util.isOnMainThread()) {
                Glide.with(context).pauseRequests();
                Glide.with(context).onStop();
                Glide.with(context).onDestroy();
                Glide.get(context).clearMemory();
                // Later loads with this context go through the same request manager, so it must
                // not stay paused.
                Glide.with(context).resumeRequests();
            }
            // The disk cache is cleared on a new thread whether or not the memory step ran.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //清除磁盘存储
                    Glide.get(context).clearDiskCache();
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        String state = Environment.getExternalStorageState();
        // When storage is not mounted, no disk cache is set and Glide keeps its default.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // 缓存文件名称
            String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FangLianBao/GlideCache";
            File file = new File(dir);
            if (!file.exists() || !file.isDirectory()) {
                file.mkdirs();
            }
            // 300 * 1024 * 1024 is 314,572,800 bytes, which still fits in an int.
            int diskCacheSize = 300 * 1024 * 1024;

            // 指定缓存大小
            DiskCache.Factory diskCacheFactory = new DiskLruCacheFactory(dir, diskCacheSize);
            builder.setDiskCache(diskCacheFactory);
        } else {
            Log.e("GlideUtil.applyOptions", "\u5185\u90e8\u5b58\u50a8\u5df2\u635f\u574f\u6216\u4e0d\u5b58\u5728");
        }

    }

    /**
     * Nothing is registered, so Glide uses its default loaders and decoders.
     */
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {

    }


    /**
     * getImg always passes a null file and getFile a null bitmap; only a successful getImg yields
     * a real ratio, and every other case reports 1.0f.
     */
    public interface OnGlideCallback {
        void onBitmap(File file, Bitmap bitmap, float ratio);
    }
}
