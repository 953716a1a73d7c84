package com.brisato.lib.vr.tracker;

import android.opengl.Matrix;
import android.util.Log;

import java.util.Arrays;

public class HeadInfo {
	public static boolean     TEST         = false;
	/**
	 * TEST_MODE_B : headViewB 恒定不变
	 * TEST_MODE_A : headViewA 恒定不变
	 * TEST_MODE_TW: headViewB 恒定不变, headViewA 恒定不变，与变换之间切换
	 */
	public static final int    TEST_MODE_B  = 0;
	public static final int    TEST_MODE_A  = 1;
	public static final int    TEST_MODE_TW = 2;
	/**
	 * mode=-1, log the head rotation on every update for collecting samples
	 */
	public static final int   TEST_MODE_COLLECT = -1;
	
	public boolean isIarMapping;
	public boolean isIarEnabled;
	
	/** 
	 * getOriginalHeadView only copies the matrix when this is set
	 */
	public boolean isEnableOriginRotMatrix = false;

	public float[] headViewCopy = new float[16];
	public float[] headView = new float[16];
	public float[] originalHeadView = new float[16];
	public float[] eyePositionLeft = new float[3];
	public float[] eyeRotationLeft = new float[16];
	public float[] eyePositionRight = new float[3];
	public float[] eyeRotationRight = new float[16];
	public float[] position = new float[3];

	static public float[] testHeadViewA = {
			0.60039914f, 0.7207122f, 0.3465472f, 0.0f, -0.79519606f, 0.5839783f, 0.16319516f, 0.0f, -0.08475928f, -0.37355518f, 0.92372745f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f
	};
	static public float[] testHeadViewB = {
			0.7307779f, -0.5251509f, 0.4360966f, 0.0f, 0.47723007f, 0.84983635f, 0.22367318f, 0.0f, -0.4880729f, 0.044662997f, 0.8716594f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f
	};
	static public int testMode = 2;
	
	public static void setEnableTest(boolean enable) {
		TEST = enable;
	}
	
	public static void setEnableTestMode(int mode) {
		testMode = mode;
	}

	public HeadInfo() {
		Matrix.setIdentityM(headView, 0);
		updateHeadView(headView);
	}

	public HeadInfo(HeadInfo ho) {
		System.arraycopy(ho.headView, 0, this.headView, 0, ho.headView.length);
		System.arraycopy(ho.position, 0, this.position, 0, ho.position.length);
		System.arraycopy(ho.eyePositionLeft, 0, this.eyePositionLeft, 0, ho.eyePositionLeft.length);
		System.arraycopy(ho.eyeRotationLeft, 0, this.eyeRotationLeft, 0, ho.eyeRotationLeft.length);
		System.arraycopy(ho.eyePositionRight, 0, this.eyePositionRight, 0, ho.eyePositionRight.length);
		System.arraycopy(ho.eyeRotationRight, 0, this.eyeRotationRight, 0, ho.eyeRotationRight.length);
	}

	public void copyFrom(HeadInfo ho) {
		updateHeadView(ho.getHeadViewInternal());
		float[] pos = ho.getPosition();
		setPosition(pos[0], pos[1], pos[2]);
		syncIarEyePose(ho);
	}

	public void resetHeadViewPosition() {
		headView[12] = 0;
		headView[13] = 0;
		headView[14] = 0;
	}

	/**
	 * Copies the rotation of the head in the form of euler angle
	 *
	 * @param eulerAngles the result array
	 * @param offset offset into the array at which to start writing
	 * @throws IllegalArgumentException if the array has no room for three values from offset
	 */
	public void getEulerAngles(float[] eulerAngles, int offset) {
		if (offset + 3 > eulerAngles.length) {
			throw new IllegalArgumentException(
					"Not enough space to write the result");
		}

		float yaw;
		float pitch;
		float roll;

		pitch = (float) Math.asin(headView[6]);

		if (Math.sqrt(1.0f - headView[6] * headView[6]) >= 0.01f) {
			roll = (float) Math.atan2(-headView[2], headView[10]);
			yaw = (float) Math.atan2(-headView[4], headView[5]);
		} else {
			roll = 0;
			yaw = (float) Math.atan2(headView[1], headView[0]);
		}

		eulerAngles[offset + 0] = -pitch;
		eulerAngles[offset + 1] = -roll;
		eulerAngles[offset + 2] = -yaw;
	}
	
