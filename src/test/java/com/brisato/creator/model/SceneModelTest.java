/*
 * Runs the scene models end to end under Robolectric. Each test writes a project from
 * HotPotDataManagerTest.project into a temporary folder with a generated image, then startApp
 * starts CreatorSceneHost and registers the project's NptData with the global application. play
 * then opens a scene by id, and the checks read the running scene's fields once it reports
 * isPrepared. State lives in singletons (BackgroundAudioManager, TriggerTaskManager, the global
 * application) and in the host, so tearDown releases the audio manager and stops the host after
 * every test. startApp must come before play, because play starts the next scene from the host's
 * running scene.
 */
package com.brisato.creator.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.brisato.creator.CreatorGlobalApplication;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.NptData;
import com.brisato.creator.data.SceneData;
import com.brisato.creator.data.TriggerData;
import com.brisato.creator.data.manager.HotPotDataManagerTest;
import com.brisato.creator.scene.CreatorAllBaseScene;
import com.brisato.creator.scene.CreatorNptPreviewScene;
import com.brisato.creator.scene.CreatorNpuPreviewScene;
import com.brisato.creator.scene.CreatorSceneHost;
import com.brisato.creator.scene.ModelPreviewScene;
import com.brisato.creator.utils.AudioTest;
import com.brisato.creator.utils.BackgroundAudioManager;
import com.brisato.creator.utils.CreatorHelper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XModelActor;
import x.core.util.XEngineSceneUtil;

@RunWith(RobolectricTestRunner.class)
public class SceneModelTest {
    /**
     * Holds each test's project folder; JUnit makes a fresh one per test and deletes it
     * afterwards, so every test can use the folder name tour.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit builds a new instance for every test, so each test gets its own host; tearDown still
     * stops it so nothing it started outlives the test.
     */
    private final CreatorSceneHost host = new CreatorSceneHost();

    @After
    public void tearDown() {
        // The audio manager is a process-wide singleton that outlives this test instance, so it is
        // released here before the host stops.
        BackgroundAudioManager.getInstance().release();
        host.stop();
    }

    /**
     * The app on an unpacked project, as the project list leaves it; returns its folder.
     */
    private File startApp(HotPotData.Project.Builder project, String mediaName) throws Exception {
        // The data file is tour.npj and the NptData below is named tour, so the folder, the data
        // file and the project name agree.
        File dir = tmp.newFolder("tour");
        Files.write(new File(dir, "tour.npj").toPath(), project.build().toByteArray());
        // A blank 64 by 32 RGB PNG is written under mediaName; for the video test the file only
        // has to exist, because ShadowMediaPlayer supplies the video's info.
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", new File(dir, mediaName));
        NptData nptData = new NptData();
        nptData.setName("tour");
        nptData.setDataSourcePath(dir.getAbsolutePath());
        // A static field, so setting it to false here also leaves it false for later tests in the
        // same JVM.
        CreatorHelper.isNeedCompress = false;
        host.start(new Intent());
        CreatorGlobalApplication app = (CreatorGlobalApplication) XEngineSceneUtil.instance.getGlobeApplicationInstance();
        // setNptData comes before getSceneData and both get the same NptData, so the scenes that
        // play asks for come from this folder.
        app.setNptData(nptData);
        app.getSceneData(nptData);
        return dir;
    }

    private void play(Class<?> sceneClass, int sceneId) throws InterruptedException {
        // The scene id travels as the sceneId extra of an intent aimed at sceneClass, and the
        // running scene starts it, so a host must already be running.
        host.runningScene().startScene(new Intent(RuntimeEnvironment.getApplication(), sceneClass).putExtra("sceneId", sceneId));
        // At most 10 rounds of host.pump(20), ending early once the running scene is a sceneClass
        // and isPrepared; a scene that never gets ready falls through and fails at the caller's
        // cast or assertions.
        for (int i = 0; i < 10 && !(sceneClass.isInstance(host.runningScene())
                && ((CreatorAllBaseScene) host.runningScene()).isPrepared); i++) {
            host.pump(20);
        }
    }

