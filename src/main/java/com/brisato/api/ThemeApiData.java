/*
 * Carries one theme's id, name and path across binder calls as a Parcelable. writeToParcel and the
 * Parcel constructor must keep the same field order, id then name then path, because the strings
 * are read back in the order they were written.
 */
package com.brisato.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One system theme as the ServerApi service reports it.
 */
public class ThemeApiData implements Parcelable {
    public String themeId;
    public String themeName;
    public String themePath;

    public ThemeApiData(String themeId, String themeName, String themePath) {
        this.themeId = themeId;
        this.themeName = themeName;
        this.themePath = themePath;
    }

    public ThemeApiData(Parcel in) {
        // Java evaluates arguments left to right, so the three reads fill themeId, themeName and
        // themePath in turn.
        this(in.readString(), in.readString(), in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(themeId);
        dest.writeString(themeName);
        dest.writeString(themePath);
    }

    /**
     * CREATOR is the static field the platform looks up to rebuild instances from a Parcel.
     */
    public static final Creator<ThemeApiData> CREATOR = new Creator<ThemeApiData>() {
        @Override
        public ThemeApiData createFromParcel(Parcel in) {
            return new ThemeApiData(in);
        }

        @Override
        public ThemeApiData[] newArray(int size) {
            return new ThemeApiData[size];
        }
    };
}
