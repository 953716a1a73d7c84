/*
 * Java handle for a native camera. The no-argument constructor creates the native object through
 * n_Camera and stores its id, while the long constructor wraps an existing id. Camera state is
 * read and written through NativeObject helpers, using an op code that getOP builds from an N_CAM
 * ordinal or getPubOP builds from an N_PUB entry, with values passed as flat float arrays. Vector
 * getters return a default vector when the native read fails, and matrix getters fill a
 * caller-supplied array and report success. The parent camera and render target are also cached on
 * the Java side and dropped on release.
 */
package x.core.render;

import x.core.jni.JNIType;
import x.core.jni.NativeObject;
import x.core.util.XVec2;
import x.core.util.XVec3;

public class RenderCamera extends NativeObject {
	/**
	 * Java-side cache of the target last passed to setRenderTarget; getRenderTarget returns it
	 * without any native query.
	 */
	public RenderTexture mRenderTexture = null;
	/**
	 * Cache of the camera last passed to setParent; getParent clears it when id is 0.
	 */
	public RenderCamera mParent = null;

	public static final JNIType.OBJ_TYPE OBJ_ID = JNIType.OBJ_TYPE.OBJ_CAMERA;

	@Override
	public int getOPBase() {
		return 2000;
	}

	public RenderCamera() {
		this.id = n_Camera();
	}

	public String dump() {
		return nativeGetString(getPubOP(JNIType.N_PUB.PUB_DUMP), "");
	}

	/**
	 * Reads three floats into a fresh array; on failure it returns a default-constructed XVec3,
	 * the same pattern the other vector getters follow.
	 */
	public XVec3 getCameraDir() {
		float[] params = new float[3];
		if (nativeGetFA(getOP(JNIType.N_CAM.CAMERA_DIR.ordinal()), params)) {
			return new XVec3(params[0], params[1], params[2]);
		}
		return new XVec3();
	}

	/**
	 * Reads CAMERA_POSITION_LOCAL, whereas setCameraPosition writes CAMERA_POSITION, which
	 * getCameraPositionWorld reads back.
	 */
	public XVec3 getCameraPosition() {
		float[] params = new float[3];
		if (nativeGetFA(getOP(JNIType.N_CAM.CAMERA_POSITION_LOCAL.ordinal()), params)) {
			return new XVec3(params[0], params[1], params[2]);
		}
		return new XVec3();
	}

	public XVec3 getCameraPositionWorld() {
		float[] params = new float[3];
		if (nativeGetFA(getOP(JNIType.N_CAM.CAMERA_POSITION.ordinal()), params)) {
			return new XVec3(params[0], params[1], params[2]);
		}
		return new XVec3();
	}

	public XVec3 getCameraUp() {
		float[] params = new float[3];
		if (nativeGetFA(getOP(JNIType.N_CAM.CAMERA_UP.ordinal()), params)) {
			return new XVec3(params[0], params[1], params[2]);
		}
		return new XVec3();
	}

	/**
	 * The caller supplies result4xFA; the return value only says whether the native read
	 * succeeded.
	 */
	public boolean getClearColor(float[] result4xFA) {
		if (nativeGetFA(getOP(JNIType.N_CAM.CAMERA_CLEAR_COLOR.ordinal()), result4xFA)) {
			return true;
		}
		return false;
	}

	/**
	 * -1.0f is handed to nativeGetFloat together with the depth op code.
	 */
	public float getDepth() {
		return nativeGetFloat(getOP(JNIType.N_CAM.CAMERA_DEPTH.ordinal()), -1.0f);
	}


	@Override
	public JNIType.OBJ_TYPE getObjType() {
		return RenderCamera.OBJ_ID;
	}

	/**
	 * 获取上级相机
	 *
	 * @return 上级相机，未设置或已释放时为null
	 */
	public RenderCamera getParent() {
		// An id of 0 marks a camera with no native object, so the cached parent is discarded and
		// null is returned.
		if (id == 0L) {
			mParent = null;
		}
		return mParent;
	}

	/**
	 * Each matrix getter takes a caller-supplied 16-float array. The World getters read the same
	 * PUB keys that the setters write, for example setRotationMatrix writes PUB_ROT, which
	 * getRotationMatrixWorld reads. The plain getters read the *_LOCAL keys.
	 */
	public boolean getProjectionMatrix(float[] result16xFA) {
		if (nativeGetFA(getPubOP(JNIType.N_PUB.PUB_PROJECTION), result16xFA)) {
			return true;
		}
		return false;
	}

