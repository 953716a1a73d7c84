/*
 * Holds per-eye camera state: a projection matrix and a view matrix for the left or right eye. The
 * projection comes from EyeParams FOV values (setFov, updateViewParam, setPerspectiveZ), from a
 * config-derived off-axis frustum when useCustomFrustum is set, or is copied in directly by
 * updateNativeProjection. The view combines eyeTransform, an eye offset set by setConfig or
 * updateNativeView, with the head pose via setHeadTransform or updateRotation; the latter can also
 * apply the EyeExtra rotation and position, recomputed lazily when extraDirty is set. setConfig
 * must come before setFov, which does nothing without a config, and lock/unlock freeze what
 * getView returns.
 */
package com.brisato.lib.vr;

import android.opengl.Matrix;

import com.brisato.vrconfig.NVRConfig;

import java.util.Arrays;

public class NVREye {

	public static final int EYE_LEFT = 0;

	public static final int EYE_RIGHT = 1;

	/**
	 * FOV parameters; created lazily by setFov or getPerspectiveMatrix when missing.
	 */
	public EyeParams mPara;

	public NVRConfig mConfig;

	public float[] frustum;

	public long frameId = -1;

	public float[] viewMatrix;

	/**
	 * Eye offset matrix. setConfig adds the half-IPD shift, updateNativeView overwrites it, and
	 * updateRotation with extra enabled replaces it with the extra position translation.
	 */
	public float[] eyeTransform;

	public float[] lockedViewMatrix;

	public float[] lockedIdentityView;

	/**
	 * All constructors allocate it; updateProjectionFromConfig swaps in a new array, so callers
	 * holding the old reference keep stale values.
	 */
	public float[] projectionMatrix;

	public boolean locked = false;

	public int lockedEye = 0;

	public int type = 0;

	/**
	 * Clip distances used by every projection rebuild; setPerspectiveZ changes them.
	 */
	public float near = 0.03f;

	public float far = 1000f;

	public boolean useCustomFrustum = false;

	/**
	 * eye 外部旋转
	 */
	public EyeExtra eyeExtra = new EyeExtra();
	/**
	 * Cached extra rotation, rebuilt only when extraDirty is true, so per-frame calls avoid
	 * recomputing it.
	 */
	public float[] extraRotationMatrix = new float[16];
	/**
	 * Scratch product reused each frame to avoid allocating.
	 */
	public float[] extraRotationTemp = new float[16];
	public boolean extraDirty = false;

	@SuppressWarnings("unused")
	public class EyeExtra {
		/**
		 * 标记使能
		 */
		public boolean enabled;
		/**
		 * 关联 eye
		 */
		public NVREye owner = NVREye.this;
		/**
		 * 优先于旋转X/Y/Z的自定义变换
		 */
		public float[] rotationMatrix;
		public float rotationX = 0.f;
		public float rotationY = 0.f;
		public float rotationZ = 0.f;
		public float positionX = 0.f;
		public float positionY = 0.f;
		public float positionZ = 0.f;

	}

	/**
	 * @param eye
	 *            左右眼 模式标志
	 */
	public NVREye(int eye) {
		// Projection starts as zeros until setConfig, setFov, updateViewParam or
		// updateNativeProjection fill it; mPara stays null here.
		type = eye;
		frustum = new float[6];
		viewMatrix = new float[16];
		eyeTransform = new float[16];
		lockedViewMatrix = new float[16];
		lockedIdentityView = new float[16];
		Matrix.setIdentityM(lockedIdentityView, 0);
		Matrix.setIdentityM(lockedViewMatrix, 0);

		projectionMatrix = new float[16];

	}

	/**
	 * Stores para but does not compute a projection; projectionMatrix stays zero until
	 * updateViewParam or setPerspectiveZ runs.
	 */
	public NVREye(int eye, EyeParams para) {
		type = eye;
		frustum = new float[6];
		projectionMatrix = new float[16];
		viewMatrix = new float[16];
		eyeTransform = new float[16];
		mPara = para;
		lockedViewMatrix = new float[16];
		lockedIdentityView = new float[16];
		Matrix.setIdentityM(lockedIdentityView, 0);
		Matrix.setIdentityM(lockedViewMatrix, 0);
	}

