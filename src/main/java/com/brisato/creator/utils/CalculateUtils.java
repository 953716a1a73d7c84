/*
 * Plain static holders that read 0 until they are set.
 */
package com.brisato.creator.utils;

/**
 * Screen size in pixels, filled by MainActivity when it starts.
 */
public class CalculateUtils {

    public static int screenWidth;
    public static int screenHeight;
}
