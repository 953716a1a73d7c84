/*
 * Tests NptManager scanning storage for project zips, reading a thumbnail and unzipping a project
 * into its cache folder, after which HotPotDataManager loads the result. projectZip builds each
 * project as a zip holding version.txt, NBview.png and tour.npj, and the .npt or .npu extension
 * gives the project type. The manager reports through listeners once its background work ends, so
 * await idles the main looper and sleeps until a flag set by a listener turns true. The manager
 * taken from getInstance is released after every test.
 */
package com.brisato.creator.data.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.brisato.creator.data.NptData;
import com.brisato.creator.utils.FileUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NptManagerTest {
    private File sdcard;
    private NptManager manager;

    @Before
    public void setUp() {
        // The emulated external storage folder is created before any project is written to it.
        sdcard = Environment.getExternalStorageDirectory();
        sdcard.mkdirs();
        manager = NptManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Released after each test, and setUp gets the manager again through getInstance.
        manager.release();
    }

    /**
     * A project zip as the editor makes it: version, thumbnail and data file.
     */
    static File projectZip(File zip, String version, String... extraEntries) throws IOException {
        // Insertion order is kept in the zip; each extra entry is a single byte, 9, under the
        // given name, which may be a path such as ../evil.txt.
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("version.txt", version.getBytes(StandardCharsets.UTF_8));
        entries.put("NBview.png", png());
        entries.put("tour.npj", HotPotDataManagerTest.project(false).build().toByteArray());
        for (String name : extraEntries) {
            entries.put(name, new byte[]{9});
        }
        // Parent folders are created for nested paths such as films/film.npu.
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                out.putNextEntry(new ZipEntry(entry.getKey()));
                out.write(entry.getValue());
                out.closeEntry();
            }
        }
        return zip;
    }

    /**
     * An 8 by 4 blank PNG, so the thumbnail entry decodes as an image.
     */
    private static byte[] png() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Up to 1000 rounds of idling the main looper and sleeping 10 ms, about 10 seconds in all:
     * idling runs the callbacks posted back to the main thread, and sleeping gives the background
     * work time. The final assert fails the test if the flag never turned true.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void scanReportsTheProjectsOnStorageAndRefusesABadZip() throws Exception {
        // Two projects on internal storage, one of them in a subfolder, and one in a folder added
        // as an extra device path.
        projectZip(new File(sdcard, "tour.npt"), "3");
        projectZip(new File(sdcard, "films/film.npu"), "2");
        File usb = new File(RuntimeEnvironment.getApplication().getCacheDir(), "usb");
        projectZip(new File(usb, "walk.npt"), "1");
        manager.addDevicePath(usb.getAbsolutePath());
        // A .npt that is not a zip; the count of 3 below shows that the scan leaves it out.
        Files.write(new File(sdcard, "bad.npt").toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        List<NptData> found = new ArrayList<>();
        boolean[] reported = {false};
        NptData[] updated = {null};
        manager.setNptDataScanListener(new NptManager.OnNptDataScanListener() {
            @Override
            public void onNptDataScanResult(List<NptData> nptList) {
                found.addAll(nptList);
                reported[0] = true;
            }

            @Override
            public void onNptDataUpdate(NptData data) {
                updated[0] = data;
            }
        });

        manager.scanNptData();
        await(() -> reported[0]);

        assertEquals(3, found.size());
        // The test does not rely on scan order, so the results are sorted by name first.
        Collections.sort(found, (a, b) -> a.getName().compareTo(b.getName()));
        assertEquals("film", found.get(0).getName());
        // The version comes from version.txt inside the zip and the name from the file name, since
        // film.npu also holds tour.npj.
        assertEquals("2", found.get(0).getVersion());
        assertEquals(NptData.TYPE.NPU, found.get(0).getType());
        assertEquals("tour", found.get(1).getName());
        assertEquals("3", found.get(1).getVersion());
        assertEquals(NptData.TYPE.NPT, found.get(1).getType());
        assertEquals("walk", found.get(2).getName());
        // showThumb answers through onNptDataUpdate with the thumbnail set.
        manager.showThumb(found.get(1));
        await(() -> updated[0] != null);
        assertTrue(updated[0].getThumbnail() != null);
        // The first internal device is the external storage folder the projects were written to.
        assertEquals(sdcard.getPath(), new DeviceManager(RuntimeEnvironment.getApplication()).getInternalDevicesList().get(0));
    }

    @Test
    public void importUnzipsWithProgressKeepsEntriesInsideThenLoads() throws Exception {
        // The extra ../evil.txt entry points outside the unzip folder, and the test checks that
        // nothing is written there.
        File zip = projectZip(new File(sdcard, "tour.npt"), "3", "../evil.txt");
        // Builds the NptData from the zip path; before the unzip, its cache folder does not exist.
        NptData nptData = manager.getNptData2(zip.getAbsolutePath());
        assertFalse(FileUtils.isCacheDirExists(nptData));
        List<Integer> progress = new ArrayList<>();
        boolean[] done = {false};
        manager.setNptDataUnzipListener(new NptManager.onNptDataUnzipListener() {
            @Override
            public void onProgressUpdate(int p) {
                progress.add(p);
            }

            @Override
            public void onNptDataUnzipSuccess() {
                done[0] = true;
            }
        });

        manager.unzipNptData(nptData);
        await(() -> done[0]);

        File dir = new File(FileUtils.getUnzipDir(nptData));
        assertTrue(new File(dir, "tour.npj").isFile());
        assertTrue(new File(dir, "NBview.png").isFile());
        // evil.txt would land in the unzip folder's parent if the entry's path were followed.
        assertFalse(new File(dir.getParentFile(), "evil.txt").exists());
        // imported now; a newer version of it is not
        assertTrue(FileUtils.isCacheDirExists(nptData));
        nptData.setVersion("4");
        assertFalse(FileUtils.isCacheDirExists(nptData));
        // Put back so the load below finds the cache folder made for version 3.
        nptData.setVersion("3");
        // Progress ends at 100 and rises strictly, so no value is reported twice.
        assertEquals(100, (int) progress.get(progress.size() - 1));
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i) > progress.get(i - 1));
        }
        HotPotDataManager hotPotDataManager = HotPotDataManager.getInstance(RuntimeEnvironment.getApplication());
        // The unzipped folder loads as the same two-scene project.
        hotPotDataManager.setNptData(nptData);
        assertEquals(2, hotPotDataManager.getSceneDataList().size());
    }

    @Test
    public void aCorruptProjectIsNotReportedAsImported() throws Exception {
        File bad = new File(sdcard, "bad.npt");
        Files.write(bad.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        NptData nptData = new NptData();
        nptData.setName("bad");
        nptData.setVersion("1");
        nptData.setDataSourcePath(bad.getAbsolutePath());
        boolean[] done = {false};
        manager.setNptDataUnzipListener(new NptManager.onNptDataUnzipListener() {
            @Override
            public void onProgressUpdate(int p) {
            }

            @Override
            public void onNptDataUnzipSuccess() {
                done[0] = true;
            }
        });

        manager.unzipNptData(nptData);
        // No success callback will come, so the test waits on the status of unzipTask instead.
        await(() -> manager.unzipTask.getStatus() == AsyncTask.Status.FINISHED);

        // The task finished without calling onNptDataUnzipSuccess.
        assertFalse(done[0]);
    }
}
