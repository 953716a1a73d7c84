/*
 * Builds and drives a gaze-operated navigation panel for a 3D scene. The panel is a rounded
 * background with three feature icons (scene list, global hotspot, global selector) and their
 * labels, an optional row of video, volume and brightness controls, and separate close and back
 * buttons. The constructor creates the video controller first, because the volume and brightness
 * bars read their start values from it, then builds the panel hidden and only afterwards marks the
 * view ready. mStatus is a small state machine: show() opens the panel only from HIDE_NAV, an icon
 * click moves to a feature state and hides the panel, and doBack() or doClose() undo the open
 * feature through hideGlobalView() before reopening or hiding the panel. Hotspot and selector
 * content live in separate actor groups built through buildGroup(), each with a child named
 * headGroup that clicks can be forwarded to. Clicks on every actor this class listens to arrive in
 * onGazeTrigger(), which dispatches on actor names.
 */
package com.brisato.creator.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import app.text.StringUtil;

import com.brisato.creator.R;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.model.GlobalSelectorStatus;
import com.brisato.creator.scene.CreatorBaseScene;
import com.brisato.creator.scene.CreatorNpuPreviewScene;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.DataUtils;
import com.brisato.creator.utils.LogUtil;
import com.brisato.creator.utils.Logger;
import com.brisato.creator.utils.NavCalculateUtils;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.Utils;
import com.brisato.creator.utils.VideoPlayerController;

import java.util.List;

import x.core.listener.IXActorEventListener;
import x.core.listener.IXProgressBarListener;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XImage;
import x.core.ui.XLabel;
import x.core.ui.XPanel;
import x.core.ui.XProgressBar;
import x.core.util.PicturesUtil;

public class NavigationView implements IXActorEventListener {
    public static final String TAG = "NavigationView";
	/**
	 * Set from outside through setGlobalAudioComplete(); when true and no close listener is set,
	 * hideGlobalHotspot() does not forward the click to the hotspot head group.
	 */
	public  boolean isGlobalAudioComplete;
    /**
     * Image pairs per feature, indexed by NavType; each row's two names are passed in order to the
     * XImage constructor, so row 0 is the scene list icon, row 1 the hotspot icon and row 2 the
     * selector icon.
     */
    public static final String[][] NAVIGATION_ICON={
            {"ic_scene_list_select.png", "ic_scene_list_default.png"},
            {"ic_global_hotspot_select.png", "ic_global_hotpot_default.png"},
            {"ic_global_selector_select.png","ic_global_selector_default.png"}

    };
    /**
     * Label string resources indexed like NAVIGATION_ICON and CONTROL_VIEW_NAME; the three arrays
     * must keep the same length and order because initView() walks them with one shared index.
     */
    public static final int NAVIGATION_LABEL[]= new int[]{
            R.string.scene_list, R.string.global_hotspot,R.string.global_sand_and_selector
    };

    /**
     * Actor names for the three icons; the gaze callbacks find which icon was hit by matching the
     * actor name against this array, so a name's position doubles as its NavType value.
     */
    public static final String CONTROL_VIEW_NAME[]=new String[]{
            "nav_scene_list", "nav_global_hotspot", "nav_global_selector"
    };
    /**
     * Render order for the panel, close and back buttons; it is larger than the 300 to 400 values
     * buildGroup() gives the feature groups.
     */
    public static final int GLOBAL_RENDER_ORDER = 700;
    public CreatorBaseScene mScene;
    /**
     * Current NavStatus value. show() only acts when this is HIDE_NAV, and hideGlobalView()
     * chooses what to tear down from it, so every path that opens or closes a feature must keep it
     * in step.
     */
    public int mStatus = NavStatus.HIDE_NAV;

    //组件容器区
    public XPanel mContainerView;
    public XImage mSceneListControlView;
    /**
     * 插播热点
     */
    public XImage mGlobalHotspotControlView;
    public XImage mGlobalSelectorControlView;///沙盘building
    public XLabel mSceneListLabel;
    public XLabel mGlobalHotspotLabel;
    public XLabel mGlobalSelectorLabel;
    //图标区
    public XImage mCloseView;
    public XImage mBackView;

    // 视频控制区
    public XImage mVideoPlayPauseView;
    public XProgressBar mVideoProgressBar;
    public XLabel mPlayedTimeLabel;
    public XLabel mTotalTimeLabel;
    
    public XImage mVoiceView;
    public XProgressBar mVoiceProgressbar;
    public XImage mBrightView;
    public XProgressBar mBrightProgressbar;

    /**
     * Created in the constructor before initView(), because initVideo() reads its volume and
     * brightness to seed the two bars.
     */
    public VideoPlayerController mVideoController;

    /**
     * When set, hideGlobalHotspot() fires this listener with a null actor instead of clicking the
     * hotspot head group.
     */
    public IXActorEventListener mGlobalHotspotCloseListener;
    public boolean hasGlobalHotspot;//插播热点
    public boolean hasGlobalSelector;// 沙盘building
    
    public boolean hasSceneList;
    /**
     * The scene list icon shows only when both hasSceneList and this flag are true.
     */
    public boolean canShowSceneList;
    public boolean hasVideoControl;
    
    public XActorGroup mGlobalHotspotGroup;
    public XActorGroup mGlobalSelectorGroup;
    public XActorGroup mSceneListGroup;

    /**
     * False until initView() has returned inside the constructor; show() refuses to run while it
     * is false.
     */
    public boolean hasInitView;
    /**
     * True only when the last hotspot handled by clickGlobalHotspot() was an audio hotspot; it
     * keeps close and back visible for that hotspot and lets hideGlobalView() close it.
     */
    public boolean mNeedCloseAndBack = false;

    /**
     * Actor registered with setSelectorActor(); when the selector is closed its listener is
     * triggered once with the actor itself and the reference is cleared.
     */
    public XActor mSelectorActor;

