/*
 * Declares the static JNI entry points, implemented in native code, through which Java objects
 * read and write properties of a native object. Every call identifies the target by the Java
 * object, its native id and an object-type code, followed by a key that selects the property.
 */
package x.core.jni;

public class JNIHelper {

    /**
     * Returns a long, which NativeObject.release stores back as the object's id.
     */
    public static native long releaseNativeObj(Object o, long nativeObjID, int nativeObjType);

    //Set Native
    public static native boolean setNativeObjInt(Object o, long nativeObjID, int nativeObjType, int key, int value);
    public static native boolean setNativeObjFloat(Object o, long nativeObjID, int nativeObjType, int key, float value);
    public static native boolean setNativeObjIntArray(Object o, long nativeObjID, int nativeObjType, int key, int[] value);
    public static native boolean setNativeObjFloatArray(Object o, long nativeObjID, int nativeObjType, int key, float[] value);
    public static native boolean setNativeObjLong(Object o, long nativeObjID, int nativeObjType, int key, long value);
    public static native boolean setNativeObjLongArray(Object o, long nativeObjID, int nativeObjType, int key, long[] value);
    public static native boolean setNativeObjString(Object o, long nativeObjID, int nativeObjType, int key, String value);

    //Get Native
    public static native int   getNativeObjInt(Object o, long nativeObjID, int nativeObjType, int key, int value);
    public static native float getNativeObjFloat(Object o, long nativeObjID, int nativeObjType, int key, float value);
    public static native boolean getNativeObjIntArray(Object o, long nativeObjID, int nativeObjType, int key, int[] value);
    public static native boolean getNativeObjFloatArray(Object o, long nativeObjID, int nativeObjType, int key, float[] value);
    public static native long getNativeObjLong(Object o, long nativeObjID, int nativeObjType, int key, long value);
    public static native boolean getNativeObjLongArray(Object o, long nativeObjID, int nativeObjType, int key, long[] value);
    public static native String getNativeObjString(Object o, long nativeObjID, int nativeObjType, int key, String value);
}
