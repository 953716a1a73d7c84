/*
 * Tracks native model loading for an actor and reports it to a listener. act() reads native
 * attribute 500 on every frame while act callbacks are on, keeps it in mLoadingState and, when it
 * changes, posts the matching listener call to the main handler. Once loading is completed or
 * failed, act callbacks are switched off. A change of selection detector is pushed as attribute
 * 501, or held in mPendingDetector while the actor is disabled until the next setVisible.
 */
package x.core.ui;

import x.core.listener.IXModelLoadListener;
import x.core.util.XLog;

public abstract class XModelActor extends XActor {

	public static enum MODEL_SELECTION_DETECTOR {
		CUBE, SPHERE, MODEL
	}

	/**
	 * -1 means no state has been read yet; getModelLoadState reports it as LOADING.
	 */
	public int mLoadingState = -1;
	public IXModelLoadListener mLoadListener;
	public MODEL_SELECTION_DETECTOR mSelectionDetector = MODEL_SELECTION_DETECTOR.CUBE;
	public boolean mPendingDetector = false;

	public static enum MODEL_LOAD_STATE {
        /**模型加载等待*/
		WAIT,
        /**模型加载中*/
		LOADING,
        /**模型加载完成*/
		COMPLETED,
        /**模型加载失败*/
        FAILED
	}

	public XModelActor() {
		super();
		setEnableFovOffset(false);
		// Act callbacks are on so act() can poll the load state.
		setEnableActCallback(true, true);
	}

	public XModelActor(long peer) {
		super(peer);
	}

	public MODEL_LOAD_STATE getModelLoadState() {
		// -1 gives LOADING, 0..3 map by ordinal (2 gives COMPLETED), and any other value, such as
		// 7, gives FAILED.
		if (mLoadingState == -1) {
			return MODEL_LOAD_STATE.LOADING;
		} else if (mLoadingState >= 0 && mLoadingState < MODEL_LOAD_STATE.values().length) {
			return MODEL_LOAD_STATE.values()[mLoadingState];
		} else {
			return MODEL_LOAD_STATE.FAILED;
		}
	}

	@Override
	public void notifyPreLoadFailed() {
		// Records FAILED so isModelLoading turns false; the listener call is posted only when XUI
		// exists.
		mLoadingState = MODEL_LOAD_STATE.FAILED.ordinal();
		if (XUI.hasInstance()) {
			XUI.getInstance().getInternalRender().dispatchMainHandlerRunnable(new Runnable() {
				@Override
				public void run() {
					if (mLoadListener != null) {
						mLoadListener.onLoadFailed(XModelActor.this);
					}
				}
			});
		}
	}

	public void setModelLoadListener(IXModelLoadListener listener) {
		mLoadListener = listener;
	}

	@Override
	public boolean act(float delta) {
		// check model loading state (native attribute 500)
		if (XUI.hasInstance() && isCreated()) {
			int loadStat = XUI.getInstance().nativeGetActorAttributeInt(getJniPointer(), this,
					500);
			// Only a change of state fires a callback, so a value repeated across frames reports
			// once.
			if (loadStat != mLoadingState) {
				mLoadingState = loadStat;
				if (mLoadListener != null && XUI.hasInstance()
						&& XUI.getInstance().getInternalRender() != null) {
					switch (mLoadingState) {
					// WAIT and LOADING both report as a start of loading.
					case 0:
					case 1:
						XUI.getInstance().getInternalRender()
								.dispatchMainHandlerRunnable(new Runnable() {
									@Override
									public void run() {
										// The listener is checked again inside the runnable
										// because it can change before the main handler runs it.
										if (mLoadListener != null) {
											mLoadListener.onStartLoad(XModelActor.this);
										}
									}
								});
						break;
					case 2:
						XUI.getInstance().getInternalRender()
								.dispatchMainHandlerRunnable(new Runnable() {
									@Override
									public void run() {
										if (mLoadListener != null) {
											mLoadListener.onLoadCompleted(XModelActor.this);
										}
									}
								});
						break;
					case 3:
						XUI.getInstance().getInternalRender()
								.dispatchMainHandlerRunnable(new Runnable() {
									@Override
									public void run() {
										if (mLoadListener != null) {
											mLoadListener.onLoadFailed(XModelActor.this);
										}
									}
								});
						break;
					}
				}
				// disable act callback when model loading has finished
				if (!isModelLoading()) {
					setEnableActCallback(false);
				}
				XLog.logInfo(new StringBuilder("model loading state: ")
						.append(getModelLoadState()).toString());
			}
		}
		return super.act(delta);
	}

	/**
	 * WAIT, LOADING and the initial -1 all count as still loading.
	 */
	public boolean isModelLoading() {
		return getModelLoadState() != MODEL_LOAD_STATE.COMPLETED
				&& getModelLoadState() != MODEL_LOAD_STATE.FAILED;
	}

	public void setModelSelectionDetector(MODEL_SELECTION_DETECTOR detector) {
		// Same detector does nothing; before creation the value is only stored, and while disabled
		// the native update waits for setVisible.
		if (mSelectionDetector == detector) {
			return;
		}

		mSelectionDetector = detector;
		if (!isCreated()) {
			return;
		}

		if (!isEnabled()) {
			mPendingDetector = true;
			return;
		}

		// 501: selection detector attribute
		invalidate(501);
	}

	public MODEL_SELECTION_DETECTOR getModelSelectionDetector() {
		return mSelectionDetector;
	}

	public int getModelSelectionDetectorNative() {
		// Native side gets the ordinal: CUBE 0, SPHERE 1, MODEL 2.
		return mSelectionDetector.ordinal();
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// set pending detector
		if (mPendingDetector) {
			// Flushed on any setVisible call, whether showing or hiding.
			invalidate(501);
			mPendingDetector = false;
		}
	}
}
