/*
 * Feeds the waiting scene the messages a controller sends, each a Bundle with a sender and a JSON
 * msg under code 102. A project archive is written into the creator folder, and storage stats are
 * registered for external storage. After the msgType 14 message, the success label shows. A
 * msgType 5 request whose name climbs out of the folder is refused with the file-not-exists text,
 * and the scene stays. The same request naming the file directly opens the preview on scene 1.
 */
package com.brisato.creator.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.brisato.creator.R;
import com.brisato.creator.utils.FileUtils;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class CreatorWaitingSceneTest {

	private final CreatorSceneHost host = new CreatorSceneHost();

	@After
	public void tearDown() {
		host.stop();
	}

	private static Bundle fromController(String json) {
		Bundle bundle = new Bundle();
		bundle.putString("msgFrom", "127.0.0.1");
		bundle.putString("msg", json);
		return bundle;
	}

	@Test
	public void controllerBindsAndPlaysAProjectOfTheCreatorFolderOnly() throws Exception {
		// projectZip, from the local list test, writes atrium.npt into the creator folder with the
		// given long value.
		CreatorListSceneLocalTest.projectZip(new File(FileUtils.getCreatorDir(), "atrium.npt"), 1_700_000_000_000L);
		// 100 000 blocks with 50 000 free and 50 000 available, so storage queries on that path
		// get fixed numbers.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
		host.start(new Intent(Intent.ACTION_MAIN));
		host.runningScene().startScene(new Intent(RuntimeEnvironment.getApplication(), CreatorWaitingScene.class));
		CreatorWaitingScene waiting = host.await(CreatorWaitingScene.class);
		assertTrue(waiting.waitLabel.isEnabled());

		waiting.onGetGlobalMessage(102, fromController("{\"msgType\":14,\"data\":{}}"));
		assertTrue(waiting.successLabel.isEnabled());

		waiting.onGetGlobalMessage(102, fromController("{\"msgType\":5,\"data\":{\"name\":\"../../atrium.npt\"}}"));
		// Ten rounds let the refusal reach the label; the running scene must still be the waiting
		// scene afterwards.
		host.pump(10);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.file_not_exists),
				waiting.waitLabel.getTextContent());
		assertTrue(host.runningScene() instanceof CreatorWaitingScene);

		waiting.onGetGlobalMessage(102, fromController("{\"msgType\":5,\"data\":{\"name\":\"atrium.npt\"}}"));
		CreatorNptPreviewScene preview = host.await(CreatorNptPreviewScene.class);
		assertEquals(1, preview.sceneId);
	}
}
