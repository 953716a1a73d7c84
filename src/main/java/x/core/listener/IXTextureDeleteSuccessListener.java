package x.core.listener;

/**
 * 纹理销毁回调
 *
 */
public interface IXTextureDeleteSuccessListener {

    /**
     * 纹理销毁回调
     * @param textureIndex
     * @param isDeleteSuccess
     */
    void onDeleteSuccess(String textureIndex, boolean isDeleteSuccess);
}
