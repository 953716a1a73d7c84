/*
 * Describes one primitive to draw, chosen by the DrawType given to the constructor, and keeps its
 * size parameters and an ARGB color in public fields. Each shape setter applies only when the
 * current draw type matches its shape. Otherwise it logs an error and changes nothing. A setter
 * invalidates with a code specific to its shape, and only when a value actually changed. Some
 * setters throw on non-positive sizes. The color setter works for every type, and the color
 * getters return each channel scaled to 0..1.
 */
package x.core.ui;

import android.graphics.Color;

import x.core.util.XLog;

/**
 * {@link XGeometryActor} it's a {@link XActor} which draws one common
 * geometry, selected by {@link DrawType}: lines, cube, sphere, annulus,
 * polygon, rect, ring, cone or irregular polygon.
 */
public class XGeometryActor extends XActor {

    // Line
    public float[] linesVetexs; //line vertex array
    /**
     * Index array paired with linesVetexs. setDataArray replaces both together for TYPE_LINES and
     * TYPE_IRR_POLYGON.
     */
    public int[] linesIndex;  //line index vertex array
    /**
     * Set by the constructor, and no setter changes it, so the shape setters only work for that
     * one type.
     */
    public DrawType currentDrawType;
    /**
     * ARGB color. The default is opaque green: alpha 0xFF, red 0, green 0xFF and blue 0.
     */
    public int geometryColor = 0xFF00FF00;

    // Cube
    public float cubeLenght = 1.0f;
    public float cubeWidth = 1.0f;
    public float cubeHeight = 1.0f;

    //Sphere
    public float sphereradius = 1.0f;

    //Ring
    public float inRadius = 0.5f;
    /**
     * Ring and annulus share inRadius, outRadius and the angle pair. The angles default to the
     * full range from 0 to 360.
     */
    public float outRadius = 1.0f;
    public float startAngle = 0.0f;
    public float endAngle = 360.0f;

    // Polygon
    public int sideCount = 3;
    /**
     * setPolygonParameter raises any side count below 3 up to 3.
     */
    public float polygonRadius = 1.0f;

    //Rect
    public float RectWidth = 1.0f;
    public float RectHeight = 1.0f;

    //Cone
    public float topRadius = 0.0f;
    /**
     * Top radius defaults to 0. setConeParameter requires a positive bottom radius and height but
     * accepts any top radius.
     */
    public float bottomRadius = 0.5f;
    public float coneHeight = 1.0f;

    /**
     * Geometry type.
     */
    public enum DrawType {
        /**
         * getDrawType reports the ordinal, so reordering or inserting constants changes the
         * numbers it returns. Currently TYPE_LINES is 0 and TYPE_IRR_POLYGON is 8.
         */
        TYPE_LINES,
        TYPE_CUBE,
        TYPE_SPHERE,
        TYPE_ANNULUS,
        TYPE_POLYGON,
        TYPE_RECT,
        TYPE_RING,
        TYPE_CONE,
        TYPE_IRR_POLYGON,
    }

    public float colorAlpha() {
        // Dividing a channel by 255 gives a value from 0 to 1. With the default color, alpha and
        // green are 1.0 and red and blue are 0.0.
        return Color.alpha(geometryColor) / 255f;
    }

    public float colorBlue() {
        return Color.blue(geometryColor) / 255f;
    }

    public float colorGreen() {
        return Color.green(geometryColor) / 255f;
    }

    public float colorRed() {
        return Color.red(geometryColor) / 255f;
    }

    public float getBottomRadius() {
        return bottomRadius;
    }

    public float getConeHeight() {
        return coneHeight;
    }

    public float getCubeHeight() {
        return cubeHeight;
    }

    public float getCubeLenght() {
        return cubeLenght;
    }

    public float getCubeWidth() {
        return cubeWidth;
    }

    public int getDrawType(){
        // Throws NullPointerException if the draw type given to the constructor was null.
        return currentDrawType.ordinal();
    }

    public float getEndAngle() {
        return endAngle;
    }

