/*
 * Extends BaseData with an image description: two int type codes, a name, a float width and
 * height, and three ints that control frame-sequence playback. Getters and setters store values as
 * given, with no range checks.
 */
package com.brisato.creator.data;

public class ImageData extends BaseData {
    /**
     * type and imageType are separate codes, and only type appears in toString.
     */
    public int type;
    public int imageType;

    public String imageName;
    public float imageWidth;
    public float imageHeight;

    //加载序列帧时的三个属性
    public int loopNumber;
    /**
     * These three playback values default to 0 when never set.
     */
    public int intervalTime;
    public int loopMode;

    public float getImageHeight() {
        return imageHeight;
    }

    public String getImageName() {
        return imageName;
    }

    public int getImageType() {
        return imageType;
    }

    public float getImageWidth() {
        return imageWidth;
    }

    public int getIntervalTime() {
        return intervalTime;
    }

    public int getLoopMode() {
        return loopMode;
    }

    public int getLoopNumber() {
        return loopNumber;
    }

    public int getType() {
        return type;
    }

    public void setImageHeight(float imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public void setImageWidth(float imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public void setLoopMode(int loopMode) {
        this.loopMode = loopMode;
    }

    public void setLoopNumber(int loopNumber) {
        this.loopNumber = loopNumber;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Includes the inherited id but omits imageType and the three playback fields, so two
        // images that differ only in those fields print alike.
        return "ImageData{" +
                "id=" + id +
                ", type=" + type +
                ", imageName='" + imageName + '\'' +
                ", imageWidth=" + imageWidth +
                ", imageHeight=" + imageHeight +
                '}';
    }
}
