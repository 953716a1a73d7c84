/*
 * Static helpers that build 4×4 transform matrices as float[16] arrays in the column-major layout
 * android.opengl.Matrix uses, plus quaternion and vector helpers. Most builders start from
 * identity matrices and pre-multiply each step onto a running result (multiplyMM with the running
 * matrix as right operand), so the step multiplied last acts last on a vertex. The steps combine
 * uniform scale, translation, rotation from a quaternion via arrayToMatrix, a look-direction frame
 * via getRotateMatrix on a negated vector, and spins about Y or X around a pivot. Several builders
 * return an all-zero matrix, not the identity, when their guard fails. Most return new arrays, but
 * getRotateMatrix(angle, matrix) and scale change the array passed in.
 */
package com.brisato.creator.utils;

import android.opengl.Matrix;

import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.ModelData;
import com.brisato.creator.data.Vec3;

/**
 * Keeps no fields, so calls share no state inside this class and need no particular order.
 */
public class MatrixUtils {

    /**
     * M矩阵：包含缩放矩阵、旋转矩阵、平移矩阵
     */
    public static float[] getMVPMatrix(float scale, Vec3 position, HotPotData.Quaternion rotateMatrix, int isActive, float offsetY) {
        // Starts as all zeros, so when scale is negative or position or rotateMatrix is null the
        // caller gets an all-zero matrix, not the identity.
        float[] mvpMatrix = new float[16];
        if (scale >= 0 && position != null && rotateMatrix != null) {
            float[] translateMatrix = new float[16];
            float[] modelMatrix = new float[16];
            Matrix.setIdentityM(modelMatrix, 0);
            Matrix.setIdentityM(translateMatrix, 0);
            Matrix.setIdentityM(mvpMatrix, 0);
            Matrix.scaleM(modelMatrix, 0, scale, scale, scale);
            Matrix.translateM(translateMatrix, 0, position.getX(), position.getY(), position.getZ());
            // arrayToMatrix turns the quaternion into a column-major rotation; only a unit
            // quaternion gives a pure rotation.
            float[] rotationMatrix = arrayToMatrix(rotateMatrix.getMX(), rotateMatrix.getMY(), rotateMatrix.getMZ(), rotateMatrix.getMScalar());
            // Either branch yields T × R × S: because the running matrix is the right operand, a
            // vertex is scaled first, then rotated by the quaternion, then moved by position.
            if (isActive == 0) {
                Matrix.multiplyMM(mvpMatrix, 0, modelMatrix, 0, mvpMatrix, 0);
                Matrix.multiplyMM(mvpMatrix, 0, rotationMatrix, 0, mvpMatrix, 0);
                Matrix.multiplyMM(mvpMatrix, 0, translateMatrix, 0, mvpMatrix, 0);

            } else {
                Matrix.multiplyMM(mvpMatrix, 0, modelMatrix, 0, mvpMatrix, 0);
                Matrix.multiplyMM(mvpMatrix, 0, rotationMatrix, 0, mvpMatrix, 0);
                Matrix.multiplyMM(mvpMatrix, 0, translateMatrix, 0, mvpMatrix, 0);
            }
        }
        return mvpMatrix;
    }

    /**
     * M矩阵：包含缩放矩阵、旋转矩阵、平移矩阵
     */
    public static float[] getMVPMatrix(float scale, Vec3 position, HotPotData.Quaternion rotateMatrix) {
        // Same all-zero result as the overload above when scale is negative or an argument is
        // null.
        float[] mvpMatrix = new float[16];
        if (scale >= 0 && position != null && rotateMatrix != null) {
            float[] modelMatrix = new float[16];
            float[] translateMatrix = new float[16];
            Matrix.setIdentityM(modelMatrix, 0);
            Matrix.setIdentityM(translateMatrix, 0);
            Matrix.setIdentityM(mvpMatrix, 0);
            Matrix.scaleM(modelMatrix, 0, scale, scale, scale);
            Matrix.translateM(translateMatrix, 0, position.getX(), position.getY(), position.getZ());
            float[] rotationMatrix = arrayToMatrix(rotateMatrix.getMX(), rotateMatrix.getMY(), rotateMatrix.getMZ(), rotateMatrix.getMScalar());
            // Result is T × R × S; for scale 2, position (1,0,0) and the identity quaternion, a
            // vertex at (1,0,0) is scaled to (2,0,0) and ends at (3,0,0).
            Matrix.multiplyMM(mvpMatrix, 0, modelMatrix, 0, mvpMatrix, 0);
            Matrix.multiplyMM(mvpMatrix, 0, rotationMatrix, 0, mvpMatrix, 0);
            Matrix.multiplyMM(mvpMatrix, 0, translateMatrix, 0, mvpMatrix, 0);
        }
        return mvpMatrix;
    }

