/*
 * Callback that receives the Bitmap produced when an image load completes.
 */
package com.brisato.creator.listener;

import android.graphics.Bitmap;

public interface ImageLoadListener {
    void onLoadComplete(Bitmap bitmap);
}
