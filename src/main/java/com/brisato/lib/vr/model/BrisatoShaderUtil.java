/*
 * Builds GL programs from shader source and makes vertex buffers for them. createProgram compiles
 * each shader through loadShader and then links them. On any failure it logs the GL info log and
 * returns 0, so callers must test for 0 before drawing. createFloatBuffer supplies the direct,
 * native-order memory that glVertexAttribPointer reads.
 */
package com.brisato.lib.vr.model;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class BrisatoShaderUtil {

    /**
     * Returns the shader handle, or 0 when glCreateShader or compilation fails. A shader that
     * fails to compile is deleted before 0 is returned.
     */
    public static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                Log.e("ccc", "Could not compile shader " + type + ":" + GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }

    /** Compiles and links the two shaders; 0 when either fails. Needs a current GL context. */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
        int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (pixelShader == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, pixelShader);
            GLES20.glLinkProgram(program);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            // A link failure deletes the program and yields 0, the same value as a failed
            // glCreateProgram.
            if (linkStatus[0] != GLES20.GL_TRUE) {
                Log.e("ccc", "Could not link program: " + GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
        return program;
    }

    /** A direct, native-order buffer holding coords, positioned at 0. */
    public static FloatBuffer createFloatBuffer(float[] coords) {
        // Four bytes per float, so 8 coords take 32 bytes. The buffer is direct because GL reads
        // it as native memory.
        ByteBuffer bb = ByteBuffer.allocateDirect(coords.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(coords);
        // put leaves the position at the end; rewinding to 0 makes GL read from the first float.
        fb.position(0);
        return fb;
    }
}
