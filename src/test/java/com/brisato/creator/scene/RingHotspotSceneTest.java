/*
 * Covers ring hotspots in three ways. It checks that the preview opens the ring scene from its
 * hotspot, that the ring scene reports a fulfilled condition to its caller on close, and that the
 * ring listener's auto-play runs with no images. play writes the base project with scene 1 as
 * primary on hall.png, adds scene 2 to the first event's next scenes, and starts the app on it as
 * another app would. The back key on the ring scene leads back to a preview, checked either by
 * identity or by the scene that runs next.
 */
package com.brisato.creator.scene;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.brisato.creator.data.BaseData;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.manager.HotPotDataManagerTest;
import com.brisato.creator.listener.RingActorListener;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XImage;
import x.core.ui.XUI;

@RunWith(RobolectricTestRunner.class)
public class RingHotspotSceneTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final CreatorSceneHost host = new CreatorSceneHost();

	@After
	public void tearDown() {
		host.stop();
	}

	/** The project's scene 1 (hall.png), started as another app starts it. */
	private CreatorNptPreviewScene play(HotPotData.Project.Builder project) throws Exception {
		File dir = tmp.newFolder("tour");
		// Scene 2 is added as a next scene, the scene the condition test expects to open.
		project.setPrimarySceneId(1).getScenesBuilder(0).setMFileName("hall.png").getMEventsBuilder(0).addMNextSceneIds(2);
		File npj = new File(dir, "tour.npj");
		Files.write(npj.toPath(), project.build().toByteArray());
		ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "hall.png"));
		host.start(new Intent(CreatorLauncherScene.ACTION_START_PLAY).putExtra("PATH", npj.getAbsolutePath()));
		return host.await(CreatorNptPreviewScene.class);
	}

	@Test
	public void aRingHotspotInItsOwnLayerOpensTheRingSceneOnItsImages() throws Exception {
		HotPotData.Project.Builder project = HotPotDataManagerTest.project(false);
		// The base project's first hotspot becomes a ring with three images. Its display align is
		// set to 2 both on the hotspot and in hotspotInfo.
		project.getScenesBuilder(0).getMHotPotsBuilder(0).setIsShow(true).setScale(1f).setMDisplayAlign(2)
				.setMAttribute(HotPotData.HotPotAttribute.newBuilder().setMHotPotType(HotPotData.HotPotEnum.HotPotEnum_Ring))
				.setHotspotInfo(HotPotData.HotspotInfo.newBuilder().setDisplayAlign(2).setRingHotspot(HotPotData.RingHotspot.newBuilder()
						.addMImagePath("r0.png").addMImagePath("r1.png").addMImagePath("r2.png")));
		CreatorNptPreviewScene preview = play(project);
		// Actors are built over frames, so the test waits up to 200 rounds for the first one.
		for (int i = 0; i < 200 && preview.hotPotActors.isEmpty(); i++) {
			host.pump(1);
		}
		XActor head = ((XActorGroup) preview.hotPotActors.get(0)).getChild("headGroup");
		head.getEventListener().onGazeTrigger(head);

		RingHotspotScene ring = host.await(RingHotspotScene.class);
		// count equals the three image paths; one trigger on ring_right moves index from 0 to 1.
		assertEquals(3, ring.group.count);
		ring.onGazeTrigger(ring.findActor("ring_right"));
		assertEquals(1, ring.group.index);
		ring.onKeyDown(KeyEvent.KEYCODE_BACK);
		// Back must return to the same preview object, not a new one.
		assertEquals(preview, host.await(CreatorNptPreviewScene.class));
	}

	@Test
	public void closingTheRingReportsItsConditionTargetToTheCaller() throws Exception {
		// the ring of hotspot 10 seen (object 7) fulfils a condition whose target is scene 2
		CreatorNptPreviewScene preview = play(HotPotDataManagerTest.project(false)
				.addConditions(HotPotData.Condition.newBuilder().setId(3).setType(0).setTargetId(2)
						.addHotspotId(10).addConditionObject(HotPotData.ConditionObject.newBuilder().setId(7))));

		// The hotspot 10 and the object 7 passed here match the condition's hotspot and condition
		// object. REQUEST_CODE marks the result the preview receives.
		RingHotspotScene.startForResult(preview, 10, new ArrayList<>(Arrays.asList("ring_0.png", "ring_1.png")), false, 1,
				false, new ArrayList<BaseData.FilePositionInfo>(), 4f, 3f, 1f, 7, 1, RingHotspotScene.REQUEST_CODE);
		RingHotspotScene ring = host.await(RingHotspotScene.class);
		// Closing with back hands the result to the preview, which then opens scene 2 in the video
		// preview.
		ring.onKeyDown(KeyEvent.KEYCODE_BACK);
		CreatorNpuPreviewScene film = host.await(CreatorNpuPreviewScene.class);
		assertEquals(2, film.sceneId);
	}

	@Test
	public void anAutoPlayingRingWithoutImagesKeepsRunningOnceGazed() throws Exception {
		// Built directly, without a scene, on the main looper: an empty path list and auto-play
		// on.
		RingActorListener ring = new RingActorListener(new Handler(Looper.getMainLooper()),
				new XImage("transparent.png", XUI.Location.ASSETS), new ArrayList<String>(), 25, true);
		ring.onGazeEnter(null);
		// auto-play resumes 2 s after the gaze
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(0, ring.curIndex);
	}
}
