/*
 * Listener that, after a bitmap texture is created successfully, sets the held XImageText's image
 * name to the reported name, passed as both arguments; a failed creation changes nothing.
 */
package app.ui.image;

import x.core.listener.IXBitmapTextureCreateSuccessListener;
import x.core.ui.XImageText;

public final class ImageTextNameSetter implements IXBitmapTextureCreateSuccessListener {
    private final XImageText imageText;

    @Override
    public final void onCreateSuccess(String name, boolean success) {
        if (success) {
            this.imageText.setImgName(name, name);
        }

    }

    public ImageTextNameSetter(XImageText imageText) {
        this.imageText = imageText;
    }
}
