/*
 * Describes one animation: an id, name and kind, separate key-frame lists for position, scale,
 * visibility, opacity and rotation, a total duration, one has-flag per track, the XActor it
 * drives, and fixed values such as a float matrix, rotation, scale, center point and render mode.
 * Each key frame is a KeyFrameData subclass that carries a long timePoint plus that track's value,
 * so a list can be walked in time order. The class does not tie a has-flag to its list or sort any
 * frames, and every list starts null.
 */
package com.brisato.creator.data;

import java.util.List;

import x.core.ui.XActor;

public class AnimationData {
    /**
     * Values for type. A new instance has type 0, so it equals TYPE_HOTPOT unless set otherwise.
     */
    public static final int TYPE_HOTPOT = 0;
    public static final int TYPE_COMPONENT = 1;
    public static final int TYPE_TRIGGER = 2;

    /**
     * Values for triggerType. As with type, the default 0 equals TRIGGER_TYPE_AUTO.
     */
    public static final int TRIGGER_TYPE_AUTO = 0;
    public static final int TRIGGER_TYPE_TRIGGER = 1;
    public int id;
    public String name;
    public int type;
    /**
     * Each track list is stored by reference and starts null. A reader must handle null as well as
     * an empty list, and nothing here checks that timePoint values rise along a list.
     */
    public List<PositionKeyFrameData> positionFrameDataList;
    public List<ScaleKeyFrameData> scaleFrameDataList;
    public List<VisibilityKeyFrameData> visibilityFrameDataList;
    public List<OpacityKeyFrameData> opacityFrameDataList;
    public List<RotationKeyFrameData> rotationFrameDataList;
    /**
     * A long, like each key frame's timePoint, so the two compare without narrowing. Nothing
     * checks that the last timePoint stays within it.
     */
    public long duration;
    /**
     * One flag per track. They are independent booleans, so hasScaleAnimation may be true while
     * scaleFrameDataList is still null.
     */
    public boolean hasTranslateAnimation;
    public boolean hasScaleAnimation;
    public boolean hasVisibilityAnimation;
    public boolean hasOpacityAnimation;
    public boolean hasRotationAnimation;
    public XActor animationActor;
    public boolean isLoop;
    public boolean isFaceCamera;
    /**
     * Stored as given, not copied: changing the array after setMatrix, or through getMatrix,
     * changes this object's matrix. Its length is not checked.
     */
    public float[] matrix;
    public boolean isRecover;
    public int triggerType;
    /**
     * Values for the whole animation, separate from the per-frame values in the key-frame lists.
     * All start at 0, including scale.
     */
    public int visibility;
    public float opacity;
    public float rotationX;
    public float rotationY;
    public float rotationZ;
    public float scale;
    public int renderMode;
    public float centerX;
    public float centerY;
    public float centerZ;

    /**
     * Leaves every field at its Java default: numbers 0, flags false, references null.
     */
    public AnimationData() {
    }

