/*
 * Carries a report that a hotspot icon was entered, naming the hotspot by id and name and placing
 * it in a scene and project. The layout follows ElementClick with two extra int flags, isOpen and
 * isGlobal; getReportType returns "HotspotClick" and getReportData serializes every instance field
 * to JSON with Gson for use as a report's data.
 */
package com.brisato.creator.report;

import com.google.gson.Gson;

/**
 * 某个图标进入
 */
public class HotspotClick implements IReport {

    public String localProjectId;
    public String proId;
    /**
     * hotspotName is the one String besides the project ids, address and time; when it is null,
     * Gson's default leaves the key out of the JSON.
     */
    public String hotspotName;
    public int hotspotId;
    public int sceneId;
    public int type;
    public int matId;
    public int userId;
    public String reportServerUrl;
    public String triggerTime;
    /**
     * isOpen and isGlobal are ints, not booleans, so they reach the JSON as numbers; with no
     * setter call they stay 0.
     */
    public int isOpen;
    public int isGlobal;

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    public int getIsGlobal() {
        return isGlobal;
    }

    public void setIsGlobal(int isGlobal) {
        this.isGlobal = isGlobal;
    }

    public String getReportServerUrl() {
        return reportServerUrl;
    }

    public void setReportServerUrl(String reportServerUrl) {
        this.reportServerUrl = reportServerUrl;
    }

    public String getHotspotName() {
        return hotspotName;
    }

    public void setHotspotName(String hotspotName) {
        this.hotspotName = hotspotName;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getLocalProjectId() {
        return localProjectId;
    }

    public void setLocalProjectId(String localProjectId) {
        this.localProjectId = localProjectId;
    }

    public String getProId() {
        return proId;
    }

    public void setProId(String proId) {
        this.proId = proId;
    }

    public int getHotspotId() {
        return hotspotId;
    }

    public void setHotspotId(int hotspotId) {
        this.hotspotId = hotspotId;
    }

    public int getSceneId() {
        return sceneId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMatId() {
        return matId;
    }

    public void setMatId(int matId) {
        this.matId = matId;
    }

    public String getTriggerTime() {
        return triggerTime;
    }

    public void setTriggerTime(String triggerTime) {
        this.triggerTime = triggerTime;
    }

    @Override
    public String getReportType() {
        return "HotspotClick";
    }

    @Override
    public String getReportData() {
        // The JSON is rebuilt from the current field values on each call, so setters called
        // afterwards change the next result, not one already taken.
        return new Gson().toJson(this);
    }
}