    @Test
    public void theImageSceneModelBuildsThePrimarySceneFromTheData() throws Exception {
        // Scene 1 is made primary and given hall.png, the same image name startApp writes, so the
        // image scene has a file to load.
        HotPotData.Project.Builder project = HotPotDataManagerTest.project(false).setPrimarySceneId(1);
        project.getScenesBuilder(0).setMFileName("hall.png");
        startApp(project, "hall.png");

        play(CreatorNptPreviewScene.class, 1);

        CreatorNptPreviewScene scene = (CreatorNptPreviewScene) host.runningScene();
        assertEquals(1, scene.sceneId);
        // The name comes from the project data the scene model built, not from the image's file
        // name.
        assertEquals("Hall", scene.getImageSceneModel().sceneName);
        assertEquals(0, scene.renderMode);
        // skybox, hotspots, components, triggers and events loaded: the scene is ready
        assertTrue(scene.isPrepared);
        // the scene's event, laid on the photo
        assertTrue(scene.photoGroup.getChild("event_actor") != null);
    }

    @Test
    public void theVideoSceneModelPlaysTheVideoSceneOfTheData() throws Exception {
        // The second scene of the project, opened below as scene 2, is given the video file.
        HotPotData.Project.Builder project = HotPotDataManagerTest.project(false);
        project.getScenesBuilder(1).setMFileName("film.mp4");
        File dir = startApp(project, "film.mp4");
        // Registers a 10000 ms duration and no preparation delay for this path; without it the
        // shadowed player has no info for the source and cannot prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(dir, "film.mp4").getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(10000, 0));

        play(CreatorNpuPreviewScene.class, 2);

        CreatorNpuPreviewScene scene = (CreatorNpuPreviewScene) host.runningScene();
        assertEquals(2, scene.sceneId);
        assertEquals("Film", scene.getVideoSceneModel().sceneName);
        // the scene's video prepared and playing
        assertTrue(scene.isPrepared);
        assertTrue(scene.getVideoSceneModel().isPlaying());
    }

    @Test
    public void theProjectsTrackPlaysInTheScenesItLists() throws Exception {
        // The project-wide background track lists only scene 1, so it should play there, and
        // hasAllBackgroundAudio(2) is expected to be false.
        HotPotData.Project.Builder project = HotPotDataManagerTest.project(false).setPrimarySceneId(1).setVersion(581)
                .setAllBackgroundAudio(HotPotData.BackGroundAudio.newBuilder().setMFileName("music.wav").setMLoopTime(-1).addSceneIds(1));
        project.getScenesBuilder(0).setMFileName("hall.png");
        File music = new File(startApp(project, "hall.png"), "music.wav");
        // A real WAV from AudioTest is copied in after startApp, because startApp writes only the
        // image.
        Files.copy(AudioTest.makeWav().toPath(), music.toPath());
        // A 1000 ms track with no preparation delay, keyed by a data source built from the
        // application context and a Uri of the file's path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(music.getAbsolutePath())),
                new ShadowMediaPlayer.MediaInfo(1000, 0));

        play(CreatorNptPreviewScene.class, 1);
        // A few more pumps after the scene is prepared give the background track time to start.
        host.pump(5);

