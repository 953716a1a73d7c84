/*
 * onSurfaceChanged sizes the viewport and one pixel buffer to the surface. Each onDrawFrame then
 * reads the whole surface into that buffer and passes it to the callback. Frames are skipped until
 * both a callback and a surface size exist.
 */
package x.core.ui.view;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The renderer of an off-screen GLSurfaceView whose frames an XSurfaceUI shows: a subclass draws
 * in onDrawFrame and then calls super.onDrawFrame, which reads the frame's pixels and hands them
 * to the callback.
 */
public class BrisatoSurfaceRender implements GLSurfaceView.Renderer {

    public interface Callback {
        void onCall(IntBuffer buffer);
    }

    private Callback mCallback;
    private int mWidth;
    private int mHeight;
    private IntBuffer mPixels;

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        mWidth = width;
        mHeight = height;
        // One int per pixel, since RGBA with unsigned bytes packs four bytes per pixel; 1280x720
        // gives 921600 ints. Each size change replaces the buffer.
        mPixels = IntBuffer.allocate(width * height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (mCallback == null || mPixels == null) {
            return;
        }
        // Resets the position to 0 so the read fills the buffer from its start.
        mPixels.clear();
        // GL reads from the lower-left corner, so the first row in the buffer is the bottom row of
        // the frame.
        GLES20.glReadPixels(0, 0, mWidth, mHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mPixels);
        // Rewinds so the callback reads from the first pixel.
        mPixels.position(0);
        // The same buffer is refilled on the next frame, so a callback that keeps it will see it
        // overwritten.
        mCallback.onCall(mPixels);
    }
}
