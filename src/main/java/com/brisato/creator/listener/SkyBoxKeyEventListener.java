/*
 * Steps a sky box through a list of texture names with the left and right D-pad keys, swapping its
 * texture only when the chosen texture is already created.
 */
package com.brisato.creator.listener;

import java.util.List;

import x.core.listener.IXActorKeyEventListener;
import x.core.ui.XSkyBox;
import x.core.util.PicturesUtil;

public class SkyBoxKeyEventListener implements IXActorKeyEventListener {

	public XSkyBox skyBox;
	public int currentIndex;
	public List<String> textureNameList;

	public int imageNum;

	public SkyBoxKeyEventListener(XSkyBox skyBox, List<String> textureNameList) {
		this.skyBox = skyBox;
		this.textureNameList = textureNameList;
		// A null list counts as empty, so imageNum is 0 and no key can move the index.
		imageNum = null == textureNameList ? 0 : textureNameList.size();
	}

	@Override
	public boolean onKeyDown(int key) {
		boolean isKeyRight = key == android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
		boolean isKeyLeft = key == android.view.KeyEvent.KEYCODE_DPAD_LEFT;
		// Keeps the index in 0..imageNum-1, so with 3 names a right press stops at 2. The index
		// moves even when the texture check that follows fails.
		if (isKeyRight && currentIndex < imageNum - 1) {
			++currentIndex;
			String textureId = textureNameList.get(currentIndex);
			if (PicturesUtil.isBitmapTextureCreated(textureId)) {
				skyBox.updateSkyBoxTexture(textureId);
				return true;
			}
		} else if (isKeyLeft && currentIndex > 0) {
			--currentIndex;
			String textureId = textureNameList.get(currentIndex);
			if (PicturesUtil.isBitmapTextureCreated(textureId)) {
				skyBox.updateSkyBoxTexture(textureId);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onKeyUp(int key) {
		return false;
	}

}
