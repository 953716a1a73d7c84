/*
 * Loads a notification view from a jar on the system partition and mirrors what it draws into a
 * GL_TEXTURE_2D that Unity supplies. The view draws into a SurfaceTexture backed by an OES
 * texture. copyTexture then draws that OES texture through a framebuffer whose colour attachment
 * is Unity's texture. Unity drives everything through sendCmd with integer command ids and
 * comma-separated parameters, and reads progress back through the shared status field.
 * initActivity must come first, then CMD_ID_INIT before any copy, then CMD_ID_DESTROY. GL work
 * runs on the calling thread, while changes to the view hierarchy are posted to the UI thread.
 */
package com.brisato.lib.vr.unity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.brisato.lib.vr.NVRUtils;
import com.brisato.lib.vr.model.BrisatoTexture2DUI;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import x.core.ui.view.XAndroidView;

public class BrisatoUnityNotification implements
		ViewTreeObserver.OnPreDrawListener {

	/**
	 * The jar is looked up at JAR_PATH + File.separator + JAR_NAME, and JAR_CLASSNAME is the class
	 * loaded from it.
	 */
	public static final String JAR_NAME = "notificationbar.jar";
	public static final String JAR_PATH = "system/etc/notification";
	public static final String JAR_CLASSNAME = "com.brisato.notificationbar.NotificationManager";

	public Activity mActivity;
	public XAndroidView mNotificationView;
	public int targetUnityTextureId;
	public int textureWidth;
	public int textureHeight;

	public SurfaceTexture mSurfaceTexture;
	/**
	 * -1 means no OES texture exists; releaseNotificationTextureId only deletes names above zero.
	 */
	public int mNotificationTextureId = -1;
	public int fboId;
	public float[] textureMatArray = new float[16];
	public BrisatoTexture2DUI brisatoTexture2DUI;
	public Class libProviderClazz;
	public Object libProviderObj;

	/**
	 * Countdown of how many more copyTexture calls will draw; init sets it to 20 and onPreDraw to
	 * 10. Starting from 20, calls draw at values 20 down to 0 (21 copies), and the next call sees
	 * -1 and returns false.
	 */
	public int needRefreshTexture = 20;

	/**
	 * Command ids understood by sendCmd(int, String).
	 */
	public static final int CMD_ID_INIT = 1;
	public static final int CMD_ID_CLICK = 2;
	public static final int CMD_ID_HOVER = 3;
	public static final int CMD_ID_COPY_TEXTURE = 4;
	public static final int CMD_ID_GET_STATUS = 5;
	public static final int CMD_ID_DESTROY = 6;

	/**
	 * -1 before anything happens, -2 when the view could not be loaded, 0 after init, 1 after a
	 * successful copy and 2 after destroy; CMD_ID_GET_STATUS returns it.
	 */
	public int status = -1;

	private BrisatoUnityNotification() {

	}

	public static BrisatoUnityNotification getInstance() {
		return SingletonInstance.instance;
	}

	/**
	 * Must run before sendCmd, because loading the view needs mActivity for its private dex
	 * directory and as the constructor argument.
	 */
	public void initActivity(Activity mActivity) {
		this.mActivity = mActivity;
		getNotificationView();
	}

	/**
	 * Lazily builds the view once: optimized dex goes to the app-private "outdex" directory, and
	 * the loaded class needs a public constructor taking a Context plus a no-argument
	 * getXAndroidView. If the jar is missing or any reflective step throws, the view stays null
	 * and status becomes -2, so later calls retry the whole load.
	 */
	public XAndroidView getNotificationView() {
		if (mNotificationView == null) {
			File file = new File(JAR_PATH + File.separator + JAR_NAME);
			if (file.exists()) {
				File outDex = mActivity.getDir("outdex", Context.MODE_PRIVATE);
				DexClassLoader classLoader = new DexClassLoader(
						file.getAbsolutePath(), outDex.getAbsolutePath(), null,
						mActivity.getClassLoader());

				try {
					libProviderClazz = classLoader.loadClass(JAR_CLASSNAME);
					Constructor c = libProviderClazz
							.getConstructor(Context.class);
					libProviderObj = c.newInstance(mActivity);

					Method M = libProviderClazz
							.getDeclaredMethod("getXAndroidView");
					mNotificationView = (XAndroidView) M
							.invoke(libProviderObj);
					if (mNotificationView != null) {
						mNotificationView.setActvity(mActivity);
						Log.d("ccc", "load notification view succ !");
					} else {
						Log.e("ccc", "mNotificationView is null !!!!");
					}
				} catch (Exception e) {
					Log.e("ccc", "Why NotificationManager is wrong!!" + e.toString());
				}
			}
		}

		if (mNotificationView == null) {
			status = -2;
		}
		return mNotificationView;
	}

	private void testMediaPlayer() {
		final MediaPlayer mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource("sdcard/2dnormal.mp4");
			mPlayer.setSurface(new Surface(mSurfaceTexture));
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.e("ccc", "onError--->" + what + "," + extra);
					return false;
				}
			});
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					Log.d("ccc", "--------------------play");
					mp.start();
				}
			});
			mPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void testToastView() {
		Toast toast = Toast.makeText(mActivity.getApplicationContext(),
				"ABCDEFGHIJK", Toast.LENGTH_SHORT);
		View v = toast.getView();
		v.measure(0, 0);
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		Surface surface = new Surface(mSurfaceTexture);
		try {
			Canvas canvas = surface.lockCanvas(null);
			v.draw(canvas); // 把图像绘画到surface中
			surface.unlockCanvasAndPost(canvas);
		} catch (Exception e) {
			Log.e("ccc", "lockCanvas threw exception");
		}
	}

	/**
	 * Detaches the view, calls the provider's "unbandregist" reflectively and drops the provider
	 * references. mNotificationView becomes null only inside the posted UI runnable, and only if
	 * the view had a parent.
	 */
	private void releaseNotificationView() {
		if (mNotificationView != null) {
			mNotificationView.removeSurface();

			if (libProviderClazz != null && libProviderObj != null) {
				try {
					Method M = libProviderClazz
							.getDeclaredMethod("unbandregist");
					if (M != null) {
						M.invoke(libProviderObj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				libProviderObj = null;
				libProviderClazz = null;
			}

			if (mActivity != null) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mNotificationView != null
								&& mNotificationView.getParent() != null) {
							ViewGroup vp = (ViewGroup) mNotificationView
									.getParent();
							vp.removeView(mNotificationView);
							mNotificationView = null;
						}
					}
				});
			}
		}
	}

	private void releaseNotificationTextureId() {
		if (mNotificationTextureId > 0) {
			GLES20.glDeleteTextures(1, new int[] { mNotificationTextureId }, 0);
			mNotificationTextureId = -1;
		}
	}

	/**
	 * Requires targetUnityTextureId, textureWidth and textureHeight to be set already.
	 * glTexImage2D with null data only allocates storage. The clear runs while the framebuffer is
	 * bound, so it clears Unity's texture.
	 */
	private void init() {

		// 为Unity传入的纹理(GL_TEXTURE_2D)分配存储空间
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, targetUnityTextureId);

		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
				textureWidth, textureHeight, 0, GLES20.GL_RGBA,
				GLES20.GL_UNSIGNED_BYTE, null);

		// 创建FrameBuffer
		int fboIds[] = new int[1];
		GLES20.glGenFramebuffers(1, fboIds, 0);
		fboId = fboIds[0];
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId);
		// 把Unity纹理设置成FrameBuffer的颜色附件，作为渲染目标
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
				GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
				targetUnityTextureId, 0);
		// 清空FrameBuffer的颜色
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		// 解绑FrameBuffer
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		// 解绑纹理
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		// 创建用于SurfaceTexture的纹理
		mNotificationTextureId = NVRUtils.createOESTextureID();
		// The SurfaceTexture's default buffer size matches the target texture, so the view's
		// frames arrive at the size copyTexture draws into.
		mSurfaceTexture = new SurfaceTexture(mNotificationTextureId);
		mSurfaceTexture.setDefaultBufferSize(textureWidth, textureHeight);
		Matrix.setIdentityM(textureMatArray, 0);

		if (mNotificationView != null) {
			mNotificationView.setEatKeyEvent(true);
			// Every redraw of the view calls onPreDraw, which refills the countdown so copies
			// resume after the view changes.
			mNotificationView.setOnPreDrawListener(this);
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mNotificationView.setSurfaceTexture(mSurfaceTexture);
					if (mNotificationView.getParent() == null) {
						mActivity.addContentView(mNotificationView,
								new FrameLayout.LayoutParams(textureWidth, textureHeight));
					} else {
						mNotificationView.invalidate();
					}
				}
			});
		}
		needRefreshTexture = 20;
	}

	/**
	 * Returns false until init has produced a framebuffer and a width, and again once the
	 * countdown has run out. updateTexImage latches the newest view frame into the OES texture.
	 */
	private boolean copyTexture() {
		if (fboId != 0 && textureWidth != 0) {
			if (brisatoTexture2DUI == null) {
				brisatoTexture2DUI = new BrisatoTexture2DUI(null);
			}
			if (needRefreshTexture < 0) {
				return false;
			}
			needRefreshTexture--;
			if (mSurfaceTexture != null) {
				mSurfaceTexture.updateTexImage();
			}
			int[] oldViewport = new int[4];
			// The caller's viewport and framebuffer binding are saved here and restored after the
			// draw, so Unity's render state is left as it was.
			GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, oldViewport, 0);
			int[] oldFbo = new int[1];
			GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, oldFbo, 0);
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId);

			// Culling is turned off and no vertex or index buffer stays bound while drawExtTexture
			// runs; the identity matrix from init is passed as the texture transform.
			GLES20.glDisable(GLES20.GL_CULL_FACE);
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
			GLES20.glViewport(0, 0, textureWidth, textureHeight);
			brisatoTexture2DUI.drawExtTexture(-1, mNotificationTextureId,
					textureMatArray);

			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, oldFbo[0]);
			GLES20.glViewport(oldViewport[0], oldViewport[1], oldViewport[2],
					oldViewport[3]);
			status = 1;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Releases in this order: OES texture, view, framebuffer, drawer, SurfaceTexture; a failing
	 * SurfaceTexture release is logged and the field is still cleared.
	 */
	private void destroy() {
		releaseNotificationTextureId();
		releaseNotificationView();

		if (fboId > 0) {
			GLES20.glDeleteFramebuffers(1, new int[] { fboId }, 0);
			fboId = 0;
		}
		if (brisatoTexture2DUI != null) {
			brisatoTexture2DUI.unBind();
			brisatoTexture2DUI = null;
		}

		if (mSurfaceTexture != null) {
			try {
				mSurfaceTexture.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mSurfaceTexture = null;
		}
		status = 2;
	}

	public int sendCmd(int cmdId) {
		return sendCmd(cmdId, null);
	}

	/**
	 * Only CMD_ID_COPY_TEXTURE (1 drawn, 0 not) and CMD_ID_GET_STATUS return something meaningful;
	 * every other id returns -1. INIT, CLICK and HOVER need a non-null param with enough numeric
	 * fields.
	 */
	public int sendCmd(int cmdId, String param) {
		switch (cmdId) {
		case CMD_ID_INIT: {
			if (mNotificationView == null) {
				getNotificationView();
			}
			// For example "7,1024,512" sets texture id 7, width 1024 and height 512.
			String[] paramArrays = param.split(",");
			targetUnityTextureId = Integer.valueOf(paramArrays[0]);
			textureWidth = Integer.valueOf(paramArrays[1]);
			textureHeight = Integer.valueOf(paramArrays[2]);
			init();
			status = 0;
			break;
		}
		case CMD_ID_CLICK: {
			// "x,y" is parsed as two floats and passed on as lon and lat.
			String[] paramArrays = param.split(",");
			notificationOnClick(Float.valueOf(paramArrays[0]),
					Float.valueOf(paramArrays[1]));
			break;
		}
		case CMD_ID_HOVER: {
			String[] paramArrays = param.split(",");
			notificationOnHover(Float.valueOf(paramArrays[0]),
					Float.valueOf(paramArrays[1]));
			break;
		}
		case CMD_ID_COPY_TEXTURE:
			return copyTexture() ? 1 : 0;
		case CMD_ID_GET_STATUS:
			return status;
		case CMD_ID_DESTROY:
			destroy();
			break;
		default:
			break;

		}
		return -1;
	}

	@Override
	public boolean onPreDraw() {
		needRefreshTexture = 10;
		// Returning true lets the pending draw go ahead.
		return true;
	}

	private void notificationOnClick(float lon, float lat) {
		if (mNotificationView != null) {
			mNotificationView.onClick(lon, lat);
		}
	}

	private void notificationOnHover(float lon, float lat) {
		if (mNotificationView != null) {
			mNotificationView.onHover(lon, lat);
		}
	}

	/**
	 * Re-adds an already attached view with new layout parameters; the SurfaceTexture buffer and
	 * the Unity texture keep their init size.
	 */
	public void setNotificationViewSize(final int w, final int h) {
		if (mNotificationView != null && mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mNotificationView != null
							&& mNotificationView.getParent() != null) {
						ViewGroup vp = (ViewGroup) mNotificationView
								.getParent();
						vp.removeView(mNotificationView);

						mActivity.addContentView(mNotificationView,
								new FrameLayout.LayoutParams(w, h));
						mNotificationView.invalidate();
					}
				}
			});
		}
	}

	/**
	 * Holder whose static field is created when the class is first initialized, which getInstance
	 * triggers.
	 */
	public static class SingletonInstance {
		public static BrisatoUnityNotification instance = new BrisatoUnityNotification();
	}
}
