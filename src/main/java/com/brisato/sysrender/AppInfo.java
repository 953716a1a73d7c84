/*
 * Holds one app activity's identity, lifecycle state, display mode and window placement, and
 * carries it across process boundaries as a Parcelable. The full name "pkg/cls" is the identity
 * key: the two-argument constructor splits it into package and activity names, and equals and
 * hashCode compare only that string. writeToParcel and the Parcel constructor must keep the same
 * field order. The parcel reader stops early on shorter parcels and leaves the tail fields at 0.
 * The static *Desc helpers turn the integer codes into labels for toString and logging.
 */
package com.brisato.sysrender;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class AppInfo implements Parcelable {

    // FULL_NAME = PKG_NAME + "/" + CLS_NAME
    public String mFullName;
    /**
     * Filled from the text before the first "/" only by the two-argument constructor; setFullName
     * does not refresh this field or mClsName, so callers that change the full name must set them
     * too.
     */
    public String mPkgName;
    // Activity Name
    public String mClsName;
    public int mState; // APP State, see getAppStateDesc
    public int mMode; // APP Mode - current mode, see getAppModeDesc
    public int mAllocWindowId; // Window ID
    public int mFullScreen; // Full Screen
    public int mType; // APP type

    public int mSource; // APP start source, see getAppSourceDesc
    public int mTaskId; // Task ID
    public int mStackId; // Stack ID

    public int mXRSDKType; // APP XR SDK type, see getAppXRSDKDesc

    public int mModeSpec; // Current XR Mode Spec
    public int mModeDeclare; // Declared mode

    public int mActivityWindowState; // see getAppActivityWindowStateDesc

    /**
     * Defaults mean no state yet (-2, "NONE") and PHONE mode (3), with -1 marking window, task and
     * stack ids as not yet assigned.
     */
    public AppInfo() {
        mFullName = "";
        mPkgName = "";
        mClsName = "";

        mState = -2;
        mMode = 3;
        mAllocWindowId = -1;
        mFullScreen = 1;
        mType = 2;

        mSource = 0;
        mTaskId = -1;
        mStackId = -1;

        mXRSDKType = 0;

        mModeSpec = 0;
        mModeDeclare = 0;

        mActivityWindowState = 0;
    }

    /**
     * Reads in exactly the order writeToParcel writes, so a new field must go at the end of both
     * methods or every following value shifts.
     */
    public AppInfo(Parcel in) {
        mFullName = in.readString();
        mPkgName = in.readString();
        mClsName = in.readString();
        mState = in.readInt();
        mMode = in.readInt();
        mAllocWindowId = in.readInt();
        mFullScreen = in.readInt();
        mType = in.readInt();

        mSource = in.readInt();
        mTaskId = in.readInt();
        mStackId = in.readInt();

        // Later fields are optional for parcels written by older versions
        if (in.dataAvail() > 0) {
            mXRSDKType = in.readInt();
        }
        if (in.dataAvail() > 0) {
            mModeSpec = in.readInt();
        }
        if (in.dataAvail() > 0) {
            mModeDeclare = in.readInt();
        }
        if (in.dataAvail() > 0) {
            mActivityWindowState = in.readInt();
        }
    }

    /**
     * mXRSDKType is not assigned here and stays at its default 0 ("NONE"). A null fullName gives
     * empty package and class names, because both split helpers return "" for null.
     */
    public AppInfo(String fullName, int defaultMode) {
        mFullName = fullName;
        mPkgName = getPackageNameFromFullName(mFullName);
        mClsName = getActivityNameFromFullName(mFullName);

        mState = -2;
        mMode = defaultMode;
        mAllocWindowId = -1;
        mFullScreen = 1;
        mType = 2;

        mSource = 0;
        mTaskId = -1;
        mStackId = -1;

        mModeSpec = 0;
        mModeDeclare = 0;

        mActivityWindowState = 0;
    }

    /**
     * Android uses this static field to rebuild instances from a Parcel and to size arrays of
     * them.
     */
    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    /**
     * Returns the segment after the first "/": "com.a/.Main" gives ".Main". "a/b/c" gives "b", and
     * input with no slash gives "". For "a/", split drops the trailing empty string, leaving one
     * element, so the result is "".
     */
    public static String getActivityNameFromFullName(String fullName) {
        String clsName = "";
        if (fullName != null) {
            String[] fns = fullName.split(("/"));
            if (fns.length > 1) {
                clsName = fns[1];
            }
        }
        return clsName;
    }

    /**
     * Returns the text before the first "/". Input with no slash comes back whole, and "/x" gives
     * "" because split keeps the leading empty segment.
     */
    public static String getPackageNameFromFullName(String fullName) {
        String pkgName = "";
        if (fullName != null) {
            String[] fns = fullName.split(("/"));
            if (fns.length > 0) {
                pkgName = fns[0];
            }
        }
        return pkgName;
    }

    public static String getAppModeDesc(int appMode) {
        // The fallback label is built first, and only a matched case overwrites it. An unlisted
        // code such as 0 (the value resetModeSpec stores) prints as "UNKNOWN: 0".
        String msg = "UNKNOWN: " + appMode;
        switch (appMode) {
            case 1:
                msg = "XR";
                break;
            case 2:
                msg = "NORMAL";
                break;
            case 3:
                msg = "PHONE";
                break;
            case 4:
                msg = "TV";
                break;
            default:
                break;
        }
        return msg;
    }

    /**
     * State codes run from -2 (NONE) up to 3 (STOP); isAppRunning treats -1, 0 and 1 as running.
     */
    public static String getAppStateDesc(int appState) {
        String msg;
        switch (appState) {
            case -2:
                msg = "NONE";
                break;
            case -1:
                msg = "INIT";
                break;
            case 0:
                msg = "START";
                break;
            case 1:
                msg = "RESUME";
                break;
            case 2:
                msg = "PAUSE";
                break;
            case 3:
                msg = "STOP";
                break;
            default:
                msg = "UNKNOWN: " + appState;
                break;
        }
        return msg;
    }

    public static String getAppSourceDesc(int appSource) {
        String msg;
        switch (appSource) {
            case 0:
                msg = "ACTIVITY";
                break;
            case 1:
                msg = "VIEW";
                break;
            default:
                msg = "UNKNOWN: " + appSource;
                break;
        }
        return msg;
    }

    public static String getAppXRSDKDesc(int appXRSDK) {
        String msg;
        switch (appXRSDK) {
            case 0:
                msg = "NONE";
                break;
            case 1:
                msg = "NXR";
                break;
            case 2:
                msg = "QXR";
                break;
            case 3:
                msg = "DAYDREAM";
                break;
            case 4:
                msg = "CARDBOARD";
                break;
            case 5:
                msg = "PICO";
                break;
            case 6:
                msg = "DP";
                break;
            case 7:
                msg = "HTC";
                break;
            case 8:
                msg = "VR9";
                break;
            default:
                msg = "UNKNOWN: " + appXRSDK;
                break;
        }
        return msg;
    }

    public static String getAppActivityWindowStateDesc(int appWinState) {
        String ret;
        switch (appWinState) {
            case 0:
                ret = "NONE";
                break;
            case 1:
                ret = "STARTING_DRAWN";
                break;
            case 2:
                ret = "DRAWN";
                break;
            case 3:
                ret = "VISIBLE";
                break;
            case 4:
                ret = "GONE";
                break;
            default:
                ret = "UNKNOWN: " + appWinState;
                break;
        }

        return ret;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFullName);
        dest.writeString(mPkgName);
        dest.writeString(mClsName);
        dest.writeInt(mState);
        dest.writeInt(mMode);
        dest.writeInt(mAllocWindowId);
        dest.writeInt(mFullScreen);
        dest.writeInt(mType);
        dest.writeInt(mSource);
        dest.writeInt(mTaskId);
        dest.writeInt(mStackId);
        dest.writeInt(mXRSDKType);
        dest.writeInt(mModeSpec);
        dest.writeInt(mModeDeclare);
        dest.writeInt(mActivityWindowState);
    }

    /**
     * Equality uses only mFullName, so two instances with the same full name but different state
     * or window are equal. The exact class check makes subclasses never equal to an AppInfo.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || AppInfo.class != o.getClass()) return false;

        AppInfo appInfo = (AppInfo) o;

        return Objects.equals(mFullName, appInfo.mFullName);

    }

    /**
     * Uses the same single field as equals, so changing mFullName while the object is a key in a
     * hash-based collection makes it unfindable.
     */
    @Override
    public int hashCode() {
        return Objects.hash(mFullName);
    }

    /**
     * INIT (-1), START (0) and RESUME (1) count as running. NONE, PAUSE, STOP and any unknown code
     * return false.
     */
    public boolean isAppRunning() {
        return mState == -1
                || mState == 0
                || mState == 1;
    }

    public String getClsName() {
        return mClsName;
    }

    public void setClsName(String clsName) {
        this.mClsName = clsName;
    }

    public String getFullName() {
        return mFullName;
    }

    public void setFullName(String fullName) {
        this.mFullName = fullName;
    }

    public String getModeDesc() {
        return getAppModeDesc(mMode);
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        this.mMode = mode;
    }

    public int getAllocWindowId() {
        return mAllocWindowId;
    }

    public void setAllocWindowId(int allocWindowId) {
        this.mAllocWindowId = allocWindowId;
    }

    /**
     * Only the exact value 1 means full screen; any other stored int reads as false.
     */
    public boolean isFullScreen() {
        return mFullScreen == 1;
    }

    /**
     * Stores the flag as 1 or 0 so it matches the int field that is parcelled.
     */
    public void setFullScreen(boolean fullScreen) {
        this.mFullScreen = fullScreen ? 1 : 0;
    }

    public int getTaskId() {
        return mTaskId;
    }

    public void setTaskId(int taskId) {
        this.mTaskId = taskId;
    }

    public int getStackId() {
        return mStackId;
    }

    public void setStackId(int stackId) {
        this.mStackId = stackId;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        this.mState = state;
    }

    public String getPkgName() {
        return mPkgName;
    }

    public void setPkgName(String pkgName) {
        this.mPkgName = pkgName;
    }

    /**
     * Returns true for mode codes 1 ("XR") and 2 ("NORMAL"); PHONE (3), TV (4) and unknown codes
     * return false.
     */
    public boolean isXRApp() {
        return mMode == 1 || mMode == 2;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public String getStateDesc() {
        return getAppStateDesc(mState);
    }

    public int getSource() {
        return mSource;
    }

    public void setSource(int source) {
        this.mSource = source;
    }

    public String getSourceDesc() {
        return getAppSourceDesc(mSource);
    }

    public int getXRSDKType() {
        return mXRSDKType;
    }

    public void setXRSDKType(int XRSDKType) {
        this.mXRSDKType = XRSDKType;
    }

    public String getXRSDKTypeDesc() {
        return getAppXRSDKDesc(mXRSDKType);
    }

    public int getModeSpec() {
        return mModeSpec;
    }

    public void setModeSpec(int modeSpec) {
        this.mModeSpec = modeSpec;
    }

    /**
     * Puts the spec back to 0, the same value the constructors and a short parcel leave.
     */
    public void resetModeSpec() {
        mModeSpec = 0;
    }

    public int getModeDeclare() {
        return mModeDeclare;
    }

    public void setModeDeclare(int modeDeclare) {
        this.mModeDeclare = modeDeclare;
    }

    /**
     * Overwrites the current mode with the declared one. If mModeDeclare was never set it is 0, so
     * mMode becomes 0 and getModeDesc reports "UNKNOWN: 0".
     */
    public void resetModeToDeclare() {
        mMode = mModeDeclare;
    }

    public int getActivityWindowState() {
        return mActivityWindowState;
    }

    public void setActivityWindowState(int activityWindowState) {
        this.mActivityWindowState = activityWindowState;
    }

    public String getActivityWindowStateDesc() {
        return getAppActivityWindowStateDesc(mActivityWindowState);
    }

    /**
     * Prints codes through the *Desc helpers, so an unlisted value shows as "UNKNOWN: n" rather
     * than failing.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("AppInfo{");
        sb.append("mFullName='").append(mFullName).append('\'');
        sb.append(", mPkgName='").append(mPkgName).append('\'');
        sb.append(", mClsName='").append(mClsName).append('\'');
        sb.append(", mState=").append(getStateDesc());
        sb.append(", mAllocWindowId=").append(mAllocWindowId);
        sb.append(", mMode=").append(getModeDesc());
        sb.append(", mModeSpec=").append(getAppModeDesc(mModeSpec));
        sb.append(", mModeDeclare=").append(getAppModeDesc(mModeDeclare));
        sb.append(", mFullScreen=").append(mFullScreen);
        sb.append(", mType=").append(mType);
        sb.append(", mSource=").append(getSourceDesc());
        sb.append(", mTaskId=").append(mTaskId);
        sb.append(", mStackId=").append(mStackId);
        sb.append(", mXRSDKType=").append(getXRSDKTypeDesc());
        sb.append(", mActivityWindowState=").append(getActivityWindowStateDesc());

        // Uses the identity hash instead of hashCode, so two instances that are equal by full name
        // still show as different objects in logs.
        sb.append(", HashCode=").append(System.identityHashCode(this));
        sb.append('}');

        return sb.toString();
    }
}
