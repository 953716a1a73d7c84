/*
 * Keeps a single executor in a public static field shared by every method. execute and submit
 * create it on first use, start replaces it with a fixed pool of MAX_SIZE threads, and stop shuts
 * it down with shutdownNow and clears the field, so later calls build a new one.
 */
package ralvaren.udp.core.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class UDPThreadPool {
    /**
     * 线程池的最大线程数。
     */
    public static int MAX_SIZE = 30;

    public static ExecutorService scheduledThreadPool;

    /**
     * 提交任务到线程池
     *
     * @param runnable 任务对象
     */
    public static void execute(Runnable runnable) {
        if (scheduledThreadPool == null) {
            scheduledThreadPool = Executors.newFixedThreadPool(MAX_SIZE);
        }
        // A pool that is shut down but still referenced silently drops the task.
        if (!scheduledThreadPool.isShutdown()) {
            scheduledThreadPool.execute(runnable);
        }
    }

    /**
     * 设置线程池大小，并启动线程池。
     */
    public static void start(int threadSize) {
        MAX_SIZE = threadSize;
        scheduledThreadPool = Executors.newFixedThreadPool(MAX_SIZE);
    }

    /**
     * 按当前大小启动线程池。
     */
    public static void start() {
        scheduledThreadPool = Executors.newFixedThreadPool(MAX_SIZE);
    }

    /**
     * 关闭线程池。
     */
    public static void stop() {
        if (scheduledThreadPool != null && !scheduledThreadPool.isShutdown()) {
            scheduledThreadPool.shutdownNow();
        }
        scheduledThreadPool = null;
    }

    /**
     * 添加数据到线程池，线程池会使用空闲的线程处理
     *
     * @param runnable
     */
    public static Future submit(Runnable runnable) {
        if (scheduledThreadPool == null) {
            // Created lazily here, the pool is a scheduled one, whereas execute and start create
            // fixed pools.
            scheduledThreadPool = Executors.newScheduledThreadPool(MAX_SIZE);
        }
        if (!scheduledThreadPool.isShutdown()) {
            return scheduledThreadPool.submit(runnable);
        }
        return null;
    }

}
