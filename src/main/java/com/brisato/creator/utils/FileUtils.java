/*
 * Static helpers for a project viewer's file handling. They sniff image types from leading header
 * bytes, work out where a project's unpacked files live, measure and free storage, extract zip
 * archives, and read version text files. The path methods all start from getCreatorDir, which
 * depends on the mutable sdCardPath field and the device type. They also read static flags on
 * CreatorHelper, so the same NptData can resolve to different folders as those flags change. The
 * RunningTime and Stat subfolders must be created with creatorCacheDir and creatorStatDir before
 * writeViewResult or checkCacheDirSpace can write into them.
 */
package com.brisato.creator.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.brisato.creator.data.BaseData;
import com.brisato.creator.data.NptData;
import com.brisato.creator.data.manager.NptManager;
import com.brisato.creator.model.UnzipProgressController;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.model.ExtraDataRecord;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.progress.ProgressMonitor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileUtils {
	public static final String TAG = "FileUtils";
	public static final int STREAM_BUFFER_LENGTH = 1024;
	public static final String CREATOR_DIR = "BrisatoVRCreator";
	/**
	 * RunningTime and Stat are subfolders of the creator directory that deleteExclude,
	 * deletePhoneExclude and releaseSpace leave in place while clearing other project folders.
	 */
	public static final String RUNNING_TIME_DIR = "RunningTime";
	public static final String STAT_TIME_DIR = "Stat";

	/**
	 * When this is non-empty on a phone, getCreatorDir roots the creator folder under it, and
	 * canUnzip(List) measures free space on its volume instead of on the primary external storage.
	 */
	public static String sdCardPath;

    /**
     * Index i holds the hex digit for the value i, for i from 0 to 15.
     */
    public static final char[] DIGITS_LOWER =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static final char[] DIGITS_UPPER =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static final byte[] JPEG_HEADER = new byte[]{(byte) 0xFF, (byte)0xD8, (byte) 0xFF};
    public static final byte[] PNG_HEADER = new byte[]{(byte) 0x89, (byte) 0x50, (byte) 0x4E, (byte) 0x47,
            (byte) 0x0D, (byte) 0x0A, (byte) 0x1A, (byte) 0x0A};
    public static final byte[] GIF_HEADER_87A = asciiBytes("GIF87a");
    public static final byte[] GIF_HEADER_89A = asciiBytes("GIF89a");
    public static final byte[] BMP_HEADER = asciiBytes("BM");

    /**
     * SIMPLE_WEBP_HEADER_LENGTH doubles as the offset of the flags byte that isAnimatedWebpHeader
     * tests. EXTENDED_WEBP_HEADER_LENGTH is one more, so that this byte lies inside the buffer.
     */
    public static final byte[] WEBP_VP8X_BYTES = asciiBytes("VP8X");
    public static final int GIF_HEADER_LENGTH = 6;
    public static final int SIMPLE_WEBP_HEADER_LENGTH = 20;
    public static final int EXTENDED_WEBP_HEADER_LENGTH = 20 + 1;

    /**
     * Returns the largest argument by a linear scan. At least one value is required, because
     * values[0] is read first and an empty call throws ArrayIndexOutOfBoundsException.
     */
    public static int max(int... values) {
        int result = values[0];
        for (int i = 1; i < values.length; i++) {
            if (values[i] > result) {
                result = values[i];
            }
        }
        return result;
    }

    /**
     * Gives the longest header any check here needs, max(21, 20, 3, 8, 6, 2) = 21. It must stay
     * below the header arrays, because static fields are initialised in textual order and
     * JPEG_HEADER or BMP_HEADER would still be null if it were evaluated first.
     */
    public static final int MAX_HEADER_LENGTH =
            max(
                    EXTENDED_WEBP_HEADER_LENGTH,
                    SIMPLE_WEBP_HEADER_LENGTH,
                    JPEG_HEADER.length,
                    PNG_HEADER.length,
                    GIF_HEADER_LENGTH,
                    BMP_HEADER.length);

    /**
     * Fills buffer with up to MAX_HEADER_LENGTH bytes and returns how many were read, which is
     * fewer near end of stream. The buffer must hold at least MAX_HEADER_LENGTH bytes. Streams
     * that support mark are rewound so the caller can still decode the whole stream; other streams
     * are left advanced past the header.
     */
    public static int readHeaderFromStream(InputStream is, byte[] buffer) throws IOException {
        if (is.markSupported()) {
            try {
                is.mark(MAX_HEADER_LENGTH);
                return read(is, buffer, 0, MAX_HEADER_LENGTH);
            } finally {
                // The reset runs in finally, so the stream is rewound even when the read throws.
                is.reset();
            }
        } else {
            return read(is, buffer, 0, MAX_HEADER_LENGTH);
        }
    }

    /**
     * bufferSize is the count returned by readHeaderFromStream, not the array length, so stale
     * bytes after a short read are never matched.
     */
    public static boolean isGifHeader(byte[] buffer, int bufferSize) {
        if (bufferSize < GIF_HEADER_LENGTH) {
            return false;
        }

        return matchBytePattern(buffer, 0, GIF_HEADER_87A) || matchBytePattern(buffer, 0, GIF_HEADER_89A);
    }


    public static byte[] asciiBytes(String toEncode) {
        try {
            return toEncode.getBytes("ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("ASCII not found!", e);
        }
    }

    /**
     * Like the GIF and BMP checks, this compares a fixed signature at offset 0 only after
     * confirming that enough bytes were actually read to hold it.
     */
    public static boolean isJpegHeader(byte[] buffer, int bufferSize) {
        return bufferSize >= JPEG_HEADER.length && matchBytePattern(buffer, 0, JPEG_HEADER);
    }

    public static boolean isPngHeader(byte[] buffer, int buffersize) {
        return (buffersize >= PNG_HEADER.length) && matchBytePattern(buffer, 0, PNG_HEADER);
    }

    public static boolean isBmpHeader(byte[] buffer, int bufferSize) {
        if (bufferSize < BMP_HEADER.length) {
            return false;
        }
        return matchBytePattern(buffer, 0, BMP_HEADER);
    }

    /**
     * Compares pattern byte by byte against bytes starting at start. A null array or a pattern
     * that would run past the end gives false rather than an exception; for example, start 12 with
     * a 4-byte pattern needs at least 16 bytes.
     */
    public static boolean matchBytePattern(byte[] bytes, int start, byte[] pattern) {
        if (pattern == null || bytes == null) {
            return false;
        } else if (start + pattern.length > bytes.length) {
            return false;
        }
        for (int i = 0; i < pattern.length; i++) {
            if (bytes[i + start] != pattern[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Repeats InputStream.read until length bytes are stored or the stream ends, because a single
     * read may return fewer bytes. It returns the total stored, 0 when length is 0, and fewer than
     * length at end of stream.
     */
    public static int read(InputStream is, byte[] buffer, int offset, int length) throws IOException {
        if (length < 0) {
            throw new IndexOutOfBoundsException("len is negative");
        }
        int totalRead = 0;
        while (totalRead < length) {
            int bytesRead = is.read(buffer, offset + totalRead, length - totalRead);
            if (bytesRead == -1) {
                break;
            }
            totalRead += bytesRead;
        }
        return totalRead;
    }

    /**
     * An empty path or any IOException gives false, and the stream is closed in finally.
     * FileInputStream does not support mark, so the header read consumes the bytes, which is
     * harmless because the stream is closed right after. A file shorter than 21 bytes leaves the
     * rest of the buffer zero, so the flags test fails.
     */
    public static boolean isAnimatedWebp(String path) {
        if (TextUtils.isEmpty(path)) return false;

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            byte[] fileHeaderBytes = new byte[MAX_HEADER_LENGTH];
            readHeaderFromStream(fis, fileHeaderBytes);
            return isAnimatedWebpHeader(fileHeaderBytes, 0);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean isAnimatedWebp(byte[] imageHeaderBytes) {
        return isAnimatedWebpHeader(imageHeaderBytes, 0);
    }

    /**
     * Requires the four bytes of WEBP_VP8X_BYTES at offset+12 and bit 1 (value 2) set in the byte
     * at offset+20. For example, a flags byte of 0x12 has that bit set and gives true, while 0x10
     * gives false. The length check counts from index 0, not from offset.
     */
    public static boolean isAnimatedWebpHeader(byte[] imageHeaderBytes, int offset) {
        if (imageHeaderBytes != null && imageHeaderBytes.length >= EXTENDED_WEBP_HEADER_LENGTH) {
            boolean hasWebpHeader = matchBytePattern(imageHeaderBytes, offset + 12, WEBP_VP8X_BYTES);
            boolean hasAnimation = (imageHeaderBytes[offset + SIMPLE_WEBP_HEADER_LENGTH] & 2) == 2;

            if (hasWebpHeader && hasAnimation) {
                return true;
            }
        }

        return false;
    }

    /**
     * A data source ending in .npx counts as present without touching the disk. Otherwise the
     * answer is true only if the cache folder holds at least one entry whose name ends in .npj or
     * .npv.
     */
    public static boolean isCacheDirExists(NptData nptData) {
        if (nptData != null) {
            String dataSourcePath = nptData.getDataSourcePath();
            if (dataSourcePath != null && dataSourcePath.endsWith(".npx")) {
                return true;
            }
        }

        String cacheDir = getCacheDir(nptData);
        File file = new File(cacheDir);
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File file1 : files) {
                    String name = file1.getName();
                    if (name.endsWith(".npj") || name.endsWith(".npv")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isExternalCacheDirExists(NptData nptData) {
        if (nptData == null) {
            return false;
        }

        // This path uses externalSdCardPath and the name plus version no matter what
        // destinationFolder says, unlike getCacheDir.
        String cacheDir = CreatorHelper.externalSdCardPath + "/Android/data/com.brisato.creator/BrisatoVRCreator";
        File file = new File(cacheDir, nptData.getName() + nptData.getVersion());
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File file1 : files) {
                    String name = file1.getName();
                    if (name.endsWith(".npj") || name.endsWith(".npv")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A null project gives an empty string. On a phone the creator folder is created if missing,
     * and the result is creatorDir/name. Other devices may switch to the external card and append
     * the version only for .npt sources, so getDataSourcePath must be non-null there.
     */
    public static String getCacheDir(NptData nptData) {
        if (nptData == null) {
            return "";
        }

        String creatorDir = FileUtils.getCreatorDir();
        if (ProductType.isPhone()) {
            File creatorFile = new File(creatorDir);
            LogUtil.d("getCacheDir", "creatorFile isExits = " + creatorFile.exists());
            if (!creatorFile.exists()) {
                try {
                    boolean mkDirsSuccess = creatorFile.mkdirs();
                    LogUtil.d("getCacheDir", "mkDirsSuccess = " + mkDirsSuccess);
                } catch (Exception e) {
                    LogUtil.d("getCacheDir", "e = " + e.toString());
                    e.printStackTrace();
                }
            }
            return new File(creatorDir, nptData.getName()).getAbsolutePath();
        } else {
            // A destinationFolder of 1 moves the cache to the external card, but only when
            // externalSdCardPath is known; otherwise the internal creator folder stays in use.
            if (CreatorHelper.destinationFolder == 1 && !TextUtils.isEmpty(CreatorHelper.externalSdCardPath)) {
                creatorDir = CreatorHelper.externalSdCardPath + "/Android/data/com.brisato.creator/BrisatoVRCreator";
            }

            // With name "Tour", version "3" and source "a.npt", this gives
            // .../BrisatoVRCreator/Tour3. With source "a.npx" it gives .../BrisatoVRCreator/Tour.
            return new File(creatorDir, nptData.getName() + (nptData.getDataSourcePath().endsWith(".npt") ? nptData.getVersion() : "")).getAbsolutePath();
        }

    }

    /**
     * Picks the base folder in three cases: content from outside goes to RunningTime/name; an
     * uncompressed source is itself used as the folder; otherwise the unzip cache from getCacheDir
     * is used. Concatenating a File with a String uses its path text.
     */
    public static String getVideoPath(NptData nptData, String videoSrc) {
        if (CreatorHelper.isFromExternal) {
            return getRunningTimeDir(nptData) + File.separator + videoSrc;
        } else {
            if (!CreatorHelper.isNeedCompress) {
                return new File(nptData.getDataSourcePath()) + File.separator + videoSrc;
            } else {
                return getCacheDir(nptData) + File.separator + videoSrc;
            }
        }
    }

    /**
     * Resolves the same way as getVideoPath, so audio sits next to video in whichever base folder
     * the CreatorHelper flags select.
     */
    public static String getAudioPath(NptData nptData, String audioSrc) {
        if (CreatorHelper.isFromExternal) {
            return getRunningTimeDir(nptData) + File.separator + audioSrc;
        } else {
            if (!CreatorHelper.isNeedCompress) {
                return new File(nptData.getDataSourcePath()) + File.separator + audioSrc;
            } else {
                return getCacheDir(nptData) + File.separator + audioSrc;
            }
        }
    }

    /**
     * Uses the same three-way base folder choice as getVideoPath.
     */
    public static String getImagePath(NptData nptData, String imageSrc) {
        if (CreatorHelper.isFromExternal) {
            return getRunningTimeDir(nptData) + File.separator + imageSrc;
        } else {
            if (!CreatorHelper.isNeedCompress) {
                return new File(nptData.getDataSourcePath()) + File.separator + imageSrc;
            } else {
                return getCacheDir(nptData) + File.separator + imageSrc;
            }
        }
    }

    /**
     * The hotspot image path is resolved exactly like getImagePath.
     */
    public static String getImageHotPotPath(NptData nptData, String imageSrc) {
        if (CreatorHelper.isFromExternal) {
            return getRunningTimeDir(nptData) + File.separator + imageSrc;
        } else {
            if (!CreatorHelper.isNeedCompress) {
                return new File(nptData.getDataSourcePath()) + File.separator + imageSrc;
            } else {
                return getCacheDir(nptData) + File.separator + imageSrc;
            }
        }
    }

    /**
     * skyBoxDir is appended as a folder name under the same base folder that getVideoPath would
     * choose.
     */
    public static String getSkyBoxPath(NptData nptData, String skyBoxDir) {
        if (CreatorHelper.isFromExternal) {
            return getRunningTimeDir(nptData) + File.separator + skyBoxDir;
        } else {
            if (!CreatorHelper.isNeedCompress) {
                return new File(nptData.getDataSourcePath()) + File.separator + skyBoxDir;
            } else {
                return getCacheDir(nptData) + File.separator + skyBoxDir;
            }
        }
    }

    /**
     * Adds a ScenePreviewImages folder between the chosen base folder and fileName.
     */
    public static String getSceneImagePath(NptData nptData, String fileName) {
        if (CreatorHelper.isFromExternal) {
            return getRunningTimeDir(nptData) + File.separator + "ScenePreviewImages" + File.separator + fileName;
        } else {
            if (!CreatorHelper.isNeedCompress) {
                return new File(nptData.getDataSourcePath()) + File.separator + "ScenePreviewImages" + File.separator + fileName;
            } else {
                return getCacheDir(nptData) + File.separator + "ScenePreviewImages" + File.separator + fileName;
            }
        }
    }

	/**
	 * 判断SDCard是否已挂载
	 */
	public static boolean isSDCardExists() {
		return Environment.MEDIA_MOUNTED.equals(
				Environment.getExternalStorageState());
	}

	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * Root of the scan for .npj/.npx projects: the external storage.
	 */
	public static String getScanSDCardPath() {
		return getSDCardPath();
	}

	public static String getScreenShotPath(){
		// Only builds the path; the Edu_platform folder is not created here.
		return getSDCardPath()+File.separator+"Edu_platform/screen_shot.jpg";
	}
	/**
	 * 根据给定路径解出version.txt，读取其中的版本号，读取失败时返回"1"
	 */
	public static String getVersion(String versionPath) {
		// Utils.extractSingleFile places version.txt at the external storage root. That is the
		// same file getNewVersion writes, so the two calls overwrite each other's copy.
		Utils.extractSingleFile(versionPath, "version.txt", getSDCardPath());

		String verLocal = "1";
		File file = new File(getSDCardPath() + File.separator
				+ "version.txt");
		try {
			FileInputStream inputStream = new FileInputStream(file);
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			inputStream.close();
			// The bytes are decoded with the platform default charset and not trimmed, so a
			// trailing newline in the file stays in the returned version.
			verLocal = new String(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return verLocal;
	}
	/**
	 * 从压缩源中解出version.txt，读取其中的版本号，读取失败时返回"1"
	 */
	public static String getNewVersion(ZipInputStream zipSource,int index) {
		// The index is passed on to Utils.extractNewSingleFile along with the stream; the
		// extracted text lands at the same root path that getVersion uses.
		String versionPath = getSDCardPath() + File.separator
				+ "version.txt";
		Utils.extractNewSingleFile(zipSource,index, versionPath);

		String verLocal = "1";
		File file = new File(versionPath);
		try {
			FileInputStream inputStream = new FileInputStream(file);
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			inputStream.close();
			verLocal = new String(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return verLocal;
	}
	/**
	 * Reads version.txt straight from an unpacked project folder with no extraction, returning "1"
	 * when the file is missing or unreadable.
	 */
	public static String getNpjVersion(String npjPath){
		String verLocal = "1";
		File file = new File(npjPath+ File.separator
				+ "version.txt");
		try {
			FileInputStream inputStream = new FileInputStream(file);
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			inputStream.close();
			verLocal = new String(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return verLocal;
	}

	public static String getThumbnailPath(NptData nptData){

		// The thumbnail is a fixed file name, NBview.png, inside getThumbnailDir.
		return getThumbnailDir(nptData)+File.separator+"NBview.png";
	}

    /**
     * Phones keep the thumbnail under creatorDir/name, matching the phone cache folder. Other
     * devices use the storage root with name plus version, for example /storage/emulated/0/Tour3.
     */
    public static String getThumbnailDir(NptData nptData){
        if(ProductType.isPhone()){
            return getCreatorDir() + File.separator + nptData.getName();
        }
        return getSDCardPath()+ File.separator + nptData.getName() + nptData.getVersion();
    }

	/**
	 * Returns the text after the last slash: "a/b/c.png" gives "c.png". With no slash, lastIndexOf
	 * is -1, so the copy starts at 0 and spans the full length, returning the whole string.
	 */
	public static String splitString(String originalStr) {

		int splitIndex = originalStr.lastIndexOf("/");

		char[] charOriginalStr = originalStr.toCharArray();
		return String.copyValueOf(charOriginalStr, (splitIndex + 1), (charOriginalStr.length - splitIndex) - 1);// 将 字符数组
																									// 变成
																									// 字符串
	}

    /**
     * Same slicing as splitString but on the last "?": "v.mp4?id=7" gives "id=7", and a string
     * without "?" comes back whole.
     */
    public static String splitStringPost(String originalStr) {

        int splitIndex = originalStr.lastIndexOf("?");

        char[] charOriginalStr = originalStr.toCharArray();
        return String.copyValueOf(charOriginalStr, (splitIndex + 1), (charOriginalStr.length - splitIndex) - 1);// 将 字符数组
        // 变成
        // 字符串
    }

	/**
	 * On phones with sdCardPath set, this gives
	 * <sdCardPath>/Android/data/com.brisato.creator/BrisatoVRCreator; otherwise <external
	 * storage>/BrisatoVRCreator. The File built here is only used for the permission log.
	 */
	public static String getCreatorDir() {
		if (!TextUtils.isEmpty(sdCardPath) && ProductType.isPhone()) {
		    String packageName = "/Android/data/com.brisato.creator";
			String creatorPath = sdCardPath + packageName;
            File file = new File(creatorPath);
            LogUtil.d("getCreatorDir", "file read = " + file.canRead() + " write = " + file.canWrite());
            return creatorPath + File.separator + CREATOR_DIR;
		}
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + CREATOR_DIR;
	}

    /**
     * The unzip target is the cache folder itself, so isCacheDirExists finds the .npj and .npv
     * files once extraction has finished.
     */
    public static String getUnzipDir(NptData nptData) {
        return getCacheDir(nptData);
    }

    /**
     * Gives creatorDir/RunningTime/name. The RunningTime folder itself is made by creatorCacheDir.
     */
    public static String getRunningTimeDir(NptData nptData) {
        return new File(getCreatorDir() + File.separator + RUNNING_TIME_DIR).getAbsolutePath() + File.separator + nptData.getName();
    }

	/**
	 * Reads two 4-byte little-endian values at offsets 36 and 40 as width and height. Any
	 * exception is printed and {0, 0} is returned, because the array is filled only after both
	 * reads succeed.
	 */
	public static int[] getNtxFileSize(String filePath){
		int[] imageSize = new int[2];
		FileInputStream fileInputStream = null;
		try{
			fileInputStream = new FileInputStream(filePath);
			fileInputStream.skip(36);
			byte[] buffer = new byte[4];
			fileInputStream.read(buffer, 0, 4);

			byte[] temp = new byte[4];
			for (int i = 0; i < 4; i++) {
				// Reversing the bytes lets the shifts below build a little-endian value: stored
				// bytes 00 04 00 00 become 00 00 04 00, giving 1024.
				temp[4 - i - 1] = buffer[i];
			}

			int width = 0x0000;
			width += (temp[0] & 0x000000FF) << 24;
			width += (temp[1] & 0x000000FF) << 16;
			width += (temp[2] & 0x000000FF) << 8;
			width += (temp[3] & 0x000000FF);

			fileInputStream.read(buffer, 0, 4);
			for (int i = 0; i < 4; i++) {
				temp[4 - i - 1] = buffer[i];
			}
			int height = 0x0000;
			height += (temp[0] & 0x000000FF) << 24;
			height += (temp[1] & 0x000000FF) << 16;
			height += (temp[2] & 0x000000FF) << 8;
			height += (temp[3] & 0x000000FF);

			imageSize[0] = width;
			imageSize[1] = height;
		}catch (Exception e){
			e.printStackTrace();
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return imageSize;
	}

	/**
	 * The first argument is taken as an existing base and is not created; each later segment is
	 * created one level at a time with mkdir. foundFolder("/sdcard", "a", "b") creates /sdcard/a
	 * and then /sdcard/a/b and returns "/sdcard/a/b", because File drops the trailing slash. A
	 * single argument returns that path unchanged.
	 */
	public static String foundFolder(String... strings) {
		int len = strings.length;
		String fullPath = strings[0] + "/";
		File file = new File(fullPath);
		for (int i = 1; i < len; i++) {
			fullPath += (strings[i] + "/");
			file = new File(fullPath);
			if (!file.exists()) {
				boolean result = file.mkdir();
				if (result) {
					Log.e("cmcc", "创建文件夹成功 = " + file.getPath());
				} else {
					Log.e("cmcc", "创建文件夹失败 = " + file.getPath());
				}
			} else {
				Log.e("cmcc", "文件夹已存在 = " + file.getPath());
			}
		}

		Log.e("cmcc", "最终文件夹路径 = " + file.getPath());

		return file.getPath();
	}

	/**
	 * Scales by 1024 per unit with pattern "#.00": 1536 gives "1.50KB" and 512 gives "512.00B".
	 * Zero is special-cased as "0B", and the thresholds are 1024, 1048576 and 1073741824 bytes.
	 */
	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (size == 0) {
			fileSizeString = "0B";
		} else if (size < 1024) {
			fileSizeString = df.format((double) size) + "B";
		} else if (size < 1048576) {
			fileSizeString = df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576) + "MB";
        } else {
			fileSizeString = df.format((double) size / 1073741824) + "GB";
        }
		return fileSizeString;
	}

    /**
     * Sums getSize over the list; a null or empty list gives 0.
     */
    public static long getAllSize(List<NptData> nptDataList) {
        long all = 0;
        if (nptDataList != null && nptDataList.size() > 0) {
            int len = nptDataList.size();
            for (int i = 0; i < len; i++) {
                long dataSize = nptDataList.get(i).getSize();
                all += dataSize;
            }
        }
        return all;
    }

	/**
	 * Adds file lengths recursively. A plain file or an unreadable folder gives 0, because
	 * listFiles returns null for them.
	 */
	public static long getFolderSize(File file) {
		long size = 0;
		File[] fileList = file.listFiles();
		if (fileList != null && fileList.length > 0) {
			for (File aFileList : fileList) {
				// 如果下面还有文件
				if (aFileList.isDirectory()) {
					size = size + getFolderSize(aFileList);
				} else {
					size = size + aFileList.length();
				}
			}
		}
		return size;
	}

    /**
     * Both values are held in long before multiplying, so 4096-byte blocks times 1,000,000 blocks
     * gives 4,096,000,000 without int overflow.
     */
    public static long getAvailableStorage(String path) {
        StatFs statFs = new StatFs(path);
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        return blockSize * availableBlocks;
    }

    /**
     * Measures free space on the primary external storage volume and logs it in readable form
     * before returning it.
     */
    public static long getSDCardAvailableSize(){
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        LogUtil.e("sdcard available size: "  + formatFileSize(blockSize * availableBlocks));
        return blockSize * availableBlocks;
    }

    /**
     * Measures free space on whatever volume holds destPath; StatFs needs a path that exists on
     * that volume.
     */
    public static long getOuterSDCardAvailableSize(String destPath){
        File destFile = new File(destPath);
        StatFs statFs = new StatFs(destFile.getPath());
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        LogUtil.e("sdcard outer available size: "  + formatFileSize(blockSize * availableBlocks));
        return blockSize * availableBlocks;
    }

	/**
	 * Differs from getFolderSize for files and empty folders: when listFiles gives null or
	 * nothing, the entry's own length is added, so a plain file counts its size.
	 */
	public static long getDirSize(File file) {
		long size = 0;
		File[] fileList = file.listFiles();
		if (fileList != null && fileList.length > 0) {
			for (File aFileList : fileList) {
				if (aFileList.isFile()) {
					size += aFileList.length();
				} else {
					size += getDirSize(aFileList);
				}
			}
		} else {
			size += file.length();
		}
		return size;
	}

    /**
     * Clears project folders on a new background thread and returns at once, so callers cannot
     * tell when the deletion finishes. Kept names are RunningTime, Stat, CreatorHelper.excludePath
     * and name plus version of each listed project.
     */
    public static void deleteExclude(final List<NptData> nptDataList) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> filterList = new ArrayList<>();
                filterList.add(RUNNING_TIME_DIR);
                filterList.add(STAT_TIME_DIR);

                String excludePath = CreatorHelper.excludePath;
                if (excludePath != null) {
                    filterList.add(excludePath);
                }
                if (nptDataList != null && nptDataList.size() > 0) {
                    for (NptData nptData : nptDataList) {
                        // Name plus version matches the folder naming getCacheDir uses off-phone
                        // for .npt sources.
                        filterList.add(nptData.getName() + nptData.getVersion());
                    }
                }

                LogUtil.e(filterList.toString());
                File file = new File(getCreatorDir());

                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    for (File file1 : files) {
                        // Only subfolders whose names are not in the keep list are removed; loose
                        // files in the creator folder stay.
                        if (!filterList.contains(file1.getName())) {
                            if (file1.isDirectory()) {
                                FileUtils.deleteAllFiles(file1);
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * The phone variant of deleteExclude. It keeps folders by plain project name, matching the
     * phone branch of getCacheDir.
     */
    public static void deletePhoneExclude(final List<NptData> nptDataList) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> filterList = new ArrayList<>();
                filterList.add(RUNNING_TIME_DIR);
                filterList.add(STAT_TIME_DIR);

                String excludePath = CreatorHelper.excludePath;
                if (excludePath != null) {
                    filterList.add(excludePath);
                }
                if (nptDataList != null && nptDataList.size() > 0) {
                    for (NptData nptData : nptDataList) {
                        filterList.add(nptData.getName());
                    }
                }

                LogUtil.e(filterList.toString());
                File file = new File(getCreatorDir());

                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    for (File file1 : files) {
                        if (!filterList.contains(file1.getName())) {
                            if (file1.isDirectory()) {
                                FileUtils.deleteAllFiles(file1);
                            }
                        }
                    }
                }
            }
        }).start();
    }

	/**
	 * Tries to free at least the byte length of the file at path by deleting creator subfolders,
	 * oldest first, skipping RunningTime and Stat. It returns true as soon as the freed total
	 * exceeds that length, and false if the folders run out first.
	 */
	public static boolean releaseSpace(String path) {
		File file = new File(path);
		long size = file.length();
		Logger.d("source size: " + formatFileSize(size));

		File creatorFile = new File(getCreatorDir());
		File[] files = creatorFile.listFiles();
		if (files != null && files.length > 0) {
			// Sorts by lastModified in ascending order, so the oldest folders are deleted first.
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File file1, File file2) {
					if (file2.lastModified() > file1.lastModified()) {
						return -1;
					} else if (file2.lastModified() < file1.lastModified()) {
						return 1;
					} else {
						return 0;
					}
				}
			});

			long releaseSize = 0;
			for (File file1 : files) {
				if (!file1.isFile()) {
					if (!RUNNING_TIME_DIR.equals(file1.getName()) && !STAT_TIME_DIR.equals(file1.getName())) {
						Logger.d(file1.getName() + ", " + formatFileSize(getFolderSize(file1)));
						// Example: with a 100-byte source, a 60-byte folder raises the total to 60
						// and deletion goes on; a following 50-byte folder raises it to 110, which
						// is more than 100, so the method returns true.
						if (size > releaseSize) {
							releaseSize += getFolderSize(file1);
							Logger.e("---------" + file1.getName());
							FileUtils.deleteAllFiles(file1);
							if (releaseSize > size) {
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

    /**
     * Adds up the listed projects' sizes and requires strictly more free space than that total on
     * sdCardPath's volume, or on the primary storage when sdCardPath is empty.
     */
    public static boolean canUnzip(List<NptData> npts) {
        long allSize = 0;
        if (npts != null && npts.size() > 0) {
            int len = npts.size();
            for (int i = 0; i < len; i++) {
                allSize += npts.get(i).getSize();
            }
        }
        long availableStorageSize;
        if (TextUtils.isEmpty(sdCardPath)) {
            availableStorageSize = getSDCardAvailableSize();
        } else {
            availableStorageSize = getOuterSDCardAvailableSize(sdCardPath);
        }
        LogUtil.e("data source size: " + FileUtils.formatFileSize(allSize) + ", outer sdcard available size: " + FileUtils.formatFileSize(availableStorageSize));
        return availableStorageSize > allSize;
    }

	/**
	 * Compares the archive's byte length with free space. isNewOne selects
	 * CreatorHelper.externalSdCardPath, otherwise the primary storage; equal sizes give false.
	 */
	public static boolean canUnzip(boolean isNewOne, String path) {
		File file = new File(path);
		long sourceSize = file.length();

		long availableSize;
		if (isNewOne) {
            availableSize = getAvailableStorage(CreatorHelper.externalSdCardPath);
        } else {
            availableSize = getSDCardAvailableSize();
        }

		LogUtil.e("data source size: " + FileUtils.formatFileSize(sourceSize) + ", external sdcard available size: " + FileUtils.formatFileSize(availableSize));
		return availableSize > sourceSize;
	}

	/**
	 * Primary-storage-only form of canUnzip(boolean, String).
	 */
	public static boolean canUnzip(String path) {
		File file = new File(path);
		long sourceSize = file.length();

		long availableSize = getSDCardAvailableSize();

		LogUtil.e("data source size: " + FileUtils.formatFileSize(sourceSize) + ", sdcard available size: " + FileUtils.formatFileSize(availableSize));
		return availableSize > sourceSize;
	}

	/**
	 * Does nothing unless the Stat folder exists. Otherwise it empties the folder and records
	 * current free bytes as decimal text in fileName.dat, for example "5368709120".
	 */
	public static void checkCacheDirSpace(String fileName) {
		File file = new File(getCreatorDir() + File.separator + STAT_TIME_DIR);
		if (file.exists()) {
			File[] files = file.listFiles();
			if (files != null && files.length > 0) {
				int len = files.length;
				for (int i = 0; i < len; i++) {
					// delete fails on a non-empty subfolder; the false result is only logged.
					boolean result = files[i].delete();
					LogUtil.e("delete " + files[i].getName() + " " + result);
				}
			}

			File runningFile = new File(file, fileName + ".dat");
			try {
				// The value is written only when createNewFile reports a new file, which holds
				// after the loop above has cleared the folder.
				boolean result = runningFile.createNewFile();
				if (result) {
					FileOutputStream outputStream = new FileOutputStream(runningFile);
					String value = "" + getSDCardAvailableSize();
					outputStream.write(value.getBytes());
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates RunningTime under the creator folder when it is missing; getRunningTimeDir and
	 * writeViewResult rely on it.
	 */
	public static void creatorCacheDir() {
		File file = new File(getCreatorDir() + File.separator + RUNNING_TIME_DIR);
		if (!file.exists()) {
			boolean result = file.mkdirs();
			LogUtil.e("create cache dir: " + file.getAbsolutePath() + ", " + result);
		}
	}

	/**
	 * Creates the Stat folder that checkCacheDirSpace writes into, because that method skips all
	 * work when the folder is absent.
	 */
	public static void creatorStatDir() {
		File file = new File(getCreatorDir() + File.separator + STAT_TIME_DIR);
		if (!file.exists()) {
			boolean result = file.mkdirs();
			LogUtil.e("create stat dir: " + file.getAbsolutePath() + ", " + result);
		}
	}

	/**
	 * Keeps only the RunningTime subfolder named after the last segment of runningPath and deletes
	 * every other subfolder there, leaving files alone. For "/x/y/Tour", only RunningTime/Tour
	 * survives. An empty path does nothing.
	 */
	public static void deleteAllFiles(String runningPath) {
        if (!TextUtils.isEmpty(runningPath)) {
            int index = runningPath.lastIndexOf("/");
            String runningFileName = runningPath.substring(index + 1);
            LogUtil.e(runningFileName);
            File creatorDir = new File(getCreatorDir() + File.separator + RUNNING_TIME_DIR);
            if (creatorDir.exists()) {
                File[] files = creatorDir.listFiles();
                if (files != null && files.length > 0) {
                    int len = files.length;
                    for (int i = 0; i < len; i++) {
                        File file = files[i];
                        if (!file.isFile()) {
                            String name = file.getName();
                            if (!runningFileName.equals(name)) {
                                deleteAllFiles(file);
                            }
                        }
                    }
                }
            }
        }
	}

	/**
	 * Deletes depth-first, because File.delete cannot remove a folder that still has entries; each
	 * result is logged rather than thrown.
	 */
	public static void deleteAllFiles(File root) {
		if (root.isFile()) {
			boolean result = root.delete();
			LogUtil.e("delete file: " + root.getAbsolutePath() + ", " + result);
		} else {
			File files[] = root.listFiles();
			if (files != null && files.length > 0) {
				int len = files.length;
				for (int i = 0; i < len; i++) {
					deleteAllFiles(files[i]);
				}
			}
			boolean result = root.delete();
			LogUtil.e("delete dir: " + root.getAbsolutePath() + ", " + result);
		}
	}

    /**
     * Removes a tree like deleteAllFiles(File) but also passes each deleted file's absolute path
     * to Utils.deleteCR with the given context. Results of delete are not checked.
     */
    public static void deleteDir(Context context, File root) {
        File files[] = root.listFiles();
        if (files != null && files.length > 0) {
            int len = files.length;
            for (int i = 0; i < len; i++) {
                File file = files[i];
                if (file.isFile()) {
                    file.delete();
                    Utils.deleteCR(context, file.getAbsolutePath());
                } else {
                    deleteDir(context, file);
                }
            }
        }
        root.delete();
    }

	/**
	 * Each entry is extracted under the name from getFileNameFromExtraData, not checked against
	 * absoluteDir until just before extraction. Entries that would land outside absoluteDir are
	 * logged and skipped. A ZipException on one entry is logged and the loop goes on to the next.
	 */
	public static void unZipFiles(final ZipFile zipArchive,
                                  final String absoluteDir,
                                  final NptManager.UnzipProgressListener unzipProgressListener,
                                  final ProgressMonitor zipProgress) {
		// The charset is set before the archive's headers are read.
		zipArchive.setCharset(Charset.forName("gbk"));
		List<FileHeader> fileHeaders;
		try {
			// Reading headers after setCharset means entry names stored without UTF-8 flags are
			// decoded as GBK.
			fileHeaders = zipArchive.getFileHeaders();
		} catch (ZipException e) {
			Log.e(TAG, "unZipFiles: cannot read file headers", e);
			throw new IllegalStateException("Cannot read zip file headers", e);
		}

		// The controller receives the full header list, is started before the loop and ended after
		// it, so progress covers every entry, including skipped or failed ones.
		final UnzipProgressController controller = new UnzipProgressController(fileHeaders, unzipProgressListener, zipProgress);
		controller.start();

		int length = fileHeaders.size();
        LogUtil.d("unZipFiles", " fileHeaderList count = " + length);
		for (int i = 0; i < length; i++) {
			String extractedFileName = getFileNameFromExtraData(fileHeaders.get(i));
            LogUtil.d("unZipFiles", " extractedFile name = " + extractedFileName);

			try {
				// The controller is told the index before the directory check, so skipped entries
				// still count toward progress. When no header list is available, an
				// IllegalStateException is thrown before the controller starts.
				controller.updateIndex(i, fileHeaders.get(i));
				if (!isEntryInsideDir(absoluteDir, extractedFileName)) {
					Log.e(TAG, "unZipFiles: entry outside target dir: " + extractedFileName);
					continue;
				}
				// The third argument replaces the stored entry name, so the file is written under
				// the name decoded by getFileNameFromExtraData.
				zipArchive.extractFile(fileHeaders.get(i), absoluteDir, extractedFileName);
			} catch (ZipException e) {
				Log.e(TAG, "unZipFiles: ", e);
			}
		}

		controller.end();
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. A null name or an
	 * IOException while resolving gives false.
	 */
	private static boolean isEntryInsideDir(String baseDir, String entryName) {
		if (entryName == null) {
			return false;
		}
		try {
			String basePath = new File(baseDir).getCanonicalPath();
			String entryPath = new File(basePath, entryName).getCanonicalPath();
			// The separator in the prefix stops a sibling folder from matching: with base
			// /data/out, /data/out2/x fails, while /data/out/x passes.
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return entryPath.equals(basePath) || entryPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Looks for an extra-data record whose header equals 28789 and takes the name from its data bytes,
	 * starting at index 5 and running to the end, decoded as UTF-8. The get and getInt calls only
	 * advance the buffer so that remaining equals length minus 5. A d shorter than 5 bytes throws
	 * BufferUnderflowException. When no record matches, the header's file name is returned.
	 */
	public static String getFileNameFromExtraData(FileHeader fileHeader) {
		List<ExtraDataRecord> extraDataRecords = fileHeader.getExtraDataRecords();
		if (extraDataRecords != null) {
			for (ExtraDataRecord extraDataRecord : extraDataRecords) {
				if (extraDataRecord.getHeader() == 28789) {
					byte[] data = extraDataRecord.getData();
					ByteBuffer buffer = ByteBuffer.wrap(data);
					// skip the version byte and the CRC32 before the UTF-8 name
					buffer.get();
					buffer.getInt();
					int remaining = buffer.remaining();

					return new String(data, 5, remaining, StandardCharsets.UTF_8);
				}
			}
		}
		return fileHeader.getFileName();
	}

	/**
	 * Overwrites RunningTime/result.dat with the decimal text of result, for example "1". If
	 * RunningTime is missing, createNewFile throws an IOException, which is printed, and nothing
	 * is written.
	 */
	public static void writeViewResult(int result) {
		File file = new File(FileUtils.getCreatorDir() + File.separator + RUNNING_TIME_DIR);
		File resultFile = new File(file, "result.dat");
		try {

			if (!resultFile.exists()) {
				boolean create = resultFile.createNewFile();
				LogUtil.e("create view result file: " + create);
			}

			FileOutputStream fileOutputStream = new FileOutputStream(resultFile, false);
			String toWrite = result + "";
			fileOutputStream.write(toWrite.getBytes());
			fileOutputStream.close();
			LogUtil.e("write view result file: " + result);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A plain prefix check on the text: any path starting with "http" passes, which already
	 * includes "https".
	 */
	public static boolean isOnlineResource(String path) {
		return path != null && (path.startsWith("http") || path.startsWith("https"));
	}

    public static boolean isLiveResource(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        Uri uri = Uri.parse(path);
        String uriPath = uri.getPath();
        Log.d("Live", "path = " + uriPath);
        if (uriPath == null) {
            // When Uri gives no path, the query is cut off by hand, so the suffix is taken from
            // the text before the first "?".
            int end = path.indexOf("?");
            if (end != -1) {
                uriPath = path.substring(0, end);
            }
        }

        if (uriPath != null) {
            int i = uriPath.lastIndexOf(".");
            if (i != -1) {
                String suffix = uriPath.substring(i + 1);
                Log.d("Live", "suffix = " + suffix);
                if ("flv".equalsIgnoreCase(suffix) ||
                        "m3u8".equalsIgnoreCase(suffix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns false when the path does not exist or an exception is thrown; otherwise it returns
     * true once delete has been called, without checking its result.
     */
    public static boolean deleteFile(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                return false;
            }
            file.delete();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 判断是否是3d模型
     */
    public static boolean isModel(String fileName) {
        // In local mode the extension after the last dot is matched case-insensitively, so
        // "car.OBJ" counts. The other branch uses a case-sensitive endsWith on the raw name, with
        // no dot required.
        if (Constants.TAG_ISLOCAL) {
            String[] ss = fileName.split("\\.");
            int length = ss.length;
            if (length >= 2) {
                String s = ss[length - 1];
                if (s.equalsIgnoreCase("obj")) {
                    return true;
                } else if (s.equalsIgnoreCase("nsm")) {
                    return true;
                } else if (s.equalsIgnoreCase("fbx")) {
                    return true;
                }
            }
            return false;
        }

        if (TextUtils.isEmpty(fileName)) {
            return false;
        }

        if (!fileName.endsWith("obj") && !fileName.endsWith("nsm") && !fileName.endsWith("fbx")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 判断图片是否是动态图
     */
    public static boolean isGIF(String fileName) {
        // Local mode matches a final "gif" extension in any case. Otherwise the value_isCMCC flag
        // allows ".gif" anywhere in the text, such as "a.gif?x=1", and the default requires the
        // name to end with lowercase "gif".
        if (Constants.TAG_ISLOCAL) {
            String[] ss = fileName.split("\\.");
            int length = ss.length;
            if (length >= 2) {
                String s = ss[length - 1];
                if (s.equalsIgnoreCase("gif")) {
                    return true;
                }
            }
            return false;
        }

        if (TextUtils.isEmpty(fileName)) {
            return false;
        } else {
            if (Constants.value_isCMCC) {
                return fileName.contains(".gif");
            }
            return fileName.endsWith("gif");
        }
    }

    /**
     * A strict, case-sensitive check: "a.GIF" or "a.gif?x=1" give false.
     */
    public static boolean isGif(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return false;
        } else {
            return imageUrl.endsWith(".gif");
        }
    }

    /**
     * 判断文件扩展名是否为webp
     */
    public static boolean isWebp(String fileName) {
        // split drops trailing empty strings, so "a." or a name without a dot gives fewer than two
        // parts and returns false; "a.WEBP" gives true.
        if(TextUtils.isEmpty(fileName)) {
            return false;
        } else {
            String[] ss = fileName.split("\\.");
            int length = ss.length;
            if (length >= 2) {
                String s = ss[length - 1];
                if (s.equalsIgnoreCase("webp")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads only the first four bytes, big-endian unless isLittleEndian is set. For example, {00,
     * 04, 00, 00} gives 1024 little-endian and 262144 big-endian. Fewer than four bytes throws
     * BufferUnderflowException.
     */
    public static int bytesToInt(byte[] bytes, boolean isLittleEndian) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        if (isLittleEndian) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
        }
        return buffer.getInt();
    }

    /**
     * Uses the same layout as the path-based getNtxFileSize, but reads the bytes through
     * FileLoader at the recorded offset and length. A null info object or null bytes leaves {0,
     * 0}.
     */
    public static int[] getNtxFileSize(BaseData.FilePositionInfo filePositionInfo) {
        int[] size = new int[2];
        if (filePositionInfo != null) {
            byte[] bytes = FileLoader.getInstance().read(filePositionInfo.getOffset(), filePositionInfo.getLength());
            byte[] header = new byte[4];
            if (bytes != null) {
                // The copy needs at least 44 bytes; a shorter range makes System.arraycopy throw
                // IndexOutOfBoundsException.
                System.arraycopy(bytes, 36, header, 0, 4);
                int width = FileUtils.bytesToInt(header, true);

                System.arraycopy(bytes, 40, header, 0, 4);
                int height = FileUtils.bytesToInt(header, true);

                size[0] = width;
                size[1] = height;
            }
        }

        return size;
    }
}
