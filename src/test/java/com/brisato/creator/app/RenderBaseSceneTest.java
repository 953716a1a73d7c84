/*
 * Drives the XR multi-window path end to end under Robolectric. The first test writes a project
 * with one app hotspot to a temporary folder, plays it through CreatorSceneHost and gaze-triggers
 * the hotspot so that its package's launcher activity starts. It then makes a window through
 * SysRenderManager.SERVICE and pumps the scene until it shows an XSurfaceArea for that window id,
 * and a key sent through the service's listener must then reach displayInputs under that id. The
 * second test drives WindowGazeCallback directly to check where a key's release goes once the gaze
 * has left the pressed window. Both tests use static client and service state, which tearDown
 * resets.
 */
package com.brisato.creator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.InputEvent;
import android.view.KeyEvent;

import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.manager.HotPotDataManagerTest;
import com.brisato.creator.scene.CreatorLauncherScene;
import com.brisato.creator.scene.CreatorNptPreviewScene;
import com.brisato.creator.scene.CreatorSceneHost;
import com.brisato.creator.utils.AppUtils;
import com.brisato.host.ShadowHostContextImpl;
import com.brisato.sysrender.SysRenderManager;
import com.brisato.sysrender.SysRenderManagerImpl;
import com.brisato.sysrender.client.SysRenderClientManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.surface.XSurfaceArea;

/**
 * XR multi-window: on a headset whose system property enables XR views, an app hotspot opened in
 * a preview scene gets the OS window of its app shown in the scene, and a key pressed while gazing
 * at that window is forwarded to it.
 */
@RunWith(RobolectricTestRunner.class)
public class RenderBaseSceneTest {

	/**
	 * Holds the project file and its image, and JUnit deletes the folder after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * JUnit builds a new instance for each test method, so every test gets its own host, which
	 * tearDown stops.
	 */
	private final CreatorSceneHost host = new CreatorSceneHost();

	@After
	public void tearDown() {
		host.stop();
		// The client singleton and the service are static, so they are reset here after the host
		// has stopped; otherwise the next test would start with this test's client and service
		// state.
		SysRenderClientManager.unInitInstance();
		SysRenderManager.SERVICE.reset();
	}