    public int getGeometryColor() {
        return geometryColor;
    }

    public float getInRadius() {
        return inRadius;
    }

    public int[] getLinesIndex() {
        return linesIndex;
    }

    public float[] getLinesVetexs(){
        return linesVetexs;
    }

    public float getOutRadius() {
        return outRadius;
    }

    public float getPolygonRadius() {
        return polygonRadius;
    }

    public float getRectHeight() {
        return RectHeight;
    }

    public float getRectWidth() {
        return RectWidth;
    }

    public int getSideCount() {
        return sideCount;
    }

    public float getSphereradius() {
        return sphereradius;
    }

    public float getStartAngle() {
        return startAngle;
    }

    public float getTopRadius() {
        return topRadius;
    }

    /**
     * Resetting annulus parameter.
     * @param inRadius inside radius.
     * @param outRadius outside radius.
     * @param startAngle start angle.
     * @param endAngle end angle.
     */
    public void setAnnulusParameter(float inRadius, float outRadius,float startAngle, float endAngle) {
        // A difference in any one of the four values is enough to store all four.
        if (currentDrawType == DrawType.TYPE_ANNULUS) {
            if (this.inRadius != inRadius ||
                this.outRadius != outRadius ||
                this.startAngle != startAngle ||
                this.endAngle != endAngle) {

                this.inRadius = inRadius ;
                this.outRadius = outRadius;
                this.startAngle = startAngle;
                this.endAngle = endAngle;

                invalidate(102);
            }
        }else {
            XLog.logErrorInfo("Annulus graph is not currently draw .");
        }
    }

    /**
     * Resetting cone parameter.
     * @param topRadius top circle radius.
     * @param bottomRadius bottom circle radius.
     * @param coneHeight cone height.
     */
    public void setConeParameter(float topRadius, float bottomRadius, float coneHeight) {
        if (currentDrawType == DrawType.TYPE_CONE) {
            if (bottomRadius <= 0 || coneHeight <= 0) {
                // Validation happens only in cone mode, after the type check.
                throw new RuntimeException("Error,Bottom radius and height are less than or equal to 0！！！！！！！！！！");
            }
            if (this.topRadius != topRadius ||
                this.bottomRadius != bottomRadius ||
                this.coneHeight != coneHeight) {

                this.topRadius = topRadius;
                this.bottomRadius = bottomRadius;
                this.coneHeight = coneHeight;

                invalidate(106);
            }
        }else {
            XLog.logErrorInfo("Cone graph is not currently draw.");
        }
    }

    /**
     * Resetting cube parameter.
     * @param cubeLenght cube length
     * @param cubeWidth cube width.
     * @param cubeHeight cube height.
     */
    public void setCubeSize(float cubeLenght, float cubeWidth, float cubeHeight) {
        // Sizes are checked before the type check here, so invalid sizes throw even when the actor
        // is not a cube.
        if (cubeLenght <= 0 || cubeWidth <= 0 || cubeHeight <= 0) {
            throw new RuntimeException("Error,Length, width and height are less than or equal to 0！！！！！！！！！！");
        }
        if (currentDrawType == DrawType.TYPE_CUBE) {
            if (this.cubeLenght != cubeLenght ||
                this.cubeWidth != cubeWidth ||
                this.cubeHeight != cubeHeight) {

                this.cubeLenght = cubeLenght;
                this.cubeWidth = cubeWidth;
                this.cubeHeight = cubeHeight;

                invalidate(100);
            }
        }else {
            XLog.logErrorInfo("Cube graph is not currently draw .");
        }
    }

    /**
     * Reset line parameter.
     * @param lineVertics line vertics array.
     * @param indexArray line index array.
     */
    public void setDataArray(float[] lineVertics, int[] indexArray) {
        // Null or empty arrays are ignored without a log, before the type is checked.
        if (lineVertics == null || lineVertics.length == 0 ||
            indexArray == null || indexArray.length == 0) {
            return;
        }
        if (currentDrawType == DrawType.TYPE_LINES ||
            currentDrawType == DrawType.TYPE_IRR_POLYGON) {

            // Both arrays are kept by reference with no comparison, so every accepted call
            // invalidates.
            this.linesVetexs = lineVertics;
            this.linesIndex = indexArray;

            invalidate(108);
        }
        else {
            XLog.logErrorInfo("Lines graph is not currently draw .");
        }
    }

