/*
 * Has no toPerspectiveMatrix, which the SDK's FieldOfView offers for building a projection.
 */
package com.google.vrtoolkit.cardboard;

/**
 * Stand-in for the Cardboard SDK's field of view (the SDK is not served): the angles, in degrees,
 * from the view axis to each edge.
 */
public class FieldOfView {
    public float left = 40.0f;
    public float right = 40.0f;
    public float bottom = 40.0f;
    public float top = 40.0f;

    public void setAngles(float left, float right, float bottom, float top) {
        this.left = left;
        this.right = right;
        this.bottom = bottom;
        this.top = top;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getLeft() {
        return left;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public float getRight() {
        return right;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    public float getBottom() {
        return bottom;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getTop() {
        return top;
    }
}
