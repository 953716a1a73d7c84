/*
 * Wraps a native engine instance, held as the opaque handle mNativePointer, inside a GLSurfaceView
 * with an OpenGL ES 2 context. The constructor creates the handle and installs a renderer whose
 * callbacks forward surface and frame events to native code on the GL thread. Lifecycle calls, key
 * events and received commands go to the same handle. A zero handle means there is no engine:
 * onDestroy and surface destruction zero it, and onResume creates a new one. A frame result of
 * 0xff finishes the hosting activity.
 */
package x.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import x.core.util.XCmdReceiver;

public class XNativeXRView extends GLSurfaceView implements XCmdReceiver.OnRevSysRenderCmd{
	/**
	 * Zero means no native instance; the frame, key, command and destroy paths check it before
	 * calling native code.
	 */
	public long mNativePointer=0;
	public Activity mActivity;
	public native long initializeNative(GLSurfaceView view,Activity activity,AssetManager assets);
	public native void onDestroyNative(long lhandle);
	public native void onPauseNative(long lhandle);
	public native void onResumeNative(long lhandle);
	public native void onSurfaceCreatedNative(long lhandle);
	public native int onDrawFrameNative(long lhandle);
	public native void onSurfaceChangedNative(long lhandle, int i, int j);
	public native void onRevCommand(long lhandle,String cmd);
	public native void nativeOnKeyEvent(int action, int keyCode);
	static{
		// If the first library fails to load, the second name is tried, and a failure there
		// propagates out of class initialisation.
		try {
			System.loadLibrary("NRE");
		} catch (Throwable e) {
			System.loadLibrary("XEngine");
		}
	}
	public XNativeXRView(Context context,Activity activity) {
		super(context);
		
        this.setEGLContextClientVersion(2);
        // Asks to keep the EGL context across pauses, so GL resources need not be rebuilt on
        // resume where the device allows it.
        setPreserveEGLContextOnPause(true);
        
        mActivity=activity;
        mNativePointer=initializeNative(this, mActivity,context.getAssets());
        
        setRenderer(new Renderer(){

			@Override
			public void onDrawFrame(GL10 gl) {
				// Skips native drawing once the handle has been zeroed by onDestroy.
				if(XNativeXRView.this.mNativePointer!=0){
					int result = onDrawFrameNative(XNativeXRView.this.mNativePointer);
					if(mActivity!=null){
						// The 0xff result is handled here on the GL thread, but finish() is posted
						// so that it runs on the UI thread.
						if(result == 0xff) {
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mActivity.finish();
								}
							});
						}
					}
				}
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				Log.v("test", "======================== on surface changed: " + width + " : " + height);
				onSurfaceChangedNative(mNativePointer, width, height);
			}

			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				onSurfaceCreatedNative(mNativePointer);
			}
        	
        });
        getHolder().addCallback(new SurfaceHolder.Callback(){
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
			}
			@Override
			public void surfaceChanged(SurfaceHolder holder,
					int format, int width, int height) {
			}
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Losing the surface releases the native instance, and onResume creates a new one
				// because the handle is then zero.
				onDestroy();
			}
        });
	}
	
	public void onDestroy(){
		if(mNativePointer!=0){
			onDestroyNative(mNativePointer);
			mNativePointer=0;
		}
	}
	
	public void onKeyEvent(KeyEvent event)
	{
		if(mNativePointer!=0)
		    nativeOnKeyEvent(event.getAction(), event.getKeyCode());
	}
	
	@Override
	public void onPause() {
		onPauseNative(mNativePointer);
		super.onPause();
	}
	@Override
    public void onResume() {
        // Recreates the native instance after onDestroy or surface destruction zeroed it, before
        // the GL thread and native side resume.
        if(mNativePointer==0){
            mNativePointer=initializeNative(this, mActivity,getContext().getAssets());
        }
        super.onResume();
        onResumeNative(mNativePointer);
    }

	@Override
	public void onRevCmd(String cmd) {
		if(mNativePointer!=0){
			onRevCommand(mNativePointer, cmd);
		}
	}
}
