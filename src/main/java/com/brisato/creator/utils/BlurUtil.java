/*
 * Blurs with two one-dimensional box passes over the pixel array, rows first and then columns,
 * written back into the chosen bitmap. boxBlur is shared by both passes and differs only in how it
 * walks the array.
 */
package com.brisato.creator.utils;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap with a horizontal then vertical box blur of the given radius.
 */
public class BlurUtil {

    /**
     * Blurs into the given bitmap when canReuseInBitmap (and it is mutable), else into a copy.
     * A radius below 1 returns null.
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        if (radius < 1) {
            return null;
        }
        // The reused bitmap is changed in place; otherwise the source is copied as a mutable
        // ARGB_8888 bitmap and left untouched.
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable() ? sentBitmap
                : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // Row pass: each row is len w with step 1, and rows start w apart; the result goes into
        // tmp.
        boxBlur(pixels, tmp, w, h, radius, 1, w);
        // Column pass: each column is len h with step w, and columns start 1 apart; tmp is read
        // back into pixels.
        boxBlur(tmp, pixels, h, w, radius, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages each pixel with its neighbours along one direction: lines of length len, step
     * between pixels of a line, lineStep between lines.
     */
    private static void boxBlur(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clipped at the edges, so edge pixels average fewer values: radius
                // 2 at i = 0 takes k = 0..2, count 3.
                for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
                    int p = in[base + k * step];
                    // The unsigned shift keeps alpha in 0..255 even though the packed int is
                    // negative.
                    a += p >>> 24;
                    r += (p >> 16) & 0xFF;
                    g += (p >> 8) & 0xFF;
                    b += p & 0xFF;
                    count++;
                }
                // Each channel average is truncated by integer division before repacking.
                out[base + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }
}
