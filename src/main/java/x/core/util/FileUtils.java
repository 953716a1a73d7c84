/*
 * The constructor stores the asset manager in a static field. Static cacheSdcardFromAssets
 * therefore returns null until a FileUtils has been constructed, and the most recent construction
 * wins. Cached copies live under the external-storage cache directory, and clearCacheFile removes
 * that whole tree.
 */
package x.core.util;

import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import x.core.constant.Constant;

/**
 * File checks for assets and external storage, and the cache that copies assets to storage for
 * loaders that read files only (Constant.CACHE_FILE_PATH).
 */
public class FileUtils {

    /**
     * Shared by all instances and by the static methods.
     */
    private static AssetManager sAssetManager;

    /**
     * Keeps the asset manager the static asset copies read from.
     */
    public FileUtils(AssetManager assetManager) {
        sAssetManager = assetManager;
    }

    public boolean isExistAssetsFile(String fileName) {
        return isExistAssetsFile(sAssetManager, fileName);
    }

    public static boolean isExistAssetsFile(AssetManager assetManager, String fileName) {
        return XUtils.isAssetsFileExists(fileName, assetManager);
    }

    public static boolean isExistSdCardFile(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * The cache directory: Constant.CACHE_FILE_PATH on this device's external storage.
     */
    private static File getCacheDir() {
        // The anchored pattern replaces only a leading "/sdcard"; "/sdcard/a" becomes the external
        // storage path plus "/a". A path not starting with "/sdcard" is used as it is.
        String path = Constant.CACHE_FILE_PATH.replaceFirst("^/sdcard",
                Environment.getExternalStorageDirectory().getPath());
        return new File(path);
    }

    /**
     * Copies an asset into the cache directory.
     *
     * @return the path of the copy, or null when the asset cannot be read or written
     */
    public static String cacheSdcardFromAssets(String fileName) {
        if (fileName == null || sAssetManager == null) {
            return null;
        }
        // The asset path, including any subdirectories, is mirrored under the cache directory.
        File target = new File(getCacheDir(), fileName);
        File parent = target.getParentFile();
        // Fails only when the parent is missing and cannot be made.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            XLog.logErrorInfo("cannot create cache dir: " + parent);
            return null;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = sAssetManager.open(fileName);
            // An existing copy at the target is overwritten on every call.
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at the end of the asset, which ends the loop.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            // The path is returned before finally closes both streams.
            return target.getAbsolutePath();
        } catch (IOException e) {
            XLog.logErrorInfo("cache asset failed: " + fileName + " " + e.getMessage());
            // Removes a partly written copy, so isExistSdCardFile does not report a truncated
            // file.
            target.delete();
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * @return true when the file is gone afterwards
     */
    public static boolean deleteCachedFile(String path) {
        File file = new File(path);
        // Returns true when the file was already absent. File.delete does not remove a directory
        // that still has contents.
        return !file.exists() || file.delete();
    }

    public static void clearCacheFile() {
        // Deletes the cache directory itself as well; the next cacheSdcardFromAssets recreates it
        // with mkdirs.
        deleteAll(getCacheDir());
    }

    /**
     * Depth-first, so children are removed before their parent. listFiles gives null for a plain
     * file or a missing path.
     */
    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
