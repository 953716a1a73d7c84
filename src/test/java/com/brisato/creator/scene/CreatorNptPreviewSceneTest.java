package com.brisato.creator.scene;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.manager.HotPotDataManagerTest;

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

@RunWith(RobolectricTestRunner.class)
public class CreatorNptPreviewSceneTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final CreatorSceneHost host = new CreatorSceneHost();

	@After
	public void tearDown() {
		host.stop();
	}

	private static HotPotData.HotPot.Builder hotspot(int id, float yaw) {
		return HotPotData.HotPot.newBuilder().setMHotPotID(id).setMName("h" + id).setScale(1f).setOpacity(1f).setIsShow(true)
				.setMPosition(HotPotData.Vec2.newBuilder().setMX(yaw).setMY(0))
				.setMAttribute(HotPotData.HotPotAttribute.newBuilder()
						.setMAppearance(HotPotData.HotPotAppearance.newBuilder().setMAppearanceImage("hall.png").setMScaleSize(1f)));
	}

	@Test
	public void everyHotspotOfTheSceneGetsItsActorAndASceneSwitchOpensItsScene() throws Exception {
		File dir = tmp.newFolder("tour");
		HotPotData.Project.Builder project = HotPotDataManagerTest.project(false).setPrimarySceneId(1);
		project.getScenesBuilder(0).setMFileName("hall.png").getMEventsBuilder(0).addMNextSceneIds(2);
		project.getScenesBuilder(0)
				.addMHotPots(hotspot(11, 30).setMLabelHotPot(HotPotData.LabelHotPot.newBuilder().setMTitle("Welcome")
						.setMSize(HotPotData.Vec2.newBuilder().setMX(200).setMY(50))))
				.addMHotPots(hotspot(12, 60).setMImageHotPot(HotPotData.ImageHotPot.newBuilder().setMImageName("hall.png")))
				.addMHotPots(hotspot(13, 90).setMSceneSwitchHotPot(HotPotData.SceneSwitchHotPot.newBuilder().setMNextScene(2)));
		File npj = new File(dir, "tour.npj");
		Files.write(npj.toPath(), project.build().toByteArray());
		ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "hall.png"));

		host.start(new Intent(CreatorLauncherScene.ACTION_START_PLAY).putExtra("PATH", npj.getAbsolutePath()));
		CreatorNptPreviewScene preview = host.await(CreatorNptPreviewScene.class);
		for (int i = 0; i < 200 && preview.hotPotActors.size() < 4; i++) {
			host.pump(1);
		}
		assertEquals(4, preview.hotPotActors.size());

		// the scene-switch hotspot, triggered, opens the scene it names
		XActor head = ((XActorGroup) preview.hotPotActors.get(3)).getChild("headGroup");
		head.getEventListener().onGazeTrigger(head);
		CreatorNpuPreviewScene film = host.await(CreatorNpuPreviewScene.class);
		assertEquals(2, film.sceneId);
	}
}
