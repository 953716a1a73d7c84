/*
 * Plays a skeletal animation read from a binary file, with an optional tracker file and a list of
 * dependent resource files. The constructors store these paths and a location; beforeAdd then
 * checks that the main file can be found, and onPreLoading copies files from assets into an SD
 * card cache and rewrites the stored paths to the cached copies. The playback controls pass
 * straight to native calls only once the native object exists; otherwise they just keep the value,
 * or queue a runnable that runs after creation. setInfoFromNative fills the transform, file name
 * and flags from a JSON scene description on the GL thread. TextureInfo holds an image path with
 * an offset and size.
 */
package x.core.ui;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import x.core.util.FileUtils;
import x.core.util.MatrixUtil;
import x.core.util.XLog;

/**
 * 骨骼动画
 */
public class XSkeletonActor extends XModelActor
{

    /**
     * 骨骼变形二进制文件 
     */
    public String  fileName;

    /**
     * Tracker二进制文件 
     */
    public String  trackerFile = null;

    /**
     * 是否循环播放 
     */
    public boolean isLoop      = false;

    /**
     * 骨骼动画缩放倍数 
     */
    public float   scale       = 1;

    /**
     * 模型所依赖的资源文件路径 
     */
    public String[] mResourceFile = new String[0];

    /**
     * 动画播放速度 
     */
    public float       mSpeed        = 1.0f;

    /**
     * 是否反向播放 
     */
    public boolean     mReverse      = false;

    /**
     * 内存偏移
     */
    public int modelDataOffset;

    /**
     * 模型文件大小
     */
    public int modelDataSize;

    /**
     * 模型纹理信息数组
     */
    public TextureInfo[] modelTextureInfoArray;

    /**
     * 姿态X
     */
    public float poseX;

    /**
     * 姿态Y
     */
    public float poseY;

    /**
     * 姿态Z
     */
    public float poseZ;

    /**
     * 平移X
     */
    public float translateX;


    /**
     * 平移Y
     */
    public float translateY;

    /**
     * 平移Z
     */
    public float translateZ;



