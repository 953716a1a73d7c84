/*
 * Frees a source bitmap once its texture exists. A successful callback recycles the held bitmap if
 * it is not already recycled and clears the reference, so a later callback does nothing, while a
 * failed one keeps the bitmap.
 */
package com.brisato.creator.listener;

import android.graphics.Bitmap;

import x.core.listener.IXBitmapTextureCreateSuccessListener;

public class MyTextureCreateSuccessListener implements IXBitmapTextureCreateSuccessListener {
    public Bitmap bitmap;
    public MyTextureCreateSuccessListener(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void onCreateSuccess(String key, boolean result) {
        if (result) {
            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = null;
            }
        }
    }
}