    public NavigationView(CreatorBaseScene scene) {
        mScene = scene;
        mVideoController = new VideoPlayerController(mScene, this);
        initView();
        hasInitView = true;
    }

    /**
     * 创建插播层Group  沙盘组最高层级的group
     *
     * @param actorType
     */
	private void buildGroup(int actorType) {
        // Creates a 5-unit group at depth -8 facing the origin, adds it to the scene and gives it
        // an equally sized child named headGroup, which clickHeadgroup() later looks up by that
        // exact name. GLOBAL_HOTSPOT stores the group in mGlobalHotspotGroup with render order 350
        // and GLOBAL_SELECTOR in mGlobalSelectorGroup with 400. An unknown type is only logged,
        // keeps order 100, and its group is still added to the scene. A later call for the same
        // type replaces the field reference.
        XActorGroup group = new XActorGroup();
        int renderOrder = 100;
        switch (actorType) {
            case NavType.SCENE_LIST:
                mGlobalSelectorGroup = group;
                renderOrder = 300;
                break;
            case NavType.GLOBAL_HOTSPOT:
                mGlobalHotspotGroup = group;
                renderOrder = 350;
                break;
            case NavType.GLOBAL_SELECTOR:
                mGlobalSelectorGroup = group;
                renderOrder = 400;
            	break;
            default:
            	StringUtil.logIntMessage("buildGroup: invalid ", actorType, TAG);
            	break;
        }
        group.setSize(NavCalculateUtils.transformSize(5), NavCalculateUtils.transformSize(5));
        group.setCenterPosition(0, NavCalculateUtils.transformCenterY(130f, 690f), -8.0f);
        group.setRenderOrder(renderOrder);
        group.towardOrigin();
        mScene.addActor(group);

        XActor headGroup = new XActorGroup();
        headGroup.setName("headGroup");
        headGroup.setSize(NavCalculateUtils.transformSize(5), NavCalculateUtils.transformSize(5));
        // On SyncVr products the head group is made unselectable, like the close and back buttons
        // in initView().
        if (ProductType.isSyncVr()) {
            headGroup.setEnableSelection(false);
        }
        group.addChild(headGroup);
    }

    /**
     * Ratio between the -8 depth used for every navigation actor and Constants.CENTER_Z; for
     * example, a CENTER_Z of -16 would give 0.5.
     */
    public static float getFixedRatio() {
        return -8.0f / Constants.CENTER_Z;
    }

	/**
	 * Closes the open global hotspot. A registered close listener takes priority; otherwise, while
	 * the audio is not marked complete, the trigger is forwarded to the hotspot group's head
	 * group. If neither applies, nothing happens.
	 */
	private void hideGlobalHotspot() {
		if (mGlobalHotspotCloseListener != null) {
			mGlobalHotspotCloseListener.onGazeTrigger(null);
		} else if(!isGlobalAudioComplete) {
			clickHeadgroup(mGlobalHotspotGroup);
		}
	}

    /**
     * Tears down whatever feature mStatus says is open without changing mStatus itself; doClose()
     * and doBack() set the new state afterwards. In HIDE_NAV and SHOW_NAV there is nothing to
     * undo, and only a log line is written.
     */
    private void hideGlobalView() {
        switch (mStatus) {
            case NavStatus.SHOW_SCENE_LIST:
                mScene.hideSceneList();
                break;
            case NavStatus.SHOW_GLOBAL_SELECTOR: {
                GlobalSelectorStatus.getInstance().hide();
                // This branch relies on mGlobalSelectorGroup having been built by
                // loadNavigationActor(); the panel is found by the child name selector, which
                // clickGlobalSelector() also uses.
                XActor selectorPanel = mGlobalSelectorGroup.getChild("selector");
                // 隐藏选择器面板
                if (selectorPanel != null && selectorPanel.isEnabled()) {
                    mScene.exitPopupLayer();
                    selectorPanel.setEnabled(false);
                }

                if (selectorPanel instanceof XPanel) {
                    XPanel panel = (XPanel) (selectorPanel);
                    final List<XActor> children = panel.getChildren();
                    //隐藏所有组件
                    if (children != null && children.size() > 0) {
                        for (XActor child : children) {
                            final String name = child.getName();
                            // Unnamed children and the background, inner panel, close and back
                            // children stay enabled; every other named child is disabled, so the
                            // selector reopens in its base layout.
                            if (TextUtils.isEmpty(name) || "backGround".equals(name) || "selectorPanel".equals(name) || "closeBtn".equals(name) || "backBtn".equals(name)) {
                                continue;
                            }
                            child.setEnabled(false);
                        }
                    }
                    // The stored actor's listener is triggered with that actor, then the reference
                    // is cleared so a later close does not trigger it again.
                    if (mSelectorActor != null && mSelectorActor.getEventListener() != null) {
                        mSelectorActor.getEventListener().onGazeTrigger(mSelectorActor);
                        mSelectorActor = null;
                    }
                    // 还原状态
                    resetComponentState(panel);
                }

                break;
            }
            case NavStatus.SHOW_GLOBAL_HOTSPOT: {
            	// Only audio hotspots set this flag in clickGlobalHotspot(), so only they are
            	// closed here; other hotspot types leave the hotspot as it is.
            	if(mNeedCloseAndBack) {
            		hideGlobalHotspot();
            	}
                break;
            }
            default:
            	StringUtil.logBuilderInt(StringUtil.newStringBuilder("doBack: other ")
	        		, mStatus, TAG);
                break;
        }
    }

