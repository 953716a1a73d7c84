/*
 * Keeps textures that are waiting to load and tells one listener per texture when its state
 * resolves. addLoadListener records a name, or reports at once if XUI already shows it loaded.
 * checkLoaderState calls the renderer's onPreframeNative, then polls XUI for each pending name.
 * Names that reach SUCCESS or NO_EXIST are removed and their listener gets a complete or failed
 * call; others stay for the next poll.
 */
package x.core.manager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import x.core.XBaseStereoRenderer;
import x.core.bean.ResourceUnit;
import x.core.ui.XUI;
import x.core.ui.XUI.TEXTURE_LOAD_STATE;
import x.core.util.XLog;

public class ResourceAsyncLoader {

    /**
     * Keyed by image name, so each name holds at most one unit and one listener.
     */
    public Map<String, ResourceUnit> mPendingRes = new ConcurrentHashMap<String, ResourceUnit>();
    public XBaseStereoRenderer mRender = null;

    public interface IResourceAsyncListener {
        void onResourceLoadComplete(String imageName);

        void onResourceLoadFailed(String imageName);
    }

    public ResourceAsyncLoader(XBaseStereoRenderer renderer) {
        mRender = renderer;
    }

    /**
     * A null name is ignored. An already-loaded image is reported to the listener on the caller's
     * thread and never stored. A second registration for a name still pending is ignored, so only
     * the first listener will be notified.
     */
    public void addLoadListener(String imageName, IResourceAsyncListener listener) {
        if (imageName == null) {
            return;
        }

        if (hasImageLoaded(imageName)) {
            XLog.logInfo("==== exist load image: " + imageName);
            if (listener != null) {
                listener.onResourceLoadComplete(imageName);
            }
        } else {
            if (!mPendingRes.containsKey(imageName)) {
                XLog.logInfo("====add loader image: " + imageName);
                ResourceUnit unit = new ResourceUnit(imageName, listener);
                mPendingRes.put(imageName, unit);
            } else {
                XLog.logInfo("====add loader repeat image: " + imageName);
            }
        }
    }

    /**
     * Any state other than SUCCESS or NO_EXIST leaves the unit pending for the next call.
     */
    public void checkLoaderState() {

        if (mRender != null) {
            mRender.onPreframeNative();
        }

        if (mPendingRes.size() == 0) {
            return;
        }
        List<ResourceUnit> removeUnit = new ArrayList<ResourceUnit>();

        // iterate over a snapshot, entries are removed while notifying listeners
        List<ResourceUnit> loadList = new ArrayList<ResourceUnit>();
        loadList.addAll(mPendingRes.values());

        for (ResourceUnit unit : loadList) {
            TEXTURE_LOAD_STATE state = XUI.getInstance().getTextureState(unit.imageName);
            if (state == TEXTURE_LOAD_STATE.SUCCESS) {
                // The nanosecond difference divided by 1,000,000 gives milliseconds, e.g.
                // 25,000,000 ns logs as 25 ms.
                XLog.logInfo("load image: " + unit.imageName + " cost time: "
                        + (System.nanoTime() - unit.startTime) / (1000 * 1000)
                        + " ms");
                // The unit is removed before its listener runs, so a listener that registers the
                // same name again starts a new entry.
                mPendingRes.remove(unit.imageName);
                if (unit.listener != null) {
                    unit.listener.onResourceLoadComplete(unit.imageName);
                }
            } else if (state == TEXTURE_LOAD_STATE.NO_EXIST) {
                mPendingRes.remove(unit.imageName);
                if (unit.listener != null) {
                    unit.listener.onResourceLoadFailed(unit.imageName);
                }
            }
        }

    }

    public TEXTURE_LOAD_STATE getImageLoadState(String imageName) {
        return XUI.getInstance().getTextureState(imageName);
    }


    public boolean hasImageLoaded(String imageName) {
        return (XUI.getInstance().getTextureState(imageName) == TEXTURE_LOAD_STATE.SUCCESS);
    }

    /**
     * True while any texture still awaits a SUCCESS or NO_EXIST state.
     */
    public boolean isLoading() {
        return mPendingRes.size() != 0;
    }

    /**
     * Null or unregistered names are ignored.
     */
    public void removeLoadListener(String imageName) {
        if (imageName == null) {
            return;
        }
        ResourceUnit unit = mPendingRes.get(imageName);
        if (unit == null) {
            return;
        }

        // If the image has already loaded, completion is reported when the unit is dropped.
        if (hasImageLoaded(imageName)) {
            XLog.logInfo("==== exist load image: " + imageName);
            mPendingRes.remove(imageName);
            if (unit.listener != null) {
                unit.listener.onResourceLoadComplete(imageName);
            }
        } else {
            mPendingRes.remove(imageName);
        }
    }

    /**
     * The renderer's async loader is cleared only when called on the GL thread, while pending
     * units are always dropped without notifying their listeners.
     */
    public synchronized void stopLoader() {
        if (XBaseStereoRenderer.isGLThread()) {
            mRender.clearASyncLoader();
        }
        mPendingRes.clear();
    }

}
