/*
 * Java handle for a native pickup system that turns gaze, controller, touch or point input into
 * rays and selection points. Each method turns an N_PICKSYS ordinal into an operation id with
 * getOP, then exchanges an int or a float array with native code through the NativeObject calls.
 * Float arrays carry both input and output: values packed in before the call are overwritten with
 * the result. The singleton exists only after createInstance gets a non-zero native id; until then
 * getInstance returns null.
 */
package x.core.manager;

import x.core.jni.JNIType;
import x.core.jni.NativeObject;
import x.core.util.XVec2;
import x.core.util.XVec3;

public class PickupSystem extends NativeObject
{
	// input system id
	public enum PICKUP_CHECKER_ID
	{
		PICKUP_GAZE,
		PICKUP_CTRL,
		PICKUP_TOUCH,
		PICKUP_POINT,
	};

	public enum PICKUP_TYPE
	{
		PICKUP_DEFAULT,
		PICKUP_TOUCH,
		PICKUP_POINT,
		PICKUP_CUSTOM
	}

	/**
	 * Non-static inner class, so an instance is tied to a PickupSystem. The no-argument form
	 * leaves id 0 and both vectors null, and reads report failure with it.
	 */
	public class PickupInfo
	{
		public int id;
		public XVec3 startPoint;
		public XVec3 direction;

		public PickupInfo()
		{
		}

		public PickupInfo(int id, XVec3 startPoint, XVec3 direction) {
			this.id = id;
			this.startPoint = startPoint;
			this.direction = direction;
		}

	}

	public static PickupSystem mInstance = null;
	public final static JNIType.OBJ_TYPE OBJ_ID = JNIType.OBJ_TYPE.OBJ_PICKSYS;

	public PickupSystem(long id)
	{
		super(id);
	}

	public static void createInstance()
	{
		// A zero id means native code has no pickup system, and then no wrapper is created.
		long nativeId = n_GetPickupSystemInstance();
		if (nativeId != 0)
		{
			mInstance = new PickupSystem(nativeId);
		}
	}

	public synchronized static PickupSystem getInstance()
	{
		return mInstance;
	}
	public synchronized static boolean hasInstance()
	{
		return mInstance != null;
	}

	public static void releaseInstance()
	{
		if (mInstance != null)
		{
			// Frees the native side of the current wrapper.
			mInstance.releaseNativeId();
		}
	}

	// get vr screen point in camera's coordinate
	public XVec3 getCameraCoordSelectionPoint()
	{
		float get[] = new float[3];
		int fId = this.getOP(JNIType.N_PICKSYS.PICK_GET_CAMERA_POINT.ordinal());
		// On failure the zero vector is returned, so callers cannot tell failure from the origin.
		if (super.nativeGetFA(fId, get) != false)
		{
			return new XVec3(get[0], get[1], get[2]);
		}
		else
		{
			return new XVec3();
		}
	}

	// get current ray
	public PickupInfo getCurRayInfo()
	{
		// Id -1 requests the currently active ray.
		return this.getRayInfoById(-1);
	}

	@Override
	public JNIType.OBJ_TYPE getObjType()
	{
		return OBJ_ID;
	}

	// get ray of the given id
	public PickupInfo getRayInfoById(int id)
	{
		float get[] = new float[6];
		// The id travels in as a float in slot 0 and is overwritten by the output: slots 0 to 2
		// hold the start point and 3 to 5 the direction.
		get[0] = id;
		int fId = this.getOP(JNIType.N_PICKSYS.PICK_GET_RAY_DIRECTION.ordinal());
		if (super.nativeGetFA(fId, get) != false)
		{
			return new PickupInfo(id, new XVec3(get[0], get[1], get[2]), new XVec3(get[3], get[4], get[5]));
		}
		else
		{
			// On failure the requested id is not kept; the returned info has id 0 and null
			// vectors.
			return new PickupInfo();
		}
	}

	// get vr screen point of a world point
	public XVec2 getScreenPointFromWorldPoint(XVec3 worldPoint)
	{
		// The world point goes in slots 0 to 2, and the screen point comes back in slots 0 and 1.
		float get[] = new float[3];
		get[0] = worldPoint.m_X;
		get[1] = worldPoint.m_Y;
		get[2] = worldPoint.m_Z;

		int fId = this.getOP(JNIType.N_PICKSYS.PICK_GET_SCREEN_POINT.ordinal());
		if (super.nativeGetFA(fId, get) != false)
		{
			return new XVec2(get[0], get[1]);
		}
		else
		{
			return new XVec2();
		}
	}

