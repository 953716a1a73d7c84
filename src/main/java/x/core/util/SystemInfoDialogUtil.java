/*
 * Builds and shows the engine's built-in system dialogs through a lazily created singleton: a
 * power menu, a controller calibration prompt, low-battery and generic message boxes, and volume
 * and voice panels. runSystemInfoDialog queues work on XUI's event queue, picks the asset plists,
 * removes the current top dialog and asks the plist manager to load assets. The manager is handed
 * a DialogRunnable, which builds a dialog by name and passes it to runDialog; runDialog configures
 * the dialog and pushes it onto XDialogStackUtil's stack. Every layout size is a factor times
 * Constant.systemDialogPosition-derived scale and Constant.systemDialogSize, which the constructor
 * seeds from the global app. The shared stateListener forwards show and dismiss events to the
 * running scene.
 */
package x.core.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;

import com.brisato.x_engine_lib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import x.core.constant.Constant;
import x.core.listener.IXActorEventListener;
import x.core.listener.IXActorStateListener;
import x.core.manager.PlistManager;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XDialog;
import x.core.ui.XImage;
import x.core.ui.XImageText;
import x.core.ui.XLabel;
import x.core.ui.XUI;
import x.core.ui.animation.XAnimGIFImage;
import x.core.ui.animation.XFrameImageAnimation;
import x.core.util.dialog.SysVoiceDialog;
import x.core.util.dialog.SysVolumeDialog;

public class SystemInfoDialogUtil {
    /**
     * Asset plist names loaded before a dialog is built; runSystemInfoDialog replaces the array on
     * every request, adding a second plist only for the voice dialog.
     */
    public String[] plistList = null;
    /**
     * Plist loader taken from the internal render in the constructor; runSystemInfoDialog does
     * nothing while this is null.
     */
    public PlistManager plistUtils = null;
    /**
     * Value handed to volumePowerDialog when the volume dialog is requested; clear() puts it back
     * to 1.0.
     */
    public float progress = 1.0f;
    public static SystemInfoDialogUtil instance = null;
    /**
     * Captured once when the instance is created; used for the locale check, string lookups and
     * the shutdown and reboot broadcasts.
     */
    public Context context = XEngineSceneUtil.getInstance().getApp();
    /**
     * When true, runDialog places dialogs at the gaze position, but only if the running scene is
     * not already following gaze.
     */
    public boolean isEnableShowOnGazePosition = true;

    /**
     * Depth used while systemDialogPosition is 1; in any other position the builders use
     * Constant.DIALOG_AR_Z instead.
     */
    public float mDialogZ = Constant.DIALOG_MIN_Z;

