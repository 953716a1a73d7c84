/*
 * Draws textured quads in clip space. Both paths start from a clone of identity, build an MVP
 * matrix, and pass it with a texture matrix to draw. draw binds the shared quad buffers, binds the
 * texture to unit 0 and draws a four-vertex strip. drawExtTexture fills the viewport with an
 * external texture, optionally flipped. drawOverlayUI places a blended 2D texture from the
 * overlay's position and size, shifted per eye. Each program is built the first time its path
 * runs, and unBind deletes both and sets them back to -1 so the next draw builds them again.
 */
package com.brisato.lib.vr.model;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.brisato.lib.vr.BrisatoVRView;
import com.brisato.lib.vr.OverlayUI;

import java.nio.FloatBuffer;

/**
 * Draws a texture as a flat quad in the current viewport: an external (OES) texture over the whole
 * viewport with its SurfaceTexture transform, or the overlay UI's 2D texture at the overlay's
 * position and size for one eye. Needs a current GL context; the program is made on first draw.
 */
public class BrisatoTexture2DUI {
    public static final String VERTEX_SHADER = "uniform mat4 uMVPMatrix; uniform mat4 uTexMatrix;"
            + "attribute vec4 aPosition; attribute vec4 aTexCoor; varying vec2 vTextureCoord;"
            + "void main() { gl_Position = uMVPMatrix * aPosition; vTextureCoord = (uTexMatrix * aTexCoor).xy; }";
    public static final String FRAGMENT_SHADER_OES = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float; varying vec2 vTextureCoord; uniform samplerExternalOES sTexture;"
            + "void main() { gl_FragColor = texture2D(sTexture, vTextureCoord); }";
    public static final String FRAGMENT_SHADER_2D = "precision mediump float; varying vec2 vTextureCoord;"
            + " uniform sampler2D sTexture; void main() { gl_FragColor = texture2D(sTexture, vTextureCoord); }";

    /** Triangle strip over the whole viewport, with texture coordinates bottom-up. */
    public static final FloatBuffer QUAD_VERTEX = BrisatoShaderUtil.createFloatBuffer(new float[]{
            -1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
    /**
     * Each texture coordinate pairs with the vertex at the same index: (-1,-1) samples (0,0) and
     * (1,1) samples (1,1).
     */
    public static final FloatBuffer QUAD_TEXTURE = BrisatoShaderUtil.createFloatBuffer(new float[]{
            0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});

    public BrisatoVRView brisatoVRView;
    /**
     * -1 means not yet built. A failed build stores 0, which is not below 0, so it is not
     * attempted again until unBind runs.
     */
    public int programOES = -1;
    public int program2D = -1;
    /**
     * Shared identity matrix. Callers clone it before scaling or translating, and drawOverlayUI
     * also passes it unchanged as the texture matrix, so it must never be modified.
     */
    public float[] identity = new float[16];

    public BrisatoTexture2DUI(BrisatoVRView view) {
        brisatoVRView = view;
        Matrix.setIdentityM(identity, 0);
    }

    public void drawExtTexture(int eye, int textureId, float[] texMatrix) {
        // Not flipped. eye is passed along, but nothing in the drawing depends on it.
        drawExtTexture(eye, textureId, texMatrix, false);
    }

    /** flipY turns the picture upside down, for targets whose origin is at the top. */
    public void drawExtTexture(int eye, int textureId, float[] texMatrix, boolean flipY) {
        if (programOES < 0) {
            programOES = BrisatoShaderUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER_OES);
        }
        // Cloned so the flip never alters the shared identity.
        float[] mvp = identity.clone();
        if (flipY) {
            // Negating y mirrors the quad: vertex (-1,-1) lands at (-1,1) and keeps its texture
            // coordinate (0,0).
            Matrix.scaleM(mvp, 0, 1f, -1f, 1f);
        }
        // texMatrix multiplies the quad's texture coordinates in the vertex shader, so a
        // SurfaceTexture transform takes effect there.
        draw(programOES, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId, mvp, texMatrix);
    }

    /**
     * The overlay quad sits at the overlay's position with its size (in viewport units), moved
     * by half the inter-lens distance towards the nose for each eye (0 = left, 1 = right).
     */
    public void drawOverlayUI(int eye, float ipd, int textureId) {
        if (program2D < 0) {
            program2D = BrisatoShaderUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER_2D);
        }
        // Without an overlay these defaults give a quad from -0.5 to 0.5 on both axes, because the
        // scale below halves width and height.
        float x = 0, y = 0, width = 1, height = 1;
        OverlayUI overlayUI = brisatoVRView != null ? brisatoVRView.getOverlayUI() : null;
        if (overlayUI != null) {
            x = overlayUI.getPositionX();
            y = overlayUI.getPositionY();
            width = overlayUI.getWidth();
            height = overlayUI.getHeight();
        }
        float[] mvp = identity.clone();
        // Translate first, then scale, so the quad is sized about its own centre and then moved.
        // For example, with x = 0, ipd = 0.2 and width 1, the left eye's quad is centred at 0.1
        // and spans -0.4 to 0.6, and the right eye's is centred at -0.1.
        Matrix.translateM(mvp, 0, x + (eye == 0 ? ipd / 2 : -ipd / 2), y, 0);
        Matrix.scaleM(mvp, 0, width / 2, height / 2, 1f);
        // Source-alpha blending lets transparent overlay pixels show the scene behind. It is
        // switched off again afterwards so later draws are opaque.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        draw(program2D, GLES20.GL_TEXTURE_2D, textureId, mvp, identity);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    public void draw(int program, int target, int textureId, float[] mvp, float[] texMatrix) {
        GLES20.glUseProgram(program);
        int positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoorHandle = GLES20.glGetAttribLocation(program, "aTexCoor");
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, mvp, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        // Two floats per vertex, 8-byte stride. Both shared buffers stay at position 0 because
        // nothing here moves them.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, QUAD_VERTEX);
        GLES20.glVertexAttribPointer(texCoorHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, QUAD_TEXTURE);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glEnableVertexAttribArray(texCoorHandle);
        // The sampler uniform is never set, so it keeps its default of unit 0; that is why the
        // texture is bound on unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, textureId);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Texture, attributes and program are unbound afterwards, so the next drawer starts from
        // neutral GL state.
        GLES20.glBindTexture(target, 0);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoorHandle);
        GLES20.glUseProgram(0);
    }

    public void unBind() {
        // The > 0 test skips both the -1 marker and the 0 left by a failed build.
        if (programOES > 0) {
            GLES20.glDeleteProgram(programOES);
        }
        if (program2D > 0) {
            GLES20.glDeleteProgram(program2D);
        }
        programOES = -1;
        program2D = -1;
    }
}