    /**
     * M矩阵：包含缩放矩阵、平移矩阵
     */
    public static float[] getMVPMatrix(float scale, Vec3 position) {
        // Returns all zeros unless scale ≥ 0 and position is non-null; a scale of exactly 0 passes
        // the guard and collapses every vertex onto position.
        float[] mvpMatrix = new float[16];
        if (scale >= 0 && position != null) {
            float[] modelMatrix = new float[16];
            float[] translateMatrix = new float[16];
            Matrix.setIdentityM(modelMatrix, 0);
            Matrix.setIdentityM(translateMatrix, 0);
            Matrix.setIdentityM(mvpMatrix, 0);
            Matrix.scaleM(modelMatrix, 0, scale, scale, scale);
            Matrix.translateM(translateMatrix, 0, position.getX(), position.getY(), position.getZ());
            // Result is T × S, with no rotation step.
            Matrix.multiplyMM(mvpMatrix, 0, modelMatrix, 0, mvpMatrix, 0);
            Matrix.multiplyMM(mvpMatrix, 0, translateMatrix, 0, mvpMatrix, 0);
        }
        return mvpMatrix;
    }

    /**
     * M矩阵：模型矩阵
     *
     * @param scale     模型放大倍数
     * @param posVector 主角方向向量
     * @return 模型矩阵
     */
    public static float[] getModelMatrix(float scale, Vec3 posVector) {
        // Only scale is guarded (negative gives all zeros); posVector is read whenever scale ≥ 0,
        // so it must be non-null then.
        float[] modelMatrix = new float[16];
        if (scale >= 0) {
            float[] scaleMatrix = new float[16];
            Matrix.setIdentityM(scaleMatrix, 0);
            Matrix.setIdentityM(modelMatrix, 0);
            Matrix.scaleM(scaleMatrix, 0, scale, scale, scale);
            // Negating the direction makes the third column of the frame, the image of local +Z,
            // point opposite posVector.
            float[] rotateMatrix = getRotateMatrix(new float[]{-posVector.getX(), -posVector.getY(), -posVector.getZ()});

            // modelMatrix is still the identity here, so this product just yields R; the next
            // gives S × R, which equals R × S because the scale is uniform.
            Matrix.multiplyMM(modelMatrix, 0, rotateMatrix, 0, modelMatrix, 0);
            Matrix.multiplyMM(modelMatrix, 0, scaleMatrix, 0, modelMatrix, 0);
        }
        return modelMatrix;
    }

    /**
     * M矩阵：模型矩阵
     *
     * @param scale     模型放大倍数
     * @param posVector 主角方向向量
     * @return 模型矩阵
     */
    public static float[] getModelMatrix(float scale, Vec3 posVector, Vec3 recentPos) {
        // Same guard as the two-argument overload; both posVector and recentPos are read when
        // scale ≥ 0.
        float[] modelMatrix = new float[16];
        if (scale >= 0) {
            float[] scaleMatrix = new float[16];
            Matrix.setIdentityM(scaleMatrix, 0);
            Matrix.setIdentityM(modelMatrix, 0);
            Matrix.scaleM(scaleMatrix, 0, scale, scale, scale);
            float[] rotateMatrix = getRotateMatrix(new float[]{-posVector.getX(), -posVector.getY() ,-posVector.getZ()});
            Matrix.multiplyMM(modelMatrix, 0, rotateMatrix, 0, modelMatrix, 0);
            Matrix.multiplyMM(modelMatrix, 0, scaleMatrix, 0, modelMatrix, 0);
            float[] scaleRotateMatrix = new float[16];
            Matrix.setIdentityM(scaleRotateMatrix, 0);
            // The translation is pre-multiplied last, so the scaled, oriented model is placed at
            // recentPos: result = T(recentPos) × S × R.
            Matrix.translateM(scaleRotateMatrix, 0, recentPos.getX(), recentPos.getY(), recentPos.getZ());
            Matrix.multiplyMM(modelMatrix, 0, scaleRotateMatrix, 0, modelMatrix, 0);
        }
        return modelMatrix;
    }

