/*
 * Records one component-click report: callers fill the public fields directly or through the
 * setters, then getReportType gives the fixed tag "ComponentClick" and getReportData turns every
 * instance field into a JSON object with Gson. The tag and the JSON are the two values an IReport
 * hands on, as the type and data of one stored report.
 */
package com.brisato.creator.report;

import com.google.gson.Gson;

/**
 * 某个组件被点击
 */
public class ComponentClick implements IReport {

    public String localProjectId;
    public String proId;
    public int componentId;
    public int type;
    public String reportServerUrl;
    public int matId;
    public int userId;
    public int selectorId;
    public String triggerTime;

    public int getMatId() {
        return matId;
    }

    public void setMatId(int matId) {
        this.matId = matId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getSelectorId() {
        return selectorId;
    }

    public void setSelectorId(int selectorId) {
        this.selectorId = selectorId;
    }

    public String getReportServerUrl() {
        return reportServerUrl;
    }

    public void setReportServerUrl(String reportServerUrl) {
        this.reportServerUrl = reportServerUrl;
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

    public int getComponentId() {
        return componentId;
    }

    public void setComponentId(int componentId) {
        this.componentId = componentId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTriggerTime() {
        return triggerTime;
    }

    public void setTriggerTime(String triggerTime) {
        this.triggerTime = triggerTime;
    }

    @Override
    public String getReportType() {
        return "ComponentClick";
    }

    @Override
    public String getReportData() {
        // Gson uses the field names as JSON keys and by default leaves out null Strings, so unset
        // ints appear as 0 while unset Strings are absent; reportServerUrl is written too, since
        // nothing marks it transient or excludes it.
        return new Gson().toJson(this);
    }
}
