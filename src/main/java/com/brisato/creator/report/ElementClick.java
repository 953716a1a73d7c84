/*
 * Describes a click on one rule element within a scene of a project, with ids for project,
 * element, scene and user, the matId, and a trigger time. Fields are set one by one, then
 * getReportType supplies the constant tag "ElementClick" and getReportData the JSON body built by
 * Gson from all instance fields.
 */
package com.brisato.creator.report;

import com.google.gson.Gson;

/**
 * 某个规则元素被点击
 */
public class ElementClick implements IReport {

    public String localProjectId;
    public String proId;
    public int elementId;
    public int sceneId;
    public int type;
    public int matId;
    public int userId;
    public String reportServerUrl;
    /**
     * triggerTime is a String, so its format is whatever the caller puts in; Gson copies it
     * unchanged.
     */
    public String triggerTime;

    public String getReportServerUrl() {
        return reportServerUrl;
    }

    public void setReportServerUrl(String reportServerUrl) {
        this.reportServerUrl = reportServerUrl;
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

    public int getElementId() {
        return elementId;
    }

    public void setElementId(int elementId) {
        this.elementId = elementId;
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
        return "ElementClick";
    }

    @Override
    public String getReportData() {
        // Unset int fields come out as 0 rather than missing, so a reader of the JSON cannot tell
        // an unset sceneId from a real 0.
        return new Gson().toJson(this);
    }
}
