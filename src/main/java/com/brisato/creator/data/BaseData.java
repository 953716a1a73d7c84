/*
 * Common fields for a hotspot object: ids, an optional file offset and length, a name and type,
 * enable and trigger state, alignment, alpha, scale and several behaviour flags. Subclasses such
 * as AppData and AudioData add their own fields on top. setAlpha is the only setter that changes
 * its input; every other setter stores the value as given. The nested FilePositionInfo can travel
 * through an Android Parcel.
 */
package com.brisato.creator.data;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseData {
    /**
     * Values for triggerType. The default 0 equals TRIGGER_OPEN.
     */
    public static final int TRIGGER_OPEN = 0;
    public static final int TRIGGER_CLOSE = 1;
    public int id;
    public int objectId;
    public boolean hasFilePos;
    public FilePositionInfo positionInfo;
    public String hotspotName;
    public int hotspotType;
    public boolean isEnable;
    public int triggerType;
    public int displayAlign;
    /**
     * alpha and scale start at 1, not 0, so an object built without setting them is fully opaque
     * and at unit scale.
     */
    public float alpha = 1;
    public float scale = 1;
    public boolean isGlobal;
    public boolean isAllowDrag;
    public boolean isSetVideoPause;

    public float getAlpha() {
        return alpha;
    }

    public int getDisplayAlign() {
        return displayAlign;
    }

    public String getHotspotName() {
        return hotspotName;
    }

    public int getHotspotType() {
        return hotspotType;
    }

    public int getId() {
        return id;
    }

    public int getObjectId() {
        return objectId;
    }

    public FilePositionInfo getPositionInfo() {
        return positionInfo;
    }

    public float getScale() {
        return scale;
    }

    public int getTriggerType() {
        return triggerType;
    }

    public boolean isAllowDrag() {
        return isAllowDrag;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public boolean isGlobal() {
        return isGlobal;
    }

    public boolean isHasFilePos() {
        return hasFilePos;
    }

    public boolean isSetVideoPause() {
        return isSetVideoPause;
    }

    public void setAllowDrag(boolean allowDrag) {
        isAllowDrag = allowDrag;
    }

    /**
     * Clamps the value to 0 through 1 before storing it: 1.5 becomes 1, -0.2 becomes 0, and 0.4
     * stays 0.4. A NaN fails both comparisons and is stored unchanged. Writing the public field
     * directly skips the clamp.
     */
    public void setAlpha(float alpha) {
        if (alpha > 1) {
            alpha = 1;
        } else if (alpha < 0) {
            alpha = 0;
        }
        this.alpha = alpha;
    }

    public void setDisplayAlign(int displayAlign) {
        this.displayAlign = displayAlign;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    public void setGlobal(boolean global) {
        isGlobal = global;
    }

    public void setHasFilePos(boolean hasFilePos) {
        this.hasFilePos = hasFilePos;
    }

    public void setHotspotName(String hotspotName) {
        this.hotspotName = hotspotName;
    }

    public void setHotspotType(int hotspotType) {
        this.hotspotType = hotspotType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public void setPositionInfo(FilePositionInfo positionInfo) {
        this.positionInfo = positionInfo;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setSetVideoPause(boolean setVideoPause) {
        isSetVideoPause = setVideoPause;
    }

    public void setTriggerType(int triggerType) {
        this.triggerType = triggerType;
    }

    /**
     * Offset and length within a file, which Android components can pass between each other as a
     * Parcelable.
     */
    public static class FilePositionInfo implements Parcelable {
        /**
         * Rebuilds instances through the Parcel constructor. Android requires a Parcelable to have
         * this static field, named CREATOR.
         */
        public static final Creator<FilePositionInfo> CREATOR = new Creator<FilePositionInfo>() {
            @Override
            public FilePositionInfo createFromParcel(Parcel in) {
                return new FilePositionInfo(in);
            }

            @Override
            public FilePositionInfo[] newArray(int size) {
                return new FilePositionInfo[size];
            }
        };
        public long offset;//偏移量
        public long length;//长度

        public FilePositionInfo() {
        }

        public FilePositionInfo(long offset, long length) {
            this.offset = offset;
            this.length = length;
        }

        /**
         * Reads offset, then length, in the same order that writeToParcel writes them. Changing
         * one order without the other would swap the two values.
         */
        public FilePositionInfo(Parcel in) {
            this.offset = in.readLong();
            this.length = in.readLong();
        }

        public long getLength() {
            return length;
        }

        public long getOffset() {
            return offset;
        }

        public void setLength(long length) {
            this.length = length;
        }

        public void setOffset(long offset) {
            this.offset = offset;
        }

        @Override
        public String toString() {
            return "FilePositionInfo{" +
                    "offset=" + offset +
                    ", length=" + length +
                    '}';
        }

        /**
         * Returns 0 because no file descriptors are written.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.offset);
            dest.writeLong(this.length);
        }
    }
}
