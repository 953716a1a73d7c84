/*
 * Holds a trigger's clickable region as up to four scene corners (Vec3) and four hv-coordinate
 * corners (Vec2), plus a return flag and a position. Each constructor fills a different subset and
 * leaves the rest null or false, so readers must know how an instance was built before trusting a
 * getter.
 */
package com.brisato.creator.data;

/*用于保存一个trigger的范围信息*/
public class TriggerAreaInfo {
    /*用于保存场景中的点击范围*/
    public Vec3 areaLeftTop;
    public Vec3 areaRightTop;
    public Vec3 areaRightBottom;
    public Vec3 areaLeftBottom;
    public boolean isReturn;
    /*用于保存hv坐标下的点击范围*/
    public Vec2 hvLeftTop;
    public Vec2 hvRightTop;
    public Vec2 hvRightBottom;
    public Vec2 hvLeftBottom;
    /*用于保存触发器的位置信息*/
    public HotPotData.Vec2 position;




    /**
     * Sets only two opposite scene corners; areaRightTop, areaLeftBottom and every hv corner stay
     * null.
     */
    public TriggerAreaInfo(Vec3 areaLeftTop, Vec3 areaRightBottom) {
        this.areaLeftTop = areaLeftTop;
        this.areaRightBottom = areaRightBottom;
    }

    public Vec3 getAreaLeftBottom() {
        return areaLeftBottom;
    }

    public Vec3 getAreaLeftTop() {
        return areaLeftTop;
    }

    public Vec3 getAreaRightBottom() {
        return areaRightBottom;
    }

    public Vec3 getAreaRightTop() {
        return areaRightTop;
    }

    public Vec2 getHvLeftBottom() {
        return hvLeftBottom;
    }

    public Vec2 getHvLeftTop() {
        return hvLeftTop;
    }

    public Vec2 getHvRightBottom() {
        return hvRightBottom;
    }

    public Vec2 getHvRightTop() {
        return hvRightTop;
    }

    public HotPotData.Vec2 getPosition() {
        return position;
    }

    public boolean isReturn() {
        return isReturn;
    }

    /**
     * position is a HotPotData.Vec2, not the package Vec2 used for hv corners, and no constructor
     * sets it, so it stays null until this is called.
     */
    public void setPosition(HotPotData.Vec2 position) {
        this.position = position;
    }

    /**
     * Fills only the hv corners; every scene corner stays null and isReturn false.
     */
    public TriggerAreaInfo(Vec2 hvLeftTop, Vec2 hvRightTop, Vec2 hvRightBottom, Vec2 hvLeftBottom) {
        this.hvLeftTop = hvLeftTop;
        this.hvRightTop = hvRightTop;
        this.hvRightBottom = hvRightBottom;
        this.hvLeftBottom = hvLeftBottom;
    }

    public TriggerAreaInfo(Vec3 areaLeftTop, Vec3 areaRightTop, Vec3 areaRightBottom, Vec3 areaLeftBottom, Vec2 hvLeftTop, Vec2 hvRightTop, Vec2 hvRightBottom, Vec2 hvLeftBottom) {
        this.areaLeftTop = areaLeftTop;
        this.areaRightTop = areaRightTop;
        this.areaRightBottom = areaRightBottom;
        this.areaLeftBottom = areaLeftBottom;
        this.hvLeftTop = hvLeftTop;
        this.hvRightTop = hvRightTop;
        this.hvRightBottom = hvRightBottom;
        this.hvLeftBottom = hvLeftBottom;
    }

    /**
     * The only constructor that sets isReturn; the others leave it false.
     */
    public TriggerAreaInfo(Vec3 areaLeftTop, Vec3 areaRightTop, Vec3 areaRightBottom, Vec3 areaLeftBottom, boolean isReturn) {
        this.areaLeftTop = areaLeftTop;
        this.areaRightTop = areaRightTop;
        this.areaRightBottom = areaRightBottom;
        this.areaLeftBottom = areaLeftBottom;
        this.isReturn = isReturn;
    }


}
