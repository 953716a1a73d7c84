/*
 * Sets up a second EGL rendering target that feeds a given Android Surface, alongside the EGL
 * context that is already current on the calling thread. The constructor records the current
 * display, context and draw surface, then builds an encoder context that shares objects with that
 * context, plus a window surface on the supplied Surface. Callers switch between the two targets
 * with the makeCurrent methods, present frames on the encoder target with
 * swapEncoderSurfaceBuffer, and tear the encoder target down with releaseEncoderSurface, which
 * leaves the original surface current again.
 */
package com.brisato.lib.vr.video;

import android.util.Log;
import android.view.Surface;

import app.text.StringUtil;

import com.brisato.lib.vr.BrisatoVR;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class BrisatoWindowSurface {

	public static final String TAG = "ccc";

	public EGL10 mEgl;
	public EGLDisplay mEglDisplay;
	public EGLSurface mWindowSurface;
	public EGLSurface mEncoderSurface;

	public EGLContext mEglContext;
	public EGLContext mEncoderContext;
	public EGLConfig mEglEncoderConfig;

	/**
	 * Used as the attribute key when querying the current context's client version and when
	 * creating the encoder context with that same version.
	 */
	public int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

	/**
	 * Must run on a thread with a current EGL context, because display, context and draw surface
	 * are all read from the current state. Failures are only logged, so fields may hold the
	 * EGL_NO_* values. The context is created before the surface because createWindowSurface needs
	 * mEglEncoderConfig, which createEncoderContext sets.
	 */
	public BrisatoWindowSurface(EGLConfig config, Surface surface) {
		
		mEgl = (EGL10) EGLContext.getEGL();
		mEglContext = mEgl.eglGetCurrentContext();
		if (mEglContext == EGL10.EGL_NO_CONTEXT) {
			Log.e(TAG, "eglGetCurrentContext EGL_NO_CONTEXT");
		}
		mEglDisplay = mEgl.eglGetCurrentDisplay();
		if (mEglDisplay == EGL10.EGL_NO_DISPLAY) {
			Log.e(TAG, "eglGetCurrentDisplay EGL_NO_DISPLAY");
		}
		mWindowSurface = mEgl.eglGetCurrentSurface(EGL10.EGL_DRAW);
		if (mWindowSurface == EGL10.EGL_NO_SURFACE) {
			Log.e(TAG, "eglGetCurrentSurface EGL_NO_SURFACE");
		}

		mEncoderContext = createEncoderContext();
		mEncoderSurface = createWindowSurface(surface);
		if (mEncoderSurface == EGL10.EGL_NO_SURFACE) {
			Log.e(TAG, "createWindowSurface EGL_NO_SURFACE");
		}
		Log.i(TAG, "eglCreateWindowSurface: " + mEgl.eglGetError());

	}
    /**
     * Picks a config whose channel, depth and stencil sizes equal the requested ones exactly, then
     * creates a context sharing with mEglContext so textures drawn in one are usable in the other.
     * If no config matches, mEglEncoderConfig keeps its previous value.
     */
    private EGLContext createEncoderContext()
    {

		getContextConfig();

		int[] attributes={EGL10.EGL_RED_SIZE,8,EGL10.EGL_GREEN_SIZE,8,EGL10.EGL_BLUE_SIZE,8,EGL10.EGL_ALPHA_SIZE,8,EGL10.EGL_DEPTH_SIZE,16,EGL10.EGL_STENCIL_SIZE,0,EGL10.EGL_NONE};
		int numberOfConfigs[]=new int[1];
		EGLDisplay display = mEgl.eglGetCurrentDisplay();
		// First call passes a null array only to learn how many configs qualify; the second fills
		// an array of that size.
		mEgl.eglChooseConfig(display, attributes, null, 0, numberOfConfigs);
		EGLConfig[] configs = new EGLConfig[numberOfConfigs[0]];
		mEgl.eglChooseConfig(display, attributes, configs, configs.length, numberOfConfigs);
		
		
		// expected sizes are read from the odd (value) slots of the attribute list
		for (int i=0;i<configs.length;i++)
		{	
			EGLConfig c=configs[i];
			int[] a=new int[1];

			
			mEgl.eglGetConfigAttrib(display, c, EGL10.EGL_RED_SIZE, a);
			if(a[0]!=attributes[1])continue;
				
			mEgl.eglGetConfigAttrib(display, c, EGL10.EGL_GREEN_SIZE, a);
			if(a[0]!=attributes[3])continue;
			
			
			mEgl.eglGetConfigAttrib(display, c, EGL10.EGL_BLUE_SIZE, a);
			if(a[0]!=attributes[5])continue;
			
			
			mEgl.eglGetConfigAttrib(display, c, EGL10.EGL_ALPHA_SIZE, a);
			if(a[0]!=attributes[7])continue;
			
			
			mEgl.eglGetConfigAttrib(display, c, EGL10.EGL_DEPTH_SIZE, a);
			if(a[0]!=attributes[9])continue;
			
			mEgl.eglGetConfigAttrib(display, c, EGL10.EGL_STENCIL_SIZE, a);
			if(a[0]!=attributes[11])continue;
			
			mEglEncoderConfig=c;
			
			
			int[] value=new int[1];
			mEgl.eglGetConfigAttrib(mEgl.eglGetCurrentDisplay(), mEglEncoderConfig, EGL10.EGL_CONFIG_ID, value);
			BrisatoVR.logDebug("Find New Context Config :" + value[0]);
			break;
		}
		// The new context is given the same client version as the current one, so both contexts
		// support the same GLES API.
		int[] android_version=new int[1];
		mEgl.eglQueryContext(mEgl.eglGetCurrentDisplay(), mEglContext, EGL_CONTEXT_CLIENT_VERSION, android_version);
		BrisatoVR.logDebug("createEncoderContext====ClientVersion is "+ android_version[0]);
		
		int[] contextAttributes = {  EGL_CONTEXT_CLIENT_VERSION,android_version[0],EGL10.EGL_NONE };
		EGLContext encoderContext = mEgl.eglCreateContext(mEglDisplay, mEglEncoderConfig, mEglContext, contextAttributes);
		return encoderContext;
	}
    
    /**
     * Finds the config of the current context by its config id, falling back to the draw surface's
     * id when the context reports 0. Returns null if the context query fails or no listed config
     * has that id. Scans at most 1024 configs.
     */
    private EGLConfig getContextConfig() {
	    EGLConfig[] configs = new EGLConfig[1024];
	
	    
	    EGL10 mEgl = (EGL10) EGLContext.getEGL();
	    EGLContext context = mEgl.eglGetCurrentContext();
	    int [] cid=new int[1];
	    
	   
	    if (mEgl.eglQueryContext(mEgl.eglGetCurrentDisplay(), context, EGL10.EGL_CONFIG_ID, cid) == false)
	    {
	    	Log.e(TAG, "EGLConfig: eglQueryContext->ConifgId failed !!!!");
	    	return null;
	    }
	    
	    StringUtil.logBuilderInt(new StringBuilder("EGLConfig: eglQueryContext->GetConfigId="), cid[0], "");
	    
	   
	    if (cid[0] == 0)
	    {
	    	if (mEgl.eglQuerySurface(mEgl.eglGetCurrentDisplay(), mEgl.eglGetCurrentSurface(EGL10.EGL_DRAW), EGL10.EGL_CONFIG_ID, cid)==false)
		    	Log.e(TAG, "EGLConfig: eglQuerySurface->ConifgId failed !!!!");
	    	else
	    		Log.e(TAG, "EGLConfig: eglQuerySurface->GetConfigId=" + cid[0]);

	    }

	    int[] numConfigs = new int[1];
	    mEgl.eglGetConfigs(mEgl.eglGetCurrentDisplay(), configs, 1024, numConfigs);
	    EGLConfig chossed=null;
	    StringBuffer sb=new StringBuffer();
	    for (int i = 0; i < numConfigs[0]; ++i)
	    {
	    	int[] value2=new int[1];
	    	int[] value3=new int[1];
	    	
	    	mEgl.eglGetConfigAttrib(mEgl.eglGetCurrentDisplay(), configs[i], EGL10.EGL_CONFIG_ID, value2);
	    	// Each line is "id->" plus the id, followed by the six sizes with no separators; id 5
	    	// with 8,8,8,8,24,8 prints "id->58888248".
	    	sb.append("\nEGLConfig: id->" +value2[0]);
	    	mEgl.eglGetConfigAttrib(mEgl.eglGetCurrentDisplay(), configs[i], EGL10.EGL_RED_SIZE, value3);
	    	sb.append(""+value3[0]);
	    	mEgl.eglGetConfigAttrib(mEgl.eglGetCurrentDisplay(), configs[i], EGL10.EGL_GREEN_SIZE, value3);
	    	sb.append(""+value3[0]);
	    	mEgl.eglGetConfigAttrib(mEgl.eglGetCurrentDisplay(), configs[i], EGL10.EGL_BLUE_SIZE, value3);
	    	sb.append(""+value3[0]);
	    	mEgl.eglGetConfigAttrib(mEgl.eglGetCurrentDisplay(), configs[i], EGL10.EGL_ALPHA_SIZE, value3);
			sb.append(""+value3[0]);
	    	mEgl.eglGetConfigAttrib(mEgl.eglGetCurrentDisplay(), configs[i], EGL10.EGL_DEPTH_SIZE, value3);
			sb.append(""+value3[0]);
	    	mEgl.eglGetConfigAttrib(mEgl.eglGetCurrentDisplay(), configs[i], EGL10.EGL_STENCIL_SIZE, value3);
			sb.append(""+value3[0]);
			
	    	sb.append("\n");
	    	if (value2[0] == cid[0])
	    	{
		    	StringUtil.logBuilderInt(new StringBuilder("EGLConfig: eglGetConfigAttrib find config id = "), value2[0], "");
		    	chossed = configs[i];
		    	break;
	    	}
	    }
	    
	    
	    Log.d("ccc", sb.toString());

	    if (chossed == null)
	    {
	    	return null;
	    }

		int[] value=new int[1];

		mEgl.eglGetConfigAttrib(mEgl.eglGetCurrentDisplay(), chossed, EGL10.EGL_DEPTH_SIZE, value);
		int depthSize = value[0];
		mEgl.eglGetConfigAttrib(mEgl.eglGetCurrentDisplay(), chossed, EGL10.EGL_RED_SIZE, value);
		int r = value[0];
		mEgl.eglGetConfigAttrib(mEgl.eglGetCurrentDisplay(), chossed, EGL10.EGL_GREEN_SIZE, value);
		int g = value[0];
		mEgl.eglGetConfigAttrib(mEgl.eglGetCurrentDisplay(), chossed, EGL10.EGL_BLUE_SIZE, value);
		int b = value[0];
		mEgl.eglGetConfigAttrib(mEgl.eglGetCurrentDisplay(), chossed, EGL10.EGL_ALPHA_SIZE, value);
		int a = value[0];
		mEgl.eglGetConfigAttrib(mEgl.eglGetCurrentDisplay(), chossed, EGL10.EGL_STENCIL_SIZE, value);
		int stencilSize = value[0];
		
		BrisatoVR.logDebug("EGLConfig: Context Config : R"+r+""+g+""+b+""+a+""+depthSize+""+stencilSize);
	    return chossed;
	    }
	
    /**
     * Uses the encoder config, so it is only valid after createEncoderContext has run; no extra
     * surface attributes are passed.
     */
    public EGLSurface createWindowSurface(Surface surface)
    {
   		int[] attributes={EGL10.EGL_NONE};
   		return mEgl.eglCreateWindowSurface(mEglDisplay, mEglEncoderConfig,surface,attributes);
    }
    
    public void makeEncoderSurfaceCurrent()
    {
		if (mEgl.eglMakeCurrent(mEglDisplay, mEncoderSurface, mEncoderSurface, mEncoderContext) == false)
			Log.e(TAG, "makeEncoderSurfaceCurrent eglMakeCurrent Failed !");
    }

    public void makeWindowSurfaceCurrent()
    {
		if (mEgl.eglMakeCurrent(mEglDisplay, mWindowSurface, mWindowSurface, mEglContext) == false)
			Log.e(TAG, "makeWindowSurfaceCurrent eglMakeCurrent Failed !");
    }
    
    /**
     * EGL defers destroying a surface or context that is still current; switching back to the
     * window surface at the end releases them and restores the original target.
     */
    public void releaseEncoderSurface()
    {
    	makeEncoderSurfaceCurrent();
    	mEgl.eglDestroySurface(mEglDisplay, mEncoderSurface);
    	mEgl.eglDestroyContext(mEglDisplay, mEncoderContext);
    	makeWindowSurfaceCurrent();
    }
    
    /**
     * On failure this logs only whether the pending EGL error equals EGL_SUCCESS, not the error
     * code.
     */
    public void swapEncoderSurfaceBuffer() {
    	if (mEgl.eglSwapBuffers(mEglDisplay, mEncoderSurface) == false)
			Log.i(TAG, "swapEncoderSurfaceBuffer:" + (mEgl.eglGetError() == EGL10.EGL_SUCCESS));
    }
	
}
