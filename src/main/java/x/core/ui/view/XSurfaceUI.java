/*
 * An XImage that shows pixels made by an off-screen GLSurfaceView renderer as its texture.
 * setBrisatoSurfaceRender stores the size, allocates an IntBuffer of width * height pixels and
 * adds the GLSurfaceView to the activity's content on the UI thread; the second overload also
 * registers this object as the render callback. onCall copies each delivered frame into the shared
 * buffer and raises isUpdateBuffer. On each act call, update replaces the GL texture from the
 * buffer and passes the new id to setImgTextureID. onCall and update are both synchronized on this
 * object, so a frame copy and a texture upload never interleave.
 */
package x.core.ui.view;

import static android.opengl.GLES20.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.nio.Buffer;
import java.nio.IntBuffer;

import x.core.ui.XBaseScene;
import x.core.ui.XImage;
import x.core.ui.XImageText;
import x.core.ui.XUI;

public class XSurfaceUI extends XImage implements BrisatoSurfaceRender.Callback{

    /**
     * Frame size in pixels; intBuffer holds exactly width * height ints, one pixel each.
     */
    public int width;
    public int height;
    public GLSurfaceView glSurfaceView;
    public BrisatoSurfaceRender surfaceRender;

    /**
     * Frame pixels shared between onCall and update, replaced by each setBrisatoSurfaceRender
     * call.
     */
    public volatile IntBuffer intBuffer;
    public Activity mActivity;
    /**
     * GL name of the texture currently shown; 0 means none has been created yet.
     */
    public int textureId;
    /**
     * Set by onCall and cleared by update, so the texture is rebuilt at most once per delivered
     * frame.
     */
    public boolean isUpdateBuffer = false;

    public XSurfaceUI() {
        this("");

        setImageBitmap(XImageText.getBackgourndBitmap(100, 100, 0, 0x00FFFFFF));
        setEnableActCallback(true);
    }

    public XSurfaceUI(Drawable drawable) {
        super(drawable);
        setEnableActCallback(true);
    }

    public XSurfaceUI(Bitmap bitmap) {
        super(bitmap);
        setEnableActCallback(true);
    }

    public XSurfaceUI(String name) {
        super(name);
        setEnableActCallback(true);
    }

    public XSurfaceUI(String name, XUI.Location location) {
        super(name, location);
        setEnableActCallback(true);
    }

    public XSurfaceUI(int res_id) {
        super(res_id);
        setEnableActCallback(true);
    }

