package x.core.listener;

/**
 * 添加Bitmap纹理回调
 *
 */
public interface IXBitmapTextureCreateSuccessListener {

    /**
     * 纹理是否添加成功回调
     * @param textureIndex
     * @param isCreateSuccess
     */
    void onCreateSuccess(String textureIndex, boolean isCreateSuccess);
}
