/*
 * Drives the cloud login path end to end. A ContentServer holds one user with seven type-3
 * materials and one type-2 material. RetrofitHelper is pointed at it through a system property,
 * and the app is started with isLocal false so the login scene comes first. After the login
 * trigger, the test pumps until a CreatorListScene runs with all seven rows, then checks the row
 * count and the page label. tearDown stops the server and clears the RetrofitHelper singleton and
 * the property, so the next test starts without them.
 */
package com.brisato.creator.scene;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.brisato.creator.network.RetrofitHelper;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class CreatorListSceneTest {

	private final CreatorSceneHost host = new CreatorSceneHost();
	private final ContentServer content = new ContentServer();

	@After
	public void tearDown() {
		host.stop();
		content.stop();
		// Clearing self and the base-URL property keeps the next test from reusing a client built
		// for this run's server URL.
		RetrofitHelper.self = null;
		System.clearProperty(RetrofitHelper.KEY_BASE_URL);
	}

	private static Map<String, Object> row(int id, String name, int typePid) {
		Map<String, Object> row = new HashMap<>();
		row.put("id", id);
		row.put("name", name);
		row.put("nameZh", name);
		row.put("typePid", typePid);
		row.put("textureName", "cover" + id);
		return row;
	}

	@Test
	public void loginOpensTheCloudListOfTheUsersProjects() throws Exception {
		content.start();
		content.addUser("teacher", "secret", 42);
		String[] names = {"tour", "bay", "cave", "dune", "echo", "fjord", "glen"};
		for (int i = 0; i < names.length; i++) {
			content.addMaterial(42, row(i + 1, names[i], 3));
		}
		content.addMaterial(42, row(99, "slides", 2));
		System.setProperty(RetrofitHelper.KEY_BASE_URL, content.url());
		// Reset after the property is set, so the helper is built again once the URL is in place.
		RetrofitHelper.self = null;
		host.start(new Intent(Intent.ACTION_MAIN).putExtra("isLocal", false));
		CreatorLoginScene login = host.await(CreatorLoginScene.class);

		login.username = "teacher";
		login.password = "secret";
		login.onGazeTrigger(login.loginBtn);
		CreatorListScene list = null;
		// At most 100 rounds of five pump rounds plus a 20 ms sleep; the loop stops once a list
		// scene runs and holds all seven rows.
		for (int i = 0; i < 100 && (list == null || list.dataList.size() < names.length); i++) {
			host.pump(5);
			list = host.runningScene() instanceof CreatorListScene ? (CreatorListScene) host.runningScene() : null;
			Thread.sleep(20);
		}
		host.pump(20);

		// Only the seven type-3 rows are listed and the type-2 row is not counted; seven rows fill
		// more than one page, so the label reads page 1 of 2.
		assertEquals(names.length, list.dataList.size());
		assertEquals("1 / 2", list.pageLabel.getTextContent());
	}
}
