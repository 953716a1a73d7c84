/*
 * Extends CreatorSceneHost into a scripted driver. start launches MainActivity and makes its
 * surface, and settle pumps frames until the scene stops changing. key and aim inject gaze
 * selections and key presses. describe renders the scene's actor tree as text, used both for
 * printing and for settle's stability check. writeSample builds the fixture project that
 * AppStartTest relies on.
 */
package com.brisato.creator;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;

import com.brisato.creator.data.HotPotData;
import com.brisato.creator.report.UnCeHandler;
import com.brisato.creator.scene.CreatorSceneHost;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.FileUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XBaseScene;
import x.core.ui.XDialog;
import x.core.ui.XImage;
import x.core.ui.XImageText;
import x.core.ui.XLabel;
import x.core.ui.XUI;
import x.core.ui.group.XActorPageView;
import x.core.util.XDialogStackUtil;

/**
 * Starts the app as a user would, under Robolectric: App, then MainActivity with the intent the
 * options give, the GL thread's part done by hand (surface created and changed, then frames), then
 * the given keys, printing the running scene and its actors after each step. Not a test (the
 * plain test run leaves it out); run it with
 * {@code mvn -q -o test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.*=...]}.
 * Options (system properties): start.action (START_VIEW, START_PLAY or empty for a plain launch),
 * start.path (the project for them), start.local (false: cloud mode), start.sample (true: first
 * write the sample project to external storage), start.keys (comma list: ENTER:actor, BACK,
 * DPAD_LEFT, VOLUME_UP...; an actor is named by its name or the text or image it shows, a/b for
 * b inside a).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends CreatorSceneHost {

	/**
	 * The selection last reported to handleSDInfo, empty at first. Each aim passes it as the
	 * previous selection, then replaces it.
	 */
	private long[] aimed = new long[0];

	/** App and MainActivity started with the intent and their surface made. */
	@Override
	public StartApp start(Intent launch) {
		// The cast assumes the Robolectric application is App; the cast throws otherwise.
		App app = (App) RuntimeEnvironment.getApplication();
		// runs don't let the app's crash handler end the process
		if (Thread.getDefaultUncaughtExceptionHandler() instanceof UnCeHandler) {
			// Replaces UnCeHandler with the handler it keeps in mDefaultHandler.
			Thread.setDefaultUncaughtExceptionHandler(((UnCeHandler) Thread.getDefaultUncaughtExceptionHandler()).mDefaultHandler);
		}
		// An explicit class makes the intent open MainActivity whatever action it carries.
		launch.setClass(app, MainActivity.class);
		launch(MainActivity.class, launch);
		// Made after launch, so start returns with the activity's surface in place.
		createSurface();
		return this;
	}

	/**
	 * With a null or empty action, the result is a plain ACTION_MAIN without PATH. For example,
	 * "START_VIEW" instead gives com.brisato.creator.intent.action.START_VIEW carrying the path.
	 * isLocal is added in both cases.
	 */
	public static Intent intent(String action, String path, boolean local) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		if (action != null && !action.isEmpty()) {
			intent = new Intent("com.brisato.creator.intent.action." + action).putExtra("PATH", path);
		}
		return intent.putExtra("isLocal", local);
	}

	/**
	 * Lets the step's work run (its loaders run on threads of their own) until the running scene is
	 * up, shows no loading indicator and what it shows stays the same for a while, for at most
	 * about thirty seconds.
	 */
	public void settle() throws InterruptedException {
		// One thirty-second deadline, in nanoseconds, bounds both loops together.
		long end = System.nanoTime() + 30_000_000_000L;
		// The first phase waits until a scene exists, is running and no scene switch is in
		// progress, or until the activity is finishing.
		while (System.nanoTime() < end && !activity.isFinishing() && (runningScene() == null
				|| !runningScene().isRunning() || renderer.getSceneManager().isSwitchingScene())) {
			pump(1);
		}
		String shown = describe("");
		// The second phase needs four consecutive 10-pump rounds whose description is unchanged
		// and shows no visible loading line. Any difference resets the counter: for example,
		// change, equal, equal, change, then four equals means eight rounds in all.
		for (int same = 0; same < 4 && System.nanoTime() < end; ) {
			pump(10);
			String now = describe("");
			// Only lines ending in "visible" count, so a hidden loading actor does not hold settle
			// back.
			boolean loading = now.lines().anyMatch(line -> line.toLowerCase().contains("loading") && line.endsWith("visible"));
			same = now.equals(shown) && !loading ? same + 1 : 0;
			shown = now;
		}
	}

	/** A key press as the headset's buttons give it; "ENTER:name" first aims the gaze at that actor. */
	public void key(String key) throws InterruptedException {
		// The limit of 2 keeps any further colons inside the actor path.
		String[] parts = key.split(":", 2);
		if (parts.length == 2) {
			aim(parts[1]);
		}
		// The name is prefixed, so "BACK" maps to KEYCODE_BACK and "ENTER" to KEYCODE_ENTER.
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + parts[0]);
		// Down then up make one full press, and settle runs afterwards so the next step sees its
		// result.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		settle();
	}

	/**
	 * Points the gaze at the named actor as the native selection would report it: the actor with
	 * the groups it lies in.
	 */
	public void aim(String path) throws InterruptedException {
		XActor target = null;
		// Segments resolve left to right. The first is searched among the scene's top-level
		// actors, and each later one among the descendants of the previous match.
		for (String name : path.split("/")) {
			target = find(target == null ? new ArrayList<>(runningScene().getActorList()) : children(target), name);
			if (target == null) {
				throw new IllegalArgumentException("no actor " + name + " in " + runningScene().getClass().getSimpleName());
			}
		}
		List<Long> chain = new ArrayList<>();
		// Walks from the target up to the root, adding each pointer followed by −1. A label inside
		// a group gives [label, −1, group, −1].
		for (XActor actor = target; actor != null; actor = actor.getParent()) {
			chain.add(actor.getJniPointer());
			chain.add(-1L);
		}
		long[] selection = new long[chain.size()];
		for (int i = 0; i < selection.length; i++) {
			selection[i] = chain.get(i);
		}
		// Reports the old and new selections together, then keeps a copy as the next call's
		// previous selection.
		XUI.getInstance().handleSDInfo(aimed, aimed.length, selection, selection.length, false);
		aimed = selection.clone();
		pump(5);
	}

	/**
	 * A page view is checked first and searched through its convertPages values. Other groups give
	 * their children, and anything else gives an empty list.
	 */
	private static List<XActor> children(XActor actor) {
		if (actor instanceof XActorPageView) {
			return new ArrayList<>(((XActorPageView) actor).convertPages.values());
		}
		return actor instanceof XActorGroup ? ((XActorGroup) actor).getChildren() : new ArrayList<>();
	}

	/**
	 * Depth-first: each actor is tested before its descendants, and the first match in list order
	 * wins.
	 */
	private static XActor find(List<? extends XActor> actors, String name) {
		for (XActor actor : actors) {
			if (name.equals(actor.getName()) || name.equals(content(actor))) {
				return actor;
			}
			XActor inside = find(children(actor), name);
			if (inside != null) {
				return inside;
			}
		}
		return null;
	}

	/**
	 * The text that identifies an actor: a label's text, an image-text's unselected title, or an
	 * image's name. Any other actor gives null.
	 */
	private static String content(XActor actor) {
		if (actor instanceof XLabel) {
			return ((XLabel) actor).getTextContent();
		} else if (actor instanceof XImageText) {
			return ((XImageText) actor).getTitleUnSelected();
		} else if (actor instanceof XImage) {
			return ((XImage) actor).getImageName();
		}
		return null;
	}

	/** The running scene's class and its actors: class, name, text or image, position, visible. */
	public void print(String step) {
		System.out.print(describe(step));
	}

	public String describe(String step) {
		XBaseScene scene = runningScene();
		// Header line: the step, the scene's class or "no scene", and a marker when the activity
		// is finishing.
		StringBuilder text = new StringBuilder("== " + step + ": " + (scene == null ? "no scene" : scene.getClass().getName())
				+ (activity.isFinishing() ? " (activity finishing)" : "") + "\n");
		if (scene != null) {
			describe(new ArrayList<>(scene.getActorList()), "  ", text);
		}
		// The top dialog, if any, is listed after the scene with deeper indent.
		XDialog dialog = XDialogStackUtil.getCurrentDialog();
		if (dialog != null) {
			text.append("  dialog on top:\n");
			describe(List.of(dialog), "    ", text);
		}
		return text.toString();
	}

	/**
	 * Hidden actors get their own line, but their children are not listed.
	 */
	private void describe(List<? extends XActor> actors, String indent, StringBuilder text) {
		for (XActor actor : actors) {
			String content = content(actor);
			// Each line shows the class, name, quoted content or "-", the centre to two decimals,
			// and visible or hidden.
			text.append(String.format("%s%s %s %s at (%.2f, %.2f, %.2f) %s%n", indent, actor.getClass().getSimpleName(),
					actor.getName(), content == null ? "-" : "\"" + content + "\"", actor.getCenterX(), actor.getCenterY(), actor.getCenterZ(),
					actor.isEnabled() ? "visible" : "hidden"));
			if (actor.isEnabled()) {
				describe(children(actor), indent + "  ", text);
			}
		}
	}

	/**
	 * The sample project, made with the project's schema builders: an image scene with a label
	 * and a scene-switch hotspot, and a second scene. It is written as the editor packs it
	 * (sample.npt on external storage: version, thumbnail, data file, images) and as a PC push
	 * leaves it unpacked (BrisatoVRCreator/RunningTime/sample).
	 */
	public static File writeSample() throws IOException {
		// Scene 1, "Hall", holds label hotspot 10 and scene-switch hotspot 11, placed at x 30 and
		// leading to scene 2, "Garden". Scene 1 is primary.
		HotPotData.Project project = HotPotData.Project.newBuilder()
				.setProjectId("sample").setProjectVersion("1").setVersionName("6.0.0").setPrimarySceneId(1)
				.setNavigation(HotPotData.Navigation.newBuilder().setEnable(1))
				.addScenes(HotPotData.SkyBoxSceneAttribute.newBuilder().setMID(1).setMSceneName("Hall").setMFileName("hall.png")
						.addMHotPots(HotPotData.HotPot.newBuilder().setMHotPotID(10).setMName("welcome").setIsShow(true)
								.setMAttribute(HotPotData.HotPotAttribute.newBuilder().setMHotPotType(HotPotData.HotPotEnum.HotPotEnum_Label))
								.setMLabelHotPot(HotPotData.LabelHotPot.newBuilder().setMTitle("Welcome to the hall")))
						.addMHotPots(HotPotData.HotPot.newBuilder().setMHotPotID(11).setMName("garden").setIsShow(true)
								.setMPosition(HotPotData.Vec2.newBuilder().setMX(30))
								.setMAttribute(HotPotData.HotPotAttribute.newBuilder().setMHotPotType(HotPotData.HotPotEnum.HotPotEnum_SceneSwitch))
								.setMSceneSwitchHotPot(HotPotData.SceneSwitchHotPot.newBuilder().setMNextScene(2))))
				.addScenes(HotPotData.SkyBoxSceneAttribute.newBuilder().setMID(2).setMSceneName("Garden").setMFileName("garden.png"))
				.build();
		// Insertion order fixes the order of entries in the zip.
		Map<String, byte[]> files = new LinkedHashMap<>();
		files.put("version.txt", "1".getBytes(StandardCharsets.UTF_8));
		files.put("NBview.png", png(0x3366aa));
		files.put("sample.npj", project.toByteArray());
		files.put("hall.png", png(0x886644));
		files.put("garden.png", png(0x448844));
		File storage = Environment.getExternalStorageDirectory();
		// The unpacked copy goes under the creator directory's RunningTime/sample, created before
		// any file is written there.
		File unpacked = new File(storage, FileUtils.CREATOR_DIR + "/" + FileUtils.RUNNING_TIME_DIR + "/sample");
		unpacked.mkdirs();
		File npt = new File(storage, "sample.npt");
		// Each file is written in the same pass as a zip entry and as a loose file, so both copies
		// hold the same bytes.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(npt))) {
			for (Map.Entry<String, byte[]> file : files.entrySet()) {
				zip.putNextEntry(new ZipEntry(file.getKey()));
				zip.write(file.getValue());
				zip.closeEntry();
				Files.write(new File(unpacked, file.getKey()).toPath(), file.getValue());
			}
		}
		// Only the .npt path is returned; the unpacked copy sits at its fixed place.
		return npt;
	}

	private static byte[] png(int rgb) throws IOException {
		// A 64×32 image filled with one colour, encoded as PNG bytes.
		BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 32; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}

	/** Ends the run and leaves no launch flag behind for the next one. */
	@After
	@Override
	public void stop() {
		// Stops the host first, then clears the static launch flags the run may have set.
		super.stop();
		CreatorHelper.isFromExternal = false;
		Constants.TAG_ISLOCAL = false;
	}

	@Test
	public void run() throws Exception {
		// Boolean.getBoolean is true only when the property equals "true", ignoring case.
		if (Boolean.getBoolean("start.sample")) {
			System.out.println("sample project: " + writeSample());
		}
		String path = System.getProperty("start.path", "");
		// A relative path is taken against external storage; an empty path stays empty.
		if (!path.isEmpty() && !new File(path).isAbsolute()) {
			path = new File(Environment.getExternalStorageDirectory(), path).getPath();
		}
		// a storage with room to unpack a project
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
		// Local mode is the default; only the exact value "false" selects cloud mode.
		start(intent(System.getProperty("start.action"), path, !"false".equals(System.getProperty("start.local"))));
		settle();
		print("start");
		// An unset property splits into one empty entry, which the trim check skips.
		for (String key : System.getProperty("start.keys", "").split(",")) {
			if (!key.trim().isEmpty()) {
				key(key.trim());
				print(key.trim());
			}
		}
	}
}
