/*
 * Keeps an actor's original width, height and orientation, fixed at construction, next to its
 * current orientation, which is the only value a setter can change.
 */
package com.brisato.creator.data;

public class AppActorData {
    /**
     * Both orientations start at -1. curOrientation stays -1 until setCurOrientation is called, so
     * a caller can tell that no current orientation has been set.
     */
    public int curOrientation = -1;
    public int originOrientation = -1;
    public float originWidth;
    public float originHeight;

    public AppActorData(float originWidth, float originHeight, int originOrientation) {
        this.originWidth = originWidth;
        this.originHeight = originHeight;
        this.originOrientation = originOrientation;
    }

    public int getCurOrientation() {
        return curOrientation;
    }

    public float getOriginHeight() {
        return originHeight;
    }

    public int getOriginOrientation() {
        return originOrientation;
    }

    public float getOriginWidth() {
        return originWidth;
    }

    public void setCurOrientation(int curOrientation) {
        this.curOrientation = curOrientation;
    }
}