	public XVec2 getRenderSize() {
		float[] params = new float[2];
		if (nativeGetFA(getOP(JNIType.N_CAM.CAMERA_RENDER_SIZE.ordinal()), params)) {
			return new XVec2(params[0], params[1]);
		}
		return new XVec2();
	}

	public RenderTexture getRenderTarget() {
		return mRenderTexture;
	}

	/**
	 * Reads PUB_ROT_LOCAL, not the PUB_ROT key that setRotationMatrix writes.
	 */
	public boolean getRotationMatrix(float[] result16xFA) {
		if (nativeGetFA(getPubOP(JNIType.N_PUB.PUB_ROT_LOCAL), result16xFA)) {
			return true;
		}
		return false;
	}

	public boolean getRotationMatrixWorld(float[] result16xFA) {
		if (nativeGetFA(getPubOP(JNIType.N_PUB.PUB_ROT), result16xFA)) {
			return true;
		}
		return false;
	}

	public boolean getScaleMatrix(float[] result16xFA) {
		if (nativeGetFA(getPubOP(JNIType.N_PUB.PUB_SCALE_LOCAL), result16xFA)) {
			return true;
		}
		return false;
	}

	public boolean getScaleMatrixWorld(float[] result16xFA) {
		if (nativeGetFA(getPubOP(JNIType.N_PUB.PUB_SCALE), result16xFA)) {
			return true;
		}
		return false;
	}

	public boolean getTranslateMatrix(float[] result16xFA) {
		if (nativeGetFA(getPubOP(JNIType.N_PUB.PUB_TRANSLATE_LOCAL), result16xFA)) {
			return true;
		}
		return false;
	}

	public boolean getTranslateMatrixWorld(float[] result16xFA) {
		if (nativeGetFA(getPubOP(JNIType.N_PUB.PUB_TRANSLATE), result16xFA)) {
			return true;
		}
		return false;
	}

	public boolean getViewMatrix(float[] result16xFA) {
		if (nativeGetFA(getPubOP(JNIType.N_PUB.PUB_VIEW), result16xFA)) {
			return true;
		}
		return false;
	}

	public boolean getViewport(float[] result4xFA) {
		if (nativeGetFA(getOP(JNIType.N_CAM.CAMERA_VIEWPORT.ordinal()), result4xFA)) {
			return true;
		}
		return false;
	}

	/**
	 * Any positive value counts as enabled; setEnable writes only 1 or 0.
	 */
	public boolean isEnable() {
		return nativeGetInt(getPubOP(JNIType.N_PUB.PUB_ENABLE), 0) > 0;
	}

	/**
	 * 销毁相机对象，析构底层实例对象
	 */
	@Override
	public void release() {
		// The native object is released first, and then the Java references are dropped so they do
		// not outlive it.
		super.release();
		mRenderTexture = null;
		mParent = null;
	}

	/**
	 * reset对象位置、缩放、旋转基础信息至标准状态
	 */
	public void resetTransform() {
		nativeSetInt(getPubOP(JNIType.N_PUB.PUB_RESET_TRANSFORM), 1);
	}

	/**
	 * 设置相机视口
	 *
	 * @param x      x
	 * @param y      y
	 * @param width  width
	 * @param height height
	 */
	public void seViewport(float x, float y, float width, float height) {
		// Packs the arguments as x, y, width, height, the same four-float order that getViewport
		// fills.
		float[] params = new float[]{x, y, width, height};
		nativeSetFA(getOP(JNIType.N_CAM.CAMERA_VIEWPORT.ordinal()), params);
	}

	/**
	 * 设置相机方向与朝向
	 *
	 * @param up  相机上立方向
	 * @param dir 相机目标方向，一般-z
	 */
	public void setCameraDirection(XVec3 up, XVec3 dir) {
		// Up and direction are written as two separate native calls, with up first.
		nativeSetFA(getOP(JNIType.N_CAM.CAMERA_UP.ordinal()), up.values());
		nativeSetFA(getOP(JNIType.N_CAM.CAMERA_DIR.ordinal()), dir.values());
	}

	/**
	 * 设置相机位置
	 *
	 * @param position 相机世界空间位置
	 */
	public void setCameraPosition(XVec3 position) {
		// Writes the CAMERA_POSITION key, which getCameraPositionWorld reads back, rather than the
		// key getCameraPosition reads.
		nativeSetFA(getOP(JNIType.N_CAM.CAMERA_POSITION.ordinal()), position.values());
	}

	public void setClearColor(float r, float g, float b, float a) {
		float[] colorF = new float[]{r, g, b, a};
		nativeSetFA(getOP(JNIType.N_CAM.CAMERA_CLEAR_COLOR.ordinal()), colorF);
	}

