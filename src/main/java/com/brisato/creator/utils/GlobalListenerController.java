/*
 * Adds close and back buttons to a selector group and routes gaze events on them.
 * initBackCloseView picks a content size and margin by global type and places both buttons above
 * the content. Each button gets a GlobalLister. On trigger, GlobalLister first forwards the event
 * to the supplied listener and then calls doBack or doClose on the NavigationView. It skips that
 * action while the scene is dragging, while a key-down is consumed, or, on sync VR, while
 * expansion is pending for non-selector types.
 */
package com.brisato.creator.utils;

import android.util.Log;

import com.brisato.creator.model.GlobalSelectorStatus;
import com.brisato.creator.model.HotspotGroupHelper;
import com.brisato.creator.view.NavigationView;

import x.core.listener.IXActorEventListener;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XImage;

public class GlobalListenerController {

    public static final String TAG = "GlobalListener";


    public static void initBackCloseView(NavigationView view, XActorGroup mSelector, IXActorEventListener listener,int mGlobalType) {

        float baseMarginLeft = 20.0f;
        // The 20-unit base margin is passed through transformSize before use. The type branches
        // below then scale it.
        float actorLeftMargin = NavCalculateUtils.transformSize(baseMarginLeft);
        float actorWidth, actorHeight;
        if(mGlobalType==GlobalType.HOTSPOT_IMAGE_TEXT){
            HotspotGroupHelper.ImageTextTag tag = HotspotGroupHelper.getImageTextTag(mSelector);
            // Image-text content quadruples the margin and leaves the button row out of the
            // height. Model content flips the margin to -2×, pulling the buttons inward. Other
            // types keep it unchanged.
            actorLeftMargin*=4;
            actorWidth = tag.getGroupWidth();
            actorHeight =  tag.getGroupHeight() - tag.getButtonSize().getHeight();
        }else if(mGlobalType==GlobalType.HOTSPOT_MODEL){
            HotspotGroupHelper.CloseMarginSize tag = HotspotGroupHelper.getCloseButtonSizeTag(mSelector);
            actorLeftMargin*=-2;
            actorWidth = mSelector.getWidth() - tag.getWidth();
            actorHeight = mSelector.getHeight() - tag.getHeight();
        }else{
            HotspotGroupHelper.CloseMarginSize tag = HotspotGroupHelper.getCloseButtonSizeTag(mSelector);
            actorWidth = mSelector.getWidth() - tag.getWidth();
            actorHeight = mSelector.getHeight() - tag.getHeight();
        }


        float buttonSize = 80.0f;
        float btnSize = NavCalculateUtils.transformSize(buttonSize);

        XImage mCloseBtn = new XImage("ic_close_select.png", "ic_close_default.png");
        mCloseBtn.setName("closeBtn");
        mCloseBtn.setSize(btnSize, btnSize);
        if (ProductType.isSyncVr()) {
            // On sync VR, selection highlighting is turned off for both buttons.
            mCloseBtn.setEnableSelection(false);
        }
        mCloseBtn.setEventListener(new GlobalLister(view, listener,GlobalListenerOperation.CLOSE,mGlobalType));
        // Both buttons share y = -(height/2 + margin + btnSize). For example, with height 100,
        // margin 20 and btnSize 80, y is -150; image-text (margin 80) gives -210 and model (margin
        // -40) gives -90. Close sits at x = -btnSize/2 (-40) and back at 3·btnSize/2 (120).
        mSelector.addChild(mCloseBtn, new XActorGroup.LayoutParam(-btnSize / 2, -(actorHeight / 2 + (actorLeftMargin + btnSize)), 0, 3));

        XImage mBackBtn = new XImage("ic_nav_back_select.png", "ic_nav_back_default.png");
        mBackBtn.setName("backBtn");
        mBackBtn.setSize(btnSize, btnSize);
        if (ProductType.isSyncVr()) {
            mBackBtn.setEnableSelection(false);
        }
        mBackBtn.setEventListener(new GlobalLister(view, listener,GlobalListenerOperation.BACK,mGlobalType));
        mSelector.addChild(mBackBtn, new XActorGroup.LayoutParam(btnSize / 2 * 3, -(actorHeight / 2 + (actorLeftMargin + btnSize)), 0, 3));

    }

    /**
     * Forwards enter, exit and trigger events to an optional listener. On trigger it also performs
     * the back or close action on the view, as chosen by mType.
     */
    public static class GlobalLister implements IXActorEventListener {

        public NavigationView mView;
        public IXActorEventListener mListener;
        public int mType;
        public int mGlobalType;

        public GlobalLister(NavigationView mView, IXActorEventListener listener, int type,int globalType) {
            this.mView = mView;
            this.mListener = listener;
            this.mType = type;
            this.mGlobalType=globalType;
        }

        @Override
        public void onAnimation(XActor actor, boolean b) {

        }

        @Override
        public void onGazeEnter(XActor actor) {
            if (mListener != null) {
                mListener.onGazeEnter(actor);
            }
        }

        @Override
        public void onGazeExit(XActor actor) {
            if (mListener != null) {
                mListener.onGazeExit(actor);
            }
        }

        @Override
        public boolean onGazeTrigger(XActor actor) {
            if (mView != null && mView.getScene() != null) {
                // While dragging, it returns false before the listener or the view is touched. A
                // consumed key-down returns true, likewise without forwarding.
                if (mView.getScene().getBaseSceneModel().isDragging()) {
                   return false;
                }
                if (mView.getScene().isOnKeyDownConsume) {
                    return true;
                }
            }
            if (mListener != null) {
                // The listener is told before the action is checked, so it sees triggers even when
                // the sync-VR rule below then stops the action.
                mListener.onGazeTrigger(actor);
            }

            if (mView != null) {
                if (ProductType.isSyncVr()) {
                    //需要展开且不是选择器类型时不处理
                    if (GlobalSelectorStatus.getInstance().needExpend()&&mGlobalType!=GlobalType.SELECTOR) {
                        return false;
                    }
                }

                switch (mType) {
                    case GlobalListenerOperation.BACK:
                        mView.doBack();
                        break;
                    case GlobalListenerOperation.CLOSE:
                        mView.doClose();
                        break;
                    default:
                        // A type other than BACK or CLOSE is only logged.
                        Log.d(TAG, "onGazeTrigger: " + mType);
                        break;
                }
            }
            // After forwarding or acting, the result is false; only the consumed key-down path
            // returns true.
            return false;
        }
    }


    public static class GlobalListenerOperation {
        public static final int CLOSE = 1;
        public static final int BACK = 0;
    }

    /**
     * SELECTOR and COMMON both use the default layout branch in initBackCloseView.
     */
    public static class GlobalType{

        public static final int SELECTOR=0;
        public static final int HOTSPOT_MODEL=1;
        public static final int COMMON=2;
        public static final int HOTSPOT_IMAGE_TEXT=3;

    }
}
