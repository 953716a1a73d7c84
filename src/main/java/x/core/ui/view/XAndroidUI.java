/*
 * Shows an Android View inside a scene surface area. The view draws into the area's
 * XSurfaceTexture while attached to the real Activity's content, at the width and height passed
 * when content is set. Content comes from a ready XAndroidView, an inflated layout id or an
 * XActivity subclass built by reflection. Each path sizes the texture on the calling thread and
 * posts view work to the UI thread, so mAndroidView may still be null right after the call. Each
 * act tick turns the scene selection into hover events, D-pad center turns the last hover point
 * into a click, and show, dismiss and destroy are forwarded to an XActivity when one exists.
 */
package x.core.ui.view;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import x.core.listener.IXActorKeyEventListener;
import x.core.ui.XBaseScene;
import x.core.ui.surface.XSurfaceArea;
import x.core.ui.surface.XSurfaceConfig;
import x.core.ui.surface.XSurfaceTexture;

public class XAndroidUI extends XSurfaceArea implements IXActorKeyEventListener {

    /**
     * Last selection point sent as hover; -1 on both means no selection.
     */
    public float selectedX = 0;
    public float selectedY = 0;

    public int height;
    public int width;

    public XAndroidView mAndroidView;

    public Activity mActivity;
    public XActivity mXActivity;

    /**
     * When false, hover emulation and the built-in D-pad handling are off; an XActivity still
     * receives keys.
     */
    public boolean isTouchModel= true;
    public XAndroidUI(XBaseScene context, Parameters parameter) {
        super(context, parameter);
        setEnableActCallback(true);
        setKeyEventListener(this);

        setRenderOrder(100);
    }

    private void setAndroidViewSize(int mWidth , int mHeight) {
        this.width = mWidth;
        this.height = mHeight;
        // Assumes the area already has a surface texture. The buffer size is set here before the
        // view is attached on the UI thread, so the view draws at the requested width and height.
        XSurfaceTexture texture = getSurfaceTexture();
        texture.setDefaultBufferSize(mWidth , mHeight);

        notifySurfaceSizeChanged(mWidth , mHeight);
    }

