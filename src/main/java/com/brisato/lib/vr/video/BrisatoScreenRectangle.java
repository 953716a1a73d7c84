/*
 * Draws a full-screen quad with OpenGL ES 2.0 in two ways: the live camera preview, which a
 * SurfaceTexture streams into a camera texture, and a 2D texture whose id is read from the
 * BrisatoVideoCapture singleton. initGLInfo must run on the GL thread before any drawing. It
 * compiles both shader programs, can build an offscreen colour texture with a depth renderbuffer
 * and framebuffer sized to the screen, and creates the camera texture when hasCamera is set.
 * Drawing into that framebuffer is bracketed by beginOffScreenTextureDraw and
 * endOffScreenTextureDraw, and the latter draws the result to the screen through drawFBO.
 * startCameraPreview and stopCameraPreview manage the Camera, and clearInGLThread deletes the GL
 * objects.
 */
package com.brisato.lib.vr.video;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.brisato.lib.vr.BrisatoVRService;
import com.brisato.lib.vr.listener.NVRVideoCaptureListener;
import com.brisato.lib.vr.model.BrisatoShaderUtil;
import com.brisato.service.BrisatoGestureService;
import com.brisato.service.BrisatoService;

import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.List;

public class BrisatoScreenRectangle {

	/**
	 * Fragment shader for the camera texture; it samples at 1 - v, so the image is flipped
	 * vertically relative to the quad's texture coordinates, and it needs the external-image
	 * extension declared on its first line.
	 */
	public static final String FRAGMENT_SHADER_CODE_OES = "#extension GL_OES_EGL_image_external : require  \n "
			+ "precision highp float;"
			+ "varying vec2 vTextureCoord;"
			+ "uniform samplerExternalOES uTexture;"
			+ "void main() {" + "gl_FragColor = texture2D(uTexture, vec2(vTextureCoord.x,1.0-vTextureCoord.y));"
			+ "}";

	/**
	 * Vertex shader shared by both programs: it uses the layerID uniform as the z coordinate, so
	 * drawCameraBackground places its quad at -1 and drawFBO places its quad at 1.
	 */
	public static final String VERTEX_SHADER_CODE = "uniform mat4 uMVPMatrix;" + "attribute vec2 aPosition;"
			+ "attribute vec2 aTextureCoord;" + "uniform float layerID;" + "varying vec2 vTextureCoord;" + "void main() {"
			+ "gl_Position = uMVPMatrix * vec4(aPosition, layerID, 1);" + "vTextureCoord = aTextureCoord;" + "}";

	public static final String FRAGMENT_SHADER_CODE = "precision highp float;" + "varying vec2 vTextureCoord;"
			+ "uniform sampler2D uTexture;" + "void main() {"
			+ "gl_FragColor = texture2D(uTexture, vTextureCoord);" + "}";

	/**
	 * Same strip as SCREEN_RECTANGLE_COORDS, but y reaches ±1.125, which is 12.5% past the top and
	 * bottom edges of clip space.
	 */
	public final static float[] SCREEN_RECTANGLE_COORDS_CAMERA = { -1.0f, -1.125f, 1.0f, -1.125f, -1.0f, 1.125f, 1.0f,
			1.125f, };

	/**
	 * Order is bottom-left, bottom-right, top-left, top-right, which GL_TRIANGLE_STRIP with 4
	 * vertices turns into two triangles covering the rectangle.
	 */
	public final static float[] SCREEN_RECTANGLE_COORDS = { -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f, };
	/**
	 * x spans only -0.5 to 0.5, which is the middle half of the viewport width.
	 */
	public final static float[] HALF_SCREEN_RECTANGLE_COORDS = { -0.5f, -1.0f, 0.5f, -1.0f, -0.5f, 1.0f, 0.5f, 1.0f, };

	public final static float[] SCREEN_RECTANGLE_TEXTURE_COORDS = { 0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f, };

