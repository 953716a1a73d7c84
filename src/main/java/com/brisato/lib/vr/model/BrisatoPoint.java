/*
 * Draws a single point at the model origin as a round dot. The vertex shader places it with the
 * combined matrix from BrisatoMatrixState and sets its size, and the fragment shader cuts away the
 * corners of the point square. The program is compiled in the constructor, so the object must be
 * made while a GL context is current.
 */
package com.brisato.lib.vr.model;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * The gaze drawn as one round GL point at the model origin, with the matrix of BrisatoMatrixState.
 * Made on the GL thread.
 */
public class BrisatoPoint {
    public static final String VERTEX_SHADER = "uniform mat4 uMVPMatrix; uniform float uSize; attribute vec3 aPosition;"
            + "void main() { gl_Position = uMVPMatrix * vec4(aPosition, 1); gl_PointSize = uSize; }";
    /**
     * gl_PointCoord runs from 0 to 1 across the point, so fragments farther than 0.5 from the
     * centre lie outside the inscribed circle and are discarded. For example, corner (0,0) is
     * about 0.707 away.
     */
    public static final String FRAGMENT_SHADER = "precision mediump float; uniform vec4 uColor;"
            + "void main() { if (length(gl_PointCoord - vec2(0.5)) > 0.5) discard; gl_FragColor = uColor; }";

    public FloatBuffer vertexBuffer = BrisatoShaderUtil.createFloatBuffer(new float[]{0f, 0f, 0f});
    /**
     * setColor changes only RGB, so alpha stays 1.
     */
    public float[] color = {1f, 1f, 1f, 1f};
    public int mProgram;

    public BrisatoPoint() {
        mProgram = BrisatoShaderUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public void setColor(float r, float g, float b) {
        color[0] = r;
        color[1] = g;
        color[2] = b;
    }

    public void draw(float size) {
        GLES20.glUseProgram(mProgram);
        int positionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
        // Head tracking is off here, so the dot follows the model matrix as it stands when draw is
        // called.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uMVPMatrix"), 1, false,
                BrisatoMatrixState.getFinalMatrix(false), 0);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(mProgram, "uSize"), size);
        GLES20.glUniform4fv(GLES20.glGetUniformLocation(mProgram, "uColor"), 1, color, 0);
        // Three floats per vertex, giving a 12-byte stride.
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 3 * 4, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, 1);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glUseProgram(0);
    }
}
