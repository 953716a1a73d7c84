/*
 * Forwards reset, lock and unlock to one NVRNativeApi held in a static field that all instances
 * share. That field must be set through setNVRNativeApi first, and until then these calls do
 * nothing. The lock overrides replace BaseTracker's flag and timer logic entirely. Pose reads use
 * no sensor data: getCurrentRotationMatrix returns zeros and getHeadInfo returns the stored
 * headInfo unchanged.
 */
package com.brisato.lib.vr.tracker;

import android.content.Context;

import com.brisato.lib.vr.Platform;
import com.brisato.lib.vr.engine.NVRNativeApi;

public class TrackerNativeApi extends BaseTracker {

    public static NVRNativeApi nvrNativeApi;

    public static void setNVRNativeApi(NVRNativeApi api){
        nvrNativeApi = api;
    }

    public TrackerNativeApi(Context context, int type,Platform platform){
        super(context);
        context.getApplicationContext();
    }

    @Override
    public void startTracker(){
        super.startTracker();
    }

    @Override
    public void stopTracker(){
        super.stopTracker();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onStop() {

    }

    public float[] getCurrentRotationMatrix(long timeNs){
        return new float[16];
    }

    @Override
    public void reset() {
        if (nvrNativeApi != null) nvrNativeApi.resetTracker();
    }

    @Override
    public void lockTracker() {
        if (nvrNativeApi != null) nvrNativeApi.lockTracker();
    }

    @Override
    public void unlockTracker() {
        if (nvrNativeApi != null) nvrNativeApi.unlockTracker();
    }

    public HeadInfo getHeadInfo(){
        return getHeadInfo(0);
    }

    @Override
    public HeadInfo getHeadInfo(long timeNs) {

        if (headInfo == null){
            headInfo = new HeadInfo();
        }
        return headInfo;
    }

}
