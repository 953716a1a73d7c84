/*
 * Describes one category: a name, an icon string, an integer id, a list of SubCategoryData
 * children and an optional BaseData.FilePositionInfo that goes with the hasFilePos flag. Setters
 * store the references they are given, so a caller keeps sharing the subCategory list it passed
 * in.
 */
package com.brisato.creator.data;

import java.util.List;

public class CategoryData {
    public String name;

    public String icon;

    public List<SubCategoryData> subCategory;

    public int id;

    /**
     * Marks whether positionInfo is meant to apply. This flag and positionInfo are set
     * independently, so callers must keep the two consistent.
     */
    public boolean hasFilePos;

    public BaseData.FilePositionInfo positionInfo;

    public boolean isHasFilePos() {
        return hasFilePos;
    }

    public BaseData.FilePositionInfo getPositionInfo() {
        return positionInfo;
    }

    public void setHasFilePos(boolean hasFilePos) {
        this.hasFilePos = hasFilePos;
    }

    public void setPositionInfo(BaseData.FilePositionInfo positionInfo) {
        this.positionInfo = positionInfo;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<SubCategoryData> getSubCategory() {
        return subCategory;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubCategory(List<SubCategoryData> subCategory) {
        this.subCategory = subCategory;
    }

    @Override
    public String toString() {
        // Leaves out hasFilePos and positionInfo, so two categories that differ only in file
        // position print the same.
        return "CategoryData{" +
                "name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", subCategory=" + subCategory +
                ", id=" + id +
                '}';
    }
}
