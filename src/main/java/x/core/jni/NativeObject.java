/*
 * Wraps a handle to a native object and routes typed property reads and writes through JNIHelper.
 * Subclasses supply the object type and an operation base, and getOP and getPubOP turn enum
 * ordinals into keys. Each setter and getter first checks that id is nonzero; if it is zero, the
 * method logs an error and returns false or the caller's fallback without calling native code.
 * release stores whatever the native release returns in id, while releaseNativeId and
 * releaseNativePtr set id to zero, after which the accessors refuse.
 */
package x.core.jni;

import android.util.Log;

import app.text.StringUtil;
import x.core.jni.JNIType.N_PUB;
import x.core.jni.JNIType.OBJ_TYPE;

public abstract class NativeObject {

    public static final String TAG = "NativeObj";
    /**
     * Zero means no native object is attached. The field is public, so it can also be assigned
     * directly, which bypasses the logging constructor.
     */
    public long id = 0;

    /**
     * Leaves id at zero, so every accessor refuses until an id is assigned.
     */
    public NativeObject(){}

    public NativeObject(long id)
    {
        this.id = id;
        Log.d(TAG, StringUtil.newStringBuilder("NativeObj ").append(this.toString()).append(" Has Create Native ID: ").append(id).toString());
    }

    /**
     * Its ordinal is passed as nativeObjType on every native call, and it names the object in
     * error logs.
     */
    public abstract OBJ_TYPE getObjType();
    public abstract int getOPBase();

    public boolean checkValid()
    {
        // Validity depends only on id being nonzero; this check does not ask native code whether
        // the object still exists.
        return (id != 0);
    }

    public final long getId()
    {
        return this.id;
    }

    /**
     * Adds the subclass base to an index. For example, with a base of N_EFFECT_BASE (2200),
     * EFFECT_SET_FACTOR's ordinal 3 gives 2203.
     */
    public final int getOP(int index)
    {
        return getOPBase() + index;
    }

    /**
     * Ignores the subclass base, so public operations share keys 100 to 111 across every object
     * type.
     */
    public  final int getPubOP(N_PUB pub_type)
    {
        return JNIType.getPubOP(pub_type);
    }

    //Set Native
    public boolean nativeSetInt(int k, int v) {
        if (!checkValid()) {
            Log.e(TAG, StringUtil.newStringBuilder("Invalid Access Native Obj: ").append(JNIType.getNativeObjTypeDesc(getObjType())).append(" K: ").append(k).append(" V: ").append(v).toString());
            return false;
        }
        return JNIHelper.setNativeObjInt(this, getId(), getObjType().ordinal(), k, v);
    }

    public boolean nativeSetFloat(int k, float v) {
        if (!checkValid()) {
            Log.e(TAG, StringUtil.newStringBuilder("Invalid Access Native Obj: ").append(JNIType.getNativeObjTypeDesc(getObjType())).append(" K: ").append(k).append(" V: ").append(v).toString());
            return false;
        }
        return JNIHelper.setNativeObjFloat(this, getId(), getObjType().ordinal(), k, v);
    }

    public boolean nativeSetIA(int k, int[] v) {
        if (!checkValid()) {
            Log.e(TAG, StringUtil.newStringBuilder("Invalid Access Native Obj: ").append(JNIType.getNativeObjTypeDesc(getObjType())).append(" K: ").append(k).append(" V: ").append(v).toString());
            return false;
        }
        return JNIHelper.setNativeObjIntArray(this, getId(), getObjType().ordinal(), k, v);
    }

    public boolean nativeSetFA(int k, float[] v) {
        if (!checkValid()) {
            Log.e(TAG, StringUtil.newStringBuilder("Invalid Access Native Obj: ").append(JNIType.getNativeObjTypeDesc(getObjType())).append(" K: ").append(k).append(" V: ").append(v).toString());
            return false;
        }
        return JNIHelper.setNativeObjFloatArray(this, getId(), getObjType().ordinal(), k, v);
    }

    public boolean nativeSetLong(int k, long v) {
        if (!checkValid()) {
            Log.e(TAG, StringUtil.newStringBuilder("Invalid Access Native Obj: ").append(JNIType.getNativeObjTypeDesc(getObjType())).append(" K: ").append(k).append(" V: ").append(v).toString());
            return false;
        }
        return JNIHelper.setNativeObjLong(this, getId(), getObjType().ordinal(), k, v);
    }

    public boolean nativeSetLA(int k, long[] v) {
        if (!checkValid()) {
            Log.e(TAG, StringUtil.newStringBuilder("Invalid Access Native Obj: ").append(JNIType.getNativeObjTypeDesc(getObjType())).append(" K: ").append(k).append(" V: ").append(v).toString());
            return false;
        }
        return JNIHelper.setNativeObjLongArray(this, getId(), getObjType().ordinal(), k, v);
    }