    /**
     * Checks that the main file can be found before the actor is added. For ASSETS the file is
     * opened only to prove it exists and is then closed; for SDCARD the file system is checked;
     * other locations are not checked here. A missing file or an IOException sets the state to
     * FAILED, and whatever left the state FAILED leads to notifyPreLoadFailed at the end.
     */
    @Override
    public void beforeAdd() {
        super.beforeAdd();

        InputStream in = null;
        try {
            if (location == XUI.Location.ASSETS) {
                in = XUI.getInstance().getInternalRender().getAssetsManager().open(fileName);
                // A null stream is treated the same as a missing file.
                if (in == null) {
                    mLoadState = LOAD_STATE.FAILED;
                    XLog.logErrorInfo("cannot found skeleton file!");
                }
            } else if (location == XUI.Location.SDCARD) {
                boolean isExists = isModelFileExists();
                if (!isExists) {
                    mLoadState = LOAD_STATE.FAILED;
                    XLog.logErrorInfo("cannot found skeleton file!");
                }
            }
        } catch (IOException e) {
            mLoadState = LOAD_STATE.FAILED;
        } finally {
            // Only existence matters, so the stream is closed at once and an error while closing
            // is ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    ;
                }
            }
        }

        if (mLoadState == LOAD_STATE.FAILED) {
            notifyPreLoadFailed();
        }
    }

    /**
      * 构造函数.
      * @param fileName 骨骼动画文件名
      */
    public XSkeletonActor(String fileName) {
        this.fileName = fileName;
        // Every constructor except the pointer one turns off the FOV offset and ends with
        // setLocation, which also turns off preload resources.
        setEnableFovOffset(false);
        setLocation(XUI.Location.SDCARD);
    }

    /**
      * 构造函数.
      * @param fileName 骨骼变形二进制文件
      * @param trackerFile Tracker二进制文件
      * @param isLoop 是否循环播放
      */
    public XSkeletonActor(String fileName, String trackerFile, boolean isLoop) {
        this.fileName = fileName;
        this.trackerFile = trackerFile;
        this.isLoop = isLoop;
        setEnableFovOffset(false);
        setLocation(XUI.Location.SDCARD);
    }

    /**
     * 构造函数.
     * @param fileName 骨骼变形二进制文件
     * @param resourceFile 模型所依赖的贴图路径
     * @param location 路径类型
     */
    public XSkeletonActor(String fileName, String[] resourceFile, XUI.Location location) {
        this.fileName = fileName;
        setEnableFovOffset(false);
        // The array is copied so that onPreLoading, which overwrites entries with cache paths,
        // never changes the caller's array; a null argument keeps the empty default.
        if (resourceFile != null) {
            mResourceFile = new String[resourceFile.length];
            System.arraycopy(resourceFile, 0, mResourceFile, 0, resourceFile.length);
        }
        setLocation(location);
    }

    /**
      * 构造函数.
      * @param fileName 骨骼变形二进制文件
      * @param trackerFile Tracker二进制文件
      * @param isLoop 是否循环播放
      *  @param resourceFile 模型所依赖的贴图路径
      * @param location 路径类型
      */
    public XSkeletonActor(String fileName, String[] resourceFile, String trackerFile, XUI.Location location, boolean isLoop) {
        // The delegated constructor sets SDCARD, and the location passed in replaces it at the
        // end.
        this(fileName, trackerFile, isLoop);
        if (resourceFile != null) {
            mResourceFile = new String[resourceFile.length];
            System.arraycopy(resourceFile, 0, mResourceFile, 0, resourceFile.length);
        }
        setLocation(location);
    }

    /**
     * @param jniPointer 本地对象指针
     */
    public XSkeletonActor(long jniPointer) {
        // Wraps an existing native object; the file names and flags keep their default values.
        super(jniPointer);
    }

    @Override
    public int getUIType() {
        return 30;
    }

    /**
     * 获取模型的包围盒.
     */
    public float[] getAABBox() {
        // Without a native object (pointer zero or negative) a seven-element array of zeros is
        // returned instead of calling native code.
        if (0 >= jniPointer) {
            float[] ret = new float[7];
            ret[0] = 0;
            return ret;
        }

        return getAABBox(jniPointer);
    }

    /**
     * 获取动画缩放.
     * @return scale
     */
    public float getAnimationScale() {
        return scale;
    }

    /**
     * 获取文件名.
     * @return 文件名.
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * 获取模型数据的内存偏移
     * @return 数据的内存偏移
     */
    public int getModelDataOffset() {
        return modelDataOffset;
    }


    /**
     * 获取模型文件大小
     * @return 文件大小
     */
    public int getModelDataSize() {
        return modelDataSize;
    }

    /**
     * 获取模型的纹理信息数组
     * @return 模型的纹理信息数组
     */
    public TextureInfo[] getModelTextureInfoArray() {
        return modelTextureInfoArray;
    }

    /**
     * 获取骨骼动画的播放速度.
     * <br>get the speed when play skeleton animation .</br>
     * @return 播放速度
     */
    public float getPlaySpeed() {
        return mSpeed;
    }

    /**
     * 获取姿态X
     * @return 姿态X
     */
    public float getPoseX() {
        return poseX;
    }

    /**
     * 获取姿态Y
     * @return 姿态Y
     */
    public float getPoseY() {
        return poseY;
    }

    /**
     * 获取姿态Z
     * @return 姿态Z
     */
    public float getPoseZ() {
        return poseZ;
    }

    /**
     * Returns the internal array itself, so after onPreLoading its entries may be cache paths
     * rather than the names originally passed in.
     */
    public String[] getResourceFile() {
        return mResourceFile;
    }


    /**
     * 获取骨骼动画的trackerFile.
     * <br>get skeleton animation track  config file .</br>
     * @return trackerFile
     */
    public String getTrackFile() {
        return trackerFile;
    }

    /**
     * 获取平移X
     * @return 平移X
     */
    public float getTranslateX() {
        return translateX;
    }

    /**
     * 获取平移Y
     * @return 平移Y
     */
    public float getTranslateY() {
        return translateY;
    }

    /**
     * 获取平移Z
     * @return 平移Z
     */
    public float getTranslateZ() {
        return translateZ;
    }

    /**
     * 是否循环动画.
     * @return 是否循环.
     */
    public boolean isLoop() {
        return isLoop;
    }

    /**
     * 判断骨骼动画模型文件是否存在
     * @return 是否存在
     */
    public boolean isModelFileExists() {
        // A null file name counts as missing; a relative path is resolved by java.io.File against
        // the working directory.
        if (fileName != null) {
            File file = new File(fileName);
            return file.exists();
        }

        return false;
    }

    /**
     * 是否反向播放.
     */
    public boolean isReverse() {
        return mReverse;
    }

    @Override
    public void onPreLoading() {
        // Caches the main file first; if that fails, the state becomes FAILED and the resource and
        // tracker files are not touched. If it succeeds, the state is set to LOADED before the
        // other files are cached, so a failure on those only keeps their original path and never
        // changes the state.
        super.onPreLoading();
        // 将资源文件缓存到SD卡
        if (fileName != null) {
            String cachePath = FileUtils.cacheSdcardFromAssets(fileName);
            // 失败,返回
            if (cachePath == null) {
                mLoadState = LOAD_STATE.FAILED;
                return;
            }
            // 加载成功,更新文件名称
            this.fileName = cachePath;
            this.mLoadState = LOAD_STATE.LOADED;

            // 处理加载资源
            if (mResourceFile != null) {
                // For example, with resources {"a.png", "b.png"} where only a.png caches, the
                // array becomes {cachePathOfA, "b.png"}.
                for (int i = 0; i < mResourceFile.length; i++) {
                    cachePath = FileUtils.cacheSdcardFromAssets(mResourceFile[i]);
                    // 加载成功,更新资源名称
                    if (cachePath != null) {
                        mResourceFile[i] = cachePath;
                    }
                }
            }

            // 处理追踪资源
            if (trackerFile != null) {
                cachePath = FileUtils.cacheSdcardFromAssets(trackerFile);
                // 加载成功,更新资源名称
                if (cachePath != null) {
                    trackerFile = cachePath;
                }
            }
        } else {
            mLoadState = LOAD_STATE.FAILED;
        }
    }

    /**
     * 预加载异步资源被释放
     */
    @Override
    public void onPreloadResourceRelease() {
        super.onPreloadResourceRelease();
    }

    /**
     * 暂停骨骼动画播放.
     * <br>pause skeleton animation play .</br>
     */
    public void pauseSkeletonAnimationPlay() {
        // Pause, restart and resume are ignored, not queued, while the native object has not been
        // created.
        if (isCreated()) {
            nativePauseSkeletonAnimationPlay(jniPointer);
        }
    }

    /**
     * 重新播放.
     */
    public void restartPlay() {
        if (isCreated()) {
            nativeRestartPlay(jniPointer);
        }
    }

    /**
     * 恢复骨骼动画播放.
     * <br>resume skeleton animation play .</br>
     */
    public void resumeSkeletonAnimationPlay() {
        if (isCreated()) {
            nativeResumeSkeletonAnimationPlay(jniPointer);
        }
    }

    /**
     * 设置动画缩放.
     * @param scale 动画缩放倍数
     */
    public void setAnimationScale(float scale) {
        // Only the Java field changes; nothing is sent to native code from here.
        if (this.scale != scale) {
            this.scale = scale;
        }
    }


    /**
     * Before creation the call is queued with addCreatePendingRunnable, so the flag is applied
     * once the native object exists; the final parameter is captured by the runnable.
     */
    public void setEnableFixView(final boolean isEnableFixView) {
        if (isCreated()) {
            nativeEnableFixView(getJniPointer(), isEnableFixView);
        } else {
            this.addCreatePendingRunnable(new Runnable() {
                @Override
                public void run() {
                    nativeEnableFixView(getJniPointer(), isEnableFixView);
                }
            });
        }
    }

    /**
     * 设置循环播放.
     * @param isLoop 是否循环播放
     */
    public void setEnableLoop(boolean isLoop) {
        // The early return skips a redundant native call. The field is updated even when the
        // native object is not yet created.
        if (isLoop == this.isLoop) {
            return;
        }
        this.isLoop = isLoop;
        if (isCreated()) {
            nativeSetLoopPlay(jniPointer, isLoop);
        }
    }

    /**
     * 设置信息从引擎.
     * @param infor           引擎解析好的信息
     * @param path            素材路径
     */
    @Override
    public void setInfoFromNative(final String infor, final int location, final String path, boolean isRunOnUIThread) {
        // Parsing runs through runOnGLThread, and isRunOnUIThread is passed through to it. The Z
        // value of CenterPosition has its sign flipped, so [1, 2, 3] gives center (1, 2, -3).
        // Rotation and scale then use this same point as their centers.
        XUI.getInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(infor);
                    JSONObject jObj = json.getJSONObject("SceneObject");
                    if (jObj != null) {
                        JSONArray center = jObj.getJSONArray("CenterPosition");
                        centerX= (float)center.getDouble(0);
                        centerY= (float)center.getDouble(1);
                        centerZ= (float)-center.getDouble(2);
                        rotationCenterX = centerX;
                        rotationCenterY = centerY;
                        rotationCenterZ = centerZ;
                        scaleCenterX = centerX;
                        scaleCenterY = centerY;
                        scaleCenterZ = centerZ;
                        JSONArray rotation = null;
                        // LocalRotation is used when present and Rotation otherwise; if both are
                        // missing, getJSONArray throws and the fields already set stay as they
                        // are.
                        if (jObj.has("LocalRotation")) {
                            rotation = jObj.getJSONArray("LocalRotation");
                        } else {
                            rotation = jObj.getJSONArray("Rotation");
                        }
                        // 初始旋转角
                        float[] rotateData = MatrixUtil.toAngleAxis((float)rotation.getDouble(0), (float)rotation.getDouble(1), (float)rotation.getDouble(2), (float)rotation.getDouble(3));
                        // Each rotation is the angle turned from radians to degrees and scaled by
                        // one axis component: an angle of PI/2 about axis (0, 1, 0) gives
                        // rotationY 90 and rotationX and rotationZ 0.
                        rotationX = (float)(rotateData[0] / Math.PI * 180) * rotateData[1];
                        rotationY = (float)(rotateData[0] / Math.PI * 180) * rotateData[2];
                        rotationZ = (float)(rotateData[0] / Math.PI * 180) * rotateData[3];
                        // 素材文件
                        String file = jObj.getString("NsmFile");
                        // location is an index into Location.values(). For SDCARD the path and
                        // file are joined with no separator added, so the path must already end
                        // with one; for other locations the bare NsmFile value is kept.
                        fileName = XUI.Location.values()[location] == XUI.Location.SDCARD ? path + file : file;
                        // 名称

                        name = jObj.getString("ID");
                        // This local scale array hides the scale field only inside this block.
                        JSONArray scale = null;
                        // LocalScale is used when present and Scale otherwise, as with the
                        // rotation.
                        if (jObj.has("LocalScale")) {
                            scale = jObj.getJSONArray("LocalScale");
                        } else {
                            scale = jObj.getJSONArray("Scale");
                        }

                        scaleX = (float)scale.getDouble(0);
                        scaleY = (float)scale.getDouble(1);
                        scaleZ = (float)scale.getDouble(2);
                        // 是否显示
                        enabled = jObj.getBoolean("Visible");
                        // 渲染层次
                        renderOrder= jObj.getInt("RenderLevel");
                        // 是否循环
                        isLoop = jObj.getBoolean("Loop");
                        // 透明度
                        int opactiy = jObj.getInt("Opacity");



                        // Opacity is a percentage, so 50 becomes an alpha of 0.5.
                        alpha = opactiy / 100.0f;



                    }
                } catch (JSONException e) {
                    // A missing key or a wrong type stops the remaining assignments, but values
                    // assigned before the failing key are kept.
                    e.printStackTrace();
                }
            }
        }, isRunOnUIThread);
    }

    @Override
    public void setLocation(XUI.Location location) {
        super.setLocation(location);
        // Every change of location also turns off preload resources, including the calls made by
        // the constructors.
        this.setPreloadResource(false);
    }

    /**
     * 设置模型数据的内存偏移
     * @param modelDataOffset 数据的内存偏移
     */
    public void setModelDataOffset(int modelDataOffset) {
        this.modelDataOffset = modelDataOffset;
    }

    /**
     * 设置模型文件大小
     * @param modelDataSize 模型文件大小
     */
    public void setModelDataSize(int modelDataSize) {
        this.modelDataSize = modelDataSize;
    }

    /**
     * 设置模型的纹理信息数组
     * @param modelTextureInfoArray 模型的纹理信息数组
     */
    public void setModelTextureInfoArray(TextureInfo[] modelTextureInfoArray) {
        this.modelTextureInfoArray = modelTextureInfoArray;
    }

    /**
     * 设置骨骼动画的播放速度.
     * @param speed 播放速度
     */
    public void setPlaySpeed(float speed) {
        // Equal values return early; otherwise the speed is stored and passed to native code only
        // if the object is created.
        if (mSpeed == speed) {
            return;
        }
        mSpeed = speed;
        if (isCreated()) {
            nativeSetPlaySpeed(jniPointer, speed);
        }
    }

    /**
     * 设置姿态XYZ
     * @param poseX 姿态X
     * @param poseY 姿态Y
     * @param poseZ 姿态Z
     */
    public void setPose(float poseX, float poseY, float poseZ) {
        // The pose setters only store fields and never call native code or invalidate.
        setPoseX(poseX);
        setPoseY(poseY);
        setPoseZ(poseZ);
    }

    /**
     * 设置姿态X
     * @param poseX 姿态X
     */
    public void setPoseX(float poseX) {
        this.poseX = poseX;
    }

    /**
     * 设置姿态Y
     * @param poseY 姿态Y
     */
    public void setPoseY(float poseY) {
        this.poseY = poseY;
    }

    /**
     * 设置姿态Z
     * @param poseZ 姿态Z
     */
    public void setPoseZ(float poseZ) {
        this.poseZ = poseZ;
    }

    /**
     * 设置是否反向播放.
     * @param reverse 是否反转
     */
    public void setReversePlay(boolean reverse) {
        if (reverse == mReverse) {
            return;
        }
        mReverse = reverse;
        // The reverse flag follows the same pattern: it is stored at once, and native code gets it
        // only when the object exists.
        if (isCreated()) {
            nativeSetReversePlay(jniPointer, mReverse);
        }
    }

    /**
     * 设置骨骼当前的帧.
     * @param boneName 骨骼名称
     * @param boneFrame 骨骼关键帧
     */
    public void setSkeletonCurrentFrame(String[] boneName, float[] boneFrame) {
        // Uses a positive pointer check rather than isCreated, and silently does nothing when
        // there is no native object.
        if (0 < jniPointer) {
            setAnimCurrentFrame(jniPointer, boneName, boneFrame);
        }
    }

    /**
     * 设置位置
     * @param translateX 平移x
     * @param translateY 平移y
     * @param translateZ 平移z
     */
    public void setTranslate(final float translateX, final float translateY, final float translateZ) {
        // Translation also moves the center to the same point and invalidates with the same flag
        // in both branches. Before creation the whole update is queued, so the fields keep their
        // old values until the native object exists.
        if (isCreated()) {
            this.translateX = translateX;
            this.translateY = translateY;
            this.translateZ = translateZ;
            this.centerX = translateX;
            this.centerY = translateY;
            this.centerZ = translateZ;
            this.invalidate(101);
        } else {
            this.addCreatePendingRunnable(new Runnable() {
                @Override
                public void run() {
                    XSkeletonActor.this.translateX = translateX;
                    XSkeletonActor.this.translateY = translateY;
                    XSkeletonActor.this.translateZ = translateZ;
                    XSkeletonActor.this.centerX = translateX;
                    XSkeletonActor.this.centerY = translateY;
                    XSkeletonActor.this.centerZ = translateZ;
                    XSkeletonActor.this.invalidate(101);
                }
            });
        }

    }

    /**
     * 设置平移X
     * @param translateX 平移X
     */
    public void setTranslateX(float translateX) {
        // The single-axis setters only store the value; unlike setTranslate, they leave the center
        // unchanged and do not invalidate.
        if (this.translateX == translateX) {
            return;
        }
        this.translateX = translateX;

    }


    /**
     * 设置平移Y
     * @param translateY 平移Y
     */
    public void setTranslateY(float translateY) {
        if (this.translateY == translateY) {
            return;
        }
        this.translateY = translateY;

    }

    /**
     * 设置平移Z
     * @param translateZ 平移Z
     */
    public void setTranslateZ(float translateZ) {
        if (this.translateZ == translateZ) {
            return;
        }
        this.translateZ = translateZ;

    }



    /**
     * The static natives take the native pointer explicitly and do not depend on instance state.
     */
    public static native void setAnimCurrentFrame(long jniPointer, String[] boneName, float[] boneFrame);

    public static native float[] getAABBox(long jniPointer);

    /**
     * The instance natives also receive the pointer as an argument; callers pass jniPointer or
     * getJniPointer().
     */
    public native void nativeEnableFixView(long jniPointer, boolean isEnableFixView);

    public native void nativePauseSkeletonAnimationPlay(long jniPointer);

    public native void nativeRestartPlay(long jniPointer);

    public native void nativeResumeSkeletonAnimationPlay(long jniPointer);
    
    
    public native void nativeSetLoopPlay(long jniPointer, boolean isLoop);

    public native void nativeSetPlaySpeed(long jniPointer, float speed);

    public native void nativeSetReversePlay(long jniPointer, boolean mReverse);


    /**
     * 纹理信息
     */
    public static class TextureInfo
    {
        /**
         * 文件路径
         */
        public String imagePath;

        /**
         * 内存偏移
         */
        public int offset;

        /**
         * 纹理数据大小
         */
        public int size;

        /**
         * 构造函数.
         */
        public TextureInfo(String imagePath, int offset, int size) {
            // Values are stored as given, with no check on the path, offset or size.
            this.imagePath = imagePath;
            this.offset = offset;
            this.size = size;
        }

        /**
         * @return 文件路径
         */
        public String getImagePath() {
            return imagePath;
        }

        /**
         * @return 内存偏移
         */
        public int getOffset() {
            return offset;
        }

        /**
         * @return 纹理数据大小
         */
        public int getSize() {
            return size;
        }

        /**
         * @param imagePath the imagePath to set
         */
        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        /**
         * @param offset the offset to set
         */
        public void setOffset(int offset) {
            this.offset = offset;
        }

        /**
         * @param size the size to set
         */
        public void setSize(int size) {
            this.size = size;
        }
    }



}
