/*
 * Checks CheckSpaceService, FileUtils space handling and Log4jUtil against files under the creator
 * directory, with the external storage statistics fixed by ShadowStatFs in setUp.
 */
package com.brisato.creator.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.brisato.creator.service.CheckSpaceService;

import java.io.File;
import java.nio.file.Files;

import org.apache.log4j.LogManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StorageAndLogTest {

    @Before
    public void setUp() {
        // 100 blocks in total with 50 free and 50 available, so the available size is above zero.
        ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100, 50, 50);
    }

    @Test
    public void checkSpaceServiceWritesTheFreeBytesUnderItsToken() throws Exception {
        File stat = new File(FileUtils.getCreatorDir(), FileUtils.STAT_TIME_DIR);
        Files.createDirectories(stat.toPath());
        // A stale file that the service must delete when it writes the new one.
        Files.write(new File(stat, "old.dat").toPath(), new byte[1]);
        Robolectric.buildService(CheckSpaceService.class, new Intent().putExtra("TOKEN", "T1"))
                .create().startCommand(0, 1);
        String value = new String(Files.readAllBytes(new File(stat, "T1.dat").toPath()));
        assertEquals(FileUtils.getSDCardAvailableSize(), Long.parseLong(value));
        assertTrue(Long.parseLong(value) > 0);
        assertFalse(new File(stat, "old.dat").exists());
    }

    @Test
    public void releaseSpaceDeletesOldProjectsButKeepsRunningTimeAndStat() throws Exception {
        File creator = new File(FileUtils.getCreatorDir());
        File old = new File(creator, "old1");
        Files.createDirectories(old.toPath());
        Files.write(new File(old, "x").toPath(), new byte[100]);
        // An early modification time; releaseSpace must delete this folder's content.
        old.setLastModified(1000);
        FileUtils.creatorCacheDir();
        FileUtils.creatorStatDir();
        File source = File.createTempFile("big", ".npt");
        Files.write(source.toPath(), new byte[50]);
        assertTrue(FileUtils.releaseSpace(source.getAbsolutePath()));
        assertFalse(new File(old, "x").exists());
        assertTrue(new File(creator, FileUtils.RUNNING_TIME_DIR).exists());
        assertTrue(FileUtils.canUnzip(source.getAbsolutePath()));
        // A source as large as the whole available space (or 1 byte if none is reported) must no
        // longer fit.
        Files.write(source.toPath(), new byte[FileUtils.getSDCardAvailableSize() > 0 ? (int) FileUtils.getSDCardAvailableSize() : 1]);
        assertFalse(FileUtils.canUnzip(source.getAbsolutePath()));
    }

    @Test
    public void log4jWritesCreatorLog() throws Exception {
        // Cleared so the next call configures log4j again and writes to the creator log.
        Log4jUtil.isConfigured = false;
        Log4jUtil.d("TAG_Creator", "hello creator log");
        File log = new File(android.os.Environment.getExternalStorageDirectory(), "Brisato/CreatorLog/creator.log");
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("hello creator log"));
        // Resets log4j and the flag so later tests do not inherit this configuration.
        LogManager.getLoggerRepository().resetConfiguration();
        Log4jUtil.isConfigured = false;
    }
}
