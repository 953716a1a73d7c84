/*
 * Shows an Android View as a flat panel in a VR scene. init creates an OES texture, a
 * SurfaceTexture and Surface on it, and a 1 by 1 rectangle with the OES shader; it must run on the
 * GL thread. showVRView lays the view out at its natural size, paints it into the Surface with a
 * canvas and turns drawing on. onDrawVRUI, called per eye, latches the newest frame and draws the
 * panel at the layer position, scaled by the view size. All matrices go through the shared static
 * state in BrisatoMatrixState.
 */
package com.brisato.lib.vr.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.opengl.Matrix;
import android.renderscript.Matrix4f;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.Toast;

import com.brisato.lib.vr.NVREye;
import com.brisato.lib.vr.NVRUtils;
import com.brisato.lib.vr.tracker.HeadInfo;

public class BrisatoVRUILayer {

	public Context mContext;
	public boolean needDraw = false;
	/**
	 * While true, onDrawVRUI skips latching a new frame; it is cleared on the first frame drawn
	 * with needDraw off.
	 */
	public boolean updateTexImage = false;
	public int brisatoUITextureId;
	public boolean followHeadTrack = false;
	public BrisatoTextureRect brisatoTextureRect;
	public SurfaceTexture uiTexture;
	public Surface uiSurface;
	public float viewWidth = 100f;
	public float viewHeight = 100f;
	public float[] cameraView = new float[16];
	
	public float layerX;
	public float layerY;
	/**
	 * With the camera set in init looking down negative Z, a depth of -2 puts the panel in front
	 * of it.
	 */
	public float layerZ = -2.0f;

	public void init(Context context) {
		mContext = context;
		BrisatoMatrixState.setInitStack();
		BrisatoMatrixState.setCamera(0, 0, 0, 0, 0, -1, 0, 1, 0);
		// Unit-sized, so that onDrawVRUI's scale alone sets the panel size.
		brisatoTextureRect = new BrisatoTextureRect(1f, 1f, true);
		brisatoUITextureId = NVRUtils.createOESTextureID();
		uiTexture = new SurfaceTexture(brisatoUITextureId);
		uiSurface = new Surface(uiTexture);
	}

	public void setLayerPosition(float x, float y, float z) {
		this.layerX = x;
		this.layerY = y;
		this.layerZ = z;
	}

	
	public float getLayerX() {
		return layerX;
	}
	
	public float getLayerY() {
		return layerY;
	}
	
	public float getLayerZ() {
		return layerZ;
	}

	public void showVRToast(String content, boolean followHeadTrack) {
		if (content == null) {
			content = "null toast text!";
		}
		Toast toast = Toast.makeText(mContext.getApplicationContext(), content,
				Toast.LENGTH_SHORT);
		// The toast is never shown; only its view is painted into the panel.
		View toastView = toast.getView();
		showVRView(toastView, followHeadTrack);
	}

	public void showVRView(View v, boolean followHeadTrack) {
		this.followHeadTrack = followHeadTrack;
		// Specs of 0 are UNSPECIFIED, so the view takes its natural size.
		v.measure(0, 0);
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		Log.v("ccc", "view size:" + v.getWidth() + "x" + v.getHeight());
		// Matching the buffer to the view's pixel size lets the canvas map one to one.
		uiTexture.setDefaultBufferSize(v.getWidth(), v.getHeight());
		viewWidth = v.getWidth();
		viewHeight = v.getHeight();
		Canvas canvas;
		// A failed lock is only logged and needDraw is still set, so the texture keeps its
		// previous frame.
		try {
			canvas = uiSurface.lockCanvas(null);
			v.draw(canvas);
			uiSurface.unlockCanvasAndPost(canvas);
		} catch (Exception e) {
			Log.e("ccc", "lockCanvas threw exception");
		}

		needDraw = true;
	}

	public void dismissVRView() {
		needDraw = false;
	}

	public void onHeadInfo(HeadInfo headInfo) {
		if (followHeadTrack) {
			// The inverse of the head view is stored for the head-tracking matrix that drawSelf
			// asks for when followHeadTrack is true.
			Matrix4f hmd = new Matrix4f(headInfo.getHeadView());
			hmd.inverse();
			BrisatoMatrixState.setHeadTrackerMatrix(hmd.getArray());
		}
	}

	public void onDrawVRUI(NVREye eye) {
		if (needDraw) {
			BrisatoMatrixState.setProjectFrustum(eye.getPerspectiveMatrix());
			// Eye view times the shared camera gives the base model-view for this eye.
			Matrix.multiplyMM(cameraView, 0, eye.getView(), 0,
					BrisatoMatrixState.getCamera(), 0);
			BrisatoMatrixState.copyMVMatrix(cameraView);

			if (!updateTexImage) {
				// Copies the latest frame posted to uiSurface into the OES texture; it needs the
				// GL context current.
				uiTexture.updateTexImage();
			}

			// Push and pop keep this translate and scale from reaching later draws.
			BrisatoMatrixState.pushMatrix();
			BrisatoMatrixState.translate(layerX, layerY, layerZ);
			// 150 pixels map to one unit: a 300 by 150 view gives a scale of 2 by 1.
			BrisatoMatrixState.scale(viewWidth / 150, viewHeight / 150, 1);
			brisatoTextureRect.drawSelf(brisatoUITextureId, followHeadTrack);
			BrisatoMatrixState.popMatrix();
		} else {
			if (updateTexImage) {
				updateTexImage = false;
			}
		}
	}

	public void dispose() {
		updateTexImage = false;
		needDraw = false;
		followHeadTrack = false;
		// Releases the consumer and producer; both fields still point at them, so showVRView must
		// not be called after this.
		if (uiTexture != null) {
			uiTexture.release();
		}
		if (uiSurface != null) {
			uiSurface.release();
		}
	}

}
