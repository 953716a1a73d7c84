/*
 * Fills the emulated external storage with zipped .npt projects, opens the app with ACTION_MAIN
 * and drives CreatorListSceneLocal through paging, reordering, playing, refreshing and deleting.
 * projectZip writes each archive with a version entry, a thumbnail, the project data named after
 * the archive and the scene image, and gives each one its own modification time so the list order
 * is predictable. Loading runs in the background, so both tests pump the host in bounded loops
 * until the list reports its rows or isLoaded before asserting.
 */
package com.brisato.creator.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;

import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.manager.HotPotDataManagerTest;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import x.core.ui.XUI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class CreatorListSceneLocalTest {

	private final CreatorSceneHost host = new CreatorSceneHost();

	@After
	public void tearDown() {
		host.stop();
	}

	private static void entry(ZipOutputStream out, String name, byte[] data) throws Exception {
		// Writes one whole entry, and closeEntry ends it before the next one starts.
		out.putNextEntry(new ZipEntry(name));
		out.write(data);
		out.closeEntry();
	}

	/** A project file as the editor packs it: version, thumbnail, data file and its scene's image. */
	static void projectZip(File npt, long modified) throws Exception {
		// The archive's name without its extension: garden.npt gives garden, so the data entry
		// becomes garden.npj.
		String name = npt.getName().substring(0, npt.getName().lastIndexOf('.'));
		HotPotData.Project.Builder project = HotPotDataManagerTest.project(false).setPrimarySceneId(1);
		project.getScenesBuilder(0).setMFileName("hall.png").getMEventsBuilder(0).addMNextSceneIds(2);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", png);
		// FileOutputStream does not create missing parent folders, so they are made first.
		npt.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(npt))) {
			entry(out, "version.txt", "3".getBytes(StandardCharsets.UTF_8));
			entry(out, "NBview.png", png.toByteArray());
			entry(out, name + ".npj", project.build().toByteArray());
			entry(out, "hall.png", png.toByteArray());
		}
		// Set after the stream is closed, since closing writes the last bytes and would move the
		// time again.
		npt.setLastModified(modified);
	}

	@Test
	public void projectsOnStorageFillTheGridPagesAndPlayOpensThePreview() throws Exception {
		String[] names = {"garden", "bay", "forest", "cave", "dune", "atrium", "echo"};
		for (int i = 0; i < names.length; i++) {
			// Times one minute apart from 1,700,000,000,000 ms, so echo (index 6) is newest and
			// atrium (index 5) second newest.
			projectZip(new File(Environment.getExternalStorageDirectory(), names[i] + ".npt"), 1_700_000_000_000L + i * 60_000L);
		}
		host.start(new Intent(Intent.ACTION_MAIN));
		CreatorListSceneLocal list = host.await(CreatorListSceneLocal.class);
		// the storage is scanned in the background
		for (int i = 0; i < 400 && list.nptDataList.size() < names.length; i++) {
			host.pump(1);
		}
		// Newest first, so echo leads; seven projects fill two pages.
		assertEquals(7, list.nptDataList.size());
		assertEquals("echo", list.nptDataList.get(0).getName());
		assertEquals(2, list.totalPageNum);
		assertEquals("1 / 2", list.pageLabel.getTextContent());
		// the paging keys move the grid a page; the label follows when the move has ended
		host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		host.pump(5);
		assertEquals("2 / 2", list.pageLabel.getTextContent());
		assertEquals(1, list.actorGridView.getCenterPagePosition());
		host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		host.pump(5);
		assertEquals("1 / 2", list.pageLabel.getTextContent());
		// After the reorder control is triggered, atrium, the project with the second latest time,
		// comes first.
		list.onGazeTrigger(list.reorder);
		assertEquals("atrium", list.nptDataList.get(0).getName());

		// a storage with room to unpack it
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
		// Item 0 is now atrium; triggering it opens its preview on scene 1, the primary scene.
		list.onGridViewItemTrigger(0);
		CreatorNptPreviewScene preview = host.await(CreatorNptPreviewScene.class);
		assertEquals("atrium", preview.app.getNptData().getName());
		assertEquals(1, preview.sceneId);

		// back on the list, every project file removed from storage, then refreshed: no old tile stays
		host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		list = host.await(CreatorListSceneLocal.class);
		// Waits until the list has loaded and its grid is enabled again before the files are
		// removed.
		for (int i = 0; i < 400 && !(list.isLoaded && list.actorGridView.isEnabled()); i++) {
			host.pump(1);
		}
		for (String name : names) {
			new File(Environment.getExternalStorageDirectory(), name + ".npt").delete();
		}
		// Refresh rescans the storage, which now holds no project files.
		list.onGazeTrigger(list.refresh);
		for (int i = 0; i < 400 && !list.isLoaded; i++) {
			host.pump(1);
		}
		host.pump(5);
		// a page move that ends now, as the engine reports it on the renderer's handler thread, keeps "0 / 0"
		list.actorGridView.dispatchPageAnimation(true);
		CountDownLatch handled = new CountDownLatch(1);
		// The latch is counted down by a runnable posted through the same render's main handler,
		// and up to 10 s are allowed before the label is checked.
		XUI.getInstance().getInternalRender().dispatchMainHandlerRunnable(handled::countDown);
		assertTrue(handled.await(10, TimeUnit.SECONDS));
		assertEquals("0 / 0", list.pageLabel.getTextContent());
		// With no projects left, the empty tip shows, the grid is disabled and it holds no
		// converted pages.
		assertTrue(list.emptyTip.isEnabled());
		assertFalse(list.actorGridView.isEnabled());
		assertTrue(list.actorGridView.convertPages.isEmpty());
	}

	@Test
	public void deletingTheLastProjectOfTheThirdPageShowsTheSecondPage() throws Exception {
		for (int i = 0; i < 13; i++) {
			// Names pa to pm, one minute apart, so pm is newest.
			projectZip(new File(Environment.getExternalStorageDirectory(), "p" + (char) ('a' + i) + ".npt"), 1_700_000_000_000L + i * 60_000L);
		}
		host.start(new Intent(Intent.ACTION_MAIN));
		CreatorListSceneLocal list = host.await(CreatorListSceneLocal.class);
		for (int i = 0; i < 400 && !(list.isLoaded && list.nptDataList.size() == 13); i++) {
			host.pump(1);
		}
		// 13 projects on 3 pages and, after the delete below, 12 on 2 fit only six per page: five
		// would need 3 pages for 12, and four would need 4 for 13.
		assertEquals(3, list.totalPageNum);
		for (int i = 0; i < 2; i++) {
			host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
			host.pump(5);
		}
		// Page positions count from 0, so 2 is the third page.
		assertEquals(2, list.actorGridView.getCenterPagePosition());
		// delete mode, the only project of page 3, confirmed
		list.onGazeTrigger(list.delete);
		// Index 12 is the last item and the only one on page 3.
		list.onGridViewItemTrigger(12);
		// The delete dialog's confirm button is found by its child name deleteConfirmBtn.
		list.onGazeTrigger(list.deleteDialog.deleteDialog.getChild("deleteConfirmBtn"));
		host.pump(5);
		assertEquals(2, list.totalPageNum);
		// mCurrentPage counts from 1 while the grid's centre page counts from 0, so both point at
		// the second page.
		assertEquals(2, list.mCurrentPage);
		assertEquals(1, list.actorGridView.getCenterPagePosition());
	}
}
