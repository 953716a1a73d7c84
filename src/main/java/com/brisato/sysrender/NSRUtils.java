/*
 * Decides whether an installed app or activity is marked as VR by running a shared list of check
 * units against PackageManager. Each unit looks either for an intent category on the package's
 * activities or for a metadata key/value on an activity or the application. buildDefaultCheckList
 * fills the list from parallel tables, pairing each entry with an integer type. getAppMode walks
 * the list in insertion order, records the first matching unit's type on the AppInfo and returns
 * 1, or returns 3 when nothing matches, which includes the case where the list was never built.
 * Package and service existence queries are here too.
 */
package com.brisato.sysrender;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class NSRUtils {
    public static final String TAG = "NSRUtils";

    /**
     * app type list
     * */
    public static int[] mVRTypeListForCategory = {1, 4, 3, 2, 7, 0};

    public static String[] mVRCheckCategoryList = {
            "com.brisato.intent.category.NVR",
            "com.google.intent.category.CARDBOARD",
            "com.google.intent.category.DAYDREAMS",
            "com.qti.intent.category.SNAPDRAGON_VR",
            "com.htc.intent.category.VRAPP",
            "com.general.intent.category.XR",
    };

    /**
     * Parallel to mVRCheckMetaMap by index; type 5 is shared by two different metadata keys.
     */
    public static int[] mVRTypeListForMeta = {8, 5, 5, 6, 1, 0};

    /**
     * Each Pair holds a metadata key and the value it must have, compared as text.
     */
    public static Pair<String, String>[] mVRCheckMetaMap = (Pair<String, String>[])new Pair[] {
            new Pair<>("com.softwinner.vr.mode", "vr"),
            new Pair<>("pvr.app.type", "vr"),
            new Pair<>("com.picovr.type", "vr"),
            new Pair<>("com.deepoon.android.vr.application.mode", "vr_only"),
            new Pair<>("nvr.app.type", "vr"),
            new Pair<>("general.app.type", "vr"),
    };

    /**
     * mType is the value getAppMode reports through setXRSDKType when checkApp matches.
     */
    public static abstract class CheckUnit {
        public int mType;
        public CheckUnit(int t) {
            mType = t;
        }
        public int getType() { return mType; }
        /**
         * clsName may be null, which asks for a package-level check.
         */
        public abstract boolean checkApp(PackageManager pm, String pkgName, String clsName);
    }

    public static class CheckUnitCategory extends CheckUnit {
        public String mCategory;
        public CheckUnitCategory(int t, String s) {
            super(t);
            mCategory = s;
        }

        @Override
        public boolean checkApp(PackageManager pm, String pkgName, String clsName) {
            return NSRUtils.queryPackageActivityMode(pm, pkgName, clsName, mCategory);
        }

        /**
         * Equality uses the category alone, so a second unit with the same category but a
         * different type counts as a duplicate and addCheckUnit keeps the first.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || CheckUnitCategory.class != o.getClass()) return false;
            CheckUnitCategory that = (CheckUnitCategory) o;
            return Objects.equals(mCategory, that.mCategory);
        }

        @Override
        public int hashCode() {
            return Objects.hash(mCategory);
        }
    }
    public static class CheckUnitMeta extends CheckUnit {
        public String mMetaKey;
        public String mMetaValue;
        public boolean mIsForApp;

        public CheckUnitMeta(int t, String k, String v, boolean isForApp) {
            super(t);
            mType = t;
            mMetaKey = k;
            mMetaValue = v;
            mIsForApp = isForApp;
        }

        @Override
        public boolean checkApp(PackageManager pm, String pkgName, String clsName) {
            // Application-level units ignore clsName. Activity-level units need one, so
            // getAppModeFromPkg, which passes null, never matches them.
            if (mIsForApp) {
                return NSRUtils.queryPackageApplicationModeFromMeta(pm, pkgName,
                        mMetaKey, mMetaValue);
            } else {
                if (clsName != null) {
                    return NSRUtils.queryPackageActivityModeFromMeta(pm, pkgName, clsName,
                            mMetaKey, mMetaValue);
                }
                return false;
            }
        }

        // compare target, meta key and meta value; the type is ignored
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || CheckUnitMeta.class != o.getClass()) return false;
            CheckUnitMeta that = (CheckUnitMeta) o;
            return mIsForApp == that.mIsForApp &&
                    Objects.equals(mMetaKey, that.mMetaKey) &&
                    Objects.equals(mMetaValue, that.mMetaValue);
        }

        @Override
        public int hashCode() {
            return Objects.hash(mMetaKey, mMetaValue, mIsForApp);
        }
    }

    /**
     * Shared by all callers and guarded by locking on the list itself. Insertion order is match
     * priority.
     */
    public static List<CheckUnit> sCheckUnitList = new ArrayList<>(10);

    static public void addCheckUnit(CheckUnit unit) {
        synchronized (sCheckUnitList) {
            // contains relies on the equals overrides, so calling buildDefaultCheckList again adds
            // nothing.
            if (!sCheckUnitList.contains(unit)) {
                sCheckUnitList.add(unit);
            }
        }
    }

    /**
     * On an empty list this adds 18 units: six category units, then the six metadata pairs checked
     * on activities, then the same six checked on the application.
     */
    static public void buildDefaultCheckList() {
        for (int i = 0; i < mVRCheckCategoryList.length; ++i) {
            addCheckUnit(new CheckUnitCategory(mVRTypeListForCategory[i], mVRCheckCategoryList[i]));
        }
        // j = 0 builds activity-level units and j = 1 application-level ones. All activity checks
        // therefore come before any application check.
        for (int j = 0; j < 2; ++j) {
            boolean isForApp = j != 0;
            for (int i = 0; i < mVRTypeListForMeta.length; ++i) {
                addCheckUnit(new CheckUnitMeta(mVRTypeListForMeta[i],
                        mVRCheckMetaMap[i].first, mVRCheckMetaMap[i].second, isForApp));
            }
        }
    }

    /**
     * Uses info.mPkgName and info.mClsName. The list lock is held during every PackageManager
     * query, so other callers wait until the scan ends.
     */
    static public int getAppMode(PackageManager pm, AppInfo info) {
        synchronized (sCheckUnitList) {
            for (CheckUnit unit : sCheckUnitList) {
                if (unit.checkApp(pm, info.mPkgName, info.mClsName)) {
                    info.setXRSDKType(unit.getType());
                    return 1;
                }
            }
        }
        return 3;
    }

    /**
     * Passes no class name, so category units match any activity in the package; only the
     * type-free mode is returned.
     */
    static public int getAppModeFromPkg(PackageManager pm, String pkgName) {
        synchronized (sCheckUnitList) {
            for (CheckUnit unit : sCheckUnitList) {
                if (unit.checkApp(pm, pkgName, null)) {
                    return 1;
                }
            }
        }
        return 3;
    }

    // Use pm to query if package's activity has a 'category'.
    // If 'actName' is null, then query package's any activity has the 'category'.
    static public boolean queryPackageActivityMode(PackageManager pm, String pkgName,
                                                   String actName, String category) {
        Intent intent = new Intent();
        intent.setPackage(pkgName);
        intent.addCategory(category);
        // The intent has only a package and a category, so every activity in that package
        // declaring the category resolves.
        List<ResolveInfo> activityList = pm.queryIntentActivities(intent, 0);
        if (activityList.isEmpty()) {
            return false;
        }
        for (int i = 0; i < activityList.size(); ++i) {
            ActivityInfo activityInfo = activityList.get(i).activityInfo;
            if (activityInfo == null) {
                continue;
            }
            // With a null actName, the first resolved activity that has ActivityInfo is enough.
            if (actName == null || TextUtils.equals(activityInfo.name, actName)) {
                return true;
            }
        }
        return false;
    }

    // Use pm to query if package's activity has a 'meta key-value'.
    static public boolean queryPackageActivityModeFromMeta(PackageManager pm, String pkgName,
                                                           String actName, String mkey, String mvalue) {
        Intent intent = new Intent();
        intent.setPackage(pkgName);
        // GET_META_DATA is needed for activityInfo.metaData to be filled in; without it no
        // activity would pass the null check below.
        List<ResolveInfo> activityList = pm.queryIntentActivities(intent, PackageManager.GET_META_DATA);
        if (activityList.isEmpty()) {
            return false;
        }
        for (int i = 0; i < activityList.size(); ++i) {
            ResolveInfo resolveInfo = activityList.get(i);
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            if (activityInfo == null || activityInfo.metaData == null) {
                continue;
            }
            // The activity must match actName exactly, and its metadata value for mkey must equal
            // mvalue as text; getCharSequence gives null when the key is absent.
            if (TextUtils.equals(actName, activityInfo.name) && TextUtils.equals(mvalue,
                    resolveInfo.activityInfo.metaData.getCharSequence(mkey))) {
                return true;
            }
        }
        return false;
    }

    // Use pm to query if package's application has a 'meta key-value'
    static public boolean queryPackageApplicationModeFromMeta(PackageManager pm, String pkgName,
                                                              String mkey, String mvalue) {
        // An uninstalled package raises NameNotFoundException, which is reported as no match.
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            if (appInfo == null || appInfo.metaData == null) {
                return false;
            }
            if (TextUtils.equals(mvalue, appInfo.metaData.getCharSequence(mkey))) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
        return false;
    }

    // check if package is installed,
    static public boolean queryPackageExist(PackageManager pm, String pkgName) {
        // Scans the full installed list linearly, comparing package names.
        List<PackageInfo> packageList = pm.getInstalledPackages(0);
        if (packageList.isEmpty()) {
            return false;
        }
        for (PackageInfo packageInfo : packageList) {
            if (packageInfo == null) {
                continue;
            }
            if (TextUtils.equals(packageInfo.packageName, pkgName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * srvName is used as a package name; the result is true when that package exposes at least one
     * service matching the bare intent.
     */
    static public boolean queryServiceExist(PackageManager pm, String srvName) {
        Intent intent = new Intent();
        intent.setPackage(srvName);
        List<ResolveInfo> serviceList = pm.queryIntentServices(intent, 0);
        if (serviceList.isEmpty()) {
            return false;
        }
        return true;
    }
}
