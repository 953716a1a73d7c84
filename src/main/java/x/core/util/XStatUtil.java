/*
 * Begin times are kept in a per-thread stack inside a lazily made singleton. Measures on different
 * threads never mix, and nested pairs on one thread match innermost first. Each end must run on
 * the thread that called begin.
 */
package x.core.util;

import java.util.ArrayDeque;

/**
 * Timing of engine steps: beginPerformanceStatis() starts a measure on the calling thread,
 * endPerformanceStatis() ends the latest one of that thread and logs it when it took longer than
 * the threshold and performance statistics are on.
 */
public class XStatUtil {

    /**
     * Switched by the "PERFORMANCE" command of XCmdReceiver.
     */
    public static boolean isPerformanceLog = false;

    private static XStatUtil sInstance;

    /**
     * push and poll both work at the head of the deque, so the stack is last in, first out.
     */
    private final ThreadLocal<ArrayDeque<Long>> mBeginTimes = new ThreadLocal<ArrayDeque<Long>>() {
        @Override
        protected ArrayDeque<Long> initialValue() {
            return new ArrayDeque<Long>();
        }
    };

    public static synchronized XStatUtil getInstance() {
        if (sInstance == null) {
            sInstance = new XStatUtil();
        }
        return sInstance;
    }

    public static boolean isEnablePerformanceStatis() {
        // Either switch is enough.
        return isPerformanceLog || XLog.needLog.needPerformanceStat;
    }

    public static void logPerformanceMsg(String msg) {
        XLog.logErrorInfo("[Performance] " + msg);
    }

    /**
     * Drops every open measure (a new instance is made on the next use).
     */
    public static synchronized void clearAll() {
        // Instances already handed out keep their own stacks; only later getInstance calls get the
        // new, empty one.
        sInstance = null;
    }

    public void beginPerformanceStatis() {
        mBeginTimes.get().push(System.currentTimeMillis());
    }

    public void endPerformanceStatis(String msg, long thresholdMs) {
        Long begin = mBeginTimes.get().poll();
        // An end with no begin on this thread is ignored.
        if (begin == null) {
            return;
        }
        // The begin time is always removed, even when logging is off, so later pairs stay matched.
        long cost = System.currentTimeMillis() - begin;
        // Strictly greater than the threshold: with threshold 16 and cost 20, msg is logged
        // followed directly by "20 ms", with no separator added.
        if (cost > thresholdMs && isEnablePerformanceStatis()) {
            logPerformanceMsg(msg + cost + " ms");
        }
    }
}