    public boolean nativeSetString(int k, String v) {
        if (!checkValid()) {
            Log.e(TAG, StringUtil.newStringBuilder("Invalid Access Native Obj: ").append(JNIType.getNativeObjTypeDesc(getObjType())).append(" K: ").append(k).append(" V: ").append(v).toString());
            return false;
        }
        return JNIHelper.setNativeObjString(this, getId(), getObjType().ordinal(), k, v);
    }

    //Get Native
    public int nativeGetInt(int k, int v) {
        if (!checkValid()) {
            Log.e(TAG, StringUtil.newStringBuilder("Invalid Access Native Obj Get: ").append(JNIType.getNativeObjTypeDesc(getObjType())).append(" K: ").append(k).append(" V: ").append(v).toString());
            return v;
        }
        return JNIHelper.getNativeObjInt(this, getId(), getObjType().ordinal(), k, v);
    }

    public float nativeGetFloat(int k, float v) {
        if (!checkValid()) {
            Log.e(TAG, StringUtil.newStringBuilder("Invalid Access Native Obj Get: ").append(JNIType.getNativeObjTypeDesc(getObjType())).append(" K: ").append(k).append(" V: ").append(v).toString());
            return v;
        }
        return JNIHelper.getNativeObjFloat(this, getId(), getObjType().ordinal(), k, v);
    }

    public boolean nativeGetIA(int k, int[] v) {
        if (!checkValid()) {
            Log.e(TAG, StringUtil.newStringBuilder("Invalid Access Native Obj Get: ").append(JNIType.getNativeObjTypeDesc(getObjType())).append(" K: ").append(k).append(" V: ").append(v).toString());
            return false;
        }
        return JNIHelper.getNativeObjIntArray(this, getId(), getObjType().ordinal(), k, v);
    }

    public boolean nativeGetFA(int k, float[] v) {
        if (!checkValid()) {
            Log.e(TAG, StringUtil.newStringBuilder("Invalid Access Native Obj Get: ").append(JNIType.getNativeObjTypeDesc(getObjType())).append(" K: ").append(k).append(" V: ").append(v).toString());
            return false;
        }
        return JNIHelper.getNativeObjFloatArray(this, getId(), getObjType().ordinal(), k, v);
    }

    public long nativeGetLong(int k, long v) {
        if (!checkValid()) {
            Log.e(TAG, StringUtil.newStringBuilder("Invalid Access Native Obj Get: ").append(JNIType.getNativeObjTypeDesc(getObjType())).append(" K: ").append(k).append(" V: ").append(v).toString());
            return v;
        }
        return JNIHelper.getNativeObjLong(this, getId(), getObjType().ordinal(), k, v);
    }

    public boolean nativeGetLA(int k, long[] v) {
        if (!checkValid()) {
            Log.e(TAG, StringUtil.newStringBuilder("Invalid Access Native Obj Get: ").append(JNIType.getNativeObjTypeDesc(getObjType())).append(" K: ").append(k).append(" V: ").append(v).toString());
            return false;
        }
        return JNIHelper.getNativeObjLongArray(this, getId(), getObjType().ordinal(), k, v);
    }

    public String nativeGetString(int k, String v) {
        if (!checkValid()) {
            Log.e(TAG, StringUtil.newStringBuilder("Invalid Access Native Obj Get: ").append(JNIType.getNativeObjTypeDesc(getObjType())).append(" K: ").append(k).append(" V: ").append(v).toString());
            return v;
        }
        return JNIHelper.getNativeObjString(this, getId(), getObjType().ordinal(), k, v);
    }

    /**
     * Replaces id with the value the native release returns rather than clearing it, so the
     * accessors stay enabled if that value is nonzero. Unlike the accessors, it calls native code
     * without checking id first.
     */
    public void release()
    {
        this.id = JNIHelper.releaseNativeObj(this, this.id, getObjType().ordinal());
    }

    /**
     * Clears the handle without any native call, so the accessors refuse afterward; the method is
     * final, so subclasses cannot change this.
     */
    public final void releaseNativeId()
    {
        this.id = 0;
        Log.d(TAG, StringUtil.newStringBuilder("NativeObj ").append(this.toString()).append(" Has Release Native ID!").toString());
    }

    /**
     * Clears id like releaseNativeId, but reports it as an invalid access at error level, and
     * subclasses may override it.
     */
    public void releaseNativePtr()
    {
        // The log runs before id is zeroed, so it reports the old handle.
        Log.e(TAG, StringUtil.newStringBuilder("JNI Callback: Invalid Access Native Object: ").append(this.id).append(", Type: ").append(JNIType.getNativeObjTypeDesc(getObjType())).toString());
        this.id = 0;
    }
}