	// get vr screen point select the point of the scene coordinates
	public XVec3 getSelectionPoint()
	{
		float get[] = new float[3];
		int fId = this.getOP(JNIType.N_PICKSYS.PICK_GET_WORLD_POINT.ordinal());
		if (super.nativeGetFA(fId, get) != false)
		{
			return new XVec3(get[0], get[1], get[2]);
		}
		else
		{
			return new XVec3();
		}
	}

	@Override
	public int getOPBase()
	{
		// Base value that NativeObject works with for this object type.
		return 2400;
	}

	public void releaseCustomPickupId(int customId)
	{
		int fId = this.getOP(JNIType.N_PICKSYS.PICK_REL_CUSTOM_ID.ordinal());
		super.nativeSetInt(fId, customId);
	}

	public int requestCustomPickupId(boolean isPhysics)
	{
		int fId = this.getOP(JNIType.N_PICKSYS.PICK_REQ_CUSTOM_ID.ordinal());
		// The physics flag is sent as 1 or 0, and the native result is the new custom id, which is
		// later passed to releaseCustomPickupId.
		return super.nativeGetInt(fId, isPhysics ? 1 : 0);
	}

	/**
	 * Shows or hides the selection point.
	 */
	public void setEnableSelPointShow(boolean enable)
	{
		int fId = this.getOP(JNIType.N_PICKSYS.PICK_SET_POINT_SHOW.ordinal());
		super.nativeSetInt(fId, enable ? 1 : 0);
	}

	// set type of ray
	public void setPickupType(PICKUP_TYPE type)
	{
		int fId = this.getOP(JNIType.N_PICKSYS.PICK_SET_TYPE.ordinal());
		// The enum ordinal is sent, so the order of PICKUP_TYPE values must match what native code
		// expects.
		super.nativeSetInt(fId, type.ordinal());
	}

	public void setScreenPointRange(XVec2 topleft, XVec2 bottomright)
	{
		float[] arrayRange = new float[4];
		arrayRange[0] = topleft.m_X;
		arrayRange[1] = topleft.m_Y;
		arrayRange[2] = bottomright.m_X;
		arrayRange[3] = bottomright.m_Y;
		int fId = this.getOP(JNIType.N_PICKSYS.PICK_SET_POINT_RANGE.ordinal());
		super.nativeSetFA(fId, arrayRange);
	}

	public void setShowCustomCheckLine(int id)
	{
		int fId = this.getOP(JNIType.N_PICKSYS.PICK_SET_CHECKLINE_SHOW.ordinal());
		super.nativeSetInt(fId, id);
	}

	public void syncCustomCheckLine(int id, boolean showLine, XVec3 start, XVec3 end)
	{
		// Layout: id, show flag as 1 or 0, start x, y, z, then end x, y, z. The id is sent as a
		// float.
		float[] arrayRange = new float[8];
		arrayRange[0] = id;
		arrayRange[1] = showLine ? 1.0f : 0.0f;
		arrayRange[2] = start.m_X;
		arrayRange[3] = start.m_Y;
		arrayRange[4] = start.m_Z;
		arrayRange[5] = end.m_X;
		arrayRange[6] = end.m_Y;
		arrayRange[7] = end.m_Z;

		int fId = this.getOP(JNIType.N_PICKSYS.PICK_SYNC_CUSTOM_LINE.ordinal());
		super.nativeSetFA(fId, arrayRange);
	}

	public void syncScreenPoint(boolean show, XVec3 worldPoint)
	{
		// Layout: show flag as 1 or 0, then the world point's x, y and z.
		float[] arrayRange = new float[4];
		arrayRange[0] = show ? 1.0f : 0.0f;
		arrayRange[1] = worldPoint.m_X;
		arrayRange[2] = worldPoint.m_Y;
		arrayRange[3] = worldPoint.m_Z;

		int fId = this.getOP(JNIType.N_PICKSYS.PICK_SYNC_POINT.ordinal());
		super.nativeSetFA(fId, arrayRange);
	}

	public native static long n_GetPickupSystemInstance();

}
