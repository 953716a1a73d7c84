/*
 * Checks the local list scene's timed screenshots through the static CreatorHelper flags and the
 * VR service's screenShotFileName field. Setting startScreenShot leads to a first shot named by
 * FileUtils.getScreenShotPath, with the scene as its listener. Clearing the field and moving the
 * looper 2 s brings another shot, while after stopScreenShot, 4 s bring none. onSuccess must then
 * send the ScreenSuccess broadcast. tearDown resets both flags, because CreatorSceneHost.stop
 * leaves them alone.
 */
package com.brisato.creator.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.FileUtils;
import com.brisato.lib.vr.BrisatoVRServiceGL;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenShotTest {

	private final CreatorSceneHost host = new CreatorSceneHost();

	@After
	public void tearDown() {
		host.stop();
		CreatorHelper.startScreenShot = false;
		CreatorHelper.stopScreenShot = false;
	}

	@Test
	public void localSceneTakesAShotEveryTwoSecondsUntilStopped() throws Exception {
		host.start(new Intent(Intent.ACTION_MAIN));
		CreatorListSceneLocal scene = host.await(CreatorListSceneLocal.class);
		BrisatoVRServiceGL service = (BrisatoVRServiceGL) scene.getBrisatoVRService();

		CreatorHelper.startScreenShot = true;
		// The flag is read on the scene's own schedule, so up to 100 rounds may pass before the
		// first shot is requested.
		for (int i = 0; i < 100 && service.screenShotFileName == null; i++) {
			host.pump(1);
		}
		assertEquals(FileUtils.getScreenShotPath(), service.screenShotFileName);
		assertSame(scene, service.mOnScreenShotListener);
		// The field is cleared so the next assert sees a new request, not the old value.
		service.screenShotFileName = null;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// idle runs what the 2 s of looper time queued, here the next shot.
		host.idle();
		assertEquals(FileUtils.getScreenShotPath(), service.screenShotFileName);

		CreatorHelper.stopScreenShot = true;
		// Two rounds let the scene see the stop flag before the field is cleared.
		host.pump(2);
		service.screenShotFileName = null;
		// Four seconds would hold two shots at a 2 s period, yet none may come.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		host.idle();
		assertNull(service.screenShotFileName);

		scene.onSuccess();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(intent -> "com.project.ScreenSuccess".equals(intent.getAction())));
	}
}
