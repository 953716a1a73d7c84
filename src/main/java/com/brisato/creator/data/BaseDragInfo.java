/*
 * Holds the drag state and position of a draggable item, together with a style, a type, and an
 * optional trigger area and TriggerData. Each overloaded constructor fills a different subset of
 * fields, and the fields it skips keep their defaults.
 */
package com.brisato.creator.data;

public class BaseDragInfo {
    public boolean isDragged;
    public float x;
    public float y;
    public int style;
    public TriggerAreaInfo areaInfo;
    public TriggerData triggerData;
    public int type;
    /**
     * canDrag starts true and isDragged starts false, so a new instance may be dragged but has not
     * been dragged yet.
     */
    public boolean canDrag = true;

    public BaseDragInfo() {
    }

    public BaseDragInfo(float x, float y, int style) {
        this.x = x;
        this.y = y;
        this.style = style;
    }

    public BaseDragInfo(float x, float y, int style, int type) {
        this.x = x;
        this.y = y;
        this.style = style;
        this.type = type;
    }

    /**
     * Leaves x, y and type at 0. If the position matters, set it afterwards with setX and setY.
     */
    public BaseDragInfo(int style, TriggerAreaInfo areaInfo, TriggerData triggerData) {
        this.style = style;
        this.areaInfo = areaInfo;
        this.triggerData = triggerData;
    }

    public BaseDragInfo(float x, float y, int style, TriggerAreaInfo areaInfo, TriggerData triggerData) {
        this.x = x;
        this.y = y;
        this.style = style;
        this.areaInfo = areaInfo;
        this.triggerData = triggerData;
    }

    public TriggerAreaInfo getAreaInfo() {
        return areaInfo;
    }

    public TriggerData getTriggerData() {
        return triggerData;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }

    public void setDragged(boolean dragged) {
        isDragged = dragged;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }
}
