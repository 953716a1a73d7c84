/*
 * A stereo XR view that builds one XBaseStereoRenderer in every constructor and forwards
 * lifecycle, focus, key and destroy requests to it. The hasPaused and hasResumed flags make pause
 * and resume idempotent, so the renderer sees one onPause per onResume even though attaching to
 * and detaching from a window trigger them as well. When the context is an XBaseXRActivity, the
 * renderer also receives that activity. onDestroy releases the renderer and marks the view as
 * paused and destroyed.
 */
package x.core;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;

import x.core.util.XEngineSceneUtil;
import x.core.util.XLog;

public class XSingleXRView extends XBaseXRView {

	public XBaseStereoRenderer renderer;
	public GlobalApplication globalApplication;

	/**
	 * Each of onResume and onPause clears the other's flag, so the renderer is reached only once
	 * per real transition.
	 */
	public boolean hasResumed = false;
	public boolean hasPaused = false;

	/**
	 * Set by onDestroy and cleared when the view is attached to a window again.
	 */
	public boolean hasDestroy = false;

	public XSingleXRView(Context context) {
		super(context);
		init(XEngineSceneUtil.getInstance().getApp(), context, null);
	}
	
	public XSingleXRView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init(XEngineSceneUtil.getInstance().getApp(), context, null);
    }

    public  XSingleXRView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(XEngineSceneUtil.getInstance().getApp(), context, null);
    }

	public XSingleXRView(Application app, Context context) {
		super(context);
		init(app, context, null);
	}

	public XSingleXRView(Application app, Context context, GlobalApplication globalApplication) {
		super(context);
		init(app, context, globalApplication);
	}

	/**
	 * Passes the activity to the renderer only when the context is an XBaseXRActivity. The field
	 * is assigned last, after the renderer has been installed and context preservation requested.
	 */
	private void init(Application app, Context context, GlobalApplication globalApplication) {
		XBaseStereoRenderer renderer = null;
		if (context instanceof XBaseXRActivity) {
			renderer = new XBaseStereoRenderer(app, context, this, globalApplication, (XBaseXRActivity)context);
		} else {
			renderer = new XBaseStereoRenderer(app, context, this, globalApplication);
		}
		this.globalApplication = globalApplication;
		setNVRRenderer(renderer);
		setPreserveEGLContextOnPause(true);
		// Direct rendering is enabled only when the base view reports support for it.
		if (isSupportDirectRender()) {
			setEnableDirectRender(true);
		}
		this.renderer = renderer;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (renderer != null) {
			XLog.logInfo("=============== dispatch keyevent in view: " + event);
			// Only a true result from the renderer consumes the key; otherwise normal view
			// dispatch runs.
			if (renderer.dispatchKeyEvent(event)) {
				return true;
			}
		}
		XLog.logInfo("dispatch key event return super: " + event.getKeyCode());
		return super.dispatchKeyEvent(event);
	}

	public GlobalApplication getGlobalApplication() {
		return globalApplication;
	}

	public XBaseStereoRenderer getRenderer() {
		return renderer;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Reattaching clears the destroyed flag and resumes, so a detached and reattached view
		// renders again without an explicit onResume.
		hasDestroy = false;
		onResume();
	}

	@Override
	public void onDestroy() {
		if (renderer != null) {
			renderer.onDestroy();
		}
		// Setting hasPaused stops a later onPause, such as the one from detaching, from pausing
		// the released renderer.
		hasPaused = true;
		hasDestroy = true;
		super.onDestroy();
	}

	/**
	 * This function is called when this view detached from window.
	 */
	@Override
	public void onDetachedFromWindow() {
		// Pairs with onAttachedToWindow, so removing the view from its window pauses rendering.
		onPause();
		super.onDetachedFromWindow();
	}

	@Override
	public void onPause() {
		XLog.logInfo("XSingleVRView onPause");
		hasResumed = false;
		// For example, onResume followed by two onPause calls pauses the renderer once, while
		// super.onPause still runs each time.
		if (!hasPaused) {
			hasPaused = true;
			if (renderer != null) {
				renderer.onPause();
			}
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		XLog.logInfo("XSingleVRView onResume");
		hasPaused = false;
		if (!hasResumed) {
			hasResumed = true;
			if (renderer != null) {
				renderer.onResume();
			}
		}
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (renderer != null) {
			renderer.onWindowFocusChanged(hasFocus);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	public void requestDestroy(final Runnable action, final Handler handler) {
		if (renderer != null) {
			renderer.requestDestroy(action, handler);
		}
	}

	/**
	 * Changes only the field used for forwarding; the renderer installed through setNVRRenderer in
	 * init stays in place.
	 */
	public void setRenderer(XBaseStereoRenderer renderer) {
		this.renderer = renderer;
	}
}
