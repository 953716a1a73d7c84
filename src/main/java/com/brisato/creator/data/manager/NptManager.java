/*
 * Finds project files on storage, turns each one into an NptData record, and reports them through
 * a shared listener. It also extracts or copies those projects and caches their thumbnails. Every
 * scan, extraction and thumbnail job is an AsyncTask: the filesystem and zip4j work runs in
 * doInBackground, and results and progress reach the main thread through the listener fields. Each
 * scan method first clears its result list and then starts a new task. That task fills the same
 * public list and passes it to OnNptDataScanListener.onNptDataScanResult. Thumbnails are looked up
 * in a memory LruCache, then in a DiskLruCache, and then read from the project itself. Both cache
 * layers are keyed by the thumbnail path. One instance is shared through getInstance until
 * release() clears it.
 */
package com.brisato.creator.data.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.LruCache;

import com.brisato.creator.data.NptData;
import com.brisato.creator.utils.CreatorHelper;
import com.jakewharton.disklrucache.DiskLruCache;
import com.brisato.creator.utils.FileUtils;
import com.brisato.creator.utils.LogUtil;
import com.brisato.creator.utils.PinyinUtils;
import com.brisato.creator.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Listeners, result lists and caches are public fields shared by all inner tasks, so a listener
 * should be set before its task is started; otherwise onPostExecute finds it null and the result
 * is dropped.
 */
public class NptManager {

    /**
     * Receives whole scan results from every scan task and single-item thumbnail updates from both
     * thumbnail tasks, always on the main thread.
     */
    public interface OnNptDataScanListener {

        void onNptDataScanResult(List<NptData> nptList);

        void onNptDataUpdate(NptData data);
    }

    /**
     * Used by NptUnzipTask; it gets progress values and a success call, and nothing is called when
     * extraction fails.
     */
    public interface onNptDataUnzipListener {

        void onProgressUpdate(int progress);

        void onNptDataUnzipSuccess();

    }

    /**
     * Batch variant for NptMultipleUnzipTask; the extra curIndex is the position of the item being
     * processed in the list passed to unzipMulNptData.
     */
    public interface onMulNptDataUnzipListener extends onNptDataUnzipListener {
        void onProgressUpdate(int progress, int curIndex);
    }

    /**
     * FileUtils.unZipFiles calls this from the worker thread; each task's implementation forwards
     * the value with publishProgress so it reaches the main thread.
     */
    public interface UnzipProgressListener {
        void onProgress(int progress);
    }

    public onMulNptDataUnzipListener mulUnzipListener;

    public OnNptDataScanListener mListener;

    public onNptDataUnzipListener unzipListener;

    public Context mContext;

    /**
     * Written by both NptScanTask and NptNpjScanTask and cleared by scanNptData and
     * scanNpjNptList, so whichever of those scans ran last owns its contents.
     */
    public List<NptData> nptList = new ArrayList<>();

    /**
     * Filled only by NpjScanTask and cleared by scanNpjList.
     */
    public List<NptData> npjList = new ArrayList<>();
    /**
     * Filled only by NpjNpxScanTask and cleared by scanNpjNpxList.
     */
    public List<NptData> npjNpxList = new ArrayList<>();

    public NptScanTask scanTask;

    public NpjScanTask npjScanTask;

    public NptUnzipTask unzipTask;

    public NptMultipleUnzipTask multipleUnzipTask;

    /**
     * Stays null when DiskLruCache.open throws in the constructor.
     */
    public DiskLruCache mDiskLruCache;

    /**
     * Memory layer of the thumbnail cache, keyed by thumbnail path; both the budget and the entry
     * sizes are in kilobytes.
     */
    public LruCache<String, Bitmap> lruCache;

    /**
     * Cleared by release(), so the next getInstance call builds a new manager with new caches.
     */
    public static NptManager self;

    public NptNpjScanTask nptNpjScanTask;

    /**
     * Extra scan roots registered through addDevicePath; only NptScanTask and NptNpjScanTask walk
     * them, and NptNpjScanTask marks what it finds there as TF-card data.
     */
    public List<String> deviceList = new ArrayList<>();

    /**
     * Read by NptUnzipTask to pick the external card as the destination; that task sets it back to
     * false after a successful extraction.
     */
    public boolean isExternalSdCardExists;

    public NpjNpxScanTask npjNpxScanTask;

    public NptManager(Context context) {

        // The application context is kept because this object outlives any single screen.
        mContext = context.getApplicationContext();

        // maxMemory is converted to KB to match sizeOf; for example a 256 MB heap gives 262144 KB
        // and a cache budget of 65536 KB.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 4;
        lruCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            public void entryRemoved(boolean evicted, String key, Bitmap oldValue,
                                        Bitmap newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                // Only eviction recycles a bitmap. remove() and a replacing put() report
                // evicted=false, so the remove-then-put in getBitmapFromMemCache keeps the bitmap
                // usable. evictAll() in release() reports true and recycles every entry.
                if (evicted && oldValue != null && !oldValue.isRecycled()) {
                    LogUtil.e("图片资源回收：" + key);
                    oldValue.recycle();
                }

            }

            @Override
            public int sizeOf(String key, Bitmap bitmap) {
                // Bytes converted to KB; for example a 600x300 ARGB_8888 bitmap has 2400 row
                // bytes, and 2400 * 300 / 1024 gives 703.
                int bitmapSize = bitmap.getRowBytes() * bitmap.getHeight() / 1024;
                return bitmapSize;
            }
        };

