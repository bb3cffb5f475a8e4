/*
 * Provides one lazily created Handler bound to the main looper, so tasks posted from any thread
 * run on the main thread.
 */
package com.miretix.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Description: 主线程Handler，post的任务在主线程执行
 */
public class MainHandler extends Handler {
    private static volatile MainHandler instance;

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    public static MainHandler getInstance() {
        // Double-checked locking: volatile makes the fully built instance visible to other
        // threads.
        if (instance == null) {
            synchronized (MainHandler.class) {
                if (instance == null) instance = new MainHandler();
            }
        }
        return instance;
    }
}
