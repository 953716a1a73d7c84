/*
 * Static helpers called by the scenes for geometry, generated and decoded bitmaps, text layout,
 * MD5 digests, version and time strings, zip entries and device facts. The class keeps no state of
 * its own. Geometry reads Constants and the screen size held in CalculateUtils. Text measuring and
 * drawing both go through the private textPaint and layout pair, so a measured height matches the
 * drawn bitmap. Both digest methods share messageDigest and toHex. Most I/O, zip and system
 * failures are logged and turned into null, an empty string or no action rather than thrown.
 */
package com.brisato.creator.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;

import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.Vec2;
import com.brisato.creator.data.Vec3;
import com.brisato.interaction.NVRAction;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Locale;

import x.core.manager.ControlManager;
import x.core.ui.XBaseScene;
import x.core.util.XUtils;
import x.core.util.XVec3;

/**
 * Helpers shared by the scenes: sphere and screen geometry, generated bitmaps, text measuring,
 * digests, versions, zip entries and device facts.
 */
public class Utils {

    public static final String TAG = "Utils";

    /** Field of view of the phone camera, in degrees (vertical). */
    public static final float PHONE_FOV = 90f;

    /** Smallest size, in design pixels (50 per scene unit), a scaled hotspot may shrink to. */
    public static final float MIN_SCALE_SIZE = 50f;

    // ---------------------------------------------------------------- geometry

    /**
     * Point on a sphere of the given radius around the viewer. angleX is the horizontal angle in
     * degrees where 90 is straight ahead (-z) and larger angles turn right (+x); angleY is the
     * elevation in degrees, positive up.
     */
    public static Vec3 getSpherePoint(float angleX, float angleY, float radius) {
        // The elevation scales the horizontal circle by cos(lat). Example: angleX 180, angleY 0,
        // radius 10 gives cos(lon) = -1, so the point is (10, 0, 0), straight to the right.
        double lon = Math.toRadians(angleX);
        double lat = Math.toRadians(angleY);
        float x = (float) (-radius * Math.cos(lat) * Math.cos(lon));
        float y = (float) (radius * Math.sin(lat));
        float z = (float) (-radius * Math.cos(lat) * Math.sin(lon));
        return new Vec3(x, y, z);
    }

    /**
     * Maps a stored position (x -180..180 degrees, y 90..-90 degrees, 0/0 in the middle) to
     * screen coordinates of a width x height plane whose origin is its top left corner.
     */
    public static Vec2 getScreenCoord(HotPotData.Vec2 position, float width, float height) {
        return toScreen(position.getMX(), position.getMY(), width, height);
    }

    public static Vec2 getScreenCoord(HotPotData.Vec2 position) {
        return getScreenCoord(position, Constants.VIDEO_WIDTH, Constants.VIDEO_HEIGHT);
    }

    public static Vec2 getScreenCoord(Vec2 position) {
        return toScreen(position.getX(), position.getY(), Constants.VIDEO_WIDTH, Constants.VIDEO_HEIGHT);
    }

    private static Vec2 toScreen(float x, float y, float width, float height) {
        // Example: x 90, y 45 on a 3840 x 1920 plane gives (0.75 * 3840, 0.25 * 1920) = (2880,
        // 480).
        return new Vec2((x / 360f + 0.5f) * width, (0.5f - y / 180f) * height);
    }

    /**
     * A corner of a trigger area on the 2D video plane, centred on the plane with y up (z = 0).
     */
    public static Vec3 getDragArea2D(HotPotData.Vec2 position) {
        Vec2 screen = getScreenCoord(position);
        // Moves the origin to the plane's centre and flips y, so the top left screen corner
        // becomes (-VIDEO_WIDTH / 2, VIDEO_HEIGHT / 2).
        return new Vec3(screen.getX() - Constants.VIDEO_WIDTH / 2f, Constants.VIDEO_HEIGHT / 2f - screen.getY(), 0);
    }

