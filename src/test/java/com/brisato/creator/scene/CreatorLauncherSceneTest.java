/*
 * Starts CreatorLauncherScene with ACTION_START_PLAY and a PATH to an unpacked project, then
 * follows where it goes. An unencrypted project reaches CreatorNptPreviewScene, whose global
 * messages turn the view and end playing; an encrypted one leaves the launcher running with the
 * open_failed text among its labels.
 */
package com.brisato.creator.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.brisato.creator.R;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.manager.HotPotDataManagerTest;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import x.core.ui.XActor;
import x.core.ui.XLabel;

@RunWith(RobolectricTestRunner.class)
public class CreatorLauncherSceneTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final CreatorSceneHost host = new CreatorSceneHost();

	@After
	public void tearDown() {
		host.stop();
	}

	/** An unpacked project as another app hands it over: its data file and the image of its scene. */
	private File project(boolean encrypted) throws Exception {
		File dir = tmp.newFolder("tour");
		HotPotData.Project.Builder project = HotPotDataManagerTest.project(encrypted).setPrimarySceneId(1);
		// Scene 1 uses the image written below, and its first event gets scene 2 as a next scene.
		project.getScenesBuilder(0).setMFileName("hall.png").getMEventsBuilder(0).addMNextSceneIds(2);
		File npj = new File(dir, "tour.npj");
		Files.write(npj.toPath(), project.build().toByteArray());
		ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "hall.png"));
		return npj;
	}

	private void play(File npj) throws Exception {
		// The launcher is handed the absolute path of the npj in the PATH extra.
		host.start(new Intent(CreatorLauncherScene.ACTION_START_PLAY).putExtra("PATH", npj.getAbsolutePath()));
	}

	@Test
	public void startPlayOpensThePreviewThatTheControllerTurnsAndEnds() throws Exception {
		play(project(false));
		CreatorNptPreviewScene preview = host.await(CreatorNptPreviewScene.class);
		assertEquals(1, preview.sceneId);
		// The app's NptData is named tour, like the folder and the data file.
		assertEquals("tour", preview.app.getNptData().getName());
		Bundle turn = new Bundle();
		// A message with msgType 10 and angle 45 is sent under code 102, and the preview's angle
		// must take that value.
		turn.putString("msg", "{\"msgType\":10,\"data\":{\"angle\":45}}");
		preview.onGetGlobalMessage(102, turn);
		assertEquals(45, preview.angle);

		Bundle end = new Bundle();
		// A message with msgType 6 and empty data ends playing, after which CreatorWaitingScene
		// runs.
		end.putString("msg", "{\"msgType\":6,\"data\":{}}");
		preview.onGetGlobalMessage(102, end);
		assertNotNull(host.await(CreatorWaitingScene.class));
	}

	@Test
	public void encryptedProjectShowsOpenFailed() throws Exception {
		play(project(true));
		// Forty pumps give the failed open time to settle; the launcher must still be the running
		// scene.
		host.pump(40);
		assertTrue(String.valueOf(host.runningScene()), host.runningScene() instanceof CreatorLauncherScene);
		List<String> labels = new ArrayList<>();
		// Collects the text of every label on the launcher to look for the localized open_failed
		// string.
		for (XActor actor : host.runningScene().getActorList()) {
			if (actor instanceof XLabel) {
				labels.add(((XLabel) actor).getTextContent());
			}
		}
		String openFailed = RuntimeEnvironment.getApplication().getString(R.string.open_failed);
		assertTrue(labels.toString(), labels.contains(openFailed));
	}
}
