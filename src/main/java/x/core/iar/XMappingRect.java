/*
 * Draws one flat rectangle with OpenGL ES 2.0, textured from asset images it cycles through,
 * showing the left or right half of each. The constructor builds the position buffer and two
 * texture-coordinate buffers, links the shaders and uploads one texture per asset path. Like every
 * later call, it therefore needs a current GL context on its thread. drawSelf runs once per frame
 * with isRight picking the half, and every 61st call moves to the next texture, wrapping to the
 * first. Positions reach gl_Position unchanged with w of 1, so a 2 by 2 rectangle fills the
 * viewport.
 */
package x.core.iar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class XMappingRect {
    public static final String VERTEX =
            "uniform mat4 uMVPMatrix; \n"
                    + "attribute vec3 aPosition; \n"
                    + "attribute vec2 aTexCoor; \n"
                    + "varying vec2 vTextureCoord; \n"
                    + "void main() \n"
                    + "{ \n"
                    + "gl_Position = vec4(aPosition,1); \n"
                    + "vTextureCoord = aTexCoor; \n"
                    + "}";
    //片元着色器
    //vTextureCoord为纹理坐标，从顶点着色器传递到片元着色器，纹理坐标转换到像素值在片元着色器中完成
    public static final String FRAG =
            "precision mediump float; \n"
                    + "varying vec2 vTextureCoord; \n"
                    + "uniform sampler2D sTexture; \n"
                    + "void main() \n"
                    + "{ \n"
                    + "gl_FragColor = texture2D(sTexture, vTextureCoord); \n"
                    + "}";
    /**
     * Linked program handle, or 0 when either shader failed to compile or the link failed.
     */
    public int mProgram;
    public int muMVPMatrixHandle;
    public int maPositionHandle;
    public int maTexCoorHandle;
    public int vCount;
    public float width;
    public float height;
    /**
     * One texture id per imagesList entry at the same index; an image that failed to load still
     * has a generated id, just without image data.
     */
    public int[] textureIds;
    public ArrayList<String> imagesList;
    public int currentIndex;
    /**
     * Upper texture coordinates: the left half samples s from 0 to sEnd / 2 and the right half
     * from sEnd / 2 to sEnd, while t runs from 0 to tEnd; with sEnd 1 the split falls at s 0.5.
     */
    public float sEnd, tEnd;
    public Context mContext;
    public FloatBuffer mVertexBuffer;
    public FloatBuffer mTexCoorBufferLeft, mTexCoorBufferRight;
    public int fps_count;

    /**
     * The fields must be set before initVertexData, which reads width, height, sEnd and tEnd, and
     * mContext must be set before the texture loop reads assets. The caller's list is copied, so
     * later changes to it leave the textures alone; an empty list gives an empty textureIds, and
     * drawSelf then draws nothing.
     */
    public XMappingRect(Context context, float width, float height, float sEnd, float tEnd, List<String> imagesList) {
        this.imagesList = new ArrayList<String>();
        currentIndex = 0;
        fps_count = 0;

        this.width = width;
        this.height = height;
        this.sEnd = sEnd;
        this.tEnd = tEnd;
        mContext = context;

        initVertexData();
        initShader();
        this.imagesList.clear();
        this.imagesList.addAll(imagesList);
        textureIds = new int[this.imagesList.size()];    //保存生成的纹理ID的数组
        for (int i = 0; i < this.imagesList.size(); i++) {
            textureIds[i] = initTextureId(this.imagesList.get(i));
        }
    }

    /**
     * Creates the OpenGL ES program that we will use to render our rectangle
     */
    private int createProgram(String vertexShader, String fragmentShader) {
        // Load the vertex shader
        int vertexShaderHandle = loadShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        // loadShader has already deleted a shader that failed to compile, so returning 0 is enough
        // to tell the caller no program exists.
        if (vertexShaderHandle == 0) {
            return 0;
        }

        // Load the fragment shader
        int fragmentShaderHandle = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        if (fragmentShaderHandle == 0) {
            return 0;
        }

        // Create a program object
        int programHandel = GLES20.glCreateProgram();
        if (programHandel != 0) {
            GLES20.glAttachShader(programHandel, vertexShaderHandle);
            GLES20.glAttachShader(programHandel, fragmentShaderHandle);
            GLES20.glLinkProgram(programHandel);

            // Check the link status
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(programHandel, GLES20.GL_LINK_STATUS, linkStatus, 0);

            // A program that fails to link is deleted, so callers only ever receive a linked
            // handle or 0.
            if (linkStatus[0] != GLES20.GL_TRUE) {
                GLES20.glDeleteProgram(programHandel);
                programHandel = 0;
                return programHandel;
            }
        }
        return programHandel;
    }

    /**
     * The names looked up here must match those declared in VERTEX; an unknown name gives -1, and
     * that attribute then receives no data.
     */
    private void initShader() {
        //创建渲染程序
        mProgram = createProgram(VERTEX, FRAG);

        //获取程序中顶点位置属性引用
        maPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
        muMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
        //获取程序中顶点纹理坐标属性引用
        maTexCoorHandle = GLES20.glGetAttribLocation(mProgram, "aTexCoor");
    }

    /**
     * The texture is generated, bound and given its parameters before the asset is read, so a
     * missing or undecodable image still returns a valid id that simply holds no image data.
     */
    private int initTextureId(String inputImages) {
        int[] textureIds = new int[1];
        int textureId;
        GLES20.glGenTextures
                (
                        1,          //产生纹理的个数
                        textureIds, //纹理ID的数组
                        0           //偏移量
                );
        textureId = textureIds[0];   //获取产生的纹理ID
        GLES20.glBindTexture(
                GLES20.GL_TEXTURE_2D,   //纹理类型，在OpenGL ES中必须为GL10.GL_TEXTURE_2D
                textureId    //纹理ID
        );
        GLES20.glTexParameterf
                (
                        GLES20.GL_TEXTURE_2D,        //纹理类型
                        GLES20.GL_TEXTURE_MIN_FILTER, //缩小过滤方式
                        GLES20.GL_NEAREST            //
                );
        GLES20.glTexParameterf   //同上
                (
                        GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_MAG_FILTER,
                        GLES20.GL_LINEAR
                );
        // REPEAT wrapping makes coordinates above 1 tile the image: with sEnd 2 the right half
        // spans s from 1 to 2 and shows the whole image a second time.
        GLES20.glTexParameterf
                (
                        GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_WRAP_S,
                        GLES20.GL_REPEAT
                );  //环绕
        GLES20.glTexParameterf
                (
                        GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_WRAP_T,
                        GLES20.GL_REPEAT
                );

        Bitmap bitmapTmp = null;
        try {
            InputStream is = mContext.getAssets().open(inputImages);
            bitmapTmp = BitmapFactory.decodeStream(is);  //解析图片，bitmapTmp在texImage2D之后及时回收，几张图片关系不大
            is.close();
        } catch (IOException e) {
        }
        // bitmapTmp is null when opening the asset threw IOException, which is swallowed above, or
        // when decodeStream could not decode the data.
        if (bitmapTmp == null) {
            return textureId;
        }
        //实际加载纹理
        GLUtils.texImage2D(
                GLES20.GL_TEXTURE_2D,   //纹理类型，在OpenGL ES中必须为GL10.GL_TEXTURE_2D
                0, //纹理的层次，0表示基本图像层，可以理解为直接贴图
                GLUtils.getInternalFormat(bitmapTmp),    //纹理图像的颜色格式，可选的有GL_ALPHA,GL_RGB,GL_RGBA
                bitmapTmp, //纹理图像
                GLUtils.getType(bitmapTmp),          //BYTE数据类型
                0   //纹理边框尺寸
        );
        GLES20.glGenerateMipmap(
                GLES20.GL_TEXTURE_2D
        );
        // texImage2D has copied the pixels into the texture, so the Bitmap's memory can be
        // released right after the upload.
        bitmapTmp.recycle();          //纹理加载成功后释放图片
        return textureId;
    }

    /**
     * Two counter-clockwise triangles centred on the origin: with width 1 and height 0.5 the
     * corners sit at x of plus or minus 0.5 and y of plus or minus 0.25.
     */
    private void initVertexData() {
        vCount = 6;
        float vertices[] = new float[]
                {
                        -width / 2, height / 2, 0,
                        -width / 2, -height / 2, 0,
                        width / 2, height / 2, 0,

                        -width / 2, -height / 2, 0,
                        width / 2, -height / 2, 0,
                        width / 2, height / 2, 0,
                };
        //创建顶点坐标数据缓冲
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
        // GL reads vertex data from native memory, so the buffer is direct and in native byte
        // order, with 4 bytes per float.
        vbb.order(ByteOrder.nativeOrder());
        mVertexBuffer = vbb.asFloatBuffer();
        mVertexBuffer.put(vertices);
        // put moves the position to the end, and glVertexAttribPointer reads from the current
        // position, so the buffer must be rewound to 0.
        mVertexBuffer.position(0);

        // Each texture coordinate pairs with the vertex at the same index: the top vertices get t
        // 0 and the bottom ones t tEnd, so the bitmap's first row appears at the top.
        float textcoor[] = new float[]
                {
                        0, 0,
                        0, tEnd,
                        sEnd / 2, 0,

                        0, tEnd,
                        sEnd / 2, tEnd,
                        sEnd / 2, 0,
                };
        //创建顶点纹理坐标数据缓冲
        ByteBuffer ctc = ByteBuffer.allocateDirect(textcoor.length * 4);
        ctc.order(ByteOrder.nativeOrder());
        mTexCoorBufferLeft = ctc.asFloatBuffer();
        mTexCoorBufferLeft.put(textcoor);
        mTexCoorBufferLeft.position(0);
        float textcoor2[] = new float[]
                {
                        sEnd / 2, 0,
                        sEnd / 2, tEnd,
                        sEnd, 0,

                        sEnd / 2, tEnd,
                        sEnd, tEnd,
                        sEnd, 0,
                };
        //创建顶点纹理坐标数据缓冲
        ByteBuffer ctc2 = ByteBuffer.allocateDirect(textcoor2.length * 4);
        ctc2.order(ByteOrder.nativeOrder());
        mTexCoorBufferRight = ctc2.asFloatBuffer();
        mTexCoorBufferRight.put(textcoor2);
        mTexCoorBufferRight.position(0);
    }
    //loadShader方法
    private int loadShader(int shaderType, String source) {
        //创建一个新的shader
        int shader = GLES20.glCreateShader(shaderType);
        //若创建成功则加载shader
        if (shader != 0) {
            //加载shader的源代码
            GLES20.glShaderSource(shader, source);
            //编译shader
            GLES20.glCompileShader(shader);
            //存放编译状态的数组
            int[] compiled = new int[1];
            //获取Shader的编译情况
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {//若编译失败则删除此shader
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }

    /**
     * Returns at once when there are no textures, before the frame counter moves.
     */
    public void drawSelf(boolean isRight) {
        if (textureIds == null || textureIds.length <= 0) {
            return;
        }
        // Starting from 0, the 61st call pushes the counter to 61, resets it and draws the next
        // image, which then stays on screen for 61 frames until the next switch.
        fps_count++;
        if (fps_count > 60) {
            fps_count = 0;
            currentIndex++;
            if (currentIndex >= textureIds.length) {
                currentIndex = 0;   //循环切换到下一张图片
            }
        }

        //制定使用某套shader程序
        GLES20.glUseProgram(mProgram);
        //将顶点纹理坐标数据传入渲染管线
        GLES20.glVertexAttribPointer
                (
                        maTexCoorHandle, //顶点纹理坐标属性引用
                        2,   //顶点纹理坐标分量个数为2个(st)
                        GLES20.GL_FLOAT,//数据类型
                        false, //不需要归一化
                        2 * 4, //顶点纹理坐标属性长度
                        isRight ? mTexCoorBufferRight : mTexCoorBufferLeft    //顶点纹理坐标数据
                );
        //将顶点坐标数据传入渲染管线
        GLES20.glVertexAttribPointer
                (
                        maPositionHandle,   //顶点位置属性引用
                        3, //顶点成分数据个数为3个(xyz)
                        GLES20.GL_FLOAT,//数据类型
                        false,//不需要归一化
                        3 * 4,//顶点位置属性长度
                        mVertexBuffer   //顶点位置数据
                );
        GLES20.glEnableVertexAttribArray      //启用顶点纹理坐标属性
                (
                        maTexCoorHandle //顶点属性的引用ID
                );
        //启用顶点位置
        GLES20.glEnableVertexAttribArray
                (
                        maPositionHandle    //顶点属性的引用ID
                );
        // Unit 0 matches the sTexture sampler, which is never set here and so keeps its default
        // value of 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 0);
        GLES20.glBindTexture(
                GLES20.GL_TEXTURE_2D,
                textureIds[currentIndex]
        );
        GLES20.glDrawArrays
                (
                        GLES20.GL_TRIANGLES,
                        0,
                        vCount
                );            //绘制
    }
}
