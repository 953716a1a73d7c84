package com.google.vrtoolkit.cardboard.sensors.internal;

/**
 * Stand-in for the Cardboard SDK's 3D vector of doubles (the SDK is not served by any registry):
 * only the members this project calls.
 */
public class Vector3d {
    public double x;
    public double y;
    public double z;

    public Vector3d() {
    }

    public Vector3d(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void scale(double s) {
        x *= s;
        y *= s;
        z *= s;
    }

    public double length() {
        return Math.sqrt(x * x + y * y + z * z);
    }

    /** Makes the length 1; a zero vector stays zero. */
    public void normalize() {
        double d = length();
        if (d != 0.0) {
            scale(1.0 / d);
        }
    }

    public static void add(Vector3d a, Vector3d b, Vector3d result) {
        result.x = a.x + b.x;
        result.y = a.y + b.y;
        result.z = a.z + b.z;
    }

    public static void sub(Vector3d a, Vector3d b, Vector3d result) {
        result.x = a.x - b.x;
        result.y = a.y - b.y;
        result.z = a.z - b.z;
    }

    public static double dot(Vector3d a, Vector3d b) {
        return a.x * b.x + a.y * b.y + a.z * b.z;
    }
}
