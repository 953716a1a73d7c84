/*
 * Holds one sub-category record as a mutable bean: every field is public and also has a plain
 * getter and setter, with no validation or derived state. No constructor is declared, so a new
 * instance has null strings, zero ints, a null positionInfo and hasFilePos false until callers
 * fill them. Nothing here checks id, parentId, linkType, shopType or layout against any range.
 */
package com.brisato.creator.data;

public class SubCategoryData {
    public String name;
    public String icon;
    public int linkType;
    public int sceneId;
    public String hyperlink;
    public int parentId;
    public int id;
    public int shopType;
    public int layout;
    public String textureName;
    /*用于保存子分类对应的贴图文件位置*/
    public BaseData.FilePositionInfo positionInfo;
    /*用于表示是否存在文件位置信息的标志*/
    public boolean hasFilePos;

    public String getHyperlink() {
        return hyperlink;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public int getLayout() {
        return layout;
    }

    public int getLinkType() {
        return linkType;
    }

    public String getName() {
        return name;
    }

    public int getParentId() {
        return parentId;
    }

    public BaseData.FilePositionInfo getPositionInfo() {
        return positionInfo;
    }

    public int getSceneId() {
        return sceneId;
    }

    public int getShopType() {
        return shopType;
    }

    public String getTextureName() {
        return textureName;
    }

    /**
     * hasFilePos is stored apart from positionInfo and is not derived from it, so it can be true
     * while positionInfo is null; callers must keep the two in step themselves.
     */
    public boolean isHasFilePos() {
        return hasFilePos;
    }

    public void setHasFilePos(boolean hasFilePos) {
        this.hasFilePos = hasFilePos;
    }

    public void setHyperlink(String hyperlink) {
        this.hyperlink = hyperlink;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setPositionInfo(BaseData.FilePositionInfo positionInfo) {
        this.positionInfo = positionInfo;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public void setShopType(int shopType) {
        this.shopType = shopType;
    }

    public void setTextureName(String textureName) {
        this.textureName = textureName;
    }

    /**
     * Only the first nine fields are printed; textureName, positionInfo and hasFilePos are left
     * out, so two instances can print alike yet differ in those.
     */
    @Override
    public String toString() {
        return "SubCategoryData{" +
                "name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", linkType=" + linkType +
                ", sceneId=" + sceneId +
                ", hyperlink='" + hyperlink + '\'' +
                ", parentId=" + parentId +
                ", id=" + id +
                ", shopType=" + shopType +
                ", layout=" + layout +
                '}';
    }
}