    /**
     * 点击头部group。
     */
    public void clickHeadgroup(XActorGroup rootGroup) {
        // Simulates a gaze trigger on the group's child named headGroup by calling its event
        // listener with that child. A null group, a missing child or a child without a listener
        // does nothing, and the log line is written whenever the child exists.
        if (rootGroup != null && rootGroup.getChild("headGroup") != null) {
            XActor headGroup = rootGroup.getChild("headGroup");
            IXActorEventListener listener = headGroup.getEventListener();
            if (listener != null) {
                listener.onGazeTrigger(headGroup);
            }
            Logger.d("click head group ");
        }
    }

    /**
     * Closes any open feature and then hides the panel, ending in HIDE_NAV.
     */
    public void doClose() {
        hideGlobalView();
        hide();
    }

    /**
     * Closes the open feature and reopens the main panel. mStatus must be reset to HIDE_NAV before
     * show(), because show() returns early in any other state. Passing false for doAutoShow means
     * a paused head group makes show() return without calling doClose().
     */
    public void doBack() {
        hideGlobalView();
        mStatus = NavStatus.HIDE_NAV;
        show(false, false);
    }

    /**
     * Builds the whole panel once, in design units of a 1000 by 280 background converted through
     * NavCalculateUtils, and ends with hide() so nothing is visible until show().
     */
    private void initView() {
        // The rounded background bitmap is registered under the texture name navigationBg and only
        // created when no texture of that name exists, so later instances reuse it.
        if (!PicturesUtil.isBitmapTextureCreated("navigationBg")) {
            PicturesUtil.createBitmapTexture(
                    Utils.generateRoundBitmap(1000, 280,
                    		mScene.getResources().getColor(R.color.white_33), 15),
                    "navigationBg");
        }

        mContainerView = new XPanel();
        mContainerView.setSize(
                NavCalculateUtils.transformSize(1000f),
                NavCalculateUtils.transformSize(280f));

        mContainerView.setBackGround("navigationBg");
        mContainerView.setCenterPosition(0, NavCalculateUtils.transformCenterY(280f, 550f), -8.0f);
        mContainerView.setRenderOrder(GLOBAL_RENDER_ORDER);

        int iconIndex = 0;
        for (String name : CONTROL_VIEW_NAME) {
            // Each pass uses iconIndex, not the loop variable, to index all three parallel arrays
            // and to pick the fields the icon and label are stored in.
            XImage icon = new XImage(NAVIGATION_ICON[iconIndex][0], NAVIGATION_ICON[iconIndex][1]);
            icon.setSize(NavCalculateUtils.transformSize(52), NavCalculateUtils.transformSize(52));
            icon.setName(CONTROL_VIEW_NAME[iconIndex]);
            icon.setEventListener(this);

            XLabel label = new XLabel(mScene.getString(NAVIGATION_LABEL[iconIndex]));
            label.setSize(NavCalculateUtils.transformSize(150),NavCalculateUtils.transformSize(20));
            label.setAlignment(XLabel.XAlign.Center);
            label.setArrangementMode(XLabel.XArrangementMode.SingleRowNotMove);
            switch (iconIndex) {
                case NavType.SCENE_LIST: {
                    mSceneListControlView = icon;
                    mSceneListLabel = label;
                    break;
                }
                case NavType.GLOBAL_HOTSPOT: {
                    mGlobalHotspotControlView = icon;
                    mGlobalHotspotLabel = label;
                    break;
                }
                case NavType.GLOBAL_SELECTOR: {
                    mGlobalSelectorControlView = icon;
                    mGlobalSelectorLabel = label;
                    break;
                }
                default:
                    break;
            }

            // Icons sit at horizontal offset 160 + iconIndex * 300, giving 160, 460 and 760 across
            // the 1000-unit width, at vertical offset 94. Labels use an offset 50 smaller (110,
            // 410, 710) at 165. refreshVideoControl() later moves both rows.
            mContainerView.addLayer(icon,
                    NavCalculateUtils.transformCenterX(52, 160 + iconIndex * 300, 1000f),
                    NavCalculateUtils.transformCenterY(52, 94, 280f));
            mContainerView.addLayer(label,
                    NavCalculateUtils.transformCenterX(150, 160 + iconIndex * 300 - 50, 1000f),
                    NavCalculateUtils.transformCenterY(20, 165, 280f));
            ++iconIndex;
        }

        // The video row is laid out in the same 1000 by 280 space as the icons.
        initVideo(mContainerView, 1000, 280);

        //关闭
        mCloseView = new XImage("ic_close_select.png", "ic_close_default.png");
        mCloseView.setSize(NavCalculateUtils.transformSize(80), NavCalculateUtils.transformSize(80));
        mCloseView.setCenterPosition(0, NavCalculateUtils.transformCenterY(80, 910), -8.0f);
        mCloseView.setRenderOrder(GLOBAL_RENDER_ORDER);
        mCloseView.setName("nav_close");
        if (ProductType.isSyncVr()) {
            mCloseView.setEnableSelection(false);
        }

        mCloseView.setEventListener(this);
        // The close button is attached to the container with a layout offset, so it is placed
        // relative to the panel; the back button below is added straight to the scene with its own
        // center position.
        mContainerView.addChild(mCloseView, new XActorGroup.LayoutParam(0, -2.0f, 0));

        mScene.addActor(mContainerView);

        //返回
        mBackView = new XImage("ic_nav_back_select.png", "ic_nav_back_default.png");
        mBackView.setSize(NavCalculateUtils.transformSize(80), NavCalculateUtils.transformSize(80));
        mBackView.setCenterPosition(NavCalculateUtils.transformCenterX(80, 990), NavCalculateUtils.transformCenterY(80, 910), -8.0f);
        mBackView.setRenderOrder(GLOBAL_RENDER_ORDER);
        mBackView.setName("nav_back");
        if (ProductType.isSyncVr()) {
            mBackView.setEnableSelection(false);
        }
        mBackView.setEventListener(this);
        // The back button starts disabled; refreshCloseBackView(true) is what makes it visible.
        mBackView.setEnabled(false);
        mScene.addActor(mBackView);

        // Leaves the state in HIDE_NAV with the panel, close and back disabled before the
        // constructor sets hasInitView.
        hide();
    }