    /**
     * Reset polygon's color.
     * @param geometryColor color.
     */
    public void setGeometryColor(int geometryColor) {
        // Works for any draw type.
        if (this.geometryColor != geometryColor) {
            this.geometryColor = geometryColor;

            invalidate(107);
        }
    }

    /**
     * Resetting polygon parameter.
     * @param sideCount side number.
     * @param polygonRadius polygon radius.
     */
    public void setPolygonParameter(int sideCount, float polygonRadius) {
        if (currentDrawType == DrawType.TYPE_POLYGON) {
            // A count below 3 is logged and raised to 3, so 2 becomes 3. The usual change check
            // then applies, so a polygon already at 3 sides with the same radius is not
            // invalidated.
            if (sideCount < 3) {
                XLog.logErrorInfo("The sides of the polygon should be more than two.");
                sideCount = 3;
            }
            if (this.sideCount != sideCount || this.polygonRadius != polygonRadius) {
                this.sideCount = sideCount;
                this.polygonRadius = polygonRadius;
                invalidate(104);
            }
        }else {
            XLog.logErrorInfo("Polygon graph is not currently draw .");
        }
    }

    /**
     * Resetting rect parameter.
     * @param rectWidth rect width.
     * @param rectHeight rect height.
     */
    public void setRectSize(float rectWidth, float rectHeight) {
        if (currentDrawType == DrawType.TYPE_RECT) {
            if (rectWidth <= 0 || rectHeight <= 0) {
                // Validation happens only in rect mode.
                throw new RuntimeException("Error,Width and height are less than or equal to 0！！！！！！！！！！");
            }
            if (this.RectWidth != rectWidth || this.RectHeight != rectHeight) {
                this.RectWidth = rectWidth;
                this.RectHeight = rectHeight;

                invalidate(105);
            }
        }else {
            XLog.logErrorInfo("Rect graph is not currently draw .");
        }
    }

    /**
     * Resetting ring parameter.
     * @param inRadius inside radius.
     * @param outRadius outside radius.
     * @param startAngle start angle.
     * @param endAngle end angle.
     */
    public void setRingParameter(float inRadius, float outRadius, float startAngle, float endAngle){
        // Uses the same fields as the annulus. Only the type check and the invalidation code
        // differ.
        if (currentDrawType == DrawType.TYPE_RING) {
            if (this.inRadius != inRadius ||
                this.outRadius != outRadius ||
                this.startAngle != startAngle ||
                this.endAngle != endAngle) {

                this.inRadius = inRadius ;
                this.outRadius = outRadius;
                this.startAngle = startAngle;
                this.endAngle = endAngle;

                invalidate(103);
            }
        }else {
            XLog.logErrorInfo("Ring graph is not currently draw .");
        }
    }

    /**
     * Resetting sphere parameters.
     * @param radius sphere radius.
     */
    public void setSphereRadius(float radius) {
        if (currentDrawType == DrawType.TYPE_SPHERE ) {
            // A non-positive radius throws, but only in sphere mode.
            if (radius <= 0) {
                throw new RuntimeException("Error,Length, width and height are less than or equal to 0！！！！！！！！！！");
            }
            if (this.sphereradius != radius) {
                this.sphereradius = radius;
                invalidate(101);
            }
        }else {
            XLog.logErrorInfo("Sphere graph is not currently draw .");
        }
    }

    /**
     * Create geometry object.
     * @param drawType draw type
     */
    public XGeometryActor(DrawType drawType) {
        super();
        // Render order 50 and the draw type are fixed here. The shape parameters keep their field
        // defaults until a setter changes them.
        setRenderOrder(50);
        currentDrawType = drawType;
    }

    @Override
    public int getUIType() {
        return 42;
    }
}
