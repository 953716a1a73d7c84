/*
 * Turns a 2D display layer into a z offset of layer times 0.001, so layer 3 gives addZ2D of about
 * 0.003.
 */
package com.brisato.creator.data;

public class ZData2D {
    //2D 平面专属显示层数
    public int layout2D;
    //显示层数的z轴值
    public float addZ2D;
    private static final float CONSTANT_DISTANCE = 0.001f;//间距常数

    public ZData2D(int layout2D) {
        this.addZ2D = CONSTANT_DISTANCE * layout2D;
        this.layout2D = layout2D;
    }
}
