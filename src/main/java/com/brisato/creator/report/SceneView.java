/*
 * Holds one scene view report, with its project link, scene details, start and end times, material
 * id, user id and the server URL it is sent to. ReportManager fills it from the current project
 * and stores it by type name and Gson JSON. ReportWorkService removes reportServerUrl from that
 * JSON before upload.
 */
package com.brisato.creator.report;

import com.google.gson.Gson;

public class SceneView implements IReport {

    public String proId;
    public String localProjectId;
    public int sceneId;
    public String sceneName;
    public int type;
    public String startTime;
    public String endTime;
    /**
     * -1 means no material id; the upload service removes the key in that case.
     */
    public int matId;
    public int userId;
    /**
     * Included in the Gson output so the upload service can group the report by server, then
     * removed before sending.
     */
    public String reportServerUrl;

    public void setProId(String proId) {
        this.proId = proId;
    }

    public String getProId() {
        return proId;
    }

    public void setLocalProjectId(String localProjectId) {
        this.localProjectId = localProjectId;
    }

    public String getLocalProjectId() {
        return localProjectId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public int getSceneId() {
        return sceneId;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setMatId(int matId) {
        this.matId = matId;
    }

    public int getMatId() {
        return matId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }

    public void setReportServerUrl(String reportServerUrl) {
        this.reportServerUrl = reportServerUrl;
    }

    public String getReportServerUrl() {
        return reportServerUrl;
    }

    /**
     * This string is stored in the provider's type column and sent as the upload's "type".
     */
    @Override
    public String getReportType() {
        return "SceneView";
    }

    /**
     * Gson writes every public field of this object and omits fields that are null.
     */
    @Override
    public String getReportData() {
        return new Gson().toJson(this);
    }
}