        BackgroundAudioManager manager = BackgroundAudioManager.getInstance();
        // One player is expected for the one listed track, and it must be playing.
        assertEquals(1, manager.backgroundAudioPlayerArrayMap.size());
        assertTrue(manager.backgroundAudioPlayerArrayMap.valueAt(0).isPlaying());
        assertFalse(manager.hasAllBackgroundAudio(2));
    }

    @Test
    public void aLoadedModelOfAHotspotOpensInTheModelPreview() throws Exception {
        HotPotData.Project.Builder project = HotPotDataManagerTest.project(false).setPrimarySceneId(1);
        // The first hotspot of scene 1 is shown and becomes a model hotspot for chair.fbx with
        // scale 2 and a static model; the path and scale are checked again on ModelPreviewScene.
        project.getScenesBuilder(0).setMFileName("hall.png").getMHotPotsBuilder(0).setIsShow(true)
                .setMModelHotPot(HotPotData.ModelHotPot.newBuilder().setMModelPath("chair.fbx").setMScaleSize(2f).setIsStaticModel(true));
        // A one-byte chair.fbx is written into the folder startApp returns, so the model path
        // resolves to an existing file.
        Files.write(new File(startApp(project, "hall.png"), "chair.fbx").toPath(), new byte[]{1});
        play(CreatorNptPreviewScene.class, 1);
        XActorGroup hotspot = (XActorGroup) ((CreatorNptPreviewScene) host.runningScene()).hotPotActors.get(0);
        XActor head = hotspot.getChild("headGroup");
        // The hotspot's head is triggered first, the way a viewer opens a hotspot, before its
        // model is looked up.
        head.getEventListener().onGazeTrigger(head);

        // The model actor is the child named model inside the hotspot's child group model10.
        XModelActor model = (XModelActor) ((XActorGroup) hotspot.getChild("model10")).getChild("model");
        host.pump(5); // the engine loads it
        // Gazing at the loaded model asks for the model preview; host.await then waits until
        // ModelPreviewScene is running.
        model.getEventListener().onGazeTrigger(model);

        ModelPreviewScene preview = host.await(ModelPreviewScene.class);
        assertEquals("chair.fbx", preview.path);
        assertEquals(2f, preview.modelScale, 0f);
        host.pump(5);
        // Checked only after further pumps, so the preview has had time to set up its static model
        // actor.
        assertTrue(preview.staticModelActor.isEnabled());
    }

    @Test
    public void triggeredTargetsRunOnTheSceneAndASceneSwitchEndsTheRun() throws Exception {
        HotPotData.Project.Builder project = HotPotDataManagerTest.project(false).setPrimarySceneId(1);
        project.getScenesBuilder(0).setMFileName("hall.png");
        startApp(project, "hall.png");
        play(CreatorNptPreviewScene.class, 1);
        CreatorNptPreviewScene scene = (CreatorNptPreviewScene) host.runningScene();
        // The manager is a singleton bound to this scene through setScene; destroy at the end
        // keeps its queue from carrying into later tests.
        TriggerTaskManager tasks = TriggerTaskManager.getInstance();
        tasks.setScene(scene);
        // shown starts disabled so enabling it can be seen; hidden carries an unchecked condition
        // and is expected to end disabled.
        XActorGroup shown = new XActorGroup();
        shown.setEnabled(false);
        XActorGroup hidden = new XActorGroup();
        TriggerData.TriggerConditionData switchedOff = new TriggerData.TriggerConditionData();
        switchedOff.setChecked(false);
        tasks.add(new TriggerTaskManager.TriggerTask(target(shown, null)));
        tasks.add(new TriggerTaskManager.TriggerTask(target(hidden, null), switchedOff));

        // scheduleNext returns false after running both queued tasks: the first target's head
        // group is enabled and the one under the unchecked condition is disabled.
        assertFalse(tasks.scheduleNext());
        assertTrue(shown.isEnabled());
        assertFalse(hidden.isEnabled());

        // a scene switch hotspot: the video scene opens, the next target waits for it
        tasks.add(new TriggerTaskManager.TriggerTask(target(null, scene.getSceneData(2))));
        tasks.add(new TriggerTaskManager.TriggerTask(target(new XActorGroup(), null)));
        assertTrue(tasks.scheduleNext());
        assertEquals(1, tasks.getTasks().size());
        // Pumps so the switch can finish and the video scene with id 2 is running.
        host.pump(20);
        assertTrue(host.runningScene() instanceof CreatorNpuPreviewScene);
        assertEquals(2, ((CreatorNpuPreviewScene) host.runningScene()).sceneId);
        tasks.destroy();
    }

    /**
     * Builds a target from either a head group or a scene to switch to, with the unused one passed
     * as null.
     */
    private static TriggerData.TargetData target(XActorGroup headGroup, SceneData sceneData) {
        TriggerData.TargetData target = new TriggerData.TargetData();
        target.setHeadGroup(headGroup);
        target.setSceneData(sceneData);
        return target;
    }
}
