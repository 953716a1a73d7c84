/*
 * Both sampled decoders make two passes: one reads only the image size into the options, and the
 * second decodes with the power-of-two sample size chosen from it. The drawable and asset helpers
 * return a Bitmap or null and keep no state.
 */
package x.core.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap decoding: sampled down to about the requested size, from drawables and from assets.
 */
public class BitmapUtil {

    /**
     * The largest power of two that keeps the image at least reqWidth x reqHeight.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        // Only when a side exceeds the request; an image already within it keeps 1 and is never
        // scaled up.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // With a 4000x3000 image and a 1000x750 request, the halves are 2000x1500. Size 1
            // passes and becomes 2; 2 passes (1000 and 750) and becomes 4; at 4 the width half is
            // 500 < 1000, so the loop stops. The result is 4, which decodes to 1000x750.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass fills outWidth and outHeight without decoding pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // This must be reset, or the second call would again return no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A BitmapDrawable's own bitmap is returned directly, with no copy made here, so the
        // caller shares it with the drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable with no intrinsic size reports -1 (a ColorDrawable, for example), and
        // Math.max turns that into a 1x1 bitmap.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw paints into the drawable's bounds, so they are set to the whole bitmap first.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * An image from the assets, or null when it cannot be read.
     */
    public static Bitmap getImageFromAssetsFile(Resources res, String fileName) {
        InputStream in = null;
        try {
            in = res.getAssets().open(fileName);
            // A readable asset that is not an image gives null from decodeStream, with nothing
            // logged.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            XLog.logErrorInfo("read assets image failed: " + fileName);
            return null;
        } finally {
            if (in != null) {
                try {
                    // Close errors are ignored; the result has already been decoded.
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