	/**
	 * u runs from 0 to 0.5, so only the left half of the texture is sampled.
	 */
	public final static float[] HALF_SCREEN_RECTANGLE_TEXTURE_COORDS = { 0f, 0f, 0.5f, 0f, 0f, 1f, 0.5f, 1f, };

	/**
	 * Built once when the class loads and shared by every instance.
	 */
	public final static FloatBuffer SCREEN_CAMERA_RECTANGLE_VERTEX_BUFFER = BrisatoShaderUtil.createFloatBuffer(SCREEN_RECTANGLE_COORDS_CAMERA);

	public final static FloatBuffer SCREEN_RECTANGLE_VERTEX_BUFFER = BrisatoShaderUtil.createFloatBuffer(SCREEN_RECTANGLE_COORDS);

	public final static FloatBuffer HALF_SCREEN_RECTANGLE_VERTEX_BUFFER = BrisatoShaderUtil.createFloatBuffer(HALF_SCREEN_RECTANGLE_COORDS);
	
	public final static FloatBuffer SCREEN_RECTANGLE_TEXTURE_BUFFER = BrisatoShaderUtil.createFloatBuffer(SCREEN_RECTANGLE_TEXTURE_COORDS);

	public final static FloatBuffer HALF_SCREEN_RECTANGLE_TEXTURE_BUFFER = BrisatoShaderUtil.createFloatBuffer(HALF_SCREEN_RECTANGLE_TEXTURE_COORDS);

	/**
	 * Locations in the camera (OES) program, filled by initGL; the unsuffixed set below belongs to
	 * the 2D program.
	 */
	public int m_TexLocation_OES;
	public int m_LayerIDLocation_OES;
	public int mAPosition_OES;
	public int mATextureCoord_OES;
	public int mUMVPMatrixHandle_OES;

	public int m_TexLocation;
	public int m_LayerIDLocation;
	public int mAPosition;
	public int mATextureCoord;
	public int mUMVPMatrixHandle;
	
	/**
	 * Zero means no camera texture exists; drawCameraBackground and clearInGLThread test this
	 * before using it.
	 */
	public int m_CameraTextureID = 0;
	public Camera camera;
	public SurfaceTexture surfaceTexture;
	public int mWidth, mHeight;

	public boolean hasCamera = false;

	public int program_OES, program;

	/**
	 * Static, so each constructor call replaces the shared matrix with a fresh identity; used as
	 * the MVP matrix, it makes the quad coordinates clip-space coordinates directly.
	 */
	public static float[] mIdentityMatrix;

	public boolean initedGLInfo = false;

	/**
	 * Makes no GL calls; the GL objects are created later by initGLInfo on the GL thread.
	 */
	public BrisatoScreenRectangle(boolean hasCamera, int width, int height) {
		mIdentityMatrix = new float[16];
		Matrix.setIdentityM(mIdentityMatrix, 0);
		this.mWidth = width;
		this.mHeight = height;
		this.hasCamera = hasCamera;
		initedGLInfo = false;

		// Field initializers run before the constructor body, so these values replace the 1280x720
		// defaults declared below.
		int[] wh = BrisatoVideoCapture.getInstance().getVideoWidthHeight();
		videoWidth = wh[0];
		videoHeight = wh[1];

		Log.e("ccc", "BrisatoScreenRectangle: VideoWidthHeight: " + Arrays.toString(wh));
	}

	public int videoWidth = 1280;
	public int videoHeight = 720;

	public static final int BEST_PREVIEW_WIDTH = 1280;
	public static final int BEST_PREVIEW_HEIGHT = 720;

	/**
	 * Returns the first size whose width is 1280, whatever its height, else the first wider size
	 * whose height is exactly 720, else 1280x720 itself. Example: for [1920x1080, 1440x720,
	 * 1280x960], the first size fails both tests, so the loop stops at 1440x720 before reaching
	 * 1280x960.
	 */
	private int[] chooseBestSize(List<Camera.Size> sizeList) {
		int[] best = { BEST_PREVIEW_WIDTH, BEST_PREVIEW_HEIGHT };
		for (Camera.Size s : sizeList) {
			if (s.width == BEST_PREVIEW_WIDTH) {
				best[0] = s.width;
				best[1] = s.height;
				break;
			} else if (s.width > BEST_PREVIEW_WIDTH && s.height == BEST_PREVIEW_HEIGHT) {
				best[0] = s.width;
				best[1] = s.height;
				break;
			}
		}

		return best;
	}