    /**
     * Attached to the dialogs this class lays out itself. It reports show and dismiss to the
     * running scene by dialog name. For a dialog named exactly lowBattery, it also registers the
     * battery receiver on show and unregisters it on dismiss, so that receiver lives only while
     * the dialog is up; lowBattery_maintain does not touch it.
     */
    public IXActorStateListener stateListener = new IXActorStateListener() {

        @Override
        public void onActorCreate(XActor actor) {
        }

        @Override
        public void onActorDestroy(XActor actor) {
            XLog.logInfo("on actor destroy: " + actor);
        }

        @Override
        public void onActorDismiss(XActor actor) {
            XLog.logInfo("on actor dismiss: " + actor);
            // The render or scene may already be gone when a dialog is dismissed, so the scene
            // callback is skipped in that case.
            if (XUI.getInstance().getInternalRender() != null && XUI.getInstance().getInternalRender().getRunningScene() != null) {
                XUI.getInstance().getInternalRender().getRunningScene().onSystemDialogDismiss(actor.getName());
            }
            if ("lowBattery".equals(actor.getName())) {
                ReceiverUtil receiverUtil = XUI.getInstance().getInternalRender().getReceiverUtil();
                if (receiverUtil != null) {
                    receiverUtil.unregisterBatteryReceiver();
                }
            }
        }

        @Override
        public void onActorShow(XActor actor) {
            // All of XUI, the render and the running scene must exist; otherwise neither the scene
            // notice nor the battery receiver registration happens.
            if (XUI.hasInstance() && actor != null && XUI.getInstance().getInternalRender() != null && XUI.getInstance().getInternalRender().getRunningScene() != null) {
                // The scene is told about the dialog 100 ms later on the main handler. The render
                // and scene are checked again inside the runnable because either may be gone by
                // then.
                XUI.getInstance().getInternalRender().getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (XUI.getInstance().getInternalRender() != null && XUI.getInstance().getInternalRender().getRunningScene() != null)
                            XUI.getInstance().getInternalRender().getRunningScene().onSystemDialogShow(actor.getName());
                    }
                }, 100);
                if ("lowBattery".equals(actor.getName())) {
                    ReceiverUtil receiverUtil = XUI.getInstance().getInternalRender().getReceiverUtil();
                    if (receiverUtil != null) {
                        receiverUtil.registerBatteryReceiver();
                    }
                }
            }
        }
    };

    /**
     * Resets the loader state; it is called only from destroy.
     */
    private void clear() {
        plistList = null;
        plistUtils = null;
        progress = 1.0f;
    }

    /**
     * Drops the singleton after clearing it, so the next getInstance builds a new one that reads
     * the plist manager and dialog defaults again.
     */
    public static void destroy() {
        if (instance != null) {
            instance.clear();
            instance = null;
        }
    }

    /**
     * The XUI instance and its internal render must already exist, since both are dereferenced
     * unchecked. The field null checks always pass because both fields start null. When a global
     * app is present, its defaults overwrite any size or position stored earlier in Constant.
     */
    public SystemInfoDialogUtil() {
        if (plistUtils == null) {
            plistUtils = XUI.getInstance().getInternalRender().getPlistUtils();
        }
        if (plistList == null) {
            plistList = new String[]{"ns_internal_dialog.plist"};
        }
        if (XUI.getInstance().getInternalRender().getmInternalGlobalApp() != null) {
            Constant.systemDialogPosition = XUI.getInstance().getInternalRender().getmInternalGlobalApp().getDefaultSystemDialogPosition();
            Constant.systemDialogSize = XUI.getInstance().getInternalRender().getmInternalGlobalApp().getDefaultSystemDialogSize();
        }
    }

    /**
     * The second null check inside the class lock stops two threads that both saw null from each
     * building an instance.
     */
    public static SystemInfoDialogUtil getInstance() {
        if (instance == null) {
            synchronized (SystemInfoDialogUtil.class) {
                if (instance == null) {
                    instance = new SystemInfoDialogUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Compares only the language code, so any Chinese locale such as zh_CN or zh_TW counts as
     * Chinese and selects the zh assets.
     */
    private boolean isZh() {
        String curLanguage = context.getResources().getConfiguration().locale.getLanguage();
        if (curLanguage.equals(new Locale("zh", "", "").getLanguage()))
            return true;
        return false;
    }

    /**
     * Builds a two-button power menu. All sizes scale by t*temp. With position 1 and size 1 the
     * factor is 1, the panel is 1.8 by 1.2 and it sits at mDialogZ. With position 2, t becomes 4
     * and the depth is DIALOG_AR_Z, so the same panel is 7.2 by 4.8.
     */
    private XDialog longPressPowerDialog() {
        float t = Constant.systemDialogPosition;
        float temp = Constant.systemDialogSize;
        float dialogZ = getInstance().getDialogZ();
        // Any position other than 1 switches to the AR depth and doubles the scale.
        if (Constant.systemDialogPosition != 1) {
            dialogZ = Constant.DIALOG_AR_Z;
            t = 2 * Constant.systemDialogPosition;
        }
        List<XActor> actors = new ArrayList<XActor>();


        XImageText dialogPowerOff = new XImageText("ns_internal_dialog_shutdown.png", "ns_internal_dialog_shutdown.png");
        dialogPowerOff.setName("poweroff");
        dialogPowerOff.setTitle(R.string.dialog_power_off, R.string.dialog_power_off);
        dialogPowerOff.setSizeOfTitle(0.8f * t * temp, 0.14f * t * temp);
        dialogPowerOff.setTitlePosition(0.25f * t * temp, 0.0f * t * temp);
        dialogPowerOff.setSizeOfImage(1f * t * temp, 0.22f * t * temp);
        dialogPowerOff.setSize(1.4f * t * temp, 0.28f * t * temp);
        dialogPowerOff.setTitleAlign(XLabel.XAlign.Left, XLabel.XAlign.Left);  //文字左对齐
        dialogPowerOff.setTitleArrangementMode(XLabel.XArrangementMode.SingleRowNotMove, XLabel.XArrangementMode.SingleRowNotMove);
        // Gaze enter shows a highlight background and gaze exit clears it; trigger starts the
        // blackout first.
        dialogPowerOff.setEventListener(new IXActorEventListener() {
            @Override
            public void onGazeEnter(XActor xActor) {
                ((XImageText) xActor).setBackGround("ns_internal_dialog_kaiguan.png");
            }

            @Override
            public void onGazeExit(XActor xActor) {
                ((XImageText) xActor).setBackGround((String) null);
            }

            @Override
            public boolean onGazeTrigger(XActor xActor) {
                // The shutdown broadcast is sent from the callback given to prepareBlackAll, not
                // at once, so it follows that preparation.
                XUI.getInstance().prepareBlackAll(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent("com.nvr.action.ACTION_SHUTDOWN");
                        context.sendBroadcast(intent);
                    }
                });
                return true;
            }

            @Override
            public void onAnimation(XActor xActor, boolean b) {
            }
        });
        actors.add(dialogPowerOff);

        // Built like the power-off button, but its trigger broadcasts the reboot action.
        XImageText cancelPowerOff = new XImageText("ns_internal_dialog_reboot.png", "ns_internal_dialog_reboot.png");
        cancelPowerOff.setName("reboot");
        cancelPowerOff.setTitle(R.string.dialog_reboot, R.string.dialog_reboot);
        cancelPowerOff.setSizeOfTitle(0.8f * t * temp, 0.14f * t * temp);
        cancelPowerOff.setTitlePosition(0.25f * t * temp, 0.0f * t * temp);
        cancelPowerOff.setSizeOfImage(1f * t * temp, 0.22f * t * temp);
        cancelPowerOff.setSize(1.4f * t * temp, 0.28f * t * temp);
        cancelPowerOff.setTitleAlign(XLabel.XAlign.Left, XLabel.XAlign.Left);  //文字左对齐
        cancelPowerOff.setTitleArrangementMode(XLabel.XArrangementMode.SingleRowNotMove, XLabel.XArrangementMode.SingleRowNotMove);
        cancelPowerOff.setEventListener(new IXActorEventListener() {
            @Override
            public void onGazeEnter(XActor xActor) {
                ((XImageText) xActor).setBackGround("ns_internal_dialog_kaiguan.png");
            }

            @Override
            public void onGazeExit(XActor xActor) {
                ((XImageText) xActor).setBackGround((String) null);
            }

            @Override
            public boolean onGazeTrigger(XActor xActor) {
                XUI.getInstance().prepareBlackAll(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent("com.nvr.action.ACTION_REBOOT");
                        context.sendBroadcast(intent);
                    }
                });

                return true;
            }

            @Override
            public void onAnimation(XActor xActor, boolean b) {
            }
        });
        actors.add(cancelPowerOff);

        // The panel gets the shared stateListener, so the scene hears when the menu shows and
        // hides.
        XDialog longPressDialog = new XDialog("ns_internal_dialog_rectangle.png", actors);
        longPressDialog.setCenterPosition(0f, 0f, dialogZ);
        longPressDialog.setName("longPressPowerDialog");
        longPressDialog.setSize(1.8f * t * temp, 1.2f * t * temp);
        longPressDialog.setAlpha(0.8f);
        longPressDialog.setStateListener(stateListener);

        //控制关闭键的坐标
        dialogPowerOff.setLayoutParam(new XActorGroup.LayoutParam(0.0f, 0.20f * t * temp, 0.020f, Gravity.TOP | Gravity.LEFT));
        // Offsets of +0.20 and -0.20 times the scale put the two buttons one above the other,
        // symmetric about the panel's vertical center.
        cancelPowerOff.setLayoutParam(new XActorGroup.LayoutParam(0.0f, -0.20f * t * temp, 0.020f, Gravity.TOP | Gravity.LEFT));
        return longPressDialog;
    }

    /**
     * Generic controller prompt: an animated handle image above a text label, used for every
     * joystick type not routed to nineAxisDialogNoloNew.
     */
    public XDialog nineAxisDialog() {

        float t = Constant.systemDialogPosition;
        float temp = Constant.systemDialogSize;
        float dialogZ = getInstance().getDialogZ();
        if (Constant.systemDialogPosition != 1) {
            dialogZ = Constant.DIALOG_AR_Z;
            t = 2 * Constant.systemDialogPosition;
        }
        List<XActor> actors = new ArrayList<>();

        XImage dialogNineAxis = new XImage("ns_internal_dialog_handle_1.png");
        dialogNineAxis.setSize(0.3f * t * temp, 1f * t * temp);
        // Ties the frame animation to the image's lifetime: it starts on create and is cancelled
        // on destroy.
        dialogNineAxis.setStateListener(new IXActorStateListener() {
            XFrameImageAnimation mImageFrameAnimation = null;

            @Override
            public void onActorCreate(XActor xActor) {
                List<String> imagesName = new ArrayList<String>();

                // Frames go 1,2,3 and then 3,2,1, so the handle moves forward and back within one
                // cycle.
                for (int i = 1; i <= 3; i++) {
                    imagesName.add("ns_internal_dialog_handle_" + i + ".png");
                }
                for (int i = 3; i >= 1; i--) {
                    imagesName.add("ns_internal_dialog_handle_" + i + ".png");
                }
                mImageFrameAnimation = new XFrameImageAnimation(imagesName, XUI.Location.ASSETS, 200, -1);
                ((XImage) xActor).startImageFrameAnimation(mImageFrameAnimation);
            }

            @Override
            public void onActorDestroy(XActor xActor) {
                // Cancelling and nulling the animation on destroy leaves nothing running for an
                // actor that is gone.
                if (mImageFrameAnimation != null) {
                    xActor.cancelAnimation(mImageFrameAnimation);
                    mImageFrameAnimation = null;
                }
            }

            @Override
            public void onActorShow(XActor xActor) {

            }

            @Override
            public void onActorDismiss(XActor xActor) {

            }
        });

        actors.add(dialogNineAxis);

        XLabel dialogText = new XLabel(R.string.dialog_on_deviceconnect_first);
        dialogText.setArrangementMode(XLabel.XArrangementMode.SingleRowNotMove);
        dialogText.setSize(0.15f * t * temp, 0.13f * t * temp);
        actors.add(dialogText);
        XDialog dialog = new XDialog("ns_internal_dialog_rectangle.png", actors);
        dialog.setCenterPosition(0f, 0f, dialogZ);
        dialog.setName("nineAxisDialog");
        dialog.setSize(2.2f * t * temp, 1.5f * t * temp);
        dialog.setAlpha(0.8f);
        dialog.setStateListener(stateListener);

        // The image sits 0.15 above center and the text 0.5 below it, both scaled by t*temp.
        dialogNineAxis.setLayoutParam(new XActorGroup.LayoutParam(0.0f, 0.15f * t * temp, 0.010f * t * temp, Gravity.TOP | Gravity.LEFT));
        dialogText.setLayoutParam(new XActorGroup.LayoutParam(0.0f, -0.5f * t * temp, 0.010f * t * temp, Gravity.TOP | Gravity.LEFT));
        return dialog;
    }

    /**
     * Shows a controller illustration with a caption, choosing the image by joystick type and
     * language. The layout is the same as in the type 26 branch of nineAxisDialogNoloNew.
     */
    public XDialog nineAxisDialogNolo() {
        float t = Constant.systemDialogPosition;
        float temp = Constant.systemDialogSize;
        XImage image;
        XLabel label;
        int type = XUI.getInstance().getJoyStickType();
        float dialogZ = getInstance().getDialogZ();
        if (Constant.systemDialogPosition != 1) {
            dialogZ = Constant.DIALOG_AR_Z;
            t = 2 * Constant.systemDialogPosition;
        }
        List<XActor> actors = new ArrayList<>();

        // Joystick type 26 selects the cv1 image and string; every other type gets the pro ones.
        if (type == 26) {
            if (isZh()) {
                image = new XImage("nolo_cv1_zh.png");
            } else {
                image = new XImage("nolo_cv1_en.png");
            }
            image.setSize(2.0f * t * temp, 1.1f * t * temp);
            actors.add(image);
            label = new XLabel(context.getString(R.string.dialog_on_deviceconnect_nolo_cv1));
        } else {
            if (isZh()) {
                image = new XImage("nolo_pro_zh.png");
            } else {
                image = new XImage("nolo_pro_en.png");
            }
            image.setSize(2.0f * t * temp, 1.1f * t * temp);
            actors.add(image);
            label = new XLabel(context.getString(R.string.dialog_on_deviceconnect_nolo_pro));
        }
        label.setArrangementMode(XLabel.XArrangementMode.SingleRowNotMove);
        label.setSize(0.15f * t * temp, 0.09f * t * temp);

        actors.add(label);


        XDialog dialog = new XDialog("nolo_dialog_bg.png", actors);
        dialog.setCenterPosition(0f, 0f, dialogZ);
        dialog.setName("nineAxisDialog");
        dialog.setSize(2.6f * t * temp, 1.6f * t * temp);
        dialog.setStateListener(stateListener);

        image.setLayoutParam(new XActorGroup.LayoutParam(0f, -0.14f * t * temp, 0.010f * t * temp, Gravity.TOP | Gravity.LEFT));
        label.setLayoutParam(new XActorGroup.LayoutParam(0f, 0.58f * t * temp, 0.010f * t * temp, Gravity.TOP | Gravity.LEFT));
        return dialog;
    }


    /**
     * Text line plus one commit button on the standard rectangle background. The dialog takes the
     * caller's name, so low-battery and generic messages share this layout.
     */
    private XDialog messageDialog(String dialogName, String msg) {
        float t = Constant.systemDialogPosition;
        float temp = Constant.systemDialogSize;
        float dialogZ = getInstance().getDialogZ();
        if (Constant.systemDialogPosition != 1) {
            dialogZ = Constant.DIALOG_AR_Z;
            t = 2 * Constant.systemDialogPosition;
        }
        List<XActor> actors = new ArrayList<>();

        XLabel dialogText = new XLabel(msg);
        dialogText.setSize(1.5f * t * temp, 0.13f * t * temp);
        dialogText.setArrangementMode(XLabel.XArrangementMode.SingleRowNotMove);
        dialogText.setTextColor(0xFFFFFFFF);
        actors.add(dialogText);

        //添加一个XImageText控件到中间
        XImageText xButton = new XImageText("ns_internal_dialog_commit.png", "ns_internal_dialog_cancel.png");
        xButton.setName("button");
        xButton.setTitle(R.string.ns_commit, R.string.ns_commit);
        xButton.setSizeOfTitle(0.4f * t * temp, 0.1f * t * temp);
        xButton.setTitlePosition(0f, 0f);
        xButton.setSizeOfImage(0.6f * t * temp, 0.2f * t * temp);
        xButton.setSize(0.6f * t * temp, 0.2f * t * temp);
        xButton.setEventListener(new IXActorEventListener() {
            @Override
            public void onGazeEnter(XActor xActor) {

            }

            @Override
            public void onGazeExit(XActor xActor) {

            }

            @Override
            public boolean onGazeTrigger(XActor xActor) {

                // The button closes by pulling from the dialog stack rather than by dismissing
                // this dialog object directly.
                XDialogStackUtil.pullDialog();

                return true;
            }

            @Override
            public void onAnimation(XActor xActor, boolean b) {
            }
        });
        actors.add(xButton);
        XDialog dialog = new XDialog("ns_internal_dialog_rectangle.png", actors);
        dialog.setCenterPosition(0f, 0f, dialogZ);
        dialog.setName(dialogName);
        dialog.setSize(2.4f * t * temp, 1.3f * t * temp);
        dialog.setAlpha(0.8f);
        dialog.setStateListener(stateListener);

        dialogText.setLayoutParam(new XActorGroup.LayoutParam(0f, 0.2f * t * temp, 0.02f * t * temp, Gravity.TOP | Gravity.LEFT));
        xButton.setLayoutParam(new XActorGroup.LayoutParam(0f, -0.4f * t * temp, 0.02f * t * temp, Gravity.TOP | Gravity.LEFT));
        return dialog;
    }


    /**
     * 低电量
     * @param dialogName
     * @return
     */
    private XDialog lowBatteryDialog(String dialogName) {
        // Fetches the low-battery text and reuses the message layout under the given name, so
        // lowBattery and lowBattery_maintain look the same.
        String message = XUI.getInstance().getContext().getString(R.string.dialog_on_lowbattery);
        return messageDialog(dialogName, message);
    }

    /**
     * Returns silently if XUI, the render, the running scene or the dialog is missing. The dialog
     * stays disabled while being configured. A name that XDialogStackUtil treats as a system name
     * is pushed and enabled only when findDialogIsInStack reports it absent; otherwise it stays
     * disabled and unpushed. Any other name is always pushed.
     */
    private void runDialog(final XDialog dialog) {
        if (!XUI.hasInstance()) {
            return;
        }
        if (XUI.getInstance().getInternalRender() == null || XUI.getInstance().getInternalRender().getRunningScene() == null) {
            return;
        }
        if (dialog == null) {
            return;
        }
        dialog.setEnabled(false);
        // Outside selection is turned off only for the power menu, per isNeedDisableSD.
        dialog.setEnableOutsideSelection(!isNeedDisableSD(dialog.getName()));
        // Gaze placement and click-to-reset are turned on only when both the instance flag allows
        // them and the scene is not already following gaze.
        if (isEnableShowOnGazePosition && !XUI.getInstance().getInternalRender().getRunningScene().isEnableGazeFollow()) {
            dialog.setEnableShowOnGazePosition(true);
            dialog.setClickResetPosition(true);
        }
        if (XDialogStackUtil.isSystemDialogName(dialog.getName())) {
            if (!XDialogStackUtil.findDialogIsInStack(dialog)) {
                XDialogStackUtil.pushDialog(dialog);
                dialog.setEnabled(true);
            }
        } else {
            XDialogStackUtil.pushDialog(dialog);
            dialog.setEnabled(true);
        }
    }

    /**
     * Whether selection outside the dialog should be disabled.
     *
     * @param dialogName
     * @return
     */
    public boolean isNeedDisableSD(String dialogName) {
        // TextUtils.equals accepts null, so a null name returns false instead of throwing.
        if (TextUtils.equals(dialogName, "longPressPowerDialog")) {
            return true;
        }
        return false;
    }

    /**
     * The progress argument is not read here; a fresh SysVolumeDialog is returned on each call.
     */
    public XDialog volumePowerDialog(float progress) {
        return new SysVolumeDialog();
    }


    /**
     * The voice_trans texture is created only the first time. Later calls find it by name through
     * PicturesUtil and reuse it for a new SysVoiceDialog.
     */
    private XDialog voiceDialog() {
        String voiceTransTexture = "voice_trans";
        if (!PicturesUtil.isBitmapTextureCreated(voiceTransTexture)) {
            Bitmap bitmap = SysVoiceDialog.getVoiceTransBitmap(50, 50, 0, 0xffffff);
            PicturesUtil.createBitmapTexture(bitmap, voiceTransTexture);
        }
        return new SysVoiceDialog(voiceTransTexture);
    }

    /**
     * An empty message makes runSystemInfoDialog build a DialogRunnable without a message.
     */
    public void runSystemInfoDialog(String dialogName) {
        runSystemInfoDialog(dialogName, "");
    }

    /**
     * Returns early if the loader state was cleared or XUI is absent. The rest runs on XUI's event
     * queue: choose plists, remove the current top dialog by name, then load assets with a
     * DialogRunnable that builds the dialog.
     */
    public void runSystemInfoDialog(String dialogName, String msg) {
        if (null == plistList || null == plistUtils) {
            return;
        }
        if (!XUI.hasInstance()) {
            return;
        }
        XUI.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                // Checked again because destroy can clear plistUtils between queueing and running.
                if (null == plistUtils) {
                    return;
                }
                // A null dialogName would throw here, inside the queued runnable.
                if (dialogName.equals("voice")) {
                    plistList = new String[]{"ns_internal_dialog.plist", "voice_pics.plist"};
                } else {
                    plistList = new String[]{"ns_internal_dialog.plist"};
                }
                if (XDialogStackUtil.getCurrentDialog() != null) {
                    // The top dialog is removed even when the requested name is unknown and
                    // nothing replaces it.
                    XDialogStackUtil.removeDialog(XDialogStackUtil.getCurrentDialog().getName());
                }
                // An empty msg uses the name-only constructor and leaves mMessage null, so a
                // dialog_message request in that case shows nothing.
                plistUtils.startLoading(plistList, 0, TextUtils.isEmpty(msg) ? new DialogRunnable(dialogName) : new DialogRunnable(dialogName, msg), true);
            }
        });
    }

    /**
     * Inner, non-static class, so run can call the builder methods and runDialog of the outer
     * instance. Its constructors are private, so only the outer class creates it.
     */
    public class DialogRunnable implements Runnable {
        public String dialogName;
        public String mMessage;

        private DialogRunnable(String dialogName, String msg) {
            this.dialogName = dialogName;
            this.mMessage = msg;
        }

        private DialogRunnable(String dialogName) {
            this.dialogName = dialogName;
        }

        @Override
        public void run() {
            // Dispatch is by exact dialog name; unlisted names reach default and build nothing.
            switch (dialogName) {
                case "volumePowerDialog":
                    runDialog(volumePowerDialog(progress));
                    break;

                case "voice":
                    runDialog(voiceDialog());
                    break;

                // Both names share the message layout, but only the name lowBattery makes
                // stateListener toggle the battery receiver.
                case "lowBattery":
                case "lowBattery_maintain":
                    runDialog(lowBatteryDialog(dialogName));
                    break;

                case "nineAxisDialog":
                    // Joystick types 26, 108 and 109 get nineAxisDialogNoloNew, and -1 is the
                    // value used when XUI is absent; anything else gets the generic
                    // nineAxisDialog.
                    int joyStickType = -1;
                    if (XUI.getInstance() != null) {
                        joyStickType = XUI.getInstance().getJoyStickType();
                    }
                    if (joyStickType == 26 || joyStickType == 108 || joyStickType == 109) {
                        runDialog(nineAxisDialogNoloNew());
                    } else {
                        runDialog(nineAxisDialog());
                    }
                    break;

                case "dialog_message":
                    // A message dialog is built only when text was supplied; otherwise the request
                    // is dropped.
                    if (!TextUtils.isEmpty(mMessage)) {
                        XDialog messageDialog = messageDialog(dialogName, mMessage);
                        runDialog(messageDialog);
                    }
                    break;
                case "longPressPowerDialog":
                    XDialog powerOffDialog = longPressPowerDialog();
                    runDialog(powerOffDialog);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Writes both the default depth and Constant.DIALOG_AR_Z, so after this call dialogs use z
     * whichever position is set.
     */
    public void setSystemDialogZPosition(float z) {
        mDialogZ = z;
        Constant.DIALOG_AR_Z = z;
    }

    public float getDialogZ() {
        return mDialogZ;
    }

    /**
     * Read by runDialog, so it affects only dialogs pushed afterwards.
     */
    public void setSystemDialogEnableShowOnGazePosition(boolean isEnableShowOnGazePosition) {
        this.isEnableShowOnGazePosition = isEnableShowOnGazePosition;
    }


    /**
     * Writes the shared constant directly. It affects dialogs built afterwards, until a new
     * instance's constructor overwrites it from the global app.
     */
    public void setSystemDialogSize(float size) {
        Constant.systemDialogSize = size;
    }

    /**
     * Removal goes through the stack by name, so it reaches whichever stacked dialog has that
     * name.
     */
    public void removeSystemInfoDialog(String dialogName) {
        XDialogStackUtil.removeDialog(dialogName);
    }

    /**
     * Calibration prompt for the joystick types routed here from DialogRunnable. Type 26 shows a
     * language-specific still image with a caption on nolo_dialog_bg.png. Every other type shows a
     * looping GIF on trans.png, sized like the dialog. In both branches the children's layout
     * params are set before the dialog is created.
     */
    public XDialog nineAxisDialogNoloNew() {
        float t = Constant.systemDialogPosition;
        float temp = Constant.systemDialogSize;
        int type = XUI.getInstance().getJoyStickType();
        XImage dialogPowerOff1;
        float dialogZ = getInstance().getDialogZ();
        if (Constant.systemDialogPosition != 1) {
            dialogZ = Constant.DIALOG_AR_Z;
            t = 2 * Constant.systemDialogPosition;
        }

        List<XActor> actors = new ArrayList<>();

        // Type 26 matches nineAxisDialogNolo's cv1 branch: same image, caption, offsets and dialog
        // size.
        if (type == 26) {
            if (isZh()) {
                dialogPowerOff1 = new XImage("nolo_cv1_zh.png");
            } else {
                dialogPowerOff1 = new XImage("nolo_cv1_en.png");
            }
            dialogPowerOff1.setSize(2.0f * t * temp, 1.1f * t * temp);
            dialogPowerOff1.setLayoutParam(new XActorGroup.LayoutParam(0f, -0.14f * t * temp, 0.010f * t * temp, 5));

            actors.add(dialogPowerOff1);

            XLabel label = new XLabel(context.getString(R.string.dialog_on_deviceconnect_nolo_cv1));
            label.setArrangementMode(XLabel.XArrangementMode.SingleRowNotMove);
            label.setLayoutParam(new XActorGroup.LayoutParam(0f, 0.58f * t * temp, 0.010f * t * temp, 5));
            label.setSize(0.15f * t * temp, 0.09f * t * temp);
            actors.add(label);


            actors.add(dialogPowerOff1);

            XDialog dialog = new XDialog("nolo_dialog_bg.png", actors);
            dialog.setCenterPosition(0f, 0f, dialogZ);
            dialog.setName("nineAxisDialog");
            dialog.setSize(2.6f * t * temp, 1.6f * t * temp);
            dialog.setStateListener(stateListener);
            return dialog;

        } else {

            // The GIF repeats every 100 units of interval time at render order 100. Sized 2.6 by
            // 1.6 times the scale, it fills the whole dialog, so it is the visible content.
            XAnimGIFImage dialogPowerOff;
            if (isZh()) {
                dialogPowerOff = new XAnimGIFImage("calibrate_popup_zh.gif", XUI.Location.ASSETS);
            } else {
                dialogPowerOff = new XAnimGIFImage("calibrate_popup_en.gif", XUI.Location.ASSETS);
            }
            dialogPowerOff.setLoop(true);
            dialogPowerOff.setIntervalTime(100);
            dialogPowerOff.setSize(2.6f * t * temp, 1.6f * t * temp);
            dialogPowerOff.setRenderOrder(100);
            dialogPowerOff.setLayoutParam(new XActorGroup.LayoutParam(0f, -0.14f * t * temp, 0.010f * t * temp, 5));

            actors.add(dialogPowerOff);

            //Nolo calibrate
            XDialog dialog = new XDialog("trans.png", actors);
            // Both branches use the name nineAxisDialog, so the scene and the stack see one name
            // for every calibration variant.
            dialog.setCenterPosition(0f, 0f, dialogZ);
            dialog.setName("nineAxisDialog");
            dialog.setSize(2.6f * t * temp, 1.6f * t * temp);
            dialog.setStateListener(stateListener);
            return dialog;
        }

    }
}
