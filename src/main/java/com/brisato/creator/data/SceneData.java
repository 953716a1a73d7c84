/*
 * Describes one scene resource: its identity and kind, name and file location, a texture name with
 * an optional bitmap, progress flags for texture and title work, start and end times and an
 * optional file position. It only stores values. Every setter assigns directly, and nothing checks
 * that the fields agree with each other.
 */
package com.brisato.creator.data;

import android.graphics.Bitmap;

/**
 * @Description: 资源文件
 */
public class SceneData {

    /**
     * The two kinds stored in the type field; sceneType is a separate int and is not derived from
     * this enum.
     */
    public enum TYPE{
        NPT, NPU
    }

    /**
     * Starts at -1 rather than 0, so an object whose id was never set differs from one given id 0.
     */
    public int sceneId = -1;
    public boolean primaryScene;
    public TYPE type;
    public int sceneType;
    public String name;
    public String fileName;
    public String path;
    public String textureName;
    /**
     * Held by reference; this class neither copies nor recycles the bitmap.
     */
    public Bitmap bitmap;
    /**
     * Progress flags, all false on creation and changed only through their setters or direct field
     * assignment.
     */
    public boolean isTextureApplied;
    public boolean isTitleApplied;
    public boolean isTextureCreated;
    public boolean isEndEvent;

    /**
     * Plain time bounds; nothing here enforces startTime <= endTime or a time unit.
     */
    public long startTime;
    public long endTime;


    /**
     * The flag and positionInfo are set separately, so positionInfo can be null while hasFilePos
     * is true, or the reverse.
     */
    public boolean hasFilePos;
    public BaseData.FilePositionInfo positionInfo;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getFileName() {
        return fileName;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public BaseData.FilePositionInfo getPositionInfo() {
        return positionInfo;
    }

    public int getSceneId() {
        return sceneId;
    }

    public int getSceneType() {
        return sceneType;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getTextureName() {
        return textureName;
    }

    public TYPE getType() {
        return type;
    }

    public boolean isEndEvent() {
        return isEndEvent;
    }

    public boolean isHasFilePos() {
        return hasFilePos;
    }

    public boolean isPrimaryScene() {
        return primaryScene;
    }

    public boolean isTextureApplied() {
        return isTextureApplied;
    }

    public boolean isTextureCreated() {
        return isTextureCreated;
    }

    public boolean isTitleApplied() {
        return isTitleApplied;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setEndEvent(boolean endEvent) {
        isEndEvent = endEvent;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setHasFilePos(boolean hasFilePos) {
        this.hasFilePos = hasFilePos;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPositionInfo(BaseData.FilePositionInfo positionInfo) {
        this.positionInfo = positionInfo;
    }

    public void setPrimaryScene(boolean primaryScene) {
        this.primaryScene = primaryScene;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public void setSceneType(int sceneType) {
        this.sceneType = sceneType;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTextureApplied(boolean textureApplied) {
        isTextureApplied = textureApplied;
    }

    public void setTextureCreated(boolean textureCreated) {
        isTextureCreated = textureCreated;
    }

    public void setTextureName(String textureName) {
        this.textureName = textureName;
    }

    public void setTitleApplied(boolean titleApplied) {
        isTitleApplied = titleApplied;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    /**
     * Covers identity, names, bitmap, the three progress flags and sceneType; the times,
     * isEndEvent and the file position are left out.
     */
    @Override
    public String toString() {
        return "SceneData{" +
                "sceneId=" + sceneId +
                ", primaryScene=" + primaryScene +
                ", type=" + type +
                ", name='" + name + '\'' +
                ", fileName='" + fileName + '\'' +
                ", path='" + path + '\'' +
                ", textureName='" + textureName + '\'' +
                ", bitmap=" + bitmap +
                ", isTextureApplied=" + isTextureApplied +
                ", isTitleApplied=" + isTitleApplied +
                ", isTextureCreated=" + isTextureCreated +
                ", sceneType=" + sceneType +
                '}';
    }
}
