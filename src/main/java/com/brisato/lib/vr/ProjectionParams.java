/*
 * Exposes EyeParams' four fov setters under shorter names; each one only forwards, so both sets of
 * names write the same fields.
 */
package com.brisato.lib.vr;

/**
 * The projection angles the Cardboard service sets from its device parameters.
 */
public class ProjectionParams extends EyeParams {

    public void setLeft(float degrees) {
        setFovLeft(degrees);
    }

    public void setRight(float degrees) {
        setFovRight(degrees);
    }

    public void setTop(float degrees) {
        setFovTop(degrees);
    }

    public void setBottom(float degrees) {
        setFovBottom(degrees);
    }
}