    /**
     * Adds the play/pause button, the seek bar with played and total time labels, and the volume
     * and brightness bars as layers of the given group, using width and height as the design size
     * for NavCalculateUtils.
     */
    private void initVideo(XActorGroup group,int width,int height) {
        //播放暂停
        mVideoPlayPauseView = new XImage("ic_play.png");
        mVideoPlayPauseView.setSize(NavCalculateUtils.transformSize(25), NavCalculateUtils.transformSize(30));
        mVideoPlayPauseView.setName("nav_video_play_pause");
        mVideoPlayPauseView.setEventListener(this);
        group.addLayer(mVideoPlayPauseView,
                NavCalculateUtils.transformCenterX(25, 70, width),
                NavCalculateUtils.transformCenterY(30, 148, height));
        // 视频控制进度条
        mVideoProgressBar = new XProgressBar(0.5f, "ic_nav_video_bg.png", "ic_nav_video_fg.png", "ic_nav_video_ffg.png");
        mVideoProgressBar.setBarSizeRatio(0.04f, 2.67f);
        mVideoProgressBar.setProgressBarListener(new IXProgressBarListener() {
            @Override
            public void onProgress(XProgressBar bar, float progress) {
                mScene.seekTo(progress);
            }
        });
        mVideoProgressBar.setSize(NavCalculateUtils.transformSize(810), NavCalculateUtils.transformSize(12));
        group.addLayer(mVideoProgressBar,
                NavCalculateUtils.transformCenterX(810, 110, width),
                NavCalculateUtils.transformCenterY(12, 158, height));

        mPlayedTimeLabel = new XLabel("00:00:00");
        mPlayedTimeLabel.setSize(NavCalculateUtils.transformSize(80), NavCalculateUtils.transformSize(15));
        mPlayedTimeLabel.setAlignment(XLabel.XAlign.Left);
        group.addLayer(mPlayedTimeLabel,
                NavCalculateUtils.transformCenterX(80, 120, width),
                NavCalculateUtils.transformCenterY(15, 176, height));

        mTotalTimeLabel = new XLabel("00:00:00");
        mTotalTimeLabel.setSize(NavCalculateUtils.transformSize(80), NavCalculateUtils.transformSize(15));
        mTotalTimeLabel.setAlignment(XLabel.XAlign.Right);
        group.addLayer(mTotalTimeLabel,
                NavCalculateUtils.transformCenterX(80, 835, width),
                NavCalculateUtils.transformCenterY(15, 176, height));

        mVoiceView = new XImage("ic_voice.png");
        mVoiceView.setSize(NavCalculateUtils.transformSize(36), NavCalculateUtils.transformSize(36));
        group.addLayer(mVoiceView,
                NavCalculateUtils.transformCenterX(36, 110, width),
                NavCalculateUtils.transformCenterY(36, 218, height));

        // The volume and brightness bars start from the controller's current values and report
        // changes back to it, so mVideoController must exist before this method runs.
        mVoiceProgressbar = new XProgressBar(mVideoController.getVolume(), "ic_nav_voice_bg.png", "ic_nav_voice_fg.png", "ic_nav_voice_ffg.png");
        mVoiceProgressbar.setSize(NavCalculateUtils.transformSize(200), NavCalculateUtils.transformSize(10));
        mVoiceProgressbar.setBarSizeRatio(0.07f, 1.4f);
        mVoiceProgressbar.setProgressBarListener(new IXProgressBarListener() {
            @Override
            public void onProgress(XProgressBar bar, float progress) {
                mVideoController.onVoiceBarChange(progress);
            }
        });
        group.addLayer(mVoiceProgressbar,
                NavCalculateUtils.transformCenterX(200, 158, width),
                NavCalculateUtils.transformCenterY(10, 234, height));

        mBrightView = new XImage("ic_brightness.png");
        mBrightView.setSize(NavCalculateUtils.transformSize(36), NavCalculateUtils.transformSize(36));
        group.addLayer(mBrightView,
                NavCalculateUtils.transformCenterX(36, 660, width),
                NavCalculateUtils.transformCenterY(36, 218, height));

        mBrightProgressbar = new XProgressBar(mVideoController.getBrightIndex(),"ic_nav_voice_bg.png", "ic_nav_voice_fg.png", "ic_nav_voice_ffg.png");
        mBrightProgressbar.setSize(NavCalculateUtils.transformSize(200), NavCalculateUtils.transformSize(10));
        mBrightProgressbar.setBarSizeRatio(0.07f, 1.4F);
        mBrightProgressbar.setProgressBarListener(new IXProgressBarListener() {
            @Override
            public void onProgress(XProgressBar bar, float progress) {
                mVideoController.onBrightBarChange(progress);
            }
        });
        group.addLayer(mBrightProgressbar,
                NavCalculateUtils.transformCenterX(200, 708, width),
                NavCalculateUtils.transformCenterY(10, 234, height));
    }

