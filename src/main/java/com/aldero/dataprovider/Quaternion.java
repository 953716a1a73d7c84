/*
 * Holds four float components that travel between processes as a Parcelable float array.
 * writeToParcel and the Parcel constructor share one four-slot array, and isDeviceUsed treats the
 * all-zero default as unset.
 */
package com.aldero.dataprovider;

import android.os.Parcel;
import android.os.Parcelable;

public class Quaternion implements Parcelable {
    public static final Creator<Quaternion> CREATOR = new Creator<Quaternion>() {
        @Override
        public final Quaternion createFromParcel(Parcel in) {
            return new Quaternion(in);
        }

        @Override
        public final Quaternion[] newArray(int size) {
            return new Quaternion[size];
        }
    };
    public float[] mValue = new float[]{0.0F, 0.0F, 0.0F, 0.0F};

    public Quaternion() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Quaternion(Parcel parcel) {
        // readFloatArray fills the existing four-slot array, so the parcel must carry exactly four
        // floats, as writeToParcel produces.
        parcel.readFloatArray(this.mValue);
    }

    public float[] getValue() {
        return this.mValue;
    }

    public boolean isDeviceUsed() {
        return 0.0F != this.mValue[0] || 0.0F != this.mValue[1] || 0.0F != this.mValue[2] || 0.0F != this.mValue[3];
    }

    public void setValue(float[] values) {
        // Copies only values.length entries: fewer than four leaves the remaining slots unchanged,
        // and more than four throws.
        for(int i = 0; i < values.length; ++i) {
            this.mValue[i] = values[i];
        }

    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeFloatArray(this.mValue);
    }
}
