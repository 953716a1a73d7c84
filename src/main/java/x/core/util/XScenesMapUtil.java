/*
 * Caches scene objects by scene id in insertion order and decides, for a launch Intent, whether to
 * reuse a cached scene or build a new one. The key is the class name of the Intent's component.
 * Ids registered with addStandardScene are always built fresh; other ids are taken out of the
 * cache when present. New scenes are built by reflection from the class name and tagged with it as
 * their scene id. One lazily created shared instance is used until destroy clears it.
 */
package x.core.util;

import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import x.core.ui.XBaseScene;

public class XScenesMapUtil {

    public List<String> standardScenes;

    /**
     * Created lazily; after destroy, the next call builds a fresh, empty instance.
     */
    public static final XScenesMapUtil getInstance() {
        if (self == null) {
            self = new XScenesMapUtil();
        }
        return self;
    }

    public static XScenesMapUtil self = null;

    public void destroy() {
        if (scenes != null) {
            scenes.clear();
        }
        if (standardScenes != null) {
            standardScenes.clear();
        }
        self = null;
    }

    public static boolean hasDestroyed() {
        return self == null;
    }

    public Map<String, XBaseScene> scenes;

    public XScenesMapUtil() {
        scenes = new LinkedHashMap<>();
        standardScenes = new ArrayList<>();
    }

    public void addStandardScene(String standardSceneId) {
      if (!standardScenes.contains(standardSceneId)) {
        standardScenes.add(standardSceneId);
      }
    }

    /**
     * Returns the value of the last inserted entry, or null when the map is empty.
     */
    public synchronized XBaseScene getLastScene() {
        XBaseScene scene = null;
        Iterator it = scenes.keySet().iterator();
        for (; it.hasNext(); ) {
            String key = (String) it.next();
            scene = scenes.get(key);
            if (!it.hasNext()) {
                return scene;
            }
        }
        return scene;
    }

    public synchronized String getLastSceneName(Map<String, XBaseScene> map) {
        String key = null;
        XBaseScene value = null;
        for (Iterator it = map.keySet().iterator(); it.hasNext(); ) {
            key = (String) it.next();
            value = map.get(key);
            if (!it.hasNext()) {
                return key;
            }
        }
        return key;
    }

    /**
     * Loads the class by name and calls its no-argument constructor. Returns null when the class
     * is not found or cannot be instantiated, so callers must check the result.
     */
    public static XBaseScene getNewScene(String sceneIdStr) {
        Class<?> aClazz = null;
        try {
            aClazz = Class.forName(sceneIdStr);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (aClazz == null) {
            return null;
        }
        XBaseScene mNewScene = null;
        try {
            mNewScene = (XBaseScene) aClazz.newInstance();
            if (mNewScene != null) {
                mNewScene.setSceneId(sceneIdStr);
            } else {
                throw new Exception("Cannot find the Scene you started.");
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return mNewScene;
    }

    /**
     * Returns the first scene in insertion order whose isRunning is true, which need not be the
     * newest one.
     */
    public synchronized XBaseScene getRunningScene() {
        if (scenes == null) {
            return null;
        }
        if (!scenes.isEmpty()) {
            XBaseScene scene = null;
            for (Iterator it = scenes.keySet().iterator(); it.hasNext(); ) {
                String key = (String) it.next();
                scene = scenes.get(key);
                if (scene.isRunning()) {
                    return scene;
                }
            }
        }
        return null;
    }

    public XBaseScene getScene(String sceneId) {
        if (sceneId == null) {
            return null;
        }
        XBaseScene scene = null;
        if (!scenes.isEmpty() && scenes.containsKey(sceneId)) {
            scene = scenes.get(sceneId);
        }
        return scene;
    }

    /**
     * Builds a new instance of cls instead of looking one up in the cache.
     */
    public XBaseScene getSceneByClass(Class cls) {
        if (cls == null) {
            return null;
        }
        XBaseScene scene = null;
        try {
            scene = getNewScene(cls.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scene;
    }

    /**
     * Read-only view backed by the live map, so later puts and removes show through it.
     */
    public Map<String, XBaseScene> getScenes() {
        if (scenes == null) {
            return null;
        }
        return Collections.unmodifiableMap(scenes);
    }

    /**
     * A cached scene is removed from the map when it is returned, so the caller must putScene it
     * again to keep it cached. For example, with "a.B" cached and not standard, the first call
     * returns the cached object and a second call builds a new one.
     */
    public synchronized XBaseScene getTargetScene(Intent intent) {
        String key = getTargetSceneName(intent);
        if (standardScenes.contains(key)) {
            return getNewScene(key);
        } else {
            XBaseScene scene = null;
            if (scenes.containsKey(key)) {
                scene = scenes.remove(key);
            } else {
                scene = getNewScene(key);
            }
            return scene;
        }
    }

    /**
     * The intent must carry an explicit component, because cn is dereferenced directly.
     */
    public String getTargetSceneName(Intent intent) {
        String key = null;
        ComponentName cn = intent.getComponent();
        key = cn.getClassName();
        return key;
    }

    public boolean isEmpty() {
        return scenes != null? scenes.isEmpty():true;
    }

    public synchronized boolean isEqualsSceneIntent(Intent last, Intent next) {
        if (last == null || next == null) {
            return false;
        }
        String nextKey = getTargetSceneName(next);
        String lastKey = getTargetSceneName(last);
        if (TextUtils.equals(nextKey, lastKey)) {
            return true;
        }
        return false;
    }

    /**
     * An existing entry under the same key is kept, so the first scene stored wins.
     */
    public synchronized void putScene(String key, XBaseScene scene) {
        if (!scenes.containsKey(key)) {
            scenes.put(key, scene);
        }
    }

    /**
     * Removes by the scene's own id, which getNewScene sets to its class name.
     */
    public synchronized boolean removeScene(XBaseScene xScene) {
        if (scenes == null) {
            return false;
        }
        if (!scenes.isEmpty()) {
            String key = xScene.getSceneId();
            XLog.logInfo("remove scene id: " + key );
            if (key != null && scenes.containsKey(key)) {
                XLog.logInfo("remove scene id: " + key + " succ");
                scenes.remove(key);
                return true;
            }
        }
        return false;
    }
}
