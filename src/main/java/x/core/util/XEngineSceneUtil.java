/*
 * Holds engine settings read from the application's manifest meta-data in one process-wide
 * instance. newInstance, or XEngineBuilder.builder, creates the instance, stores it in the static
 * field and then runs init. Each of the six init steps calls getApplicationInfo with GET_META_DATA
 * and writes one setting back through getInstance. Settings that are not read keep their field
 * defaults: allowLoading and isUseSensor are true, and the others are null. The launcher scene
 * class is also re-read lazily, and the global application object is built by reflection on first
 * request and then cached.
 */
package x.core.util;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import x.core.GlobalApplication;

public class XEngineSceneUtil {
    /**
     * Cached result of getGlobeApplicationInstance, also settable directly through
     * setGlobeApplicationInstance.
     */
    public GlobalApplication globeApplication;

    public Application app;

    public Class globeApplicationClass;

    public static XEngineSceneUtil instance;

    /**
     * Meta-data key names looked up in the application's manifest meta-data bundle.
     */
    public static final String LAUNCHER_SCENE_KEY = "LauncherScene";
    public static final String GLOBAL_APPLICATION_KEY="GlobalApplication";

    public static final String ALLOW_LOADING_KEY="AllowLoading";

    public static final String LOADING_ICON_KEY="LoadingIcon";

    public static final String PLATFORM_KEY="Platform";

    public static final String USE_SENSOR_KEY = "UseSensor";

    public static XEngineSceneUtil getInstance() {
        return instance;
    }

    public static class XEngineBuilder {

        public String themeName;

        public Application app;

        public XEngineBuilder setApp(Application app) {
            this.app = app;
            return this;
        }

        /**
         * Delegates to newInstance, so a second build returns the existing instance and ignores
         * the app set on this builder.
         */
        public XEngineSceneUtil builder() {
            return XEngineSceneUtil.newInstance(app);
        }
    }

    public Class LauncherSceneClass;

    public XEngineSceneUtil(Application app) {
        this.app = app;
    }

