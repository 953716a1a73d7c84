/*
 * Static helpers used across the SDK. The GL helpers must run on a thread with a current GL
 * context; each binds its object and configures it, and all except createOESTextureID unbind
 * before returning the new id. createTextureID and createRenderBuffer, called with matching sizes,
 * give the ids that createFrameBuffer attaches as colour and depth. The file and media helpers log
 * failures and return false, null or an empty array instead of throwing.
 */
package com.brisato.lib.vr;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import com.brisato.service.BrisatoService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GL helpers (textures, frame and render buffers, errors), bitmaps and files, and small checks of
 * the device.
 */
public class NVRUtils {
    public static final String TAG = NVRLog.LOG_TAG;
    /**
     * Gates printArray only; the error logs here always run.
     */
    public static boolean DEBUG = false;

    /** The grid texture: a plain placeholder PNG of 7252 bytes, a class-path resource beside this class. */
    public static final byte[] GRID_TEXTURE_PNG = readResource("grid_texture.png");

    /** Euler angle change, in radians, above which the head counts as moved. */
    public static final float DATA_CHANGE_THRESHOLD = 0.01f;

    /**
     * Resolves name relative to this class's package. A missing resource makes getResourceAsStream
     * return null, and the NullPointerException from read is caught as well, so every failure logs
     * and returns an empty array.
     */
    public static byte[] readResource(String name) {
        try (InputStream in = NVRUtils.class.getResourceAsStream(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            Log.e(TAG, "cannot read " + name + ": " + e);
            return new byte[0];
        }
    }

    /** Uploads the bitmap as a new 2D texture (linear, clamped) and recycles it when asked. */
    public static int initTexture(Bitmap bitmap, boolean recycle) {
        // The target binding stays changed until the unbind below; the texture id comes from GL
        // and is 0 only if generation failed.
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Uploads level 0 only, with no mipmaps, which is why the min filter must be a non-mipmap
        // mode such as LINEAR for the texture to be complete.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // Resets the 2D binding to 0 so that later texture calls cannot alter this texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // After recycling, the caller must not use the bitmap again; only the GL copy remains.
        if (recycle) {
            bitmap.recycle();
        }
        return textures[0];
    }

    /** The gaze: a filled circle of the given colour (components 0..1) on a transparent square. */
    public static Bitmap getGazeBmp(float r, float g, float b) {
        // The radius is size / 2 - 1, which is 31 px, so the anti-aliased edge stays inside the 64
        // px square.
        int size = 64;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Components are multiplied by 255 and truncated, so 0.5 gives 127.
        paint.setColor(Color.rgb((int) (r * 255), (int) (g * 255), (int) (b * 255)));
        new Canvas(bitmap).drawCircle(size / 2f, size / 2f, size / 2f - 1, paint);
        return bitmap;
    }

    /**
     * Makes an external OES texture, which gets its images from a stream rather than an upload, so
     * no storage is allocated; unlike the other helpers it is left bound on return.
     */
    public static int createOESTextureID() {
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return texture[0];
    }

    /** An empty RGBA texture of the size, to render into. */
    public static int createTextureID(int width, int height) {
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        // A null pixel buffer allocates storage without data, so the contents are undefined until
        // something is rendered into it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return texture[0];
    }

    /** A 16-bit depth render buffer of the size. */
    public static int createRenderBuffer(int width, int height) {
        int[] buffer = new int[1];
        GLES20.glGenRenderbuffers(1, buffer, 0);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, buffer[0]);
        // 16-bit depth with no stencil; the size should match the colour texture it is paired with
        // in createFrameBuffer.
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
        return buffer[0];
    }

    /** A frame buffer with the texture as colour and the render buffer as depth. */
    public static int createFrameBuffer(int textureId, int depthRenderBuffer) {
        int[] frameBuffer = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        // Completeness is not checked here; callers that need it must query
        // glCheckFramebufferStatus.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER,
                depthRenderBuffer);
        // Rebinds the default frame buffer so that later drawing does not land in the new one.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return frameBuffer[0];
    }

    public static void checkGLError(String op) {
        int error;
        // glGetError returns one queued flag per call, so looping drains them all and logs each;
        // the method never throws.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError " + error);
        }
    }

    /** major, minor, release of a GL_VERSION string such as "OpenGL ES 3.2 V@415.0"; 0 where absent. */
    public static int[] parseGLVersion(String version) {
        int[] result = new int[3];
        if (version == null) {
            return result;
        }
        Matcher m = Pattern.compile("(\\d+)\\.(\\d+)(?:\\.(\\d+))?").matcher(version);
        // With no match, all three values stay 0.
        if (m.find()) {
            result[0] = Integer.parseInt(m.group(1));
            result[1] = Integer.parseInt(m.group(2));
            result[2] = m.group(3) != null ? Integer.parseInt(m.group(3)) : 0;
        }
        return result;
    }

    /** Writes the bitmap as PNG, making the folders; false on failure. */
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        File file = new File(path);
        File parent = file.getParentFile();
        // A failed mkdirs is not checked; opening the stream below then throws, and the method
        // returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // The quality of 100 has no effect on lossless PNG.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Log.e(TAG, "saveBitmap " + path + " failed: " + e);
            return false;
        }
    }

    public static void printArray(String name, float[] data) {
        if (DEBUG) {
            Log.d(TAG, name + " " + Arrays.toString(data));
        }
    }

    /** Whether any value differs from the last one by more than the threshold. */
    public static boolean checkDataChanged(float[] last, float[] current) {
        // Only the first min(length) elements are compared, and a null array throws. Example: last
        // {0, 0, 0} and current {0.005, 0.02, 0} return true at index 1.
        for (int i = 0; i < Math.min(last.length, current.length); i++) {
            if (Math.abs(last[i] - current[i]) > DATA_CHANGE_THRESHOLD) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasCamera(Context context) {
        // FEATURE_CAMERA_ANY covers front, back and external cameras.
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static boolean isBrisatoOS(Context context) {
        return BrisatoService.isBrisatoOS(context);
    }

    public static boolean isMainThread() {
        // True only on the main thread; a thread without a looper gives null here, and so false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static int getAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** Copies the asset folder (recursively) into the destination folder; false on failure. */
    public static boolean copyAssetsToSDCard(Context context, String assetPath, String destFolder) {
        try {
            String[] names = context.getAssets().list(assetPath);
            // An empty or null listing is treated as a single file and copied byte by byte.
            if (names == null || names.length == 0) {
                File dest = new File(destFolder);
                if (dest.getParentFile() != null) {
                    dest.getParentFile().mkdirs();
                }
                try (InputStream in = context.getAssets().open(assetPath); OutputStream out = new FileOutputStream(dest)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                return true;
            }
            // For a folder, creates the destination and recurses into each entry, joining asset
            // paths with / and file paths with the platform separator; the first failing entry
            // stops the copy and leaves the files already written in place.
            new File(destFolder).mkdirs();
            for (String name : names) {
                if (!copyAssetsToSDCard(context, assetPath + "/" + name, destFolder + File.separator + name)) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            // Any IO error at this level lands here and returns false to the caller, including to
            // a recursive parent.
            Log.e(TAG, "copyAssetsToSDCard " + assetPath + " failed: " + e);
            return false;
        }
    }

    /** The first frame of the video, null when it cannot be read. */
    public static Bitmap getVideoThumbnail(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            return retriever.getFrameAtTime();
        } catch (Exception e) {
            Log.e(TAG, "getVideoThumbnail " + videoPath + " failed: " + e);
            return null;
        } finally {
            // release runs on both success and failure, and its own errors are swallowed so they
            // cannot replace the returned value.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
