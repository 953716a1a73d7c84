/*
 * Converts planar YUV 4:2:0 frames into an RGBA texture with OpenGL ES 2.0 and hands that texture
 * to an XImage. A producer passes each frame to writeYUV420Data, which copies the Y, U and V
 * planes into the inner SceneRenderer's buffers under a lock on the VideoDataParseUtil class and
 * marks them for upload. With a GL context current, updateImageView lazily creates the RGBA
 * texture and a framebuffer object wrapping it, and redirects drawing into that framebuffer. It
 * then calls onDrawFrame, which uploads the planes as three luminance textures and draws a
 * full-viewport quad whose fragment shader does the YUV-to-RGB conversion. The previous
 * framebuffer binding and viewport are restored afterwards, so the caller's own rendering
 * continues where it left off.
 */
package x.core.util;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import x.core.ui.XBaseScene;
import x.core.ui.XImage;

/**
 * Instances share one lock, the VideoDataParseUtil class object, so frame copies and draws are
 * serialized across all instances.
 */
public class VideoDataParseUtil {

    /**
     * Size used for the RGBA target texture when it is first allocated, and for the viewport set
     * while drawing into it; defaults to 1280 by 720.
     */
    public int videoWidthLocal = 1280;
    public int videoHeightLocal = 720;
    /**
     * GL texture name of the RGBA render target; 0 means not created yet, which makes
     * updateImageView create it.
     */
    public int m_TexID_local;
    /**
     * Framebuffer object name with m_TexID_local as its color attachment; 0 means not created yet.
     */
    public int m_FBO_local;

    public VideoDataParseUtil.SceneRenderer mRenderer;

    public VideoDataParseUtil(XBaseScene scene) {
        //init mrenderer
        scene.runOnRenderThread(new Runnable() {
            @Override
            public void run() {
                mRenderer = new VideoDataParseUtil.SceneRenderer();
            }
        });

    }

    public VideoDataParseUtil.SceneRenderer getSceneRenderer() {
        return mRenderer;
    }

