/*
 * Stores a mutable float pair. The no-argument constructor gives (0, 0), and toString prints the
 * pair as Vec2{x, y}, e.g. Vec2{1.0, 2.5}.
 */
package com.brisato.creator.data;

/**
 * A plain 2D point, distinct from the schema's HotPotData.Vec2.
 */
public class Vec2 {
    private float x;
    private float y;

    public Vec2() {
    }

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    @Override
    public String toString() {
        return "Vec2{" + x + ", " + y + '}';
    }
}
