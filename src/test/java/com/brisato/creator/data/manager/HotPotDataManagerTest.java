/*
 * Tests HotPotDataManager loading a project from an unpacked folder and from a packed .npx, and
 * how it handles encrypted and corrupt data. The shared builder, project, gives a two-scene
 * project that other tests in the package reuse. unpacked writes it as dir/name.npj, and packNpx
 * writes a length-prefixed project followed by raw file bytes whose offsets the project's own file
 * table records. Loading sets static flags on CreatorHelper and opens FileLoader, so tearDown
 * restores the flags, closes the loader and loads an empty stream.
 */
package com.brisato.creator.data.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brisato.creator.data.AnimationData;
import com.brisato.creator.data.BaseData;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.NptData;
import com.brisato.creator.data.SceneData;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.FileLoader;

import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HotPotDataManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final HotPotDataManager manager = HotPotDataManager.getInstance(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() {
        CreatorHelper.isNeedCompress = true;
        FileLoader.getInstance().close();
        // no project loaded: the load flags back to their defaults
        HotPotDataManager.getInstance(RuntimeEnvironment.getApplication()).setDataStream(new ByteArrayInputStream(new byte[0]));
    }

    /**
     * Scene 1, "Hall", holds hotspot 10, trigger 20, event 30 leading to scene 2, and background
     * audio; scene 2, "Film", is a video scene and the primary one. Category 5 holds subcategory
     * 6, which points at scene 1, and version 590 with name 6.0.0 later shows up in CreatorHelper.
     */
    public static HotPotData.Project.Builder project(boolean encrypted) {
        return HotPotData.Project.newBuilder()
                .setProjectId("p1").setProjectVersion("3").setVersion(590).setVersionName("6.0.0")
                .setIsEncrypted(encrypted).setPrimarySceneId(2)
                .addScenes(HotPotData.SkyBoxSceneAttribute.newBuilder().setMID(1).setMSceneName("Hall")
                        .addMHotPots(HotPotData.HotPot.newBuilder().setMHotPotID(10).setMName("door"))
                        .addMTriggers(HotPotData.Trigger.newBuilder().setId(20))
                        .addMEvents(HotPotData.Event.newBuilder().setMID(30).addMNextSceneIds(2))
                        .setMBackgroundAudio(HotPotData.BackGroundAudio.newBuilder().setMFileName("a.mp3")))
                .addScenes(HotPotData.SkyBoxSceneAttribute.newBuilder().setMID(2).setMSceneName("Film")
                        .setMType(HotPotData.SceneType.SceneType_Video))
                .setNavigation(HotPotData.Navigation.newBuilder().setEnable(1))
                .addCategories(HotPotData.Category.newBuilder().setId(5).setName("Rooms")
                        .addSubCategory(HotPotData.SubCategory.newBuilder().setId(6).setSceneId(1)));
    }

    /**
     * Writes the bytes as name.npj in a new folder and points an NptData at that folder;
     * isNeedCompress is turned off for folder loading, and tearDown turns it back on.
     */
    private NptData unpacked(String name, byte[] data) throws IOException {
        File dir = tmp.newFolder(name);
        Files.write(new File(dir, name + ".npj").toPath(), data);
        NptData nptData = new NptData();
        nptData.setName(name);
        nptData.setDataSourcePath(dir.getAbsolutePath());
        CreatorHelper.isNeedCompress = false;
        return nptData;
    }

    /**
     * A .npx: the project's length and bytes, then the files its table places.
     */
    static File packNpx(File npx, HotPotData.Project.Builder project, Map<String, byte[]> files) throws IOException {
        byte[] data = project.build().toByteArray();
        // The file table is part of the project, so its own size shifts every offset: each round
        // recomputes the offsets from the length of the last build, and five rounds give that
        // length time to settle. For example, a 100-byte project puts the first file at 104, right
        // after the 4-byte length.
        for (int round = 0; round < 5; round++) {
            long position = 4 + data.length;
            // Cleared so that each round holds one entry per file and does not keep adding to the
            // list.
            project.clearFileInfo();
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                project.addFileInfo(HotPotData.FileInfo.newBuilder().setFilePath(file.getKey())
                        .setPos(HotPotData.FilePosInfo.newBuilder().setPosition(position).setSize(file.getValue().length)));
                position += file.getValue().length;
            }
            data = project.build().toByteArray();
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(npx))) {
            // writeInt writes the length as 4 big-endian bytes, which is the 4 counted in every
            // offset.
            out.writeInt(data.length);
            out.write(data);
            // Values come in the same iteration order as the entries above, so each file lands at
            // the position recorded for it.
            for (byte[] bytes : files.values()) {
                out.write(bytes);
            }
        }
        return npx;
    }

    @Test
    public void loadsTheScenesAndTheirContentOfAnUnpackedProject() throws IOException {
        manager.setNptData(unpacked("tour", project(false).build().toByteArray()));

        List<SceneData> scenes = manager.getSceneDataList();
        assertEquals(2, scenes.size());
        // Scene 1 is not primary because the project names scene 2; the video scene gets type NPU
        // and the other gets NPT.
        assertFalse(scenes.get(0).isPrimaryScene());
        assertEquals(SceneData.TYPE.NPT, scenes.get(0).getType());
        assertTrue(scenes.get(1).isPrimaryScene());
        assertEquals(SceneData.TYPE.NPU, scenes.get(1).getType());
        assertEquals("Hall", manager.getSkyBoxSceneAttribute(1).getMSceneName());
        assertEquals(10, manager.getHotPots(1).get(0).getMHotPotID());
        assertEquals(20, manager.getTriggerList(1).get(0).getId());
        assertEquals(30, manager.getEvents(1).get(0).getMID());
        assertEquals("a.mp3", manager.getBackgroundAudio(1).getMFileName());
        // Scene 2 has no background audio, and the manager returns null for it.
        assertNull(manager.getBackgroundAudio(2));
        assertEquals(1, manager.getNavigation().getEnable());
        assertEquals(1, manager.getCategoryList().get(0).getSubCategory().get(0).sceneId);
        // Loading copies the version fields to CreatorHelper's statics; a folder project counts as
        // neither an npx nor a failed encrypted load.
        assertEquals(590, CreatorHelper.version);
        assertEquals("6.0.0", CreatorHelper.versionName);
        assertFalse(CreatorHelper.isNpx);
        assertFalse(CreatorHelper.isEncryptedFailure);
    }

    @Test
    public void readsThePackedFilesOfANpx() throws IOException {
        byte[] thumb = {1, 2, 3, 4};
        byte[] animation = HotPotData.Animation.newBuilder().setId(7).setDuration(1000)
                .addPositionFrame(HotPotData.PositionKeyFrame.newBuilder().setTimePoint(500).setX(1f))
                .build().toByteArray();
        Map<String, byte[]> files = new LinkedHashMap<>();
        // Insertion order sets the packing: the thumbnail first, then the animation.
        files.put("NBview.png", thumb);
        files.put("anim/door.ani", animation);
        File npx = packNpx(tmp.newFile("tour.npx"), project(false), files);
        NptData nptData = new NptData();
        // A file path, not a folder, with isNeedCompress as tearDown leaves it, so the manager
        // treats the file as an npx.
        nptData.setDataSourcePath(npx.getAbsolutePath());

        manager.setNptData(nptData);

        assertTrue(CreatorHelper.isNpx);
        assertTrue(CreatorHelper.isNeedGetFileInfo);
        assertEquals(2, manager.getSceneDataList().size());
        BaseData.FilePositionInfo thumbPos = manager.getFilePositionInfo("NBview.png");
        // FileLoader reads bytes back at the offset and length from the file table, so a wrong
        // offset in packNpx would fail here.
        assertArrayEquals(thumb, FileLoader.getInstance().read(thumbPos.getOffset(), thumbPos.getLength()));
        // The thumbnail lookup by npx path finds the same NBview.png entry.
        assertEquals(thumbPos.getOffset(), manager.getThumbPositionInfo(npx.getAbsolutePath()).getOffset());
        // The .ani is parsed from its packed bytes: id 7, with a position frame at 500 ms.
        AnimationData animationData = manager.getAnimationData("anim/door.ani");
        assertEquals(7, animationData.getId());
        assertTrue(animationData.isHasTranslateAnimation());
        assertEquals(500, animationData.getPositionFrameDataList().get(0).getTimePoint());
        // An unknown path returns null.
        assertNull(manager.getFilePosInfo("missing.png"));
    }

    @Test
    public void refusesAnEncryptedProjectAndLoadsNothingFromCorruptData() throws IOException {
        // A project flagged as encrypted sets both isEncrypted and isEncryptedFailure.
        manager.setNptData(unpacked("locked", project(true).build().toByteArray()));
        assertTrue(CreatorHelper.isEncrypted);
        assertTrue(CreatorHelper.isEncryptedFailure);

        // These bytes load no scenes, and isEncryptedFailure left by the previous load does not
        // carry over.
        manager.setNptData(unpacked("broken", new byte[]{0x0A, 0x7F}));
        assertTrue(manager.getSceneDataList().isEmpty());
        assertFalse(CreatorHelper.isEncryptedFailure);
    }
}
