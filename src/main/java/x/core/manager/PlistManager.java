/*
 * Tracks batches of plist files and their textures for a renderer, and runs a callback once every
 * pending texture in a batch has either loaded or failed. startLoading builds a PlistLoadTask,
 * which sorts the requested files into loaded and pending maps, parses plist info on a background
 * thread, and queues texture loads on the view's event thread, registering itself with the
 * renderer's ResourceAsyncLoader. Load callbacks empty the pending map, and checkPListLoadingAll
 * runs the scene runnable and drops the task from mLoadTaskList once the info thread has finished
 * and nothing is pending. mLock guards the task list and mLock2 guards each task's maps.
 */
package x.core.manager;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import x.core.XBaseStereoRenderer;
import x.core.bean.PlistInfo;
import x.core.util.XLog;
import x.core.util.XStatUtil;
import x.core.util.XUtils;

public class PlistManager {

    public static final int PNG = 0;
    public static final int KTX = 1;
    public XBaseStereoRenderer mRender;
    public List<PlistLoadTask> mLoadTaskList = new ArrayList<PlistLoadTask>();
    /**
     * mLock guards mLoadTaskList, while mLock2 guards the loaded and pending maps inside every
     * task.
     */
    public final Object mLock = new Object();
    public final Object mLock2 = new Object();

    public PlistManager(XBaseStereoRenderer renderer) {
        mRender = renderer;
    }

    /**
     * Stops every task from taking further load callbacks, but removes only tasks created with
     * autoClear, so the rest stay listed for resumeLoading to restart.
     */
    public void cancelLoading() {

        XLog.logInfo("cancel loading plist");
        synchronized (mLock) {
            List<PlistLoadTask> removeItems = new ArrayList<PlistLoadTask>();

            List<PlistLoadTask> loadList = new ArrayList<PlistLoadTask>();
            loadList.addAll(mLoadTaskList);

            for (PlistLoadTask task : loadList) {
                task.cancelLoading();
                if (task.isRemoveOnPause) {
                    removeItems.add(task);
                }
            }
            for (PlistLoadTask task : removeItems) {
                mLoadTaskList.remove(task);
            }
        }

    }

    /**
     * Unlike cancelLoading, this drops every task whatever its autoClear flag, so a later
     * resumeLoading has nothing to restart.
     */
    public void destroyLoading() {
        XLog.logInfo("destroy loading plist");
        synchronized (mLock) {
            for (PlistLoadTask task : mLoadTaskList) {
                task.cancelLoading();
            }
            mLoadTaskList.clear();
        }
    }

    /**
     * The answer is the hasLoaded flag of a freshly built PlistInfo for the name; no task state is
     * consulted.
     */
    public boolean hasLoadedPlist(String fileName) {

        PlistInfo info = new PlistInfo(fileName);

        if (info.hasLoaded) {
            return true;
        }

        return false;
    }

    /**
     * Returns false when no task is held. Resuming works on a snapshot taken under mLock, because
     * a task's resume can reach checkPListLoadingAll, which removes that task from mLoadTaskList
     * while the loop is running.
     */
    public boolean resumeLoading() {
        XLog.logInfo("resume loading plist");
        if (mLoadTaskList == null || mLoadTaskList.size() == 0) {
            return false;
        }
        List<PlistLoadTask> loadList = new ArrayList<PlistLoadTask>();
        synchronized (mLock) {
            loadList.addAll(mLoadTaskList);
        }
        for (PlistLoadTask task : loadList) {
            task.resumeLoading();
        }
        return true;
    }

    /**
     * The assets value picks the source: 0 is the app assets, 1 the settings assets, 2 storage.
     * When prepareLoadPlist finds nothing pending it has already run the runnable, and the task is
     * never listed. The task is added before loadPlist so that the info thread's contains check
     * succeeds.
     */
    public void startLoading(String[] fileLists, int assets, Runnable runnable, boolean autoClear) {
        PlistLoadTask task = new PlistLoadTask(fileLists, assets, runnable, autoClear);
        if (!task.prepareLoadPlist()) {
            return;
        }
        synchronized (mLock) {
            mLoadTaskList.add(task);
        }
        task.loadPlist();
    }

