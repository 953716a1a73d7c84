/*
 * Base for image actors whose animation state comes from XUI as an int, which getAnimState maps to
 * PENDING, RUNNING or FINISHED. Each act call compares that state with the one seen on the
 * previous call. On a transition it posts a start or finish event to the main handler for the
 * registered listener. Re-enabling a created, disabled actor restarts its animation.
 */
package x.core.ui.animation;

import x.core.ui.XImage;
import x.core.ui.XUI;

/** 
 * <p> 动画类图片
 */
public abstract class XAnimImage extends XImage {
	
	public static enum ANIM_STATE {
		PENDING,
		RUNNING,
		FINISHED
	}
	
	public interface OnAnimationStateListener {
		void onAnimationStart(XAnimImage animImage);
		void onAnimationFinish(XAnimImage img);
	}

    /** 播放间隔时间 */
    public int mIntervalTime = 60;

    /** 是否循环播放 */
    public boolean isLoop = false;

    /** 上一次的动画状态 */
    public ANIM_STATE mLastState = ANIM_STATE.PENDING;
    public OnAnimationStateListener mStateListener;

    public XAnimImage(String imageFileName, XUI.Location location) {
        super(imageFileName, location);
    }
    
    public XAnimImage(final long jniptr) {
		super(jniptr);
	}
    
    @Override
    public void setEnabled(boolean e) {
    	// Restarts only on a disabled-to-enabled change of a created actor, checked before the
    	// base class changes the flag.
    	if (isCreated() && !isEnabled() && e) {
    		restart();
    	}
    	super.setEnabled(e);
    }
    
    public ANIM_STATE getAnimState() {
    	if (XUI.hasInstance()) {
    		int state = XUI.getInstance().getAnimationImageState(this);
    		// -1 means pending, 1 running, and any other value finished. With no XUI instance the
    		// state is PENDING.
    		if (state == -1) {
    			return ANIM_STATE.PENDING;
    		}
    		else if (state == 1) {
    			return ANIM_STATE.RUNNING;
    		}
    		else {
    			return ANIM_STATE.FINISHED;
    		}
    	}
    	return ANIM_STATE.PENDING;
    }
    
    public void setAnimationStateListener(OnAnimationStateListener listener) {
    	if (listener != null) {
    		// Setting a listener enables act callbacks so the transition check runs. Clearing it
    		// disables them and resets mLastState, so a later listener sees a fresh start.
    		setEnableActCallback(true);
    	}
    	else {
    		setEnableActCallback(false);
    		// try to reset it
    		mLastState = ANIM_STATE.PENDING;
    	}
    	this.mStateListener = listener;
    }
    
    @Override
    public boolean act(float delta) {
    	ANIM_STATE curState = getAnimState();
    	// Start fires on PENDING or FINISHED to RUNNING, so a restarted animation reports start
    	// again; finish fires only on RUNNING to FINISHED. The posted runnables read
    	// mStateListener on the main thread, so they check it for null there.
    	if ((mLastState == ANIM_STATE.PENDING || mLastState == ANIM_STATE.FINISHED)
    			&& curState == ANIM_STATE.RUNNING) {
    		XUI.getInstance().getInternalRender().dispatchMainHandlerRunnable(new Runnable() {

				@Override
				public void run() {
					if (mStateListener != null) {
						mStateListener.onAnimationStart(XAnimImage.this);
					}
				}
    			
    		});
    	}
    	else if (mLastState == ANIM_STATE.RUNNING
    			&& curState == ANIM_STATE.FINISHED) {
    		XUI.getInstance().getInternalRender().dispatchMainHandlerRunnable(new Runnable() {

				@Override
				public void run() {
					if (mStateListener != null) {
						mStateListener.onAnimationFinish(XAnimImage.this);
					}
				}
    			
    		});
    	}
    	// Recorded on every call, so each transition is reported once.
    	mLastState = curState;
    	return super.act(delta);
    }

    /**
     * @return 返回播放间隔
     */
    public int getIntervalTime() {
        return mIntervalTime;
    }

    /**
     * @param intervalTime 设置播放间隔时间
     */
    public void setIntervalTime(int intervalTime) {
        mIntervalTime = intervalTime;
    }

    /**
     * @return 返回是否循环播放
     */
    public boolean isLoop() {
        return isLoop;
    }

    /**
     * @param isLoop 设置是否循环播放
     */
    public void setLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }
    
    public void restart() {
    	if (XUI.hasInstance()) {
    		XUI.getInstance().restartAnimationImage(this);
    	}
    }

    @Override
    public void setInfoFromNative(final String json, final int curLocation,
    		final String curSdcardResPath, final boolean fromUIThread) {
    	super.setInfoFromNative(json, curLocation, curSdcardResPath, fromUIThread);
    }
}