    /**
     * 设置GLSurfaceView
     *
     * @param glSurfaceView GLSurfaceView
     * @param surfaceRender BrisatoSurfaceRender
     * @param width         宽度
     * @param height        高度
     */
    public void setBrisatoSurfaceRender(XBaseScene scene, GLSurfaceView glSurfaceView, BrisatoSurfaceRender surfaceRender, int width, int height) {
        // Uses a GLSurfaceView supplied by the caller. Unlike the other overload it does not
        // register this object as the render callback, and setRenderer runs on the calling thread,
        // which GLSurfaceView allows only once per view.
        this.mActivity = scene.getActivity();
        this.glSurfaceView = glSurfaceView;
        this.surfaceRender = surfaceRender;
        this.glSurfaceView.setRenderer(this.surfaceRender);
        this.width = width;
        this.height = height;
        intBuffer = IntBuffer.allocate(width * height);

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.addContentView(XSurfaceUI.this.glSurfaceView, new FrameLayout.LayoutParams(width,
                        height) {
                    {
                        // From API 26 on, the view is anchored to the parent's bottom edge and
                        // lifted 3000 pixels above it. Earlier versions keep FrameLayout's default
                        // top-start placement.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            gravity = Gravity.BOTTOM;
                            bottomMargin = 3000;
                        }
                    }
                });
            }
        });
    }
    /**
     * 设置GLSurfaceView
     *
     * @param surfaceRender BrisatoSurfaceRender
     * @param width         宽度
     * @param height        高度
     */
    public void setBrisatoSurfaceRender(XBaseScene scene, BrisatoSurfaceRender surfaceRender, int width, int height) {
        this.mActivity = scene.getActivity();
        this.surfaceRender = surfaceRender;
        // Registers this object so the renderer's frames arrive through onCall.
        this.surfaceRender.setCallback(this);
        this.width = width;
        this.height = height;
        intBuffer = IntBuffer.allocate(width * height);

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The view is created inside the UI-thread runnable, so glSurfaceView stays null
                // until that runnable has run.
                glSurfaceView = new GLSurfaceView(mActivity);
                glSurfaceView.setEGLContextClientVersion(2);
                glSurfaceView.setRenderer(surfaceRender);
                // setRenderMode must come after setRenderer, which starts the render thread. In
                // WHEN_DIRTY mode the renderer draws only on requestRender or when the surface
                // changes.
                glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

                mActivity.addContentView(glSurfaceView, new FrameLayout.LayoutParams(width,
                        height) {
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            gravity = Gravity.BOTTOM;
                            bottomMargin = 3000;
                        }
                    }
                });
            }
        });
    }

    private void removeView() {
        // Nothing was attached if setBrisatoSurfaceRender never ran.
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup)XSurfaceUI.this.glSurfaceView.getParent()).removeView(glSurfaceView);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeView();
    }

    public GLSurfaceView getGlSurfaceView() {
        return glSurfaceView;
    }

    @Override
    public boolean act(float delta) {
        // The texture is refreshed after the base act on every act call.
        boolean result = super.act(delta);
        update();
        return result;
    }

    /**
     * 更新纹理
     */
    private synchronized void update() {

        // Runs only after onCall has delivered a new frame. Holding the lock keeps onCall from
        // overwriting intBuffer in the middle of an upload.
        if (isUpdateBuffer){
            // 0 is GL's reserved name for no texture, so only a texture that was actually created
            // is deleted before being replaced.
            if (textureId > 0){
                GLES20.glDeleteTextures(1,new int[]{textureId},0);
            }

            // Passing false asks for plain linear filtering with no mipmaps.
            textureId = initTexture(intBuffer, false, width, height);
            if (textureId > 0) {
                this.setImgTextureID(textureId);
            }

            // The flag is cleared even if the upload gave no texture, so a failed frame is not
            // retried until onCall delivers another.
            isUpdateBuffer = false;
        }

    }

    /**
     * 初始化纹理
     *
     * @param data pixels
     * @param flip 是否使用mipmap
     * @param w 宽度
     * @param h 高度
     * @return 纹理ID
     */

    public int initTexture(final IntBuffer data, final boolean flip, final int w, final int h) {
        // Creates a new texture on each call and leaves it bound. flip selects trilinear mipmap
        // filtering plus mipmap generation; otherwise linear min and mag filters are used.
        final int[] textureHandles = {0};
        glGenTextures(1, textureHandles, 0);
        final int textureHandle = textureHandles[0];
        glBindTexture(GL_TEXTURE_2D, textureHandle);
        if (flip) {
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR_MIPMAP_LINEAR);
        } else {
            glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
            glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        }
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        // Uploads w * h pixels of four unsigned bytes each, read from data's current position, so
        // data must hold at least w * h ints from there.
        glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, w, h, 0, GL_RGBA, GL_UNSIGNED_BYTE, data);
        if (flip) {
            // Mipmaps are generated after the upload because they are derived from level 0.
            glGenerateMipmap(GL_TEXTURE_2D);
        }
        return textureHandle;
    }


    @Override
    public synchronized void onCall(IntBuffer buffer) {
        ((Buffer) intBuffer).clear();
        intBuffer.put(buffer);
        ((Buffer) intBuffer).position(0);
        isUpdateBuffer = true;
    }
}
