/*
 * Builds and controls a circular loading overlay for an unzip step inside a scene. The constructor
 * creates a hidden panel holding a background ring, a spinning image, a percentage label and a tip
 * label, and adds it to the scene. show enables the panel and starts the spin, updateProgress
 * writes a percentage while the panel is shown, and hide disables it.
 */
package com.brisato.creator.view;

import android.graphics.Color;

import com.brisato.creator.R;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.ProductType;

import x.core.ui.XActorGroup;
import x.core.ui.XBaseScene;
import x.core.ui.XImage;
import x.core.ui.XLabel;
import x.core.ui.XPanel;
import x.core.ui.animation.XRotateAnimation;

public class UnzipDialog {

    /**
     * Root panel. show and updateProgress find its children by the names set in initUnzipDialog,
     * so those names and the lookups must stay in step.
     */
    public XPanel unzipDialog;

    public XBaseScene scene;

    public UnzipDialog(XBaseScene scene) {
        this.scene = scene;
        initUnzipDialog();
    }

    public void hide() {
        if (unzipDialog != null && unzipDialog.isEnabled()) {
            unzipDialog.setEnabled(false);
        }
    }

    public boolean isEnabled() {
        return unzipDialog != null && unzipDialog.isEnabled();
    }

    /**
     * Acts only when the panel goes from hidden to shown, so calling show twice does not start a
     * second rotation on the spinner.
     */
    public void show() {
        if (unzipDialog != null && !unzipDialog.isEnabled()) {
            unzipDialog.setEnabled(true);
            XImage unzipLoading = (XImage) unzipDialog.getChild("unzipLoading");
            if (unzipLoading != null) {
                unzipLoading.startAnimation(new XRotateAnimation(360, 1000, -1));
            }
        }
    }

    /**
     * Ignored while the dialog is hidden, so a value sent before show is dropped and the label
     * keeps its old text. A progress of 42 is written as "42%".
     */
    public void updateProgress(int progress) {
        if (unzipDialog == null || !unzipDialog.isEnabled()) {
            return;
        }
        XLabel p = (XLabel) unzipDialog.getChild("progress");
        if (p != null) {
            String str = progress + "%";
            p.setTextContent(str);
        }
    }

    private void initUnzipDialog() {
        //加载圆圈进度条
        unzipDialog = new XPanel();
        unzipDialog.setName("unzipDialog");
        // The size in scene units is the pixel figure divided by 100, so 304 gives a 3.04 by 3.04
        // panel; width is reused for the tip label's width.
        float dimensionPixelSize = (float) 304;
        float width = dimensionPixelSize / 100.0f;
        unzipDialog.setSize(width, width);

        // Phones place the panel 0.5 past CENTER_Z and other product types place it 2.0 past it.
        float z = ProductType.isPhone() ? Constants.CENTER_Z + 0.5f : Constants.CENTER_Z + 2.0f;
        unzipDialog.setCenterPosition(0, 0, z);
        unzipDialog.setBackGround("round_bg.png");
        unzipDialog.setRenderOrder(100);
        this.scene.addActor(unzipDialog);

        XImage unzipDialogBg = new XImage("round.png");
        unzipDialogBg.setSize(1.2f, 1.2f);
        unzipDialogBg.setLayoutParam(new XActorGroup.LayoutParam(0.0f, 0.0f, 0.001f, 5));
        unzipDialog.addChild(unzipDialogBg);

        XImage unzipLoading = new XImage("progress_update.png");
        unzipLoading.setName("unzipLoading");
        unzipLoading.setSize(1.2f, 1.2f);
        unzipLoading.setLayoutParam(new XActorGroup.LayoutParam(0.0f, 0.0f, 0.0012f, 8));
        unzipDialog.addChild(unzipLoading);

        XLabel progress = new XLabel("");
        progress.setName("progress");
        progress.setSize(1.2f, 0.24f);
        progress.setLayoutParam(new XActorGroup.LayoutParam(0.0f, 0.0f, 0.0014f, 10));
        progress.setTextColor(Color.WHITE);
        progress.setAlignment(XLabel.XAlign.Center);
        progress.setArrangementMode(XLabel.XArrangementMode.SingleRowClip);
        unzipDialog.addChild(progress);

        XLabel unzipLoadingTip = new XLabel(R.string.uncompress);
        unzipLoadingTip.setName("unzipLoadingTip");
        unzipLoadingTip.setSize(0.8f * width, 0.3f);
        // The y offset puts the tip near the panel's lower edge: with a height of 3.04 it is
        // -(3.04 - 0.3) / 2 + 0.3 = -1.07.
        unzipLoadingTip.setLayoutParam(new XActorGroup.LayoutParam(0.0f, (-(unzipDialog.getHeight() - 0.3f) / 2.0f) + 0.3f, 0.001f, 5));
        unzipLoadingTip.setTextColor(Color.parseColor("#EAEAEA"));
        unzipLoadingTip.setAlignment(XLabel.XAlign.Center);
        unzipLoadingTip.setArrangementMode(XLabel.XArrangementMode.SingleRowClip);
        unzipDialog.addChild(unzipLoadingTip);
        // Built disabled, so nothing shows until show is called.
        unzipDialog.setEnabled(false);
    }
}