	/**
	 * Generates the camera texture on target 0x8D65 with linear filtering and edge clamping, then
	 * wraps it in a SurfaceTexture that startCameraPreview hands to the camera as its preview
	 * target.
	 */
	private void createCameraID() {
		int[] videoTexture = new int[1];
		GLES20.glGenTextures(1, videoTexture, 0);
		GLES20.glBindTexture(0x8D65, videoTexture[0]);
		GLES20.glTexParameterf(0x8D65, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(0x8D65, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		// 设置边缘拉伸
		GLES20.glTexParameterf(0x8D65, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameterf(0x8D65, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		m_CameraTextureID = videoTexture[0];
		surfaceTexture = new SurfaceTexture(m_CameraTextureID);
	}

	public int mOffScreenTexture;
	public int mFrameBufferID;
	public int mRenderBuffer;

	/**
	 * Attaches the offscreen texture as colour and the renderbuffer as depth, so createTexture and
	 * createRenderBuffer must run first, as initGLInfo does; it unbinds at the end so later
	 * drawing still goes to the screen.
	 */
	private void createFrameBuffer() {
		int[] frameBuf = new int[1];
		GLES20.glGenFramebuffers(1, frameBuf, 0);
		mFrameBufferID = frameBuf[0];
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBufferID);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
				mOffScreenTexture, 0);
		GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER,
				mRenderBuffer);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}

	private void createRenderBuffer(int w, int h) {
		int[] renderBuf = new int[1];
		GLES20.glGenRenderbuffers(1, renderBuf, 0);
		int renderBuffer = renderBuf[0];
		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderBuffer);
		// 16-bit depth storage with the same size as the colour texture that shares the
		// framebuffer.
		GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, w, h);
		mRenderBuffer = renderBuffer;
		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
	}

	/**
	 * Allocates an empty RGBA texture of w by h for the framebuffer's colour attachment and stores
	 * its id in mOffScreenTexture.
	 */
	private void createTexture(int w, int h) {
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		int texID = textures[0];
		// 绑定贴图
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texID);
		// 创建贴图，但不填充数据（data为null）
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w, h, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		// 纹理缩小
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
		// 纹理放大
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		// 设置UV
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_MIRRORED_REPEAT);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_MIRRORED_REPEAT);

		mOffScreenTexture = texID;

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

		// Passes the new texture id to the capture singleton as the second argument of
		// setBufferId.
		BrisatoVideoCapture.getInstance().setBufferId(-1, mOffScreenTexture);
	}

	/**
	 * Both programs share the vertex shader and differ only in sampler type; no uniform values are
	 * set here, only locations cached for the draw methods, and a GL context must be current.
	 */
	private void initGL() {
		program = BrisatoShaderUtil.createProgram(VERTEX_SHADER_CODE, FRAGMENT_SHADER_CODE);
		GLES20.glUseProgram(program);
		mUMVPMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
		m_TexLocation = GLES20.glGetUniformLocation(program, "uTexture");
		m_LayerIDLocation = GLES20.glGetUniformLocation(program, "layerID");
		mAPosition = GLES20.glGetAttribLocation(program, "aPosition");
		mATextureCoord = GLES20.glGetAttribLocation(program, "aTextureCoord");
		GLES20.glUseProgram(0);

		program_OES = BrisatoShaderUtil.createProgram(VERTEX_SHADER_CODE, FRAGMENT_SHADER_CODE_OES);
		GLES20.glUseProgram(program_OES);
		mUMVPMatrixHandle_OES = GLES20.glGetUniformLocation(program_OES, "uMVPMatrix");
		m_TexLocation_OES = GLES20.glGetUniformLocation(program_OES, "uTexture");
		m_LayerIDLocation_OES = GLES20.glGetUniformLocation(program_OES, "layerID");
		mAPosition_OES = GLES20.glGetAttribLocation(program_OES, "aPosition");
		mATextureCoord_OES = GLES20.glGetAttribLocation(program_OES, "aTextureCoord");
		GLES20.glUseProgram(0);
	}

	/** 绑定FBO，让FBO创建并维护FrameBuffer使它渲染到FBO而不是屏幕 */
	public void beginOffScreenTextureDraw() {
		// 绑定FrameBufferID
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBufferID);

		// A failed completeness check is only logged; the framebuffer stays bound and drawing goes
		// on.
		if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
			Log.e("ccc", "glCheckFramebufferStatus error");
		}
	}

	/** 结束FBO渲染，还原渲染到屏幕，并画到屏幕上面 */
	public void endOffScreenTextureDraw() {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		// 恢复到原屏幕渲染的背景色
		GLES20.glClearColor(0, 0, 0, 1.0f);
		// 恢复ViewPort的位置
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		// Uses the width and height given to the constructor, the same size used for the offscreen
		// attachments.
		GLES20.glViewport(0, 0, mWidth, mHeight);

		// 在反渲染纹理到屏幕
		drawFBO(false, false);
	}
	
	public int getFrameBufferID() {
		return mFrameBufferID;
	}

	/**
	 * Deletes each GL object whose id is positive, then releases the SurfaceTexture; the GL calls
	 * need the context current, as the name says.
	 */
	public void clearInGLThread() {
		if (m_CameraTextureID > 0)
			GLES20.glDeleteTextures(1, new int[] { m_CameraTextureID }, 0);

		if (mOffScreenTexture > 0)
			GLES20.glDeleteTextures(1, new int[] { mOffScreenTexture }, 0);

		if (mFrameBufferID > 0)
			GLES20.glDeleteFramebuffers(1, new int[] { mFrameBufferID }, 0);

		if (mRenderBuffer > 0)
			GLES20.glDeleteRenderbuffers(1, new int[] { mRenderBuffer }, 0);

		if (program > 0)
			GLES20.glDeleteProgram(program);

		if (program_OES > 0)
			GLES20.glDeleteProgram(program_OES);

		if (surfaceTexture != null) {
			surfaceTexture.release();
			surfaceTexture = null;
		}
	}

	/**
	 * 渲染摄像头背景
	 * */
	public void drawCameraBackground() {
		// Without a camera nothing is drawn, so the layer behind the video stays as last cleared.
		if (hasCamera == false) {
			return;
		}
		if (surfaceTexture != null && m_CameraTextureID != 0) {
			if (surfaceTexture != null) {
				try {
					// Latches the newest camera frame into the camera texture; a failure is
					// printed and the previous frame is drawn instead.
					surfaceTexture.updateTexImage();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			GLES20.glUseProgram(program_OES);
			GLES20.glUniformMatrix4fv(mUMVPMatrixHandle_OES, 1, false, mIdentityMatrix, 0);

			// Client-side arrays with 2 floats per vertex and stride 0, meaning tightly packed.
			GLES20.glVertexAttribPointer(mAPosition_OES, 2, GLES20.GL_FLOAT, false, 0, SCREEN_RECTANGLE_VERTEX_BUFFER);
			GLES20.glVertexAttribPointer(mATextureCoord_OES, 2, GLES20.GL_FLOAT, false, 0,
					SCREEN_RECTANGLE_TEXTURE_BUFFER);
			GLES20.glEnableVertexAttribArray(mAPosition_OES);
			GLES20.glEnableVertexAttribArray(mATextureCoord_OES);
			
			// 摄像头画面图层在最底层，ID为-1
			GLES20.glUniform1f(m_LayerIDLocation_OES, -1.0f);
			GLES20.glUniform1i(m_TexLocation_OES, 0);

			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(0x8D65, m_CameraTextureID);
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

			GLES20.glDisableVertexAttribArray(mAPosition_OES);
			GLES20.glDisableVertexAttribArray(mATextureCoord_OES);

			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
			GLES20.glUseProgram(0);
		}
	}

	public void drawFBO(boolean useHalfTextureCoords, boolean useHalfVertex) {
		// A negative id means no source texture is available, so nothing is drawn and the GL state
		// is left untouched.
		int texId = BrisatoVideoCapture.getInstance().getColorBufferId();
		if (texId < 0) {
			Log.e("ccc", "----drawFBO error, texId < 0 !!!!");
			return;
		}

		// Blending is on only for this draw, so the source's alpha mixes it with what is already
		// in the framebuffer, such as the camera background; it is disabled again at the end.
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		GLES20.glUseProgram(program);
		GLES20.glUniformMatrix4fv(mUMVPMatrixHandle, 1, false, mIdentityMatrix, 0);
		GLES20.glVertexAttribPointer(mAPosition, 2, GLES20.GL_FLOAT, false, 0,
				useHalfVertex ? HALF_SCREEN_RECTANGLE_VERTEX_BUFFER : SCREEN_RECTANGLE_VERTEX_BUFFER);

		FloatBuffer textureBuffer = null;
		int srcWidth = BrisatoVideoCapture.getInstance().getFboWidth();
		int srcHeight = BrisatoVideoCapture.getInstance().getFboHeigth();
		// Width of the source once scaled to the video height, in integer arithmetic. Example:
		// source 1920x1080 and video 960x720 give dWidth = 1920*720/1080 = 1280.
		int dWidth = srcWidth * videoHeight / srcHeight;

		if (videoWidth != srcWidth || videoHeight != srcHeight) {
			if (dWidth > videoWidth) {
				// 左右裁剪，保证视频画面比例不变
				float offsetPer = (dWidth * 0.5f - videoWidth * 0.5f) / dWidth;

				if (useHalfTextureCoords) {
					textureBuffer = getHalfTextureCoords(offsetPer);
				} else {
					textureBuffer = getFullTextureCoords(offsetPer);
				}

				GLES20.glVertexAttribPointer(mATextureCoord, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
			}

		}

		// Reached when the sizes match or the scaled source is not wider than the video; the
		// uncropped coordinates are then used.
		if (textureBuffer == null) {
			if (useHalfTextureCoords) {
				textureBuffer = HALF_SCREEN_RECTANGLE_TEXTURE_BUFFER;
			} else {
				textureBuffer = SCREEN_RECTANGLE_TEXTURE_BUFFER;
			}

			GLES20.glVertexAttribPointer(mATextureCoord, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
		}

		GLES20.glEnableVertexAttribArray(mAPosition);
		GLES20.glEnableVertexAttribArray(mATextureCoord);
		// Layer 1 places this quad at z = 1, opposite the camera quad at -1.
		GLES20.glUniform1f(m_LayerIDLocation, 1.0f);
		GLES20.glUniform1i(m_TexLocation, 0);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);

		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

		GLES20.glDisableVertexAttribArray(mAPosition);
		GLES20.glDisableVertexAttribArray(mATextureCoord);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		GLES20.glUseProgram(0);

		GLES20.glDisable(GLES20.GL_BLEND);
	}

	/**
	 * Left edge moves to the offset while the right edge stays at u = 0.5. A new buffer is
	 * allocated on each call, which drawFBO does on every frame that needs cropping.
	 */
	public FloatBuffer getHalfTextureCoords(float textureOffset) {
		float[] halfTextureCoords = { textureOffset, 0f, 0.5f, 0f, textureOffset, 1f, 0.5f, 1f, };

		return BrisatoShaderUtil.createFloatBuffer(halfTextureCoords);
	}

	/**
	 * Trims the same amount from both sides, for example 0.125 gives u from 0.125 to 0.875.
	 */
	public FloatBuffer getFullTextureCoords(float textureOffset) {
		float[] textureCoords = { textureOffset, 0f, 1 - textureOffset, 0f, textureOffset, 1f, 1 - textureOffset, 1f, };

		return BrisatoShaderUtil.createFloatBuffer(textureCoords);
	}

	public boolean isInitedGLInfo() {
		return initedGLInfo;
	}

	/**
	 * Order matters: the programs first, then the colour texture and depth renderbuffer, then the
	 * framebuffer that attaches those two ids, then the camera texture; the flag lets callers test
	 * readiness with isInitedGLInfo.
	 */
	public void initGLInfo(boolean useFrameBuffer) {
		initGL();

		if (useFrameBuffer) {
			createTexture(mWidth, mHeight);
			createRenderBuffer(mWidth, mHeight);
			createFrameBuffer();
		}

		if (hasCamera) {
			createCameraID();
		} else {
			Log.w("ccc", "Not Support Camera !!!");
		}

		initedGLInfo = true;
	}

	/**
	 * Opens the camera only while none is open and hasCamera is set; it needs surfaceTexture from
	 * initGLInfo because that becomes the preview target. startPreview runs on every call that
	 * finds a camera open.
	 */
	public void startCameraPreview() {
		int cameraId = BrisatoVideoCapture.CAMERA_ID;
		Log.d("ccc","startCameraPreview."+ Camera.getNumberOfCameras() +","+ cameraId );
		if (camera == null && hasCamera) {
			try {
				camera = Camera.open(cameraId);

				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(cameraId, info);
				Log.d("ccc", info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "Using Front Camera" : "Using Back Camera");

				camera.setPreviewTexture(surfaceTexture);
				Camera.Parameters param = camera.getParameters();
				// Requests a 30 fps preview.
				int fr = 30;
				param.setPreviewFrameRate(fr);

				List<Camera.Size> sizeList = param.getSupportedPreviewSizes();

				StringBuffer sb = new StringBuffer();
				for (Camera.Size ss : sizeList) {
					sb.append(ss.width + "*" + ss.height);
					sb.append(".");
				}
				Log.d("ccc", "camera support size : " + sb.toString());

				// setParameters can throw if the chosen size is rejected; that is caught below
				// like any other open failure.
				int[] wh = chooseBestSize(sizeList);
				param.setPreviewSize(wh[0], wh[1]);
				camera.setParameters(param);

				Camera.Size cs = camera.getParameters().getPreviewSize();
				Log.d("ccc", "preview_size : " + cs.width + "," + cs.height);

			} catch (Exception e) {
				// On any failure hasCamera is cleared, so later calls and drawCameraBackground
				// skip the camera, and a camera that did open is released.
				e.printStackTrace();
				Log.e("ccc", "camera init error, " + e.getLocalizedMessage());
				hasCamera = false;
				if (camera != null) {
					camera.release();
				}
				camera = null;
			}

			if (camera == null) {
				Log.e("ccc", "Camera open failed, please check !!!");
				return;
			}
		}

		if (camera != null) {
			camera.startPreview();
		}
	}

	/**
	 * With a camera open, teardown is posted to the UI thread and onSuccess runs there after
	 * release, so the callback arrives later; with no camera, onSuccess runs at once on the
	 * calling thread.
	 */
	public void stopCameraPreview(final NVRVideoCaptureListener videoCaptureListener) {
		Log.d("ccc","stopCameraPreview");
		if (camera != null) {
			final BrisatoVRService vrService = BrisatoVideoCapture.getInstance().getBrisatoVRService();

			vrService.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					camera.stopPreview();
					camera.setPreviewCallback(null);
					camera.release();
					camera = null;

					// 启用手势识别
					BrisatoGestureService gestureService = (BrisatoGestureService) BrisatoService.getBrisatoService(BrisatoService.TYPE.GESTURE, vrService.getContext());
					// Gesture recognition is turned on only when the gesture service reports
					// isEnable.
					if (gestureService.isEnable()) {
						gestureService.setEnableGesture(true);
					}

					if (videoCaptureListener != null)
						videoCaptureListener.onSuccess();
				}
			});


		} else {
			if (videoCaptureListener != null)
				videoCaptureListener.onSuccess();
		}
	}
}
