/*
 * Tracks which rendered windows the gaze currently rests on and turns key, centre-button and
 * finger input into key and touch events injected into the chosen display. onGazeEnter and
 * onGazeExit keep a set of window ids, and getSelectedWindowId picks one display from that set.
 * handleTouchEvent maps the gaze point to window pixels through getSelectedPos, records the down
 * in lastDownEvent, throttles moves and injects through SysRenderClientManager. Key downs are
 * remembered per keycode so that the matching up reaches the same display. lastDownEvent, sendPos
 * and both sparse arrays are shared across these calls, and moves and ups rely on an earlier down.
 */
package com.brisato.creator.app;

import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import com.brisato.creator.utils.LogUtil;
import com.brisato.creator.utils.ProductType;
import com.brisato.sysrender.WindowInfo;
import com.brisato.sysrender.client.SysRenderClientManager;

import java.util.Arrays;
import java.util.LinkedList;

import x.core.listener.IXActorEventListener;
import x.core.ui.XActor;
import x.core.ui.XVideoPlayer;
import x.core.ui.surface.XSurfaceArea;

public class WindowGazeCallback implements IXActorEventListener {

	public static final String TAG = "WindowGazeCallback";
	public XActor actor;
	public RenderBaseScene mScene;
	/**
	 * Window ids under gaze, each stored as both key and value. The gaze callbacks and
	 * getSelectedWindowId synchronize on this object.
	 */
	public SparseIntArray mWindowSelectList = new SparseIntArray(5);
	
	/**
	 * Slot 0 above zero marks an active touch on that display; 0 or -1 means none. Slot 3 becomes
	 * 1 once a move has been sent.
	 */
	public float[] lastDownEvent = new float[4]; //window id, x, y, moved flag
	/**
	 * Position to inject for the current action; slot 0 set to -1 suppresses the injection.
	 */
	public float[] sendPos = new float[2];
	public LinkedList<XActor> selActorList = new LinkedList<XActor>();
	public boolean hasPressConfirm;
	
	/**
	 * Keycode mapped to the display that received its key down.
	 */
	public SparseIntArray mWindowKeyDownMap = new SparseIntArray(5);
	/**
	 * Window-pixel radius around the down point that a gesture must leave before moves are sent,
	 * or before an up uses its own position.
	 */
	public float mMoveAllowPixelThreshold = 10;
	/**
	 * Smallest offset from the recorded down point that lets a move be sent.
	 */
	public float mMoveMinPixelThreshold = 2;

	public WindowGazeCallback(RenderBaseScene scene) {
		mScene = scene;
	}

	public void setActor(XActor actor) {
		this.actor = actor;
	}

	public XActor getActor() {
		return actor;
	}
	
	public boolean hasWindowFocused() {
		return mWindowSelectList.size() > 0;
	}
	
	public boolean hasTouchDown() {
		return lastDownEvent[0] > 0;
	}
	
	public void removeWindow(int displayId) {
		mWindowSelectList.delete(displayId);
		mWindowKeyDownMap.delete(displayId);
	}
	
	public void actionCancelTouchEvent() {
		if (hasTouchDown()) {
			Log.d(TAG, "handleTouchEvent Cancel: " + Arrays.toString(lastDownEvent));
			SysRenderClientManager.getInstance().injectTouchEvent((int) lastDownEvent[0], MotionEvent.ACTION_CANCEL, lastDownEvent[1], lastDownEvent[2]);
			lastDownEvent[0] = -1;
		}
	}
	
	/**
	 * Ends the pending touch with ACTION_UP at the recorded down point, where
	 * actionCancelTouchEvent sends ACTION_CANCEL.
	 */
	public void cancelTouchEvent() {
		if (hasTouchDown()) {
			Log.d(TAG, "handleTouchEvent Cancel: " + Arrays.toString(lastDownEvent));
			if (lastDownEvent[0] > 0) {
				SysRenderClientManager.getInstance().injectTouchEvent((int) lastDownEvent[0], MotionEvent.ACTION_UP, lastDownEvent[1], lastDownEvent[2]);
			}
			lastDownEvent[0] = -1;
		}
	}
	
	/**
	 * 强制清除Down的记录
	 */
	public void clearDownEvent() {
		lastDownEvent[0] = -1;
		lastDownEvent[1] = -1;
		lastDownEvent[2] = -1;
		lastDownEvent[3] = -1;
	}
	
