/*
 * Extends BaseData with settings for an app placed in the scene: package name, whether the app
 * list opens, app width and height, and display direction.
 */
package com.brisato.creator.data;

public class AppData extends BaseData {
    public static final int DISPLAY_DIRECTION_LANDSCAPE = 0;
    public static final int DISPLAY_DIRECTION_PORTRAIT = 1;

    public String packageName;
    public boolean isOpenAppList;
    public float appWidth;
    public float appHeight;
    /**
     * Starts at -1, which matches neither DISPLAY_DIRECTION_LANDSCAPE (0) nor
     * DISPLAY_DIRECTION_PORTRAIT (1), so an unset direction can be told from a chosen one. The
     * setter accepts any int.
     */
    public int displayDirection = -1;

    public float getAppHeight() {
        return appHeight;
    }

    public float getAppWidth() {
        return appWidth;
    }

    public int getDisplayDirection() {
        return displayDirection;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isOpenAppList() {
        return isOpenAppList;
    }

    public void setAppHeight(float appHeight) {
        this.appHeight = appHeight;
    }

    public void setAppWidth(float appWidth) {
        this.appWidth = appWidth;
    }

    public void setDisplayDirection(int displayDirection) {
        this.displayDirection = displayDirection;
    }

    public void setOpenAppList(boolean openAppList) {
        isOpenAppList = openAppList;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
