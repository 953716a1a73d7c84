/*
 * Builds a delete confirmation panel once, adds it to the scene disabled, and lets callers enable
 * it with a title naming an item and disable it again. show finds the title label again by the
 * name given here, and both buttons report to the single listener passed in. The panel's enabled
 * flag is the state that show, hide and isEnabled set and read.
 */
package com.brisato.creator.view;

import com.brisato.creator.R;
import com.brisato.creator.data.NptData;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.ProductType;

import x.core.listener.IXActorEventListener;
import x.core.ui.XActorGroup;
import x.core.ui.XBaseScene;
import x.core.ui.XImageText;
import x.core.ui.XLabel;
import x.core.ui.XPanel;

public class DeleteDialog {

    public XBaseScene scene;
    public IXActorEventListener listener;
    public  XPanel deleteDialog;//删除对话框

    public DeleteDialog(XBaseScene scene, IXActorEventListener listener){
        this.scene = scene;
        this.listener = listener;
        initDeleteDialog();
    }

    private void initDeleteDialog() {
        deleteDialog = new XPanel();
        deleteDialog.setName("deleteDialog");
        deleteDialog.setSize(684/100f,334/100f);
        // Placed in front of the scene centre, 0.5 further on phones and 3 on other products, with
        // render order 100.
        float z = Constants.CENTER_Z + (ProductType.isPhone() ? 0.5f : 3f);
        deleteDialog.setCenterPosition(0, 0, z);
        deleteDialog.setBackGround("dialog_bg.png");
        deleteDialog.setRenderOrder(100);
        scene.addActor(deleteDialog);
        XLabel deleteDialogTitle = new XLabel("");
        deleteDialogTitle.setName("deleteDialogTitle");
        deleteDialogTitle.setSize(6.84f,0.3f);
        deleteDialogTitle.setTextColor(-1);
        deleteDialogTitle.setAlignment(XLabel.XAlign.Center);
        deleteDialogTitle.setArrangementMode(XLabel.XArrangementMode.MultiRow);
        // Title centre is (3.34 − 0.3) / 2 − 0.96 = 0.56 above the panel centre.
        deleteDialogTitle.setLayoutParam(new XActorGroup.LayoutParam(0f,
                (deleteDialog.getHeight() - deleteDialogTitle.getHeight()) / 2f - 0.96f, 0.002f, 6));
        deleteDialog.addChild(deleteDialogTitle);
        XImageText confirmBtn = new XImageText("btn_focused.png", "btn_default.png");
        confirmBtn.setName("deleteConfirmBtn");
        confirmBtn.setSize(1.44f,0.64f);
        confirmBtn.setSizeOfImage(1.44f,0.64f);
        // Buttons sit 1.24 left and right of centre at −(3.34 − 0.64) / 2 + 0.57 = −0.78; the
        // cancel button reuses the confirm height, which is the same value.
        confirmBtn.setLayoutParam(new XActorGroup.LayoutParam(-1.24f,
                -(deleteDialog.getHeight() - confirmBtn.getHeight()) / 2f + 0.57f, 0.002f));
        confirmBtn.setTitle(scene.getString(R.string.confirm), scene.getString(R.string.confirm));
        confirmBtn.setSizeOfTitle(1.44f, 0.3f);
        confirmBtn.setTitlePosition(0, 0);
        confirmBtn.setTitleAlign(XLabel.XAlign.Center, XLabel.XAlign.Center);
        // Both buttons share the listener and carry the distinct names deleteConfirmBtn and
        // deleteCancelBtn.
        confirmBtn.setEventListener(listener);
        deleteDialog.addChild(confirmBtn);
        XImageText cancelBtn = new XImageText("btn_focused.png", "btn_default.png");
        cancelBtn.setName("deleteCancelBtn");
        cancelBtn.setSize(1.44f, 0.64f);
        cancelBtn.setSizeOfImage(1.44f, 0.64f);
        cancelBtn.setLayoutParam(new XActorGroup.LayoutParam(1.24f, -(deleteDialog.getHeight() - confirmBtn
                .getHeight()) / 2f + 0.57f, 0.002f));
        cancelBtn.setTitle(scene.getString(R.string.cancel), scene.getString(R.string.cancel));
        cancelBtn.setSizeOfTitle(1.44f, 0.3f);
        cancelBtn.setTitlePosition(0, 0);
        cancelBtn.setTitleAlign(XLabel.XAlign.Center, XLabel.XAlign.Center);
        cancelBtn.setEventListener(listener);
        deleteDialog.addChild(cancelBtn);
        // Starts disabled, so nothing is active until show is called.
        deleteDialog.setEnabled(false);
    }

    public void hide() {
        if (deleteDialog!=null && deleteDialog.isEnabled()) {
            deleteDialog.setEnabled(false);
        }
    }

    public boolean isEnabled() {
        return deleteDialog!=null && deleteDialog.isEnabled();
    }

    /**
     * A null item leaves the dialog as it was. Otherwise the title is rewritten from title_delete
     * with the item's name and the panel is enabled, and calling it while already enabled only
     * updates the title.
     */
    public void show(NptData nptData) {
        if (nptData == null) return;

        if (deleteDialog!=null){
            XLabel deleteDialogTitle = (XLabel) deleteDialog.getChild("deleteDialogTitle");
            if (deleteDialogTitle!=null)
            deleteDialogTitle.setTextContent(scene.getString(R.string.title_delete, nptData.getName()));
            if (!deleteDialog.isEnabled())deleteDialog.setEnabled(true);
        }
    }
}
