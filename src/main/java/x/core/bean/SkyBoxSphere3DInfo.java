/*
 * Stereo sphere skybox description that holds separate left and right images, given either as
 * resource paths or as texture ids. Each setter fills one pair and sets the inherited isTexId
 * flag, false for paths and true for ids, so the flag shows which pair was set last. The other
 * pair keeps its old values.
 */
package x.core.bean;

/**
 * <p>
 *
 * 1.支持立体显示
 * 2.支持贴图内存调用，避免重复创建
 * </p>
 */
public class SkyBoxSphere3DInfo extends SkyBoxSphereInfo{

    public String imagePathLeft;
    public String imagePathRight;

    public int    imageTexLeft;
    public int    imageTexRight;



    public SkyBoxSphere3DInfo(){
        super();
        imageTexLeft = 0;
        imageTexRight = 0;
    }

    public int getImageTexLeft(){
        return this.imageTexLeft;
    }

    public int getImageTexRight(){
        return this.imageTexRight;
    }

    public String getImagePathRight() {
        return imagePathRight;
    }

    public String getImagePathLeft() {
        return imagePathLeft;
    }

    public void setSphere3DImage(String leftResName, String rightResName) {
        this.imagePathLeft = leftResName;
        this.imagePathRight = rightResName;
        isTexId = false;
    }

    public void setSphere3DTex(int leftTex, int rightTex){
        this.imageTexLeft = leftTex;
        this.imageTexRight = rightTex;
        isTexId = true;
    }
}
