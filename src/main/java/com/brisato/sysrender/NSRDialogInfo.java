/*
 * Holds the description of one dialog and carries it between processes as an Android Parcelable.
 * It stores an id, a progress value and range, a type, a state, a title, content lines, parallel
 * lists of button texts and button tags, a tag, a stack mode and a flag bitmask. writeToParcel and
 * the Parcel constructor must use the same field order. The constructor reads the last three
 * fields only while data remains, so a shorter parcel leaves their defaults in place. Equality and
 * hashing depend only on the dialog id.
 */
package com.brisato.sysrender;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class NSRDialogInfo implements Parcelable{
    public int mDialogId = -1;
    public float mProgress = 0.0F;
    public float mProgressMin = 0.0F;
    public float mProgressMax = 100.0F;
    public int mType = -1;
    public int mState = 3;
    public String mTitle;
    /**
     * Content lines in insertion order; writeToParcel sends them as a single string array.
     */
    public List<String> mContents = new ArrayList();
    /**
     * Button labels; entry i pairs with mButtonTags entry i, and the button methods add, set and
     * remove at the same index in both lists.
     */
    public List<String> mButtonTexts = new ArrayList();
    public List<String> mButtonTags = new ArrayList();
    public String mTag;
    /**
     * Crosses the parcel as its ordinal, so reordering the enum constants changes how existing
     * parcels are read.
     */
    public NSRDialogInfo.NSR_DIALOG_STACK_MODE mStackMode;
    /**
     * Bitmask changed through addFlag, removeFlag and setFlag.
     */
    public int mFlag;

    /**
     * Creates a dialog with the given id, stack mode TOP and no flags; every other field keeps its
     * initializer default.
     */
    public NSRDialogInfo(int dialogId) {
        this.mFlag = 0;
        this.mStackMode = NSRDialogInfo.NSR_DIALOG_STACK_MODE.DIALOG_STACK_TOP;
        this.mDialogId = dialogId;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; one read out of place would
     * shift every read after it.
     */
    public NSRDialogInfo(Parcel in) {
        this.mFlag = 0;
        this.mStackMode = NSRDialogInfo.NSR_DIALOG_STACK_MODE.DIALOG_STACK_TOP;
        this.mDialogId = in.readInt();
        this.mProgress = in.readFloat();
        this.mProgressMin = in.readFloat();
        this.mProgressMax = in.readFloat();
        this.mType = in.readInt();
        this.mState = in.readInt();
        // A 1 marker comes before the title and 0 means no title, so a null title writes no string
        // at all.
        if (in.readInt() == 1) {
            this.mTitle = in.readString();
        }

        // createStringArray may return null, and a null or empty array leaves the list empty.
        String[] items = in.createStringArray();
        int i;
        if (items != null && items.length > 0) {
            String[] array = items;
            int length = items.length;

            for(i = 0; i < length; ++i) {
                String item = array[i];
                this.mContents.add(item);
            }
        }

        items = in.createStringArray();
        if (items != null && items.length > 0) {
            String[] array = items;
            int length = items.length;

            for(i = 0; i < length; ++i) {
                String item = array[i];
                this.mButtonTexts.add(item);
            }
        }

        items = in.createStringArray();
        if (items != null && items.length > 0) {
            String[] array = items;
            int length = items.length;

            for(i = 0; i < length; ++i) {
                String item = array[i];
                this.mButtonTags.add(item);
            }
        }

        // Trailing fields may be absent in parcels written by older versions
        if (in.dataAvail() > 0) {
            this.mTag = in.readString();
        }

        if (in.dataAvail() > 0) {
            // An ordinal outside the constants, for example 5 with three constants, falls back to
            // DIALOG_STACK_TOP instead of indexing past the array.
            int mode = in.readInt();
            NSRDialogInfo.NSR_DIALOG_STACK_MODE[] hit = NSRDialogInfo.NSR_DIALOG_STACK_MODE.values();
            if (mode >= 0 && mode < hit.length) {
                this.mStackMode = hit[mode];
            } else {
                this.mStackMode = NSRDialogInfo.NSR_DIALOG_STACK_MODE.DIALOG_STACK_TOP;
            }
        }

        if (in.dataAvail() > 0) {
            this.mFlag = in.readInt();
        }

    }

    public int getDialogId() {
        return this.mDialogId;
    }

    public void setDialogId(int dialogId) {
        this.mDialogId = dialogId;
    }

    public float getProgress() {
        return this.mProgress;
    }

    public void setProgress(float mProgress) {
        this.mProgress = mProgress;
    }

    public float getProgressMin() {
        return this.mProgressMin;
    }

    public float getProgressMax() {
        return this.mProgressMax;
    }

    public void setProgressMin(float min) {
        this.mProgressMin = min;
    }

    public void setProgressMax(float max) {
        this.mProgressMax = max;
    }

    /**
     * Returns a new two-element array {min, max}, so changing it leaves this object unchanged.
     */
    public float[] getProgressRange() {
        float[] range = new float[]{this.mProgressMin, this.mProgressMax};
        return range;
    }

    public void setProgressRange(float min, float max) {
        this.mProgressMin = min;
        this.mProgressMax = max;
    }

    public int getType() {
        return this.mType;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    public int getState() {
        return this.mState;
    }

    public void setState(int mState) {
        this.mState = mState;
    }

    public String getTitle() {
        return this.mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    /**
     * A null CharSequence leaves the title as it was, while setTitle(String) stores null.
     */
    public void setTitle(CharSequence title) {
        if (title != null) {
            this.mTitle = title.toString();
        }

    }

    /**
     * toString is called before the String overload's null check runs, so the argument must not be
     * null.
     */
    public void addContent(CharSequence content) {
        this.addContent(content.toString());
    }

    public void addContent(String content) {
        if (content != null) {
            this.mContents.add(content);
        }

    }

    /**
     * Removes only the first equal entry; content that is not in the list is ignored.
     */
    public void removeContent(String content) {
        this.mContents.remove(content);
    }

    public String[] getContent() {
        String[] result = new String[this.mContents.size()];
        this.mContents.toArray(result);
        return result;
    }

    public void clearContents() {
        this.mContents.clear();
    }

    /**
     * Uses an empty tag, so buttons added this way share one tag and tag lookups find only the
     * first of them.
     */
    public int addButton(String text) {
        return this.addButton("", text);
    }

    public int addButton(CharSequence text) {
        return this.addButton(text.toString());
    }

    /**
     * Appends to both lists together and returns the new index, for example 0 for the first
     * button; a null tag or text adds nothing and returns -1.
     */
    public int addButton(String tag, String text) {
        if (text != null && tag != null) {
            this.mButtonTexts.add(text);
            this.mButtonTags.add(tag);
            return this.mButtonTexts.size() - 1;
        } else {
            return -1;
        }
    }

    public int addButton(CharSequence tag, CharSequence text) {
        return this.addButton(tag.toString(), text.toString());
    }

    /**
     * Replaces the text of the first button that has this tag and returns its index, or -1 when no
     * button has it.
     */
    public int updateButtonByTag(String tag, String text) {
        int index = this.getButtonIndexByTag(tag);
        if (index < 0) {
            return -1;
        } else {
            this.mButtonTags.set(index, tag);
            this.mButtonTexts.set(index, text);
            return index;
        }
    }

    /**
     * Checks bounds on each list separately, so -1 from a failed lookup removes nothing.
     */
    public void removeButton(int index) {
        if (index >= 0 && index < this.mButtonTexts.size()) {
            this.mButtonTexts.remove(index);
        }

        if (index >= 0 && index < this.mButtonTags.size()) {
            this.mButtonTags.remove(index);
        }

    }

    /**
     * Finds the first button with equal text; unknown text gives -1, which removeButton ignores.
     */
    public void removeButton(String text) {
        int index = this.mButtonTexts.indexOf(text);
        this.removeButton(index);
    }

    public int getButtonIndexByTag(String tag) {
        int index = this.mButtonTags.indexOf(tag);
        return index < 0 ? -1 : index;
    }

    /**
     * Returns the index the button had before it was removed, or -1 when the tag is absent.
     */
    public int removeButtonByTag(String tag) {
        int ret = this.getButtonIndexByTag(tag);
        this.removeButton(this.getButtonIndexByTag(tag));
        return ret;
    }

    public String[] getButtons() {
        String[] result = new String[this.mButtonTexts.size()];
        this.mButtonTexts.toArray(result);
        return result;
    }

    public String[] getButtonTags() {
        String[] result = new String[this.mButtonTags.size()];
        this.mButtonTags.toArray(result);
        return result;
    }

    public void clearButtons() {
        this.mButtonTags.clear();
        this.mButtonTexts.clear();
    }

    public String getTag() {
        return this.mTag;
    }

    /**
     * Null is ignored, so once a tag is set these setters cannot clear it.
     */
    public void setTag(String tag) {
        if (tag != null) {
            this.mTag = tag;
        }

    }

    public void setTag(CharSequence tag) {
        if (tag != null) {
            this.mTag = tag.toString();
        }

    }

    public static String getNSDialogStackModeDesc(NSRDialogInfo.NSR_DIALOG_STACK_MODE mode) {
        switch(mode) {
            case DIALOG_STACK_NONE:
                return "STACK_NONE";
            case DIALOG_STACK_TOP:
                return "STACK_TOP";
            case DIALOG_STACK_TOP_REPLACE:
                return "STACK_TOP_REPLACE";
            default:
                return "STACK_MODE_UNKNOWN";
        }
    }

    public NSRDialogInfo.NSR_DIALOG_STACK_MODE getStackMode() {
        return this.mStackMode;
    }

    public String getStackModeDesc() {
        return getNSDialogStackModeDesc(this.mStackMode);
    }

    public void setStackMode(NSRDialogInfo.NSR_DIALOG_STACK_MODE mode) {
        this.mStackMode = mode;
    }

    /**
     * ORs the bits in; for example, with mFlag 0x1, addFlag(0x4) gives 0x5.
     */
    public void addFlag(int flag) {
        this.mFlag |= flag;
    }

    public void removeFlag(int flag) {
        this.mFlag &= ~flag;
    }

    public void setFlag(int flag) {
        this.mFlag = flag;
    }

    /**
     * True when any bit of the argument is set; with mFlag 0x5, hasFlag(0xC) is true because 0x4
     * matches.
     */
    public boolean hasFlag(int flag) {
        return (flag & this.mFlag) != 0;
    }

    public int getFlag() {
        return this.mFlag;
    }

    /**
     * Compares only mDialogId, so two infos with the same id but different content are equal; this
     * agrees with hashCode.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && NSRDialogInfo.class == o.getClass()) {
            NSRDialogInfo that = (NSRDialogInfo)o;
            return this.mDialogId == that.mDialogId;
        } else {
            return false;
        }
    }

    public int hashCode() {
        return Objects.hash(new Object[]{Integer.valueOf(this.mDialogId)});
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("NSRDialogInfo{mDialogId=").append(this.mDialogId);
        builder.append(", mProgress=").append(this.mProgress);
        builder.append(", mProgressRange=").append(Arrays.toString(this.getProgressRange()));
        builder.append(", mType=").append(this.mType);
        builder.append(", mState=").append(this.mState);
        builder.append(", mTitle=\'").append(this.mTitle);
        builder.append(", mTag=\'").append(this.mTag);
        builder.append(", mContents=").append(Arrays.toString(this.getContent()));
        builder.append(", mButtonTexts=").append(Arrays.toString(this.getButtons()));
        builder.append(", mButtonTags=").append(Arrays.toString(this.getButtonTags()));
        builder.append(", mStackMode=").append(this.getStackModeDesc());
        // The flag is printed in hexadecimal, for example 0x5 prints as 5.
        builder.append(", mFlag=").append(Integer.toHexString(this.mFlag));
        builder.append('}');
        return builder.toString();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes the tag, stack mode and flag last because the reader treats them as optional trailing
     * fields.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mDialogId);
        dest.writeFloat(this.mProgress);
        dest.writeFloat(this.mProgressMin);
        dest.writeFloat(this.mProgressMax);
        dest.writeInt(this.mType);
        dest.writeInt(this.mState);
        dest.writeInt(this.mTitle == null ? 0 : 1);
        if (this.mTitle != null) {
            dest.writeString(this.mTitle);
        }

        // A null list is replaced with an empty one, so each of the three string arrays is still
        // written and the reader's three array reads stay aligned.
        if (this.mContents == null) {
            this.mContents = new ArrayList();
        }

        String[] contentArr = new String[this.mContents.size()];
        this.mContents.toArray(contentArr);
        dest.writeStringArray(contentArr);
        if (this.mButtonTexts == null) {
            this.mButtonTexts = new ArrayList();
        }

        String[] buttonArr = new String[this.mButtonTexts.size()];
        this.mButtonTexts.toArray(buttonArr);
        dest.writeStringArray(buttonArr);
        if (this.mButtonTags == null) {
            this.mButtonTags = new ArrayList();
        }

        String[] tagsArr = new String[this.mButtonTags.size()];
        this.mButtonTags.toArray(tagsArr);
        dest.writeStringArray(tagsArr);
        dest.writeString(this.mTag);
        // The reader maps this ordinal back through values(), checking its range.
        dest.writeInt(this.mStackMode.ordinal());
        dest.writeInt(this.mFlag);
    }

    /**
     * Parcel uses this to rebuild instances through the Parcel constructor.
     */
    public static final Creator<NSRDialogInfo> CREATOR = new Creator<NSRDialogInfo>() {
        public NSRDialogInfo createFromParcel(Parcel in) {
            return new NSRDialogInfo(in);
        }

        public NSRDialogInfo[] newArray(int size) {
            return new NSRDialogInfo[size];
        }
    };

    public static enum NSR_DIALOG_STACK_MODE {
        DIALOG_STACK_NONE,
        DIALOG_STACK_TOP,
        DIALOG_STACK_TOP_REPLACE;

        private NSR_DIALOG_STACK_MODE() {
        }
    }
}
