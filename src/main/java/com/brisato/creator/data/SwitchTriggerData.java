/*
 * Describes a two-state icon trigger: the inherited IconTriggerData fields carry the unchecked
 * icon, and this subclass adds a matching set for the checked state (name, path, GIF and animated
 * WebP flags, optional file position). The full constructor forwards the unchecked values to the
 * superclass before storing the checked ones. Fields are public and have getters and setters that
 * do no checking.
 */
package com.brisato.creator.data;

public class SwitchTriggerData extends IconTriggerData {
    /*开关触发器的两个ICON*/
    /* 选中状态下的icon名称*/
    public String checkedIconName;
    /* 选中状态下的icon存储地址*/
    public String checkedIconPath;
    /*标志选中的图标是否是GIF*/
    public boolean isGifChecked;
    /*标志选中的图标是否是AnimatedWebp*/
    public boolean isAnimatedWebpChecked;
    /*标志选中的图标是否存在FilePos信息*/
    public boolean hasCheckedFilePos;
    /*选中状态的图标存在的FilePos信息*/
    public HotPotData.FilePosInfo checkedFilePosInfo;

    public HotPotData.FilePosInfo getCheckedFilePosInfo() {
        return checkedFilePosInfo;
    }
    public String getCheckedIconName() {
        return checkedIconName;
    }

    public String getCheckedIconPath() {
        return checkedIconPath;
    }
    public boolean isAnimatedWebpChecked() {
        return isAnimatedWebpChecked;
    }
    public boolean isGifChecked() {
        return isGifChecked;
    }
    /**
     * Like the unchecked icon's flag, this is kept apart from checkedFilePosInfo, so both must be
     * set together.
     */
    public boolean isHasCheckedFilePos() {
        return hasCheckedFilePos;
    }

    public void setAnimatedWebpChecked(boolean animatedWebpChecked) {
        isAnimatedWebpChecked = animatedWebpChecked;
    }
    public void setCheckedFilePosInfo(HotPotData.FilePosInfo checkedFilePosInfo) {
        this.checkedFilePosInfo = checkedFilePosInfo;
    }
    public void setCheckedIconName(String checkedIconName) {
        this.checkedIconName = checkedIconName;
    }
    public void setCheckedIconPath(String checkedIconPath) {
        this.checkedIconPath = checkedIconPath;
    }
    public void setGifChecked(boolean gifChecked) {
        isGifChecked = gifChecked;
    }
    public void setHasCheckedFilePos(boolean hasCheckedFilePos) {
        this.hasCheckedFilePos = hasCheckedFilePos;
    }

    /**
     * Checked-state fields come first, then inherited fields read directly, which therefore must
     * stay visible to this subclass.
     */
    @Override
    public String toString() {
        return "SwitchTriggerData{" +
                "checkedIconName='" + checkedIconName + '\'' +
                ", checkedIconPath='" + checkedIconPath + '\'' +
                ", isGifChecked=" + isGifChecked +
                ", isAnimatedWebpChecked=" + isAnimatedWebpChecked +
                ", hasCheckedFilePos=" + hasCheckedFilePos +
                ", checkedFilePosInfo=" + checkedFilePosInfo +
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

    /**
     * The first eight arguments go unchanged to IconTriggerData and the last six fill the checked
     * state; for example isGif true with isGifChecked false gives an animated unchecked icon and a
     * static checked one.
     */
    public SwitchTriggerData(float iconWidth, float iconHeight, String iconName, String iconPath, boolean isGif, boolean isAnimatedWebp, boolean hasFilePos, HotPotData.FilePosInfo filePosInfo, String checkedIconName, String checkedIconPath, boolean isGifChecked, boolean isAnimatedWebpChecked, boolean hasCheckedFilePos, HotPotData.FilePosInfo checkedFilePosInfo) {
        super(iconWidth, iconHeight, iconName, iconPath, isGif, isAnimatedWebp, hasFilePos, filePosInfo);
        this.checkedIconName = checkedIconName;
        this.checkedIconPath = checkedIconPath;
        this.isGifChecked = isGifChecked;
        this.isAnimatedWebpChecked = isAnimatedWebpChecked;
        this.hasCheckedFilePos = hasCheckedFilePos;
        this.checkedFilePosInfo = checkedFilePosInfo;
    }

    /**
     * Leaves every checked field null or false, and relies on IconTriggerData having an accessible
     * no-argument constructor for the implicit super() call.
     */
    public SwitchTriggerData() {
    }
}