    /**
     * M矩阵：模型矩阵
     *
     * @param scale     模型放大倍数
     * @param posVector 主角方向向量
     * @return 模型矩阵
     */
    public static float[] getModelMatrix(float scale, Vec3 posVector, Vec3 rotaryCenter, float moveDegree, boolean isNeedOffset, boolean isTrunk) {
        // No guard: any scale, even negative, is applied, and posVector is read only when isTrunk
        // is false.
        float[] modelMatrix = new float[16];
        Matrix.setIdentityM(modelMatrix, 0);
        float[] scaleMatrix = new float[16];
        Matrix.setIdentityM(scaleMatrix, 0);
        Matrix.scaleM(scaleMatrix, 0, scale, scale, scale);
        Matrix.multiplyMM(modelMatrix, 0, scaleMatrix, 0, modelMatrix, 0);
        // The pivot shift happens only for a trunk with offset requested; it moves rotaryCenter to
        // the origin so the following Y spin turns about that point, and the result is not
        // translated back, so the pivot ends at the origin.
        if (isNeedOffset && isTrunk && rotaryCenter != null) {
            float[] trunkMatrix = new float[16];
            Matrix.setIdentityM(trunkMatrix, 0);
            Matrix.translateM(trunkMatrix, 0, -rotaryCenter.getX(), -rotaryCenter.getY(), -rotaryCenter.getZ());
            Matrix.multiplyMM(modelMatrix, 0, trunkMatrix, 0, modelMatrix, 0);
        }
        float[] rotaryMatrix = new float[16];
        Matrix.setIdentityM(rotaryMatrix, 0);
        // moveDegree is in degrees about +Y and is applied in every case, after the optional pivot
        // shift.
        Matrix.rotateM(rotaryMatrix, 0, moveDegree, 0, 1, 0);
        Matrix.multiplyMM(modelMatrix, 0, rotaryMatrix, 0, modelMatrix, 0);
        // Non-trunk models also get the look-direction frame from -posVector, applied after the
        // spin.
        if (!isTrunk) {
            float[] rotateMatrix = getRotateMatrix(new float[]{-posVector.getX(), -posVector.getY(), -posVector.getZ()});
            Matrix.multiplyMM(modelMatrix, 0, rotateMatrix, 0, modelMatrix, 0);
        }
        return modelMatrix;
    }

    /**
     * M矩阵：模型矩阵
     *
     * @param scale     模型放大倍数
     * @param posVector 主角方向向量
     * @return 模型矩阵
     */
    public static float[] getMVPMatrix(float scale, Vec3 posVector, float reserved1, float reserved2, float reserved3, float reserved4) {
        // Same S × R result as getModelMatrix(scale, posVector), but also returns all zeros when
        // posVector is null.
        float[] modelMatrix = new float[16];
        if (scale >= 0 && posVector != null) {
            float[] scaleMatrix = new float[16];
            Matrix.setIdentityM(scaleMatrix, 0);
            Matrix.setIdentityM(modelMatrix, 0);
            Matrix.scaleM(scaleMatrix, 0, scale, scale, scale);
            float[] rotateMatrix = getRotateMatrix(new float[]{-posVector.getX(), -posVector.getY(), -posVector.getZ()});

            Matrix.multiplyMM(modelMatrix, 0, rotateMatrix, 0, modelMatrix, 0);
            Matrix.multiplyMM(modelMatrix, 0, scaleMatrix, 0, modelMatrix, 0);
        }
        return modelMatrix;
    }

    /**
     * M矩阵：模型矩阵
     *
     * @param scale 模型放大倍数
     * @return 模型矩阵
     */
    public static float[] getMMatrix(float scale, Vec3 dstVector, Vec3 rotaryCenter, float rotarY) {
        // Neither rotaryCenter nor dstVector is null-checked, so both must be non-null.
        float[] modelMatrix = new float[16];
        Matrix.setIdentityM(modelMatrix, 0);
        float[] scaleMatrix = new float[16];
        Matrix.setIdentityM(scaleMatrix, 0);
        Matrix.scaleM(scaleMatrix, 0, scale, scale, scale);
        Matrix.multiplyMM(modelMatrix, 0, scaleMatrix, 0, modelMatrix, 0);
        float[] translateMatrix = new float[16];
        Matrix.setIdentityM(translateMatrix, 0);
        Matrix.translateM(translateMatrix, 0, -rotaryCenter.getX(), -rotaryCenter.getY(), -rotaryCenter.getZ());
        // The center is subtracted after scaling, so it is in scaled units: the model point
        // rotaryCenter / scale is the one brought to the origin, and it is not moved back before
        // the spin.
        Matrix.multiplyMM(modelMatrix, 0, translateMatrix, 0, modelMatrix, 0);

        float[] rotaryMatrix = new float[16];
        Matrix.setIdentityM(rotaryMatrix, 0);
        Matrix.rotateM(rotaryMatrix, 0, rotarY, 0, 1, 0);
        Matrix.multiplyMM(modelMatrix, 0, rotaryMatrix, 0, modelMatrix, 0);
        // Final result is R(-dstVector) × Ry(rotarY) × T(-rotaryCenter) × S, orienting the spun
        // model with local +Z along -dstVector.
        Matrix.multiplyMM(modelMatrix, 0, getRotateMatrix(new float[]{-dstVector.getX(), -dstVector.getY(), -dstVector.getZ()}), 0, modelMatrix, 0);
        return modelMatrix;
    }