	public void getEulerAngles(float[] eulerAngles, float[] quaternion) {
		float yaw;
        float pitch;
        float roll;
        float w = quaternion[3];
        float x = quaternion[0];
        float y = quaternion[1];
        float z = quaternion[2];

        yaw = (float) Math.atan2(2 * y * w - 2 * x * z, 1 - 2 * y * y - 2 * z * z);
        roll = (float) Math.atan2(2 * x * w - 2 * y * z, 1 - 2 * x * x - 2 * z * z);
        pitch = (float) Math.asin(2 * x * y + 2 * z * w);
        eulerAngles[0] = roll;
        eulerAngles[1] = yaw;
        eulerAngles[2] = pitch;
	}
	
	public void getEulerAnglesFromMatrix(float[] eulerAngles, float[] rotationMatrix) {
		float yaw;
		float pitch;
		float roll;

		pitch = (float) Math.asin(rotationMatrix[6]);

		if (Math.sqrt(1.0f - rotationMatrix[6] * rotationMatrix[6]) >= 0.01f) {
			roll = (float) Math.atan2(-rotationMatrix[2], rotationMatrix[10]);
			yaw = (float) Math.atan2(-rotationMatrix[4], rotationMatrix[5]);
		} else {
			roll = 0;
			yaw = (float) Math.atan2(rotationMatrix[1], rotationMatrix[0]);
		}

		eulerAngles[0] = -pitch;
		eulerAngles[1] = -roll;
		eulerAngles[2] = -yaw;
	}

	/** type 0 selects the left eye, any other value the right eye */
	public float[] getEyePosition(int type) {
		if (type == 0) {
			return eyePositionLeft;
		}
		return eyePositionRight;
	}

	/** type 0 selects the left eye, any other value the right eye */
	public float[] getEyeRotation(int type) {
		if (type == 0) {
			return eyeRotationLeft;
		}
		return eyeRotationRight;
	}

	/**
	 * Copies the forward vector in device coordinates
	 *
	 * @param forward the result array
	 * @param offset offset into the array at which to start writing
	 * @throws IllegalArgumentException if the array has no room for three values from offset
	 */
	public void getForwardVector(float[] forward, int offset) {
		if (offset + 3 > forward.length) {
			throw new IllegalArgumentException(
					"Not enough space to write the result");
		}

		for (int i = 0; i < 3; i++) {
			forward[offset + i] = -headView[i + 8];
		}
	}

	/**
	 * Copies the current heads rot in MD in the float[]
	 *
	 * @param  m the result array
	 * @return true : success, false : failed
	 */
	public boolean getHeadView(float[] m) {
		if (m == null || m.length < 16 || headView == null || headView.length < 16) {
			return false;
		}
		System.arraycopy(headView, 0, m, 0, headView.length);
		return true;
	}

	/**
	 * Copies the current heads rot in MD into a reused array
	 *
	 * @return current heads rot in MD
	 */
	public float[] getHeadView() {
		if (headView == null) {
			return null;
		}
		System.arraycopy(headView, 0, headViewCopy, 0, headView.length);
		return headViewCopy;
	}

	/**
	 * Used to get rot, return real rot, mock rot depends on <code>TEST_MODE*</code>
	 * @param tag in <code>TEST_MODE_TW</code>, 0 selects test matrix A, any other value test matrix B
	 * @return rot
	 * @see #TEST_MODE_A
	 * @see #TEST_MODE_B
	 */
	public float[] getHeadViewByTag(int tag) {
		if (TEST) {
			if (testMode == TEST_MODE_B) {
				return testHeadViewB;
			} else if (testMode == TEST_MODE_A) {
				return testHeadViewA;
			} else if (testMode == TEST_MODE_TW) {
				if (tag == 0) {
					return testHeadViewA;
				} else {
					return testHeadViewB;
				}
			}
			return getHeadView();
		}
		return getHeadView();
	}

