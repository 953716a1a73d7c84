/*
 * Turns nine-axis controller key and touch events into calls on an OnControllerListener. Listeners
 * registered in the constructor feed a ControllerState that records trigger status, the app button
 * and the touch position. Key changes reach the listener at once, while touchpad gestures are
 * detected only when updateController runs, comparing the latest touch with the anchor in
 * mTouchPadX/mTouchPadY. getMaxEdge is a separate sizing helper for model actors.
 */
package com.brisato.creator.model;

import android.view.KeyEvent;

import app.text.StringUtil;

import com.brisato.creator.scene.CreatorBaseScene;

import ralvaren.controller.sdk.CKeyEvent;
import ralvaren.controller.sdk.CTouchEvent;
import ralvaren.controller.sdk.OnCKeyListener;
import ralvaren.controller.sdk.OnCTouchListener;

import x.core.ui.XModelActor;
import x.core.ui.XSkeletonActor;
import x.core.ui.XStaticModelActor;

public class ControllerHelper {

  public static final float TOUCH_PRECISION = 0.1f;

  public ControllerState mControllerState;

  public static final String TAG = "ControllerHelper";

  public interface OnControllerListener {
    public void onTouchpad(int direct);

    public void onConfirmDown();

    public void onConfirmUp();

    public void onTriggerTouchpad(boolean backward);
  }

  /**
   * Uses the largest extent of a 7-element bounding box when its first entry is positive, with
   * corners read from entries 1–3 and 4–6. For example, (0,0,0) and (2,5,1) give 5. Otherwise it
   * falls back to the larger of width and height, and non-static actors are treated as skeleton
   * actors.
   */
  public static float getMaxEdge(XModelActor actor) {
    float[] box;
    float max[] = new float[3];
    if (actor instanceof XStaticModelActor) {
      box = ((XStaticModelActor) actor).getAABBox();
    } else {
      box = ((XSkeletonActor) actor).getAABBox();
    }
    if (box != null && box.length == 7) {
      if (box[0] > 0) {
        max[0] = Math.abs(box[1] - box[4]);
        max[1] = Math.abs(box[2] - box[5]);
        max[2] = Math.abs(box[3] - box[6]);
        return Math.max(Math.max(max[0], max[1]), max[2]);
      }
    }
    return Math.max(actor.getWidth(), actor.getHeight());
  }

  public static class KeyAction {
    public static final int NONE = -1;
    public static final int UP = 0;
    public static final int DOWN = 1;
  }

  public static class TouchpadDirect {
    public static final int UP = 0;
    public static final int DOWN = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;
  }

  public float mTouchPadX = 0f;
  public float mTouchPadY = 0f;
  public OnControllerListener mListener;
  public CreatorBaseScene mScene;

  public ControllerHelper(CreatorBaseScene creatorScene, OnControllerListener listener) {
    mScene = creatorScene;
    mListener = listener;
    mControllerState = new ControllerState();
    // Field initializers run before the constructor body, so both listener fields are already set
    // when registered here.
    mScene.getControllerManager().getNineAxisController().addCTouchListener(mTouchListener);
    mScene.getControllerManager().getNineAxisController().addCKeyListener(mKeyListener);
  }

  public OnCKeyListener mKeyListener = new OnCKeyListener() {

    @Override
    public void onCKeyUp(int key, CKeyEvent e) {
      mControllerState.onKeyUp(key, e);
    }

    @Override
    public void onCKeyDown(int key, CKeyEvent e) {
      mControllerState.onKeyDown(key, e);
    }
  };

  public OnCTouchListener mTouchListener = new OnCTouchListener() {
    @Override
    public void onCTouchEvent(CTouchEvent e) {
      mControllerState.onCTouchEvent(e);
    }
  };

  public class ControllerState {
    public boolean isApp = false;
    public float touchX = 0f;
    public float touchY = 0f;
    public boolean isTouching = false;
    public int triggerStatus;

    public boolean needRefresh = false;

    public void reset() {
      isApp = false;
    }

    /**
     * L2 and center both call onConfirmDown, but only L2 sets triggerStatus, which gates the
     * trigger scroll in updateController.
     */
    public void onKeyDown(int key, CKeyEvent e) {
      switch (key) {
        case KeyEvent.KEYCODE_BUTTON_L2:
          mListener.onConfirmDown();
          triggerStatus = KeyAction.DOWN;
          break;
        case KeyEvent.KEYCODE_DPAD_CENTER:
          mListener.onConfirmDown();
          break;
        case CKeyEvent.KEYCODE_BUTTON_APP:
          isApp = true;
          break;
        default:
          StringUtil.logIntMessage("onKeyDown: invalid ", key, TAG);
          break;
      }
    }

    public void onKeyUp(int key, CKeyEvent e) {
      switch (key) {
        case KeyEvent.KEYCODE_BUTTON_L2:
          mListener.onConfirmUp();
          triggerStatus = KeyAction.UP;
          break;
        case KeyEvent.KEYCODE_DPAD_CENTER:
          mListener.onConfirmUp();
          break;
        case CKeyEvent.KEYCODE_BUTTON_APP:
          isApp = false;
          break;
        default:
          StringUtil.logIntMessage("onKeyDown: invalid ", key, TAG);
          break;
      }
    }

    public void onCTouchEvent(CTouchEvent e) {
      // Only action 2 counts as touching. Any other action clears isTouching, which makes the next
      // updateController reset the anchors.
      isTouching = e.getAction() == 2;
      touchX = e.getX();
      touchY = e.getY();
    }

    private ControllerState() {}
  }

  public void updateController(boolean isVideo) {
    // Holding the trigger while touching turns vertical movement into scroll events. The first
    // call only stores the Y anchor, since a value below TOUCH_PRECISION counts as unset.
    if (mControllerState.triggerStatus == KeyAction.DOWN && mControllerState.isTouching) {
      if (Math.abs(mTouchPadY) < TOUCH_PRECISION) {
        mTouchPadY = mControllerState.touchY;
      } else {
        // With anchor 0.3 and touch 0.6 this calls onTriggerTouchpad(true). The anchor then
        // follows the touch, so each call reports motion since the previous one.
        boolean isUpScroll = mTouchPadY < mControllerState.touchY ? true : false;
        mListener.onTriggerTouchpad(isUpScroll);
        mTouchPadY = mControllerState.touchY;
      }
    } else if (isVideo && mControllerState.isTouching) {
      if (Math.abs(mTouchPadX) < TOUCH_PRECISION && Math.abs(mTouchPadY) < TOUCH_PRECISION) {
        mTouchPadX = mControllerState.touchX;
        mTouchPadY = mControllerState.touchY;
      } else {
        float offsetX = mControllerState.touchX - mTouchPadX;
        float offsetY = mControllerState.touchY - mTouchPadY;
        // The axis with the larger offset wins, so an offset of (0.4, -0.1) reports UP and one of
        // (0.1, -0.4) reports LEFT.
        if (Math.abs(offsetX) > Math.abs(offsetY)) {
          if (offsetX > 0) {
            mListener.onTouchpad(TouchpadDirect.UP);
          } else {
            mListener.onTouchpad(TouchpadDirect.DOWN);
          }
        } else {
          if (offsetY > 0) {
            mListener.onTouchpad(TouchpadDirect.RIGHT);
          } else {
            mListener.onTouchpad(TouchpadDirect.LEFT);
          }
        }
      }
    } else {
      // Without a touch both anchors return to 0, which the checks above treat as unset.
      mTouchPadX = 0f;
      mTouchPadY = 0f;
    }
  }

}