    /**
     * S矩阵：缩放矩阵
     *
     * @param v1 第一个点
     * @param v2 第二个点
     * @return 模型放大倍数
     */
    public static float getModelScale(float[] v1, float[] v2) {
        // Stays 1.0 unless both inputs are non-null arrays of exactly three elements.
        float scale = 1.0f;
        if (v1 != null && v1.length == 3 && v2 != null && v2.length == 3) {
            float square = (v1[0] - v2[0]) * (v1[0] - v2[0]) + (v1[1] - v2[1]) * (v1[1] - v2[1]) + (v1[2] - v2[2]) * (v1[2] - v2[2]);
            // The scale is 15 divided by the distance between the points: (0,0,0) and (3,4,0) are
            // 5 apart, giving 3; equal points give distance 0 and the division yields positive
            // infinity.
            scale = (float) (1 / (Math.sqrt(square) / 15));
        }
        return scale;
    }

    /**
     * R矩阵：旋转矩阵
     *
     * @param zAxisVector z轴向量
     * @return 旋转矩阵
     */
    public static float[] getRotateMatrix(float[] zAxisVector) {
        // Builds a frame from one direction with world +Y as the up hint; each four-value row of
        // the array is a column in the layout android.opengl.Matrix reads, so local X, Y and Z map
        // onto xAxisNorm, yAxisNorm and zAxisNorm.
        Vec3 UP_DIR_VECTOR = new Vec3(0, 1, 0);
        Vec3 zAxisNorm = new Vec3(zAxisVector[0], zAxisVector[1], zAxisVector[2]);
        zAxisNorm.normalize();
        // A direction parallel to (0,1,0) leaves up and the target parallel, so no x axis can be
        // formed from them.
        Vec3 xAxisNorm = UP_DIR_VECTOR.crossProduct(zAxisNorm);
        xAxisNorm.normalize();
        // y is derived from z and x rather than taken from the up hint, so it tilts with the
        // target direction.
        Vec3 yAxisNorm = zAxisNorm.crossProduct(xAxisNorm);
        yAxisNorm.normalize();
        return new float[]{
                xAxisNorm.getX(), xAxisNorm.getY(), xAxisNorm.getZ(), 0,
                yAxisNorm.getX(), yAxisNorm.getY(), yAxisNorm.getZ(), 0,
                zAxisNorm.getX(), zAxisNorm.getY(), zAxisNorm.getZ(), 0,
                0, 0, 0, 1
        };
    }

    /**
     * Spins the given 16-element matrix in place about Y through a fixed point and returns that
     * same array: the result is T(-a) × Ry(angle) × T(a) × modelMatrix, where a is the first
     * translation below.
     */
    public static float[] getRotateMatrix(float angle, float[] modelMatrix) {
        float[] rotaryMatrix1 = new float[16];
        Matrix.setIdentityM(rotaryMatrix1, 0);
        float[] rotaryMatrix2 = new float[16];
        Matrix.setIdentityM(rotaryMatrix2, 0);
        float[] rotaryMatrix3 = new float[16];
        Matrix.setIdentityM(rotaryMatrix3, 0);
        // This translation carries the point (-129.48889, 203.5, 1108.4647) to the origin;
        // rotaryMatrix3 is its exact inverse and brings it back, so that point is the one left
        // fixed.
        Matrix.translateM(rotaryMatrix1, 0, 129.48889f, -203.5f, -1108.4647f);


        Matrix.rotateM(rotaryMatrix2, 0, angle, 0, 1, 0);
        Matrix.translateM(rotaryMatrix3, 0, -129.48889f, 203.5f, 1108.4647f);

        // Each product pre-multiplies, so the caller's transform runs first, then the shift, the
        // spin and the shift back; writing into modelMatrix changes the caller's array.
        Matrix.multiplyMM(modelMatrix, 0, rotaryMatrix1, 0, modelMatrix, 0);
        Matrix.multiplyMM(modelMatrix, 0, rotaryMatrix2, 0, modelMatrix, 0);
        Matrix.multiplyMM(modelMatrix, 0, rotaryMatrix3, 0, modelMatrix, 0);


        return modelMatrix;
    }

