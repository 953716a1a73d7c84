/*
 * Holds one trigger-part click event as public fields with getters and setters. getReportData
 * turns the whole object into JSON with a new Gson, so reportServerUrl and localProjectId go out
 * with the event data. Any unset int appears as 0. Unlike the other report beans, getReportType
 * returns a fixed string rather than the class name.
 */
package com.brisato.creator.report;

import com.google.gson.Gson;

public class TriggerClick implements IReport {

    /** 用户ID */
    public int userId;
    /** 项目ID */
    public String proId;
    /** 作品ID */
    public int matId;
    /** 触发部件ID */
    public int striggerId;
    /** 场景名称 */
    public String name;
    /** 场景ID */
    public int sceneId;
    /** 触发时间 */
    public String triggerTime;

    public String localProjectId;

    public String reportServerUrl;

    public String getLocalProjectId() {
        return localProjectId;
    }

    public int getMatId() {
        return matId;
    }

    public String getName() {
        return name;
    }

    public String getProId() {
        return proId;
    }

    @Override
    public String getReportData() {
        return new Gson().toJson(this);
    }

    public String getReportServerUrl() {
        return reportServerUrl;
    }

    public int getSceneId() {
        return sceneId;
    }

    public int getStriggerId() {
        return striggerId;
    }

    public String getTriggerTime() {
        return triggerTime;
    }

    public int getUserId() {
        return userId;
    }

    @Override
    public String getReportType() {
        // The type is a literal, so it stays "StriggerClick" whatever this class is called.
        // SelectorExposure and ThrowsException derive theirs from their class names instead.
        return "StriggerClick";
    }

    public void setLocalProjectId(String localProjectId) {
        this.localProjectId = localProjectId;
    }

    public void setMatId(int matId) {
        this.matId = matId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProId(String proId) {
        this.proId = proId;
    }

    public void setReportServerUrl(String reportServerUrl) {
        this.reportServerUrl = reportServerUrl;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public void setStriggerId(int striggerId) {
        this.striggerId = striggerId;
    }

    public void setTriggerTime(String triggerTime) {
        this.triggerTime = triggerTime;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
