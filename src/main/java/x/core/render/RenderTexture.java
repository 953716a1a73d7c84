/*
 * Holds only the native id given to its constructor. It reports OBJ_RENDER_TEXTURE as its object
 * type and N_RENDER_TEXTURE_BASE as its op-code base.
 */
package x.core.render;

import x.core.jni.JNIType;
import x.core.jni.NativeObject;

/**
 * Java handle for a native render target of a RenderCamera.
 */
public class RenderTexture extends NativeObject {

    public final static JNIType.OBJ_TYPE OBJ_ID = JNIType.OBJ_TYPE.OBJ_RENDER_TEXTURE;

    public RenderTexture(long id) {
        super(id);
    }

    @Override
    public JNIType.OBJ_TYPE getObjType() {
        return OBJ_ID;
    }

    @Override
    public int getOPBase() {
        return JNIType.N_RENDER_TEXTURE_BASE;
    }
}