	@Test
	public void anOpenedAppHotspotShowsItsWindowAndGazedKeysReachIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Set before host.start so the scene sees it when it starts; the supportXRView assertion
		// below depends on it.
		ShadowSystemProperties.override(AppUtils.KEY_SUPPORT_XR_VIEW, "1");
		// Host code that asks the shadowed host context for its system render manager gets this
		// instance.
		ShadowHostContextImpl.sysRenderManager = new SysRenderManagerImpl(app);
		// an installed app with a launcher activity
		PackageInfo pad = new PackageInfo();
		pad.packageName = "org.example.pad";
		shadowOf(app.getPackageManager()).installPackage(pad);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = pad.packageName;
		launcher.activityInfo.name = pad.packageName + ".Main";
		// A launcher activity is resolved both for a plain MAIN intent and for one limited to the
		// package, so a lookup of either form finds org.example.pad.Main.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN, null), launcher);
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN, null).setPackage(pad.packageName), launcher);

		File dir = tmp.newFolder("tour");
		// project gives scenes with ids 1 and 2, and making 1 primary means the preview opens the
		// scene at index 0, which is the one that gets the app hotspot.
		HotPotData.Project.Builder project = HotPotDataManagerTest.project(false).setPrimarySceneId(1);
		// Hotspot 11 names the installed package and an 800 by 600 size; its appearance image is
		// the hall.png written below.
		project.getScenesBuilder(0).setMFileName("hall.png").addMHotPots(HotPotData.HotPot.newBuilder()
				.setMHotPotID(11).setMName("pad").setScale(1f).setOpacity(1f).setIsShow(true)
				.setMPosition(HotPotData.Vec2.newBuilder().setMX(30).setMY(0))
				.setMAttribute(HotPotData.HotPotAttribute.newBuilder().setMAppearance(
						HotPotData.HotPotAppearance.newBuilder().setMAppearanceImage("hall.png").setMScaleSize(1f)))
				.setAppHotspot(HotPotData.AppHotspot.newBuilder().setPackageName(pad.packageName)
						.setMSize(HotPotData.Vec2.newBuilder().setMX(800).setMY(600))));
		File npj = new File(dir, "tour.npj");
		// The .npj holds only the project's serialized bytes, with no packing.
		Files.write(npj.toPath(), project.build().toByteArray());
		// A 64 by 32 blank image gives the hall.png name used by the project a readable file.
		ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "hall.png"));

		host.start(new Intent(CreatorLauncherScene.ACTION_START_PLAY).putExtra("PATH", npj.getAbsolutePath()));
		CreatorNptPreviewScene scene = host.await(CreatorNptPreviewScene.class);
		// Pumps at most 200 frames until the scene has two hotspot actors; index 1 is the group
		// the test triggers below.
		for (int i = 0; i < 200 && scene.hotPotActors.size() < 2; i++) {
			host.pump(1);
		}
		assertTrue(scene.supportXRView);

		// the hotspot opened: its app starts and the OS gives it a window
		XActor head = ((XActorGroup) scene.hotPotActors.get(1)).getChild("headGroup");
		// A gaze trigger on the headGroup child opens the hotspot, and after five frames the
		// shadow application must have recorded a started activity of the package.
		head.getEventListener().onGazeTrigger(head);
		host.pump(5);
		assertEquals(pad.packageName, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
		// The value this control event returns is used as the window id, and the scene must later
		// show a surface area under the same id.
		int windowId = SysRenderManager.SERVICE.sendControlEvent(10001, new float[]{0, 0, 1280, 720});
		SysRenderClientManager client = SysRenderClientManager.getInstance();
		// The client handles service callbacks on its own handler thread, so each of up to 100
		// rounds idles that looper and then pumps a frame so the scene can act on what was
		// delivered.
		for (int i = 0; i < 100 && scene.getSurfaceArea(windowId) == null; i++) {
			shadowOf(client.mHandlerThread.getLooper()).idle();
			host.pump(1);
		}
		XSurfaceArea window = scene.getSurfaceArea(windowId);
		assertNotNull(window);
		assertEquals(windowId, window.getLeftSurface().getTag());

		// gaze on the window, then a key the OS hands to the app: it is forwarded to the window's display
		window.getLeftSurface().getEventListener().onGazeEnter(window.getLeftSurface());
		// The key enters through the listener the service keeps for this client's id, the way the
		// service hands keys to the app side.
		SysRenderManager.SERVICE.listeners.get(client.mClientId).onAppKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		// Idle, pump, idle: the callback reaches the client thread, the gazed scene handles it on
		// a frame, and the forwarding passes through the client thread again before displayInputs
		// is read.
		shadowOf(client.mHandlerThread.getLooper()).idle();
		host.pump(2);
		shadowOf(client.mHandlerThread.getLooper()).idle();
		List<InputEvent> inputs = SysRenderManager.SERVICE.displayInputs.get(windowId);
		assertNotNull(inputs);
		assertEquals(KeyEvent.KEYCODE_DPAD_UP, ((KeyEvent) inputs.get(0)).getKeyCode());
	}

	@Test
	public void aKeyReleasedAfterTheGazeLeftTheWindowReachesItAndFreesTheKey() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowHostContextImpl.sysRenderManager = new SysRenderManagerImpl(app);
		// No scene host runs in this test, so the client is initialised directly.
		SysRenderClientManager.initInstance(app, 0xFFFF);
		SysRenderClientManager client = SysRenderClientManager.getInstance();
		// Two 800 by 600 window displays; their returned ids are the keys of mWindowSelectList and
		// of displayInputs.
		int first = client.createWindowDisplay(0, 0, 800, 600);
		int second = client.createWindowDisplay(0, 0, 800, 600);
		// The callback is built on a bare RenderBaseScene, and the test sets its selection map by
		// hand instead of through gaze events.
		WindowGazeCallback gaze = new WindowGazeCallback(new RenderBaseScene());

		gaze.mWindowSelectList.put(first, first);
		gaze.handleKeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
		// the gaze leaves every window before the key is released
		gaze.mWindowSelectList.clear();
		// The UP comes with no window selected, and the assertions expect it to still go to first,
		// the window that got the DOWN.
		gaze.handleKeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP);
		// the same key pressed on another window reaches that window
		gaze.mWindowSelectList.put(second, second);
		// A new DOWN of the same key with second selected must reach second, which shows that the
		// UP released the key from first.
		gaze.handleKeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
		// Forwarding runs on the client's handler thread, so it is idled once before displayInputs
		// is read.
		shadowOf(client.mHandlerThread.getLooper()).idle();

		List<InputEvent> inputs = SysRenderManager.SERVICE.displayInputs.get(first);
		// first got exactly the DOWN and then the UP.
		assertEquals(2, inputs.size());
		assertEquals(KeyEvent.ACTION_UP, ((KeyEvent) inputs.get(1)).getAction());
		assertNotNull(SysRenderManager.SERVICE.displayInputs.get(second));
	}
}