	public NVREye(int eye, boolean isUseCustomFrustum) {
		this(eye);
		useCustomFrustum = isUseCustomFrustum;
	}

	public void enableEyeExtraRotation(boolean enable) {
		eyeExtra.enabled = enable;
		extraDirty = true;
	}

	/**
	 * Builds an off-axis frustum from screen size and eye_ipd_v2, mirrored per eye. Example:
	 * screen_size_x 12, ipd 6.4 gives left eye -2.8 to 3.2 and right eye -3.2 to 2.8. Vertical
	 * bounds are ±screen_size_y/2.
	 */
	private void updateProjectionFromConfig() {
		if (mConfig == null) {
			mConfig = new NVRConfig();
		}
		if (type == EYE_LEFT) {

			mConfig.getScreen_to_lens_distance_v2();
			float camlR = -(mConfig.screen_size_x - mConfig.eye_ipd_v2) / 2.0f;
			float camR = mConfig.eye_ipd_v2 / 2.0f;

			float camt = -mConfig.screen_size_y / 2.0f;
			float camb = mConfig.screen_size_y / 2.0f;

			projectionMatrix = buildFrustumMatrix(camlR, camR, camt, camb, near, far);

		} else {

			mConfig.getScreen_to_lens_distance_v2();
			float camlR = -(mConfig.eye_ipd_v2) / 2.0f;
			float camR = (mConfig.screen_size_x - mConfig.eye_ipd_v2) / 2.0f;

			float camt = -mConfig.screen_size_y / 2.0f;
			float camb = mConfig.screen_size_y / 2.0f;

			projectionMatrix = buildFrustumMatrix(camlR, camR, camt, camb, near, far);

		}
	}

	/**
	 * Column-major perspective matrix as used by OpenGL; unset entries stay 0, including proj[15].
	 * Example: left -1, right 1, near 0.03 gives proj[0] = 0.03 and proj[8] = 0. Equal left and
	 * right, top and bottom, or near and far divide by zero.
	 */
	public static float[] buildFrustumMatrix(float left, float right, float bottom, float top, float near, float far) {
		float[] proj = new float[16];
		proj[0] = 2.0f * near / (right - left);
		proj[8] = (right + left) / (right - left);
		proj[5] = 2.0f * near / (top - bottom);
		proj[9] = (top + bottom) / (top - bottom);
		proj[10] = (far + near) / (near - far);
		proj[14] = 2.0f * far * near / (near - far);
		proj[11] = -1.f;
		return proj;
	}

	/**
	 * Setters only store values and mark extraDirty; they take effect on the next updateRotation
	 * while extra is enabled.
	 */
	public void setEyeExtraPosition(float eyeExtraPositionX, float eyeExtraPositionY, float eyeExtraPositionZ) {
		eyeExtra.positionX = eyeExtraPositionX;
		eyeExtra.positionY = eyeExtraPositionY;
		eyeExtra.positionZ = eyeExtraPositionZ;
		extraDirty = true;
	}

	public void setEyeExtraRotation(float x, float y, float z) {
		this.eyeExtra.rotationX = x;
		this.eyeExtra.rotationY = y;
		this.eyeExtra.rotationZ = z;
		extraDirty = true;
	}

	public void setEyeExtraRotationX(float x) {
		this.eyeExtra.rotationX = x;
		extraDirty = true;
	}

	public void setEyeExtraRotationY(float y) {
		this.eyeExtra.rotationY = y;
		extraDirty = true;
	}

	public void setEyeExtraRotationZ(float z) {
		this.eyeExtra.rotationZ = z;
		extraDirty = true;
	}

	/**
	 * Keeps the caller's array by reference; while non-null it overrides the X/Y/Z angles.
	 */
	public void setEyeRotationMatrix(float[] endRotation) {
		eyeExtra.rotationMatrix = endRotation;
		extraDirty = true;
	}

