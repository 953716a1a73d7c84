/*
 * Holds the transform, texture-layout and clipping state of a model actor that is backed by a
 * native object, and forwards changes to it through invalidate codes and native calls. Most
 * transform setters write the fields at once if the actor is created. Otherwise they queue a
 * Runnable with addCreatePendingRunnable, which repeats the same writes later. The rotation is
 * kept as one angle plus an axis and a rotation center, so each rotation setter replaces the
 * previous rotation instead of adding to it. setInfoFromNative fills center, rotation, file name,
 * scale, visibility and render order from a JSON scene description on the GL thread.
 */
package x.core.ui;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import x.core.manager.PickupSystem;
import x.core.util.MatrixUtil;
import x.core.util.XLog;
import x.core.util.XVec3;

public class XStaticModelActor extends XModelActor {
	public float scale = 1.f;
	
	public float translateX = 0.f;
	public float translateY = 0.f;
	public float translateZ = 0.f;
	
	/**
	 * Angle paired with the axis in rotationX/Y/Z; every rotation setter in this class overwrites
	 * both.
	 */
	public float mRotateAngle = 0.f;
	
	/**
	 * Model and material offset/size pairs start at 0 and change only through setters that skip
	 * negative values.
	 */
	public int m_model_Offset;
	public int m_model_size;
	
	public int m_mtlFile_offset;
	public int m_mtlFile_size;
	
	/**
	 * Set only to non-empty arrays by setTextureInfos, so once filled it is never cleared through
	 * that setter.
	 */
	public TextureInfo[] m_TextureInfos;
	
	public int mLoadingState = 0;
	
	public String fileName;
	
	/**
	 * Holds an image path with an offset and a size; it performs no validation and copies nothing.
	 */
	public static class TextureInfo{
		public String imagePath;
		public int offset;
		public int size;
		
		public TextureInfo(String imagePath, int offset, int size) {
			super();
			this.imagePath = imagePath;
			this.offset = offset;
			this.size = size;
		}

		public String getImagePath() {
			return imagePath;
		}

		public int getOffset() {
			return offset;
		}

		public int getSize() {
			return size;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public void setOffset(int offset) {
			this.offset = offset;
		}

		public void setSize(int size) {
			this.size = size;
		}
		
		
	}
	
	/**
	 * Deferred form of rotationByX/Y/Z: the rotation center is read when run() executes, not when
	 * the runnable is queued, so center changes made in between are used.
	 */
	public class RotationRunnable implements Runnable {
		public float angle;
		public float axisX;
		public float y;
		public float z;
		
		
		public RotationRunnable(float angle, float axisX, float y, float z) {
			this.angle = angle;
			this.axisX = axisX;
			this.y = y;
			this.z = z;
		}
		
		
		@Override
		public void run() {
			mRotateAngle = angle;
			rotationX = axisX;
			rotationY = y;
			rotationZ = z;
			rotateBy(mRotateAngle, rotationX, rotationY, rotationZ, rotationCenterX, rotationCenterY, rotationCenterZ);
		}
	}
	
	public boolean mIsAlphaTestEnable = false;
	
	public boolean mClipEnable = false;

	public boolean mIsStencil = false;

	public XStaticModelActor(long jniPointer) {
		super(jniPointer);
	}

	public XStaticModelActor(String fileName) {
		this(fileName, XUI.Location.SDCARD);
	}

	public XStaticModelActor(String fileName, XUI.Location loc) {
		this.fileName = fileName;
		// This method set the self-rotating object is along the Z axis
		rotationZ = 1.0f;
		setLocation(loc);
	}

    @Override
    public int getUIType() {
        return 29;
    }
	
	/**
	 * Unlike the transform setters, this has no deferred path: after creation it throws instead of
	 * queueing.
	 */
	public void setEnableAlphaTest(boolean enable) {
		if(isCreated()) {
			throw new RuntimeException("Must be called before addActor !!!!!!!!");
		}else{
			mIsAlphaTestEnable = enable;
		}
	}
	
