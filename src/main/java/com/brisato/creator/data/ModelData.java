/*
 * Mutable, Serializable bag of settings and runtime state for one displayed model: its source path
 * and NPK flag, scale, playback options, rotation and drag state, a display actor, an MVP matrix,
 * and center and offset vectors. The nine-argument constructor fills only the source and playback
 * fields; everything else starts at Java defaults and is filled through the setters or the public
 * fields. These two routes are interchangeable because no accessor adds logic. toString dumps
 * every field for logging.
 */
package com.brisato.creator.data;

import java.io.Serializable;
import java.util.Arrays;

import x.core.ui.XActor;

/**
 * 名称：Model资源参数类
 */

public class ModelData implements Serializable{

    public String modelPath; //模型路径

    public boolean isAutoRotation;//是否自动旋转
    /**
     * Plain int kept separately from modelRotationType; nothing in this class keeps the two in
     * step.
     */
    public int rotationType;
    public XActor modelActor;
    public float[] mvpMatrix;
    public Vec3 realCenter;//模型实际显示轴心
    public Vec3 offset;//模型偏移值
    public float modelScale;
    public boolean isShowCenter;//是否显示轴心线
    public HotPotData.ModelRotationType modelRotationType;
    public float changeX;
    public boolean isStartDrag;//是不是已经开始拖拽
    /**
     * Starts false and changes only through setInit or direct assignment.
     */
    public boolean isInit;

    /**
     * Set from the full constructor's isStaticModel argument; that constructor's doc marks the
     * speed and reverse fields below as applying to dynamic models.
     */
    public boolean isStaticModel;
    public boolean isLoop;//是不是循环播放
    public float playSpeed;//模型播放速度
    public boolean isReverse;//模型播放顺逆方向

    /**
     * 给源文件赋值
     * @param modelPath model路径
     * @param modelScale model缩放值
     * @param isStaticModel 是不是静态模型
     * @param isLoop model循环与否
     * @param playSpeed model播放速度(动态)
     * @param isReverse model播放顺逆(动态)
     */
    public ModelData(String modelPath, float modelScale, boolean isStaticModel, boolean isLoop, float playSpeed, boolean isReverse,boolean isNpx,long position,long size) {
        // Only source and playback fields are set here. The last three arguments, which the doc
        // block above omits, fill isNpx, position and size. Rotation, drag, actor, matrix, center
        // and offset stay false, zero or null.
        this.modelPath = modelPath;
        this.modelScale = modelScale;
        this.isStaticModel = isStaticModel;
        this.isLoop = isLoop;
        this.playSpeed = playSpeed;
        this.isReverse = isReverse;
        this.isNpx = isNpx;
        this.position = position;
        this.size = size;
    }

    /**
     * Declared after the constructor yet still assigned by it, since Java field order does not
     * limit where fields are set; in this class position and size are only stored, returned and
     * printed.
     */
    public boolean isNpx; //是否是NPK文件
    public long position;
    public long size;

    public boolean isNpx() {
        return isNpx;
    }

    public long getPosition() {
        return position;
    }

    public long getSize() {
        return size;
    }

    public void setNpx(boolean npx) {
        isNpx = npx;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Leaves every field at its default: null path, actor, matrix and vectors, false flags, and
     * zero scale and playSpeed, so those read 0 until set.
     */
    public ModelData() {
    }

    public boolean isInit() {
        return isInit;
    }

    public void setInit(boolean init) {
        isInit = init;
    }

    public boolean isStaticModel() {
        return isStaticModel;
    }

    public void setStaticModel(boolean staticModel) {
        isStaticModel = staticModel;
    }

    public boolean isLoop() {
        return isLoop;
    }

    public float getPlaySpeed() {
        return playSpeed;
    }

    public boolean isReverse() {
        return isReverse;
    }

    public void setLoop(boolean loop) {
        isLoop = loop;
    }

    public void setPlaySpeed(float playSpeed) {
        this.playSpeed = playSpeed;
    }

    public void setReverse(boolean reverse) {
        isReverse = reverse;
    }

    public boolean isAutoRotation() {
        return isAutoRotation;
    }

    public int getRotationType() {
        return rotationType;
    }

    public XActor getModelActor() {
        return modelActor;
    }

    public float[] getMvpMatrix() {
        return mvpMatrix;
    }

    public Vec3 getRealCenter() {
        return realCenter;
    }

    public Vec3 getOffset() {
        return offset;
    }

    public float getModelScale() {
        return modelScale;
    }

    public boolean isShowCenter() {
        return isShowCenter;
    }

    public HotPotData.ModelRotationType getModelRotationType() {
        return modelRotationType;
    }

    public void setAutoRotation(boolean autoRotation) {
        isAutoRotation = autoRotation;
    }

    public void setRotationType(int rotationType) {
        this.rotationType = rotationType;
    }

    public void setModelActor(XActor modelActor) {
        this.modelActor = modelActor;
    }

    /**
     * Stores the caller's array reference itself, and getMvpMatrix returns that same reference, so
     * writes to the array from either side show up here.
     */
    public void setMvpMatrix(float[] mvpMatrix) {
        this.mvpMatrix = mvpMatrix;
    }

    public void setRealCenter(Vec3 realCenter) {
        this.realCenter = realCenter;
    }

    public void setOffset(Vec3 offset) {
        this.offset = offset;
    }

    public void setModelScale(float modelScale) {
        this.modelScale = modelScale;
    }

    public void setShowCenter(boolean showCenter) {
        isShowCenter = showCenter;
    }

    public void setModelRotationType(HotPotData.ModelRotationType modelRotationType) {
        this.modelRotationType = modelRotationType;
    }

    public float getChangeX() {
        return changeX;
    }

    public void setChangeX(float changeX) {
        this.changeX = changeX;
    }

    public boolean isStartDrag() {
        return isStartDrag;
    }

    public void setStartDrag(boolean startDrag) {
        isStartDrag = startDrag;
    }

    public String getModelPath() {
        return modelPath;
    }

    public void setModelPath(String modelPath) {
        this.modelPath = modelPath;
    }

    /**
     * Uses Arrays.toString for mvpMatrix so its elements print, e.g. [1.0, 0.0], rather than the
     * array identity, and a null matrix prints as null; actor, center, offset and rotation type
     * print through their own toString.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ModelData{");
        sb.append("modelPath='").append(modelPath).append('\'');
        sb.append(", isAutoRotation=").append(isAutoRotation);
        sb.append(", rotationType=").append(rotationType);
        sb.append(", modelActor=").append(modelActor);
        sb.append(", mvpMatrix=").append(Arrays.toString(mvpMatrix));
        sb.append(", realCenter=").append(realCenter);
        sb.append(", offset=").append(offset);
        sb.append(", modelScale=").append(modelScale);
        sb.append(", isShowCenter=").append(isShowCenter);
        sb.append(", modelRotationType=").append(modelRotationType);
        sb.append(", changeX=").append(changeX);
        sb.append(", isStartDrag=").append(isStartDrag);
        sb.append(", isInit=").append(isInit);
        sb.append(", isStaticModel=").append(isStaticModel);
        sb.append(", isLoop=").append(isLoop);
        sb.append(", playSpeed=").append(playSpeed);
        sb.append(", isReverse=").append(isReverse);
        sb.append(", isNpx=").append(isNpx);
        sb.append(", position=").append(position);
        sb.append(", size=").append(size);
        sb.append('}');
        return sb.toString();
    }
}
