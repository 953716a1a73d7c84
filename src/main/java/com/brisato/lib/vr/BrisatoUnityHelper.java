/*
 * Copies frames from a SurfaceTexture-backed external OES texture into a caller-supplied 2D
 * texture through a framebuffer, so a host engine can sample the result. setTextureId must run
 * first on the GL thread: it allocates the target storage, creates the framebuffer, the OES
 * texture and the SurfaceTexture, and registers this object as the frame listener.
 * onFrameAvailable only records arrival time and sets frameReady; copyTexture, called per frame on
 * the same GL thread, latches the new image, draws it, optionally reads it back for a screenshot,
 * and restores the host's framebuffer and viewport. status moves 0 (constructed), 1 (configured),
 * 2 (after a copy), 3 (destroyed).
 */
package com.brisato.lib.vr;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.brisato.lib.vr.listener.NVRScreenShotListener;
import com.brisato.lib.vr.model.BrisatoTexture2DUI;
import com.brisato.lib.vr.verify.BrisatoPluginManager;

import java.nio.IntBuffer;

public class BrisatoUnityHelper implements SurfaceTexture.OnFrameAvailableListener {

	public int textureWidth;
	public int textureHeight;

	/**
	 * Set by the constructor, so it refers to the most recently constructed helper and is null
	 * before any construction.
	 */
	public static BrisatoUnityHelper instance;

	public int textureId;
	public int oesTextureId;
	public int fboId;

	public SurfaceTexture mSurfaceTexture;

	public BrisatoTexture2DUI brisatoTexture2DUI;

	/**
	 * The -1 initializer is overwritten with 0 in the constructor, so getStatus only reports 0 to
	 * 3.
	 */
	public int status = -1;

	public BrisatoUnityHelper() {
		instance = this;
		status = 0;
	}

	public boolean frameReady = false;
	/**
	 * SurfaceTexture timestamp of the last image drawn; resetting it to 0 makes the next latched
	 * image count as new.
	 */
	public long lastTimestamp = 0;
	public long lastFrameTime = 0;

	/**
	 * SurfaceTexture transform for the current image; identity from setTextureId until the first
	 * new frame is latched.
	 */
	public float[] textureMatArray = new float[16];

	public boolean takePictureRequested = false;
	public NVRScreenShotListener screenShotListener;
	public String picturePath;


	public static BrisatoUnityHelper getInstance() {
		return instance;
	}

	public boolean copyTexture() {
		return copyTexture(false);
	}

	/**
	 * Returns true when the target texture holds the current frame, including when the image is
	 * unchanged but still fresh; returns false if no frame has arrived, setTextureId has not run,
	 * frames are stale, or the pro check fails.
	 */
	public boolean copyTexture(boolean flipY) {

		// This check applies only after initARData has been called.
		if (arDataInited && !proKeyValid) {
			Log.w("ccc", "\nWaring \nWarning \nWarning , Please Confirm You Are Using A Pro SDK !!! \n\n\n");
			return false;
		}

		if (!frameReady) {
			return false;
		}

		if (fboId == 0) {
			return false;
		} else if (textureWidth == 0) {
			return false;
		}
		if (brisatoTexture2DUI == null) {
			brisatoTexture2DUI = new BrisatoTexture2DUI(null);
		}

		// 2s 没刷新 为了避免外部 卡死
		if (System.currentTimeMillis() - lastFrameTime > 2000) {
			lastTimestamp = 0;
			frameReady = false;
			return false;
		}

		if (mSurfaceTexture != null) {
			// updateTexImage latches the newest image into the OES texture; its timestamp decides
			// whether a redraw is needed.
			mSurfaceTexture.updateTexImage();
			long timestamp = mSurfaceTexture.getTimestamp();
			// 此处应该判断 时间戳
			if (timestamp == lastTimestamp) {

				// 2s 没刷新 为了避免外部 卡死
				if (System.currentTimeMillis() - lastFrameTime > 2000) {
					return false;
				}
				// Unchanged image: the target still holds the previous copy, so it is reported as
				// valid without drawing.
				return true;
			}
			lastTimestamp = timestamp;
			mSurfaceTexture.getTransformMatrix(textureMatArray);
		}

		// Viewport and framebuffer binding are saved so the host's render state can be restored
		// after drawing.
		int[] viewport = new int[4];
		GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);

