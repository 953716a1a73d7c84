/*
 * Opens the model preview scene on a static model path and drives it as the controller and the
 * gaze would. A msgType 19 message with rotateX 10 and rotateY 20 must leave preRotate at the
 * negated pair, -10 and -20. A msgType 3 message with type 4 must return to the local list scene.
 * Triggering reset before any model has loaded must leave the MVP matrix exactly as the scene
 * built it.
 */
package com.brisato.creator.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import android.os.Bundle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModelPreviewSceneTest {

	private final CreatorSceneHost host = new CreatorSceneHost();

	@After
	public void tearDown() {
		host.stop();
	}

	private static Bundle remote(String json) {
		Bundle bundle = new Bundle();
		bundle.putString("msg", json);
		return bundle;
	}

	private ModelPreviewScene openChairPreview() throws Exception {
		host.start(new Intent(Intent.ACTION_MAIN));
		// /sdcard/model/chair.fbx is never written by these tests, so no model file is there to
		// load.
		host.runningScene().startScene(new Intent(RuntimeEnvironment.getApplication(), ModelPreviewScene.class)
				.putExtra("path", "/sdcard/model/chair.fbx").putExtra("isStaticModel", true));
		return host.await(ModelPreviewScene.class);
	}

	@Test
	public void controllerRotatesTheModelOnBothAxesAndClosesThePreview() throws Exception {
		ModelPreviewScene preview = openChairPreview();

		preview.onGetGlobalMessage(102, remote("{\"msgType\":19,\"data\":{\"type\":1,\"rotateX\":10,\"rotateY\":20}}"));
		// 40 rounds, 800 ms of looper time, before preRotate is read.
		host.pump(40);
		assertArrayEquals(new float[]{-10f, -20f}, preview.preRotate, 0.01f);

		preview.onGetGlobalMessage(102, remote("{\"msgType\":3,\"data\":{\"type\":4}}"));
		assertNotNull(host.await(CreatorListSceneLocal.class));
	}

	@Test
	public void resetBeforeTheModelHasLoadedKeepsTheModelAsBuilt() throws Exception {
		ModelPreviewScene preview = openChairPreview();
		// The copy is kept because the scene may change the same array in place.
		float[] built = preview.mvpMatrix.clone();

		preview.onGazeTrigger(preview.dockBar.getChild("reset"));
		host.pump(5);
		assertArrayEquals(built, preview.mvpMatrix, 0.0001f);
	}
}
