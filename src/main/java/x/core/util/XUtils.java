/*
 * Stateless static helpers: reflection access to system properties, existence checks for assets
 * and storage files, package launch intents, bitmap scaling, bordered rectangle bitmaps and
 * quadratic Bezier sampling. The rectangle builders always allocate a new ARGB_8888 bitmap. None
 * of the methods keeps state between calls.
 */
package x.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;

import com.google.vrtoolkit.cardboard.sensors.internal.Vector3d;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

/**
 * Static helpers: system properties, file checks, launch intents, bitmaps and curves.
 */
public class XUtils {

    /**
     * Reads android.os.SystemProperties through reflection; any failure gives defaultValue.
     */
    public static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            // The class is not in the public SDK, so it is reached by name.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // get is static, so invoke ignores its first argument.
            value = (String) get.invoke(c, key, defaultValue);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Sets android.os.SystemProperties through reflection; failures are ignored.
     */
    public static void setSystemProperty(String key, String value) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method set = c.getMethod("set", String.class, String.class);
            // Exceptions thrown inside set arrive wrapped as InvocationTargetException and are
            // dropped with the rest.
            set.invoke(c, key, value);
        } catch (Exception e) {
        }
    }

    public static boolean isAndroid10() {
        // API level 29 is Android 10; later versions also return true.
        return Build.VERSION.SDK_INT >= 29;
    }

    public static boolean isAssetsFileExists(String fileName, AssetManager assetManager) {
        if (fileName == null || assetManager == null) {
            return false;
        }
        try {
            // Opening the asset is the existence test, and the stream is closed at once. A name
            // that cannot be opened, such as an asset directory, gives false.
            InputStream in = assetManager.open(fileName);
            in.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isStorageFileResource(String path) {
        // False for directories and missing paths.
        return path != null && new File(path).isFile();
    }

    /**
     * The launch intent of an installed package, or null.
     */
    public static Intent getAppIntent(Context context, String packageName) {
        // getLaunchIntentForPackage gives null when the package is absent or has no launcher
        // entry.
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    /**
     * Scales a bitmap to the given size (null stays null).
     */
    public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        if (bm == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // The float cast avoids integer division (100 / 200 would be 0). The axes scale
        // separately, so 200x100 to 100x100 uses 0.5 and 1.0 and changes the aspect ratio. The
        // last argument turns filtering on.
        matrix.postScale((float) newWidth / bm.getWidth(), (float) newHeight / bm.getHeight());
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }

    /**
     * A bitmap of (width + 2 strokeWidth) x (height + 2 strokeWidth) showing the image with a
     * stroked border.
     */
    public static Bitmap generateRectangleBitmap(Bitmap image, int width, int height, int strokeColor, int strokeWidth) {
        // 100x50 with stroke 4 gives a 108x58 bitmap. The image is drawn unscaled at (4, 4), so
        // anything larger than width x height is cut off.
        Bitmap bitmap = Bitmap.createBitmap(width + strokeWidth * 2, height + strokeWidth * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (image != null) {
            canvas.drawBitmap(image, strokeWidth, strokeWidth, null);
        }
        drawStroke(canvas, width, height, strokeColor, strokeWidth);
        return bitmap;
    }

    /**
     * A bitmap of (width + 2 strokeWidth) x (height + 2 strokeWidth) filled with the background
     * colour and a stroked border.
     */
    public static Bitmap generateRectangleBitmap(int width, int height, int backgroundColor, int strokeColor, int strokeWidth) {
        Bitmap bitmap = Bitmap.createBitmap(width + strokeWidth * 2, height + strokeWidth * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);
        drawStroke(canvas, width, height, strokeColor, strokeWidth);
        return bitmap;
    }

    private static void drawStroke(Canvas canvas, int width, int height, int strokeColor, int strokeWidth) {
        // A zero or negative width leaves the bitmap without a border.
        if (strokeWidth <= 0) {
            return;
        }
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        // A stroke is centred on its path, so insetting by half keeps it inside. Stroke 4 on
        // 108x58 draws the rectangle (2, 2) to (106, 56), covering 4 pixels at each edge.
        float half = strokeWidth / 2f;
        canvas.drawRect(half, half, width + strokeWidth * 2 - half, height + strokeWidth * 2 - half, paint);
    }

    /**
     * Points of the quadratic Bezier curve from start to end with the given control point,
     * segment + 1 points as x, y, z triples.
     */
    public static float[] Bezier(Vector3d start, Vector3d control, Vector3d end, int segment) {
        // segment + 1 points of three floats each. With segment 0 the single t is 0/0, so every
        // value is NaN.
        float[] result = new float[(segment + 1) * 3];
        for (int i = 0; i <= segment; i++) {
            // With segment 2, t is 0, 0.5 and 1. The first point is exactly start, the last
            // exactly end, and the middle point is 0.25 start + 0.5 control + 0.25 end.
            double t = (double) i / segment;
            // The three weights always sum to 1.
            double a = (1 - t) * (1 - t);
            double b = 2 * t * (1 - t);
            double c = t * t;
            result[i * 3] = (float) (a * start.x + b * control.x + c * end.x);
            result[i * 3 + 1] = (float) (a * start.y + b * control.y + c * end.y);
            result[i * 3 + 2] = (float) (a * start.z + b * control.z + c * end.z);
        }
        return result;
    }
}