    /**
     * Deletes the target texture and framebuffer when their names are positive; the GL context
     * that created them must be current. The three plane textures and the shader program held by
     * SceneRenderer are not touched here.
     */
    public void realeseTexture() {

        if (m_TexID_local > 0) {
            int[] m = new int[1];
            m[0] = m_TexID_local;

            GLES20.glDeleteTextures(1, m, 0);

        }
        if (m_FBO_local > 0) {
            int[] frameBuffer = new int[1];
            frameBuffer[0] = m_FBO_local;
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0);

        }
    }


    /**
     * Once the target texture exists, a new size reaches only the viewport, because the texture's
     * storage is allocated once, when updateImageView creates it; call this before the first
     * updateImageView to size the texture.
     */
    public void setViewPortSize(int width, int height) {
        this.videoWidthLocal = width;
        this.videoHeightLocal = height;
    }

    /**
     * Renders the latest frame into the target texture and returns at once for a null image.
     */
    public void updateImageView(XImage drawImg) {
        if (drawImg == null) return;
        if (m_TexID_local == 0) {

            int[] tex = new int[1];
            GLES20.glGenTextures(1, tex, 0);
            m_TexID_local = tex[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_TexID_local);
            GLES20.glTexParameteri(
                    GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_S,
                    GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(
                    GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_T,
                    GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(
                    GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MAG_FILTER,
                    GLES20.GL_LINEAR);
            GLES20.glTexParameteri(
                    GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MIN_FILTER,
                    GLES20.GL_LINEAR);

            // Null data allocates videoWidthLocal by videoHeightLocal RGBA storage without filling
            // it; for 1280 by 720 that is 1280*720*4 = 3686400 bytes.
            GLES20.glTexImage2D(
                    GLES20.GL_TEXTURE_2D,
                    0,// level
                    GLES20.GL_RGBA, videoWidthLocal, videoHeightLocal,
                    0,// border
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            // Only the call that creates the texture gives drawImg its id and enables it; later
            // calls leave the image as it is.
            if (m_TexID_local > 0) {
                drawImg.setImgTextureID(m_TexID_local);
                drawImg.setEnabled(true);
            }

        }

        // The current binding is saved so it can be restored at the end; without that, the
        // caller's later drawing would land in this framebuffer.
        int[] mOldFrameBuffers = new int[1];
        // 保护现场
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, mOldFrameBuffers, 0);

        if (m_FBO_local == 0) {
            int[] newFrameBuffers = new int[1];


            GLES20.glGenFramebuffers(1, newFrameBuffers, 0);
            m_FBO_local = newFrameBuffers[0];
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_FBO_local);

            //       m_TexID_local注册到FrameBuffer中
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, m_TexID_local, 0);
        }


        // 获取Viewport参数
        int[] viewPorts = new int[4];
        // Receives x, y, width and height, which are restored after drawing.
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewPorts, 0);

        // glBindFramebuffer之后,所有的GL指令都将会在此fbo上进行
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_FBO_local);
        // Reattaching on every call keeps the color attachment pointing at m_TexID_local.
        GLES20.glFramebufferTexture2D(
                GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, m_TexID_local, 0);

        // VIEWPORT与fbo纹理大小一致
        GLES20.glViewport(0, 0, videoWidthLocal, videoHeightLocal);
        // A null renderer means the constructor's Runnable has not run yet; the framebuffer is
        // still bound and restored, but nothing is drawn.
        if (getSceneRenderer() != null)
            getSceneRenderer().onDrawFrame();

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mOldFrameBuffers[0]);
        GLES20.glViewport(viewPorts[0], viewPorts[1], viewPorts[2], viewPorts[3]);

    }

    /**
     * Expects the Y plane of width*height bytes followed by U and V planes of width*height/4 bytes
     * each, width*height*3/2 bytes in total. This only copies the frame; drawing happens on the
     * next updateImageView.
     */
    public void writeYUV420Data(byte[] sampleBuffer, int width, int height) {

        mRenderer.writeSample(sampleBuffer, width, height);
    }

    /**
     * Holds the YUV-to-RGB shader program, the three plane textures, the quad's vertex data and
     * the latest frame's planes. GL objects are created lazily on the first draw, so the
     * constructor needs no GL context.
     */
    public class SceneRenderer {
        public int positionSlot = 0;
        public int programHandle = 0;
        public int texRangeSlot = 0;
        /**
         * Sampler uniform locations for Ytex, Utex and Vtex, in that order, matching texture.
         */
        public int[] textureSlot;
        public int vertexShader;
        public int yuvFragmentShader;
        public FloatBuffer textCoodBuffer = null;
        /**
         * Four vertices of four floats (s, t, 0, 1), paired in order with positionBufferData:
         * top-right gets (1,0), top-left (0,0), bottom-right (1,1), bottom-left (0,1). Texture row
         * 0, the first row copied from the frame, therefore lies along the top edge of the
         * viewport at y = +1.
         */
        public final float textCoodBufferData[] = {1, 0, 0, 1, 0, 0, 0, 1,
                1, 1, 0, 1, 0, 1, 0, 1};
        /**
         * GL names of the Y, U and V textures, generated together on the first draw and bound to
         * units 0, 1 and 2.
         */
        public int[] texture;
        public ByteBuffer mYByteBuffer = null;
        public ByteBuffer mUByteBuffer = null;
        public ByteBuffer mVByteBuffer = null;
        /**
         * Size of the frame held in the buffers; 0 until the first non-empty writeSample, and a
         * change makes writeSample reallocate the buffers.
         */
        public int mWidth = 0;
        public int mHeight = 0;

        public SceneRenderer() {
            texture = new int[3];
            textureSlot = new int[3];
            vertexShader = 0;
            yuvFragmentShader = 0;

        }

        /**
         * Returns the compiled shader name, or 0 when glCreateShader or compilation fails; a
         * shader that fails to compile is deleted first so it is not left allocated.
         */
        private int compileShader(final String shaderSrc, int shaderType) {
            int shader = GLES20.glCreateShader(shaderType);
            if (0 != shader) {
                int[] compiled = new int[1];
                GLES20.glShaderSource(shader, shaderSrc);
                GLES20.glCompileShader(shader);
                GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled,
                        0);
                if (0 == compiled[0]) {
                    GLES20.glDeleteShader(shader);
                    shader = 0;
                }
            }
            return shader;
        }

        private long createShaders() {

            // Each plane is sampled as a luminance texture, so .r holds the byte scaled to 0..1.
            // Each constant offset is half the sum of its chroma coefficients, which centers U and
            // V on 0.5. With Y=0.5 and U=V=0.5, red is 0.5 + 0.7011 - 0.7011 = 0.5 and green is
            // 0.5 - 0.1728 - 0.35725 + 0.53005 = 0.5, a neutral grey. Results are clamped to 0..1
            // and alpha is forced to 1.
            final String yuvFragmentShaderSource = new StringBuilder("uniform sampler2D Ytex;\n")
                    .append("uniform sampler2D Utex;\n")
                    .append("uniform sampler2D Vtex;\n")
                    .append("precision mediump float;  \n")
                    .append("varying vec4 VaryingTexCoord0; \n")
                    .append("vec4 color;\n")
                    .append("void main()\n")
                    .append("{\n")
                    .append("float yuv0 = (texture2D(Ytex,VaryingTexCoord0.xy)).r;\n")
                    .append("float yuv1 = (texture2D(Utex,VaryingTexCoord0.xy)).r;\n")
                    .append("float yuv2 = (texture2D(Vtex,VaryingTexCoord0.xy)).r;\n")
                    .append("\n")
                    .append("color.r = yuv0 + 1.4022 * yuv2 - 0.7011;\n")
                    .append("color.r = (color.r < 0.0) ? 0.0 : ((color.r > 1.0) ? 1.0 : color.r);\n")
                    .append("color.g = yuv0 - 0.3456 * yuv1 - 0.7145 * yuv2 + 0.53005;\n")
                    .append("color.g = (color.g < 0.0) ? 0.0 : ((color.g > 1.0) ? 1.0 : color.g);\n")
                    .append("color.b = yuv0 + 1.771 * yuv1 - 0.8855;\n")
                    .append("color.b = (color.b < 0.0) ? 0.0 : ((color.b > 1.0) ? 1.0 : color.b);\n")
                    .append("color.a = 1.0;\n")
                    .append("gl_FragColor = color;\n")
                    .append("}\n").toString();

            // Passes each position through unchanged and hands each vertex's texture coordinate to
            // the fragment shader.
            String vertexShaderSource = new StringBuilder(
                            "uniform mat4 uMVPMatrix;   \n")
                    .append("attribute vec4 vPosition;  \n")
                    .append("attribute vec4 myTexCoord; \n")
                    .toString()
                    + "varying vec4 VaryingTexCoord0; \n"
                    + "void main(){               \n"
                    + "VaryingTexCoord0 = myTexCoord; \n"
                    + "gl_Position = vPosition; \n"
                    + "}  \n";

            int[] mLinkStatus = new int[1];

            vertexShader = compileShader(vertexShaderSource,
                    GLES20.GL_VERTEX_SHADER);
            long tickCount = 0;
            // Compile failures are logged, but creation continues to the link step, whose status
            // decides whether the program is kept.
            if (vertexShader == 0) {
                Log.e("createShaders", "failed when compileShader(vertex)");
            }
            yuvFragmentShader = compileShader(yuvFragmentShaderSource,
                    GLES20.GL_FRAGMENT_SHADER);
            if (yuvFragmentShader == 0) {
                Log.e("createShaders", "failed when compileShader(fragment)");
            }

            programHandle = GLES20.glCreateProgram(); // create program

            // attach vertex and fragment shader to program
            GLES20.glAttachShader(programHandle, vertexShader);
            GLES20.glAttachShader(programHandle, yuvFragmentShader);

            // 链接程序

            GLES20.glLinkProgram(programHandle);
            // 获取链接状态
            GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS,
                    mLinkStatus, 0);
            // 判断链接是否成功
            if (mLinkStatus[0] == 0) {
                // link fail, delete program
                Log.e("createShaders", new StringBuilder(
                                "link program err:")
                        .append(GLES20.glGetProgramInfoLog(programHandle))
                        .toString());
                // Resetting programHandle to 0 here makes the next draw call run the whole
                // initialization again.
                destroyShaders();
            }

            // Locations are looked up by the names used in the shader sources above, so renaming a
            // shader variable needs the matching string changed here.
            texRangeSlot = GLES20.glGetAttribLocation(programHandle,
                    "myTexCoord");
            textureSlot[0] = GLES20.glGetUniformLocation(programHandle, "Ytex");
            textureSlot[1] = GLES20.glGetUniformLocation(programHandle, "Utex");
            textureSlot[2] = GLES20.glGetUniformLocation(programHandle, "Vtex");
            positionSlot = GLES20.glGetAttribLocation(programHandle,
                    "vPosition");
            return tickCount;
        }

        /**
         * Detaches both shaders before deleting the program and zeroes each handle, so a repeat
         * call does nothing.
         */
        private long destroyShaders() {
            long tickCount = 0;
            if (programHandle != 0) {
                GLES20.glDetachShader(programHandle, yuvFragmentShader);
                GLES20.glDetachShader(programHandle, vertexShader);
                GLES20.glDeleteProgram(programHandle);
                programHandle = 0;
            }
            if (yuvFragmentShader != 0) {
                GLES20.glDeleteShader(yuvFragmentShader);
                yuvFragmentShader = 0;
            }
            if (vertexShader != 0) {
                GLES20.glDeleteShader(vertexShader);
                vertexShader = 0;
            }
            return tickCount;
        }

        /**
         * The first call, seen as programHandle == 0, only generates the three plane textures and
         * builds the program and vertex buffers, then returns without drawing; the frame appears
         * from the next call on.
         */
        private int draw(ByteBuffer y, ByteBuffer u, ByteBuffer v, int width,
                         int height) {

            if (programHandle == 0) {// init

                GLES20.glGenTextures(3, texture, 0);

                createShaders();
                loadVBOs();

                return 0;
            }
            GLES20.glUseProgram(programHandle);

            // New planes are uploaded only after writeSample has set mNeedUpdate. Otherwise the
            // textures from the last upload are rebound to their units, since other drawing may
            // have changed the bindings.
            if (mNeedUpdate) {
                y.position(0);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                loadTexture(texture[0], width, height, y);//GL_TEXTURE_2D
                u.position(0);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                // Chroma planes are half size in each direction: a 1280 by 720 frame uploads 640
                // by 360 = 230400 bytes per plane, matching the width*height/4 bytes writeSample
                // copies.
                loadTexture(texture[1], width >> 1, height >> 1, u);//GL_TEXTURE_2D
                v.position(0);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                loadTexture(texture[2], width >> 1, height >> 1, v);//GL_TEXTURE_2D
                mNeedUpdate = false;
            } else {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);//GL_TEXTURE_2D
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[1]);//GL_TEXTURE_2D
                GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[2]);//GL_TEXTURE_2D
            }

            // Sampler uniforms take texture unit numbers, not texture names: Ytex reads unit 0,
            // Utex unit 1 and Vtex unit 2.
            GLES20.glUniform1i(textureSlot[0], 0);
            GLES20.glUniform1i(textureSlot[1], 1);
            GLES20.glUniform1i(textureSlot[2], 2);
            positionBuffer.position(0);

            GLES20.glEnableVertexAttribArray(positionSlot);
            // Four tightly packed floats per vertex: x, y, z, w.
            GLES20.glVertexAttribPointer(positionSlot, 4, GLES20.GL_FLOAT,
                    false, 0, positionBuffer);

            textCoodBuffer.position(0);
            GLES20.glEnableVertexAttribArray(texRangeSlot);
            GLES20.glVertexAttribPointer(texRangeSlot, 4, GLES20.GL_FLOAT,
                    false, 0, textCoodBuffer);
            // Four vertices as a triangle strip cover the whole viewport with two triangles.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

            // The attribute arrays are switched off again after the draw, leaving them disabled
            // for other code using the context.
            GLES20.glDisableVertexAttribArray(positionSlot);
            GLES20.glDisableVertexAttribArray(texRangeSlot);
            return 0;
        }

        /**
         * Each plane is stored as GL_LUMINANCE, one byte per texel, which is why the shader reads
         * only .r. glTexImage2D reallocates the storage on every upload, so a size change needs
         * nothing else. Data is read from its current position, which draw resets to 0.
         */
        private int loadTexture(int usedTextureId, int width, int height,
                                Buffer data) {
            // 绑定或创建纹理id，将id指定为usedTextureId
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, usedTextureId);
            // 设置纹理最小缩小滤波参数为GL_LINEAR， #GL_NEAREST
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            // 设置纹理最大放大滤波参数为 GL_LINEAR
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // 设置纹理S/T 坐标截断类型为GL_CLAMP_TO_EDGE，纹理坐标截断到[1/2pixel,
            // 1-1/2pixel]之间
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // 设置二维纹理
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0/* level */,
                    GLES20.GL_LUMINANCE, width, height, 0, GLES20.GL_LUMINANCE,
                    GLES20.GL_UNSIGNED_BYTE, data);
            return 0;
        }

        /**
         * Read only while positionBufferData is initialized, which follows it in declaration
         * order, so its value then is 1; setting it later does not change the array.
         */
        public float scale = 1;

        /**
         * Corners of the quad in clip space, in triangle-strip order: top-right, top-left,
         * bottom-right, bottom-left.
         */
        public final float positionBufferData[] = {
                // X, Y, Z, W
                1.0f * scale, 1.0f * scale, -0.0f, 1.0f, -1.0f * scale,
                1.0f * scale, -0.0f, 1.0f, 1.0f * scale, -1.0f * scale, -0.0f,
                1.0f, -1.0f * scale, -1.0f * scale, -0.0f, 1.0f};

        public FloatBuffer positionBuffer = null;//render location buffer

        /**
         * Copies both float arrays into direct, native-order buffers, the form the GL vertex
         * attribute calls read from; 16 floats take 64 bytes per buffer.
         */
        private int loadVBOs() {
            textCoodBuffer = ByteBuffer
                    .allocateDirect(textCoodBufferData.length * 4)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();
            textCoodBuffer.put(textCoodBufferData).position(0);

            positionBuffer = ByteBuffer
                    .allocateDirect(positionBufferData.length * 4)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();
            positionBuffer.put(positionBufferData).position(0);

            return 0;
        }

        public boolean bNeedSleep = true;
        /**
         * Set by writeSample and cleared by draw once the planes are uploaded; both access it
         * under the class lock.
         */
        public boolean mNeedUpdate;

        /**
         * Returns 0 without touching the buffers when either dimension is 0; otherwise copies the
         * three planes and returns 1. For 1280 by 720, Y takes bytes 0..921599, U the next 230400
         * from offset 921600 and V 230400 from offset 1152000. yuv must hold at least
         * width*height*3/2 = 1382400 bytes, or put throws.
         */
        private int writeSample(byte[] yuv, int nWidth, int nHeight) {
            // Takes the same lock as onDrawFrame, so a frame is never uploaded while it is only
            // partly copied.
            synchronized (VideoDataParseUtil.class) {
                if (nWidth == 0 || nHeight == 0) {
                    return 0;
                }
                // Buffers are reallocated only when the size changes, so frames of a steady size
                // reuse them.
                if (nWidth != mWidth || nHeight != mHeight) {
                    mWidth = nWidth;
                    mHeight = nHeight;
                    mYByteBuffer = ByteBuffer.allocate(mWidth * mHeight);
                    mUByteBuffer = ByteBuffer.allocate(mWidth * mHeight / 4);
                    mVByteBuffer = ByteBuffer.allocate(mWidth * mHeight / 4);
                }
                if (mYByteBuffer != null) {
                    mYByteBuffer.position(0);
                    mYByteBuffer.put(yuv, 0, mWidth * mHeight);
                    mYByteBuffer.position(0);
                }
                if (mUByteBuffer != null) {

                    mUByteBuffer.position(0);
                    mUByteBuffer.put(yuv, mWidth * mHeight, mWidth * mHeight / 4);
                    mUByteBuffer.position(0);
                }
                if (mVByteBuffer != null) {
                    mVByteBuffer.position(0);
                    mVByteBuffer.put(yuv, mWidth * mHeight * 5 / 4, mWidth * mHeight / 4);
                    mVByteBuffer.position(0);
                }

                //请求渲染

                bNeedSleep = false;
                mNeedUpdate = true;

                return 1;
            }
        }

        /**
         * Draws nothing until a first frame has been written, since the Y buffer stays null until
         * then; the lock keeps writeSample from replacing the planes during the upload.
         */
        public void onDrawFrame() {

            synchronized (VideoDataParseUtil.class) {
                if (mYByteBuffer == null)
                    return;

                draw(mYByteBuffer, mUByteBuffer, mVByteBuffer, mWidth, mHeight);

            }

        }
    }

}
