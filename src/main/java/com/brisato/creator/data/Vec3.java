/*
 * Stores a mutable float triple. normalize changes the vector in place, while crossProduct returns
 * a new vector and leaves both operands unchanged.
 */
package com.brisato.creator.data;

/**
 * A plain 3D point, distinct from the schema's HotPotData.Vec3.
 */
public class Vec3 {
    private float x;
    private float y;
    private float z;

    public Vec3() {
    }

    public Vec3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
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

    public float getZ() {
        return z;
    }

    public void setZ(float z) {
        this.z = z;
    }

    /**
     * Scales this vector to length 1 in place; a zero vector stays zero.
     */
    public void normalize() {
        float length = (float) Math.sqrt(x * x + y * y + z * z);
        // Only an exact zero length is skipped; any other length divides, e.g. (3, 4, 0) has
        // length 5 and becomes (0.6, 0.8, 0).
        if (length != 0) {
            x /= length;
            y /= length;
            z /= length;
        }
    }

    public Vec3 crossProduct(Vec3 v) {
        // Standard component formula, e.g. (1,0,0) crossed with (0,1,0) gives (0,0,1); the result
        // is not normalized.
        return new Vec3(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
    }

    @Override
    public String toString() {
        return "Vec3{" + x + ", " + y + ", " + z + '}';
    }
}