	/**
	 * 设置当前相机渲染层级
	 * Z排序
	 *
	 * @param depth 层级
	 */
	public void setDepth(float depth) {
		nativeSetFloat(getOP(JNIType.N_CAM.CAMERA_DEPTH.ordinal()), depth);
	}

	public void setEnable(boolean en) {
		nativeSetInt(getPubOP(JNIType.N_PUB.PUB_ENABLE), en ? 1 : 0);
	}

	public void setParent(RenderCamera cameraTarget) {
		if (cameraTarget != null) {
			// A null target only clears the Java cache; no native call is made, so this method
			// leaves any earlier native parent link as it was.
			nativeSetLong(getOP(JNIType.N_CAM.CAMERA_PARENT.ordinal()), cameraTarget.id);
		}
		this.mParent = cameraTarget;
	}

	/**
	 * 设置相机视图窗口perspective方式
	 *
	 * @param fov fov
	 * @param asp asp w/h ratio
	 * @param n   min
	 * @param f   max
	 */
	public void setProjection(float fov, float asp, float n, float f) {
		// Sends fov, aspect, near and far as one four-float array to CAMERA_PROJ_FOV; the array
		// overload uses CAMERA_PROJ_LRBTNF instead.
		float[] params = new float[]{fov, asp, n, f};
		nativeSetFA(getOP(JNIType.N_CAM.CAMERA_PROJ_FOV.ordinal()), params);
	}

	/**
	 * 设置底层投影矩阵数据
	 *
	 * @param projection4x4FA 投影阵(opengl连续列矩阵)-flat array—SIZE:16x float
	 */
	public void setProjectionMatrix(float[] projection4x4FA) {
		nativeSetFA(getPubOP(JNIType.N_PUB.PUB_PROJECTION), projection4x4FA);
	}

	/**
	 * 设置Camera渲染目标
	 *
	 * @param renderTarget 本引擎内RenderTexture对象及其子类
	 */
	public void setRenderTarget(RenderTexture renderTarget) {
		if (renderTarget != null) {
			// A null target only clears mRenderTexture without any native call; otherwise the id
			// is taken through getId().
			nativeSetLong(getOP(JNIType.N_CAM.CAMERA_RENDER_TARGET.ordinal()), renderTarget.getId());
		}
		this.mRenderTexture = renderTarget;
	}

	/**
	 * 设置高层相机旋转阵矩阵数据
	 *
	 * @param rotation4x4FA 旋转阵(opengl连续列矩阵)-单维数组（列长）—SIZE:16x float
     */
	public void setRotationMatrix(float[] rotation4x4FA) {
		nativeSetFA(getPubOP(JNIType.N_PUB.PUB_ROT), rotation4x4FA);
	}

	/**
	 * 设置高层相机缩放阵矩阵数据
	 *
	 * @param scale4x4FA 缩放阵(opengl连续列矩阵)-单维数组（列长）—SIZE:16x float
     */
	public void setScaleMatrix(float[] scale4x4FA) {
		nativeSetFA(getPubOP(JNIType.N_PUB.PUB_SCALE), scale4x4FA);
	}

	/**
	 * 设置高层相机位移阵矩阵数据
	 *
	 * @param translateFA 位移阵(opengl连续列矩阵)-单维数组（列长）—SIZE:16x float
     */
	public void setTranslateMatrix(float[] translateFA) {
		nativeSetFA(getPubOP(JNIType.N_PUB.PUB_TRANSLATE), translateFA);
	}

	/**
	 * 设置底层观察阵矩阵数据
	 *
	 * @param view4x4FA 观察阵(opengl连续列矩阵)-单维数组（列长）—SIZE:16x float
     */
	public void setViewMatrix(float[] view4x4FA) {
		nativeSetFA(getPubOP(JNIType.N_PUB.PUB_VIEW), view4x4FA);
	}

	/**
	 * 设置相机视图窗口frustum方式
	 *
	 * @param lrbtnf left, right, bottom, top, near, far
	 */
	public void setProjection(float[] lrbtnf) {
		// lrbtnf is passed through unchanged and its length is not checked here, so it should hold
		// six floats in the documented order.
		nativeSetFA(getOP(JNIType.N_CAM.CAMERA_PROJ_LRBTNF.ordinal()), lrbtnf);
	}

	/**
	 * Wraps an existing native id without calling n_Camera, so no new native camera is created.
	 */
	public RenderCamera(long id) {
		this.id = id;
	}

	/**
	 * Native constructor whose returned id becomes this.id in the no-argument constructor.
	 */
	public static native long n_Camera();
}