    /**
     * 四元数转旋转矩阵（列主序）
     */
    public static float[] arrayToMatrix(float x, float y, float z, float w) {
        // Unit-quaternion to rotation, filled column by column; for (0,0,0,1) the result is the
        // identity, and for (0,0,0.7071,0.7071) matrix[1] is 1 and matrix[4] is -1, a 90° turn
        // about Z taking +X to +Y.
        float[] matrix = new float[16];

        matrix[0] = 1.0f - 2 * y * y - 2 * z * z;
        matrix[1] = 2 * x * y + 2 * z * w;
        matrix[2] = 2 * x * z - 2 * y * w;
        matrix[3] = 0;

        //第二列赋值
        matrix[4] = 2 * x * y - 2 * z * w;
        matrix[5] = 1.0f - 2 * x * x - 2 * z * z;
        matrix[6] = 2 * y * z + 2 * x * w;
        matrix[7] = 0;

        //第三列赋值
        matrix[8] = 2 * x * z + 2 * y * w;
        matrix[9] = 2 * y * z - 2 * x * w;
        matrix[10] = 1.0f - 2 * x * x - 2 * y * y;
        matrix[11] = 0;

        //第四列赋值
        matrix[12] = 0;
        matrix[13] = 0;
        matrix[14] = 0;
        matrix[15] = 1;
        return matrix;


    }

    /**
     * Returns the shortest-arc quaternion {x, y, z, w} that turns direction config onto direction
     * from; both arrays need at least three elements.
     */
    public static float[] rotationFromTo(float[] config, float[] from) {
        //归一化
        float[] configNorm = normalize(config[0], config[1], config[2]);
        float[] fromNorm = normalize(from[0], from[1], from[2]);
        //点乘
        float dot = configNorm[0] * fromNorm[0] + configNorm[1] * fromNorm[1] + configNorm[2] * fromNorm[2];
        // Parallel inputs get the identity quaternion; using >= also catches a dot slightly above
        // 1 from rounding.
        if (dot >= 1) {
            return new float[]{0, 0, 0, 1};
        } else if (dot <= -1) {
            // Opposite directions have no unique axis, so any axis perpendicular to config serves
            // for a half turn; (0, -config.z, config.y) is perpendicular to config because their
            // dot product cancels.
            float[] vector = new float[3];
            //叉乘
            vector[0] = configNorm[2] * 0 - configNorm[1] * 0;
            vector[1] = configNorm[0] * 0 - configNorm[2] * 1;
            vector[2] = configNorm[1] * 1 - configNorm[0] * 0;

            float len = (float) Math.sqrt(vector[0] * vector[0] + vector[1] * vector[1] + vector[2] * vector[2]);
            // That axis is zero only when config lies along X; then (config.z - config.y,
            // config.x, -config.x) is used, which for config (1,0,0) is (0,1,-1).
            if (len == 0) {
                vector[0] = configNorm[2] * 1 - configNorm[1] * 1;
                vector[1] = configNorm[0] * 1 - configNorm[2] * 0;
                vector[2] = configNorm[1] * 0 - configNorm[0] * 1;
            }
            // w = 0 makes this a half-turn quaternion; for config (1,0,0) it is (0, 0.7071,
            // -0.7071, 0).
            return normalize(vector[0], vector[1], vector[2], 0);
        }
        // With s = sqrt(2(1 + dot)), the vector part is (config × from) / s and w is s / 2; config
        // (1,0,0) and from (0,1,0) give dot 0, s = 1.4142, cross (0,0,1), hence (0, 0, 0.7071,
        // 0.7071), a 90° turn about Z.
        float w = dot + 1;
        float s = (float) Math.sqrt(w * 2);
        float invS = 1f / s;

        float x = (configNorm[1] * fromNorm[2] - configNorm[2] * fromNorm[1]) * invS;
        float y = (configNorm[2] * fromNorm[0] - configNorm[0] * fromNorm[2]) * invS;
        float z = (configNorm[0] * fromNorm[1] - configNorm[1] * fromNorm[0]) * invS;
        w = s * 0.5f;
        //归一构建四元数
        return normalize(x, y, z, w);
    }

