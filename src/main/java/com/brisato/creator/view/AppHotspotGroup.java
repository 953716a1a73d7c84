/*
 * Hosts an external app's display surface inside a scene and ties the app's process to the group's
 * lifecycle. Showing the group launches the app by package name, dismissing it kills the app and
 * unregisters its gaze window, and destroying it releases the scene's app windows. addAppView
 * places the surface and, for a group with a parent and no hotspot, adds restart, drag and back
 * buttons to its right. Those buttons send gaze triggers back here, and onGazeTrigger checks the
 * scene's key, drag and popup state before acting on the button's name.
 */
package com.brisato.creator.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.brisato.creator.CreatorGlobalApplication;
import com.brisato.creator.R;
import com.brisato.creator.app.RenderBaseScene;
import com.brisato.creator.app.WindowGazeCallback;
import com.brisato.creator.data.AppData;
import com.brisato.creator.model.HotspotGroupHelper;
import com.brisato.creator.scene.CreatorAllBaseScene;
import com.brisato.creator.utils.AppUtils;
import com.brisato.creator.utils.ProductType;

import x.core.listener.IXActorEventListener;
import x.core.listener.IXActorStateListener;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XImage;
import x.core.ui.XLabel;
import x.core.ui.XVideoPlayer;
import x.core.ui.surface.XSurfaceArea;

public class AppHotspotGroup extends XActorGroup implements IXActorEventListener {
    // 提示原因：未安装APP
    public static final  int TIP_TYPE_NOT_INSTALL = 1;
    // 提示原因：不支持的热点/热点组件
    public static final  int TIP_TYPE_NOT_SUPPORT = 2;

    public CreatorAllBaseScene scene;
    public AppData appData;
    public boolean canDrag;
    /**
     * Scales the buttons, which are 0.6 * ratio units square, and the height of the tip label.
     */
    public float ratio = 1.0f;
    /**
     * Kept as a field, unlike the other buttons, so that onGazeTrigger can swap its image when
     * drag mode toggles. It is null unless createDragView ran.
     */
    public XImage dragBtn;

    public AppHotspotGroup(final CreatorAllBaseScene scene, final AppData appData, float ratio) {
        this.scene = scene;
        this.appData = appData;
        this.ratio = ratio;
        // The callbacks capture the constructor's scene and appData parameters, which are also
        // stored in the fields.
        setStateListener(new IXActorStateListener() {
            @Override
            public void onActorCreate(XActor xActor) {

            }

            @Override
            public void onActorDestroy(XActor xActor) {
                if (scene != null) {
                    scene.releaseAppWindows();
                }
            }

            @Override
            public void onActorDismiss(XActor xActor) {
                if (scene != null && appData != null) {
                    // Uses the no-argument killApp, so it kills whatever app the global
                    // application currently tracks rather than naming appData's package.
                    killApp();
                }
                // The surface child named "SurfaceArea_Left" carries its window id as an Integer
                // tag. That id is removed from the child's listener only when the listener is a
                // WindowGazeCallback, and the cast requires the child to be an XVideoPlayer.
                if (getChild("SurfaceArea_Left") != null) {
                    XVideoPlayer video = (XVideoPlayer) getChild("SurfaceArea_Left");
                    if (video.getTag() != null) {
                        int windowId = (Integer) video.getTag();
                        if (video.getEventListener() != null && video.getEventListener() instanceof WindowGazeCallback) {
                            WindowGazeCallback callback = (WindowGazeCallback) video.getEventListener();
                            callback.removeWindow(windowId);
                        }
                    }
                }
            }

            @Override
            public void onActorShow(XActor xActor) {
                if (scene != null && appData != null) {
                    // On phones the app's display mode is set for its package before the scene
                    // resumes and the app launches.
                    if (ProductType.isPhone()) {
                        if (scene.getGlobalApplication() instanceof CreatorGlobalApplication) {
                            CreatorGlobalApplication application = (CreatorGlobalApplication) scene.getGlobalApplication();
                            application.setAppDisplayMode(appData.getPackageName(), 4);
                        }
                    }

                    scene.resumeHandle();
                    // The class name returned by the launch is recorded on the scene in
                    // curAppClassName.
                    scene.curAppClassName = AppUtils.runApp(scene.getActivity(), appData.getPackageName(), appData.isOpenAppList());
                }
            }
        });
    }

