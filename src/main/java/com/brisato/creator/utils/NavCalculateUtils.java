/*
 * Each conversion is a pure function of its arguments and the three constants. Sizes only divide
 * by FACTOR, while centre positions move the item's edge to its middle, measure from the parent's
 * middle and flip y.
 */
package com.brisato.creator.utils;

/**
 * Converts the navigation design (DESIGN_WIDTH x DESIGN_HEIGHT pixels, origin top left) to scene
 * units centred on the view: FACTOR pixels make one unit and y points up.
 */
public class NavCalculateUtils {

    public static final float FACTOR = 100f;
    public static final float DESIGN_WIDTH = 1920f;
    public static final float DESIGN_HEIGHT = 1080f;

    public static float getFactor() {
        return FACTOR;
    }

    public static float transformSize(float size) {
        return size / FACTOR;
    }

    /**
     * Centre x of an item size pixels wide whose left edge is at px.
     */
    public static float transformCenterX(float size, float px) {
        return transformCenterX(size, px, DESIGN_WIDTH);
    }

    /**
     * Same inside a parent parentWidth pixels wide.
     */
    public static float transformCenterX(float size, float px, float parentWidth) {
        // Example: a 200 px item at px 860 in a 1920 px parent gives (860 + 100 - 960) / 100 = 0,
        // the exact centre.
        return (px + size / 2f - parentWidth / 2f) / FACTOR;
    }

    /**
     * Centre y of an item size pixels high whose top edge is at py.
     */
    public static float transformCenterY(float size, float py) {
        return transformCenterY(size, py, DESIGN_HEIGHT);
    }

    public static float transformCenterY(float size, float py, float parentHeight) {
        // py is subtracted because design y grows downward. A 100 px item at py 0 in 1080 gives
        // (540 - 0 - 50) / 100 = 4.9.
        return (parentHeight / 2f - py - size / 2f) / FACTOR;
    }
}