    /**
     * Returns a unit-length copy of a quaternion in a new array; input of exact length 1 is copied
     * as is, and an all-zero input makes d infinite, so every component becomes 0 × infinity =
     * NaN.
     */
    public static float[] normalize(float x, float y, float z, float w) {
        // The squares are summed in float and only then widened to double.
        double d = x * x + y * y + z * z + w * w;
        if (d == 1) {
            return new float[]{x, y, z, w};
        } else {
            d = 1.0 / Math.sqrt(d);
            float[] result = new float[4];
            result[0] = (float) (x * d);
            result[1] = (float) (y * d);
            result[2] = (float) (z * d);
            result[3] = (float) (w * d);
            return result;
        }
    }

    /**
     * Scales the passed array in place and returns that same array; scaleM right-multiplies, so
     * the scale acts on vertices before the transform already in matrix.
     */
    public static float[] scale(float[] matrix, float scaleFactor) {
        Matrix.scaleM(matrix, 0, scaleFactor, scaleFactor, scaleFactor);
        return matrix;
    }

    /**
     * Returns a new matrix T(x,y,z) × currentMatrix and leaves currentMatrix unchanged; the shift
     * acts after everything currentMatrix already does.
     */
    public static float[] translateBy(float[] currentMatrix, float x, float y, float z) {
        float[] dstMatrix = new float[16];
        float[] offsetMatrix = new float[16];
        Matrix.setIdentityM(dstMatrix, 0);
        Matrix.setIdentityM(offsetMatrix, 0);
        Matrix.translateM(offsetMatrix, 0, x, y, z);
        Matrix.multiplyMM(dstMatrix, 0, offsetMatrix, 0, currentMatrix, 0);
        return dstMatrix;
    }

    /**
     * Returns, in a new array, T(0,0,-12) × RotX(-rotaryY) × RotY(-rotaryX) × T(0,0,12) ×
     * currentMatrix, which orbits the transformed model about the point (0,0,-12).
     */
    public static float[] rotate(float[] currentMatrix, float rotaryX, float rotaryY) {
        float SELF_DIS = 12;
        float[] dstMatrix = new float[16];
        Matrix.setIdentityM(dstMatrix, 0);
        LogUtil.d("rotateTest", "rotate sourceMatrix = " + currentMatrix);
        // Copying keeps the caller's matrix unchanged; every later product writes only into
        // dstMatrix.
        System.arraycopy(currentMatrix, 0, dstMatrix, 0, 16);

        float[] translateMatrix1 = new float[16];
        Matrix.setIdentityM(translateMatrix1, 0);
        Matrix.translateM(translateMatrix1, 0, 0, 0, SELF_DIS);
        Matrix.multiplyMM(dstMatrix, 0, translateMatrix1, 0, dstMatrix, 0);

        float[] rotaryMatrixX = new float[16];
        float[] rotaryMatrixY = new float[16];
        Matrix.setIdentityM(rotaryMatrixX, 0);
        Matrix.setIdentityM(rotaryMatrixY, 0);
        // Angles are in degrees and negated; rotaryX turns about Y and rotaryY about X, and the Y
        // turn is applied first.
        Matrix.rotateM(rotaryMatrixX, 0, -rotaryX, 0, 1, 0);
        Matrix.rotateM(rotaryMatrixY, 0, -rotaryY, 1, 0, 0);
        Matrix.multiplyMM(dstMatrix, 0, rotaryMatrixX, 0, dstMatrix, 0);
        Matrix.multiplyMM(dstMatrix, 0, rotaryMatrixY, 0, dstMatrix, 0);

        float[] translateMatrix2 = new float[16];
        Matrix.setIdentityM(translateMatrix2, 0);
        Matrix.translateM(translateMatrix2, 0, 0, 0, -SELF_DIS);
        Matrix.multiplyMM(dstMatrix, 0, translateMatrix2, 0, dstMatrix, 0);

        return dstMatrix;
    }

