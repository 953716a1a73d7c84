package com.brisato.lib.vr.sensor;

import android.content.Context;
import android.util.Log;

import com.brisato.lib.vr.BrisatoVR;

import java.util.Arrays;

/**
 * M_comment: SLAM PlugIn
 */
public class BrisatoSLAMInterface {

    /**
     * M_comment: Init SLAM PlugIn
     * @param context
     * @param detect_interval
     * @param max_feature_points
     * @param fps
     * @return init status of SLAM PlugIn, true or false
     */
    public static boolean loadSlam(Context context, int detect_interval, int max_feature_points, int fps) {

        if (BrisatoVR.getSdkVersion() < 228) {
            Log.e("", ">>>>>> BrisatoSLAMInterface load failed, because so version is lower than 228, must update system firmware !!!");
            return false;
        }

        boolean initRes = initSlamLib(context, detect_interval, max_feature_points, fps);
        if(initRes) {
            // update projection matrix
            if(BrisatoVR.getSdkVersion() >= 230) {
                leftProjectionMatrix = getProjectionMatrix(0);
                rightProjectionMatrix = getProjectionMatrix(1);
            }
            else {
                leftProjectionMatrix = getProjectionMatrix();
                rightProjectionMatrix = leftProjectionMatrix;
            }
            slamStatus = getParameterI(0x3E8);
        }

        Log.d("", "initSlamLib res = " + initRes + ", version: " + slamStatus + "");
        return initRes;
    }

    /**
     * M_comment: Init SLAM PlugIn
     * @param context
     * @param flags
     */
    public static boolean loadSlamWithParams(Context context ,int [] flags) {
        if (BrisatoVR.getSdkVersion() < 284) {
            Log.e("", ">>>>>> BrisatoSLAMInterface doInit2 failed, because so version is lower than 284, must update system firmware !!!");
            return false;

        }
        int ret = initSlamLib2(context,flags);
        if (ret == 0) {
            if(BrisatoVR.getSdkVersion() >= 230){
                leftProjectionMatrix = getProjectionMatrix(0);
                rightProjectionMatrix = getProjectionMatrix(1);
            }
            else {
                leftProjectionMatrix = getProjectionMatrix();
                rightProjectionMatrix = leftProjectionMatrix;
            }
            slamStatus = getParameterI(0x3E8);
        }
        Log.d("", "initSlamLib 2 res = " + ret + ", version: " + slamStatus + "");
        return (ret == 0);
    }

    /**
     * M_comment: Update Image Frame
     * @param frame frame
     */
    public static void pushCameraFrame(byte[] frame) {

        if (BrisatoVR.getSdkVersion() < 228) {
            Log.e("", ">>>>>> BrisatoSLAMInterface cameraFrame failed, because so version is lower than 228, must update system firmware !!!");
            return;

        }
        onRevCameraFrame(frame);
    }

    public static void pushDualCameraFrame(int camerIndex, byte[] frame) {
        if (BrisatoVR.getSdkVersion() < 287) {
            Log.e("", ">>>>>> BrisatoSLAMInterface cameraFrame2 failed, because so version is lower than 287, must update system firmware !!!");
            return;

        }
        onRevDualCameraFrame(camerIndex, frame);
    }


    /**
     * M_comment: Pause PlugIn
     */
    public static void pause() {
        if (BrisatoVR.getSdkVersion() < 228) {
            Log.e("", ">>>>>> BrisatoSLAMInterface cameraFrame failed, because so version is lower than 228, must update system firmware !!!");
            return;
        }
        onPause();
    }

    /**
     * M_comment: Resume PlugIn
     */
    public static void resume() {
        if (BrisatoVR.getSdkVersion() < 228) {
            Log.e("", ">>>>>> BrisatoSLAMInterface cameraFrame failed, because so version is lower than 228, must update system firmware !!!");
            return;
        }
        onResume();
    }

    /**
     * M_comment: Fetch the first tracking Matrix
     * @param modelMatrix the model matrix of origin to fetch
     * @return status result
     */
    public static int getMarkerModelMatrix(float[] modelMatrix) {

        if (BrisatoVR.getSdkVersion() < 228) {
            Log.e("", ">>>>>> BrisatoSLAMInterface getMarkerModelMatrix failed, because so version is lower than 228, must update system firmware !!!");
            return -2;
        }

        queryMarkerTransformation(modelMatrix);

        if(BrisatoSLAMInterface.slamStatus >= 0x14) {
            int ret = (int) modelMatrix[15];
            modelMatrix[15] = 1.0f;

            return ret;
        }
        else {
            if(modelMatrix[15] >= 0.99)
                return 0;
            else
                return -1;
        }
    }

    /**
     * M_comment: Fetch the tracking Matrix of specified markerId
     * @param markerId the id of origin to fetch
     * @param modelMatrix the model matrix of origin to fetch
     */
    public static void getMarkerModelMatrixById(int markerId, float[] modelMatrix) {

        if (BrisatoVR.getSdkVersion() < 228) {
            Log.e("", ">>>>>> BrisatoSLAMInterface getMarkerModelMatrix failed, because so version is lower than 228, must update system firmware !!!");
            return;
        }

        if(markerId >= 0) {
            queryMarkerTransformation(markerId, modelMatrix);
        }
        else {
            queryMarkerTransformation(modelMatrix);
        }
    }