    /**
     * Whether the line of sight from the viewer (origin) through (x, y, z) passes through the
     * parallelogram spanned by leftTop, leftBottom and rightTop.
     */
    public static boolean isAreaIn(Vec3 leftTop, Vec3 leftBottom, Vec3 rightTop, float x, float y, float z) {
        float[] o = {leftTop.getX(), leftTop.getY(), leftTop.getZ()};
        float[] u = {rightTop.getX() - o[0], rightTop.getY() - o[1], rightTop.getZ() - o[2]};
        float[] v = {leftBottom.getX() - o[0], leftBottom.getY() - o[1], leftBottom.getZ() - o[2]};
        // u runs along the top edge and v down the left edge from leftTop; their cross product is
        // the plane's normal.
        float[] n = cross(u, v);
        float[] d = {x, y, z};
        float denominator = dot(n, d);
        // A zero n·d means the line of sight is parallel to the plane and never meets it.
        if (denominator == 0) {
            return false;
        }
        // Solving n·(d t - o) = 0 gives the distance t along the ray. A t of 0 or less means the
        // plane lies at or behind the viewer.
        float t = dot(n, o) / denominator;
        if (t <= 0) {
            return false;
        }
        float[] w = {d[0] * t - o[0], d[1] * t - o[1], d[2] * t - o[2]};
        // a and b are the hit point's projections onto u and v, as fractions of each edge's
        // length. The test is strict, so a hit exactly on an edge counts as outside.
        float a = dot(w, u) / dot(u, u);
        float b = dot(w, v) / dot(v, v);
        return a > 0 && a < 1 && b > 0 && b < 1;
    }