    /**
     * 绕指定中心点旋转
     */
    public static float[] rotate(float[] currentMatrix, float rotaryX, float rotaryY, Vec3 center) {
        // Same steps as the three-argument rotate but pivoting on center: T(center) ×
        // RotX(-rotaryY) × RotY(-rotaryX) × T(-center) × currentMatrix keeps center fixed; center
        // must be non-null.
        float[] dstMatrix = new float[16];
        Matrix.setIdentityM(dstMatrix, 0);
        LogUtil.d("rotateTest", "rotate sourceMatrix = " + currentMatrix);
        System.arraycopy(currentMatrix, 0, dstMatrix, 0, 16);

        float[] translateMatrix1 = new float[16];
        Matrix.setIdentityM(translateMatrix1, 0);
        Matrix.translateM(translateMatrix1, 0, -center.getX(), -center.getY(), -center.getZ());
        Matrix.multiplyMM(dstMatrix, 0, translateMatrix1, 0, dstMatrix, 0);

        float[] rotaryMatrixX = new float[16];
        float[] rotaryMatrixY = new float[16];
        Matrix.setIdentityM(rotaryMatrixX, 0);
        Matrix.setIdentityM(rotaryMatrixY, 0);
        Matrix.rotateM(rotaryMatrixX, 0, -rotaryX, 0, 1, 0);
        Matrix.rotateM(rotaryMatrixY, 0, -rotaryY, 1, 0, 0);
        Matrix.multiplyMM(dstMatrix, 0, rotaryMatrixX, 0, dstMatrix, 0);
        Matrix.multiplyMM(dstMatrix, 0, rotaryMatrixY, 0, dstMatrix, 0);

        float[] translateMatrix2 = new float[16];
        Matrix.setIdentityM(translateMatrix2, 0);
        Matrix.translateM(translateMatrix2, 0, center.getX(), center.getY(), center.getZ());
        Matrix.multiplyMM(dstMatrix, 0, translateMatrix2, 0, dstMatrix, 0);

        return dstMatrix;
    }

    /**
     * Builds a fresh matrix from nothing but its arguments: T(0,0,-12) × RotX(-rotaryY) ×
     * RotY(-rotaryX) × S(dis) × T(-position), so position always lands at (0,0,-12) and a point
     * one unit from position ends dis units from it.
     */
    public static float[] getScaleRotation(float dis, float rotaryX, float rotaryY, Vec3 position) {
        float[] dstMatrix = new float[16];
        Matrix.setIdentityM(dstMatrix, 0);
        float[] translateMatrix1 = new float[16];
        Matrix.setIdentityM(translateMatrix1, 0);
        Matrix.translateM(translateMatrix1, 0, -position.getX(), -position.getY(), -position.getZ());
        Matrix.multiplyMM(dstMatrix, 0, translateMatrix1, 0, dstMatrix, 0);

        float[] scaleMatrix= new float[16];
        Matrix.setIdentityM(scaleMatrix,0);
        // dis is applied after the shift, so scaling is about position, not the model origin.
        Matrix.scaleM(scaleMatrix,0,dis,dis,dis);
        Matrix.multiplyMM(dstMatrix,0,scaleMatrix,0,dstMatrix,0);


        float[] rotaryMatrixX = new float[16];
        float[] rotaryMatrixY = new float[16];
        Matrix.setIdentityM(rotaryMatrixX, 0);
        Matrix.setIdentityM(rotaryMatrixY, 0);
        Matrix.rotateM(rotaryMatrixX, 0, -rotaryX, 0, 1, 0);
        Matrix.rotateM(rotaryMatrixY, 0, -rotaryY, 1, 0, 0);
        Matrix.multiplyMM(dstMatrix, 0, rotaryMatrixX, 0, dstMatrix, 0);
        Matrix.multiplyMM(dstMatrix, 0, rotaryMatrixY, 0, dstMatrix, 0);

        float[] translateMatrix2 = new float[16];
        Matrix.setIdentityM(translateMatrix2, 0);
        Matrix.translateM(translateMatrix2, 0, 0,0,-12);
        Matrix.multiplyMM(dstMatrix, 0, translateMatrix2, 0, dstMatrix, 0);
        return dstMatrix;
    }

