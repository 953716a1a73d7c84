/*
 * Captures one project view, with the project's name, size, version and the start and end times of
 * the viewing, plus project, user and matId ids. Like the other report classes it reports the tag
 * "ProjectView" and Gson JSON of all instance fields, and it also has a toString that prints a
 * shorter summary.
 */
package com.brisato.creator.report;

import com.google.gson.Gson;

/**
 * 某个项目被浏览
 */
public class ProjectView implements IReport {

    public String localProjectId;
    public String proId;
    public String name;
    /**
     * size is a long, so values beyond the int range are kept; Gson writes it as a plain JSON
     * number.
     */
    public long size;
    public String versionNo;
    public String startTime;
    public String endTime;
    public int matId;
    public int userId;
    public String reportServerUrl;

    public String getReportServerUrl() {
        return reportServerUrl;
    }

    public void setReportServerUrl(String reportServerUrl) {
        this.reportServerUrl = reportServerUrl;
    }

    public String getLocalProjectId() {
        return localProjectId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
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

    public int getMatId() {
        return matId;
    }

    public void setMatId(int matId) {
        this.matId = matId;
    }

    @Override
    public String getReportType() {
        return "ProjectView";
    }

    @Override
    public String getReportData() {
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        // toString covers only localProjectId, name, size, versionNo and the two times; proId,
        // matId, userId and reportServerUrl are left out, so its output differs from
        // getReportData. A null String prints as null inside the quotes, for example name='null'.
        final StringBuilder sb = new StringBuilder("ProjectView{");
        sb.append("localProjectId='").append(localProjectId).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", size=").append(size);
        sb.append(", versionNo='").append(versionNo).append('\'');
        sb.append(", startTime='").append(startTime).append('\'');
        sb.append(", endTime='").append(endTime).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
