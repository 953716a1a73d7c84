/*
 * Describes an icon: its width and height, name and path, GIF and animated WebP flags, an optional
 * HotPotData.FilePosInfo that goes with hasFilePos, and an alpha value. DialTriggerData builds on
 * these fields. An instance is created either empty or through the eight-argument constructor,
 * which sets everything except alpha.
 */
package com.brisato.creator.data;

public class IconTriggerData {
    public float iconWidth;
    public float iconHeight;
    public String iconName;
    public String iconPath;
    public boolean isGif;
    public boolean isAnimatedWebp;
    /**
     * Marks whether filePosInfo applies. The flag and filePosInfo have separate setters, so
     * callers must keep them consistent.
     */
    public boolean hasFilePos;
    public HotPotData.FilePosInfo filePosInfo;

    /**
     * Defaults to 0 and neither constructor sets it. It stays 0 until setAlpha is called or the
     * field is written directly.
     */
    public float alpha;

    public float getAlpha() {
        return alpha;
    }

    public HotPotData.FilePosInfo getFilePosInfo() {
        return filePosInfo;
    }

    public float getIconHeight() {
        return iconHeight;
    }

    public String getIconName() {
        return iconName;
    }

    public String getIconPath() {
        return iconPath;
    }

    public float getIconWidth() {
        return iconWidth;
    }

    public boolean isAnimatedWebp() {
        return isAnimatedWebp;
    }

    public boolean isGif() {
        return isGif;
    }

    public boolean isHasFilePos() {
        return hasFilePos;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setAnimatedWebp(boolean animatedWebp) {
        isAnimatedWebp = animatedWebp;
    }

    public void setFilePosInfo(HotPotData.FilePosInfo filePosInfo) {
        this.filePosInfo = filePosInfo;
    }

    public void setGif(boolean gif) {
        isGif = gif;
    }

    public void setHasFilePos(boolean hasFilePos) {
        this.hasFilePos = hasFilePos;
    }

    public void setIconHeight(float iconHeight) {
        this.iconHeight = iconHeight;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setIconWidth(float iconWidth) {
        this.iconWidth = iconWidth;
    }

    /**
     * Assigns the eight icon fields in declaration order and leaves alpha at 0.
     */
    public IconTriggerData(float iconWidth, float iconHeight, String iconName, String iconPath,
                           boolean isGif, boolean isAnimatedWebp, boolean hasFilePos,
                           HotPotData.FilePosInfo filePosInfo) {
        super();
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
        this.iconName = iconName;
        this.iconPath = iconPath;
        this.isGif = isGif;
        this.isAnimatedWebp = isAnimatedWebp;
        this.hasFilePos = hasFilePos;
        this.filePosInfo = filePosInfo;
    }

    /**
     * Leaves the floats at 0, the strings and filePosInfo null, and the flags false. Declaring the
     * other constructor removes the implicit default one, and DialTriggerData depends on this
     * constructor through its implicit super() call.
     */
    public IconTriggerData() {
    }
}
