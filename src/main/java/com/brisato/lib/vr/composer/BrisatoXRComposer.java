/*
 * Wraps a BrisatoVRService so apps can drive compositor overlay layers. Each method packs its
 * arguments into an int array, a float array, a single int or a string, and hands it to the
 * service under one of its composer keys. A layer is registered first, and the service's int
 * result goes back to the caller. The caller then passes layer ids to the setup, enable, draw and
 * pose calls, and finally to unregisterOverlayLayer. Several options share NVR_COMPOSER_ENABLE and
 * are told apart by a sub-code in the array's second slot. Some calls send nothing when
 * BrisatoVRApi.NVR_SDK_VERSION is below a threshold.
 */
package com.brisato.lib.vr.composer;

import android.util.Log;

import com.brisato.lib.vr.BrisatoVRApi;
import com.brisato.lib.vr.BrisatoVRService;

import java.util.Arrays;

public class BrisatoXRComposer {
    public static final String TAG = "BrisatoXRComposer";

    public static final int APP_LAYER_ID = 0xFFFF;

    /**
     * Sent by ordinal in setEnableOverlayDistortMode, so DISTORT_DISABLE is 0, DISTORT_DTR 1 and
     * DISTORT_APP 2; reordering or inserting constants changes the values the service receives.
     */
    public enum DISTORT_MODE {
        DISTORT_DISABLE,
        DISTORT_DTR,
        DISTORT_APP,
    }

    /**
     * Inner non-static class, so it is created through a composer instance, as composer.new
     * VpSsInfo(); copyToArray lays it out as 12 ints, both eyes' viewports followed by the scissor
     * box.
     */
    public class VpSsInfo {
        public int[] viewPort = new int[8]; // left:{x, y, w, h} right:{x, y, w, h}
        public int[] scissorBox = new int[4]; // {x, y, w, h}

        private void fillViewport(int index, int x, int y, int w, int h) {
            viewPort[index++] = x;
            viewPort[index++] = y;
            viewPort[index++] = w;
            viewPort[index++] = h;
        }

        /**
         * Copies 8 viewport ints, then 4 scissor ints, starting at index; index is a local copy,
         * so the caller must advance its own offset by 12 afterwards.
         */
        private void copyToArray(int[] arr, int index) {
            System.arraycopy(viewPort, 0, arr, index, viewPort.length);
            index += viewPort.length;
            System.arraycopy(scissorBox, 0, arr, index, scissorBox.length);
        }

        /**
         * Eye 0 fills slots 0 to 3 and any other value fills 4 to 7; for example setViewport(1,
         * 10, 20, 30, 40) sets viewPort[4..7] to 10, 20, 30, 40.
         */
        public void setViewport(int eyeType,int x, int y, int w, int h) {
            fillViewport(eyeType == 0 ? 0 : 4, x, y, w, h);
        }

        public void setScissorBox(int x, int y, int w, int h) {
            scissorBox[0] = x;
            scissorBox[1] = y;
            scissorBox[2] = w;
            scissorBox[3] = h;
        }
    }

    public BrisatoVRService service;

    public BrisatoXRComposer(BrisatoVRService brisatoVRService) {
        service = brisatoVRService;
    }

    public void setEnable(int mLayerId, boolean enable) {
        service.setNVRParamIntArray(BrisatoVRService.NVR_COMPOSER_ENABLE, new int[]{mLayerId, enable ? 1 : 0});
    }

    public void setEnableOverlayPoint(int mLayerId, boolean enable) {
        service.setNVRParamIntArray(BrisatoVRService.NVR_COMPOSER_ENABLE, new int[]{mLayerId, 0x65, enable ? 1 : 0});
    }

    public void setEnableOverlayWarp(int mLayerId, boolean enable) {
        service.setNVRParamIntArray(BrisatoVRService.NVR_COMPOSER_ENABLE, new int[]{mLayerId, 0x64, enable ? 1 : 0});
    }

    public void setEnableOverlayDistortMode(int mLayerId, DISTORT_MODE mode) {
        service.setNVRParamIntArray(BrisatoVRService.NVR_COMPOSER_ENABLE, new int[]{mLayerId, 0x66, mode.ordinal()});
    }