    public class PlistLoadTask implements ResourceAsyncLoader.IResourceAsyncListener {

        public String[] mPlist;
        public int mAssets;
        public Runnable mPendingSceneRunnable;
        /**
         * mPlistArray holds files known to be loaded; mPendingPlistArray holds files keyed by path
         * whose texture is still awaited, and completion waits on it becoming empty.
         */
        public Map<String, PlistInfo> mPlistArray = new ConcurrentHashMap<String, PlistInfo>();
        public Map<String, PlistInfo> mPendingPlistArray = new ConcurrentHashMap<String, PlistInfo>();
        public Thread mLoadingPlistService;
        /**
         * isRunning turns true in loadPlist or resumeLoading and false in cancelLoading;
         * completion runs the runnable only while it is true.
         */
        public boolean isRunning = false;
        public long mStartTime = 0;
        public boolean isRemoveOnPause = false;
        public boolean isInfoLoaded = false;

        public PlistLoadTask(String plistArray[], int assets, Runnable runnable,
                             boolean autoClear) {
            mPlist = plistArray;
            mAssets = assets;
            mPendingSceneRunnable = runnable;
            isRemoveOnPause = autoClear;
        }

        /**
         * Order matters: isInfoLoaded is reset first so that texture callbacks wait for the new
         * info pass, then the info thread starts, then texture loads are queued.
         */
        public void loadPlist() {
            mStartTime = System.currentTimeMillis();
            isRunning = true;
            isInfoLoaded = false;
            // The thread gets a fixed copy of the pending paths, because load callbacks remove
            // entries from the pending map while it runs.
            String[] loadingPlist = Arrays.copyOf(getPendingPlistFilePath(),
                    getPendingPlistFilePath().length);
            mLoadingPlistService = new Thread("load-plist-service") {
                @Override
                public void run() {

                    XStatUtil.getInstance().beginPerformanceStatis();

                    XLog.logInfo("run init plist: " + mAssets);

                    if (mAssets == 2) {
                        getManager().mRender.initPlistSdcard(loadingPlist);
                    } else if (mAssets == 1) {
                        mRender.initAssetsMgrExt(mRender.getSettingsAssets());
                        mRender.initPlistExt(loadingPlist);
                    } else {
                        getManager().mRender.initPlist(loadingPlist);
                    }
                    XStatUtil.getInstance().endPerformanceStatis(
                            "loading plist info: " + Arrays.toString(loadingPlist) + " cost time: ",
                            0L);

                    // Whichever side finishes last triggers completion. If every texture resolved
                    // before the info finished, their checks returned early on isInfoLoaded, so
                    // this thread queues the check itself on the view's event thread; cancelled or
                    // removed tasks are skipped.
                    isInfoLoaded = true;
                    synchronized (getManager().mLock2) {
                        if (isRunning && mLoadTaskList.contains(PlistLoadTask.this)) {
                            if (mPendingPlistArray.size() == 0) {
                                mRender.getBrisatoVRView().queueEvent(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkPListLoadingAll();
                                    }
                                });
                            }
                        }
                    }
                }
            };
            mLoadingPlistService.start();