    public XActor getAnimationActor() {
        return animationActor;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getCenterZ() {
        return centerZ;
    }

    public long getDuration() {
        return duration;
    }

    public int getId() {
        return id;
    }

    public float[] getMatrix() {
        return matrix;
    }

    public String getName() {
        return name;
    }

    public float getOpacity() {
        return opacity;
    }

    public List<OpacityKeyFrameData> getOpacityFrameDataList() {
        return opacityFrameDataList;
    }

    public List<PositionKeyFrameData> getPositionFrameDataList() {
        return positionFrameDataList;
    }

    public int getRenderMode() {
        return renderMode;
    }

    public List<RotationKeyFrameData> getRotationFrameDataList() {
        return rotationFrameDataList;
    }

    public float getRotationX() {
        return rotationX;
    }

    public float getRotationY() {
        return rotationY;
    }

    public float getRotationZ() {
        return rotationZ;
    }

    public float getScale() {
        return scale;
    }

    public List<ScaleKeyFrameData> getScaleFrameDataList() {
        return scaleFrameDataList;
    }

    public int getTriggerType() {
        return triggerType;
    }

    public int getType() {
        return type;
    }

    public int getVisibility() {
        return visibility;
    }

    public List<VisibilityKeyFrameData> getVisibilityFrameDataList() {
        return visibilityFrameDataList;
    }

    public boolean isFaceCamera() {
        return isFaceCamera;
    }

    public boolean isHasOpacityAnimation() {
        return hasOpacityAnimation;
    }

    public boolean isHasRotationAnimation() {
        return hasRotationAnimation;
    }

    public boolean isHasScaleAnimation() {
        return hasScaleAnimation;
    }

    public boolean isHasTranslateAnimation() {
        return hasTranslateAnimation;
    }

    public boolean isHasVisibilityAnimation() {
        return hasVisibilityAnimation;
    }

    public boolean isLoop() {
        return isLoop;
    }

    public boolean isRecover() {
        return isRecover;
    }

    public void setAnimationActor(XActor animationActor) {
        this.animationActor = animationActor;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public void setCenterZ(float centerZ) {
        this.centerZ = centerZ;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFaceCamera(boolean faceCamera) {
        isFaceCamera = faceCamera;
    }

    public void setHasOpacityAnimation(boolean hasOpacityAnimation) {
        this.hasOpacityAnimation = hasOpacityAnimation;
    }

    public void setHasRotationAnimation(boolean hasRotationAnimation) {
        this.hasRotationAnimation = hasRotationAnimation;
    }

    public void setHasScaleAnimation(boolean hasScaleAnimation) {
        this.hasScaleAnimation = hasScaleAnimation;
    }

    public void setHasTranslateAnimation(boolean hasTranslateAnimation) {
        this.hasTranslateAnimation = hasTranslateAnimation;
    }

    public void setHasVisibilityAnimation(boolean hasVisibilityAnimation) {
        this.hasVisibilityAnimation = hasVisibilityAnimation;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLoop(boolean loop) {
        isLoop = loop;
    }

    public void setMatrix(float[] matrix) {
        this.matrix = matrix;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public void setOpacityFrameDataList(List<OpacityKeyFrameData> opacityFrameDataList) {
        this.opacityFrameDataList = opacityFrameDataList;
    }

    public void setPositionFrameDataList(List<PositionKeyFrameData> positionFrameDataList) {
        this.positionFrameDataList = positionFrameDataList;
    }

    public void setRecover(boolean recover) {
        isRecover = recover;
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    public void setRotationFrameDataList(List<RotationKeyFrameData> rotationFrameDataList) {
        this.rotationFrameDataList = rotationFrameDataList;
    }

    public void setRotationX(float rotationX) {
        this.rotationX = rotationX;
    }

    public void setRotationY(float rotationY) {
        this.rotationY = rotationY;
    }

    public void setRotationZ(float rotationZ) {
        this.rotationZ = rotationZ;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setScaleFrameDataList(List<ScaleKeyFrameData> scaleFrameDataList) {
        this.scaleFrameDataList = scaleFrameDataList;
    }

    public void setTriggerType(int triggerType) {
        this.triggerType = triggerType;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public void setVisibilityFrameDataList(List<VisibilityKeyFrameData> visibilityFrameDataList) {
        this.visibilityFrameDataList = visibilityFrameDataList;
    }

    /**
     * Common base for all five key-frame kinds. timePoint is their only shared field and stays 0
     * with the no-argument constructor.
     */
    public static class KeyFrameData {
        public long timePoint;

        public KeyFrameData() {
        }

        public KeyFrameData(long timePoint) {
            this.timePoint = timePoint;
        }

        public long getTimePoint() {
            return timePoint;
        }

        public void setTimePoint(long timePoint) {
            this.timePoint = timePoint;
        }

    }

    /**
     * One position sample. The no-argument constructor leaves timePoint, x, y and z at 0, so such
     * a sample sits at time 0 at the origin.
     */
    public static class PositionKeyFrameData extends KeyFrameData {
        public float x;
        public float y;
        public float z;

        public PositionKeyFrameData() {
        }

        /**
         * Passes timePoint to the base constructor first, since Java requires super to run before
         * the fields are set.
         */
        public PositionKeyFrameData(long timePoint, float x, float y, float z) {
            super(timePoint);
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getZ() {
            return z;
        }

        public void setX(float x) {
            this.x = x;
        }

        public void setY(float y) {
            this.y = y;
        }

        public void setZ(float z) {
            this.z = z;
        }

        /**
         * Prints the inherited timePoint together with the three coordinates.
         */
        @Override
        public String toString() {
            return "PositionKeyFrameData{" +
                "timePoint=" + timePoint +
                ", x=" + x +
                ", y=" + y +
                ", z=" + z +
                '}';
        }
    }

    /**
     * One scale sample. BaseData's scale starts at 1, but a frame made with the no-argument
     * constructor has scale 0.
     */
    public static class ScaleKeyFrameData extends KeyFrameData {
        public float scale;

        public ScaleKeyFrameData() {
        }

        public ScaleKeyFrameData(long timePoint, float scale) {
            super(timePoint);
            this.scale = scale;
        }

        public float getScale() {
            return scale;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        @Override
        public String toString() {
            return "ScaleKeyFrameData{" +
                "timePoint=" + timePoint +
                ", scale=" + scale +
                '}';
        }
    }

    /**
     * One visibility sample, an int like AnimationData.visibility. No set of allowed values is
     * defined here.
     */
    public static class VisibilityKeyFrameData extends KeyFrameData {
        public int visibility;

        public VisibilityKeyFrameData() {
        }

        public VisibilityKeyFrameData(long timePoint, int visibility) {
            super(timePoint);
            this.visibility = visibility;
        }

        public int getVisibility() {
            return visibility;
        }

        public void setVisibility(int visibility) {
            this.visibility = visibility;
        }

        @Override
        public String toString() {
            return "VisibilityKeyFrameData{" +
                "timePoint=" + timePoint +
                ", visibility=" + visibility +
                '}';
        }
    }

    /**
     * One opacity sample. Unlike BaseData.setAlpha, setOpacity does not clamp, so a value outside
     * 0 to 1 is kept as given.
     */
    public static class OpacityKeyFrameData extends KeyFrameData {
        public float opacity;

        public OpacityKeyFrameData() {
        }

        public OpacityKeyFrameData(long timePoint, float opacity) {
            super(timePoint);
            this.opacity = opacity;
        }

        public float getOpacity() {
            return opacity;
        }

        public void setOpacity(float opacity) {
            this.opacity = opacity;
        }

        @Override
        public String toString() {
            return "OpacityKeyFrameData{" +
                "timePoint=" + timePoint +
                ", opacity=" + opacity +
                '}';
        }
    }

    /**
     * One rotation sample with three angles whose units are not fixed here. They match the outer
     * class's rotationX, rotationY and rotationZ fields in type.
     */
    public static class RotationKeyFrameData extends KeyFrameData {
        public float rotationX;
        public float rotationY;
        public float rotationZ;

        public RotationKeyFrameData() {
        }

        public RotationKeyFrameData(long timePoint, float rotationX, float rotationY, float rotationZ) {
            super(timePoint);
            this.rotationX = rotationX;
            this.rotationY = rotationY;
            this.rotationZ = rotationZ;
        }

        public float getRotationX() {
            return rotationX;
        }

        public float getRotationY() {
            return rotationY;
        }

        public float getRotationZ() {
            return rotationZ;
        }

        public void setRotationX(float rotationX) {
            this.rotationX = rotationX;
        }

        public void setRotationY(float rotationY) {
            this.rotationY = rotationY;
        }

        public void setRotationZ(float rotationZ) {
            this.rotationZ = rotationZ;
        }

        /**
         * Prints under the label rotationKeyFrameData, which starts with a lower-case r, followed
         * by timePoint and the three angles.
         */
        @Override
        public String toString() {
            return "rotationKeyFrameData{" +
                "timePoint=" + timePoint +
                ", rotationX=" + rotationX +
                ", rotationY=" + rotationY +
                ", rotationZ=" + rotationZ +
                '}';
        }
    }
}