    /**
     * Shows or hides every video-row widget and shifts the icon and label rows to make room. With
     * the row enabled, icons move from vertical offset 94 to 30 and labels from 165 to 101, both
     * 64 units higher in the 280-unit panel; disabling restores the initView() offsets.
     */
    private void refreshVideoControl(boolean enabled) {
        mVideoProgressBar.setEnabled(enabled);
        mVideoPlayPauseView.setEnabled(enabled);
        mPlayedTimeLabel.setEnabled(enabled);
        mTotalTimeLabel.setEnabled(enabled);
        
        mVoiceView.setEnabled(enabled);
        mVoiceProgressbar.setEnabled(enabled);
        mBrightView.setEnabled(enabled);
        mBrightProgressbar.setEnabled(enabled);

        mSceneListControlView.getLayoutParam().y = NavCalculateUtils.transformCenterY(52, enabled? 30 : 94, 280f);
        mSceneListControlView.refreshLayoutParam();
        mSceneListLabel.getLayoutParam().y = NavCalculateUtils.transformCenterY(20, enabled? 101 : 165, 280f);
        mSceneListLabel.refreshLayoutParam();

        mGlobalHotspotControlView.getLayoutParam().y = NavCalculateUtils.transformCenterY(52, enabled? 30 : 94, 280f);
        mGlobalHotspotControlView.refreshLayoutParam();
        mGlobalHotspotLabel.getLayoutParam().y = NavCalculateUtils.transformCenterY(20, enabled? 101 : 165, 280f);
        mGlobalHotspotLabel.refreshLayoutParam();

        mGlobalSelectorControlView.getLayoutParam().y =NavCalculateUtils.transformCenterY(52, enabled? 30 : 94, 280f);
        mGlobalSelectorControlView.refreshLayoutParam();
        mGlobalSelectorLabel.getLayoutParam().y = NavCalculateUtils.transformCenterY(20, enabled? 101 : 165, 280f);
        mGlobalSelectorLabel.refreshLayoutParam();
    }

    /**
     * With showBack, the back button appears at horizontal offset 990 and the close button moves
     * from center 0 to offset 850 beside it. Without it, the back button is hidden and close
     * returns to the center.
     */
    public void refreshCloseBackView(boolean showBack) {
        if(showBack) {
        	mBackView.setEnabled(true);
        	mCloseView.setCenterX(NavCalculateUtils.transformCenterX(80, 850));
        }else{
        	mBackView.setEnabled(false);
        	mCloseView.setCenterX(0);
        }
    }

    /**
     * Applies the feature flags to the icons and labels. The scene list icon needs both
     * hasSceneList and canShowSceneList; when visible, mScene.checkShowSceneList() decides between
     * full opacity with selection on and half opacity with selection off. Hotspot and selector
     * icons follow their single flags.
     */
    public void refresh() {
        mSceneListControlView.setEnabled(hasSceneList && canShowSceneList);
        mSceneListLabel.setEnabled(hasSceneList && canShowSceneList);
        if (hasSceneList && canShowSceneList) {
            if(mScene.checkShowSceneList()) {
                mSceneListControlView.setEnableSelection(true);
                mSceneListControlView.setAlpha(1.0f);
                mSceneListLabel.setAlpha(1.0f);
            } else {
                mSceneListControlView.setEnableSelection(false);
                mSceneListControlView.setAlpha(0.5f);
                mSceneListLabel.setAlpha(0.5f);
            }

        }
        mGlobalHotspotControlView.setEnabled(hasGlobalHotspot);
        mGlobalHotspotLabel.setEnabled(hasGlobalHotspot);
        mGlobalSelectorControlView.setEnabled(hasGlobalSelector);
        mGlobalSelectorLabel.setEnabled(hasGlobalSelector);
    }

    /**
     * Opens the main panel at the gaze position. It does nothing while the head group is paused,
     * before initView() has finished, when mStatus is not HIDE_NAV, or when no feature and no
     * video control is available. With doAutoShow, a paused head group also triggers doClose(), so
     * an automatic reopen resets the state instead of leaving a feature open.
     */
    public void show(boolean grow, boolean doAutoShow) {
        if (mScene.isHeadGroupPaused()) {
        	Log.w(TAG, "show: head group pause");
        	if(doAutoShow) {
        		Log.w(TAG, "show: auto change, fix to close");
        		doClose();
        	}
            return;
        }
        if(!hasInitView) {
        	Log.w(TAG, "show: wait init view");
        	return;
        }
        if(mStatus != NavStatus.HIDE_NAV) {
        	Log.w(TAG, StringUtil.newStringBuilder("show: ").append(mStatus).toString());
        	return;
        }
        // show nav
        if (!(((hasSceneList && canShowSceneList)
        		|| hasGlobalHotspot
        		|| hasGlobalSelector)
        		|| hasVideoControl
        		)) {
        	Log.w(TAG, "show: nothing ");
        	return;
        }

        // The state becomes SHOW_NAV before the widgets are refreshed; the back button is always
        // hidden here, and only the video row follows hasVideoControl.
        mStatus = NavStatus.SHOW_NAV;

        mCloseView.setEnabled(true);
        mContainerView.setEnabled(true);
        mContainerView.moveToGazePosition();

        refresh();
        refreshCloseBackView(false);
        refreshVideoControl(hasVideoControl);
    }

    /**
     * Hides the panel, close and back buttons and forces HIDE_NAV. It does not close an open scene
     * list, hotspot or selector; doClose() calls hideGlobalView() first for that.
     */
    public void hide() {
        LogUtil.d(TAG, StringUtil.newStringBuilder("hide mStatus = ").append(mStatus).toString());
        mStatus = NavStatus.HIDE_NAV;
        mCloseView.setEnabled(false);
        mBackView.setEnabled(false);
        mContainerView.setEnabled(false);
    }

    /**
     * Animation callbacks are ignored.
     */
    @Override
    public void onAnimation(XActor actor, boolean start) {
    }