	public float[] getFrustum() {
		return frustum;
	}

	/**
	 * Builds a projection only when projectionMatrix is null, which no constructor leaves it;
	 * otherwise returns the current array as it is.
	 */
	public float[] getPerspectiveMatrix() {
		if (projectionMatrix == null) {
			if (mPara == null) {
				mPara = new EyeParams();
			}
			projectionMatrix = new float[16];
			if (useCustomFrustum) {
				updateProjectionFromConfig();
			} else {
				mPara.toPerspective(near, far, projectionMatrix, 0);
			}
		}
		return projectionMatrix;
	}

	public float[] getPerspectiveZ() {
		return new float[] { near, far };
	}

	public int getType() {
		return type;
	}

	/**
	 * While locked, a left lock returns the snapshot taken in lock, and any other lockedEye
	 * returns the identity.
	 */
	public float[] getView() {
		if (locked) {
			if (lockedEye == EYE_LEFT) {
				return lockedViewMatrix;
			} else {
				return lockedIdentityView;
			}
		}
		return viewMatrix;

	}

	/**
	 * Locks the view matrix; for the left eye the current view is copied, otherwise the identity view is used
	 * 
	 * @param type
	 *            the eye to lock to
	 */
	public void lock(int type) {
		// The copy keeps later writes to viewMatrix from changing the frozen left-eye view; for
		// other eyes the old snapshot is kept but not returned.
		this.locked = true;
		lockedEye = type;
		if (lockedEye == EYE_LEFT) {
			// 这里复制一份
			lockedViewMatrix = Arrays.copyOf(viewMatrix, 16);
		}
	}

	/**
	 * Both eyes read the left-eye FOV values. The left eye is translated by +eye_ipd/2 on X and
	 * the right by -eye_ipd/2.
	 */
	public void setConfig(NVRConfig model) {

		mConfig = model;
		eyeTransform[0] = 1;
		eyeTransform[5] = 1;
		eyeTransform[10] = 1;
		eyeTransform[15] = 1;
		float l = mConfig.getLeft_eye_fov_left();
		float r = mConfig.getLeft_eye_fov_right();
		float t = mConfig.getLeft_eye_fov_top();
		float b = mConfig.getLeft_eye_fov_bottom();

		if (useCustomFrustum) {
			updateProjectionFromConfig();
		} else {
			setFov(l, r, t, b);
		}

		if (type == EYE_LEFT) {

			Matrix.translateM(eyeTransform, 0, mConfig.eye_ipd / 2.0f, 0, 0);

		} else if (type == EYE_RIGHT) {
			Matrix.translateM(eyeTransform, 0, -mConfig.eye_ipd / 2.0f, 0, 0);
		}

	}

	/**
	 * Returns without effect until setConfig has supplied a config, so FOV set earlier is ignored.
	 */
	public void setFov(float lDgree, float rDgree, float tDgree, float bDgree) {
		if (mConfig == null) {
			return;
		}
		if (mPara == null) {
			mPara = new EyeParams();
		}
		mPara.setFovLeft(lDgree);

		mPara.setFovRight(rDgree);

		mPara.setFovTop(tDgree);

		mPara.setFovBottom(bDgree);
		updateViewParam(mPara);
	}

	public void setFrustum(float[] fs) {
		this.frustum = fs;
	}

	public void setHeadTransform(float[] headTransform) {
		// viewMatrix = eyeTransform * headTransform
		Matrix.multiplyMM(viewMatrix, 0, eyeTransform, 0, headTransform, 0);
	}

