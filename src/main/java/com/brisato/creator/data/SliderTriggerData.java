/*
 * Adds a background image and a level range to the icon fields of IconTriggerData. The background
 * part mirrors the icon part: size, name, path, gif or animated webp flags and an optional file
 * position. The level range defaults to 1 through 5, and each level setter enforces one of those
 * bounds.
 */
package com.brisato.creator.data;

public class SliderTriggerData extends IconTriggerData {
    public float bgWidth;
    public float bgHeight;
    public String bgName;
    public String bgPath;
    public boolean isGifBg;
    public boolean isAnimatedWebpBg;
    public boolean hasBgFilePos;
    /**
     * Set independently of hasBgFilePos, so the flag and this value need not agree.
     */
    public HotPotData.FilePosInfo bgFilePosInfo;

    /**
     * Public fields, so direct assignment skips the clamping done by setMinLevel and setMaxLevel.
     */
    public int minLevel = 1;
    public int maxLevel = 5;

    public HotPotData.FilePosInfo getBgFilePosInfo() {
        return bgFilePosInfo;
    }

    public float getBgHeight() {
        return bgHeight;
    }

    public String getBgName() {
        return bgName;
    }

    public String getBgPath() {
        return bgPath;
    }

    public float getBgWidth() {
        return bgWidth;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public int getMinLevel() {
        return minLevel;
    }

    public boolean isAnimatedWebpBg() {
        return isAnimatedWebpBg;
    }

    public boolean isGifBg() {
        return isGifBg;
    }

    public boolean isHasBgFilePos() {
        return hasBgFilePos;
    }

    public void setAnimatedWebpBg(boolean animatedWebpBg) {
        isAnimatedWebpBg = animatedWebpBg;
    }

    public void setBgFilePosInfo(HotPotData.FilePosInfo bgFilePosInfo) {
        this.bgFilePosInfo = bgFilePosInfo;
    }

    public void setBgHeight(float bgHeight) {
        this.bgHeight = bgHeight;
    }

    public void setBgName(String bgName) {
        this.bgName = bgName;
    }

    public void setBgPath(String bgPath) {
        this.bgPath = bgPath;
    }

    public void setBgWidth(float bgWidth) {
        this.bgWidth = bgWidth;
    }

    public void setGifBg(boolean gifBg) {
        isGifBg = gifBg;
    }

    public void setHasBgFilePos(boolean hasBgFilePos) {
        this.hasBgFilePos = hasBgFilePos;
    }

    public void setMaxLevel(int maxLevel) {
        // Only the upper bound is applied: 8 becomes 5, 3 stays 3, and values below 1 pass through
        // unchanged.
        if (maxLevel > 5){
            this.maxLevel = 5;
        }else {
            this.maxLevel = maxLevel;
        }
    }

    /**
     * The setters do not compare the two ends, so setMinLevel(4) after setMaxLevel(2) leaves
     * minLevel above maxLevel.
     */
    public void setMinLevel(int minLevel) {
        // Only the lower bound is applied: 0 or -2 become 1, and 7 stays 7 even though it is above
        // the default maximum.
        if (minLevel < 1){
            this.minLevel = 1;
        } else {
            this.minLevel = minLevel;
        }
    }

    /**
     * Lists the level range and background fields first, then the inherited icon fields.
     */
    @Override
    public String toString() {
        return "SliderTriggerData{" +
                "minLevel=" + minLevel +
                "maxLevel=" + maxLevel +
                "bgWidth=" + bgWidth +
                ", bgHeight=" + bgHeight +
                ", bgName='" + bgName + '\'' +
                ", bgPath='" + bgPath + '\'' +
                ", isGifBg=" + isGifBg +
                ", isAnimatedWebpBg=" + isAnimatedWebpBg +
                ", hasBgFilePos=" + hasBgFilePos +
                ", bgFilePosInfo=" + bgFilePosInfo +
                ", iconWidth=" + iconWidth +
                ", iconHeight=" + iconHeight +
                ", iconName='" + iconName + '\'' +
                ", iconPath='" + iconPath + '\'' +
                ", isGif=" + isGif +
                ", isAnimatedWebp=" + isAnimatedWebp +
                ", hasFilePos=" + hasFilePos +
                ", filePosInfo=" + filePosInfo +
                '}';
    }
}
