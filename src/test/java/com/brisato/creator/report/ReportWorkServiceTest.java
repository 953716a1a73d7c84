/*
 * Records report events through ReportManager into ReportProvider's table, then calls
 * ReportWorkService's onHandleIntent and checks what ReportServer received and which rows remain.
 * setUp points ReportConstants.reportServerUrl at a local ReportServer and clears the
 * RetrofitHelper and ReportManager singletons so both are built fresh; tearDown drains the
 * manager's executor before clearing them again. recordClicks must run first: it records a project
 * view, a scene view, a hotspot click and the scene's end, then waits on the executor so that two
 * rows are in the table.
 */
package com.brisato.creator.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.brisato.creator.network.RetrofitHelper;
import com.brisato.creator.utils.CreatorHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.ReportServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportWorkServiceTest {

    static final Uri REPORT = Uri.parse(ReportProvider.REPORT_URI);
    ReportServer server;

    @Before
    public void setUp() throws Exception {
        server = new ReportServer();
        server.start();
        ReportConstants.reportServerUrl = server.url() + "statis/datas/third/report.do";
        RetrofitHelper.self = null;
        ReportManager.sReportManager = null;
        // Registers the provider under its authority, so queries and inserts on REPORT reach it.
        Robolectric.setupContentProvider(ReportProvider.class, ReportProvider.AUTHORITY);
    }

    @After
    public void tearDown() throws Exception {
        // shutdown and then awaitTermination for up to 5 s let queued writes finish before the
        // singleton is dropped.
        ExecutorService executor = (ExecutorService) ReportManager.getInstance().mExecutor;
        executor.shutdown();
        executor.awaitTermination(5, TimeUnit.SECONDS);
        ReportManager.sReportManager = null;
        RetrofitHelper.self = null;
        // Reset to -1 because clicksAndViewsAreUploadedAndCleared sets this static user id.
        CreatorHelper.userId = -1;
        server.stop();
    }

    /**
     * Counts every row of the report table, with no selection.
     */
    int rows() {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(REPORT, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    void recordClicks() throws Exception {
        ReportManager manager = ReportManager.getInstance();
        manager.projectViewStart("p1", "project", 10, "1", "{\"id\":3}");
        manager.sceneViewStart(1, "scene", 0);
        manager.hotspotClick(5, "hotspot", 2, true, false);
        manager.sceneViewEnd();
        ExecutorService executor = (ExecutorService) manager.mExecutor;
        // An empty task is submitted after the recordings and awaited for up to 5 s, so the writes
        // queued before it are expected to be done when rows is read.
        executor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        assertEquals(2, rows());
    }

    @Test
    public void clicksAndViewsAreUploadedAndCleared() throws Exception {
        CreatorHelper.userId = 42; // as login sets it
        recordClicks();
        // onHandleIntent is called directly on the created service, so the upload runs on this
        // thread and its outcome can be checked right after.
        Robolectric.buildIntentService(ReportWorkService.class).create().get().onHandleIntent(new Intent());
        assertEquals(1, server.uploads.size());
        assertTrue(server.uploads.get(0).contains("HotspotClick"));
        // matId 3 matches the id in the JSON handed to projectViewStart.
        assertTrue(server.uploads.get(0).contains("\"matId\":3"));
        assertTrue(server.uploads.get(0).contains("\"userId\":42"));
        assertEquals(0, rows());
    }

    @Test
    public void refusedUploadKeepsTheRows() throws Exception {
        recordClicks();
        // With refusing set, the server turns the upload down and both rows must stay.
        server.refusing = true;
        Robolectric.buildIntentService(ReportWorkService.class).create().get().onHandleIntent(new Intent());
        assertEquals(2, rows());
    }

    @Test
    public void aMalformedRowKeepsTheUnsentRows() throws Exception {
        recordClicks();
        // A row with only type and data is inserted beside the two recorded ones; after the run
        // all three remain, so no unsent row is deleted.
        ContentValues values = new ContentValues();
        values.put("type", "HotspotClick");
        values.put("data", "{\"matId\":3}");
        RuntimeEnvironment.getApplication().getContentResolver().insert(REPORT, values);
        Robolectric.buildIntentService(ReportWorkService.class).create().get().onHandleIntent(new Intent());
        assertEquals(3, rows());
    }
}
