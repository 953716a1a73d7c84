/*
 * Checks the video scene under Robolectric's ShadowMediaPlayer, and the paging of the event list
 * dialog. The video test writes a project whose second scene plays film.mp4 with one caption timed
 * from 2 to 4. It registers a 10 s clip for that path and starts the app on the project file.
 * Because pump moves the main looper 20 ms per round, the clip advances with it. The test then
 * checks where the player plays, when the caption shows and hides, and that the navigation view
 * pauses and seeks.
 */
package com.brisato.creator.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.SceneData;
import com.brisato.creator.data.manager.HotPotDataManagerTest;
import com.brisato.creator.model.VideoSceneModel;
import com.brisato.creator.player.AndroidMediaPlayer;
import com.brisato.creator.view.EventListDialog;
import com.brisato.creator.view.NavigationView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import x.core.ui.XActor;

@RunWith(RobolectricTestRunner.class)
public class CreatorNpuPreviewSceneTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final CreatorSceneHost host = new CreatorSceneHost();

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * At most 400 rounds, about 8 s of looper time. It returns quietly on a time-out, so the
	 * asserts after each call are what catch a wait that never finished.
	 */
	private void pumpUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			host.pump(1);
		}
	}

	@Test
	public void theVideoPlaysInItsSurfaceWithItsTimedHotspotsAndThePlayControllerPausesAndSeeks() throws Exception {
		File dir = tmp.newFolder("film");
		HotPotData.Project.Builder project = HotPotDataManagerTest.project(false);
		// the primary scene: a video with a label shown from second 2 to second 4
		project.getScenesBuilder(1).setMFileName("film.mp4").setIsShowScene(true).addMHotPots(HotPotData.HotPot.newBuilder()
				.setMHotPotID(21).setMName("caption").setScale(1f).setOpacity(1f).setIsShow(true)
				.setMStartTime(2).setMEndTime(4)
				.setMPosition(HotPotData.Vec2.newBuilder().setMX(0).setMY(0))
				.setMAttribute(HotPotData.HotPotAttribute.newBuilder().setMAppearance(
						HotPotData.HotPotAppearance.newBuilder().setMAppearanceImage("icon.png").setMScaleSize(1f)))
				.setMLabelHotPot(HotPotData.LabelHotPot.newBuilder().setMTitle("Caption")
						.setMSize(HotPotData.Vec2.newBuilder().setMX(200).setMY(50))));
		File npv = new File(dir, "film.npv");
		Files.write(npv.toPath(), project.build().toByteArray());
		ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "icon.png"));
		File video = new File(dir, "film.mp4");
		// 64 zero bytes: the shadow player serves the MediaInfo registered for this path, not the
		// file's content.
		Files.write(video.toPath(), new byte[64]);
		// a 10 s clip; its first frame reports a 1920x1080 picture, as the platform player does
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(10000, 0);
		// The event fires 1 ms in and calls the size listener the player holds, read from its
		// private field by reflection.
		info.scheduleEventAtOffset(1, (mp, shadow) -> ReflectionHelpers.<MediaPlayer.OnVideoSizeChangedListener>getField(
				mp, "mOnVideoSizeChangedListener").onVideoSizeChanged(mp, 1920, 1080));
		// The key must equal the data source the scene sets, so it is built from the same absolute
		// path.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), info);

		host.start(new Intent(CreatorLauncherScene.ACTION_START_PLAY).putExtra("PATH", npv.getAbsolutePath()));
		CreatorNpuPreviewScene scene = host.await(CreatorNpuPreviewScene.class);
		VideoSceneModel model = scene.getVideoSceneModel();
		// The size check comes first, so get(0) is never called on an empty list.
		pumpUntil(() -> scene.hotPotDataList.size() == 1 && scene.hotPotDataList.get(0).getHotpotActor() != null);

		// the scene's own video, played by the local player into the scene's surface area
		assertEquals(2, scene.sceneId);
		assertTrue(scene.isPrepared);
		assertTrue(model.isPlaying());
		AndroidMediaPlayer player = (AndroidMediaPlayer) model.mMediaPlayer;
		// AndroidMediaPlayer wraps a platform MediaPlayer. Its shadow must hold the clip's data
		// source, and its surface must be built on mVideoArea's texture.
		assertEquals(DataSource.toDataSource(video.getAbsolutePath()), shadowOf(player.mMediaPlayer).getDataSource());
		assertSame(model.mVideoArea.getSurfaceTexture(), shadowOf(player.surface).getSurfaceTexture());
		// the first frame's size shows the area
		assertTrue(model.mVideoArea.isEnabled());

		// the hotspot shows only inside its time window
		XActor caption = scene.hotPotDataList.get(0).getHotpotActor();
		assertSame(scene.photoGroup, caption.getParent());
		// Disabled at first: playback starts at 0 ms, before the 2000 ms start.
		assertFalse(caption.isEnabled());
		pumpUntil(caption::isEnabled);
		int shownAt = model.getCurrentPosition();
		// Start and end are in seconds: 2 becomes 2000 ms, and up to 600 ms of lag is accepted.
		assertTrue("shown at " + shownAt, caption.isEnabled() && shownAt >= 2000 && shownAt < 2600);
		pumpUntil(() -> !caption.isEnabled());
		int hiddenAt = model.getCurrentPosition();
		// End 4 hides the caption after 4000 ms, again within 600 ms.
		assertTrue("hidden at " + hiddenAt, !caption.isEnabled() && hiddenAt > 4000 && hiddenAt < 4600);

		// the play controller: pause, then seek back into the window
		NavigationView nav = scene.getNavigationView();
		nav.onGazeTrigger(nav.getVideoPlayPauseView());
		host.pump(5);
		assertFalse(model.isPlaying());
		assertTrue(nav.getVideoController().isPaused());
		// A progress of 0.3 on the 10 000 ms clip seeks to 3000 ms, within 50 ms, which lies
		// inside the 2 to 4 s window.
		nav.getVideoProgressBar().progressBarListener.onProgress(nav.getVideoProgressBar(), 0.3f);
		host.pump(5);
		assertEquals(3000, model.getCurrentPosition(), 50);
		// A second trigger on the same view resumes playback, and the caption comes back because
		// 3000 ms lies inside its window.
		nav.onGazeTrigger(nav.getVideoPlayPauseView());
		pumpUntil(caption::isEnabled);
		assertTrue(model.isPlaying());
		assertTrue(caption.isEnabled());
	}

	@Test
	public void theEventListStartsAtItsFirstPageWhenShownAgainWithAShorterList() throws Exception {
		host.start(new Intent(Intent.ACTION_MAIN));
		// The dialog is built on whatever scene runs after a plain main launch.
		EventListDialog dialog = new EventListDialog(host.runningScene());
		List<SceneData> scenes = new ArrayList<>();
		for (int i = 0; i < 13; i++) {
			SceneData data = new SceneData();
			data.setFileName("scene" + i);
			scenes.add(data);
		}
		// Thirteen scenes are shown; two goRight calls move from page 1 to page 3, so pages are
		// counted from 1.
		dialog.show(scenes, "many");
		dialog.goRight();
		dialog.goRight();
		assertEquals(3, dialog.currentSceneListPage);
		// Showing just two scenes must reset the current page to 1 and the total to 1, not keep
		// page 3 beyond the new end.
		dialog.show(scenes.subList(0, 2), "few");
		assertEquals(1, dialog.currentSceneListPage);
		assertEquals(1, dialog.totalSceneListPage);
	}
}
