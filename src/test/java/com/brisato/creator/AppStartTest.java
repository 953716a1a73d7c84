/*
 * Drives the app end to end through StartApp. Before each test, the sample project is written and
 * the shadow storage is given free blocks. Each test starts MainActivity with an intent, lets it
 * settle, and inspects the running scene. One test walks from the local list into the sample's
 * preview and back out until the activity finishes. The other passes a START_VIEW path and lands
 * directly in the preview.
 */
package com.brisato.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.brisato.creator.scene.CreatorListSceneLocal;
import com.brisato.creator.scene.CreatorNptPreviewScene;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/** The app started from App and MainActivity as the launcher StartApp does, with the sample project. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/**
	 * Created fresh for each test instance. tearDown stops it and clears the launch flags it sets.
	 */
	private final StartApp app = new StartApp();

	@Before
	public void setUp() throws Exception {
		StartApp.writeSample();
		// Registers block counts for external storage so space checks see room to unpack the
		// project.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
	}

	@After
	public void tearDown() {
		app.stop();
	}

	@Test
	public void listShowsTheSampleEnterOpensItsPreviewAndBackReturnsThenFinishes() throws Exception {
		app.start(StartApp.intent(null, null, true)).settle();
		CreatorListSceneLocal list = (CreatorListSceneLocal) app.runningScene();
		assertEquals("sample", list.nptDataList.get(0).getName());

		// Aims the gaze at the actor named or showing "play" inside the actor "sample", then
		// presses ENTER.
		app.key("ENTER:sample/play");
		CreatorNptPreviewScene preview = (CreatorNptPreviewScene) app.runningScene();
		// Scene id 1 is the primary scene writeSample sets in the sample project.
		assertEquals(1, preview.sceneId);
		assertEquals("sample", preview.app.getNptData().getName());

		app.key("BACK");
		assertTrue(app.runningScene() instanceof CreatorListSceneLocal);
		// A second BACK, pressed on the list itself, finishes the activity instead of switching
		// scenes.
		app.key("BACK");
		assertTrue(app.activity.isFinishing());
	}

	@Test
	public void startViewOpensTheHandedProjectDirectly() throws Exception {
		File pushed = new File(Environment.getExternalStorageDirectory(), "BrisatoVRCreator/RunningTime/sample");
		app.start(StartApp.intent("START_VIEW", pushed.getPath(), true)).settle();
		CreatorNptPreviewScene preview = (CreatorNptPreviewScene) app.runningScene();
		assertEquals(1, preview.sceneId);
		assertEquals("sample", preview.app.getNptData().getName());
	}
}