        try {
            File cacheDir = getDiskCacheDir(mContext, "cache");
            if (!cacheDir.exists()) {
                boolean mkDir = cacheDir.mkdirs();
                LogUtil.e("cache dir: " + mkDir);
            }
            // The app versionCode is used as the cache version, so an install with a different
            // versionCode discards the stored entries; each key holds one value, and the total is
            // capped at 20 MB.
            mDiskLruCache = DiskLruCache.open(cacheDir, getAppVersion(mContext), 1, 20 * 1024 * 1024); // 20M
        } catch (IOException e) {
            LogUtil.e(e.getLocalizedMessage());
        }
    }


    /**
     * The first caller's context is the one that is used; contexts passed by later calls are
     * ignored once the instance exists.
     */
    public static NptManager getInstance(Context context) {
        if (self == null) {
            synchronized (NptManager.class) {
                if (self == null) {
                    self = new NptManager(context);
                }
            }
        }
        return self;
    }

    /**
     * Returns the package versionCode, or 1 if the package lookup fails.
     */
    public int getAppVersion(Context context) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 1;

    }


    /**
     * Scans the tree under FileUtils.getSDCardPath for npj projects and npx files and reports
     * npjList; entries are never marked as TF-card data.
     */
    public class NpjScanTask extends AsyncTask<Void, Void, List<NptData>> {

        private NpjScanTask() {}

        @Override
        public List<NptData> doInBackground(Void... params) {
            String path = FileUtils.getSDCardPath();
            // 遍历sd卡内npj、npx文件
            getNpjFiles(new File(path), false);
            return npjList;
        }

        @Override
        public void onPostExecute(List<NptData> mData) {
            if (mListener != null) {
                mListener.onNptDataScanResult(mData);
            }
        }

        /**
         * Depth-first recursion. A .npj file stands for its containing directory, so
         * ".../proj/a.npj" gives the name "proj" and the path ".../proj". A .npx file stands for
         * itself and keeps its extension in the name.
         */
        private void getNpjFiles(File dir, boolean isTfCard) {
            if (dir.isFile()) {
                String fileName = dir.getName();
                if (fileName.endsWith(".npj") || fileName.endsWith(".npx"))//路径下 名为**.npj 或者 名为**.npx的文件
                {
                    // npj 文件以其所在目录为数据源
                    if (fileName.endsWith("npj")) {
                        dir = dir.getParentFile();
                    }
                    if (dir != null) {
                        String dirName = dir.getName();
                        // File.length() is applied to a directory here for npj projects, so this
                        // is not the total size of the folder's contents; getNptData3 uses
                        // FileUtils.getFolderSize for that.
                        long size = dir.length();

                        long lastModified = dir.lastModified();
                        NptData nptData = new NptData();
                        nptData.setTfCard(isTfCard);
                        nptData.setName(dirName);
                        nptData.setSize(size);
                        nptData.setLastModified(lastModified);
                        nptData.setDataSourcePath(dir.getAbsolutePath());
                        if (fileName.endsWith("npx")) {
                            nptData.setVersion("");
                        } else {
                            // The version text read for the project directory has its newlines
                            // stripped, so "3\n" is stored as "3".
                            String version = FileUtils.getNpjVersion(dir.getAbsolutePath()).replaceAll("\\n", "");
                            nptData.setVersion(version);
                        }
                        nptData.setTextureName(dir.getAbsolutePath());
                        // Several .npj files in one directory all describe that directory; a
                        // duplicate is skipped when NptData.equals matches an entry already in the
                        // list.
                        if (!npjList.contains(nptData)) {
                            npjList.add(nptData);
                        }
                    }
                }
            } else {
                // listFiles returns null for an unreadable directory, and an empty array for an
                // empty one; both end this branch of the walk.
                File[] npts = dir.listFiles();
                if (npts != null && npts.length > 0) {
                    for (File file : npts) {
                        getNpjFiles(file, isTfCard);
                    }
                }
            }

        }
    }


    /**
     * Does the same walk as NpjScanTask but collects into npjNpxList and logs each name it finds.
     */
    public class NpjNpxScanTask extends AsyncTask<Void, Void, List<NptData>> {

        private NpjNpxScanTask() {}

        @Override
        public List<NptData> doInBackground(Void... params) {
            String path = FileUtils.getSDCardPath();
            // 遍历sd卡内npj、npx文件
            getNpjNpxFiles(new File(path), false);

            return npjNpxList;
        }

        @Override
        public void onPostExecute(List<NptData> mData) {
            if (mListener != null) {
                mListener.onNptDataScanResult(mData);
            }
        }

        /**
         * Applies the same per-file rules as NpjScanTask.getNpjFiles; only the target list and the
         * logging differ.
         */
        private void getNpjNpxFiles(File dir, boolean isTfCard) {
            if (dir.isFile()) {
                String fileName = dir.getName();
                if (fileName.endsWith(".npj") || fileName.endsWith(".npx"))//路径下 名为**.npj 或者 名为**.npx的文件
                {
                    // npj 文件以其所在目录为数据源
                    if (fileName.endsWith("npj")) {
                        dir = dir.getParentFile();
                    }
                    if (dir != null) {
                        String dirName = dir.getName();
                        long size = dir.length();

                        long lastModified = dir.lastModified();
                        NptData nptData = new NptData();
                        nptData.setTfCard(isTfCard);
                        nptData.setName(dirName);
                        nptData.setSize(size);
                        nptData.setLastModified(lastModified);
                        nptData.setDataSourcePath(dir.getAbsolutePath());
                        if (fileName.endsWith("npx")) {
                            nptData.setVersion("");
                        } else {
                            String version = FileUtils.getNpjVersion(dir.getAbsolutePath()).replaceAll("\\n", "");
                            nptData.setVersion(version);
                        }
                        nptData.setTextureName(dir.getAbsolutePath());
                        LogUtil.d("getNpjNpxFiles", "nptData name = " + nptData.getName());
                        if (!npjNpxList.contains(nptData)) {
                            npjNpxList.add(nptData);
                        }

                    }
                }
            } else {
                File[] npts = dir.listFiles();
                if (npts != null && npts.length > 0) {
                    for (File file : npts) {
                        getNpjNpxFiles(file, isTfCard);
                    }
                }
            }

        }
    }


    /**
     * Scans the SD card path and then each deviceList root for npt, npu and npx archives,
     * collecting into nptList without setting the TF-card flag.
     */
    public class NptScanTask extends AsyncTask<Void, Void, List<NptData>> {

        private NptScanTask() {}

        @Override
        public List<NptData> doInBackground(Void... params) {
            String path = FileUtils.getSDCardPath();
            // 遍历sd卡内npt文件
            getNptFiles(new File(path));
            if (deviceList != null && deviceList.size() > 0) {
                for (String string : deviceList) {
                    getNptFiles(new File(string));
                }
            }

            return nptList;
        }

        @Override
        public void onPostExecute(List<NptData> mData) {
            if (mListener != null) {
                mListener.onNptDataScanResult(mData);
            }
        }

        /**
         * The suffix test here has no dot, unlike NptNpjScanTask.getNptFiles, which requires
         * ".npt", ".npu" or ".npx".
         */
        private void getNptFiles(File dir) {
            if (dir.isFile()) {
                String fileName = dir.getName();
                if (fileName.endsWith("npt") || fileName.endsWith("npu") || fileName.endsWith("npx"))//路径下 名为**.npt、**.npu 或者 名为**.npx的文件
                {
                    // Drops the extension, so "demo.npt" becomes "demo"; this name also feeds the
                    // pinyin sort letter.
                    String name = fileName.substring(0, fileName.lastIndexOf("."));
                    long size = dir.length();
                    long lastModified = dir.lastModified();
                    NptData nptData = new NptData();
                    nptData.setName(name);
                    nptData.setSize(size);
                    nptData.setLastModified(lastModified);
                    nptData.setDataSourcePath(dir.getAbsolutePath());
                    nptData.setSortLetter(PinyinUtils.getPingYin(name));
                    // zip4j is opened with a null password just to test the archive headers; only
                    // archives that pass get a version from FileUtils.getVersion.
                    net.lingala.zip4j.ZipFile zipFile = new net.lingala.zip4j.ZipFile(dir, null);
                    boolean flag = zipFile.isValidZipFile();
                    if (flag) {
                        nptData.setVersion(FileUtils.getVersion(dir.getAbsolutePath()).replaceAll("\\n", ""));
                    }
                    // npx files are kept even when they are not valid zips, and their version is
                    // forced to empty.
                    if (fileName.endsWith("npx")) {
                        nptData.setVersion("");
                        flag = true;
                    }
                    // The version is appended to the path, so "/sdcard/demo.npt" with version "3"
                    // gives "/sdcard/demo.npt3"; a new version therefore gets a different texture
                    // name.
                    nptData.setTextureName(dir.getAbsolutePath() + nptData.getVersion());
                    // Only "npt" maps to NPT; both npu and npx fall through to NPU.
                    nptData.setType(fileName.endsWith("npt") ? NptData.TYPE.NPT : NptData.TYPE.NPU);
                    // Archives that fail the zip check are dropped here.
                    if (flag && !nptList.contains(nptData)) {
                        nptList.add(nptData);
                    }

                }
            } else {
                File[] npts = dir.listFiles();
                if (npts != null && npts.length > 0) {
                    for (File file : npts) {
                        getNptFiles(file);
                    }
                }
            }

        }
    }

    /**
     * First walks FileUtils.getScanSDCardPath for npj and npx items marked as internal data, then
     * walks each deviceList root for archives marked as TF-card data. Both go into nptList, and
     * handleTfData later sorts them using that flag.
     */
    public class NptNpjScanTask extends AsyncTask<Void, Void, List<NptData>> {

        private NptNpjScanTask() {}

        @Override
        public List<NptData> doInBackground(Void... params) {
            String path = FileUtils.getScanSDCardPath();
            // 遍历sd卡内npj、npx文件
            getNpjFiles(new File(path), false);

            if (deviceList != null && deviceList.size() > 0) {
                for (String string : deviceList) {
                    getNptFiles(new File(string), true);
                }
            }

            return nptList;
        }

        @Override
        public void onPostExecute(List<NptData> mData) {
            if (mListener != null) {
                mListener.onNptDataScanResult(mData);
            }
        }

        private void getNpjFiles(File dir, boolean isTfCard) {
            if (dir.isFile()) {
                String fileName = dir.getName();
                if (fileName.endsWith(".npj") || fileName.endsWith(".npx"))//路径下 名为**.npj 或者 名为**.npx的文件
                {
                    // The npx check is stored once because dir is reassigned below, and the
                    // original file name is overwritten.
                    boolean isNnpx = fileName.endsWith(".npx");

                    // npj 文件以其所在目录为数据源
                    if (!isNnpx) {
                        dir = dir.getParentFile();
                    }

                    if (dir != null) {
                        fileName = dir.getName();

                        if (isNnpx) {
                            // For npx the extension is dropped, so "demo.npx" becomes "demo"; the
                            // other two npj scans keep "demo.npx". This lets handleTfData match
                            // the names against TF archives, which are also stored without an
                            // extension.
                            fileName = fileName.substring(0, fileName.lastIndexOf("."));
                        }

                        long size = dir.length();
                        long lastModified = dir.lastModified();
                        NptData nptData = new NptData();
                        nptData.setTfCard(isTfCard);
                        nptData.setName(fileName);
                        nptData.setSize(size);
                        nptData.setLastModified(lastModified);
                        nptData.setDataSourcePath(dir.getAbsolutePath());
                        if (!isNnpx) {
                            String version = FileUtils.getNpjVersion(dir.getAbsolutePath()).replaceAll("\\n", "");
                            nptData.setVersion(version);
                        } else {
                            nptData.setVersion("");
                        }
                        nptData.setTextureName(dir.getAbsolutePath());
                        if (!nptList.contains(nptData)) {
                            nptList.add(nptData);
                        }

                    }
                }
            } else {
                File[] npts = dir.listFiles();
                if (npts != null && npts.length > 0) {
                    for (File file : npts) {
                        getNpjFiles(file, isTfCard);
                    }
                }
            }

        }

        /**
         * Unlike NptScanTask.getNptFiles, this requires a dotted extension, treats an exception
         * from the zip check as an invalid archive, and tags each entry with isTfCard.
         */
        private void getNptFiles(File dir, boolean isTfCard) {
            if (dir.isFile()) {
                String fileName = dir.getName();
                if (fileName.endsWith(".npt") || fileName.endsWith(".npu") || fileName.endsWith(".npx"))//路径下 名为**.npt、**.npu 或者 名为**.npx的文件
                {
                    String name = fileName.substring(0, fileName.lastIndexOf("."));
                    long size = dir.length();
                    long lastModified = dir.lastModified();
                    NptData nptData = new NptData();
                    nptData.setTfCard(isTfCard);
                    nptData.setName(name);
                    nptData.setSize(size);
                    nptData.setLastModified(lastModified);
                    nptData.setDataSourcePath(dir.getAbsolutePath());
                    boolean flag = false;
                    try {
                        net.lingala.zip4j.ZipFile zipFile = new net.lingala.zip4j.ZipFile(dir, null);
                        flag = zipFile.isValidZipFile();
                    } catch (Exception e) {
                        flag = false;
                    }
                    if (flag) {
                        String version = FileUtils.getVersion(dir.getAbsolutePath()).replaceAll("\\n", "");
                        nptData.setVersion(version);
                    }
                    if (fileName.endsWith(".npx")) {
                        nptData.setVersion("");
                        flag = true;
                    }
                    // Same path-plus-version texture name as in NptScanTask, for example
                    // "/mnt/tf/demo.npt" with version "2" gives "/mnt/tf/demo.npt2".
                    nptData.setTextureName(dir.getAbsolutePath() + nptData.getVersion());
                    nptData.setType(fileName.endsWith("npt") ? NptData.TYPE.NPT : NptData.TYPE.NPU);
                    if (flag) {
                        if (!nptList.contains(nptData)) {
                            nptList.add(nptData);
                        }
                    }

                }
            } else {
                File[] npts = dir.listFiles();
                if (npts != null && npts.length > 0) {
                    for (File file : npts) {
                        getNptFiles(file, isTfCard);
                    }
                }
            }

        }
    }

    /**
     * Extracts the single archive passed as params[0], reporting progress through unzipListener.
     */
    public class NptUnzipTask extends AsyncTask<NptData, Integer, Void> {

        /**
         * FileUtils.unZipFiles invokes this inside doInBackground; publishProgress moves each
         * value to onProgressUpdate on the main thread.
         */
        public UnzipProgressListener listener = new UnzipProgressListener() {
            @Override
            public void onProgress(int progress) {
                publishProgress(progress);
            }
        };

        /**
         * Set by any exception during extraction; it only stops the success callback, and no error
         * callback exists.
         */
        private boolean failed;

        private NptUnzipTask() {}

        @Override
        public Void doInBackground(NptData... params) {
            try {

                net.lingala.zip4j.ZipFile file = new net.lingala.zip4j.ZipFile(params[0].getDataSourcePath());
                // Entry names are decoded as GBK rather than zip4j's default charset.
                file.setCharset(Charset.forName("GBK"));
                net.lingala.zip4j.progress.ProgressMonitor lfh = file.getProgressMonitor();
                // zip4j extracts on this worker thread instead of starting its own; its
                // ProgressMonitor is passed to FileUtils.unZipFiles together with the listener.
                file.setRunInThread(false);
                // The external card is used only when flagged and a card path is known. The target
                // directory is name + version, e.g. "demo" and "3" give
                // ".../BrisatoVRCreator/demo3".
                if (isExternalSdCardExists && !TextUtils.isEmpty(CreatorHelper.externalSdCardPath)) {
                    String parent = CreatorHelper.externalSdCardPath + "/Android/data/com.brisato.creator/BrisatoVRCreator";

                    String dir = new StringBuilder().append(params[0].getName()).append(params[0].getVersion()).toString();

                    File dstDir = new File(parent, dir);
                    FileUtils.unZipFiles(file, dstDir.getAbsolutePath(), listener, lfh);
                } else {
                    // Without the flag or a known card path, FileUtils.getUnzipDir chooses the
                    // destination for this item.
                    FileUtils.unZipFiles(file, FileUtils.getUnzipDir(params[0]), listener, lfh);
                }

                // This reset is skipped when an exception is thrown, so after a failed extraction
                // the external card is still the target for the next one.
                setExternalSdCardExists(false);
            } catch (Exception e) {
                failed = true;
                e.printStackTrace();
            }

            // This message is logged whether or not the extraction failed.
            LogUtil.e("extractAllFiles success!");

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // The listener hears only about success; after a failure the UI gets no callback at
            // all.
            if (unzipListener != null && !failed) {
                unzipListener.onNptDataUnzipSuccess();
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            if (unzipListener != null) {
                unzipListener.onProgressUpdate(values[0]);
            }
        }

    }

    /**
     * Handles a list in order: items whose source path ends in ".npx" are copied, and all others
     * are extracted, with progress tagged by the item's index.
     */
    public class NptMultipleUnzipTask extends AsyncTask<List<NptData>, Integer, Void> {
        /**
         * Written by extractSingle before each extraction so that the shared listener can attach
         * the current index to each progress value.
         */
        public int curIndex;

        public UnzipProgressListener listener = new UnzipProgressListener() {

            @Override
            public void onProgress(int progress) {

                // Packs two values, and onProgressUpdate reads them back as values[0] (percent)
                // and values[1] (index).
                publishProgress(progress, curIndex);
            }
        };

        /**
         * Sticky for the whole batch: one failed item suppresses the final success callback, but
         * the loop still processes the remaining items.
         */
        private boolean failed;

        private NptMultipleUnzipTask() {}

        @Override
        public Void doInBackground(List<NptData>... params) {

            // A failure in one item does not stop the loop; each later item still starts fresh.
            for (int i = 0; i < params[0].size(); i++) {
                NptData data = params[0].get(i);
                if (data.getDataSourcePath().endsWith(".npx")) {
                    copyFile(data, i);
                } else {
                    extractSingle(params[0].get(i), i);
                }
            }


            return null;
        }

        /**
         * The boolean result is not used by doInBackground; failures are recorded in the failed
         * field.
         */
        private boolean extractSingle(NptData npt, int curIndex) {
            try {
                this.curIndex = curIndex;
                net.lingala.zip4j.ZipFile file = new net.lingala.zip4j.ZipFile(npt.getDataSourcePath());
                file.setCharset(Charset.forName("GBK"));
                net.lingala.zip4j.progress.ProgressMonitor lfh = file.getProgressMonitor();
                file.setRunInThread(false);

                // Source path and destination come from the NptData; each item goes to the folder
                // FileUtils.getUnzipDir returns for it.
                LogUtil.d("extractSingle", "unZipPath = " + FileUtils.getUnzipDir(npt));

                FileUtils.unZipFiles(file, FileUtils.getUnzipDir(npt), listener, lfh);
            } catch (Exception e) {
                failed = true;
                e.printStackTrace();
                return false;
            }

            LogUtil.e("extractFiles success!");


            return true;

        }

        /**
         * Copies the npx file into FileUtils.getCreatorDir under its own file name, publishing the
         * percent copied after every buffer. The index is passed straight to publishProgress and
         * not stored in curIndex.
         */
        private void copyFile(NptData npt, int curIndex) {
            File srcFile = null;
            FileInputStream inputStream = null;
            FileOutputStream outputStream = null;

            try {
                String srcFilePath = npt.getDataSourcePath();
                srcFile = new File(srcFilePath);

                String dstDirPath = FileUtils.getCreatorDir();
                File dstDir = new File(dstDirPath);
                if (!dstDir.exists()) {
                    dstDir.mkdirs();
                }

                inputStream = new FileInputStream(srcFile);

                // Takes the text after the last '/', so "/sdcard/x/demo.npx" becomes "demo.npx",
                // the same name srcFile.getName() gives in the cleanup below.
                String fileName = srcFilePath.substring(srcFilePath.lastIndexOf("/") + 1);
                outputStream = new FileOutputStream(new File(dstDir, fileName));
                int count = 0;

                long totalLength = srcFile.length();
                long curLength = 0;
                byte[] buffer = new byte[8192];
                // read returns -1 at end of file, which ends the loop; every chunk read is written
                // out before progress is counted.
                while ((count = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, count);

                    curLength += count;
                    // Float arithmetic avoids integer truncation to zero; for a 20480-byte file
                    // the reads give 8192, 16384 and 20480 bytes, which report 40, 80 and 100.
                    publishProgress((int) (curLength * 1.0f / totalLength * 100), curIndex);
                }
            } catch (IOException e) {
                failed = true;
                e.printStackTrace();
                // A partial copy is deleted only if the output file was opened; if opening it
                // failed, nothing was written.
                if (outputStream != null) {
                    new File(FileUtils.getCreatorDir(), srcFile.getName()).delete();
                }
            } finally {
                // Both streams are closed whether the copy succeeded or failed; an error while
                // closing is only printed.
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }

        }

        @Override
        public void onPostExecute(Void result) {
            // As in NptUnzipTask, the batch listener gets a success call only if every item
            // succeeded.
            if (mulUnzipListener != null && !failed) {
                mulUnzipListener.onNptDataUnzipSuccess();
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            if (mulUnzipListener != null) {
                mulUnzipListener.onProgressUpdate(values[0], values[1]);
            }
        }

    }

    /**
     * Each call starts a new task and overwrites the field, so release() can cancel only the most
     * recent single extraction.
     */
    public void unzipNptData(NptData npt) {
        unzipTask = new NptUnzipTask();
        unzipTask.execute(npt);
    }

    /**
     * The list is processed sequentially by one task; release() cancels scanTask and unzipTask but
     * not this task.
     */
    public void unzipMulNptData(List<NptData> nptList) {
        multipleUnzipTask = new NptMultipleUnzipTask();
        multipleUnzipTask.execute(nptList);
    }

    /**
     * Produces two lowercase hex digits per byte, padding single digits with '0'; for example
     * {0x0A, 0xFF} becomes "0aff".
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Turns any path into a 32-character hex MD5 name that DiskLruCache accepts as a key. If MD5
     * is unavailable, the decimal hashCode is used instead and may start with '-'.
     */
    public static String hashKeyForDisk(String key) {
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    /**
     * Returns null for a null bitmap. PNG is lossless, so the quality value of 100 has no effect
     * on the bytes.
     */
    public byte[] bitmapToByte(Bitmap bitmap) {
        byte[] bytes = null;
        if (bitmap == null) return bytes;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        bytes = baos.toByteArray();
        return bytes;
    }

    /**
     * Writes only when no entry exists yet, so thumbnails already on disk are not encoded again.
     * edit() returns null while another edit of the same key is open, and the write is then
     * skipped.
     */
    public void addBitmapToDiskCache(String key, Bitmap bitmap) {
        String keyStr = hashKeyForDisk(key);
        if (!hasDiskCache(key)) {
            DiskLruCache.Editor editor = null;
            try {
                editor = mDiskLruCache.edit(keyStr);
                if (editor == null) return;

                OutputStream outputStream = editor.newOutputStream(0);
                try {
                    outputStream.write(bitmapToByte(bitmap));
                } finally {
                    outputStream.close();
                }
                editor.commit();
                // Clearing editor after commit keeps a later flush failure from calling abort on
                // an edit that is already complete.
                editor = null;
                mDiskLruCache.flush();
            } catch (IOException e) {
                LogUtil.e(e.getLocalizedMessage());
                if (editor != null) {
                    try {
                        editor.abort();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
    }

    private Bitmap getBitmapFromMemCache(String key) {
        // Locked because thumbnail tasks read and write this cache from background threads.
        synchronized (lruCache) {
            Bitmap bitmap = lruCache.get(key);
            if (bitmap != null)// when the item is found , make it as the most recently used item.
            {
                // remove() reports evicted=false to entryRemoved, so this bitmap is not recycled
                // before it is put back as the most recent entry.
                lruCache.remove(key);
                lruCache.put(key, bitmap);
                return bitmap;
            }

            return null;
        }

    }

    /**
     * Returns null when the key is missing, when reading fails, or when the stored bytes do not
     * decode.
     */
    public Bitmap getBitmapFromDiskCache(String key) {
        String keyStr = hashKeyForDisk(key);
        DiskLruCache.Snapshot snapshot = null;
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            snapshot = mDiskLruCache.get(keyStr);
            if (snapshot == null) return null;

            inputStream = snapshot.getInputStream(0);
            bitmap = BitmapFactory.decodeStream(inputStream);

        } catch (IOException e) {
            LogUtil.e(e.getLocalizedMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    /**
     * Expects the path of a file inside a project directory and describes that parent directory.
     * For example ".../proj/a.npj" gives name "proj", type NPT, and a size summed by
     * FileUtils.getFolderSize.
     */
    public NptData getNptData3(String path) {
        NptData nptData = null;
        if (!TextUtils.isEmpty(path)) {
            File dir = new File(path);
            if (dir.exists()) {

                String fileName = dir.getName();
                dir = dir.getParentFile();

                String name = dir.getName();

                long size = FileUtils.getFolderSize(dir);
                long lastModified = dir.lastModified();
                nptData = new NptData();
                nptData.setName(name);
                nptData.setSize(size);
                nptData.setLastModified(lastModified);
                nptData.setDataSourcePath(dir.getAbsolutePath());
                nptData.setVersion("");
                // Any file that does not end in "npj" gives type NPU.
                nptData.setType(fileName.endsWith("npj") ? NptData.TYPE.NPT : NptData.TYPE.NPU);
            }

        }

        return nptData;
    }

    /**
     * Accepts only npt and npx file paths and returns null for other names or missing paths. A
     * version is read only for ".npt"; npx gets an empty version and type NPU.
     */
    public NptData getNptData2(String path) {
        NptData nptData = null;
        if (!TextUtils.isEmpty(path)) {
            File dir = new File(path);
            if (dir.exists()) {

                String fileName = dir.getName();
                if (fileName.endsWith("npt") || fileName.endsWith("npx")) {
                    String name = fileName.substring(0, fileName.lastIndexOf("."));
                    long size = dir.length();
                    long lastModified = dir.lastModified();
                    nptData = new NptData();
                    nptData.setName(name);
                    nptData.setSize(size);
                    nptData.setLastModified(lastModified);
                    nptData.setDataSourcePath(dir.getAbsolutePath());
                    if (fileName.endsWith(".npt")) {
                        nptData.setVersion(FileUtils.getVersion(dir.getAbsolutePath()).replaceAll("\\n", ""));
                    } else {
                        nptData.setVersion("");
                    }
                    nptData.setType(fileName.endsWith("npt") ? NptData.TYPE.NPT : NptData.TYPE.NPU);
                }

            }

        }

        return nptData;
    }

    /**
     * Minimal record for an existing path: the name keeps its extension, and no version, type or
     * sort letter is set.
     */
    public NptData getNptData(String path) {
        NptData nptData = null;
        if (!TextUtils.isEmpty(path)) {
            File dir = new File(path);
            if (dir.exists()) {

                String fileName = dir.getName();

                long size = dir.length();
                long lastModified = dir.lastModified();
                nptData = new NptData();
                nptData.setName(fileName);
                nptData.setSize(size);
                nptData.setLastModified(lastModified);
                nptData.setDataSourcePath(dir.getAbsolutePath());
            }

        }

        return nptData;
    }


    /**
     * Adds only when the key is missing; the lookup also refreshes the recency of an existing
     * entry, and a null bitmap is ignored.
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        Bitmap bm = getBitmapFromMemCache(key);
        if (bm == null) {
            if (bitmap != null) {
                synchronized (lruCache) {
                    lruCache.put(key, bitmap);
                }
            }
        }
    }

    /**
     * Loads an archive's thumbnail. It checks memory, then disk, and then extracts the
     * "NBview.png" entry into the thumbnail directory. It decodes that file through
     * Utils.decodeStreamWithEdge with 600 and 300, and then deletes the extracted files.
     */
    public class ShowThumbByTask extends AsyncTask<Void, Void, Bitmap> {

        public NptData nptData;

        public ShowThumbByTask(NptData nptData) {
            this.nptData = nptData;
        }

        @Override
        public Bitmap doInBackground(Void... params) {

            String path = FileUtils.getThumbnailPath(nptData);

            Bitmap bitmap = getBitmapFromMemCache(path);
            // A bitmap recycled by eviction counts as a miss and falls through to the disk cache.
            if (bitmap == null || bitmap.isRecycled()) {
                bitmap = getBitmapFromDiskCache(path);
            }

            if (bitmap == null) {

                String parentPath = FileUtils.getThumbnailDir(nptData);
                File parent = new File(parentPath);
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                Utils.extractSingleFile(nptData.getDataSourcePath(), "NBview.png", parentPath);
                bitmap = Utils.decodeStreamWithEdge(path, 600, 300);

                // The temporary directory is emptied after decoding, so afterwards the thumbnail
                // exists only in the two caches.
                FileUtils.deleteAllFiles(parent);
            }

            if (bitmap != null) {
                addBitmapToMemoryCache(path, bitmap);
                // A bitmap that came from disk is not written again, because addBitmapToDiskCache
                // first checks hasDiskCache.
                addBitmapToDiskCache(path, bitmap);

            }

            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            // A null result is still stored and reported, so the listener must handle items that
            // have no thumbnail.
            nptData.setThumbnail(result);
            if (mListener != null) {
                mListener.onNptDataUpdate(nptData);
            }
        }

    }


    /**
     * Same cache lookup as ShowThumbByTask, but on a miss it decodes the thumbnail path directly
     * without extracting anything from an archive.
     */
    public class ShowNpjThumbByTask extends AsyncTask<Void, Void, Bitmap> {

        public NptData nptData;

        public ShowNpjThumbByTask(NptData nptData) {
            this.nptData = nptData;
        }

        @Override
        public Bitmap doInBackground(Void... params) {

            String path = FileUtils.getThumbnailPath(nptData);

            Bitmap bitmap = getBitmapFromMemCache(path);
            if (bitmap == null || bitmap.isRecycled()) {
                bitmap = getBitmapFromDiskCache(path);
            }

            if (bitmap == null) {
                LogUtil.d("ShowThumbByTask", "path = " + path);

                bitmap = Utils.decodeStreamWithEdge(path, 600, 300);

            }

            LogUtil.d("ShowThumbByTask", "bitmap = " + bitmap);
            if (bitmap != null) {
                addBitmapToMemoryCache(path, bitmap);
                addBitmapToDiskCache(path, bitmap);

            }

            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            nptData.setThumbnail(result);
            if (mListener != null) {
                mListener.onNptDataUpdate(nptData);
            }
        }

    }

    /**
     * Uses the external cache when storage is mounted or not removable, falling back to the
     * internal cache when getExternalCacheDir returns null.
     */
    public File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            File cacheDir = context.getExternalCacheDir();
            if (cacheDir == null) {
                cacheDir = context.getCacheDir();
            }
            cachePath = cacheDir.getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return new File(cachePath + File.separator + uniqueName);
    }

    /**
     * The snapshot is closed at once because only its existence matters; if get throws, snapshot
     * stays null and false is returned.
     */
    public boolean hasDiskCache(String key) {
        String hashKey = hashKeyForDisk(key);
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = mDiskLruCache.get(hashKey);
            if (snapshot != null) {
                snapshot.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return snapshot != null;
    }

    /**
     * Clearing first keeps results from piling up across scans; the same list is also filled by
     * NptNpjScanTask.
     */
    public void scanNptData() {
        if (nptList != null) {
            nptList.clear();
        }
        scanTask = new NptScanTask();
        scanTask.execute();
    }

    public void scanNpjList() {
        if (npjList != null) {
            npjList.clear();
        }
        npjScanTask = new NpjScanTask();
        npjScanTask.execute();
    }


    /**
     * Shares nptList with scanNptData, so a running scan of the other kind would add to the list
     * cleared here.
     */
    public void scanNpjNptList() {
        if (nptList != null) {
            nptList.clear();
        }
        nptNpjScanTask = new NptNpjScanTask();
        nptNpjScanTask.execute();
    }

    public void scanNpjNpxList() {
        if (npjNpxList != null) {
            npjNpxList.clear();
        }
        npjNpxScanTask = new NpjNpxScanTask();
        npjNpxScanTask.execute();
    }

    /**
     * Cancels only scanTask and unzipTask. evictAll recycles every cached bitmap through
     * entryRemoved. The disk cache, other tasks and result lists are left as they are.
     */
    public void release() {
        if (scanTask != null) {
            scanTask.cancel(true);
        }
        if (unzipTask != null) {
            unzipTask.cancel(true);
        }
        if (lruCache != null) {
            lruCache.evictAll();
        }
        self = null;
    }

    public void setNptDataScanListener(OnNptDataScanListener listener) {
        mListener = listener;
    }

    public void setNptDataUnzipListener(onNptDataUnzipListener listener) {
        this.unzipListener = listener;
    }

    /**
     * Uses the same MD5 key as the add and get methods, so callers pass the original thumbnail
     * path.
     */
    public void removeDiskCache(String key) {

        try {
            String keyStr = hashKeyForDisk(key);
            mDiskLruCache.remove(keyStr);
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * A null item is ignored; each call starts a new task that is not stored, so release() cannot
     * cancel it.
     */
    public void showThumb(NptData data) {
        if (data == null) return;
        ShowThumbByTask task = new ShowThumbByTask(data);
        task.execute();
    }

    public void showNpjThumb(NptData data) {
        if (data == null) return;
        ShowNpjThumbByTask task = new ShowNpjThumbByTask(data);
        task.execute();
    }

    /**
     * Paths are compared as strings, so the same location written differently would be added
     * twice.
     */
    public void addDevicePath(String path) {
        if (deviceList != null) {
            if (!deviceList.contains(path)) {
                deviceList.add(path);
            }

        }
    }

    public void clearDeviceList() {
        if (deviceList != null && deviceList.size() > 0) {
            deviceList.clear();
        }
    }

    public void setExternalSdCardExists(boolean isExternalSdCardExists) {
        this.isExternalSdCardExists = isExternalSdCardExists;
    }

    public void setMulUnzipListener(onMulNptDataUnzipListener mulUnzipListener) {
        this.mulUnzipListener = mulUnzipListener;
    }


    /**
     * Splits importingDataList into TF-card items (tfUninstallList, which is cleared first) and
     * internal items (appended to importedDataList, which is not cleared). Every TF item is then
     * compared with every internal item of the same name and flagged with isImport or
     * isNeedUpdate.
     */
    public void handleTfData(List<NptData> importingDataList,
                                    List<NptData> importedDataList, List<NptData> tfUninstallList) {

        // On empty input nothing is changed, including tfUninstallList.
        if (importingDataList == null || importingDataList.size() <= 0) {
            return;
        }
            /*过滤TF卡数据，避免将TF卡数据作为当前操作数据*/
        tfUninstallList.clear();
        for (int i = 0; i < importingDataList.size(); i++) {
            NptData tempNpt = importingDataList.get(i);
            if (tempNpt != null) {
                if (tempNpt.isTfCard()) {
                    tfUninstallList.add(tempNpt);
                } else {
                    importedDataList.add(tempNpt);
                }
            }
        }

        // Without internal items, no TF item gets a flag.
        if (importedDataList.size() <= 0) {
            return;
        }
         /*TF卡数据与内置卡作比较，判定是导入还是更新*/
        for (int i = 0; i < importedDataList.size(); i++) {
            NptData data = importedDataList.get(i);
            if (data == null) {
                continue;
            }
            for (int j = 0; j < tfUninstallList.size(); j++) {
                NptData tfNpt = tfUninstallList.get(j);
                if (tfNpt == null) {
                    continue;
                }

                /*npt*/
                String sdkVersion = data.getVersion();
                String tfVersion = tfNpt.getVersion();

                if (TextUtils.equals(tfNpt.getName(), data.getName())
                        && !TextUtils.isEmpty(sdkVersion)
                        && !TextUtils.isEmpty(tfVersion)) {

                    LogUtil.d("handleTfData", "sdVersion = " + sdkVersion
                            + " tfVersion = " + tfVersion);
                    // Versions must be numeric or parseInt throws. A TF version of "5" against an
                    // internal "3" sets isNeedUpdate; "3" against "3" or "4" sets isImport.
                    if (Integer.parseInt(tfVersion) > Integer.parseInt(sdkVersion)) {
                        tfNpt.isNeedUpdate = true;
                    } else {
                        tfNpt.isImport = true;
                    }
                }

                /*npx：按文件大小判断*/
                if (TextUtils.equals(tfNpt.getName(), data.getName())
                        && isNpx(tfNpt.getDataSourcePath())
                        && isNpx(data.getDataSourcePath())) {
                    long sdLength = data.getSize();
                    long tfLength = tfNpt.getSize();
                    if (tfLength == sdLength) {
                        tfNpt.isImport = true;
                    } else {
                        tfNpt.isNeedUpdate = true;
                    }
                }

            }
        }


    }

    /**
     * Returns false for a null path instead of throwing.
     */
    private boolean isNpx(String path) {
        return !(path == null) && path.endsWith(".npx");
    }

}