    /**
     * With the default array sizes the payload is 26 ints (2 + 8 + 4 + 8 + 4): layer id, sub-code
     * 0x67, the destination block in slots 2 to 13, then the source block in 14 to 25.
     */
    public void setScreenDrawViewportScissor(int mLayerId, VpSsInfo dstVS, VpSsInfo srcVS) {
        int sizeV = 2 + dstVS.viewPort.length + dstVS.scissorBox.length + srcVS.viewPort.length + srcVS.scissorBox.length;
        int[] data = new int[sizeV];
        int index = 0;
        data[index++] = mLayerId;
        data[index++] = 0x67;
        dstVS.copyToArray(data, index);
        // Needed because copyToArray does not report how far it wrote; without it the source block
        // would overwrite the destination.
        index += (dstVS.viewPort.length + dstVS.scissorBox.length);
        srcVS.copyToArray(data, index);
        service.setNVRParamIntArray(BrisatoVRService.NVR_COMPOSER_ENABLE, data);
    }

    /**
     * Below SDK version 468 this does nothing and gives no sign of it; setOnlyDisplayout behaves
     * the same below 485.
     */
    public void setSecureOverlay(int mLayerId, boolean secure) {
        if (BrisatoVRApi.NVR_SDK_VERSION >= 468) {
            service.setNVRParamIntArray(BrisatoVRService.NVR_COMPOSER_ENABLE, new int[]{mLayerId, 0x68, secure ? 1 : 0});
        }
    }

    public void setOnlyDisplayout(int mLayerId, boolean only) {
        if (BrisatoVRApi.NVR_SDK_VERSION >= 485) {
            service.setNVRParamIntArray(BrisatoVRService.NVR_COMPOSER_ENABLE, new int[]{mLayerId, 0x69, only ? 1 : 0});
        }
    }


    /**
     * Registers with a buffer count of 1 and returns the service's result unchanged; the layer
     * type travels by enum ordinal, as in setTypePos.
     */
    public int registerOverlayLayer(OVERLAY_LAYER_TYPE overlayLayerType, int layerSize){
        return service.setNVRParamIntArray(BrisatoVRService.NVR_COMPOSER_REG, new int[]{overlayLayerType.ordinal(), layerSize, 1});
    }

    public int registerOverlayLayer(OVERLAY_LAYER_TYPE overlayLayerType, int layerSize, int bufferCount){
        return service.setNVRParamIntArray(BrisatoVRService.NVR_COMPOSER_REG, new int[]{overlayLayerType.ordinal(), layerSize, bufferCount});
    }

    public void unregisterOverlayLayer(int layerId){
        service.setNVRParamI(BrisatoVRService.NVR_COMPOSER_UNREG, layerId);
    }


    public void setTypePos(int layerId, OVERLAY_LAYER_TYPE type, int position){
        service.setNVRParamIntArray(BrisatoVRService.NVR_COMPOSER_SET_TYPEPOS, new int[]{layerId, type.ordinal(), position});
    }

    public void setup(int layerId, boolean touch, boolean invisible){
        setup(layerId, 0, 0, touch, invisible);
    }

    /**
     * Slot 1 is fixed at 1 here, while setupExternal puts 0 there and setupExternalArray puts the
     * buffer count.
     */
    public void setup(int layerId, int sizeX, int sizeY, boolean touch, boolean invisible){
        service.setNVRParamIntArray(BrisatoVRService.NVR_COMPOSER_SETUP, new int[]{layerId, 0x01, sizeX, sizeY, touch ? 1 : 0, invisible ? 1 : 0});
    }

    public void setupExternal(int layerId, int touch, int invisible, int externalTexType, int externalTexId, int externalTarget, int externalTransform){
        service.setNVRParamIntArray(BrisatoVRService.NVR_COMPOSER_SETUP, new int[]{layerId, 0, touch, invisible, 0, 0, externalTexType, externalTexId, externalTarget, externalTransform});
    }

    /**
     * Does nothing when external is null or bufCount is 0 or less. A count of 1 is sent as 0,
     * matching setupExternal's single-buffer form. For bufCount 3 and four external ints the
     * payload is layerId, 3, touch, invisible, 0, 0 and then the four ints, 10 in all.
     */
    public void setupExternalArray(int layerId, int touch, int invisible, int bufCount, int[] external) {
        if (external != null && bufCount > 0) {
            int bufCnt = bufCount == 1 ? 0 : bufCount;
            int[] params = new int[]{layerId, bufCnt, touch, invisible, 0, 0};
            int[] array = new int[params.length + external.length];
            System.arraycopy(params, 0, array, 0, params.length);
            System.arraycopy(external, 0, array, params.length, external.length);
            Log.d(TAG, "setupExternalArray: " + Arrays.toString(array));
            service.setNVRParamIntArray(BrisatoVRService.NVR_COMPOSER_SETUP, array);
        }
    }