    /**
     * M_comment: Fetch camera tracker Rotation And Position
     * @param rotation
     * @param position
     */
    public static void getRotationAndPosition(float[] rotation, float[] position) {
        if (BrisatoVR.getSdkVersion() < 228) {
            Log.e("", ">>>>>> BrisatoSLAMInterface getRotationAndPosition failed, because so version is lower than 228, must update system firmware !!!");
            return;
        }

        getRotAndPos(rotation, position);
    }


    public static void getRotationAndPosition2(float[] rotation, float[] position, float[] preRotation, float[] prePosition) {
        if (BrisatoVR.getSdkVersion() < 284) {
            Log.e("", ">>>>>> BrisatoSLAMInterface getRotationAndPosition2 failed, because so version is lower than 284, must update system firmware !!!");
            return;
        }

        getRotAndPos2(rotation,position,preRotation,prePosition);
    }

    /**
     * M_comment: Set SLAM PlugIn attribute in native layer
     * @param type
     * @param value
     */
    public static  void setParameterI(int type, int value){

        if(BrisatoVR.getSdkVersion()<284) {
            Log.e("",">>>>>> BrisatoSLAMInterface setParameterI failed, because so version is lower than 284, must update system firmware !!!");
            return;
        }

        nativeSetSLAMParameterI(type,value);
    }


    /**
     * return SLAM PlugIn attribute
     * @param type
     */
    public static  int getParameterI(int type){

        if(BrisatoVR.getSdkVersion()<284) {
            Log.e("",">>>>>> BrisatoSLAMInterface getParameterI failed, because so version is lower than 284, must update system firmware !!!");
            return -512;
        }

        return nativeGetSLAMParameterI(type);

    }


    /**
     * M_comment: Set marker parameters
     * @param bucketName
     * @param jsonData
     */
    public static void setParameters(String bucketName, String jsonData){

        if(BrisatoVR.getSdkVersion()<229) {
            Log.e("",">>>>>> BrisatoSLAMInterface setParameters failed, because so version is lower than 229, must update system firmware !!!");
            return;
        }

        setMarkerParamters(bucketName,jsonData);
    }

    /**
     * M_comment: Obtain marker parameters for the key
     * @param bucketName
     * @return marker parameters
     */
    public static String  getParameters(String bucketName){

        if(BrisatoVR.getSdkVersion()<229) {
            Log.e("",">>>>>> BrisatoSLAMInterface getParameters failed, because so version is lower than 229, must update system firmware !!!");
            return null;
        }
        return getMarkerParamters(bucketName);
    }

    /**
     * M_comment: Obtain a copy of the left projection matrix
     * @return projection matrix, or null when it is not loaded
     */
    public static float[] getSLAMProjectionMatrix() {
        if(leftProjectionMatrix == null)
            return null;

        return Arrays.copyOf(leftProjectionMatrix, 16);
    }

    /**
     * M_comment: Obtain the projectionMatrix of the parameter eye
     * @param eye
     * @return projectionMatrix of the parameter eye
     */
    public static float[] getProjectionMatrixForEye(int eye) {
        if(leftProjectionMatrix == null)
            return null;

        if(eye == 0) {
            return Arrays.copyOf(leftProjectionMatrix, 16);
        }
        else {
            return Arrays.copyOf(rightProjectionMatrix, 16);
        }
    }

    /******************************************************native layer***********************************************************/
    /**
     * load SLAM
     */
    public static native boolean initSlamLib(Context context, int a, int b, int c);

    /**
     * initialize
     */
    public static native int initSlamLib2(Context context,int [] flags);

    /**
     * resume native SLAM
     */
    public static native void onResume();

    /**
     * pause native SLAM
     */
    public static native void onPause();

    /**
     * pass a camera frame to the native layer
     */
    public static native void onRevCameraFrame(byte[] data);

    /**
     * load dual camera Frame
     * @param camera_index
     * @param data
     */
    public static native void onRevDualCameraFrame(int camera_index, byte[] data);

    /**
     * Fetch the first tracking Matrix
     * @param modelMatrix first tracking Matrix
     */
    public static native void queryMarkerTransformation(float[] modelMatrix);

    /**
     * Fetch the tracking Matrix of specified markerId
     * @param markerId marker id
     * @param modelMatrix model matrix
     */
    public static native void queryMarkerTransformation(int markerId, float[] modelMatrix);

    /**
     * Obtain projection matrix
     * @return projection matrix of mono camera
     */
    public static native float[] getProjectionMatrix();

    /**
     * Obtain projection matrix
     * @param eye
     * @return projection matrix of the parameter eye
     */
    public static native float[] getProjectionMatrix(int eye);

    /**
     *Fetch camera rotation and position
     * @param rotation
     * @param position
     */
    public static native void getRotAndPos(float[] rotation, float[] position);

    /**
     * Fetch camera rotation and position and preRotation and prePosition
     * @param rotation
     * @param position
     * @param preRotation
     * @param prePosition
     */
    public static native int getRotAndPos2(float[] rotation, float[] position, float[] preRotation, float[] prePosition);

    /**
     * Set marker parameters
     * @param bucketName
     * @param jsonData
     */
    public static native void setMarkerParamters(String bucketName, String jsonData);

    /**
     * Obtain marker parameters for the key
     * @param key
     * @return marker parameters
     */
    public static native String getMarkerParamters(String key);

    /**
     * Set slam attribute
     * @param type
     * @param value
     */
    public static native void nativeSetSLAMParameterI(int type, int value);

    /**
     * @param type
     * @return int
     */
    public static native int nativeGetSLAMParameterI(int type);

    public static int slamStatus = -1;
    public static float[] leftProjectionMatrix = null;
    public static float[] rightProjectionMatrix = null;
}
