/*
 * Holds one app-open report with a device address, version and start and end times; getReportType
 * returns the tag "CreatorAppPlayer" and getReportData hands back the instance as Gson JSON, the
 * type and data of one report.
 */
package com.brisato.creator.report;

import com.google.gson.Gson;

/**
 * 创作者中心应用打开
 */
public class CreatorAppPlayer implements IReport {

    public String mac;
    public int matId;
    public String versionNo;
    public String startTime;
    public String endTime;
    public String reportServerUrl;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getMatId() {
        return matId;
    }

    public void setMatId(int matId) {
        this.matId = matId;
    }

    public String getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getReportServerUrl() {
        return reportServerUrl;
    }

    public void setReportServerUrl(String reportServerUrl) {
        this.reportServerUrl = reportServerUrl;
    }

    @Override
    public String getReportType() {
        return "CreatorAppPlayer";
    }

    @Override
    public String getReportData() {
        // A new Gson is built on each call; every instance field, reportServerUrl included,
        // becomes a key, and null Strings are dropped.
        return new Gson().toJson(this);
    }
}
