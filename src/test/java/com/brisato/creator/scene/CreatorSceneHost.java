/*
 * Extends the engine's test host with the steps the scene tests share. start launches MainActivity
 * with the test's intent, creates the GL surface, draws 30 frames and waits for a first scene.
 * pump advances the main looper, draws frames and sleeps so that loader threads get time. await
 * repeats pump until the wanted scene runs. stop resets the app singletons and the static
 * CreatorHelper flags that would otherwise carry one test's state into the next.
 */
package com.brisato.creator.scene;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.brisato.creator.MainActivity;
import com.brisato.creator.data.manager.HotPotDataManager;
import com.brisato.creator.data.manager.NptManager;
import com.brisato.creator.utils.CreatorHelper;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.time.Duration;

import x.core.XEngineHost;
import x.core.ui.XBaseScene;

/**
 * The app's scenes as the app starts them: MainActivity on the engine's test host, so the first
 * scene is the one CreatorGlobalApplication picks; GL frames are driven by hand as the GL thread
 * would, the clock moved by pump only.
 */
public class CreatorSceneHost extends XEngineHost<MainActivity> {

	public CreatorSceneHost start(Intent launch) {
		Application app = RuntimeEnvironment.getApplication();
		// The component is set to MainActivity, so the test's action and extras reach it as its
		// launch intent.
		launch.setComponent(new ComponentName(app, MainActivity.class));
		launch(MainActivity.class, launch);
		createSurface();
		frames(30);
		// the launcher scene is picked on a thread of its own
		try {
			await(XBaseScene.class);
		} catch (InterruptedException e) {
			// The interrupt flag is set again so the caller can see it; start still returns this
			// host.
			Thread.currentThread().interrupt();
		}
		return this;
	}

	@Override
	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			// Each frame calls the activity view's renderer directly with the host's gl, then
			// idles, as one GL thread frame would.
			activity.brisatoVRView.defaultRenderer.onDrawFrame(gl);
			idle();
		}
	}

	/** Lets queued starts, finishes and timers run: main looper time, frames, and the loaders' threads. */
	public void pump(int rounds) throws InterruptedException {
		for (int i = 0; i < rounds; i++) {
			// Each round gives 20 ms of main-looper time, then two frames, then a 5 ms real sleep
			// for background threads; 50 rounds move the looper one second.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			frames(2);
			Thread.sleep(5);
		}
	}

	/** Pumps until the running scene is one of the given class, for at most twenty seconds. */
	public <T extends XBaseScene> T await(Class<T> type) throws InterruptedException {
		// The deadline is real time. On a time-out, cast returns null if no scene runs and throws
		// ClassCastException if another class runs.
		long end = System.currentTimeMillis() + 20_000;
		while (!type.isInstance(runningScene()) && System.currentTimeMillis() < end) {
			pump(1);
		}
		return type.cast(runningScene());
	}

	@Override
	public void stop() {
		// The engine host stops first, and only then is the shared app state reset.
		super.stop();
		// no project stays loaded and no flag of this run is left for the next test
		Application app = RuntimeEnvironment.getApplication();
		NptManager.getInstance(app).release();
		// An empty stream takes the place of any project bytes still held by the manager.
		HotPotDataManager.getInstance(app).setDataStream(new ByteArrayInputStream(new byte[0]));
		CreatorHelper.isFromFileManager = false;
		CreatorHelper.isNeedCompress = true;
		CreatorHelper.isEncryptedFailure = false;
		// set by MainActivity's media observer: the next list scene would scan twice
		CreatorHelper.isRefresh = false;
	}
}
