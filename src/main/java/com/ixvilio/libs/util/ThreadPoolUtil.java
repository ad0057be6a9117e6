/*
 * Keeps one process-wide ExecutorService that is created lazily and reused by every submit or
 * execute call until close() shuts it down and clears it. Whichever init overload runs first fixes
 * the pool type. After that, every init call sees a non-null pool and changes nothing.
 */
package com.ixvilio.libs.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * java.util.concurrent.ExecutorService 输入单例模式，优点：避免频繁创建销毁，提高性能
 * 1、多线程并发：CachedThreadPool
 * 2、带数量长度限制：FixedThreadPool
 */
public class ThreadPoolUtil   {
    private static ExecutorService sThreadPool = null;

    /**初始化线程池*/
    public static synchronized void initThreadPool() {
        if(sThreadPool == null){
            sThreadPool = Executors.newCachedThreadPool();
        }
    }

    /**初始化线程池*/
    public static synchronized void initThreadPool(int nThreads) {
        // A fixed size takes effect only if this runs before any other method here, since those
        // create the cached pool first.
        if(sThreadPool == null){
            sThreadPool = Executors.newFixedThreadPool(nThreads);
        }
    }

    /** 获取线程池*/
    public static ExecutorService getThreadPool() {
        initThreadPool();
        return sThreadPool;
    }

    public static void submit(Runnable r) {
        initThreadPool();
        if (sThreadPool != null) {
            sThreadPool.submit(r);
        }
    }

    public static void execute(Runnable r) {
        initThreadPool();
        if (sThreadPool != null) {
            sThreadPool.execute(r);
        }
    }

    public static void close() {
        if (sThreadPool != null) {
            sThreadPool.shutdown();
            sThreadPool = null;
        }
    }

}
