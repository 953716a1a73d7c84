/*
 * Draws a rectangle centred on the origin in the XY plane with a texture on it, using OpenGL ES
 * 2.0. The constructor fills direct buffers for corners, texture coordinates and indices, then
 * builds a shader program; the OES flag picks the external-texture fragment shader and, later, the
 * matching bind target. Each drawSelf sets the alpha and the MVP matrix taken from
 * BrisatoMatrixState, binds the texture to unit 0, and draws two blended triangles. Constructing
 * and drawing call GL, so both must run on a thread with a current GL context.
 */
package com.brisato.lib.vr.model;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class BrisatoTextureRect {
	public int mProgram;
	public int maPositionHandle;
	public int maTexCoorHandle;
	public int muAlphaHandle;
	public int muMVPMatrixHandle;
	public static final String vertexData = "uniform mat4 uMVPMatrix;"
			+ "attribute vec3 aPosition;"
			+ "attribute vec2 aTexCoor;"
			+ "varying vec2 vTextureCoord;"
			+ "void main()     {                  gl_Position = uMVPMatrix * vec4(aPosition,1);    vTextureCoord = aTexCoor;}           ";
	public static final String fragData = "precision mediump float; varying vec2 vTextureCoord; uniform sampler2D sTexture; uniform float uAlpha; void main()             {            vec4 bcolor = texture2D(sTexture, vTextureCoord); float temp = bcolor.a; bcolor.a = temp * uAlpha; gl_FragColor = bcolor; }";

	/**
	 * Samples an external OES texture, the kind a SurfaceTexture fills; the extension directive
	 * needs its own line, hence the trailing newline.
	 */
	public static final String fragOESData = "#extension GL_OES_EGL_image_external : require\n precision mediump float; varying vec2 vTextureCoord; uniform samplerExternalOES sTexture; uniform float uAlpha; void main()             {            vec4 bcolor = texture2D(sTexture, vTextureCoord); float temp = bcolor.a; bcolor.a = temp * uAlpha; gl_FragColor = bcolor; }";

	public FloatBuffer mVertexBuffer;
	public FloatBuffer mTexCoorBuffer;
	/**
	 * Two triangles, 0-1-2 and 2-3-0, over the corners top-left, bottom-left, bottom-right and
	 * top-right that initVertexData writes in that order.
	 */
	public short[] quadIndex = { 0, 1, 2, 2, 3, 0 };
	public ShortBuffer mQuadBuffer;

	public static final float UNIT_SIZE = 2f;
	public int vCount = 0;

	public float xAngle = 0;
	public float yAngle = 0;
	public float zAngle = 0;
	public float x = 0;
	public float y = 0;
	public float z = 0;

	public float width;
	public float height;
	/**
	 * Holds the constructor's OES flag; it selects both the fragment shader and the texture target
	 * bound in drawSelf.
	 */
	public boolean isVRUI = false;

	public BrisatoTextureRect(float width, float height) {
		this(width, height, false);
	}

	public BrisatoTextureRect(float width, float height, boolean isOES) {
		// Must be set before initShader, which reads it to choose the fragment shader.
		this.isVRUI = isOES;
		this.width = width;
		this.height = height;
		initVertexData();
		initTexCoorData();
		initShader();
	}

	public void drawSelf(int texId) {
		drawSelf(texId, false, false);
	}

	/**
	 * The alpha scales each texel's own alpha before SRC_ALPHA, ONE_MINUS_SRC_ALPHA blending, so
	 * 0.5 on an opaque texel gives an even mix with what is already drawn.
	 */
	public void drawSelf(int texId, float alpha, boolean followHeadTrack) {
		GLES20.glUseProgram(mProgram);
		GLES20.glUniform1f(muAlphaHandle, alpha);
		GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false,
				BrisatoMatrixState.getFinalMatrix(followHeadTrack), 0);
		// A stride of 3 * 4 = 12 bytes means three tightly packed floats per corner; the texture
		// coordinates below use 2 * 4 = 8.
		GLES20.glVertexAttribPointer(maPositionHandle, 3, GLES20.GL_FLOAT,
				false, 3 * 4, mVertexBuffer);
		GLES20.glVertexAttribPointer(maTexCoorHandle, 2, GLES20.GL_FLOAT,
				false, 2 * 4, mTexCoorBuffer);

		GLES20.glEnableVertexAttribArray(maPositionHandle);
		GLES20.glEnableVertexAttribArray(maTexCoorHandle);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

		if (isVRUI) {
			GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texId);
		} else {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
		}

		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		// The count comes from the index buffer's capacity, six indices for the two triangles.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, mQuadBuffer.capacity(),
				GLES20.GL_UNSIGNED_SHORT, mQuadBuffer);

		if (isVRUI) {
			GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
		}
		GLES20.glDisable(GLES20.GL_BLEND);
	}

	public void drawSelf(int texId, boolean followHeadTrack) {
		drawSelf(texId, followHeadTrack, false);
	}

	/**
	 * Alpha is fixed at 1; default_RT takes the matrix from getFinalMatrixOrigin instead of
	 * getFinalMatrix, so followHeadTrack then has no effect.
	 */
	public void drawSelf(int texId, boolean followHeadTrack, boolean default_RT) {

		float alpha = 1.0f;

		GLES20.glUseProgram(mProgram);
		GLES20.glUniform1f(muAlphaHandle, alpha);
		GLES20.glUniformMatrix4fv(
				muMVPMatrixHandle,
				1,
				false,
				default_RT ? BrisatoMatrixState.getFinalMatrixOrigin()
						: BrisatoMatrixState.getFinalMatrix(followHeadTrack), 0);
		GLES20.glVertexAttribPointer(maPositionHandle, 3, GLES20.GL_FLOAT,
				false, 3 * 4, mVertexBuffer);
		GLES20.glVertexAttribPointer(maTexCoorHandle, 2, GLES20.GL_FLOAT,
				false, 2 * 4, mTexCoorBuffer);

		GLES20.glEnableVertexAttribArray(maPositionHandle);
		GLES20.glEnableVertexAttribArray(maTexCoorHandle);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

		if (isVRUI) {
			GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texId);
		} else {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
		}

		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		GLES20.glDrawElements(GLES20.GL_TRIANGLES, mQuadBuffer.capacity(),
				GLES20.GL_UNSIGNED_SHORT, mQuadBuffer);

		if (isVRUI) {
			GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
			GLES20.glDisable(GLES20.GL_BLEND);
		}
		GLES20.glDisable(GLES20.GL_BLEND);
	}

	public void initShader() {
		// The attribute and uniform names looked up below must match those in these shader
		// strings; a name that is not found gives a location of -1.
		mProgram = BrisatoShaderUtil.createProgram(vertexData, isVRUI ? fragOESData : fragData);
		GLES20.glUseProgram(mProgram);
		// 获取程序中顶点位置属性引用
		maPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
		maTexCoorHandle = GLES20.glGetAttribLocation(mProgram, "aTexCoor");
		muMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
		muAlphaHandle = GLES20.glGetUniformLocation(mProgram, "uAlpha");
		GLES20.glUseProgram(0);
	}

	public void initTexCoorData() {
		// Pairs (0,0), (0,1), (1,1), (1,0) with the corners in quadIndex order, so t rises from
		// the top of the quad to the bottom.
		float[] data = { 0f, 0f, 0f, 1f, 1f, 1f, 1f, 0f };

		// Four bytes per float, and native byte order so GL reads the values as written.
		ByteBuffer texBuffer = ByteBuffer.allocateDirect(data.length * 4);
		texBuffer.order(ByteOrder.nativeOrder());
		mTexCoorBuffer = texBuffer.asFloatBuffer();
		mTexCoorBuffer.put(data);
		mTexCoorBuffer.position(0);

	}

	public void initVertexData() {
		vCount = 4;
		// A width and height of 1 put the corners at plus or minus 0.5 on both axes, all at z 0.
		float vertices[] = new float[] { -this.width / 2.0f, this.height / 2.0f,
				0, -this.width / 2.0f, -this.height / 2.0f, 0,
				 this.width / 2.0f, -this.height / 2.0f, 0, this.width/ 2.0f,
				 this.height / 2.0f, 0 };
		
		ByteBuffer vb = ByteBuffer
				.allocateDirect(vertices.length * Float.SIZE / Byte.SIZE);
		vb.order(ByteOrder.nativeOrder());
		mVertexBuffer = vb.asFloatBuffer();
		mVertexBuffer.put(vertices);
		mVertexBuffer.position(0);

		// Two bytes per short index.
		ByteBuffer qb = ByteBuffer.allocateDirect(2 * quadIndex.length);
		qb.order(ByteOrder.nativeOrder());
		mQuadBuffer = qb.asShortBuffer();
		mQuadBuffer.put(quadIndex).position(0);

	}

	public void unBind() {
		// Setting -1 after deleting makes a second call do nothing.
		if (mProgram > 0) {
			GLES20.glDeleteProgram(mProgram);
			mProgram = -1;
		}
	}

}
