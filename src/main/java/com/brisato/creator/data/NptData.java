/*
 * Describes one project entry, used both for local files and for cloud list rows, through private
 * fields with accessors. equals and hashCode depend only on dataSourcePath. Two entries with the
 * same path are therefore equal even if their names, sizes or cloud ids differ, and all entries
 * with a null path are equal to each other. The thumbnail and actor fields are transient, so Java
 * serialization and Gson both skip them.
 */
package com.brisato.creator.data;

import android.graphics.Bitmap;

import x.core.ui.XActor;
import x.core.ui.XImageText;

/**
 * A project: a local entry found by NptManager (.npt/.npu/.npx file or an unpacked .npj folder),
 * and also a row of the cloud list (Gson; the field names are the JSON keys).
 * Two entries are the same project when they have the same dataSourcePath.
 */
public class NptData {
    public enum TYPE {
        NPT, NPU
    }

    /**
     * isImport and isNeedUpdate are public flags outside the accessor set; nothing in this class
     * changes them.
     */
    public boolean isImport;
    public boolean isNeedUpdate;

    private String name;
    private String dataSourcePath;
    private String version;
    private String textureName;
    private String sortLetter;
    private long size;
    private long lastModified;
    private TYPE type;
    private transient Bitmap thumbnail;
    private boolean isTfCard;
    private transient XActor actor;

    // cloud list row
    private int id;
    /**
     * The cloud fields have getters but no setters, so only deserialization or reflection fills
     * them.
     */
    private String nameZh;
    private String iconImg;
    private String relName;
    private String remark;
    private int typePid;
    private long updateTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDataSourcePath() {
        return dataSourcePath;
    }

    public void setDataSourcePath(String dataSourcePath) {
        this.dataSourcePath = dataSourcePath;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getTextureName() {
        return textureName;
    }

    public void setTextureName(String textureName) {
        this.textureName = textureName;
    }

    public String getSortLetter() {
        return sortLetter;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public boolean isTfCard() {
        return isTfCard;
    }

    public void setTfCard(boolean tfCard) {
        isTfCard = tfCard;
    }

    public XActor getActor() {
        return actor;
    }

    /**
     * Accepts only an XImageText, while getActor returns the value as the wider XActor type.
     */
    public void setActor(XImageText actor) {
        this.actor = actor;
    }

    public int getId() {
        return id;
    }

    public String getNameZh() {
        return nameZh;
    }

    public String getIconImg() {
        return iconImg;
    }

    public String getRelName() {
        return relName;
    }

    public String getRemark() {
        return remark;
    }

    public int getTypePid() {
        return typePid;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NptData)) {
            return false;
        }
        NptData other = (NptData) o;
        // The comparison is null-safe: a null path equals only another null path, e.g. two new
        // entries before setDataSourcePath is called.
        return dataSourcePath == null ? other.dataSourcePath == null : dataSourcePath.equals(other.dataSourcePath);
    }

    @Override
    public int hashCode() {
        // Returns 0 for a null path, matching equals, so equal entries always share a hash.
        return dataSourcePath == null ? 0 : dataSourcePath.hashCode();
    }

    @Override
    public String toString() {
        // Prints only the name, path, version, type and size; the thumbnail, the actor and the
        // cloud fields are left out.
        return "NptData{" +
                "name='" + name + '\'' +
                ", dataSourcePath='" + dataSourcePath + '\'' +
                ", version='" + version + '\'' +
                ", type=" + type +
                ", size=" + size +
                '}';
    }
}