	/**
	 * Returns null when windowInfo is null, and also when the left surface has no grandparent,
	 * since arrays then stays null.
	 */
	public float[] getSelectedPos(XSurfaceArea area, WindowInfo windowInfo) {
		float[] arrays = null;
		if (windowInfo == null) return null;
		if (area != null && area.getLeftSurface().getParent() != null && area.getLeftSurface().getParent().getParent() != null) {
			float scale = area.getLeftSurface().getParent().getParent().getScaleX();
			arrays = new float[] { area.getLeftSurface().getSelectInfo()[1], area.getLeftSurface().getSelectInfo()[2] };
			LogUtil.d("WindowGazeCallback", "getSelectedPos arrays = " + Arrays.toString(arrays) + " scale = " + scale);
			// Undoes the grandparent's scaleX about the centre. With scale 1.2 the offset is 0.1,
			// so 0.5 becomes 0.6 / 1.2 = 0.5 and the centre stays fixed.
			float offset = (scale - 1) / 2.0f;
			arrays = new float[] { (arrays[0] + offset) / scale, (arrays[1] + offset) / scale };
			LogUtil.d("WindowGazeCallback", "getSelectedPos arrays new = " + Arrays.toString(arrays));
			if (windowInfo.getRotation() == Surface.ROTATION_90) {
				arrays[0] *= windowInfo.getWidth();
				arrays[1] = (1 - arrays[1]) * windowInfo.getHeight();
			} else {
				// Any rotation other than ROTATION_90 swaps the axes: x becomes (1 - y) * width
				// and y becomes (1 - x) * height.
				float x = arrays[0];
				arrays[0] = (1 - arrays[1]) * windowInfo.getWidth();
				arrays[1] = (1 - x) * windowInfo.getHeight();
			}
		}
		return arrays;
	}
	
	public int getSelectedWindowId() {
		// Returns 0 while dragging, so every caller's "> 0" check skips injection.
		if (mScene.canDrag) {
			return 0;
		}
		LogUtil.d(TAG, "mWindowSelectList size = " + mWindowSelectList.size());
		synchronized (mWindowSelectList) {
			// With several windows under gaze, only an XVideoPlayer with an Integer tag can pick
			// the display; any other case falls through to -1.
			if (mWindowSelectList.size() > 1) {
				if (mScene.getSelectActorFirst() != null) {
					XActor actorFirst = mScene.getSelectActorFirst();
					if (actorFirst instanceof XVideoPlayer && actorFirst.getTag() != null && actorFirst.getTag() instanceof Integer) {
						return  (int) actorFirst.getTag();
					} 
				} 
			} else if (mWindowSelectList.size() > 0) {
				return mWindowSelectList.valueAt(0);
			}
		}
		return -1;
	}
	
