/*
 * Description of a sphere skybox: display name, image source, origin flags, mesh sizes and texture
 * dimensions, which subclasses extend for cube and stereo skyboxes. The image comes either from a
 * path or from a texture id, and isTexId records which of the two setters ran last. setMainName
 * also marks the entry as a thumbnail. setIsFromBitmap stores the bitmap flag together with its
 * width and height in one call.
 */
package x.core.bean;

/**
 * <p>
 *
 * 1.球形的简单替换，主界面与编辑模式下统一缩略图，
 *
 * 2.2D界面显示
 *
 * </p>
 */
public class SkyBoxSphereInfo {
    public String  name;         // 展示的名字
    public String  imagePath;    // 图片路径
    public boolean isDefault;    // 是否默认
    public boolean isFromSdcard; // 是否来自于sdcard
    public boolean isSmall;      // 是否是缩略图
    public boolean isFromBitmap; // 是否来自bitmap
    public String  mainName;


    public int     meshH;
    public int     meshV;
    /**
     * True when imageTexId, not imagePath, is the current image source; setImagePath and
     * setImageTexId each switch it.
     */
    public boolean isTexId;
    public int     imageTexId;

    /**
     * These stay 0 until setIsFromBitmap stores them.
     */
    public int     cubeTexWidth;
    public int     cubeTexHeight;

    public SkyBoxSphereInfo(){
        isDefault = false;
        isFromSdcard= false;
        isSmall = false;
        isFromBitmap = false;
        mainName = null;
        meshH = 0;
        meshV = 0;
        isTexId = false;
        imageTexId = 0;
    }


    public int getCubeTexHeight(){
        return this.cubeTexHeight;
    }

    public int getCubeTexWidth(){
        return this.cubeTexWidth;
    }
    public String getImagePath() {
        return imagePath;
    }

    public int getImageTexId(){
        return this.imageTexId;
    }

    public boolean getIsFromBitmap(){
        return this.isFromBitmap;
    }


    public String getMainName() {
        return mainName;
    }

    public String getName() {
        return name;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean isFromSdcard() {
        return isFromSdcard;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public void setFromSdcard(boolean fromClone) {
        this.isFromSdcard = fromClone;
    }

    public void setImagePath(String imagePath) {
        this.isTexId = false;
        this.imagePath = imagePath;
    }

    public void setImageTexId(int textId){
        this.isTexId = true;
        this.imageTexId = textId;
    }

    public void setIsFromBitmap(boolean isFromBitmap,int width,int height){
        this.isFromBitmap = isFromBitmap;
        this.cubeTexWidth = width;
        this.cubeTexHeight = height;
    }

    /**
     * Setting a main name also flags the entry as a thumbnail; isSmall has no separate setter.
     */
    public void setMainName(String mainName) {
        this.mainName = mainName;
        this.isSmall = true;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * isTexId, imageTexId, the mesh sizes and the texture dimensions are left out of this text.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SkyBoxSphereInfo{");
        sb.append("name='").append(name).append('\'');
        sb.append(", imagePath='").append(imagePath).append('\'');
        sb.append(", isDefault=").append(isDefault);
        sb.append(", isFromSdcard=").append(isFromSdcard);
        sb.append(", isFromBitmap=").append(isFromBitmap);
        sb.append(", isSmall=").append(isSmall);
        sb.append(", mainName='").append(mainName).append('\'');
        sb.append('}');
        return sb.toString();
    }

}