	/**
	 * Returns the internal array of the current heads rot in MD, without copying
	 *
	 * @return current heads rot in MD
	 */
	public float[] getHeadViewInternal() {
		return headView;
	}

	public boolean getOriginalHeadView(float[] m) {
		if (m == null || m.length < 16 || originalHeadView == null || originalHeadView.length < 16) {
			return false;
		}
		if(!isEnableOriginRotMatrix){
		    return false;
		}
		System.arraycopy(originalHeadView, 0, m, 0, originalHeadView.length);
		return true;
	}

	public float[] getOriginalHeadViewInternal() {
		return originalHeadView;
	}

	public boolean getPosition(float[] pos) {
		if (pos == null || pos.length < 3 || position == null || position.length < 3) {
			return false;
		}
		System.arraycopy(position, 0, pos, 0, position.length);
		return true;
	}

	/**
	 * Gets the head position in XYZ format
	 *
	 * @return the internal position array
	 */
	public float[] getPosition() {
		return position;
	}

	/**
	 * Get quaternion from rotation matrix
	 *
	 * @param quaternion the result array
	 * @throws IllegalArgumentException if the length of the quaternion array is less than 4
	 */
	public void getQuaternion(float[] quaternion) {
		float w, x, y, z;

		if (4 > quaternion.length) {
			throw new IllegalArgumentException(
					"Not enough space to write the result");
		}

		float t = headView[0] + headView[5] + headView[10];
		if (t >= 0) {
			float s = (float) Math.sqrt(t + 1.0f);
			w = 0.5f * s;
			s = 0.5f / s;
			x = s * (headView[6] - headView[9]);
			y = s * (headView[8] - headView[2]);
			z = s * (headView[1] - headView[4]);
		} else if ((headView[0] > headView[5]) && (headView[0] > headView[10])) {
			float s = (float) Math.sqrt(headView[0] + 1.0f - headView[5] - headView[10]);
			x = s * 0.5f;
			s = 0.5f / s;
			y = s * (headView[4] + headView[1]);
			z = s * (headView[2] + headView[8]);
			w = s * (headView[6] - headView[9]);
		} else if (headView[5] > headView[10]) {
			float s = (float) Math.sqrt(headView[5] + 1.0f - headView[0] - headView[10]);
			y = s * 0.5f;
			s = 0.5f / s;
			x = s * (headView[4] + headView[1]);
			z = s * (headView[9] + headView[6]);
			w = s * (headView[8] - headView[2]);
		} else {
			float s = (float) Math.sqrt(headView[10] + 1.0f - headView[0] - headView[5]);
			z = s * 0.5f;
			s = 0.5f / s;
			x = s * (headView[2] + headView[8]);
			y = s * (headView[9] + headView[6]);
			w = s * (headView[1] - headView[4]);
		}
		quaternion[0] = x;
		quaternion[1] = y;
		quaternion[2] = z;
		quaternion[3] = w;
	}
	
	public void getQuaternionFromEuler(float[] quaternion, float[] eulerAngles) {
	    double yaw = eulerAngles[1];
	    double roll = eulerAngles[2];
	    double pitch = eulerAngles[0];
	    double cosY = Math.cos(yaw / 2.0f);
        double cosR = Math.cos(roll / 2.0f);
        double cosP = Math.cos(pitch / 2.0f);
        double sinY = Math.sin(yaw / 2.0f);
        double sinR = Math.sin(roll / 2.0f);
        double sinP = Math.sin(pitch / 2.0f);
        
        quaternion[0] = (float) (cosY * cosR * sinP + sinY * sinR * cosP);
        quaternion[1] = (float) (sinY * cosR * cosP + cosY * sinR * sinP);
        quaternion[2] = (float) (cosY * sinR * cosP - sinY * cosR * sinP);
        quaternion[3] = (float) (cosY * cosR * cosP - sinY * sinR * sinP);
	}

	/**
	 * Copies the right vector in device coordinates
	 *
	 * @param right the result array
	 * @param offset offset into the array at which to start writing
	 * @throws IllegalArgumentException if the array has no room for three values from offset
	 */
	public void getRightVector(float[] right, int offset) {
		if (offset + 3 > right.length) {
			throw new IllegalArgumentException(
					"Not enough space to write the result");
		}

		for (int i = 0; i < 3; i++) {
			right[offset + i] = headView[i];
		}
	}

