/*
 * Wraps one scene to turn camera deltas and lifecycle events into scene calls and ReportManager
 * reports. On phones camera changes go to the scene's external rotation, and elsewhere to a
 * rotation matrix. The start and end hooks report project and scene views, and onSceneEnd also
 * releases a video preview's model and clears the popup view built in the constructor. Selector
 * exposure can be reported from a scene index, a SceneData or the stored global selector
 * attribute.
 */
package com.brisato.creator.model;

import android.opengl.Matrix;
import android.util.Log;

import com.brisato.creator.BaseActivity;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.SceneData;
import com.brisato.creator.report.ReportManager;
import com.brisato.creator.scene.CreatorAllBaseScene;
import com.brisato.creator.scene.CreatorNptPreviewScene;
import com.brisato.creator.scene.CreatorNpuPreviewScene;
import com.brisato.creator.utils.DataUtils;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.view.PopupView;

public class AllBaseSceneModel {

	public static final String TAG = "AllBaseSceneModel";

	public CreatorAllBaseScene mScene;

	public PopupView mPopupView;

	public HotPotData.SkyBoxSceneAttribute mGlobalSelectorAttribute;

	public AllBaseSceneModel(CreatorAllBaseScene scene) {
		mScene = scene;
		mPopupView = new PopupView(scene);
	}

	/**
	 * On phones the deltas are added to the scene's changeXAll/changeYAll totals and applied as
	 * two axis rotations, with pitch negated. Elsewhere a fresh matrix replaces the camera, so
	 * deltas are not accumulated there.
	 */
	public void changeCamera(float deltaYaw, float deltaPitch) {
	    if (ProductType.isPhone()) {
	      if (mScene != null) {
	    	  mScene.changeXAll += deltaYaw;
	    	  mScene.changeYAll += -deltaPitch;
	    	  mScene.setExternalRotate(deltaYaw, 1);
	    	  mScene.setExternalRotate(-deltaPitch, 0);
	      }
	    } else {
	      // Seventeen floats hold the 4x4 matrix in the first 16 and a trailing element set to 1
	      // for relocateCameraByMarker. Pitch rotates the identity about X, then yaw about Y.
	      float[] camera = new float[17];
	      Matrix.setIdentityM(camera, 0);
	      camera[16] = 1.0f;
	      Matrix.rotateM(camera, 0, -deltaPitch, 1.0f, 0, 0);
	      Matrix.rotateM(camera, 0, deltaYaw, 0, 1.0f, 0);
	      mScene.relocateCameraByMarker(camera);
	    }
	  }

	  public void changeCameraAngle(float deltaYaw, float deltaPitch) {
	    // Only render mode 2 applies the deltas. Any other mode resets, which does nothing on
	    // phones and elsewhere rebuilds an identity camera.
	    if (mScene.renderMode == 2) {
	      changeCamera(deltaYaw, deltaPitch);
	    } else {
	      resetCamera();
	    }
	  }

	  public HotPotData.SkyBoxSceneAttribute getGlobalSelectorAttribute() {
		  return mGlobalSelectorAttribute;
	  }

	  public PopupView getPopupView() {
		  return mPopupView;
	  }

	  /**
   * 是否同跳type为页面跳转的热点
   */
  public boolean isNewPageOpenLinkHotspot(HotPotData.HotPot hotPot) {
    // True only when the hotspot has a hyperlink whose open type is 0. The hyperlink from
    // DataUtils.getHotspotInfo, when present, overrides the hotspot's own.
    if (hotPot == null) {
      return false;
    }
    if (hotPot.hasHyperlinkHotspot()) {
      HotPotData.HyperlinkHotspot hp = hotPot.getHyperlinkHotspot();
      HotPotData.HotspotInfo hotspotInfo = DataUtils.getHotspotInfo(hotPot);
      if (hotspotInfo != null) {
        hp = hotspotInfo.getHyperlinkHotspot();
      }
      if (hp == null) {
        return false;
      }
      return hp.getMOpenType() == 0;
    }
    return false;
  }

  public void onProjectEnd() {
    ReportManager.getInstance().projectViewEnd();
  }

  public void onProjectStart() {
    // A null relName is reported as an empty string.
    ReportManager.getInstance().projectViewStart(mScene.getHotPotDataManager().getLocalProjectId(),
        mScene.nptData.getRelName() != null ? mScene.nptData.getRelName() : "",
        mScene.nptData.getSize(), mScene.getHotPotDataManager().getProjectVersion(), mScene.nptData
            .getRemark());
  }

  public void onSceneEnd() {
    if (mScene != null) {
      // Only the video preview scene has a video model to release and a control view to hide
      // before the scene's own end handling.
      if (mScene instanceof CreatorNpuPreviewScene) {
        if (((CreatorNpuPreviewScene) mScene).getVideoSceneModel() != null) {
          ((CreatorNpuPreviewScene) mScene).getVideoSceneModel().release();
          if (mScene.getActivity() != null && mScene.getActivity() instanceof BaseActivity) {
            ((BaseActivity) mScene.getActivity()).forceHideControlView();
          }
        }
      }
      mScene.onSceneEnd();
    }
    ReportManager.getInstance().sceneViewEnd();
    mPopupView.clear();
  }

  public void onSceneStart() {
    String sceneName = "";
    // Show type is 1 or 3 for image previews and 2 or 4 for video previews, taking the higher
    // value when render mode is 0. Other scenes report an empty name and 0.
    int showtype = 0;
    if (mScene instanceof CreatorNptPreviewScene) {
      sceneName = ((CreatorNptPreviewScene) mScene).getImageSceneModel().sceneName;
      if (mScene.renderMode == 0) {
        showtype = 3;
      } else {
        showtype = 1;
      }

    } else if (mScene instanceof CreatorNpuPreviewScene) {
      sceneName = ((CreatorNpuPreviewScene) mScene).getVideoSceneModel().sceneName;
      if (mScene.renderMode == 0) {
        showtype = 4;
      } else {
        showtype = 2;
      }
    }
    ReportManager.getInstance().sceneViewStart(mScene.sceneId, sceneName, showtype);
  }

    /**
     * 选中某个场景曝光
     */

  public void onSelectorExposure(int sceneIndex){
    SceneData data = mScene.getSceneData(sceneIndex);
      if (data != null){
          ReportManager.getInstance().selectorExposure(data.getSceneId(),data.getName());
      }else{
          Log.w(TAG,"onSelectorExposure: scene data null");
      }
  }

    public void onSelectorExposure(SceneData data){
        if(data != null){
            ReportManager.getInstance().selectorExposure(data.getSceneId(),data.getName());

        }else{
            Log.w(TAG,"onSelectorExposure: scene data null");
        }
    }

    public void resetCamera() {
    if (!ProductType.isPhone()) {
      changeCamera(0, 0);
    }
  }

	public void setGlobalSelectorAttribute(HotPotData.SkyBoxSceneAttribute globalAttribute) {
		mGlobalSelectorAttribute = globalAttribute;
	}

	//选中全局的
	public void onSelectorExposure(){
		if(mGlobalSelectorAttribute!=null){
			ReportManager.getInstance().selectorExposure(mGlobalSelectorAttribute.getMID(),mGlobalSelectorAttribute.getMSceneName());
		}else{
			Log.w(TAG,"onSelectorExposure: global attribute null");
		}
	}

}
