/*
 * Extends the icon trigger with a countdown display: a length in seconds, an on/off flag, a screen
 * position code, a text colour and a font size. The full constructor hands the icon fields to
 * IconTriggerData and fills the timer fields itself.
 */
package com.brisato.creator.data;

public class TimerTriggerData extends IconTriggerData {
    /*表示倒计时的秒数*/
    public long seconds;
    /*表示是开启还是关闭*/
    public boolean isEnable;
    /*表示在屏幕上的位置*/
    public int position;
    /*计时器的字体颜色*/
    public int color;
    /*字体大小*/
    public float fontSize;


    public int getColor() {
        return color;
    }

    public float getFontSize() {
        return fontSize;
    }

    public int getPosition() {
        return position;
    }

    public long getSeconds() {
        return seconds;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSeconds(long seconds) {
        this.seconds = seconds;
    }

    /**
     * fontSize is printed, so an instance from the full constructor shows fontSize=0.0 unless set
     * afterwards.
     */
    @Override
    public String toString() {
        return "TimerTriggerData{" +
                "seconds=" + seconds +
                ", isEnable=" + isEnable +
                ", position=" + position +
                ", color=" + color +
                ", fontSize=" + fontSize +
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
     * seconds arrives as an int and widens to the long field, so this constructor cannot pass
     * counts above Integer.MAX_VALUE, while setSeconds can. fontSize has no parameter and stays
     * 0.0f until setFontSize is called.
     */
    public TimerTriggerData(int seconds, boolean isEnable, int position, int color, float iconWidth, float iconHeight, String iconName, String iconPath, boolean isGif, boolean isAnimatedWebp, boolean hasFilePos, HotPotData.FilePosInfo filePosInfo) {
        super(iconWidth, iconHeight, iconName, iconPath, isGif, isAnimatedWebp, hasFilePos, filePosInfo);
        this.seconds = seconds;
        this.isEnable = isEnable;
        this.position = position;
        this.color = color;
    }

    public TimerTriggerData() {
    }
}