    public void setIsTouchModel(boolean isTouchModel) {
        this.isTouchModel = isTouchModel;
    }
    public boolean getIsTouchModel() {
        return isTouchModel;
    }
    public void setContentView(final XAndroidView androidView, final int width, final int height) {
        // mScene.getActivity() must return a live Activity, since it is used for runOnUiThread and
        // addContentView.
        mActivity = mScene.getActivity();
        setAndroidViewSize(width , height);

        mAndroidView = androidView;
        mAndroidView.setActvity(mActivity);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAndroidView.setSurfaceTexture(getSurfaceTexture());
                mActivity.addContentView(mAndroidView, new FrameLayout.LayoutParams(width , height));
            }
        });
    }
    public void setContentView(final int layout ,final int width , final int height, final OnContentViewLoadedListener listener) {
        mActivity = mScene.getActivity();
        setAndroidViewSize(width , height);

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // mAndroidView is assigned only when this runnable runs, so hover, click and page
                // calls do nothing until then; the listener is called after the view is attached.
                mAndroidView = ((XAndroidView) mActivity.getLayoutInflater().inflate(layout, null));
                mAndroidView.setActvity(mActivity);
                mAndroidView.setSurfaceTexture(getSurfaceTexture());
                mActivity.addContentView(mAndroidView, new FrameLayout.LayoutParams(width, height));
                listener.OnContentViewLoaded();
            }
        });
    }

    public void setXActivity(final Class activityClass , final int width, final int height) {
        mActivity = mScene.getActivity();
        setAndroidViewSize(width , height);

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The class needs a public no-argument constructor, and onActivityCreate must
                    // set the XAndroidView, since the view is read right after it. Reflection
                    // failures are printed and swallowed, leaving mXActivity unassigned and no
                    // view attached.
                    Constructor c = activityClass.getConstructor();
                    mXActivity = (XActivity) c.newInstance();
                    mXActivity.setRealActivity(mActivity);
                    mXActivity.onActivityCreate();
                    mAndroidView = mXActivity.getXAndroidView();
                    mAndroidView.setActvity(mActivity);
                    mAndroidView.setSurfaceTexture(getSurfaceTexture());
                    mActivity.addContentView(mAndroidView, new FrameLayout.LayoutParams(width, height));
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public XAndroidView getAndroidView() {
        return mAndroidView;
    }

    private void emulateHover() {
        if (!isTouchModel) return;
        if (mAndroidView == null) {
            return;
        }
        // While selected, onHover is called only when the selection point changes: for example,
        // (0.25, 0.5) on two ticks gives one call. While unselected, both coordinates are set to
        // -1 and onHover(-1, -1) is sent on every tick; that -1 pair is the no-selection marker
        // onClick checks.
        if(isSelected()){
            float[] uv = getSelectionPosition();
            if(selectedX != uv[0] || selectedY != uv[1]){
                selectedX = uv[0];
                selectedY = uv[1];
                mAndroidView.onHover(selectedX , selectedY);
            }
        }else{
            selectedX  = selectedY  = -1.f;
            mAndroidView.onHover(-1.0f,-1.0f);
        }
    }
    private void removeView() {
        // The XActivity gets onActivityDestroy on the calling thread, before the view removal is
        // posted to the UI thread.
        if (mXActivity != null) {
            mXActivity.onActivityDestroy();
        }
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAndroidView != null) {
                    ((ViewGroup) mAndroidView.getParent()).removeView(mAndroidView);
                }
            }
        });
    }

    @Override
    public boolean act(float delta) {
        boolean res = super.act(delta);
        emulateHover();
        return res;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        removeView();
    }

    @Override
    public void onShow() {
        super.onShow();
        if (mXActivity != null) {
            mXActivity.onActivityResume();
        }
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        if (mXActivity != null) {
            mXActivity.onActivityPause();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        if (mXActivity != null) {
            // An XActivity sees the key first through a synthetic ACTION_DOWN event; the base
            // XActivity returns false, so only subclasses can consume keys here.
            if (mXActivity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode))) {
                return true;
            }
        }
        // Center clicks at the last hover point only in touch model while selected. The four other
        // D-pad keys are reported as handled in touch model without any action here, and every
        // other key returns false.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (isTouchModel && isSelected()) {
                onClick();
                return true;
            }
            return false;
        }
        return isTouchModel && ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                || (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
                || (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                || (keyCode == KeyEvent.KEYCODE_DPAD_UP));
    }

    @Override
    public boolean onKeyUp(int keyCode) {
        return false;
    }

    public void pageRight() {
        if (mAndroidView != null) {
            // Pages around the view centre using integer halves: a 1280 by 720 view gives (640,
            // 360). Width and height stay 0 until content is set.
            mAndroidView.pageRight(width / 2, height / 2);
        }
    }

    public void pageUp() {
        if (mAndroidView != null) {
            mAndroidView.pageUp(width / 2, height / 2);
        }
    }


    public void pageDown() {
        if (mAndroidView != null) {
            mAndroidView.pageDown(width / 2, height / 2);
        }
    }

    public void pageLeft() {
        if (mAndroidView != null) {
            mAndroidView.pageLeft(width / 2, height / 2);
        }
    }

    private void onClick() {
        // Skips only when both coordinates hold the -1 marker.
        if (selectedX != -1.f || selectedY != -1.f) {
            if (mAndroidView != null) {
                mAndroidView.onClick(selectedX, selectedY);
            }
        }
    }


    public interface OnContentViewLoadedListener {
        void OnContentViewLoaded();
    }

    public static class AndroidUIBuilder extends Builder {

        public int layoutID;
        public XAndroidView xAndroidView;
        public OnContentViewLoadedListener onContentViewLoadedListener;

        public Class xActivityClass;

        public int androidViewHeight;
        public int androidViewWidth;

        public boolean isTouchModel = true;
        public boolean isSelection = true;

        public AndroidUIBuilder(XBaseScene scene, XSurfaceConfig.Mode mode, XSurfaceConfig.Format format) {
            super(scene, mode, format);
        }


        public AndroidUIBuilder(XBaseScene scene, Parameters param) {
            super(scene, param);

        }


        public AndroidUIBuilder setIsTouchModel(boolean isTouchModel){
            this.isTouchModel = isTouchModel;
            return this;
        }

        public AndroidUIBuilder setCheckSelection( boolean isSelection){
            this.isSelection = isSelection;
            return this;
        }


        public AndroidUIBuilder setContentView( XAndroidView androidView) {
            xAndroidView = androidView;
            return this;
        }

        public AndroidUIBuilder setContentView( int layout,  OnContentViewLoadedListener onContentViewLoadedListener) {
            layoutID = layout;
            this.onContentViewLoadedListener = onContentViewLoadedListener;
            return this;
        }

        public AndroidUIBuilder setAndroidViewSize( int width, int height) {
            this.androidViewWidth = width;
            this.androidViewHeight = height;
            return this;
        }

        public AndroidUIBuilder setXActivity(Class c) {
            this.xActivityClass = c;
            return this;
        }


        public XAndroidUI buildAndroidUI() {
            final XAndroidUI androidUI = new XAndroidUI(mScene, P);
            // Content paths are tried in order: a ready view, then a layout id above 0 that comes
            // with a listener, then an XActivity class. If none applies, the area is built with no
            // content, and sizes left unset are passed as 0.
            if (xAndroidView != null) {
                androidUI.setContentView(xAndroidView,androidViewWidth,androidViewHeight);
            }else {
                if (this.layoutID > 0 && onContentViewLoadedListener != null) {
                    androidUI.setContentView(layoutID,androidViewWidth,androidViewHeight,onContentViewLoadedListener);
                }else {
                    if (this.xActivityClass != null) {
                        androidUI.setXActivity(xActivityClass,androidViewWidth,androidViewHeight);
                    }
                }
            }
            androidUI.setCheckSelection(isSelection);
            androidUI.setIsTouchModel(isTouchModel);

            return androidUI;
        }
    }
}
