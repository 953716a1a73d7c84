/*
 * Extends SurfaceTexture so that it is always its own frame-available listener. It forwards each
 * new frame first to the OnFrameListener given at construction, then to any listener set later
 * through setOnFrameAvailableListener. It also keeps the GL texture id and deletes that texture on
 * release when it was created internally.
 */
package x.core.ui.surface;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Log;

import x.core.util.XLog;

public class XSurfaceTexture extends SurfaceTexture implements SurfaceTexture.OnFrameAvailableListener {
    public int mTexId;
    public boolean isTextureFromInternal = true;

    public OnFrameListener mFrameListener;
    public OnFrameAvailableListener mCustomFrameListener;

    // 重定向surfaceTexture的回调监听
    public XSurfaceTexture(int tid, boolean isFromCreate, OnFrameListener listener) {
        super(tid);
        mFrameListener = listener;
        mTexId = tid;
        isTextureFromInternal = isFromCreate;
        Log.d(XLog.TAG, "init texture: tid->" + tid + " isTexFromInternal: " + isTextureFromInternal);
        setOnFrameAvailableListener(this);
    }

    public int getTexId() {
        return mTexId;
    }

    public OnFrameAvailableListener getCustomFrameListener() { return mCustomFrameListener; }

    @Override
    public void setOnFrameAvailableListener(OnFrameAvailableListener listener) {
        // Registration with the platform always points at this object; any other listener is kept
        // only as the second forwarding target, so callers cannot displace the internal one.
        super.setOnFrameAvailableListener(this);
        if (listener != this) {
            mCustomFrameListener = listener;
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if(null != mFrameListener) {
            mFrameListener.onFrameAvailable(this);
        }
        if (null != mCustomFrameListener) {
            mCustomFrameListener.onFrameAvailable(this);
        }

    }

    @Override
    public void release() {
        if(isTextureFromInternal && mTexId > 0) {
            // GLES calls need a current GL context on the calling thread.
            GLES20.glDeleteTextures(1, new int[] { mTexId }, 0);
            Log.d(XLog.TAG, "delete surface texture: " + mTexId);
        }
        mTexId = 0;
        super.release();
    }

    public interface OnFrameListener {
        void onFrameAvailable(XSurfaceTexture surfaceTexture);
    }
}
