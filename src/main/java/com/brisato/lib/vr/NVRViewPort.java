/*
 * A viewport rectangle: origin x and y, with its width and height.
 */
package com.brisato.lib.vr;

public class NVRViewPort {
    public int x;
    public int y;
    public int width;
    public int height;
}
