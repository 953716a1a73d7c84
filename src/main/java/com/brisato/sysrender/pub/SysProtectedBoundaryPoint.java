/*
 * Mutable x, y, z point that crosses binder calls as a Parcelable. writeToParcel writes the three
 * doubles, and CREATOR reads them back through the Parcel constructor.
 */
package com.brisato.sysrender.pub;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One point of a protected boundary, in metres.
 */
public class SysProtectedBoundaryPoint implements Parcelable {
    public double x;
    public double y;
    public double z;

    public SysProtectedBoundaryPoint() {
    }

    public SysProtectedBoundaryPoint(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Reads x, y, z in the same order that writeToParcel writes them; changing only one of the two
     * orders swaps the coordinates on the receiving side.
     */
    public SysProtectedBoundaryPoint(Parcel in) {
        x = in.readDouble();
        y = in.readDouble();
        z = in.readDouble();
    }

    /**
     * Prints the raw doubles, for example (1.5,0.0,-2.0).
     */
    public String toShortString() {
        return "(" + x + "," + y + "," + z + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(x);
        dest.writeDouble(y);
        dest.writeDouble(z);
    }

    public static final Parcelable.Creator<SysProtectedBoundaryPoint> CREATOR = new Parcelable.Creator<SysProtectedBoundaryPoint>() {
        @Override
        public SysProtectedBoundaryPoint createFromParcel(Parcel in) {
            return new SysProtectedBoundaryPoint(in);
        }

        @Override
        public SysProtectedBoundaryPoint[] newArray(int size) {
            return new SysProtectedBoundaryPoint[size];
        }
    };
}
