/*
 * Finds the scene's npt data on internal or external storage, unpacks it when it is absent, and
 * then opens the preview scene matching the primary scene's type. onCreate builds the unzip dialog
 * and calls loadNptData. When unpacking is needed, this scene registers itself as the listener
 * before nptManager.unzipNptData, so onProgressUpdate drives the dialog and onNptDataUnzipSuccess
 * ends in unzipSuccess. When the data already exists, unzipSuccess runs directly.
 * CreatorHelper.destinationFolder is shared static state: it is reset to 0 here and set to 1
 * whenever the external card path is chosen.
 */
package com.brisato.creator.scene;

import android.text.TextUtils;

import com.brisato.creator.R;
import com.brisato.creator.data.NptData;
import com.brisato.creator.data.SceneData;
import com.brisato.creator.data.manager.NptManager;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.FileUtils;
import com.brisato.creator.view.UnzipDialog;

import java.util.List;

import x.core.ui.XToast;

public class CreatorLoadingScene extends CreatorBaseScene implements
		NptManager.onNptDataUnzipListener {

	public UnzipDialog unzipDialog;

	/**
	 * 加载npt数据
	 */
	private void loadNptData() {
		// Reset on every load so a value of 1 left by an earlier run cannot leak into this one; it
		// becomes 1 only on the external branches below.
		CreatorHelper.destinationFolder = 0;
		boolean isExists = FileUtils.isCacheDirExists(nptData);
		// The external cache is checked only when the internal one is missing and an external card
		// path is known.
		if (!isExists && !TextUtils.isEmpty(CreatorHelper.externalSdCardPath)) {
			isExists = FileUtils.isExternalCacheDirExists(nptData);
			if (isExists) {
				CreatorHelper.destinationFolder = 1;
			}
		}
		if (!isExists) {
			// The listener and dialog are set up before unzipping starts, so no progress or
			// success callback is lost.
			if (FileUtils.canUnzip(nptData.getDataSourcePath())) {
				nptManager.setNptDataUnzipListener(this);
				unzipDialog.show();
				nptManager.unzipNptData(nptData);
			} else if (!TextUtils.isEmpty(CreatorHelper.externalSdCardPath)) {
				if (FileUtils.canUnzip(true, nptData.getDataSourcePath())) {
					CreatorHelper.destinationFolder = 1;
					nptManager.setExternalSdCardExists(true);
					nptManager.setNptDataUnzipListener(this);
					unzipDialog.show();
					nptManager.unzipNptData(nptData);
				} else {
					// Both locations lack room, so space is freed first.
					releaseAndUnzip(nptData);
				}
			} else {
				releaseAndUnzip(nptData);
			}
		} else {
			unzipSuccess();
		}
	}

	/**
	 * 释放空间
	 */
	private void releaseAndUnzip(NptData nptData) {
		// A null nptData makes the method do nothing: no dialog, no toast.
		if (nptData == null) {
			return;
		}
		// If space cannot be freed, a toast is shown and the scene stays as it is, with no retry.
		boolean result = FileUtils.releaseSpace(nptData.getDataSourcePath());
		if (result) {
			nptManager.setNptDataUnzipListener(this);
			unzipDialog.show();
			nptManager.unzipNptData(nptData);
		} else {
			XToast xToast = XToast.makeToast(this, getString(R.string.tip_no_space), 1000);
			xToast.setRenderOrder(20);
			xToast.show();
		}
	}
	
	private void unzipSuccess() {
		if (unzipDialog != null) {
			unzipDialog.hide();
		}
		hotPotDataManager.setNptData(nptData);
		List<SceneData> sceneDataList = hotPotDataManager.getSceneDataList();
		// With an empty or null list nothing happens: the dialog is hidden but the scene neither
		// navigates nor finishes.
		if (sceneDataList != null && sceneDataList.size() > 0) {
			app.setSceneList(sceneDataList);
			// If no entry is marked primary, the type stays NPT and firstSceneId is left
			// unchanged.
			SceneData.TYPE type = SceneData.TYPE.NPT;
			for (SceneData sceneData : sceneDataList) {
				boolean primaryScene = sceneData.isPrimaryScene();
				if (primaryScene) {
					CreatorHelper.firstSceneId = sceneData.getSceneId();
					type = sceneData.getType();
					break;
				}
			}
			if (type == SceneData.TYPE.NPT) {
				intentToSceneWithName(CreatorNptPreviewScene.class, true);
			} else {
				intentToSceneWithName(CreatorNpuPreviewScene.class, true);
			}
			finish();
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// The dialog has to exist before loadNptData, which calls show() on it.
		unzipDialog = new UnzipDialog(this);
		nptData = app.getNptData();
		if (nptData != null) {
			loadNptData();
		}
	}
	
	@Override
	public void onNptDataUnzipSuccess() {
		unzipSuccess();
	}

	@Override
	public void onProgressUpdate(int progress) {
		// Progress is forwarded only while the dialog is enabled.
		if (unzipDialog != null && unzipDialog.isEnabled()) {
			unzipDialog.updateProgress(progress);
		}
	}

}