	public boolean handleKeyEvent(int action, int keycode) {
		Log.d(TAG, "handleKeyEvent: act: " + action +", keycode: " + keycode);
		int selectedWindow = getSelectedWindowId();

		// KeyEvent.ACTION_DOWN and ACTION_UP share the values 0 and 1 with MotionEvent's, so the
		// action passes through unchanged.
		if (keycode == KeyEvent.KEYCODE_DPAD_CENTER) {
			return handleTouchEvent(action);
		} else if (selectedWindow > 0 || action != KeyEvent.ACTION_DOWN) {
			if (action == KeyEvent.ACTION_DOWN) {
				int lastDownDisplay = mWindowKeyDownMap.get(keycode, -1);
				// A repeated down on the same display is forwarded. A down while the key is still
				// held on another display is swallowed by returning true.
				if (lastDownDisplay < 0 || lastDownDisplay == selectedWindow) {
					SysRenderClientManager.getInstance().injectKeyEventPad(selectedWindow, action, keycode);
					mWindowKeyDownMap.put(keycode, selectedWindow);
				} else {
					Log.e(TAG, "handleKeyEvent: WHY REPEAT ACTION DOWN IN DIFFERENT WINDOW? " + selectedWindow
							+ ", last: " + lastDownDisplay);
					return true;
				}
			} else {//KEYUP
				int lastDownDisplay = mWindowKeyDownMap.get(keycode, -1);
				// The up goes only to the display recorded at the down; with no record (-1),
				// nothing is injected.
				if (lastDownDisplay > 0) {
					SysRenderClientManager.getInstance().injectKeyEventPad(lastDownDisplay, action, keycode);
				}
				if (lastDownDisplay != selectedWindow) {
					Log.w(TAG, "handleKeyEvent: KeyEvent UP IN DIFFERENT WINDOW, ONLY INJECT IN PREVIOUS DOWN WINDOW"
							+ selectedWindow + ", last: " + lastDownDisplay);
				}
				mWindowKeyDownMap.delete(keycode);
			}
		}
		
		// Back is reported as consumed even when nothing was injected.
		if (keycode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return false;
	}
	
	public boolean handleTouchEvent(int action) {
		LogUtil.d(TAG,"handleTouchEvent action = "+action + " hasTouchDown = "+hasTouchDown());
		// A second down while a touch is active is ignored.
		if (action == MotionEvent.ACTION_DOWN && hasTouchDown()) {
			return false;
		}

		int selectedWindow = getSelectedWindowId();
		SparseArray<XSurfaceArea> surfaceAreaList = mScene.mSurfaceAreaList;
		if (selectedWindow > 0) {
			XSurfaceArea area = surfaceAreaList.get(selectedWindow);
			if (area == null) {
				Log.e(TAG, "handleTouchEvent: WHY SELECTED SURFACEAREA IS NULL?" + surfaceAreaList.size() + ", selDisp: " + selectedWindow);
				for (int i = 0; i < surfaceAreaList.size(); i++) {
					Log.e(TAG, "handleTouchEvent: CHECK SURFACE AREA LIST: KEY: " + surfaceAreaList.keyAt(i) + ", Value: " + surfaceAreaList.valueAt(i));
				}
				return false;
			}
				
			// A move or up that lands on another window ends the touch in the original window instead of
			// crossing over.
			if ((action == MotionEvent.ACTION_MOVE || (action == MotionEvent.ACTION_UP && hasTouchDown()))
					&& selectedWindow != (int) lastDownEvent[0]) {
				Log.w(TAG, "handleTouchEvent: FOUND TOUCH MOVE BETWEEN DIFFERENT WINDOWS, CANCEL IT!");
				cancelTouchEvent();
				return false;
			}
			
			LogUtil.d(TAG, "handleTouchEvent: action = " + action + " mScene.mFocusWinId = " + mScene.mFocusWinId + " selectedWindow = " + selectedWindow);
			// Focus is moved before any injection, so the event reaches the window that now has
			// focus.
			if (mScene.onWindowFocusRequest(mScene.mFocusWinId, selectedWindow)) {
				Log.d(TAG, "handleTouchEvent: setWindowFocus: " + selectedWindow + " from " + mScene.mFocusWinId);
				if (mScene.mRenderController != null) {
					mScene.mRenderController.setWindowFocus(selectedWindow);
				}
			}
			// A missing WindowInfo yields null here and leads to the cancel branch below.
			float[] arrays = getSelectedPos(area, mScene.mWindowList.get(selectedWindow));
			Log.d(TAG, "handleTouchEvent: area.isSelected(): " + area.isSelected());
			if (area.isSelected() && arrays != null) {
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					lastDownEvent[0] = selectedWindow;
					lastDownEvent[1] = arrays[0];
					lastDownEvent[2] = arrays[1];
					lastDownEvent[3] = -1;
					sendPos[0] = arrays[0];
					sendPos[1] = arrays[1];
					break;
					
				case MotionEvent.ACTION_MOVE:
					// Example with a down at (100,100): a move to (105,100) stays inside the
					// 10-pixel radius and is suppressed. A move to (112,100) is sent and sets slot
					// 3, after which only the 2-pixel test against the down point applies.
					if (isAllowUpdateMovePos(arrays[0], arrays[1])) {
						if (isNeedUpdateMovePos(arrays[0], arrays[1])) {
							sendPos[0] = arrays[0];
							sendPos[1] = arrays[1];
							lastDownEvent[3] = 1;
							break;
						}
					}
					sendPos[0] = -1;
					break;

				case MotionEvent.ACTION_UP:
					// If the gesture never left the radius, the up is sent at the down point, so
					// small jitter still ends at the down location.
					if (isAllowUpdateMovePos(arrays[0], arrays[1])) {
						sendPos[0] = arrays[0];
						sendPos[1] = arrays[1];
					} else {
						sendPos[0] = lastDownEvent[1];
						sendPos[1] = lastDownEvent[2];
					}
					lastDownEvent[0] = -1;
					lastDownEvent[3] = -1;
					break;
				}
				
				// Also skips any position whose x is exactly 0.
				if (sendPos[0] > 0) {
					SysRenderClientManager.getInstance().injectTouchEvent(selectedWindow, action, sendPos[0], sendPos[1]);
				}
				return true;
			} else {
				cancelTouchEvent();
				Log.e(TAG, "handleTouchEvent: WHY DISPATCH TOUCH " + action + " IS NULL?");
			}
		} else { 
			// With no selected window, any pending touch is ended.
			if (hasTouchDown()) {
				cancelTouchEvent();
			}
		}
		return false;
	}
	
