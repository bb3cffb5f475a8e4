/*
 * Runs work off the main thread through AsyncTask and delivers results back on the main thread. A
 * lazily created singleton offers two entry points. The listener form starts a LoadLayoutTask that
 * calls onChildThread in the background and passes its return value to onMainThread once the task
 * completes. The Runnable form only queues the runnable on AsyncTask's shared executor, with no
 * result callback.
 */
package com.miretix.util;

import android.os.AsyncTask;

/**
 * <p>这是一个异步工具</p>
 */

public class AsyncUtil {

    private static AsyncUtil mInstance;

    public interface OnAsyncListener<T> {
        T onChildThread();
        void onMainThread(T data);
    }

    private class LoadLayoutTask<T> extends AsyncTask<Void, Void, T> {
        // Each task keeps the listener it was started with.
        private final OnAsyncListener<T> onAsyncListener;

        LoadLayoutTask(OnAsyncListener<T> onAsyncListener) {
            this.onAsyncListener = onAsyncListener;
        }

        @Override
        protected T doInBackground(Void... voids) {
            return onAsyncListener.onChildThread();
        }

        @Override
        protected void onPostExecute(T data) {
            super.onPostExecute(data);
            onAsyncListener.onMainThread(data);
        }
    }

    private AsyncUtil(){}

    public static AsyncUtil getInstance() {
        if (mInstance == null) {
            synchronized (AsyncUtil.class) {
                if (mInstance == null)
                    mInstance = new AsyncUtil();
            }
        }
        return mInstance;
    }

    /**
     * 异步操作
     */
    public <T> void execute(OnAsyncListener<T> listener) {
        // A new task is built for each call because an AsyncTask instance can be executed only
        // once.
        new LoadLayoutTask<T>(listener).execute();
    }

    /**
     * 异步操作
     */
    public void execute(Runnable runnable) {
        AsyncTask.execute(runnable);
    }

}
