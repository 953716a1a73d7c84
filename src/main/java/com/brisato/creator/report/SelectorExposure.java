/*
 * Carries one selector exposure event as a bean of public fields with matching getters and
 * setters. Callers fill the fields, and the IReport side then reads the object through two
 * methods. getReportData turns the whole object into JSON with a new Gson. getReportType names the
 * event after this class. Nothing is checked or defaulted, so an unset int goes out as 0.
 */
package com.brisato.creator.report;

import com.google.gson.Gson;

public class SelectorExposure implements IReport {

    /** 用户ID */
    public int userId;
    /** 项目ID */
    public String proId;
    /** 作品ID */
    public int matId;
    /** 选择题的时间ID */
    public int selectorId;
    /** 选择题的时间名称 */
    public String selectorName;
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

    public String getProId() {
        return proId;
    }

    @Override
    public String getReportData() {
        // Gson writes every non-transient field, so reportServerUrl and localProjectId go into the
        // JSON beside the event fields. Under Gson's defaults, a null string is left out of the
        // output.
        return new Gson().toJson(this);
    }

    public String getReportServerUrl() {
        return reportServerUrl;
    }

    public int getSelectorId() {
        return selectorId;
    }

    public String getSelectorName() {
        return selectorName;
    }

    public String getTriggerTime() {
        return triggerTime;
    }

    public int getUserId() {
        return userId;
    }

    @Override
    public String getReportType() {
        // Yields "SelectorExposure", so renaming the class also changes this type string.
        return SelectorExposure.class.getSimpleName();
    }

    public void setLocalProjectId(String localProjectId) {
        this.localProjectId = localProjectId;
    }

    public void setMatId(int matId) {
        this.matId = matId;
    }

    public void setProId(String proId) {
        this.proId = proId;
    }

    public void setReportServerUrl(String reportServerUrl) {
        this.reportServerUrl = reportServerUrl;
    }

    public void setSelectorId(int selectorId) {
        this.selectorId = selectorId;
    }

    public void setSelectorName(String selectorName) {
        this.selectorName = selectorName;
    }

    public void setTriggerTime(String triggerTime) {
        this.triggerTime = triggerTime;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