	public void updateTouchEvent() {
		// While a touch is held, re-reading the gaze point as a move lets gaze motion drag inside
		// the window.
		if (!hasTouchDown()) return;
		handleTouchEvent(MotionEvent.ACTION_MOVE);
	}
	
	public boolean isNeedUpdateMovePos(float row, float col) {//判断是否两次move pos的位移超出阈值，当超出阈值时才向降低高速率发送
		// With no usable down point there is nothing to compare against, so the move is sent.
		if (lastDownEvent[0] < 0  || lastDownEvent[1] < 0 || lastDownEvent[2] < 0) return true;
		if (Math.abs(row - lastDownEvent[1]) > mMoveMinPixelThreshold 
				|| Math.abs(col - lastDownEvent[2]) > mMoveMinPixelThreshold) {
			return true;
		}
		return false;
	}

	public boolean isAllowUpdateMovePos(float row, float col) {//判断是否两次down，move pos的位移超出阈值，当超出阈值时才向降低高速率发送
		// Once slot 3 is set, every later call passes this test.
		if (lastDownEvent[0] < 0 || lastDownEvent[3] > 0 || lastDownEvent[1] < 0 || lastDownEvent[2] < 0) return true;
		if (Math.abs(row - lastDownEvent[1]) > mMoveAllowPixelThreshold 
				|| Math.abs(col - lastDownEvent[2]) > mMoveAllowPixelThreshold) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onGazeTrigger(XActor actor) {
		return false;
	}

	
	@Override
	public void onGazeEnter(XActor actor) {
		Log.d(TAG, "onGazeEnter: " + actor + ", tag: " + actor.getTag());
		if (actor.getTag() != null) {
			int windowId = (Integer)actor.getTag();
			synchronized(mWindowSelectList) {
				// SparseIntArray.append replaces an existing key, so entering the same window
				// twice keeps one entry.
				mWindowSelectList.append(windowId, windowId);
			}
			Log.d(TAG, "onGazeEnter: ADD SELECT LIST: " + mWindowSelectList.size());
		} 
		if (ProductType.isPhone()) {
			if (actor instanceof XVideoPlayer) {
				mScene.setCurInnerApp(actor);
				// If the finger is already down when the gaze reaches a video player, the press
				// starts immediately.
				if (mScene.curFingerAction == KeyEvent.ACTION_DOWN) {
					onFingerDown();
				}
			}
		}
	}

	@Override
	public void onGazeExit(XActor actor) {
		Log.d(TAG, "onGazeExit: " + actor);
		// A confirmed press is released before the window leaves the selection, so its up still
		// targets that window.
		if (hasPressConfirm && mScene != null) {
			onFingerUp(mScene.isLongPress);
		}
		if (actor.getTag() != null) {
			int windowId = (Integer)actor.getTag();
			synchronized(mWindowSelectList) {
				mWindowSelectList.delete(windowId);
				Log.d(TAG, "onGazeExit: REMOVE SELECT LIST: " + mWindowSelectList.size());
			}
		} 
		if (ProductType.isPhone()) {
			mScene.setCurInnerApp(null);
		}
	}

	
	@Override
	public void onAnimation(XActor actor, boolean enter) {
	}
	
	public void onFingerDown() {
		LogUtil.d(TAG,"onFinger1111 onFingerDown");
		hasPressConfirm = true;
		// On phones the press becomes a centre-key down, which handleKeyEvent routes to a touch
		// down.
		if (ProductType.isPhone() && getSelectedWindowId() > 0) {
			handleKeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
		}
	}
	
	public void onFingerMove() {
		LogUtil.d(TAG,"onFingerMove hasPressConfirm = " + hasPressConfirm);
		// A move with no confirmed press acts as a new press.
		if (!hasPressConfirm) {
			onFingerDown();
		}
	}
	
	public void onFingerUp(boolean isLongTouch) {
		LogUtil.d(TAG,"onFinger1111 onFingerUp");
		hasPressConfirm = false;
		if (ProductType.isPhone() && getSelectedWindowId() > 0) {
			// A long press is cancelled instead of released, so no up is delivered as a tap.
			if (isLongTouch) {
				actionCancelTouchEvent();
			} else {
				handleKeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
			}
		}
	}

}