    /**
     * Colors the label of the icon the gaze entered with the highlight color. Names that match
     * none of CONTROL_VIEW_NAME, such as nav_close, change nothing.
     */
    @Override
    public void onGazeEnter(XActor viewactor) {
        String actorName = viewactor.getName();
        for (int i = 0; i < CONTROL_VIEW_NAME.length; ++i) {
            if (CONTROL_VIEW_NAME[i].equals(actorName)) {
                switch (i) {
                    case NavType.SCENE_LIST:
                        mSceneListLabel.setTextColor(Color.parseColor("#0078FF"));
                        break;
                    case NavType.GLOBAL_HOTSPOT:
                        mGlobalHotspotLabel.setTextColor(Color.parseColor("#0078FF"));
                        break;
                    case NavType.GLOBAL_SELECTOR:
                        mGlobalSelectorLabel.setTextColor(Color.parseColor("#0078FF"));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Resets the matching label to white when the gaze leaves its icon, mirroring onGazeEnter().
     */
    @Override
    public void onGazeExit(XActor viewactor) {
        String actorName = viewactor.getName();
        for (int i = 0; i < CONTROL_VIEW_NAME.length; ++i) {
            if (CONTROL_VIEW_NAME[i].equals(actorName)) {
                switch (i) {
                    case NavType.SCENE_LIST:
                        mSceneListLabel.setTextColor(Color.WHITE);
                        break;
                    case NavType.GLOBAL_HOTSPOT:
                        mGlobalHotspotLabel.setTextColor(Color.WHITE);
                        break;
                    case NavType.GLOBAL_SELECTOR:
                        mGlobalSelectorLabel.setTextColor(Color.WHITE);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Click handler for every actor this class registers as listener; it returns true when the
     * click was handled or swallowed and false when it is ignored. Order matters: a texture drag
     * in progress returns false before anything else, then a key-down mask or visible popup
     * swallows the click. Only after that are the close, back and play/pause names checked, and
     * finally the three icon names. An actor with none of these names returns false.
     */
    @Override
    public boolean onGazeTrigger(XActor viewactor) {
        if (mScene.getBaseSceneModel() != null && mScene.getBaseSceneModel().isDragging()) { // 拖动纹理时
            return false;
        }
        
        if (mScene.isOnKeyDownConsume // 正在其他蒙板模拟的时候
        		|| mScene.getAllBaseSceneModel().getPopupView().isPopupShow()) {
        	return true;
        }

        String actorName = viewactor.getName();
        
        if ("nav_close".equals(actorName)) {
            doClose();
            return true;
        } else if ("nav_back".equals(actorName)) {
            doBack();
            return true;
        } else if("nav_video_play_pause".equals(actorName)) {
            Log.d(TAG, mScene + ", isVideoPaused = " + mScene.isVideoPaused());
        	// Play/pause toggles on the scene's paused flag. For a CreatorNpuPreviewScene, a
        	// finished video is replayed instead of resumed and the flag is updated here; for
        	// other scenes only the controller is called and the flag is left as is.
        	if(mScene.isVideoPaused()) {
    			mVideoController.start();
            	if(mScene instanceof CreatorNpuPreviewScene) {
            		Log.d(TAG, "start video");
					if(((CreatorNpuPreviewScene)mScene).getVideoSceneModel().isVideoCompletion) {
						((CreatorNpuPreviewScene)mScene).getVideoSceneModel().clickRePlay();
					} else {
						((CreatorNpuPreviewScene)mScene).getVideoSceneModel().start();
					}
            		mScene.isVideoPaused = false;//设置状态
            	}
    		} else {
    			mVideoController.pause();
            	if(mScene instanceof CreatorNpuPreviewScene) {
            		Log.d(TAG, "pause video");
            		((CreatorNpuPreviewScene)mScene).getVideoSceneModel().pauseVideo();
            		mScene.isVideoPaused = true;//设置状态
            	}
    		}
        	return true;
        }

        int iconIndex = 0;
        for (String name : CONTROL_VIEW_NAME) {
            if (name.equals(actorName)) {
                switch (iconIndex) {
                    case NavType.SCENE_LIST: {
                        clickSceneList();
                        break;
                    }
                    case NavType.GLOBAL_HOTSPOT: {
                        clickGlobalHotspot();
                        break;
                    }
                    case NavType.GLOBAL_SELECTOR: {
                        clickGlobalSelector();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // Any icon match returns true, whether or not the click opened a feature.
                return true;
            }
            ++iconIndex;
        }
        return false;
    }

    /**
     * Switches to SHOW_SCENE_LIST only when the scene accepts the request; the panel is then
     * hidden and close and back are shown. If the scene refuses, the state and panel stay as they
     * were.
     */
    private void clickSceneList() {
        if (mScene.navClickSceneList()) {
            mStatus = NavStatus.SHOW_SCENE_LIST;
            mContainerView.setEnabled(false);
            refreshCloseBackView(true);
        }
    }

    /**
     * Called when the scene list closes on its own. Only in SHOW_SCENE_LIST does it reset to
     * HIDE_NAV so show() can reopen the panel; doAutoShow is true, so a paused head group leads to
     * doClose().
     */
    public void autoHideSceneList() {
    	Log.d(TAG, "autoHideSceneList: ");
	    if (mStatus == NavStatus.SHOW_SCENE_LIST) {
	    	mStatus = NavStatus.HIDE_NAV;
	    	Log.d(TAG, "autoHideSceneList: show");
	    	show(true,true);
	    }
    }

    /**
     * 点击插播热点
     */
    private void clickGlobalHotspot() {
        // Forwards the click to the hotspot head group, then picks the nav state from the hotspot
        // type. Scene switch and ring hotspots hide the panel altogether. A hyperlink with open
        // type 0 leaves the panel and state untouched. Every other type, and missing hotspot data,
        // hides the panel in SHOW_GLOBAL_HOTSPOT, with close and back shown only for audio
        // hotspots. mNeedCloseAndBack is updated only when hotspot data exists, so with null data
        // the previous value is reused.
        boolean isOpenSceneTrans = false;
        boolean isOpenLink = false;
        HotPotData.GlobalHotPot hotPot = mScene.getHotPotDataManager().getGlobalHotPot();
        if (hotPot != null) {
            //如果热点类型为场景跳转
        	HotPotData.HotPotEnum hotPotEnum = hotPot.getMHotPotType();
            isOpenSceneTrans =  hotPotEnum == HotPotData.HotPotEnum.HotPotEnum_SceneSwitch
            		|| hotPotEnum == HotPotData.HotPotEnum.HotPotEnum_Ring;
            isOpenLink = hotPotEnum == HotPotData.HotPotEnum.HotPotEnum_HyperLink
            		&& hotPot.getHyperlinkHotspot() != null
            		&& hotPot.getHyperlinkHotspot().getMOpenType() == 0;
            
            mNeedCloseAndBack = hotPotEnum == HotPotData.HotPotEnum.HotPotEnum_Audio;
        }
        // The head group is clicked before any state change, for every hotspot type.
        clickHeadgroup(mGlobalHotspotGroup);

        if (isOpenLink) {//跳转到url
        	// Do nothing  don't remove
        } else if(isOpenSceneTrans) {//跳转场景
            hide();
        } else {
        	mStatus = NavStatus.SHOW_GLOBAL_HOTSPOT;
            mContainerView.setEnabled(false);
            
        	if(mNeedCloseAndBack) {
        		refreshCloseBackView(true);
        	} else {
        		mBackView.setEnabled(false);
        		mCloseView.setEnabled(false);
        	}
        }
    }

    /**
     * 点击沙盘。
     */
    public void clickGlobalSelector() {
        // Enters SHOW_GLOBAL_SELECTOR. Only if the selector panel exists and is disabled does it
        // enable the panel, enter the popup layer, mark the selector status shown and report an
        // exposure, so a second click while it is open skips those steps. The panel, back and
        // close buttons are always hidden. mGlobalSelectorGroup must have been built by
        // loadNavigationActor() first.
        mStatus = NavStatus.SHOW_GLOBAL_SELECTOR;
        XActor selectorPanel = mGlobalSelectorGroup.getChild("selector");

        // 显示选择器面板
        if (selectorPanel != null && !selectorPanel.isEnabled()) {
            selectorPanel.setEnabled(true);

            mScene.enterPopupLayer(null);
            GlobalSelectorStatus.getInstance().show();

            mScene.getAllBaseSceneModel().onSelectorExposure();
        }

        mContainerView.setEnabled(false);
            mBackView.setEnabled(false);
            mCloseView.setEnabled(false);
    }

    /**
     * Stores the actor whose listener hideGlobalView() fires when the selector closes; each call
     * replaces it.
     */
    public void setSelectorActor(XActor actor) {
        this.mSelectorActor = actor;
    }

    /**
     * True only when a selector was loaded, its group exists, and its child named selector is
     * present and enabled, that is, while the selector is open.
     */
    public boolean isGlobalSelectorEnable() {
        boolean isGlobalSelectorExisted = false;
        if (hasGlobalSelector && mGlobalSelectorGroup != null) {
            XActor selectorPanel = mGlobalSelectorGroup.getChild("selector");
            if (selectorPanel != null && selectorPanel.isEnabled()) {
                isGlobalSelectorExisted = true;
            }
        }

        return isGlobalSelectorExisted;
    }

    /**
     * Opens the panel and then the selector. clickGlobalSelector() runs even if show() returned
     * early, so the selector can open while the panel itself stays hidden.
     */
    public void autoShowGlobalSelector() {
        show(true, false);
        clickGlobalSelector();
    }

    public void setHasSceneList(boolean hasSceneList) {
        this.hasSceneList = hasSceneList;
    }

    public boolean isHasSceneList() {
        return hasSceneList;
    }

    public void setHasGlobalSelector(boolean hasGlobalSelector) {
        this.hasGlobalSelector = hasGlobalSelector;
    }

    public boolean isHasGlobalSelector() {
        return hasGlobalSelector;
    }

    public void setHasGlobalHotspot(boolean hasGlobalHotspot) {
        this.hasGlobalHotspot = hasGlobalHotspot;
    }

    public boolean isHasGlobalHotspot() {
        return hasGlobalHotspot;
    }
    
    public void setHasVideoControl(boolean hasVideoControl) {
        this.hasVideoControl = hasVideoControl;
    }

    public boolean isHasVideoControl() {
        return hasVideoControl;
    }

    /**
     * Read by hideGlobalHotspot() to decide whether a missing close listener falls back to
     * clicking the head group.
     */
    public void setGlobalAudioComplete(boolean isGlobalAudioComplete) {
        this.isGlobalAudioComplete = isGlobalAudioComplete;
    }

    /**
     * Combined with hasSceneList in show() and refresh().
     */
    public void setCanShowSceneList(boolean canShowSceneList) {
        this.canShowSceneList = canShowSceneList;
    }

    public void setGlobalHotspotCloseListener(IXActorEventListener listener) {
        mGlobalHotspotCloseListener = listener;
    }

    /**
     * Builds a fresh hotspot group named global followed by the hotspot ID and registers its head
     * group in the scene's actorSparseArray under key -2. The scene loader matching hotPotEnum
     * then fills the group at position 0, 0. hasGlobalHotspot is set before loading, so a type
     * outside the listed ones leaves the group empty but still counts as an available feature.
     */
    public void loadGlobalActor(HotPotData.HotPot hotPot, HotPotData.HotPotEnum hotPotEnum, HotPotData.PositionType actorType, Bitmap thumbBmp) {

        hasGlobalHotspot = true;

        buildGroup(NavType.GLOBAL_HOTSPOT);
        mGlobalHotspotGroup.setName(StringUtil.newStringBuilder("global").append(hotPot.getMHotPotID()).toString());

        // The cast relies on buildGroup() creating headGroup as an XActorGroup.
        XActorGroup headGroup = (XActorGroup) mGlobalHotspotGroup.getChild("headGroup");
        if (mScene != null && mScene.actorSparseArray != null) {
            mScene.actorSparseArray.put(-2, headGroup);
        }

        if (hotPotEnum == HotPotData.HotPotEnum.HotPotEnum_Image) {//普通图片热点
        	mScene.loadImageHotPot(hotPot, 0, 0, false, null, mGlobalHotspotGroup, false);
        } else if (hotPotEnum == HotPotData.HotPotEnum.HotPotEnum_Label) {//文字热点
        	mScene.loadLabelHotPot(hotPot, 0, 0, false, null, mGlobalHotspotGroup, false);
        } else if (hotPotEnum == HotPotData.HotPotEnum.HotPotEnum_ImageList) {//多图热点
        	mScene.loadImageListHotPot(hotPot, 0, 0, false, null, mGlobalHotspotGroup, false);
        } else if (hotPotEnum == HotPotData.HotPotEnum.HotPotEnum_ImageTxt) {//图文热点
        	mScene.loadImageTextHotPot(hotPot, 0, 0, false, null, mGlobalHotspotGroup, false);
        } else if (hotPotEnum == HotPotData.HotPotEnum.HotPotEnum_Audio) {//音频热点
        	mScene.loadAudioHotPot(hotPot, 0, 0, mGlobalHotspotGroup);
        } else if (hotPotEnum == HotPotData.HotPotEnum.HotPotEnum_Video) {//视频热点
        	mScene.loadVideoHotPot(hotPot, 0, 0, mGlobalHotspotGroup, false, false);
        } else if (hotPotEnum == HotPotData.HotPotEnum.HotPotEnum_Model) {//模型热点
			// Model hotspots go through the base scene model's helper instead of a loader on the
			// scene.
			mScene.getBaseSceneModel().getModelHotspotHelper().loadModelNew(mScene, hotPot, mScene.getHotPotDataManager(), DataUtils.getHotspotInfo(hotPot), 0, 0, mGlobalHotspotGroup);
        } else if (hotPotEnum == HotPotData.HotPotEnum.HotPotEnum_HyperLink) {//链接热点
        	mScene.loadLinkHotPot(hotPot, 0, 0, mGlobalHotspotGroup, false);
        } else if (hotPotEnum == HotPotData.HotPotEnum.HotPotEnum_SceneSwitch) {//场景跳转热点
        	mScene.loadSceneSwitchHotPot(hotPot, 0, mGlobalHotspotGroup);
        } else if (hotPotEnum == HotPotData.HotPotEnum.HotPotEnum_Ring) {//声环热点
        	mScene.loadRingHotPot(hotPot, 0, 0, false, null, mGlobalHotspotGroup);
        }
    }

    /**
     * Marks the selector as available, builds its group, lets the scene load the sky box component
     * into it, and returns the group to the caller.
     */
    public XActorGroup loadNavigationActor(int SceneIndex, int SceneID, HotPotData.SkyBoxSceneAttribute skyBoxSceneAttribute, Bitmap thumbBmp) {
        hasGlobalSelector = true;

        buildGroup(NavType.GLOBAL_SELECTOR);
        mScene.loadComponent(skyBoxSceneAttribute, mGlobalSelectorGroup, SceneID, false, SceneIndex, null, -1);
        return mGlobalSelectorGroup;
    }

    /**
     * Turns selection back on for every direct child of each child named selectorPanel, leaving
     * other children alone. A null panel returns at once, and a selectorPanel child is cast to
     * XPanel.
     */
    private void resetComponentState(XActorGroup panel) {
        if(panel == null) {
            return;
        }

        List<XActor> children = panel.getChildren();
        if (children != null && children.size() > 0) {
            for (XActor child : children) {
                if ("selectorPanel".equals(child.getName())) {
                    List<XActor> innerChildren = ((XPanel)(child)).getChildren();
                    if (innerChildren != null && innerChildren.size() > 0) {
                        for (XActor actor : innerChildren) {
                            if (!actor.isEnableSelection()) {
                                actor.setEnableSelection(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Values of mStatus; HIDE_NAV is the only state from which show() opens the panel.
     */
    public static class NavStatus {
        public static final int HIDE_NAV = 0;
        public static final int SHOW_NAV = 1;
        public static final int SHOW_GLOBAL_SELECTOR = 2;
        public static final int SHOW_GLOBAL_HOTSPOT = 3;
        public static final int SHOW_SCENE_LIST = 4;
    }

    /**
     * Indexes into NAVIGATION_ICON, NAVIGATION_LABEL and CONTROL_VIEW_NAME, and the type argument
     * of buildGroup().
     */
    public static class NavType {
        public static final int SCENE_LIST = 0;
        public static final int GLOBAL_HOTSPOT = 1;
        public static final int GLOBAL_SELECTOR = 2;
    }

    /**
     * This getter and the ones after it return widgets and the controller, which are all set once
     * during construction.
     */
    public XProgressBar getVideoProgressBar() {
        return mVideoProgressBar;
    }

    public XLabel getPlayedTimeLabel() {
        return mPlayedTimeLabel;
    }

    public XLabel getTotalTimeLabel() {
        return mTotalTimeLabel;
    }

    public XImage getVideoPlayPauseView() {
        return mVideoPlayPauseView;
    }

    public VideoPlayerController getVideoController() {
        return mVideoController;
    }
    
    public XProgressBar getVoiceProgressbar() {
        return mVoiceProgressbar;
    }
    
    public XProgressBar getBrightProgressbar() {
        return mBrightProgressbar;
    }
    
    public CreatorBaseScene getScene() {
		return mScene;
	}
    
    /**
     * 判断是否已经初始化完成
     */
    public boolean isHasInitView() {
		// True once the constructor has finished building the view.
		return hasInitView;
	}
}
