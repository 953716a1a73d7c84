/*
 * Extends BaseData with a list of images: a type code, a count, an auto-play value and its
 * interval, a shared float width and height, a list of path strings, a list of
 * BaseData.FilePositionInfo entries and a list of per-item ImageListItemData. positionInfoList and
 * itemDataList start as empty ArrayLists. pathList starts null until setPathList is called, so any
 * reader of pathList must handle null. imageSum is stored on its own and is neither derived from
 * nor checked against the size of any list.
 */
package com.brisato.creator.data;

import java.util.ArrayList;
import java.util.List;

public class ImageListData extends BaseData {

    public int type;
    public int imageSum;
    /**
     * autoPlay is an int rather than a boolean, and this class gives no meaning to its values.
     */
    public int autoPlay;
    //自动播放间隔
    public int autoInterVal;
    public float imageWidth;
    public float imageHeight;

    public List<String> pathList;

    /**
     * Setters replace these lists by reference, so a caller that passes in a list keeps sharing it
     * with this object.
     */
    public List<BaseData.FilePositionInfo> positionInfoList = new ArrayList<BaseData.FilePositionInfo>();

    public List<ImageListItemData> itemDataList = new ArrayList<ImageListItemData>();

    public int getAutoInterVal() {
        return autoInterVal;
    }

    public int getAutoPlay() {
        return autoPlay;
    }

    public float getImageHeight() {
        return imageHeight;
    }

    public int getImageSum() {
        return imageSum;
    }

    public float getImageWidth() {
        return imageWidth;
    }

    public List<ImageListItemData> getItemDataList() {
        return itemDataList;
    }

    public List<String> getPathList() {
        return pathList;
    }

    public List<BaseData.FilePositionInfo> getPositionInfoList() {
        return positionInfoList;
    }

    public int getType() {
        return type;
    }

    public void setAutoInterVal(int autoInterVal) {
        this.autoInterVal = autoInterVal;
    }

    public void setAutoPlay(int autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setImageHeight(float imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setImageSum(int imageSum) {
        this.imageSum = imageSum;
    }

    public void setImageWidth(float imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setItemDataList(List<ImageListItemData> itemDataList) {
        this.itemDataList = itemDataList;
    }

    public void setPathList(List<String> pathList) {
        this.pathList = pathList;
    }

    public void setPositionInfoList(List<BaseData.FilePositionInfo> positionInfoList) {
        this.positionInfoList = positionInfoList;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints pathList, which shows as null if it was never set, but leaves out
        // positionInfoList, itemDataList and autoInterVal.
        return "ImageListData{" +
                "id=" + id +
                ", pathList=" + pathList +
                ", type=" + type +
                ", imageSum=" + imageSum +
                ", autoPlay=" + autoPlay +
                ", imageWidth=" + imageWidth +
                ", imageHeight=" + imageHeight +
                '}';
    }


    /**
     * Per-image metadata: a type code, an integer width and height, and a frame time. Sizes here
     * are ints, while the enclosing class stores its sizes as floats.
     */
    public static class ImageListItemData {

        /**
         * The four type codes run from 0 to 3. The type field is a plain int, so any other value
         * can still be stored in it.
         */
        public static final int TYPE_NORMAL = 0;//普通图
        public static final int TYPE_GIF = 1;
        public static final int TYPE_WEBP = 2;
        public static final int TYPE_ANIMATED_WEBP = 3;


        public int type;
        public int imageWidth;
        public int imageHeight;
        //帧时间
        public int frameTime;

        public int getFrameTime() {
            return frameTime;
        }

        public int getImageHeight() {
            return imageHeight;
        }

        public int getImageWidth() {
            return imageWidth;
        }

        public int getType() {
            return type;
        }

        public void setFrameTime(int frameTime) {
            this.frameTime = frameTime;
        }

        public void setImageHeight(int imageHeight) {
            this.imageHeight = imageHeight;
        }

        public void setImageWidth(int imageWidth) {
            this.imageWidth = imageWidth;
        }

        public void setType(int type) {
            this.type = type;
        }

    }
}
