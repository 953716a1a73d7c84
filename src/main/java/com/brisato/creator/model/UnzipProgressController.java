/*
 * Turns a sequence of zip entry extractions into one 0..100 progress figure. The constructor sums
 * the uncompressed sizes of all entries. The caller calls start, then updateIndex before each
 * entry, then end. Meanwhile a background thread polls zip4j's monitor every 100 ms for the
 * current entry. Both threads funnel into report, which forwards only rising values.
 */
package com.brisato.creator.model;

import com.brisato.creator.data.manager.NptManager;

import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.progress.ProgressMonitor;

import java.util.List;

/**
 * Reports the progress (0..100) of extracting a list of zip entries one by one: the bytes of the
 * entries already done plus what zip4j's monitor says of the current one, polled while it runs.
 */
public class UnzipProgressController {
    private static final long POLL_INTERVAL_MS = 100;

    private final List<FileHeader> fileHeaders;
    private final NptManager.UnzipProgressListener listener;
    private final ProgressMonitor monitor;
    private final long totalSize;
    /**
     * Written by the extracting thread in updateIndex and read by the poll thread, hence volatile.
     */
    private volatile long doneSize;
    /**
     * Starts at -1 so the report(0) in start reaches the listener.
     */
    private int lastProgress = -1;
    private Thread pollThread;

    public UnzipProgressController(List<FileHeader> fileHeaders, NptManager.UnzipProgressListener listener, ProgressMonitor monitor) {
        this.fileHeaders = fileHeaders;
        this.listener = listener;
        this.monitor = monitor;
        long total = 0;
        for (FileHeader header : fileHeaders) {
            total += header.getUncompressedSize();
        }
        this.totalSize = total;
    }

    public void start() {
        report(0);
        pollThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    // Without a monitor only whole finished entries count toward progress.
                    long current = monitor != null ? monitor.getWorkCompleted() : 0;
                    report(percent(doneSize + current));
                    try {
                        Thread.sleep(POLL_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "UnzipProgress");
        pollThread.start();
    }

    /**
     * Entry index is about to be extracted: the entries before it are done.
     */
    public void updateIndex(int index, FileHeader header) {
        long done = 0;
        // Entry sizes before index are summed again on each call; an index past the list end
        // counts every entry as done.
        for (int i = 0; i < index && i < fileHeaders.size(); i++) {
            done += fileHeaders.get(i).getUncompressedSize();
        }
        doneSize = done;
        report(percent(done));
    }

    public void end() {
        if (pollThread != null) {
            // The thread is interrupted and joined before the final report, so no poll runs after
            // 100 is sent.
            pollThread.interrupt();
            try {
                pollThread.join();
            } catch (InterruptedException e) {
                // Keeps the caller's interrupt status, which join consumed.
                Thread.currentThread().interrupt();
            }
        }
        // end without start still reports 100; the listener always ends on 100 unless 100 was
        // already sent.
        report(100);
    }

    private int percent(long done) {
        // An empty list or all-zero sizes reads 0 until end reports 100.
        if (totalSize <= 0) {
            return 0;
        }
        // Entries of 100 and 300 bytes, first done and 50 of the second reported: (100+50)*100/400
        // = 37; min caps a monitor overshoot at 100.
        return (int) Math.min(100, done * 100 / totalSize);
    }

    /**
     * Progress only moves forward, and each value is reported once.
     */
    private synchronized void report(int progress) {
        if (progress > lastProgress && listener != null) {
            lastProgress = progress;
            listener.onProgress(progress);
        }
    }
}