            loadResource();
        }

        /**
         * Example: for ["a", "b", "c"] with a loaded, b present and c missing, a goes to
         * mPlistArray, b to the pending map, and c is only logged, so the size is 1 and this
         * returns true. When nothing is pending, the runnable runs at once, is cleared, and false
         * is returned.
         */
        public synchronized boolean prepareLoadPlist() {
            int size;
            synchronized (mLock2) {
                if (mPlist != null && mPlist.length > 0) {
                    for (int i = 0; i < mPlist.length; i++) {
                        String plistPath = new String(mPlist[i]);
                        PlistInfo plist = new PlistInfo(plistPath);
                        if (plist.hasLoaded) {
                            XLog.logInfo("== has loaded plist: " + plistPath);
                            mPlistArray.put(plistPath, plist);
                        } else {
                            if (checkFileExist(plist, mAssets)) {
                                mPendingPlistArray.put(plistPath, plist);
                            } else {
                                XLog.logErrorInfo(
                                        "check plist file error: " + plist + " assets: " + mAssets);
                            }
                        }
                    }
                }
                size = mPendingPlistArray.size();
            }

            // compare plist size
            if (size == 0) {
                XLog.logInfo("no need load plist again");
                if (mPendingSceneRunnable != null) {
                    mPendingSceneRunnable.run();
                    mPendingSceneRunnable = null;
                }
                return false;
            }
            return true;
        }

        /**
         * The pending map is keyed by plist path while the loader reports texture names, so this
         * scans for a matching texName and returns the first match, or null when none matches.
         */
        private PlistInfo getPendingPlistInfo(String texName) {
            synchronized (mLock2) {
                for (PlistInfo plistInfo : mPendingPlistArray.values()) {
                    if (TextUtils.equals(plistInfo.texName, texName)) {
                        return plistInfo;
                    }
                }
            }
            return null;
        }

        /**
         * Only unregisters the loader listeners; pending entries are kept so resumeLoading can
         * load them again.
         */
        public void cancelLoading() {
            if (!isRunning) {
                return;
            }
            isRunning = false;
            if (mPendingPlistArray.size() > 0) {
                for (PlistInfo info : mPendingPlistArray.values()) {
                    if (info != null) {
                        mRender.getResourceLoader().removeLoadListener(info.texName);
                    }
                }
            }
        }

        /**
         * With nothing pending it goes straight to the completion check; otherwise loadPlist
         * parses info again and re-registers every texture still pending.
         */
        public void resumeLoading() {

            if (isRunning) {
                return;
            }
            isRunning = true;
            if (mPendingPlistArray.size() == 0) {
                checkPListLoadingAll();
            } else {
                loadPlist();
            }
        }

        /**
         * Both the plist and its texture must exist in the chosen source. Any assets value other
         * than 0, 1 or 2 returns false, so every file counts as missing.
         */
        public boolean checkFileExist(PlistInfo plistInfo, int assets) {
            if (assets == 0) {
                return XUtils.isAssetsFileExists(plistInfo.fileName, mRender.getAssetsManager())
                        && XUtils.isAssetsFileExists(plistInfo.texName, mRender.getAssetsManager());
            } else if (assets == 1) {
                return XUtils
                        .isAssetsFileExists(plistInfo.fileName, mRender.getSettingsAssets())
                        && XUtils
                        .isAssetsFileExists(plistInfo.texName, mRender.getSettingsAssets());
            } else if (assets == 2) {
                return XUtils.isStorageFileResource(plistInfo.fileName)
                        && XUtils.isStorageFileResource(plistInfo.texName);
            }
            return false;
        }

        /**
         * Reached from load callbacks, from the info thread and from resumeLoading. The runnable
         * is cleared after it runs, so it fires at most once per task. Loads taking over 200 ms
         * are logged as errors.
         */
        public void checkPListLoadingAll() {
            if (!isInfoLoaded) {
                XLog.logInfo("wait plist info loaded");
                return;
            }
            XLog.logInfo("check plist load all: " + isRunning + ", " + mPendingPlistArray.size()
                    + ", " + mPendingSceneRunnable + " @" + hashCode());

            if (mRender != null && isRunning && mPendingPlistArray.size() == 0) {
                long costTime = System.currentTimeMillis() - mStartTime;
                if (costTime > 200) {
                    XLog.logErrorInfo("[Performance] Plist " + Arrays.toString(mPlist) +
                            " load time too much!! " + costTime
                            + "ms. Suggest to reduce the image size of Plist PNG File");
                } else {
                    XLog.logInfo(
                            "[Performance] Plist " + Arrays.toString(mPlist) + " load completed cost: "
                                    + costTime + "ms");
                }

                if (mPendingSceneRunnable != null) {
                    mPendingSceneRunnable.run();
                    mPendingSceneRunnable = null;

                }

            }
            // The task leaves mLoadTaskList whenever nothing is pending, even when isRunning is
            // false and the runnable was not run. mLock is taken inside mLock2 here.
            synchronized (mLock2) {
                if (mPendingPlistArray.size() == 0) {
                    synchronized (getManager().mLock) {
                        mLoadTaskList.remove(this);
                    }
                } else {
                    XLog.logInfo("rest plist list size: " + mPendingPlistArray.size());
                }
            }
        }

        /**
         * Returns an array copy of the pending keys, taken under mLock2; the array is empty when
         * nothing is pending.
         */
        public synchronized String[] getPendingPlistFilePath() {
            synchronized (mLock2) {
                String[] keys = new String[mPendingPlistArray.size()];
                mPendingPlistArray.keySet().toArray(keys);
                return keys;
            }
        }

        /**
         * Moves the entry matching the texture name from pending to loaded, both keyed by its
         * fileName, then checks whether the batch is done.
         */
        @Override
        public void onResourceLoadComplete(String imageName) {

            XLog.logInfo("on resource load complete: " + imageName);

            PlistInfo plistInfo = getPendingPlistInfo(imageName);

            synchronized (mLock2) {
                if (plistInfo != null) {
                    mPendingPlistArray.remove(plistInfo.fileName);
                    mPlistArray.put(plistInfo.fileName, plistInfo);
                } else {
                    XLog.logErrorInfo("why pending plist info can not found");
                }
            }
            checkPListLoadingAll();
        }

        /**
         * A failed texture is dropped from pending without being added to loaded, so a failure
         * still lets the batch complete.
         */
        @Override
        public void onResourceLoadFailed(String imageName) {

            PlistInfo plistInfo = getPendingPlistInfo(imageName);

            synchronized (mLock2) {
                if (plistInfo != null) {
                    mPendingPlistArray.remove(plistInfo.fileName);
                }
            }
            checkPListLoadingAll();
        }

        /**
         * Does nothing while cancelled. On the event thread it registers this task for each
         * pending texture; addLoadListener can call back at once for an already-loaded texture,
         * which removes entries from the ConcurrentHashMap during the loop. Paths and texture
         * names are passed in matching order.
         */
        public void loadResource() {
            if (!isRunning) {
                return;
            }
            mRender.getBrisatoVRView().queueEvent(new Runnable() {
                @Override
                public void run() {
                    XLog.logInfo("start load resource: " + mPendingSceneRunnable + " size: "
                            + mPendingPlistArray.size() + " @" + hashCode());
                    List<String> pathList = new ArrayList<String>();
                    List<String> texList = new ArrayList<String>();
                    for (Map.Entry<String, PlistInfo> entry : mPendingPlistArray.entrySet()) {
                        PlistInfo info = entry.getValue();
                        XLog.logInfo("add load resource: " + info.texName + " @" + hashCode());
                        pathList.add(entry.getKey());
                        texList.add(info.texName);
                        mRender.getResourceLoader().addLoadListener(info.texName,
                                PlistLoadTask.this);
                    }

                    getManager().mRender.loadPlistAssets(pathList.toArray(new String[0]),
                            texList.toArray(new String[0]), mAssets);
                }
            });

        }

        /**
         * Gives the anonymous Runnable and Thread classes a direct handle to the outer manager.
         */
        final PlistManager getManager() {
            return PlistManager.this;
        }

    }
}