	public boolean getIsAlphaTestEnable() {
		return mIsAlphaTestEnable;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	/**
	 * Returns null for both a null and an empty array, so callers need only a null check.
	 */
	public TextureInfo[] getModelTextureInfoArray() {
		if(m_TextureInfos != null && m_TextureInfos.length > 0) {
			return m_TextureInfos;
		}else{
			return null;
		}
	}
	
	/**
	 * Ignores its arguments and only logs; rotation must go through the single-axis or
	 * setStaticModelRotation setters.
	 */
	@Override
	@Deprecated
	public void setRotation(float rotationXAxis, float rotationYAxis, float angle) {
		XLog.logErrorInfo("Do not use Method setRotatiion in Static Model Actor. Replace it with setStaticRotation.");
	}
	
	/**
	 * Only writes the fields, with no invalidate and no creation check; the new center is used by
	 * the next rotateBy or invalidate.
	 */
	@Override
	public void setRotationCenter(float x, float y, float z) {
		rotationCenterX = x;
		rotationCenterY = y;
		rotationCenterZ = z;
	}

	/**
	 * Sets the axis to unit X and replaces the angle. For example, setRotationX(30) followed by
	 * setRotationY(45) leaves 45 about Y, and the X rotation is gone.
	 */
	@Override
	public void setRotationX(final float degreeX) {
		if(isCreated()) {
			mRotateAngle = degreeX;
			rotationX = 1.f;
			rotationY = 0.f;
			rotationZ = 0.f;
			invalidate(101);
		}else{
			addCreatePendingRunnable(new Runnable() {
				@Override
				public void run() {
					mRotateAngle = degreeX;
					rotationX = 1.f;
					rotationY = 0.f;
					rotationZ = 0.f;
					invalidate(101);
				}
			});
		}
	}
	
	@Override
	public void setRotationY(final float degreeY) {
		if(isCreated()) {
			mRotateAngle = degreeY;
			rotationX = 0.f;
			rotationY = 1.f;
			rotationZ = 0.f;
			invalidate(101);
		}else{
			addCreatePendingRunnable(new Runnable() {
				@Override
				public void run() {
					mRotateAngle = degreeY;
					rotationX = 0.f;
					rotationY = 1.f;
					rotationZ = 0.f;
					invalidate(101);
				}
			});
		}
	}
	
	public float getRotationAngle() {
		return mRotateAngle;
	}
	
	@Override
	public void setRotationZ(final float degreeZ) {

		if(isCreated()) {
			mRotateAngle = degreeZ;
			rotationX = 0.f;
			rotationY = 0.f;
			rotationZ = 1.f;
			invalidate(101);
		}else{
			addCreatePendingRunnable(new Runnable() {
				@Override
				public void run() {
					mRotateAngle = degreeZ;
					rotationX = 0.f;
					rotationY = 0.f;
					rotationZ = 1.f;
					invalidate(101);
				}
			});
		}
	}

	/**
	 * A null or empty argument is ignored and the previous array is kept.
	 */
	public void setTextureInfos(TextureInfo[] textureInfos) {
		if(textureInfos != null && textureInfos.length > 0) {
			m_TextureInfos = textureInfos;
		}
	}
	
	/**
	 * Each value is checked on its own, so (-1, 200) keeps the old offset but sets the size to
	 * 200.
	 */
	public void setModelDataOffsetAndSize(int offset, int size) {
		if(offset >= 0) {
			m_model_Offset = offset;
		}
		
		if(size >= 0) {
			m_model_size = size;
		}
	}

	public void setMtlDataOffsetAndSize(int offset, int size) {
		if(offset >= 0) {
			m_mtlFile_offset = offset;
		}

		if(size >= 0) {
			m_mtlFile_size = size;
		}
	}
	
	public int getMtlDataOffset() {
		return m_mtlFile_offset;
	}
	
	public int getMtlDataSize() {
		return m_mtlFile_size;
	}
	
	public int getModelDataOffset() {
		return m_model_Offset;
	}
	
	public int getModelDataSize() {
		return m_model_size;
	}
	
	/**
	 * Moves both translate and center. The rotation center follows only while it is exactly
	 * (0,0,0): translating to (1,2,3) moves it there, and a later call with (4,5,6) leaves it at
	 * (1,2,3).
	 */
	@Deprecated
	public void setStaticModelTranslate(final float translateX, final float translateY, final float translateZ) {
		if(isCreated()) {
			this.translateX = translateX;
			this.translateY = translateY;
			this.translateZ = translateZ;
			centerX = translateX;
			centerY = translateY;
			centerZ = translateZ;
			if((rotationCenterX == 0.0f && rotationCenterY == 0.0f && rotationCenterZ == 0.0f)) {
				rotationCenterX = translateX;
				rotationCenterY = translateY;
				rotationCenterZ = translateZ;
			}
			invalidate(101);
		}else{
			addCreatePendingRunnable(new Runnable() {
				@Override
				public void run() {
					XStaticModelActor.this.translateX = translateX;
					XStaticModelActor.this.translateY = translateY;
					XStaticModelActor.this.translateZ = translateZ;
					centerX = translateX;
					centerY = translateY;
					centerZ = translateZ;
					// In the deferred path this zero check runs at replay time, so a rotation
					// center set before creation is respected.
					if((rotationCenterX == 0.0f && rotationCenterY == 0.0f && rotationCenterZ == 0.0f)) {
						rotationCenterX = translateX;
						rotationCenterY = translateY;
						rotationCenterZ = translateZ;
					}
					invalidate(101);
				}
			});
		}
	}
	
	/**
	 * Invalidates only when the value changes, and applies at once even before creation because it
	 * has no pending path.
	 */
	public void setStaticModelScale(float scale) {
		if(this.scale != scale) {
			this.scale = scale;
			invalidate(5);
		}
	}

	/**
	 * Sends the array with code 103, the same code that setRotationMatrix uses.
	 */
	public void setTranlateMatrix(float[] value) {
		invalidate(103, false, value);
	}
	
	/**
	 * In the deferred path the equality test runs at replay time against the value current then.
	 */
	public void setTranslateX(final float value) {
		if(isCreated()) {
			if(translateX != value) {
				translateX = value;
				invalidate(101);
			}
		}else{
			addCreatePendingRunnable(new Runnable() {
				@Override
				public void run() {
					if(translateX != value) {
						translateX = value;
						invalidate(101);
					}
				}
			});
		}
	}
	
	public void setTranslateY(final float value) {
		if(isCreated()) {
			if(translateY != value) {
				translateY = value;
				invalidate(101);
			}
		}else{
			addCreatePendingRunnable(new Runnable() {
				@Override
				public void run() {
					if(translateY != value) {
						translateY = value;
						invalidate(101);
					}
				}
			});
		}
	}
	
	public void setTranslateZ(final float value) {
		if(isCreated()) {
			if(translateZ != value) {
				translateZ = value;
				invalidate(101);
			}
		}else{
			addCreatePendingRunnable(new Runnable() {
				@Override
				public void run() {
					if(translateZ != value) {
						translateZ = value;
						invalidate(101);
					}
				}
			});
		}
	}
	
	/**
	 * Differs from setRotationX in that it goes through rotateBy, which sends the angle, axis and
	 * current rotation center as one array.
	 */
	public void rotationByX(final float value) {
		if(isCreated()) {
			mRotateAngle = value;
			rotationX = 1.f;
			rotationY = 0.f;
			rotationZ = 0.f;
			rotateBy(mRotateAngle, rotationX, rotationY, rotationZ, rotationCenterX, rotationCenterY, rotationCenterZ);
		}else{
			addCreatePendingRunnable(new RotationRunnable(value, 1.f, 0.f, 0.f));
		}
		
	}
	
	public void rotationByY(final float value) {
		
		if(isCreated()) {
			mRotateAngle = value;
			rotationX = 0.f;
			rotationY = 1.f;
			rotationZ = 0.f;
			rotateBy(mRotateAngle, rotationX, rotationY, rotationZ, rotationCenterX, rotationCenterY, rotationCenterZ);
		}else{
			addCreatePendingRunnable(new RotationRunnable(value, 0.f, 1.f, 0.f));
		}
	}
	
	public void rotationByZ(final float value) {
		
		if(isCreated()) {
			mRotateAngle = value;
			rotationX = 0.f;
			rotationY = 0.f;
			rotationZ = 1.f;
			rotateBy(mRotateAngle, rotationX, rotationY, rotationZ, rotationCenterX, rotationCenterY, rotationCenterZ);
		}else{
			addCreatePendingRunnable(new RotationRunnable(value, 0.f, 0.f, 1.f));
		}
	}
	
	/**
	 * Sets angle, axis and center in one step; the axis is stored exactly as given.
	 */
	public void setStaticModelRotation(final float angle, final float axisX, final float axisY, final float axisZ, 
			final float centerX, final float centerY, final float centerZ) {
		if(isCreated()) {
			this.mRotateAngle = angle;
			this.rotationX = axisX;
			this.rotationY = axisY;
			this.rotationZ = axisZ;
			this.rotationCenterX = centerX;
			this.rotationCenterY = centerY;
			this.rotationCenterZ = centerZ;
			invalidate(101);
		}else{
			addCreatePendingRunnable(new Runnable() {
				@Override
				public void run() {
					XStaticModelActor.this.mRotateAngle = angle;
					XStaticModelActor.this.rotationX = axisX;
					XStaticModelActor.this.rotationY = axisY;
					XStaticModelActor.this.rotationZ = axisZ;
					XStaticModelActor.this.rotationCenterX = centerX;
					XStaticModelActor.this.rotationCenterY = centerY;
					XStaticModelActor.this.rotationCenterZ = centerZ;
					invalidate(101);					
				}
			});
		}
	}
	
	/**
	 * Packs the values in a fixed order, [angle, axisX, axisY, axisZ, centerX, centerY, centerZ].
	 */
	private void rotateBy(float angle, float axisX, float axisY, float axisZ, float rotationCenterX, float rotationCenterY, float rotationCenterZ) {
		invalidate(102, true, false, (new float[]{angle, axisX, axisY, axisZ, rotationCenterX, rotationCenterY, rotationCenterZ}));
	}
	
	private native void operateAttachStencilTestActor(long holderPointer, long targetActor, boolean unAttached);
	
	/**
	 * Both this actor and the target must have native pointers; the last native argument false
	 * attaches, and removeStencilTestActor passes true to detach.
	 */
	public void attachStencilTestActor(XActor actor) {
		if(getJniPointer() == 0) {
			throw new RuntimeException(" Stencil is not created ！！！！！！！");
		}else if(actor == null || actor.getJniPointer() == 0) {
			throw new RuntimeException(" Actor who needs stencil test is not created ！！！！！！！");
		}else{
			operateAttachStencilTestActor(getJniPointer(), actor.getJniPointer(), false);			
		}
	}
	
	public void removeStencilTestActor(XActor actor) {
		if(getJniPointer() == 0) {
			throw new RuntimeException(" Stencil is not created ！！！！！！！");
		}else if(actor == null || actor.getJniPointer() == 0) {
			throw new RuntimeException(" Actor who needs stencil test is not created ！！！！！！！");
		}else{
			operateAttachStencilTestActor(getJniPointer(), actor.getJniPointer(), true);			
		}
	}
	
	private native void makeStencil(long jniPointer, boolean enable);
	
	/**
	 * The flag is recorded even when no native object exists; the native call is made only when
	 * the pointer is non-zero.
	 */
	public void makeStencil(boolean enable) {
		mIsStencil = enable;
		
		if(getJniPointer() == 0) {
			return;
		}
		
		makeStencil(getJniPointer(), enable);
	}

	/**
	 * Delegates to setStaticModelTranslate, so the rotation-center rule there also applies here.
	 */
	@Override
	public void setCenterPosition(float x, float y, float z) {
		setStaticModelTranslate(x, y, z);
	}
	
	public void setMVPMatrix(float[] value){
		invalidate(104,false,value);
	}
	
	public void setRotationMatrix(float[] value){
		invalidate(103,false,value);

	}
	
	@Deprecated
	public float[] getHandlinePickup() {
		return getHandlinePickup(jniPointer);
	}
	
	@Deprecated
	public float[] getWhitePointPickup() {
		return getWhitePointPickup(jniPointer);
	}
	
	/**
	 * A zero-length direction throws. The direction is normalized, then the native call receives
	 * six floats: source x, y, z, then direction x, y, z.
	 */
	public float[] getCustomPickup(XVec3 vSource, XVec3 vTarget) {
		if(vTarget != null && vTarget.length() == 0){
			throw new RuntimeException("direction.length() must not be zero !!!!!!!!!!");
		}else{
			XVec3 vTarget1 = vTarget.normalize();
			return getCustomPickup(jniPointer, new float[]{vSource.m_X, vSource.m_Y, vSource.m_Z, vTarget1.m_X, vTarget1.m_Y
					,vTarget1.m_Z});
		}
	}

	public float[] getAABBox() {
		return getAABBox(jniPointer);
	}
	
	/**
	 * Parsing runs on the GL thread, queued or immediate as loadImmediately decides, so the fields
	 * change after this method returns.
	 */
	@Override
	public void setInfoFromNative(final String result, final int location,final String rawPath, final boolean loadImmediately) {
		final String prefix = "LocalScale";
		final String preRot = "LocalRotation";
		XUI.getInstance().runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject(result).getJSONObject("SceneObject");
					if(jsonObject != null) {
						JSONArray jsonArray;
						// Set the Actor Center
						jsonArray = jsonObject.getJSONArray("CenterPosition");
						centerX = (float) jsonArray.getDouble(0);
						centerY = (float) jsonArray.getDouble(1);
						// The Z component is negated, so a CenterPosition of [1,2,3] gives a
						// center of (1,2,-3).
						centerZ = (float) -jsonArray.getDouble(2);
						
						// The center of this Actor is rotationCenter and scaleCenter by default
						rotationCenterX = centerX;
						rotationCenterY = centerY;
						rotationCenterZ = centerZ;
						
						scaleCenterX = centerX;
						scaleCenterY = centerY;
						scaleCenterZ = centerZ;						
						
						// Set the Rotation
						String key = preRot;
						// Prefers the LocalRotation key and falls back to Rotation; scale below
						// uses the same pattern with LocalScale and Scale.
						if(!jsonObject.has(key)) {
							key = "Rotation";
						}
						jsonArray = jsonObject.getJSONArray(key);
						
						float[] temp = MatrixUtil.toAngleAxis((float)jsonArray.getDouble(0), (float)jsonArray.getDouble(1), 
								(float)jsonArray.getDouble(2), (float)jsonArray.getDouble(3));
						// temp[0] is converted from radians to degrees and multiplied by each axis
						// component; for temp = [PI/2, 0, 0, 1] this gives rotationZ = 90 and 0
						// for X and Y. mRotateAngle is left unchanged.
						rotationX = (float)(temp[0] / Math.PI * 180) * temp[1];
						rotationY = (float)(temp[0] / Math.PI * 180) * temp[2];
						rotationZ = (float)(temp[0] / Math.PI * 180) * temp[3];
						
						
						// Set the FileName
						String fileFullPath =  jsonObject.getString("ModelFile");
						// The location index selects the enum constant; for SDCARD the raw path is
						// prefixed to the model file, and otherwise the file path is used alone.
						fileName = (XUI.Location.values()[location]) == XUI.Location.SDCARD ? rawPath+fileFullPath:fileFullPath;
						
						// Set Name
						name = jsonObject.getString("ID");
						
						key = prefix;
						if(!jsonObject.has(key)) {
							key = "Scale";
						}
						// Set the Scale
						jsonArray = jsonObject.getJSONArray(key);
						scaleX = (float) jsonArray.getDouble(0);
						scaleY = (float) jsonArray.getDouble(1);
						scaleZ = (float) jsonArray.getDouble(2);
						
						// Set the Enable
						enabled = jsonObject.getBoolean("Visible");
						
						// RenderLevel
						renderOrder = jsonObject.getInt("RenderLevel");
					}
				} catch (JSONException e) {
					// A JSON error stops parsing partway, so fields assigned before the failing
					// key keep their new values.
					e.printStackTrace();
				}				
			}
		}, loadImmediately);
	}

	public void setClipPlanes(float[] planes) {
		// Exactly 36 floats are required (9 planes of 4 values). Before creation the call is
		// validated but otherwise does nothing, and mClipEnable stays unchanged.
		if(planes == null || planes.length != 9*4) {
			throw new RuntimeException("Planes should not be null or length is not 36 !!!!");
		}else{
			if(isCreated()) {
				mClipEnable = true;
				setClipPlanes(jniPointer, planes);
			}
		}
	}
	
	/**
	 * Only a change is acted on; before creation just the flag is stored.
	 */
	public void setClipEnable(boolean enable) {
		if(enable != mClipEnable) {
			mClipEnable = enable;
			
			if(isCreated()) {
				setClipEnable(jniPointer, enable);
			}
		}
	}
	
	public boolean isClipEnable() {
		return mClipEnable;
	}
	
	public XVec3 getPickupResult(int whichChecker) {
	    float[] result = new float[3];
	    // The checker id is placed in result[0] before the native call. The native call returns 1
	    // on success, and the three floats are then read back as the position; any other return
	    // gives null.
	    result[0] = whichChecker;
	    
	    if(nativeGetPickupPos(jniPointer, whichChecker, result) == 1) {
	        return new XVec3(result[0], result[1], result[2]);
	    }else{
	        return null;
	    }
	}
	
	public XVec3 getCurPickupResult() {
	    // Passes -1 as the checker id, outside the range of enum ordinals used by the overload
	    // below.
	    return getPickupResult(-1);
	}
	
	public XVec3 getPickupResult(PickupSystem.PICKUP_CHECKER_ID checkerID) {
	    return getPickupResult(checkerID.ordinal());
	}
	
	/**
	 * Uniform scale set by setStaticModelScale; it is separate from scaleX/Y/Z, which
	 * setInfoFromNative fills.
	 */
	public float getStaticScale() {
		return scale;
	}
	
	public float getTranslateX() {
		return translateX;
	}
	
	public float getTranslateY() {
		return translateY;
	}
	
	public float getTranslateZ() {
		return translateZ;
	}

	public native static float[] getWhitePointPickup(long jniPointer);
	
	public native static float[] getHandlinePickup(long jniPointer);
	
	public native static float[] getCustomPickup(long jniPointer, float[] srcDirPos);

	public native static void setClipPlanes(long jniPointer, float[] planes);

	public native static float[] getAABBox(long jniPointer);

	public native static void setClipEnable(long jniPointer, boolean enable);
	
	public native static int nativeGetPickupPos(long jniPointer, int whichChecker, float[] result);
}