    private void createResetView(HotspotGroupHelper.AppTag appTag) {
        XImage btn = new XImage("ic_app_restart.png");
        btn.setName("resetBtn");
        btn.setSize(0.6f * ratio, 0.6f * ratio);
        // Places the button just right of the app's edge: half the app width plus half the button
        // width, then a gap of a quarter button. An app 4 wide with ratio 1 gives (4 + 0.6) / 2 +
        // 0.15 = 2.45.
        float x = (appTag.getAppSize().getWidth() + btn.getWidth()) / 2 + btn.getWidth() / 4;
        this.addChild(btn, new LayoutParam(x, 0.0f, 0.0f, 3));
        scene.setOverLay(this);
        btn.setEventListener(this);
    }

    private void createDragView(HotspotGroupHelper.AppTag appTag) {
        dragBtn = new XImage("ic_app_drag_default.png");
        dragBtn.setName("dragBtn");
        dragBtn.setSize(0.6f * ratio, 0.6f * ratio);
        float x = (appTag.getAppSize().getWidth() + dragBtn.getWidth()) / 2 + dragBtn.getWidth() / 4;
        // Uses the same x as the restart button, raised by two button heights; the back button
        // sits two heights below, so the three stack in a column.
        this.addChild(dragBtn, new LayoutParam(x, dragBtn.getHeight() * 2, 0.0f, 3));
        scene.setOverLay(this);
        dragBtn.setEventListener(this);
    }

    private void createBackView(HotspotGroupHelper.AppTag appTag) {
        XImage btn = new XImage("ic_app_back.png");
        btn.setName("backBtn");
        btn.setSize(0.6f * ratio, 0.6f * ratio);
        float x = (appTag.getAppSize().getWidth() + btn.getWidth()) / 2 + btn.getWidth() / 4;
        this.addChild(btn, new LayoutParam(x, -btn.getHeight() * 2, 0.0f, 3));
        scene.setOverLay(this);
        btn.setEventListener(this);
    }

    private void killApp() {
        if (scene != null) {
            if (scene.getGlobalApplication() instanceof CreatorGlobalApplication) {
                CreatorGlobalApplication application = (CreatorGlobalApplication) scene.getGlobalApplication();
                application.killApp();
            }
        }
    }

    private void killApp(String packageName) {
        if (scene != null) {
            if (scene.getGlobalApplication() instanceof CreatorGlobalApplication) {
                CreatorGlobalApplication application = (CreatorGlobalApplication) scene.getGlobalApplication();
                application.killApp(packageName);
            }
        }
    }

    private void rebootApp(Activity activity, String packageName, boolean isOpenAppList) {
        if (scene != null) {
            if (scene.getGlobalApplication() instanceof CreatorGlobalApplication) {
                CreatorGlobalApplication application = (CreatorGlobalApplication) scene.getGlobalApplication();
                // Kills the tracked app and then relaunches the given package; the relaunch is
                // skipped when the package name is empty.
                application.killApp();
                if (!TextUtils.isEmpty(packageName)) {
                    AppUtils.runApp(activity, packageName, isOpenAppList);
                }
            }
        }
    }

    /**
     * 添加app
     * @param surface app屏幕
     * @param hasHotspot 是否有热点
     * @param appTag appTag信息
     */
    public void addAppView(XSurfaceArea surface, boolean hasHotspot, HotspotGroupHelper.AppTag appTag) {
        float surfaceX = 0.0f;
        // With a hotspot, the surface is shifted down by half the group height and brought forward
        // in z, by 0.01 in a 2D scene and 1.0 otherwise. Without a hotspot it sits at the origin.
        float surfaceY = hasHotspot ? - this.getHeight() / 2 : 0.0f;
        float surfaceZ = hasHotspot ? scene.is2D() ? 0.01f : 1.0f : 0.0f;
        this.addChild(surface,
                new LayoutParam(surfaceX, surfaceY, surfaceZ, 0));
        scene.setOverLay(this);
        // Buttons are added only when the group already has a parent and there is no hotspot, so
        // addAppView must run after the group is attached for them to appear.
        if (getParent() != null && !hasHotspot) {
            createResetView(appTag);
            // SyncVr 不需要拖拽
            if (!ProductType.isSyncVr()) {
                // The drag button also needs hotspot type 23 and appData allowing drag, and it is
                // never built on SyncVr products.
                if (appData != null && appData.getHotspotType() == 23 && appData.isAllowDrag()) {
                    createDragView(appTag);
                }
            }
            createBackView(appTag);
        }
    }

