/*
 * Gives a scene a ComponentController and a ModelHotspotHelper that shares it, then forwards keys,
 * drag state, render mode and element registration to that controller. Key and drag-cancel
 * forwarding runs only on basic VR products. It also checks whether an actor is already bound to a
 * displayed hotspot with video positions, scales oversized elements in render mode 0, and keeps
 * first-show and cross-scene hotspot-switch flags.
 */
package com.brisato.creator.model;

import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.NpvHotPotData;
import com.brisato.creator.scene.CreatorBaseScene;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.ProductType;

import java.util.Arrays;

import x.core.ui.XActor;

public class BaseSceneModel {

  public static final String TAG = "BaseSceneModel";

  public CreatorBaseScene mScene;
  public static final String KEY_SWITCH_HOTSPOT = "key_switch_hotspot";

  public ModelHotspotHelper mModelHotspotHelper;

  public boolean mFirstShow;
  public boolean mSwitchHotpotFromOtherScene;

  public ComponentController componentController;

  private boolean isConfirmKey(int key) {
    if (key == KeyEvent.KEYCODE_DPAD_CENTER || key == KeyEvent.KEYCODE_ENTER) {
      return true;
    }
    return false;
  }

  public void onKeyDown(int key) {
    if (ProductType.isBasicVr()) {
      // A confirm key first lets the popup view check its popup, and the controller then receives
      // the same key.
      if (isConfirmKey(key)) {
        mScene.getAllBaseSceneModel().getPopupView().checkPopup();
      }
      componentController.onKeyDown(key);
    }
  }

  public void onKeyUp(int key) {
    if (ProductType.isBasicVr()) {
      componentController.onKeyUp(key);
    }
  }

  public void cancelDrag(XActor actor) {
    if (ProductType.isBasicVr()) {
      componentController.cancelDrag(actor);
    }
  }

  public void setCanDrag(XActor actor, boolean canDrag) {
    if (componentController != null) {
      componentController.setCanDrag(actor, canDrag);
    }
  }

  public boolean isDragging() {
    return componentController.isDragging();
  }

  public boolean isDragged(XActor actor) {
    if (componentController != null) {
      return componentController.isDragged(actor);
    }
    return false;
  }

  public boolean isReadyDrag() {
    return componentController.isReadyDrag();
  }

  public void setRenderMode(int mode) {
    componentController.setRenderMode(mode);
  }

  public void removeCurrentActor() {
    if (componentController != null) {
      componentController.removeCurrentActor();
    }
  }

  public void addToMap(ComponentController.ElementInfo element, boolean isFollow) {
    componentController.addToMap(element, isFollow);
  }

  /**
   * A conflict needs the same actor, a hotspot id that matches when compared as strings, a
   * non-empty list of video positions and a displayed layer. Any null argument gives false.
   */
  public boolean isFollowConflict(XActor newActor, HotPotData.HotPot newHp, NpvHotPotData origin) {
    if (newActor != null && newHp != null && origin != null
        && origin.getHotpotActor() == newActor && TextUtils.equals(String.valueOf(newHp
            .getMHotPotID()), origin.getHotId()) && origin.getVideoPositions() != null
        && !origin.getVideoPositions().isEmpty() && origin.isDisplayLayer()) {
      return true;
    }
    return false;
  }

  /**
   * Same rule as the HotPot overload, with the id passed directly.
   */
  public boolean isFollowConflict(XActor newActor, int hotId, NpvHotPotData origin) {
    if (newActor != null && origin != null && origin.getHotpotActor() == newActor
        && TextUtils.equals(String.valueOf(hotId), origin.getHotId())
        && origin.getVideoPositions() != null && !origin.getVideoPositions().isEmpty()
        && origin.isDisplayLayer()) {

      return true;
    }
    return false;
  }

  public boolean isFollowConflict(XActor newActor, int hotId) {
    boolean hasConflict = false;
    // Scans the scene's hotspot list and stops at the first conflict. An empty list gives false.
    for (NpvHotPotData data : mScene.hotPotDataList) {
      if (hasConflict = isFollowConflict(newActor, hotId, data)) {
        break;
      }
    }
    return hasConflict;
  }

  public boolean isFollowConflict(XActor newActor, HotPotData.HotPot newHp) {
    boolean hasConflict = false;
    for (NpvHotPotData data : mScene.hotPotDataList) {
      if (hasConflict = isFollowConflict(newActor, newHp, data)) {
        break;
      }
    }
    return hasConflict;
  }

  public void onDestroy() {
    componentController.quit();
  }

  /**
   * Only render mode 0 limits the size, and taking the smaller of the two ratios keeps the aspect.
   * For example, if w is twice VIDEO_WIDTH and h fits, the scale is 0.5, or 0.4 with zoomOut.
   */
  public float[] checkSize(float w, float h, boolean zoomOut) {
    if (mScene.renderMode == 0) {
      if (w > Constants.VIDEO_WIDTH || h > Constants.VIDEO_HEIGHT) {
        float scale = Math.min(Constants.VIDEO_WIDTH / w, Constants.VIDEO_HEIGHT / h);
        if (zoomOut) {
          scale *= 0.8f;
        }
        float[] size = {w * scale, h * scale};

        Log.w(TAG, "checkSize: w=" + w + " h=" + h + " size=" + Arrays.toString(size));
        return size;
      }
    }
    return new float[] {w, h};
  }

  /**
   * The controller must exist before the helper, which takes it as an argument.
   */
  public BaseSceneModel(CreatorBaseScene creatorScene) {
    mScene = creatorScene;
    componentController = new ComponentController(creatorScene);
    mModelHotspotHelper = new ModelHotspotHelper(creatorScene, componentController);
  }

  public ModelHotspotHelper getModelHotspotHelper() {
    return mModelHotspotHelper;
  }

  public void initFirstShow() {
    mFirstShow = true;
  }

  public void resetFirstShow() {
    mFirstShow = false;
  }

  public boolean isFirstShow() {
    return mFirstShow;
  }

  public void setSwitchHotpotFromOtherScene(boolean isSwitchHotpotFromOtherScene) {
    mSwitchHotpotFromOtherScene = isSwitchHotpotFromOtherScene;
  }

  public boolean isSwitchHotpotFromOtherScene() {
    return mSwitchHotpotFromOtherScene;
  }

  public ComponentController getComponentController() {
    return componentController;
  }
}
