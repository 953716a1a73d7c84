/*
 * Runs FTPDownloader against a local FTP server on the downloader's own port and checks three
 * cases: a full recursive download, a stop during the transfer, and the failure path when no
 * server listens. The download runs off the test thread, so each test waits on the listener's
 * latch. Finish or failure counts it down, and in the stop test the listener counts it down
 * itself.
 */
package com.brisato.creator.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.ftpserver.FtpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FTPDownloaderTest {

    FtpServer ftpServer;
    FTPDownloader downloader;
    File local;
    /**
     * 1 MiB filled from a fixed seed, compared byte for byte with the downloaded copy.
     */
    byte[] big = new byte[1 << 20];

    @Before
    public void setUp() throws Exception {
        File root = Files.createTempDirectory("sync").toFile();
        new Random(1).nextBytes(big);
        new File(root, "proj/sub").mkdirs();
        Files.write(new File(root, "proj/a.bin").toPath(), big);
        Files.write(new File(root, "proj/sub/b.txt").toPath(), "b".getBytes("UTF-8"));
        // The server listens on FTPDownloader.PORT because download takes only a host; the
        // bound-port array is not needed here.
        ftpServer = TCPClientTest.startFtp(root, FTPDownloader.PORT, new int[1]);
        local = Files.createTempDirectory("local").toFile();
        downloader = new FTPDownloader();
    }

    @After
    public void tearDown() {
        downloader.close();
        ftpServer.stop();
    }

    abstract static class Listener implements FTPDownloader.OnDownloadFileListener {
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Stays -1 until the first progress update arrives.
         */
        final AtomicInteger progress = new AtomicInteger(-1);
        volatile boolean finished;

        @Override
        public void onProgressUpdate(int percent, String speed, String left) {
            progress.set(percent);
        }

        @Override
        public void onFinish() {
            finished = true;
            done.countDown();
        }

        @Override
        public void onCanceled() {
        }

        @Override
        public void onFailed() {
            done.countDown();
        }
    }

    @Test
    public void downloadsTheFolderRecursivelyWithProgress() throws Exception {
        Listener listener = new Listener() { };
        downloader.download("127.0.0.1", "/proj", local.getAbsolutePath(), listener);
        assertTrue(listener.done.await(20, TimeUnit.SECONDS));
        assertTrue(listener.finished);
        // The last reported percent must be 99 or more.
        assertTrue(listener.progress.get() >= 99);
        assertArrayEquals(big, Files.readAllBytes(new File(local, "proj/a.bin").toPath()));
        assertTrue(new File(local, "proj/sub/b.txt").exists());
    }

    @Test
    public void stopDuringTheDownloadCancelsAndRemovesIt() throws Exception {
        Listener listener = new Listener() {
            @Override
            public void onProgressUpdate(int percent, String speed, String left) {
                // Stops on the first progress update, while the transfer is still in flight.
                downloader.stopDownload();
                done.countDown();
            }
        };
        downloader.download("127.0.0.1", "/proj", local.getAbsolutePath(), listener);
        assertTrue(listener.done.await(20, TimeUnit.SECONDS));
        final CountDownLatch idle = new CountDownLatch(1);
        // Once this post has run, everything queued earlier on the downloader's handler has run
        // too.
        downloader.handler.post(idle::countDown);
        assertTrue(idle.await(20, TimeUnit.SECONDS));
        assertFalse(listener.finished);
        // There is no finish callback and no local folder, so the partial download has been
        // removed.
        assertFalse(new File(local, "proj").exists());
    }

    @Test
    public void noServerReportsFailure() throws Exception {
        // The server is stopped before the download starts, so the connection fails and only
        // onFailed releases the latch.
        ftpServer.stop();
        Listener listener = new Listener() { };
        downloader.download("127.0.0.1", "/proj", local.getAbsolutePath(), listener);
        assertTrue(listener.done.await(20, TimeUnit.SECONDS));
        assertFalse(listener.finished);
    }
}
