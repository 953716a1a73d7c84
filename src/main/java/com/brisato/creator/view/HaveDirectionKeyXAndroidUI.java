/*
 * Passes every key to XAndroidUI except the four D-pad arrows, for which onKeyDown returns false
 * so that they are reported as not handled.
 */
package com.brisato.creator.view;

import android.view.KeyEvent;

import x.core.ui.XBaseScene;
import x.core.ui.surface.XSurfaceArea;
import x.core.ui.view.XAndroidUI;

/**
 * 具有方向键控制的XAndroidUI
 */
public class HaveDirectionKeyXAndroidUI extends XAndroidUI {

	public HaveDirectionKeyXAndroidUI(XBaseScene scene, XSurfaceArea.Parameters param) {
		super(scene, param);
	}

	@Override
	public boolean onKeyDown(int keycode) {
		switch (keycode) {
			// 上下左右的方向健不做处理
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_UP:
				return false;
			default:
				return super.onKeyDown(keycode);
		}
	}
}
