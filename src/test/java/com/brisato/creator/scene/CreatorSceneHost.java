package com.brisato.creator.scene;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.HostBrisatoVRManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.brisato.creator.MainActivity;
import com.brisato.creator.data.manager.HotPotDataManager;
import com.brisato.creator.data.manager.NptManager;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.host.ShadowHostContextImpl;
import com.brisato.lib.vr.BrisatoVR;
import com.brisato.lib.vr.BrisatoVRApi;
import com.brisato.lib.vr.verify.BrisatoPluginManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import x.core.XBaseStereoRenderer;
import x.core.ui.XBaseScene;
import x.core.util.XEngineSceneUtil;

/**
 * The app's scenes as the app starts them: MainActivity on the headset OS stand-in, so the first
 * scene is the one CreatorGlobalApplication picks; GL frames are driven by hand as the GL thread
 * would.
 */
public class CreatorSceneHost {

	private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class},
			(proxy, method, args) -> method.getName().equals("glGetString") ? "OpenGL ES 3.2" : null);
	public ActivityController<MainActivity> controller;
	public MainActivity activity;
	public XBaseStereoRenderer renderer;

	public CreatorSceneHost start(Intent launch) {
		Application app = RuntimeEnvironment.getApplication();
		ShadowHostContextImpl.vrManager = new HostBrisatoVRManager(app, "1.0", "test");
		launch.setComponent(new ComponentName(app, MainActivity.class));
		controller = Robolectric.buildActivity(MainActivity.class, launch).create();
		activity = controller.get();
		HostBrisatoVRManager os = (HostBrisatoVRManager) ShadowHostContextImpl.vrManager;
		ShadowHostContextImpl.vrManager = null;
		controller.start().resume();
		ShadowHostContextImpl.vrManager = os;
		controller.visible();
		idle();
		renderer = activity.renderer;
		activity.brisatoVRView.defaultRenderer.onSurfaceCreated(gl, null);
		activity.brisatoVRView.defaultRenderer.onSurfaceChanged(gl, 1920, 1080);
		frames(30);
		// the launcher scene is picked on a thread of its own
		long end = System.currentTimeMillis() + 20_000;
		while (runningScene() == null && System.currentTimeMillis() < end) {
			try {
				pump(1);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		return this;
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		if (activity != null && activity.renderer != null && activity.renderer.mHandlerThread != null) {
			shadowOf(activity.renderer.mHandlerThread.getLooper()).idle();
		}
	}

	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			activity.brisatoVRView.defaultRenderer.onDrawFrame(gl);
			idle();
		}
	}

	/** Lets queued starts, finishes and timers run: main looper time, frames, and the loaders' threads. */
	public void pump(int rounds) throws InterruptedException {
		for (int i = 0; i < rounds; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			frames(2);
			Thread.sleep(5);
		}
	}

	/** Pumps until the running scene is one of the given class, for at most twenty seconds. */
	public <T extends XBaseScene> T await(Class<T> type) throws InterruptedException {
		long end = System.currentTimeMillis() + 20_000;
		while (!type.isInstance(runningScene()) && System.currentTimeMillis() < end) {
			pump(1);
		}
		return type.cast(runningScene());
	}

	public XBaseScene runningScene() {
		return renderer.getSceneManager().getRunningScene();
	}

	public void stop() {
		ShadowHostContextImpl.vrManager = null;
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		BrisatoVR.destroyBrisatoVRService();
		BrisatoVR.destroyNVRSensor();
		BrisatoPluginManager.instance = null;
		BrisatoVRApi.NVR_SDK_VERSION = -1;
		XEngineSceneUtil.instance = null;
		// no project stays loaded for the next test
		Application app = RuntimeEnvironment.getApplication();
		NptManager.getInstance(app).release();
		HotPotDataManager.getInstance(app).setDataStream(new ByteArrayInputStream(new byte[0]));
		CreatorHelper.isFromFileManager = false;
		CreatorHelper.isNeedCompress = true;
		CreatorHelper.isEncryptedFailure = false;
	}
}