	/**
	 * Changes the perspective matrix for the given eye by properly rebuilding for perspective depth changes
	 * 
	 * @param zNear
	 *            the near z clip distance
	 * @param zFar
	 *            the far z clip distance
	 */
	public void setPerspectiveZ(float zNear, float zFar) {
		boolean changed = false;
		// never generate strict equality on floats
		if (Math.abs(this.near - zNear) > 0.0001) {
			this.near = zNear;
			changed = true;
		}
		// same game for far clip, out of paranoia
		if (Math.abs(this.far - zFar) > 0.0001) {
			this.far = zFar;
			changed = true;
		}

		// if we have actual work to do
		if (changed) {
			if (useCustomFrustum) {
				updateProjectionFromConfig();
			} else if (mPara != null) {
				// If mPara is null and no custom frustum is used, the new near/far are stored but
				// the projection is unchanged until updateViewParam or setFov.
				mPara.toPerspective(zNear, zFar, projectionMatrix, 0);
			}
		}
	}

	/**
	 * Unlocks our view matrix from being locked.
	 * 
	 * should be cleared once start of frame is established
	 */
	public void unlock() {
		locked = false;
	}

	public void updateNativeInfo(float[] view, float[] projection) {
		updateNativeView(view);
		updateNativeProjection(projection);
	}

	/**
	 * @param matrix16
	 *            native投影模式下的一次性初始化
	 */
	public void updateNativeProjection(float[] matrix16) {

		if (projectionMatrix == null) {
			projectionMatrix = new float[16];
		}
		System.arraycopy(matrix16, 0, projectionMatrix, 0, matrix16.length);

	}

	/**
	 * When extra is enabled, the next updateRotation replaces this copied matrix with the extra
	 * position translation.
	 */
	public void updateNativeView(float[] view) {
		System.arraycopy(view, 0, eyeTransform, 0, view.length);
		if (eyeExtra.enabled) {
			extraDirty = true;
		}
	}

	/**
	 * updata viewMatrix
	 * 
	 * @param rotation
	 */
	public void updateRotation(float[] rotation) {
		// With extra enabled, view = extraRotation × rotation × eyeTransform. Otherwise rotation
		// is copied and only its X translation is replaced by the eye offset, leaving Y and Z as
		// given.
		if (eyeExtra.enabled) {

			/**
			 * recomput ext rotation
			 */
			if (extraDirty) {
				Matrix.setIdentityM(extraRotationMatrix, 0);
				if (eyeExtra.rotationMatrix == null) {
					Matrix.rotateM(extraRotationMatrix, 0, eyeExtra.rotationY, 0, 1, 0);
					Matrix.rotateM(extraRotationMatrix, 0, eyeExtra.rotationX, 1, 0, 0);
					Matrix.rotateM(extraRotationMatrix, 0, eyeExtra.rotationZ, 0, 0, 1);
				} else {
					System.arraycopy(eyeExtra.rotationMatrix, 0, extraRotationMatrix, 0, extraRotationMatrix.length);
				}

				// 平移 作用于眼球状态 优于外部引擎
				Matrix.setIdentityM(eyeTransform, 0);
				// Position is negated because moving the eye by +p shifts the world by -p in view
				// space.
				Matrix.translateM(eyeTransform, 0, -eyeExtra.positionX, -eyeExtra.positionY, -eyeExtra.positionZ);
				extraDirty = false;
			}

			// 恢复到单位矩阵
			Matrix.setIdentityM(extraRotationTemp, 0);

			// 应用本地Extra旋转
			Matrix.multiplyMM(extraRotationTemp, 0, extraRotationMatrix, 0, rotation, 0);

			// 应用平移
			Matrix.multiplyMM(viewMatrix, 0, extraRotationTemp, 0, eyeTransform, 0);

		} else {

			// The length of rotation decides how much is copied, so it must be at most 16 entries.
			System.arraycopy(rotation, 0, viewMatrix, 0, rotation.length);
			// 平移 偏移值给到眼睛
			viewMatrix[12] = eyeTransform[12];
		}
	}

	public void updateView(float[] view) {
		// Stores the caller's array by reference, so later setHeadTransform or updateRotation
		// calls write into it.
		viewMatrix = view;
	}

	public void updateViewParam(EyeParams p) {
		if (p == null) {
			return;
		}
		mPara = p;
		// Writes into the existing projectionMatrix in place, so references already handed out see
		// the new values.
		p.toPerspective(near, far, projectionMatrix, 0);
	}
}
