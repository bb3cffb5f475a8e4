/*
 * Hands out one lazily created cached thread pool shared across the process.
 */
package com.miretix.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Description: 共用线程池
 */
public class ThreadManager {
    private static ExecutorService pool;

    /**
     * 第一次调用时创建，之后返回同一个线程池
     */
    public static synchronized ExecutorService getPool() {
        // synchronized stops two first callers from creating two pools.
        if (pool == null) {
            // A cached pool starts threads on demand and reuses idle ones, with no upper bound.
            pool = Executors.newCachedThreadPool();
        }
        return pool;
    }
}
