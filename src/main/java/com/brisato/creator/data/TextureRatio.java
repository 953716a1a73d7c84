/*
 * Pairs a texture name with its width-to-height ratio; with no constructor, ratio starts at 0.0f
 * and textureName at null until written.
 */
package com.brisato.creator.data;

/*
 * 用于保存纹理资源的信息
 * 例如纹理名称以及纹理的宽高比
 * */
public class TextureRatio {
    /*纹理名称*/
    public String textureName;
    /*宽高比*/
    public float ratio;

    public float getRatio() {
        return ratio;
    }

    public String getTextureName() {
        return textureName;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setTextureName(String textureName) {
        this.textureName = textureName;
    }
}