    public int[] getOverlayLayerRenderTarget(int mLayerId){
        // the service fills the array in place
        int[] data = new int[]{mLayerId,0,0,0,0,0,0,0};
        service.setNVRParamIntArray(BrisatoVRService.NVR_COMPOSER_GET_RENDER_TARGET, data);
        return data;
    }

    /**
     * Uses the raw key 309 through setNVRParamI_RTN and is true only when the service returns
     * exactly 1; a true result is closed with finishDrawOverlay.
     */
    public boolean prepareDrawOverlay(int layerId){
        return service.setNVRParamI_RTN(309, layerId) == 1;
    }

    public void finishDrawOverlay(int layerId, int renderTarget){
        service.setNVRParamIntArray(BrisatoVRService.NVR_COMPOSER_FIN_DRAW, new int[]{layerId, renderTarget});
    }

    public boolean prepareDrawOverlayEye(int layerId, int eye) {
        return service.setNVRParamIntArray(BrisatoVRService.NVR_COMPOSER_BEGIN_DRAW_EYE, new int[]{layerId, eye}) == 1;
    }

    public void finishDrawOverlayEye(int layerId, int eye) {
        service.setNVRParamIntArray(BrisatoVRService.NVR_COMPOSER_FIN_DRAW_EYE, new int[]{layerId, eye});
    }

    /**
     * Joins the values with '#', so 3, 7 and "out.png" become "3#7#out.png"; a '#' inside the path
     * would add fields.
     */
    public void exportToPicture(int keyStrTransaction, int keyStrTag, String path){
        service.setStringKeyValue(BrisatoVRService.NVR_COMPOSER_EXPORT, keyStrTransaction+"#"+keyStrTag+"#"+path);
    }

    /**
     * Prefixes the matrix with layerId and eye stored as floats, so a 16-float matrix becomes 18
     * values. Ids above 2^24 would not convert to float exactly. setOverlayProjection and
     * submitOverlayPose use the same layout.
     */
    public void setOverlayViewMatrix(int layerId, int eye, float[] matrix) {
        float[] data = new float[matrix.length + 2];
        data[0] = layerId;
        data[1] = eye;
        System.arraycopy(matrix, 0, data, 2, matrix.length);
        service.setNVRParamFloatArray(BrisatoVRService.NVR_COMPOSER_SET_VIEW, data);
    }

    public void setOverlayProjection(int layerId, int eye, float[] projection) {
        float[] data = new float[projection.length + 2];
        data[0] = layerId;
        data[1] = eye;
        System.arraycopy(projection, 0, data, 2, projection.length);
        service.setNVRParamFloatArray(BrisatoVRService.NVR_COMPOSER_SET_PROJ, data);
    }

    public void submitOverlayPose(int layerId, int eye, float[] pose) {
        float[] data = new float[pose.length + 2];
        data[0] = layerId;
        data[1] = eye;
        System.arraycopy(pose, 0, data, 2, pose.length);
        service.setNVRParamFloatArray(BrisatoVRService.NVR_COMPOSER_SET_POSE, data);
    }

    public void markDrawReady(int layerId) {
        service.setNVRParamI(BrisatoVRService.NVR_COMPOSER_MARK_DRAW_READY, layerId);
    }

    /**
     * Unlike the other version-gated calls, this reports whether anything was sent: true at SDK
     * 468 or later, false otherwise.
     */
    public boolean setDrawMode(int mode, int layerId) {
        if (BrisatoVRApi.NVR_SDK_VERSION >= 468) {
            service.setNVRParamIntArray(BrisatoVRService.NVR_COMPOSER_SET_DRAW_MODE, new int[]{mode, layerId});
            return true;
        }
        return false;
    }


    public void submitExternTexture(int type, int textureId, int target, boolean needCrop) {
        if (BrisatoVRApi.NVR_SDK_VERSION >= 468) {
            service.setNVRParamIntArray(BrisatoVRService.NVR_COMPOSER_SUBMIT_EXTERN_TEX, new int[]{type, textureId, target, needCrop?1:0});
        }

    }

    public void requestDraw(int type) {
        if (BrisatoVRApi.NVR_SDK_VERSION >= 468) {
            service.setNVRParamI(BrisatoVRService.NVR_COMPOSER_REQ_DRAW, type);
        }
    }


}
