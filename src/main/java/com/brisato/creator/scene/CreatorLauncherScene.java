/*
 * Resolves which scene to launch each time the launcher resumes. In local mode, a START_PLAY
 * intent has its PATH extra loaded through NptManager, with the loader and compression flag chosen
 * by suffix. The result is stored on app, and the preview scene is picked by project type. Every
 * other case falls back to the local list scene. An encrypted-failure flag replaces the launch
 * with an on-screen tip.
 */
package com.brisato.creator.scene;

import android.content.Intent;

import com.brisato.creator.data.NptData;
import com.brisato.creator.data.manager.NptManager;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.LogUtil;

import x.core.ui.XLabel;

/**
 * Entry scene that decides which scene to open first.
 */
public class CreatorLauncherScene extends CreatorBaseScene {

    public CreatorLauncherScene() {

    }

    public static final String ACTION_START_PLAY = "com.brisato.creator.intent.action.START_PLAY";

    /**
     * Every branch returns a class, so this never returns null. It falls back to the list scene
     * when not local, when the action differs, or when no data was produced.
     */
    private Class getLauncherScene() {
        if (Constants.TAG_ISLOCAL) {
            Intent intent = getIntent();
            if (intent != null && ACTION_START_PLAY.equals(intent.getAction())) {
                String nptPath = intent.getStringExtra("PATH");
                boolean isBack = intent.getBooleanExtra("isBack", false);
                NptData data ;
                LogUtil.e("path: " + nptPath);
                // The PATH extra is dereferenced directly, so a START_PLAY intent must carry it.
                // The suffix picks getNptData3 without compression or getNptData2 with
                // compression.
                if (nptPath.endsWith("")||nptPath.endsWith("")) {
                    data= NptManager.getInstance(getActivity()).getNptData3(nptPath);
                    CreatorHelper.isNeedCompress =false;
                }else if(nptPath.endsWith("")||nptPath.endsWith("")||nptPath.endsWith("")){
                    data = NptManager.getInstance(getActivity()).getNptData2(nptPath);
                    CreatorHelper.isNeedCompress =true;
                } else {
                    data = null;
                }
                // This flag is set even when loading produced no data.
                CreatorHelper.isFromFileManager =true;

                if (data != null) {
                    app.getSceneData(data);
                    app.setNptData(data);
                    app.setName(data.getName());
                    app.setBack(isBack);
                    if (data.getType() == NptData.TYPE.NPU) {
                        return CreatorNpuPreviewScene.class;
                    } else {
                        return CreatorNptPreviewScene.class;
                    }
                }
            }

        }
        return CreatorListSceneLocal.class;
    }

    private void showTip() {
        // The label is centred on the view axis at CENTER_Z + 3.1, wide enough for a single line.
        XLabel label = new XLabel( com.brisato.creator.R.string.open_failed);
        label.setSize(6f, .3f);
        label.setAlignment(XLabel.XAlign.Center);
        label.setCenterPosition(0, 0, CENTER_Z + 3.1f);
        addActor(label);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running on every resume means the launch decision is re-evaluated each time the scene
        // comes back.
        startScene();
    }

    public void startScene() {
        // The launcher scene, including any project loading, is resolved before the flag is
        // checked. Resetting the flag lets the next resume proceed to launch normally.
        final Class launcherScene = getLauncherScene();
        if (CreatorHelper.isEncryptedFailure) {
            showTip();
            CreatorHelper.isEncryptedFailure =false;
            return;
        }
        if (launcherScene != null) {

            startScene(new Intent(this,launcherScene));
            finish();
        }

    }
}
