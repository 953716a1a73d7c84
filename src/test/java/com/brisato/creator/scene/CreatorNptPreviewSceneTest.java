/*
 * Plays a hotspot project the way another app launches one, through ACTION_START_PLAY with a PATH
 * extra, and checks what the preview scene builds for each kind of hotspot or part. play writes
 * the project bytes and its PNGs into a temp folder, starts the host, and waits until the scene
 * has exactly the expected number of hotspot actors. open then fires the gaze trigger on a
 * hotspot's headGroup and fetches the child that trigger should reveal. Each test builds on
 * HotPotDataManagerTest.project(false), whose scene 1 already yields one actor, so every count is
 * one above the hotspots added here.
 */
package com.brisato.creator.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.manager.HotPotDataManagerTest;
import com.brisato.creator.view.AutoPlayGroup;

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

import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XImage;
import x.core.ui.XLabel;

@RunWith(RobolectricTestRunner.class)
public class CreatorNptPreviewSceneTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final CreatorSceneHost host = new CreatorSceneHost();

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * Builds a visible hotspot at full scale and opacity, with X set to the given yaw, Y set to 0
	 * and hall.png as its icon; each caller then adds the message for its own hotspot type.
	 */
	private static HotPotData.HotPot.Builder hotspot(int id, float yaw) {
		return HotPotData.HotPot.newBuilder().setMHotPotID(id).setMName("h" + id).setScale(1f).setOpacity(1f).setIsShow(true)
				.setMPosition(HotPotData.Vec2.newBuilder().setMX(yaw).setMY(0))
				.setMAttribute(HotPotData.HotPotAttribute.newBuilder()
						.setMAppearance(HotPotData.HotPotAppearance.newBuilder().setMAppearanceImage("hall.png").setMScaleSize(1f)));
	}

	/**
	 * The project started as another app starts it (its hall.png and the given images beside it),
	 * once its scene 1 has built its first n hotspots and parts.
	 */
	private CreatorNptPreviewScene play(HotPotData.Project.Builder project, int n, String... images) throws Exception {
		// TemporaryFolder.newFolder throws if "tour" already exists, so play can run only once per
		// test.
		File dir = tmp.newFolder("tour");
		// Scene 1 is made primary, and its file name is set to hall.png, the image written beside
		// the project file below.
		project.setPrimarySceneId(1).getScenesBuilder(0).setMFileName("hall.png");
		File npj = new File(dir, "tour.npj");
		Files.write(npj.toPath(), project.build().toByteArray());
		// Blank 64x32 RGB image; the tests inspect no pixels.
		ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "hall.png"));
		for (String image : images) {
			ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(dir, image));
		}
		host.start(new Intent(CreatorLauncherScene.ACTION_START_PLAY).putExtra("PATH", npj.getAbsolutePath()));
		CreatorNptPreviewScene preview = host.await(CreatorNptPreviewScene.class);
		// Actors are built over several frames. Up to 200 single rounds are allowed, then the
		// count must equal n exactly, so an extra actor fails the test as well.
		for (int i = 0; i < 200 && preview.hotPotActors.size() < n; i++) {
			host.pump(1);
		}
		assertEquals(n, preview.hotPotActors.size());
		return preview;
	}

	/** Triggers the hotspot's head (its icon) and returns the hotspot's child of that name. */
	private static XActor open(CreatorNptPreviewScene preview, int hotspot, String child) {
		// The child is looked up only after the trigger, because the trigger may be what adds or
		// enables it.
		XActor head = ((XActorGroup) preview.hotPotActors.get(hotspot)).getChild("headGroup");
		head.getEventListener().onGazeTrigger(head);
		return ((XActorGroup) preview.hotPotActors.get(hotspot)).getChild(child);
	}

	@Test
	public void everyHotspotOfTheSceneGetsItsActorAndASceneSwitchOpensItsScene() throws Exception {
		HotPotData.Project.Builder project = HotPotDataManagerTest.project(false);
		// Scene 2 is added to the first event's next scenes; hotspot 13 below switches to that
		// same scene.
		project.getScenesBuilder(0).getMEventsBuilder(0).addMNextSceneIds(2);
		project.getScenesBuilder(0)
				.addMHotPots(hotspot(11, 30).setMLabelHotPot(HotPotData.LabelHotPot.newBuilder().setMTitle("Welcome")
						.setMSize(HotPotData.Vec2.newBuilder().setMX(200).setMY(50))))
				.addMHotPots(hotspot(12, 60).setMImageHotPot(HotPotData.ImageHotPot.newBuilder().setMImageName("hall.png")))
				.addMHotPots(hotspot(13, 90).setMSceneSwitchHotPot(HotPotData.SceneSwitchHotPot.newBuilder().setMNextScene(2)));
		// Four actors: the base project's one at index 0, then hotspots 11, 12 and 13 in order, so
		// index 3 is the scene switch.
		CreatorNptPreviewScene preview = play(project, 4);

		// the scene-switch hotspot, triggered, opens the scene it names
		open(preview, 3, "headGroup");
		// Scene 2 opens in a CreatorNpuPreviewScene, whose sceneId must then be 2.
		CreatorNpuPreviewScene film = host.await(CreatorNpuPreviewScene.class);
		assertEquals(2, film.sceneId);
	}

	@Test
	public void aLabelHotspotOpensItsTextInAProjectWithoutNavigation() throws Exception {
		// The project has its navigation cleared. The label's child is named "text" plus the
		// hotspot ID, here text11.
		HotPotData.Project.Builder project = HotPotDataManagerTest.project(false).clearNavigation();
		project.getScenesBuilder(0).addMHotPots(hotspot(11, 30).setMLabelHotPot(HotPotData.LabelHotPot.newBuilder().setMTitle("Welcome")));

		assertTrue(open(play(project, 2), 1, "text11").isEnabled());
	}

	@Test
	public void anImageListMarkedToAutoPlayStepsByItselfAndOneNotMarkedOnItsArrow() throws Exception {
		HotPotData.Project.Builder project = HotPotDataManagerTest.project(false);
		for (int id = 11; id <= 12; id++) {
			// Hotspots 11 and 12 are the same three-image list with an interval of 1000, and only
			// 11 has auto-play set; their yaws are 330 and 360.
			HotPotData.HotPot.Builder list = hotspot(id, 30 * id).setMImageListHotPot(HotPotData.ImageListHotPot.newBuilder()
					.addMImagePath("a.png").addMImagePath("b.png").addMImagePath("c.png").setIntervalTime(1000).setAutoPlay(id == 11)
					.setMSize(HotPotData.Vec2.newBuilder().setMX(300).setMY(200)));
			// The type is also set on the attribute, besides the image-list message above.
			list.getMAttributeBuilder().setMHotPotType(HotPotData.HotPotEnum.HotPotEnum_ImageList);
			project.getScenesBuilder(0).addMHotPots(list);
		}
		// Index 1 is hotspot 11 and index 2 is hotspot 12, after the base project's actor at index
		// 0.
		CreatorNptPreviewScene preview = play(project, 3, "a.png", "b.png", "c.png");
		AutoPlayGroup auto = (AutoPlayGroup) open(preview, 1, "imageList11");
		AutoPlayGroup manual = (AutoPlayGroup) open(preview, 2, "imageList12");
		// Image actors appear on later frames, so the test waits until both maps hold all three.
		host.framesUntil(() -> auto.getImageActorMap() != null && auto.getImageActorMap().size() == 3
				&& manual.getImageActorMap() != null && manual.getImageActorMap().size() == 3);
		assertTrue(shows(auto, 0) && shows(manual, 0));

		// 1.2 s on: the one marked has stepped, the other stays
		host.pump(60);
		assertTrue(shows(auto, 1) && shows(manual, 0));
		XActor right = manual.getChild("right");
		// One trigger on the right arrow must show image 1 at once, with no pumping in between.
		right.getEventListener().onGazeTrigger(right);
		assertTrue(shows(manual, 1));
	}

	/** Whether the list shows its i-th image, a whole one (an XImage, not a pair of eye halves). */
	private static boolean shows(AutoPlayGroup list, int i) {
		// Index i is mapped through textureNameList to the name that keys the actor map; the cast
		// fails if that entry is not an XImage.
		return ((XImage) list.getImageActorMap().get(list.textureNameList.get(i))).isEnabled();
	}

	@Test
	public void anImageHotspotShowsItsImageWhole() throws Exception {
		HotPotData.Project.Builder project = HotPotDataManagerTest.project(false);
		HotPotData.HotPot.Builder image = hotspot(11, 30).setMImageHotPot(HotPotData.ImageHotPot.newBuilder().setMImageName("a.png"))
				.setMLabelSize(HotPotData.Vec2.newBuilder().setMX(300).setMY(200));
		image.getMAttributeBuilder().setMHotPotType(HotPotData.HotPotEnum.HotPotEnum_Image);
		project.getScenesBuilder(0).addMHotPots(image);
		XActorGroup group = (XActorGroup) open(play(project, 2, "a.png"), 1, "image11");
		// The image child is added on a later frame, after the trigger.
		host.framesUntil(() -> group.getChildCount() > 0);

		XImage shown = (XImage) group.getChild(0);
		// A single child whose image name ends in /a.png: the whole image, not split pieces.
		assertEquals(1, group.getChildCount());
		assertTrue(shown.getImageName(), shown.getImageName().endsWith("/a.png"));
	}

	@Test
	public void anAppPartTakesTheAppBranchOfAPart() throws Exception {
		HotPotData.Project.Builder project = HotPotDataManagerTest.project(false);
		// The app part goes into mComponentParts, not mHotPots, yet it still lands in hotPotActors
		// at index 1.
		project.getScenesBuilder(0).addMComponentParts(HotPotData.HotPot.newBuilder().setMHotPotID(11).setIsShow(true).setScale(1f)
				.setMAttribute(HotPotData.HotPotAttribute.newBuilder().setMHotPotType(HotPotData.HotPotEnum.PartsEnum_App))
				.setAppHotspot(HotPotData.AppHotspot.newBuilder().setPackageName("com.example.app")
						.setMSize(HotPotData.Vec2.newBuilder().setMX(300).setMY(200))));
		XActorGroup part = (XActorGroup) play(project, 2).hotPotActors.get(1);

		// no XR view here: the app's tip names what it is on
		XLabel tip = (XLabel) ((XActorGroup) part.getChild("app11")).getChild(0);
		assertEquals("This device does not support components", tip.getTextContent());
	}
}
