/*
 * Builds one Android UI panel holding a web page from the link in the intent and adds it to the
 * scene. Its depth, size, texture size and alpha also come from intent extras, each with a default
 * when missing.
 */
package com.brisato.creator.scene;

import android.content.Intent;
import android.webkit.WebView;

import x.core.ui.XSpaceRect;
import x.core.ui.view.XAndroidUI;
import x.core.util.XVec3;

/**
 * Opens a hyperlink hotspot's page in a scene of its own (link show type 0): the page fills a
 * panel of the hotspot's size in front of the user; back closes the scene.
 */
public class CreatorWebViewScene extends CreatorBaseScene {

	public final WebView[] webViews = {null};
	public XAndroidUI webUI;

	@Override
	public void onCreate() {
		super.onCreate();
		Intent intent = getIntent();
		XSpaceRect rect = new XSpaceRect();
		// The panel faces along +z with +y up.
		rect.setFront(0.0f, 0.0f, 1.0f);
		rect.setUp(0.0f, 1.0f, 0.0f);
		// Missing extras give a 9.6 x 9.6 panel at CENTER_Z rendered into a 1920 x 1920 texture.
		webUI = getXAndroidUI(new XVec3(0.0f, 0.0f, intent.getFloatExtra("centerZ", CENTER_Z)),
				intent.getFloatExtra("width", 9.6f), intent.getFloatExtra("height", 9.6f), rect,
				intent.getIntExtra("TEXTURE_WIDTH", 1920), intent.getIntExtra("TEXTURE_HEIGHT", 1920),
				webViews, intent.getStringExtra("link"));
		webUI.setAlpha(intent.getFloatExtra("alpha", 1.0f));
		addActor(webUI);
	}
}
