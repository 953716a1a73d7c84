/*
 * Adds calls that receive the raw GL10 handle, including frame drawing.
 */
package com.brisato.lib.vr;

import javax.microedition.khronos.opengles.GL10;

public interface NVRStereoRenderer4 extends NVRStereoRenderer {
    void onGL10(GL10 gl);

    void onDrawFrame(GL10 gl);
}
