/*
 * Records analytics events (project and scene views, selector exposures, trigger, element,
 * component and hotspot clicks, app player sessions and exceptions) as report objects. Each report
 * is stored as a "type" plus JSON "data" row through the report content provider. The object keeps
 * the current project, scene and selector exposure in fields, and later events copy their ids from
 * them, so a start call must come before the events that depend on it. init must run first. It
 * sets the context and executor, enables reporting, and schedules the half-hourly
 * ReportWorkService alarm that uploads the stored rows.
 */
package com.brisato.creator.report;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.brisato.creator.data.NptRemarkData;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ReportManager {

    public static final String TAG = "ReportManager";
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    public static volatile ReportManager sReportManager;

    /**
     * Gates the project, scene, selector and click methods only; exceptions and app player
     * sessions are stored whatever its value. init sets it to true.
     */
    public boolean mReportEnable = false;
    /**
     * Latest started project; projectViewEnd does not clear it, so events after the end still
     * attach to this project until the next projectViewStart.
     */
    public ProjectView mCurrentProjectView;
    public SceneView mCurrentSceneView;
    /**
     * Source of the selector id for componentClick; it stays set until the next selectorExposure.
     */
    public SelectorExposure mCurrentSelectorExposure;

    /**
     * Open app player session, or null once creatorAppPlayerEnd has stored it.
     */
    public CreatorAppPlayer mCreatorAppPlayer;

    public Context mContext;
    /**
     * Single worker thread, so record writes reach the provider in the order they were submitted
     * and off the caller's thread.
     */
    public Executor mExecutor;

    /**
     * The first check skips locking once the instance exists; the second check inside the lock
     * stops two racing threads from each creating one.
     */
    public static ReportManager getInstance() {
        if (sReportManager == null) {
            synchronized (ReportManager.class) {
                if (sReportManager == null) {
                    sReportManager = new ReportManager();
                }
            }
        }
        return sReportManager;
    }

    /**
     * Keeps the application context so the singleton holds no activity. mContext and mExecutor are
     * set together here, which is why record can rely on checkContextNull before using the
     * executor.
     */
    public void init(Context context) {
        if (context == null) {
            Log.w(TAG, "init: context null");
            return;
        }
        mContext = context.getApplicationContext();
        mExecutor = Executors.newSingleThreadExecutor();
        refreshReport(true);
        refreshReportTask(true);
    }

    /**
     * Only flips the flag; the upload alarm and boot receiver are handled separately by
     * refreshReportTask.
     */
    public void refreshReport(boolean enable) {
        Log.d(TAG, "refreshReport: " + enable);
        mReportEnable = enable;
    }

    /**
     * With enable true, the first upload is half an hour from now and then about every half hour;
     * inexact repeating lets the system batch it, and ELAPSED_REALTIME_WAKEUP wakes the device.
     * Both branches build the same service intent with request code 0, so cancel matches the alarm
     * that was set. Does nothing before init.
     */
    public void refreshReportTask(boolean enable) {
        if (checkContextNull()) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(mContext, ReportWorkService.class);
        PendingIntent pIntent = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        if (alarmManager != null) {
            if (enable) {
                alarmManager.setInexactRepeating(
                        AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR,
                        AlarmManager.INTERVAL_HALF_HOUR, pIntent);
            } else {
                alarmManager.cancel(pIntent);
            }
        }
        // Alarms are lost on reboot; the boot receiver component is switched on or off together
        // with the alarm.
        setBootReceiverEnable(enable);
    }

    /**
     * True until init has received a non-null context; every write path checks it first.
     */
    private boolean checkContextNull() {
        if (mContext == null) {
            return true;
        }
        return false;
    }

    private void setBootReceiverEnable(boolean enable) {
        if (checkContextNull()) {
            return;
        }
        ComponentName component = new ComponentName(mContext, ReportReceiver.class);
        PackageManager pm = mContext.getPackageManager();
        if (enable) {
            // DONT_KILL_APP keeps the running process alive when the component state changes.
            pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        } else {
            pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * Stored whatever mReportEnable says, and inserted on the caller's thread rather than through
     * the executor. Only the first ten stack frames are kept, joined with no separator; a 25-frame
     * trace gives 10 and a 3-frame trace gives 3. Does nothing before init.
     */
    public void collectException(Throwable throwable) {
        if (checkContextNull()) {
            return;
        }
        ThrowsException data = new ThrowsException();
        data.setVersion(Utils.getVersionName(mContext));
        // Epoch milliseconds as text, unlike the formatted times that other reports get from
        // getTime.
        data.setTime("" + System.currentTimeMillis());
        data.setReason(throwable.toString());
        StringBuilder detail = new StringBuilder();
        for (int i=0; i<Math.min(10, throwable.getStackTrace().length); i++) {
            detail.append(throwable.getStackTrace()[i].toString());
        }
        data.setDetailed(detail.toString());
        data.setReportServerUrl(ReportConstants.reportServerUrl);
        // -1 marks the material id as unset
        data.setMatId(-1);
        // The MAC comes from Utils, read when the exception is collected.
        data.setMac(Utils.getMac(mContext));

        ContentValues values = new ContentValues();
        values.put("type", data.getReportType());
        values.put("data", data.getReportData());
        mContext.getContentResolver().insert(Uri.parse("content://com.brisato.creator.report.provider/report"), values);
    }

    /**
     * Math.random() is below 1, so rand runs from 1000 to 9998 and always has four digits. The id
     * is the current milliseconds followed by those digits, for example millis ...123 and rand
     * 4521 give "...1234521".
     */
    private String generateProId() {
        int rand = (int)(Math.random() * 8999 + 1000);
        return String.valueOf(System.currentTimeMillis()) + rand;
    }

    /**
     * Replaces the current project. A scene or selector exposure from the previous project stays
     * in its field until a new one starts.
     */
    public void projectViewStart(String localProjectId, String name, long size, String version, String matRemark) {
        if (!mReportEnable) {
            return;
        }
        mCurrentProjectView = new ProjectView();
        mCurrentProjectView.setProId(generateProId());
        mCurrentProjectView.setLocalProjectId(localProjectId);
        mCurrentProjectView.setName(name);
        mCurrentProjectView.setSize(size);
        mCurrentProjectView.setVersionNo(version);
        mCurrentProjectView.setStartTime(getTime());
        // matRemark is parsed as JSON into NptRemarkData; malformed JSON makes Gson throw out of
        // this method. An id of 0 and an empty remark both become -1, which the upload service
        // strips from the payload.
        if (!TextUtils.isEmpty(matRemark)) {
            NptRemarkData data = new Gson().fromJson(matRemark, NptRemarkData.class);
            if (data.getId() != 0) {
                mCurrentProjectView.setMatId(data.getId());
            } else {
                mCurrentProjectView.setMatId(-1);
            }
        } else {
            mCurrentProjectView.setMatId(-1);
        }
        // User id is read from CreatorHelper once, at start; the scene and click events copy it
        // from here.
        mCurrentProjectView.setUserId(CreatorHelper.userId);
        mCurrentProjectView.setReportServerUrl(ReportConstants.reportServerUrl);
    }

    /**
     * Records the project with its end time but keeps it current, so a second call records it
     * again with a later end time.
     */
    public void projectViewEnd() {
        if (!mReportEnable) {
            return;
        }
        if (mCurrentProjectView != null) {
            mCurrentProjectView.setEndTime(getTime());
            record(mCurrentProjectView);
        }
    }

    /**
     * Ignored with no current project; otherwise the scene takes its proId, localProjectId, matId,
     * userId and server URL from that project.
     */
    public void sceneViewStart(int sceneId, String sceneName, int type) {
        if (!mReportEnable) {
            return;
        }
        if (mCurrentProjectView == null) {
            return;
        }
        mCurrentSceneView = new SceneView();
        mCurrentSceneView.setProId(mCurrentProjectView.getProId());
        mCurrentSceneView.setLocalProjectId(mCurrentProjectView.getLocalProjectId());
        mCurrentSceneView.setSceneId(sceneId);
        mCurrentSceneView.setSceneName(sceneName);
        mCurrentSceneView.setType(type);
        mCurrentSceneView.setStartTime(getTime());
        mCurrentSceneView.setMatId(mCurrentProjectView.getMatId());
        mCurrentSceneView.setUserId(mCurrentProjectView.getUserId());
        mCurrentSceneView.setReportServerUrl(mCurrentProjectView.getReportServerUrl());
    }

    /**
     * Like projectViewEnd, the scene stays current after it is recorded.
     */
    public void sceneViewEnd() {
        if (!mReportEnable) {
            return;
        }
        if (mCurrentSceneView != null) {
            mCurrentSceneView.setEndTime(getTime());
            record(mCurrentSceneView);
        }
    }

    /**
     * Recorded at once, with no end call, and also kept as the selector that componentClick refers
     * to.
     */
    public void selectorExposure(int selectorId, String selectorName) {
        if (!mReportEnable) {
            return;
        }
        if (mCurrentProjectView == null) {
            return;
        }
        mCurrentSelectorExposure = new SelectorExposure();
        mCurrentSelectorExposure.setProId(mCurrentProjectView.getProId());
        mCurrentSelectorExposure.setLocalProjectId(mCurrentProjectView.getLocalProjectId());
        mCurrentSelectorExposure.setSelectorId(selectorId);
        mCurrentSelectorExposure.setSelectorName(selectorName);
        mCurrentSelectorExposure.setTriggerTime(getTime());
        mCurrentSelectorExposure.setMatId(mCurrentProjectView.getMatId());
        mCurrentSelectorExposure.setUserId(mCurrentProjectView.getUserId());
        mCurrentSelectorExposure.setReportServerUrl(mCurrentProjectView.getReportServerUrl());
        record(mCurrentSelectorExposure);
    }

    public void triggerClick(int triggerId, String triggerName) {
        if (!mReportEnable) {
            return;
        }
        // Needs both a project and a scene, because the click takes the scene id from the current
        // scene.
        if (mCurrentProjectView == null || mCurrentSceneView == null) {
            return;
        }
        TriggerClick triggerClick = new TriggerClick();
        triggerClick.setProId(mCurrentProjectView.getProId());
        triggerClick.setLocalProjectId(mCurrentProjectView.getLocalProjectId());
        triggerClick.setSceneId(mCurrentSceneView.getSceneId());
        triggerClick.setStriggerId(triggerId);
        triggerClick.setName(triggerName);
        triggerClick.setTriggerTime(getTime());
        triggerClick.setMatId(mCurrentProjectView.getMatId());
        triggerClick.setUserId(mCurrentProjectView.getUserId());
        triggerClick.setReportServerUrl(mCurrentProjectView.getReportServerUrl());
        record(triggerClick);
    }

    public void elementClick(int elementId, int type) {
        if (!mReportEnable) {
            return;
        }
        if (mCurrentProjectView == null || mCurrentSceneView == null) {
            return;
        }
        ElementClick elementClick = new ElementClick();
        elementClick.setProId(mCurrentProjectView.getProId());
        elementClick.setLocalProjectId(mCurrentProjectView.getLocalProjectId());
        elementClick.setSceneId(mCurrentSceneView.getSceneId());
        elementClick.setElementId(elementId);
        elementClick.setType(type);
        elementClick.setTriggerTime(getTime());
        elementClick.setMatId(mCurrentProjectView.getMatId());
        elementClick.setUserId(mCurrentProjectView.getUserId());
        elementClick.setReportServerUrl(mCurrentProjectView.getReportServerUrl());
        record(elementClick);
    }

    public void componentClick(int componentId, int type) {
        if (!mReportEnable) {
            return;
        }
        // Needs a selector exposure instead of a scene; the click is tied to the last exposed
        // selector.
        if (mCurrentProjectView == null || mCurrentSelectorExposure == null) {
            return;
        }
        ComponentClick componentClick = new ComponentClick();
        componentClick.setProId(mCurrentProjectView.getProId());
        componentClick.setLocalProjectId(mCurrentProjectView.getLocalProjectId());
        componentClick.setSelectorId(mCurrentSelectorExposure.getSelectorId());
        componentClick.setComponentId(componentId);
        componentClick.setType(type);
        componentClick.setTriggerTime(getTime());
        componentClick.setMatId(mCurrentProjectView.getMatId());
        componentClick.setUserId(mCurrentProjectView.getUserId());
        componentClick.setReportServerUrl(mCurrentProjectView.getReportServerUrl());
        record(componentClick);
    }

    public void hotspotClick(int hotspotId, String hotspotName, int type, boolean isOpen, boolean isGlobalHotSpot) {
        if (!mReportEnable) {
            return;
        }
        if (mCurrentProjectView == null || mCurrentSceneView == null) {
            return;
        }
        HotspotClick hotspotClick = new HotspotClick();
        hotspotClick.setProId(mCurrentProjectView.getProId());
        hotspotClick.setLocalProjectId(mCurrentProjectView.getLocalProjectId());
        hotspotClick.setSceneId(mCurrentSceneView.getSceneId());
        hotspotClick.setHotspotId(hotspotId);
        hotspotClick.setHotspotName(hotspotName);
        hotspotClick.setType(type);
        // The booleans are stored as 1 or 0.
        hotspotClick.setIsOpen(isOpen ? 1 : 0);
        hotspotClick.setIsGlobal(isGlobalHotSpot ? 1 : 0);
        hotspotClick.setTriggerTime(getTime());
        hotspotClick.setMatId(mCurrentProjectView.getMatId());
        hotspotClick.setUserId(mCurrentProjectView.getUserId());
        hotspotClick.setReportServerUrl(mCurrentProjectView.getReportServerUrl());
        record(hotspotClick);
    }

    /**
     * Not gated by mReportEnable and usable before init. Calling it again drops any session that
     * was not yet ended.
     */
    public void creatorAppPlayerStart(String versionNo, String mac) {
        mCreatorAppPlayer = new CreatorAppPlayer();
        mCreatorAppPlayer.setVersionNo(versionNo);
        mCreatorAppPlayer.setStartTime(getTime());
        mCreatorAppPlayer.setReportServerUrl(ReportConstants.reportServerUrl);
        mCreatorAppPlayer.setMatId(-1);
        mCreatorAppPlayer.setMac(mac);
    }

    /**
     * Inserted on the caller's thread. If init has not run, the method returns before clearing the
     * session, so a later call can still store it.
     */
    public void creatorAppPlayerEnd() {
        if (mCreatorAppPlayer != null) {
            mCreatorAppPlayer.setEndTime(getTime());
            ContentValues values = new ContentValues();
            values.put("type", mCreatorAppPlayer.getReportType());
            values.put("data", mCreatorAppPlayer.getReportData());
            if (checkContextNull()) {
                return;
            }
            mContext.getContentResolver().insert(Uri.parse("content://com.brisato.creator.report.provider/report"), values);
            // Cleared only after a successful insert call, so a repeated end does nothing.
            mCreatorAppPlayer = null;
        }
    }

    /**
     * getReportData is run on the executor thread, so the JSON reflects the object's fields at the
     * time the task runs, not at the time of the call.
     */
    private void record(IReport data) {
        if (checkContextNull()) {
            return;
        }
        mExecutor.execute(() -> {
            ContentValues values = new ContentValues();
            values.put("type", data.getReportType());
            values.put("data", data.getReportData());
            mContext.getContentResolver().insert(Uri.parse("content://com.brisato.creator.report.provider/report"), values);
        });

    }

    /**
     * Second precision, in the device's default locale and time zone. A new formatter is made on
     * each call because SimpleDateFormat must not be shared between threads.
     */
    public static String getTime() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * 3 on VR products, 4 otherwise. Sent only with uploads to BRISATO_REPORT_URL.
     */
    public static int getOrigin() {
        if (ProductType.isVr()) {
            return 3;
        }
        return 4;
    }
}
