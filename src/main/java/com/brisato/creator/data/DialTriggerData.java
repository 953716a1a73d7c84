/*
 * Extends the icon trigger description with a level range and a background image: its size, name
 * and path, GIF and animated WebP flags, and an optional HotPotData.FilePosInfo that goes with
 * hasBgFilePos. The range starts at 1 to 5. Each setter clamps only one side, so through the
 * setters minLevel never drops below 1 and maxLevel never exceeds 5. Nothing keeps minLevel at or
 * below maxLevel, and the public fields can still be written directly.
 */
package com.brisato.creator.data;

public class DialTriggerData extends IconTriggerData {
    public int minLevel = 1;
    public int maxLevel = 5;
    public float bgWidth;
    public float bgHeight;
    public String bgName;
    public String bgPath;
    public boolean isGifBg;
    public boolean isAnimatedWebpBg;
    public boolean hasBgFilePos;

    /**
     * The background counterpart of the inherited filePosInfo. It pairs with hasBgFilePos, and the
     * two are set independently.
     */
    public HotPotData.FilePosInfo bgFilePosInfo;


    public int getMinLevel() {
        return minLevel;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public float getBgWidth() {
        return bgWidth;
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

    public boolean isGifBg() {
        return isGifBg;
    }

    public boolean isAnimatedWebpBg() {
        return isAnimatedWebpBg;
    }

    public boolean isHasBgFilePos() {
        return hasBgFilePos;
    }

    public HotPotData.FilePosInfo getBgFilePosInfo() {
        return bgFilePosInfo;
    }

    public void setMinLevel(int minLevel) {
        // Raises values below 1 to 1, so 0 or -3 is stored as 1. A value above 5, or above the
        // current maxLevel, is stored unchanged.
        if (minLevel < 1) {
            minLevel = 1;
        }
        this.minLevel = minLevel;
    }

    public void setMaxLevel(int maxLevel) {
        // Lowers values above 5 to 5, so 8 is stored as 5. A value below 1, or below the current
        // minLevel, is stored unchanged.
        if (maxLevel > 5) {
            maxLevel = 5;
        }
        this.maxLevel = maxLevel;
    }

    public void setBgWidth(float bgWidth) {
        this.bgWidth = bgWidth;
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

    public void setGifBg(boolean gifBg) {
        isGifBg = gifBg;
    }

    public void setAnimatedWebpBg(boolean animatedWebpBg) {
        isAnimatedWebpBg = animatedWebpBg;
    }

    public void setHasBgFilePos(boolean hasBgFilePos) {
        this.hasBgFilePos = hasBgFilePos;
    }

    public void setBgFilePosInfo(HotPotData.FilePosInfo bgFilePosInfo) {
        this.bgFilePosInfo = bgFilePosInfo;
    }

    @Override
    public String toString() {
        // Prints the level and background fields first, then the inherited icon fields. The
        // inherited alpha is not included.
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
