/*
 * Static matrices that GL drawers share and combine into one transform. Projection and camera are
 * set per frame, and a model matrix is built with translate and scale between pushMatrix and
 * popMatrix. getFinalMatrix and getFinalMatrixOrigin multiply these in order into a fresh array.
 * All state is static, so every drawer reads and changes the same currMatrix. setInitStack is the
 * call that sets currMatrix to identity and empties the stack, so it belongs before a model is
 * built.
 */
package com.brisato.lib.vr.model;

import android.opengl.Matrix;

import java.util.Stack;

/**
 * Matrix state shared by the library's GL drawers: projection, camera, model-view of the eye, an
 * optional head-tracker matrix and a model matrix with a push/pop stack. Used on the GL thread.
 */
public class BrisatoMatrixState {
    public static float[] mProjMatrix = new float[16];
    public static float[] mVMatrix = new float[16];
    public static float[] mMVMatrix = new float[16];
    public static float[] mHeadTrackerMatrix = new float[16];
    /**
     * The model matrix being built. popMatrix replaces this reference with the popped array, so an
     * array fetched earlier no longer sees later changes.
     */
    public static float[] currMatrix = new float[16];
    public static Stack<float[]> mStack = new Stack<float[]>();

    static {
        Matrix.setIdentityM(mVMatrix, 0);
        Matrix.setIdentityM(mMVMatrix, 0);
        Matrix.setIdentityM(mHeadTrackerMatrix, 0);
        Matrix.setIdentityM(mProjMatrix, 0);
    }

    /** Resets the model matrix to identity and empties the stack. */
    public static void setInitStack() {
        Matrix.setIdentityM(currMatrix, 0);
        mStack.clear();
    }

    public static void pushMatrix() {
        // A clone is pushed, so later translate and scale calls on currMatrix leave the saved copy
        // untouched.
        mStack.push(currMatrix.clone());
    }

    public static void popMatrix() {
        // Stack.pop throws EmptyStackException when pops outnumber pushes.
        currMatrix = mStack.pop();
    }

    public static void translate(float x, float y, float z) {
        // translateM multiplies on the right, so the step applies to vertices before earlier
        // steps: translate then scale means a vertex is scaled first, then moved.
        Matrix.translateM(currMatrix, 0, x, y, z);
    }

    public static void scale(float x, float y, float z) {
        Matrix.scaleM(currMatrix, 0, x, y, z);
    }

    /** Sets the camera with a look-at; the model-view starts out as the camera itself. */
    public static void setCamera(float cx, float cy, float cz, float tx, float ty, float tz,
                                 float upx, float upy, float upz) {
        Matrix.setLookAtM(mVMatrix, 0, cx, cy, cz, tx, ty, tz, upx, upy, upz);
        // Copied rather than shared, so copyMVMatrix can later overwrite the model-view without
        // touching the camera.
        System.arraycopy(mVMatrix, 0, mMVMatrix, 0, 16);
    }

    public static float[] getCamera() {
        // Returns the live array, not a copy, so writing into it changes the camera that
        // getFinalMatrixOrigin uses.
        return mVMatrix;
    }

    public static void setProjectFrustum(float[] projection) {
        System.arraycopy(projection, 0, mProjMatrix, 0, 16);
    }

    /** The eye's view times the camera, used instead of the camera alone. */
    public static void copyMVMatrix(float[] mv) {
        System.arraycopy(mv, 0, mMVMatrix, 0, 16);
    }

    public static void setHeadTrackerMatrix(float[] headTracker) {
        System.arraycopy(headTracker, 0, mHeadTrackerMatrix, 0, 16);
    }

    /**
     * projection * model-view * model; with followHeadTrack the head-tracker matrix sits between
     * model-view and model, so what is drawn stays in front of the eyes.
     */
    public static float[] getFinalMatrix(boolean followHeadTrack) {
        float[] model = currMatrix;
        if (followHeadTrack) {
            // A new array keeps currMatrix unchanged. The product head * model places the model in
            // head-tracker space before the model-view applies.
            model = new float[16];
            Matrix.multiplyMM(model, 0, mHeadTrackerMatrix, 0, currMatrix, 0);
        }
        float[] mv = new float[16];
        Matrix.multiplyMM(mv, 0, mMVMatrix, 0, model, 0);
        float[] result = new float[16];
        // Result is projection * (model-view * model), so the model matrix acts on vertices first.
        Matrix.multiplyMM(result, 0, mProjMatrix, 0, mv, 0);
        return result;
    }

    /** projection * camera * model: the eye's own view is left out. */
    public static float[] getFinalMatrixOrigin() {
        float[] mv = new float[16];
        Matrix.multiplyMM(mv, 0, mVMatrix, 0, currMatrix, 0);
        float[] result = new float[16];
        Matrix.multiplyMM(result, 0, mProjMatrix, 0, mv, 0);
        return result;
    }
}
