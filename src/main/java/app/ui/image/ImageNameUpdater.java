/*
 * Listener that, after a bitmap texture is created successfully, sets the held XImage's image name
 * to the reported name, passed as both arguments; a failed creation changes nothing.
 */
package app.ui.image;

import x.core.listener.IXBitmapTextureCreateSuccessListener;
import x.core.ui.XImage;

public final class ImageNameUpdater implements IXBitmapTextureCreateSuccessListener {
    private final XImage image;

    @Override
    public final void onCreateSuccess(String name, boolean success) {
        if (success) {
            this.image.setImageName(name, name);
        }

    }

    public ImageNameUpdater(XImage image) {
        this.image = image;
    }
}
