/*
 * Hosts Android 2D Canvas drawing inside a surface area. The constructor wraps the area's
 * XSurfaceTexture in a Surface. On every act tick, the attached XCanvasRenderer draws into a
 * locked canvas, which is then posted to that texture. The renderer learns of texture creation
 * through onCreated and, when built with CanvasBuilder, through a task posted to the render
 * thread; onReleased and onDestroy tear it down. Drawing happens only while a Surface, a renderer
 * and mEnableDraw are all present.
 */
package x.core.ui.surface;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;

import x.core.ui.XBaseScene;

/**
 * 2D画布混合
 * 用于区域放置 安卓2D 元素、组件
 */
public class XCanvasArea extends XSurfaceArea implements XSurfaceArea.XSurfaceTextureStateListener {
    public static final String TAG = "XCanvasArea";

    public XCanvasRenderer mRenderer;
    public Surface mSurface;
    public boolean mEnableDraw = true;

    public Rect mCanvasDirtyRect;  // 画布脏区域
    public XCanvasArea(XBaseScene context, Parameters parameter) {
        super(context, parameter);
        this.setSurfaceTextureListener(this);
        setEnableActCallback(true);

        // The texture is sized from mTextureSize before the Surface is made, so canvases locked
        // later use that buffer size; a zero in either dimension leaves the default size.
        XSurfaceTexture texture = getSurfaceTexture();
        if(null != texture) {
            if (mTextureSize[0] > 0 && mTextureSize[1] > 0) {
                texture.setDefaultBufferSize((int) mTextureSize[0], (int) mTextureSize[1]);
            }

            mSurface = new Surface(texture);

            if(null != mRenderer) {
                // texuture ready@onSurfaceCreate --> surface --> draw
                mRenderer.onCanvasCreate(texture);
            }
        }
    }

    @Override
    public void onCreated(XSurfaceTexture surfaceTexture) {
        if(null != mRenderer) {
            mRenderer.onCanvasCreate(surfaceTexture);
        }
    }

    @Override
    public void onReleased() {
        if(null != mRenderer) {
            mRenderer.onCanvasDestroy();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared after the parent teardown so that later act calls skip drawing.
        mRenderer = null;
    }

    @Override
    public boolean act(float delta) {
        // lock canvas dirty rect
        if (null != mSurface && null != mRenderer && mEnableDraw) {
            // A null mCanvasDirtyRect locks the whole surface. Each lockCanvas must be paired with
            // unlockCanvasAndPost, which queues the drawn buffer to the texture.
            Canvas canvas = mSurface.lockCanvas(mCanvasDirtyRect);
            mRenderer.draw(canvas);
            mSurface.unlockCanvasAndPost(canvas);
        }

        return super.act(delta);
    }

    public void setEnableDraw(boolean enabled) { mEnableDraw = enabled; }
    public boolean isEnableDraw() { return mEnableDraw; }

    public void setRenderer(XCanvasRenderer renderer) {
        mRenderer = renderer;
    }
    public XCanvasRenderer getRenderer() {
        return mRenderer;
    }

    public void setDirtyRect(Rect rect) {
        mCanvasDirtyRect = rect;
    }


    public interface XCanvasRenderer {
        void onCanvasCreate(XSurfaceTexture texture);
        void onCanvasDestroy();
        void draw(Canvas canvas);
    }


    public static class CanvasBuilder extends Builder {
        public XCanvasRenderer mRenderer;
        public CanvasBuilder(XBaseScene scene, Parameters param) {
            super(scene, param);
        }

        public CanvasBuilder(XBaseScene scene, XSurfaceConfig.Mode mode, XSurfaceConfig.Format format) {
            super(scene, mode, format);
        }

        public CanvasBuilder setRenderer(XCanvasRenderer renderer) {
            mRenderer = renderer;
            return this;
        }

        public XCanvasArea buildCanvas() {
            final XCanvasArea area = new XCanvasArea(mScene, P);
            // The renderer is attached only after the constructor has returned, so creation is
            // reported again from the render thread; a renderer may therefore see onCanvasCreate
            // more than once.
            if(null != mRenderer) {
                area.setRenderer(mRenderer);

                // 在渲染线程上通知渲染器画布已创建
                if (null != mScene) {
                    mScene.runOnRenderThread(new Runnable() {
                        @Override
                        public void run() {
                            XSurfaceTexture texture = area.getSurfaceTexture();
                            if(null != texture && area.getRenderer() != null) {
                                area.getRenderer().onCanvasCreate(texture);
                            }
                        }
                    });
                }
            }

            return area;
        }
    }
}