	/**
	 * Copies the translation in meters of the head in device coordinates
	 *
	 * @param translation the result array
	 * @param offset offset into the array at which to start writing
	 * @throws IllegalArgumentException if the array has no room for three values from offset
	 */
	public void getTranslation(float[] translation, int offset) {
		if (offset + 3 > translation.length) {
			throw new IllegalArgumentException(
					"Not enough space to write the result");
		}

		for (int i = 0; i < 3; i++) {
			translation[offset + i] = headView[i + 12];
		}
	}

	/**
	 * Copies the up vector in device coordinates
	 *
	 * @param up the result array
	 * @param offset offset into the array at which to start writing
	 * @throws IllegalArgumentException if the array has no room for three values from offset
	 */
	public void getUpVector(float[] up, int offset) {
		if (offset + 3 > up.length) {
			throw new IllegalArgumentException(
					"Not enough space to write the result");
		}

		for (int i = 0; i < 3; i++) {
			up[offset + i] = headView[i + 4];
		}
	}

	public void setEyePosition(int type, float x, float y, float z) {
		if (type == 0) {
			eyePositionLeft[0] = x;
			eyePositionLeft[1] = y;
			eyePositionLeft[2] = z;
		} else if (type == 1) {
			eyePositionRight[0] = x;
			eyePositionRight[1] = y;
			eyePositionRight[2] = z;
		}
	}

	public void setEyePosition(int type, float[] pos) {
		if (type == 0) {
			eyePositionLeft = pos;
		} else if (type == 1) {
			eyePositionRight = pos;
		}
	}

	public void setEyeRotation(int type, float[] eulerAngle) {
		if (type == 0) {
			eyeRotationLeft = eulerAngle;
		} else if (type == 1) {
			eyeRotationRight = eulerAngle;
		}
	}

	public void setPosition(float x, float y, float z) {
		if (position == null) {
			position = new float[] {x, y, z};
		} else {
			position[0] = x;
			position[1] = y;
			position[2] = z;
		}

		setEyePosition(0, x, y, z);
		setEyePosition(1, x, y, z);
	}

	public void syncIarEyePose(HeadInfo ho) {
		this.isIarMapping = ho.isIarMapping;
		this.isIarEnabled = ho.isIarEnabled;
		System.arraycopy(ho.eyePositionLeft, 0, this.eyePositionLeft, 0, ho.eyePositionLeft.length);
		System.arraycopy(ho.eyeRotationLeft, 0, this.eyeRotationLeft, 0, ho.eyeRotationLeft.length);
		System.arraycopy(ho.eyePositionRight, 0, this.eyePositionRight, 0, ho.eyePositionRight.length);
		System.arraycopy(ho.eyeRotationRight, 0, this.eyeRotationRight, 0, ho.eyeRotationRight.length);
	}

	public void updateHeadView(float[] rot) {
		if (rot != null) {
			System.arraycopy(rot, 0, headView, 0, rot.length);
		}
		if (TEST && testMode == TEST_MODE_COLLECT) {
			Log.v("test", "rotation: " + Arrays.toString(headView));
		}
		
		System.arraycopy(rot, 0, getEyeRotation(0), 0, 16);
		System.arraycopy(rot, 0, getEyeRotation(1), 0, 16);
	}

	/**
	 * Copy Head_View Information to float[16]
	 *
	 * @param headInfo The Copied Array
	 */
	public void updateTrackerInfo(float[] headInfo) {
		if (headInfo == null || headInfo.length < 19) {
			return;
		}
		System.arraycopy(headView, 0, headInfo, 0, 16);
	}

	/**
	 * Copy Head_View Information to float[16]
	 *
	 * @param headInfo The Copied Array
	 */
	public void updateTrackerInfoM(float[] headInfo) {
		if (headInfo == null || headInfo.length < 16) {
			return;
		}
		System.arraycopy(headView, 0, headInfo, 0, 16);
	}
	
	public static final int TAG_DRAW = 0;
	public static final int TAG_DTR = 1;

}
