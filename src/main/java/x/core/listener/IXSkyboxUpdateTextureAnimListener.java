package x.core.listener;

/**
 * Notified when a skybox texture-switch animation finishes; isSuccess reports whether the switch
 * took effect.
 */
public interface IXSkyboxUpdateTextureAnimListener {

    /**
     * 纹理切换动画播放完成，回调
     * @param isSuccess 纹理切换是否成功
     */
    void onAnimComplete(boolean isSuccess);
}