    private static float[] cross(float[] a, float[] b) {
        return new float[]{a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }

    private static float dot(float[] a, float[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    /**
     * Angle in degrees (0..180) between axis and the direction from center to point.
     */
    public static float getAngle(XVec3 axis, XVec3 point, float[] center) {
        // center is read as at least three floats in x, y, z order.
        float[] a = {axis.m_X, axis.m_Y, axis.m_Z};
        float[] p = {point.m_X - center[0], point.m_Y - center[1], point.m_Z - center[2]};
        double length = Math.sqrt(dot(a, a)) * Math.sqrt(dot(p, p));
        // A zero-length axis, or a point at the centre, has no direction, so 0 is returned instead
        // of dividing by zero.
        if (length == 0) {
            return 0;
        }
        // Clamping stops rounding error from pushing the cosine outside -1..1, where acos would
        // give NaN. Example: axis (0, 0, -1) and point (1, 0, 0) around the origin give cos 0, so
        // 90 degrees.
        double cos = Math.max(-1, Math.min(1, dot(a, p) / length));
        return (float) Math.toDegrees(Math.acos(cos));
    }

    /**
     * Visible height of the phone camera at depth z; the camera sits at -CENTER_Z looking at -z.
     */
    public static float getMaxHeight(float z) {
        // This is the distance from the camera to depth z. With the 90 degree field of view, tan
        // 45 is 1, so a plane 5 units away shows 10 units of height.
        float distance = -Constants.CENTER_Z - z;
        return (float) (2 * distance * Math.tan(Math.toRadians(PHONE_FOV / 2)));
    }

    /**
     * Visible width for a visible height, from the screen's aspect ratio.
     */
    public static float getMaxWidthByHeight(float height) {
        // While CalculateUtils holds no positive screen height, the video aspect ratio is used
        // instead, which also avoids dividing by zero.
        if (CalculateUtils.screenHeight <= 0) {
            return height * Constants.VIDEO_WIDTH / Constants.VIDEO_HEIGHT;
        }
        return height * CalculateUtils.screenWidth / CalculateUtils.screenHeight;
    }

    /**
     * Smallest scale at which the longer side of a width x height hotspot (design pixels) is still
     * MIN_SCALE_SIZE; never more than 1.
     */
    public static float getMinScale(float width, float height) {
        float max = Math.max(width, height);
        // A size of zero or less has nothing to shrink and keeps full scale.
        if (max <= 0) {
            return 1f;
        }
        // Example: 200 x 100 gives 50 / 200 = 0.25. 40 x 30 gives 1.25, capped at 1, so an item
        // already smaller than MIN_SCALE_SIZE is not enlarged.
        return Math.min(1f, MIN_SCALE_SIZE / max);
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive results to the nearest pixel: 10.3 dp at
        // density 2 gives 20.6 + 0.5, truncated to 21.
        return (int) (dpValue * scale + 0.5f);
    }

    // ---------------------------------------------------------------- bitmaps

    public static Bitmap generateRoundBitmap(int width, int height, int color, int radius) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // radius is used on both corner axes. Pixels outside the rounded corners stay transparent,
        // as in any newly created ARGB bitmap.
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        return bitmap;
    }

    public static Bitmap getRoundBitmap(int width, int height, int color, int radius) {
        return generateRoundBitmap(width, height, color, radius);
    }

    public static Bitmap generateRoundRectBitmap(int width, int height, int color, int radius) {
        return generateRoundBitmap(width, height, color, radius);
    }

    /**
     * A filled rectangle with a one-pixel transparent edge, so that a stretched texture does not
     * smear its border.
     */
    public static Bitmap generateBitmap(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(color);
        // Example: a 4 x 4 bitmap is filled at pixels 1..2 in each direction, leaving rows and
        // columns 0 and 3 transparent.
        canvas.drawRect(1, 1, width - 1, height - 1, paint);
        return bitmap;
    }

    public static Bitmap generateBitmapNoEdge(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Fills every pixel, edge included, without any drawing pass.
        bitmap.eraseColor(color);
        return bitmap;
    }

    public static Bitmap generateCircleOvalBitmap(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawOval(new RectF(0, 0, width, height), paint);
        return bitmap;
    }

    /**
     * A rectangle filled with fillColor inside a two-pixel edge of edgeColor.
     */
    public static Bitmap getBitmapWithEdge(int width, int height, int fillColor, int edgeColor) {
        // Painting the whole bitmap in edgeColor and then the inset fill over it leaves exactly
        // two pixels of edge per side. A width or height of 4 or less leaves only edge.
        Bitmap bitmap = generateBitmapNoEdge(width, height, edgeColor);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(fillColor);
        canvas.drawRect(2, 2, width - 2, height - 2, paint);
        return bitmap;
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The rounded rectangle is drawn first as a mask. SRC_IN then keeps the source only where
        // the mask is opaque, so the order of these two draws matters.
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The paint keeps its anti-alias flag, so corner pixels keep partial alpha. The input
        // bitmap is not drawn into and stays the caller's.
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public static Bitmap getRoundCornerBitmap(Bitmap bitmap, int radius) {
        return getRoundedCornerBitmap(bitmap, radius);
    }

    /**
     * Decodes an image file scaled into a width x height bitmap that keeps a one-pixel transparent
     * edge. Returns null when the file cannot be decoded.
     */
    public static Bitmap decodeStreamWithEdge(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass only fills outWidth and outHeight, so the full-size image is never
        // decoded.
        BitmapFactory.decodeFile(path, options);
        // For an unreadable file the bounds are -1. getRatioSize then returns 1, and the second
        // decode returns null.
        options.inSampleSize = getRatioSize(width, height, options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        Bitmap source = BitmapFactory.decodeFile(path, options);
        if (source == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The sampled image is stretched with bitmap filtering into the inset rectangle, so a
        // transparent one-pixel frame remains, as in generateBitmap.
        canvas.drawBitmap(source, null, new Rect(1, 1, width - 1, height - 1), new Paint(Paint.FILTER_BITMAP_FLAG));
        // source is only an intermediate and is recycled here; the caller gets the new bitmap.
        source.recycle();
        return bitmap;
    }

    public static Bitmap getImageBitmap(String path) {
        // Full-size decode with no sampling; null when the file cannot be decoded.
        return BitmapFactory.decodeFile(path);
    }

    /**
     * The largest power-of-two sample size that keeps the decoded image at least reqWidth x
     * reqHeight.
     */
    public static int getRatioSize(int reqWidth, int reqHeight, int outWidth, int outHeight) {
        int inSampleSize = 1;
        // A requested size of zero or less keeps full resolution.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        // Doubles while the next halving still meets both sizes. A 4000 x 3000 image for 1000 x
        // 700 accepts 2 (2000 x 1500) and 4 (1000 x 750), fails at 8 (500 x 375) and returns 4.
        while (outWidth / (inSampleSize * 2) >= reqWidth && outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * [width, height] of an image: read from the GIF header, else from the decoder's bounds;
     * null when neither knows the data.
     */
    public static int[] getGifImageSize(byte[] data) {
        if (data == null) {
            return null;
        }
        // Bytes 6..9 of a GIF hold the logical screen width and height, each 16 bits
        // little-endian. The length check makes index 9 readable.
        if (FileUtils.isGifHeader(data, data.length) && data.length >= 10) {
            // Example: bytes 6 and 7 of 0x80 and 0x02 give 0x80 | 0x200 = 640. Masking with 0xFF
            // stops a Java byte's sign bit from spreading.
            int width = (data[6] & 0xFF) | (data[7] & 0xFF) << 8;
            int height = (data[8] & 0xFF) | (data[9] & 0xFF) << 8;
            return new int[]{width, height};
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Data that is not a GIF, or too short, goes to a bounds-only decode, which reports other
        // image formats without allocating pixels. A failed decode leaves non-positive bounds, and
        // null is returned.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    public static int[] getGifImageSize(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        // Only the first 10 bytes are read, enough for the GIF size fields, and the stream is
        // closed before any fallback decode.
        try (InputStream is = new FileInputStream(path)) {
            byte[] header = new byte[10];
            int read = FileUtils.read(is, header, 0, header.length);
            // A short read or a non-GIF header falls through to the decoder, which opens the file
            // again. An I/O error returns null without that fallback.
            if (read == header.length && FileUtils.isGifHeader(header, read)) {
                return getGifImageSize(header);
            }
        } catch (IOException e) {
            LogUtil.e("getGifImageSize: " + e);
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    // ---------------------------------------------------------------- text

    public static float measureText(String text, float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return paint.measureText(text);
    }

    /**
     * [width, height] in pixels of one line of text at fontSize.
     */
    public static int[] getTextSize(float fontSize, String text) {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = (int) Math.ceil(paint.measureText(text));
        // ascent is negative, so descent - ascent is the full line height. ceil rounds fractions
        // up so glyphs are not cut off.
        int height = (int) Math.ceil(metrics.descent - metrics.ascent);
        // Both values are raised to at least 1, so empty text still gives a size that can back a
        // bitmap.
        return new int[]{Math.max(width, 1), Math.max(height, 1)};
    }

    /**
     * [line count, height] of text wrapped to width pixels.
     */
    public static int[] getTextHeight(String text, float fontSize, float lineSpace, boolean bold, boolean italic,
                                      boolean underline, int color, int width) {
        // Uses no typeface, zero letter spacing and alignment 0 (centred), unlike getLabelHeight.
        // The colour has no effect on the measurement.
        TextPaint paint = textPaint(null, color, fontSize, 0, bold, italic);
        StaticLayout layout = layout(text, paint, width, 0, lineSpace, underline);
        return new int[]{layout.getLineCount(), layout.getHeight()};
    }

    /**
     * Height in pixels of a label's text wrapped to width pixels.
     */
    public static Integer getLabelHeight(Context context, int width, String font, String title, int color, float textSize,
                                         int alignment, float letterSpacing, float spacingMultiplier, boolean bold,
                                         boolean italic, boolean underline) {
        // Without a context or a font name the default typeface is used; otherwise FontCache
        // supplies the named one.
        Typeface typeface = context == null || font == null ? null : FontCache.get(context, font);
        TextPaint paint = textPaint(typeface, color, textSize, letterSpacing, bold, italic);
        return layout(title, paint, width, alignment, spacingMultiplier, underline).getHeight();
    }

    /**
     * The text drawn over bgColor into a bitmap width pixels wide and as high as the wrapped text.
     * Alignment: 1 left, 2 right, else centre. Null for empty text.
     */
    public static Bitmap getTextBitmap(Context context, int width, String font, String text, int bgColor, int color,
                                       float textSize, int alignment, float letterSpacing, float spacingMultiplier,
                                       boolean bold, boolean italic, boolean underline) {
        // Empty text or a non-positive width returns null instead of a bitmap.
        if (TextUtils.isEmpty(text) || width <= 0) {
            return null;
        }
        Typeface typeface = context == null || font == null ? null : FontCache.get(context, font);
        TextPaint paint = textPaint(typeface, color, textSize, letterSpacing, bold, italic);
        StaticLayout layout = layout(text, paint, width, alignment, spacingMultiplier, underline);
        // The bitmap is as high as the wrapped layout, but at least 1 pixel so createBitmap
        // accepts it. Using the same paint and layout as getLabelHeight keeps both heights equal
        // for the same arguments.
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(layout.getHeight(), 1), Bitmap.Config.ARGB_8888);
        // The background is filled before the layout draws, so the text lands on bgColor; a
        // transparent bgColor leaves only the glyphs.
        bitmap.eraseColor(bgColor);
        layout.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static TextPaint textPaint(Typeface typeface, int color, float textSize, float letterSpacing,
                                       boolean bold, boolean italic) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(textSize);
        paint.setLetterSpacing(letterSpacing);
        int style = (bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0);
        // Typeface.create applies the style to the given family, or to the default family when
        // typeface is null. Fake bold and the skew below also draw the effect, whether or not the
        // font has a bold or italic face.
        paint.setTypeface(Typeface.create(typeface, style));
        paint.setFakeBoldText(bold);
        // A negative skew slants the tops of glyphs to the right.
        paint.setTextSkewX(italic ? -0.25f : 0);
        return paint;
    }

    private static StaticLayout layout(String text, TextPaint paint, int width, int alignment, float spacingMultiplier,
                                       boolean underline) {
        // Null text is laid out as an empty string, which gives one empty line rather than an
        // exception.
        CharSequence source = text == null ? "" : text;
        if (underline) {
            SpannableString spannable = new SpannableString(source);
            // The underline covers the whole text.
            spannable.setSpan(new UnderlineSpan(), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            source = spannable;
        }
        // ALIGN_NORMAL and ALIGN_OPPOSITE follow the text direction, so 1 and 2 mean left and
        // right for left-to-right text.
        Layout.Alignment align = alignment == 1 ? Layout.Alignment.ALIGN_NORMAL
                : alignment == 2 ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_CENTER;
        // Width is kept at 1 or more. A spacing multiplier of 0 or less falls back to 1, the
        // normal line height, and no extra spacing is added.
        return StaticLayout.Builder.obtain(source, 0, source.length(), paint, Math.max(width, 1))
                .setAlignment(align)
                .setLineSpacing(0, spacingMultiplier > 0 ? spacingMultiplier : 1f)
                .build();
    }

    // ---------------------------------------------------------------- strings and ids

    public static String getStringMD5(String value) {
        if (value == null) {
            return null;
        }
        // Digests the UTF-8 bytes, so the same text gives the same digest whatever the device's
        // default charset.
        return toHex(messageDigest().digest(value.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
    }

    /**
     * Lower-case hex MD5 of a file's bytes; null when it cannot be read.
     */
    public static String getMD5(File file) {
        MessageDigest digest = messageDigest();
        try (InputStream is = new FileInputStream(file)) {
            // The file is hashed in chunks, so it is never held whole in memory. A missing file
            // also throws an IOException, which gives null.
            byte[] buffer = new byte[FileUtils.STREAM_BUFFER_LENGTH * 8];
            int read;
            while ((read = is.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } catch (IOException e) {
            LogUtil.e("getMD5: " + e);
            return null;
        }
        return toHex(digest.digest());
    }

    private static MessageDigest messageDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this only turns an unexpected absence into
            // an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // High nibble first: byte 0xAB writes DIGITS_LOWER[10] then DIGITS_LOWER[11]. The mask
            // turns the signed byte into 0..255 before shifting.
            chars[i * 2] = FileUtils.DIGITS_LOWER[(bytes[i] & 0xF0) >>> 4];
            chars[i * 2 + 1] = FileUtils.DIGITS_LOWER[bytes[i] & 0x0F];
        }
        return new String(chars);
    }

    /**
     * The digits of a name, in order ("hotpot_12" gives "12"); "" when it has none.
     */
    public static String getNumber(String name) {
        // All digits are joined wherever they stand, so "v1.2b3" gives "123".
        return name == null ? "" : name.replaceAll("[^0-9]", "");
    }

    /**
     * Compares dotted versions part by part as numbers: negative, 0 or positive as v1 is lower,
     * equal or higher. Missing parts count as 0; a null or empty version is the lowest.
     */
    public static int compareVersion(String v1, String v2) {
        // Both null, or the same text, counts as equal before any parsing.
        if (TextUtils.equals(v1, v2)) {
            return 0;
        }
        if (TextUtils.isEmpty(v1)) {
            return -1;
        }
        if (TextUtils.isEmpty(v2)) {
            return 1;
        }
        // Splits on literal dots. Example: "1.10" against "1.9" compares 1 with 1, then 10 with 9,
        // and returns 1, where plain text order would not.
        String[] parts1 = v1.trim().split("\\.");
        String[] parts2 = v2.trim().split("\\.");
        int length = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < length; i++) {
            int p1 = i < parts1.length ? parseInt(parts1[i]) : 0;
            int p2 = i < parts2.length ? parseInt(parts2[i]) : 0;
            if (p1 != p2) {
                return p1 < p2 ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parseInt(String part) {
        String digits = getNumber(part);
        // Non-digits are dropped, so "2-beta" counts as 2, and a part with no digits counts as 0.
        // Digits beyond int range make Integer.parseInt throw NumberFormatException.
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /**
     * "mm:ss", or "h:mm:ss" from one hour on; with showHours always "hh:mm:ss".
     */
    public static String millisToString(int millis, boolean showHours) {
        // Negative input counts as 0; integer division drops leftover milliseconds.
        int totalSeconds = Math.max(millis, 0) / 1000;
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;
        if (showHours) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        // Example: 3,725,000 ms is 3725 s, giving "1:02:05", or "01:02:05" with showHours; 65,000
        // ms gives "01:05". Locale.US keeps the digits ASCII.
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    // ---------------------------------------------------------------- zip entries and files

    /**
     * The zip4j header of an entry, or null when the zip or the entry is missing.
     */
    public static FileHeader getFileHeader(String zipPath, String entryName) {
        try {
            // A new ZipFile is opened on every call. zip4j's ZipException is an IOException, so
            // zip errors are caught here as well.
            return new ZipFile(zipPath).getFileHeader(entryName);
        } catch (IOException e) {
            LogUtil.e("getFileHeader: " + e);
            return null;
        }
    }

    public static void extractSingleFile(String zipPath, String entryName, String destDir) {
        try {
            // Failures are only logged, so the caller cannot tell whether the file was written.
            new ZipFile(zipPath).extractFile(entryName, destDir);
        } catch (IOException e) {
            LogUtil.e("extractSingleFile: " + e);
        }
    }

    /**
     * Writes the entry at index (0 = first) of an open zip stream to destPath.
     */
    public static void extractNewSingleFile(ZipInputStream zipSource, int index, String destPath) {
        try {
            // Skips index entries first. If the stream runs out before the wanted entry, nothing
            // is written.
            for (int i = 0; i < index; i++) {
                if (zipSource.getNextEntry() == null) {
                    return;
                }
            }
            if (zipSource.getNextEntry() == null) {
                return;
            }
            // destPath is created or overwritten, and it is closed even when a write fails.
            try (OutputStream os = new FileOutputStream(destPath)) {
                byte[] buffer = new byte[FileUtils.STREAM_BUFFER_LENGTH];
                int read;
                // read returns -1 at the end of the current entry, so only that entry is copied.
                // The stream stays open and positioned after it, so a following call counts index
                // from there.
                while ((read = zipSource.read(buffer)) != -1) {
                    os.write(buffer, 0, read);
                }
            }
        } catch (IOException e) {
            LogUtil.e("extractNewSingleFile: " + e);
        }
    }

    /**
     * Removes the media store row of a deleted file.
     */
    public static void deleteCR(Context context, String path) {
        try {
            // Deletes rows of the external files table whose DATA column equals path exactly. Any
            // exception is logged and ignored.
            context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        } catch (Exception e) {
            LogUtil.e("deleteCR: " + e);
        }
    }

    // ---------------------------------------------------------------- device

    /**
     * MAC address of the first network interface that has one (wlan0 first), "" when none.
     */
    public static String getMac(Context context) {
        try {
            String mac = "";
            // Interfaces with no hardware address, such as loopback, are skipped.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = networkInterface.getHardwareAddress();
                if (address == null || address.length == 0) {
                    continue;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : address) {
                    // Each byte becomes two upper-case hex digits and a colon. The last colon is
                    // then cut, so six bytes give 17 characters.
                    builder.append(String.format(Locale.US, "%02X:", b));
                }
                builder.setLength(builder.length() - 1);
                // wlan0 is returned at once; otherwise the first address found is kept.
                if ("wlan0".equals(networkInterface.getName())) {
                    return builder.toString();
                }
                if (mac.isEmpty()) {
                    mac = builder.toString();
                }
            }
            return mac;
        } catch (Exception e) {
            LogUtil.e("getMac: " + e);
            return "";
        }
    }

    public static String getVersionName(Context context) {
        try {
            // A package name that is not found gives "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both count as disconnected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getSystemProperty(String key, String defaultValue) {
        return XUtils.getSystemProperty(key, defaultValue);
    }

    /**
     * ComponentController.ControllerType of the scene's controller: 0 gaze (none connected),
     * 1 3DOF hand, 2/3 left/right 6DOF hand (primary hand system property "1" = left).
     */
    public static int getControllerType(XBaseScene scene) {
        ControlManager manager = scene.getControllerManager();
        // No manager, or no connected device, means gaze control.
        if (manager == null || !manager.hasDeviceConntected()) {
            return 0;
        }
        if (manager.getNineAxisController() != null && manager.getNineAxisController().getControllerMode()
                == NVRAction.NACTION_CONTROLLER_TYPE.CONTROL_6DOF) {
            // When the property is unset, the default "-1" is not "1", so the controller counts as
            // right-handed (3).
            return "1".equals(getSystemProperty("nxr.ctrl.primaryhand", "-1")) ? 2 : 3;
        }
        // A connected controller with no nine-axis controller, or one not in 6DOF mode, is
        // reported as 3DOF.
        return 1;
    }
}