    /**
     * A missing AllowLoading key reads as true through the getBoolean default, and
     * NameNotFoundException also sets true. When the bundle itself is null, the field keeps its
     * current value.
     */
    private void initAllowLoading(Application app ) {

        ApplicationInfo appInfo = null;
        try {
            int flags = PackageManager.GET_META_DATA;
            appInfo = app.getPackageManager().getApplicationInfo(app.getPackageName(), flags);

            if (appInfo != null && appInfo.metaData != null) {
                Boolean allow = appInfo.metaData.getBoolean(ALLOW_LOADING_KEY, true);
                if (allow) {
                    XEngineSceneUtil.getInstance().setAllowLoading(true);
                }else {
                    XEngineSceneUtil.getInstance().setAllowLoading(false);
                }
                Log.d(XLog.TAG, "load allow loading succ: " + allow);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(XLog.TAG, "load allow loading failed set default is true");
            XEngineSceneUtil.getInstance().setAllowLoading(true);
        }
    }

    /**
     * A missing or empty GlobalApplication value falls back to GlobalApplication.class. A name
     * that does not resolve to a class throws RuntimeException, while NameNotFoundException is
     * only printed and leaves the class unset.
     */
    private void initGlobeApplication(Application app) {
        ApplicationInfo appInfo = null;
        try {
            int flags = PackageManager.GET_META_DATA;
            appInfo = app.getPackageManager().getApplicationInfo(app.getPackageName(), flags);

            if (appInfo != null && appInfo.metaData != null) {
                String globeApplicationName = appInfo.metaData.getString(GLOBAL_APPLICATION_KEY);
                Class globeAppClass = null;
                try {
                    if (globeApplicationName!=null && !globeApplicationName.isEmpty()){
                        globeAppClass = Class.forName(globeApplicationName);
                    } else{
                        globeAppClass = GlobalApplication.class;
                    }
                    getInstance().setGlobeApplicationClass(globeAppClass);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    throw new RuntimeException("globeApplication class not found!");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores null when the key is absent or empty or the bundle is null, so getLauncherSceneClass
     * can try again later. A name that is not a loadable class, or an unknown package, throws
     * RuntimeException.
     */
    private void initLauncherScene(Application app) {
        ApplicationInfo appInfo = null;
        try {
            int flags = PackageManager.GET_META_DATA;
            appInfo = app.getPackageManager().getApplicationInfo(app.getPackageName(), flags);

            if (appInfo != null && appInfo.metaData != null) {
                String launcherSceneName = appInfo.metaData.getString(LAUNCHER_SCENE_KEY);

                if (TextUtils.isEmpty(launcherSceneName)) {
                    XEngineSceneUtil.getInstance().setLauncherSceneClass(null);
                    return;
                }
                Class LauncherSelfClass = null;
                try {
                    LauncherSelfClass = Class.forName(launcherSceneName);
                    XEngineSceneUtil.getInstance().setLauncherSceneClass(LauncherSelfClass);
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException("launcher scene class not found!");
                }

            } else{
                XEngineSceneUtil.getInstance().setLauncherSceneClass(null);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            XEngineSceneUtil.getInstance().setLauncherSceneClass(null);
            throw new RuntimeException("package manager name not found exception when init launcher scene!");
        }

    }

    /**
     * A missing or empty LoadingIcon value is stored as null; an unknown package stores null and
     * then throws.
     */
    private void initLoadingIcon(Application app) {
        ApplicationInfo appInfo = null;
        try {
            int flags = PackageManager.GET_META_DATA;
            appInfo = app.getPackageManager().getApplicationInfo(app.getPackageName(), flags);
            if (appInfo != null && appInfo.metaData != null) {
                String loadingIconName = appInfo.metaData.getString(LOADING_ICON_KEY);
                if (!TextUtils.isEmpty(loadingIconName)) {
                    XEngineSceneUtil.getInstance().setLoadingIcon(loadingIconName);
                } else {
                    XEngineSceneUtil.getInstance().setLoadingIcon(null);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            XEngineSceneUtil.getInstance().setLoadingIcon(null);
            throw new RuntimeException("package manager name not found exception when init loading icon!");
        }
    }

    /**
     * Every step writes to the static instance through getInstance, not necessarily to this
     * object. If a step throws, the steps after it never run and their settings keep their
     * defaults; the launcher scene is read first.
     */
    public void init() {
        initLauncherScene(app);
        initGlobeApplication(app);
        initAllowLoading(app);
        initLoadingIcon(app);
        initPlatform(app);
        initUseSensor(app);
    }

    public boolean isAllowLoading() {
        return allowLoading;
    }

    public void setAllowLoading(boolean allowLoading) {
        this.allowLoading = allowLoading;
    }

    public boolean allowLoading = true;

    /**
     * Clearing the class makes the next getLauncherSceneClass read the manifest again.
     */
    public void onDestroy() {
        LauncherSceneClass = null;
    }

    public Application getApp() {
        return app;
    }

    public void setApp(Application app) {
        this.app = app;
    }

    public Class getGlobeApplicationClass() {
        return globeApplicationClass;
    }

    /**
     * Builds the configured class through its no-argument constructor and caches the result. The
     * class must be a GlobalApplication subtype, or the cast throws. Returns null when no class is
     * set or instantiation fails, and then tries again on the next call.
     */
    public GlobalApplication getGlobeApplicationInstance() {
        if (globeApplication != null) {
            return globeApplication;
        }

        Class applicationClass = getGlobeApplicationClass();
        if (applicationClass != null) {
            try {
                globeApplication = (GlobalApplication) applicationClass.newInstance();
                return globeApplication;
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * instance is assigned before init runs because every init step writes through getInstance,
     * which would otherwise return null. A repeated call only logs an error and returns the first
     * instance.
     */
    public static XEngineSceneUtil newInstance(Application app) {
        if (instance != null) {
            XLog.logErrorInfo("Cannot init XEngineSceneUtil twice.");
            return instance;
        } else {
            instance = new XEngineSceneUtil(app);
            instance.init();
            return instance;
        }
    }

    public void setGlobeApplicationClass(Class globeApplicationClass) {
        this.globeApplicationClass = globeApplicationClass;
    }

    public void setGlobeApplicationInstance(GlobalApplication globeApplicationInstance) {
        this.globeApplication = globeApplicationInstance;
    }

    /**
     * When no class is cached, the meta-data is read again. If the key is absent, this happens on
     * every call and the result stays null.
     */
    public Class getLauncherSceneClass() {
        if (LauncherSceneClass == null && app != null) {
            initLauncherScene(app);
        }
        return LauncherSceneClass;
    }

    public void setLauncherSceneClass(Class launcherSceneClass) {
        LauncherSceneClass = launcherSceneClass;
    }

    public void setLoadingIcon(String loadingIcon) {
        this.loadingIcon = loadingIcon;
    }

    public String getLoadingIcon() {
        return loadingIcon;
    }

    public String loadingIcon;

    public String platform;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Follows the same rule as initLoadingIcon: a missing or empty value becomes null, and an
     * unknown package stores null and then throws.
     */
    private void initPlatform(Application app) {
        ApplicationInfo appInfo = null;
        try {
            int flags = PackageManager.GET_META_DATA;
            appInfo = app.getPackageManager().getApplicationInfo(app.getPackageName(), flags);
            if (appInfo != null && appInfo.metaData != null) {
                String platform = appInfo.metaData.getString(PLATFORM_KEY);
                if (!TextUtils.isEmpty(platform)) {
                    XEngineSceneUtil.getInstance().setPlatform(platform);
                } else {
                    XEngineSceneUtil.getInstance().setPlatform(null);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            XEngineSceneUtil.getInstance().setPlatform(null);
            throw new RuntimeException("package manager name not found exception when init Platform!");
        }
    }

    public boolean getIsUseSensor() {
        return isUseSensor;
    }

    public void setIsUseSensor(boolean isUseSensor) {
        this.isUseSensor = isUseSensor;
    }

    public boolean isUseSensor =true;

    /**
     * A missing UseSensor key defaults to true; an unknown package sets true and then throws.
     */
    private void initUseSensor(Application app){
        ApplicationInfo appInfo = null;
        try {
            int flags = PackageManager.GET_META_DATA;
            appInfo = app.getPackageManager().getApplicationInfo(app.getPackageName(), flags);
            if (appInfo != null && appInfo.metaData != null) {
                boolean isUseSensor = appInfo.metaData.getBoolean(USE_SENSOR_KEY, true);
                XEngineSceneUtil.getInstance().setIsUseSensor(isUseSensor);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            XEngineSceneUtil.getInstance().setIsUseSensor(true);
            throw new RuntimeException("package manager name not found exception when init Platform!");
        }

    }

}