    /**
     * Always scales, moves rotaryCenter (in scaled units) to the origin and spins trunkRotaryY
     * degrees about Y; shouldApply then chooses whether dstVector acts as a direction or a
     * translation, and rotaryCenter must be non-null.
     */
    public static float[] getMMatrix(float dstScale, Vec3 dstVector, Vec3 rotaryCenter, float trunkRotaryY, boolean shouldApply, boolean isTrunk) {
        float[] modelMatrix = new float[16];
        Matrix.setIdentityM(modelMatrix, 0);
        float[] scaleMatrix = new float[16];
        Matrix.setIdentityM(scaleMatrix, 0);
        Matrix.scaleM(scaleMatrix, 0, dstScale, dstScale, dstScale);
        Matrix.multiplyMM(modelMatrix, 0, scaleMatrix, 0, modelMatrix, 0);
        float[] trunkOffsetMatrix = new float[16];
        Matrix.setIdentityM(trunkOffsetMatrix, 0);
        Matrix.translateM(trunkOffsetMatrix, 0, -rotaryCenter.getX(), -rotaryCenter.getY(), -rotaryCenter.getZ());
        Matrix.multiplyMM(modelMatrix, 0, trunkOffsetMatrix, 0, modelMatrix, 0);
        float[] trunkRotaryMatrix = new float[16];
        Matrix.setIdentityM(trunkRotaryMatrix, 0);
        Matrix.rotateM(trunkRotaryMatrix, 0, trunkRotaryY, 0, 1, 0);
        Matrix.multiplyMM(modelMatrix, 0, trunkRotaryMatrix, 0, modelMatrix, 0);

        // Without shouldApply the pivot stays at the origin, and only a non-trunk model is
        // oriented by the frame from -dstVector.
        if (!shouldApply) {
            if (!isTrunk) {
                float[] rotaryMatrix = getRotateMatrix(new float[]{-dstVector.getX(), -dstVector.getY(), -dstVector.getZ()});
                Matrix.multiplyMM(modelMatrix, 0, rotaryMatrix, 0, modelMatrix, 0);
            }
        } else {
            // With shouldApply the pivot shift is undone, so the spin was about rotaryCenter, then
            // dstVector translates: for center (1,0,0), angle 0, scale 1 and dst (0,0,5), a vertex
            // at (1,0,0) goes to (0,0,0), back to (1,0,0) and ends at (1,0,5).
            float[] positionOffsetMatrix = new float[16];
            Matrix.setIdentityM(positionOffsetMatrix, 0);
            Matrix.translateM(positionOffsetMatrix, 0, rotaryCenter.getX(), rotaryCenter.getY(), rotaryCenter.getZ());
            Matrix.multiplyMM(modelMatrix, 0, positionOffsetMatrix, 0, modelMatrix, 0);
            float[] dstOffsetMatrix = new float[16];
            Matrix.setIdentityM(dstOffsetMatrix, 0);
            Matrix.translateM(dstOffsetMatrix, 0, dstVector.getX(), dstVector.getY(), dstVector.getZ());
            Matrix.multiplyMM(modelMatrix, 0, dstOffsetMatrix, 0, modelMatrix, 0);
        }
        return modelMatrix;
    }


    /**
     * Returns all zeros when modelData is null; otherwise T(-offset) × S(modelScale), or just S
     * when the offset is null.
     */
    public static float[] getDragModelMatrix(ModelData modelData) {
        float[] modelMatrix = new float[16];
        if (modelData != null) {
            float modelScale = modelData.getModelScale();
            Vec3 offsetVector = modelData.getOffset();
            float[] scaleMatrix = new float[16];
            Matrix.setIdentityM(scaleMatrix, 0);
            Matrix.setIdentityM(modelMatrix, 0);
            Matrix.scaleM(scaleMatrix, 0, modelScale, modelScale, modelScale);
            Matrix.multiplyMM(modelMatrix, 0, scaleMatrix, 0, modelMatrix, 0);
            if (offsetVector != null) {
                float[] offsetMatrix = new float[16];
                Matrix.setIdentityM(offsetMatrix, 0);
                // The offset is subtracted after scaling, so it is measured in scaled units.
                Matrix.translateM(offsetMatrix, 0, -offsetVector.getX(), -offsetVector.getY(), -offsetVector.getZ());
                Matrix.multiplyMM(modelMatrix, 0, offsetMatrix, 0, modelMatrix, 0);
            }
        }
        return modelMatrix;
    }

    /**
     * Returns a unit-length copy of a 3-vector in a new array; the zero vector comes back as
     * zeros, so rotationFromTo given a zero vector reaches its general case with dot 0 and ends
     * with the identity quaternion.
     */
    public static float[] normalize(float x, float y, float z) {
        double d = x * x + y * y + z * z;
        if (d == 0) {
            return new float[]{x, y, z};
        } else {
            d = 1.0 / Math.sqrt(d);
            float[] result = new float[3];
            result[0] = (float) (x * d);
            result[1] = (float) (y * d);
            result[2] = (float) (z * d);
            return result;
        }
    }
}