		// 备份 数据
		int[] previousFrameBuffer = new int[1];
		GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previousFrameBuffer, 0);

		// 激活FrameBuffer
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId);
		GLES20.glDisable(GLES20.GL_CULL_FACE);
		// 激活 默认buffer 状态 不必恢复
		GLES20.glBindBuffer(34962, 0);
		GLES20.glBindBuffer(34963, 0);
		// Viewport matches the target size so the drawn quad fills the whole texture.
		GLES20.glViewport(0, 0, textureWidth, textureHeight);

		// Draws the OES texture through the latest transform into fboId, whose color attachment is
		// textureId.
		brisatoTexture2DUI.drawExtTexture(-1, oesTextureId, textureMatArray, flipY);

		// Fields are copied to locals so the capture uses the request as it stood now; one request
		// yields one capture because the flag is cleared afterwards. The buffer holds one int per
		// RGBA pixel, e.g. 1920×1080 gives 2,073,600 ints, about 8.3 MB.
		if (takePictureRequested) {
			NVRScreenShotListener ls = screenShotListener;
			String path = picturePath;
			int width = textureWidth;
			int height = textureHeight;
			int texId = textureId;
			int pixelsBuffer[] = new int[width * height];
			IntBuffer pixelsBufferTmp = IntBuffer.wrap(pixelsBuffer);
			pixelsBufferTmp.position(0);

			int[] fbo = new int[1];
			GLES20.glGenFramebuffers(1, fbo, 0);
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo[0]);
			GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texId, 0);
			GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelsBufferTmp);
			GLES20.glDeleteFramebuffers(1, fbo, 0);
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
			GLES20.glDeleteFramebuffers(1, fbo, 0);
			// Encoding and writing the pixels happen on a separate thread so the GL thread is not
			// blocked.
			ScreenShotThread mThread = new ScreenShotThread(path, pixelsBuffer, width, height);

			if (ls != null) {
				mThread.setScreenShotListener(ls);
			}
			mThread.start();
			takePictureRequested = false;
		}

		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFrameBuffer[0]);
		GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);

		status = 2;
		return true;
	}

	/**
	 * Must run on the GL thread that created these objects. textureId is not deleted because the
	 * caller supplied it.
	 */
	public void destroy() {
		frameReady = false;
		takePictureRequested = false;
		if (fboId > 0) {
			GLES20.glDeleteFramebuffers(1, new int[] { fboId }, 0);
			fboId = 0;
		}
		if (brisatoTexture2DUI != null) {
			brisatoTexture2DUI.unBind();
			brisatoTexture2DUI = null;
		}

		if (oesTextureId > 0) {
			GLES20.glDeleteTextures(1, new int[] { oesTextureId }, 0);
			oesTextureId = 0;
		}
		if (mSurfaceTexture != null) {
			mSurfaceTexture.release();
			mSurfaceTexture = null;
		}
		status = 3;

	}

	/**
	 * 截屏
	 */
	public void doTakePicture(NVRScreenShotListener screenShotListener, String filePath) {

		// The request is served by the next copyTexture call that draws a new frame; calling again
		// before that replaces the listener and path.
		this.screenShotListener = screenShotListener;
		takePictureRequested = true;
		this.picturePath = filePath;

	}

	public int getOESTextureId() {
		return oesTextureId;
	}

	public int getStatus() {

		return status;
	}

	public SurfaceTexture getSurfaceTexture() {
		return mSurfaceTexture;
	}

	public boolean arDataInited;
	public boolean proKeyValid;

	/**
	 * proKeyValid is read once here; later changes in the plugin manager are not seen by
	 * copyTexture.
	 */
	public void initARData() {
		arDataInited = true;
		proKeyValid = BrisatoPluginManager.getInstance().isProKeyStore();
	}

	// 每收到一帧
	@Override
	public void onFrameAvailable(SurfaceTexture mSurfaceTexture) {

		// Timestamp used by copyTexture's two-second staleness check.
		lastFrameTime = System.currentTimeMillis();
		frameReady = true;
	}

	/**
	 * @param textureId
	 *            unity UI 宿主 ID
	 * @param width
	 * @param height
	 * 
	 * @return
	 */
	public boolean setTextureId(int textureId, int width, int height) {
		// Must run on the GL thread with the host's texture. Reallocates its storage as
		// width×height RGBA, discarding previous contents, and always returns true.
		textureWidth = width;
		textureHeight = height;
		this.textureId = textureId;

		// 配置渲染目标 还给unity
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, textureWidth, textureHeight, 0, GLES20.GL_RGBA,
				GLES20.GL_UNSIGNED_BYTE, null);
		int[] fb = new int[1];
		GLES20.glGenFramebuffers(1, fb, 0);
		fboId = fb[0];

		// 配置 FBO
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);
		GLES20.glClear(16384);
		// 恢复默认
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		// 配置 数据源
		oesTextureId = NVRUtils.createOESTextureID();
		// A producer writes into this SurfaceTexture via getSurfaceTexture; each new image
		// triggers onFrameAvailable.
		mSurfaceTexture = new SurfaceTexture(oesTextureId);
		mSurfaceTexture.setOnFrameAvailableListener(this);

		Matrix.setIdentityM(textureMatArray, 0);
		status = 1;
		return true;

	}

	/**
	 * Forces copyTexture to wait for a fresh onFrameAvailable and to treat the next latched image
	 * as new.
	 */
	public void stop() {
		lastTimestamp = 0;
		frameReady = false;
	}

}