    /**
     * 不可使用app提示
     * @param type 提示原因TIP_TYPE_
     * @param hotspotType 热点类型
     */
    public void createTipView(int type, int hotspotType) {
        StringBuilder builder = new StringBuilder();
        // Any type other than the two constants leaves the builder empty, which gives a blank
        // label.
        if (type == TIP_TYPE_NOT_INSTALL) {
            builder.append(context.getString(R.string.app_not_install));
        } else if (type == TIP_TYPE_NOT_SUPPORT) {
            // Hotspot type 23 picks the components wording and any other type picks the hotspots
            // wording; that text is then formatted into the not-supported message.
            String hotspotComponent = hotspotType == 23 ?
                    context.getString(R.string.app_not_support_components) :
                    context.getString(R.string.app_not_support_hotspots);
            builder.append(context.getString(R.string.app_not_support, hotspotComponent));
        }

        XLabel label = new XLabel(builder.toString());
        // The label spans the group's full width, in a single-row arrangement and centred.
        label.setSize(this.getWidth(), 0.5f * ratio);
        label.setArrangementMode(XLabel.XArrangementMode.SingleRowNotMove);
        label.setAlignment(XLabel.XAlign.Center);
        this.addChild(label, new LayoutParam(0, 0, 0, 1));
        scene.setOverLay(this);
    }

    public AppData getAppData() {
        return appData;
    }

    /**
     * 监听
     * @param actor 触发view
     */
    @Override
    public boolean onGazeTrigger(XActor actor) {
        // Without an actor or scene, the trigger is not consumed. Otherwise the checks run in
        // order: a consumed key press swallows it, an active drag passes it on with false, and on
        // non-phone devices a popup belonging to another group swallows it. Only after these is
        // the button name acted on.
        if (actor != null && scene != null){
            final String name = actor.getName();

            if (scene.isOnKeyDownConsume){
                return true;
            }

            // 拖拽状态不响应
            if (scene.getBaseSceneModel() != null && scene.getBaseSceneModel().isDragging()){
                return false;
            }

            // 是否有弹窗显示
            if (!ProductType.isPhone()) {
                if (scene.getAllBaseSceneModel().getPopupView().isPopupShow() &&
                        !scene.getAllBaseSceneModel().getPopupView().isCurPopupShow(this)) {
                    return true;
                }
            }

            if (TextUtils.equals("resetBtn", name)) {
                // Restart relaunches appData's package with its open-app-list flag.
                rebootApp(scene.getActivity(), appData.getPackageName(), appData.isOpenAppList());
            } else if (TextUtils.equals("dragBtn", name)) {
                ((RenderBaseScene) scene).canDrag = !((RenderBaseScene) scene).canDrag;
                if (((RenderBaseScene) scene).canDrag) {
                    dragBtn.setImageName("ic_app_drag_active.png");
                } else {
                    dragBtn.setImageName("ic_app_drag_default.png");
                }
            } else if (TextUtils.equals("backBtn", name)) {
                scene.onAppBack();
            }

            // After any handled trigger, if the scene model reports isReadyDrag, it is sent a DPAD
            // centre key-up.
            if (scene.getBaseSceneModel() != null && scene.getBaseSceneModel().isReadyDrag()){
                scene.getBaseSceneModel().onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER);
            }

            // Every trigger that reaches here is reported as consumed, even when the name matched
            // no button.
            return true;
        }


        return false;
    }

    @Override
    public void onGazeEnter(XActor actor) {

    }

    @Override
    public void onGazeExit(XActor actor) {

    }

    @Override
    public void onAnimation(XActor actor, boolean b) {

    }

}
