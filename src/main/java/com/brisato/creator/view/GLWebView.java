/*
 * A WebView that, once setSurfaceTexture() attaches a Surface, paints its content into that
 * surface's hardware canvas instead of its own canvas. In the Oculus environment, a pre-draw
 * listener calls draw when the view is dirty. Touches are refused while CreatorHelper flags show
 * the video control or the preview back button in focus.
 */
package com.brisato.creator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

import com.brisato.creator.utils.CreatorHelper;
import com.brisato.lib.vr.BrisatoVR;

public class GLWebView extends WebView {
	public Surface surface;

	public GLWebView(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		setWillNotDraw(false);
		setDrawingCacheEnabled(false);
		ViewTreeObserver observer = getViewTreeObserver();
		if(observer != null) {
			observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				
				@Override
				public boolean onPreDraw() {
					// In the Oculus environment, redraw manually when dirty
					if(isDirty() && BrisatoVR.isOculusEnv()) {
						draw(null);
					}
					return true;
				}
			});
		}
	}

	public GLWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public GLWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	public void draw(Canvas canvas) {
		if (canvas == null) {
			return;
		}
		if (surface == null) {
			super.draw(canvas);
		} else {
			// lockHardwareCanvas may return null; in that case the ordinary canvas is used.
			Canvas hardwareCanvas = surface.lockHardwareCanvas();
			if(hardwareCanvas != null) {
				hardwareCanvas.drawColor(0x00000000);
				hardwareCanvas.save();
				// Shifting by the negative scroll offset places the visible part of the page at
				// the surface origin.
				hardwareCanvas.translate(-getScrollX(), -getScrollY());
				super.draw(hardwareCanvas);
				hardwareCanvas.restore();
				surface.unlockCanvasAndPost(hardwareCanvas);
			} else {
				super.draw(canvas);
			}
		}
	}
	
	public void removeSurface() {
		if (surface != null) {
			surface.release();
		}
		surface = null;
	}

	/**
	 * Releases any earlier surface before wrapping the new texture, and removeSurface() returns
	 * the view to normal drawing.
	 */
	public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
		if(surface != null) {
			surface.release();
		}
		surface = new Surface(surfaceTexture);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Ignore touches while the video control view or the preview back button is focused
		if((CreatorHelper.isControlViewShow && CreatorHelper.isVideoControlIn) || CreatorHelper.isPreViewBackIn){
			return false;
		}
		return super.onTouchEvent(ev);
	}
	
	
}
