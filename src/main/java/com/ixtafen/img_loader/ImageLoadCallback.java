package com.ixtafen.img_loader;

import android.graphics.Bitmap;

/**
 * A callback for notifying when images are loaded.
 */
public interface ImageLoadCallback<T> {

    /**
     * Called when an image has loaded or failed to load.
     */
    void onImageLoaded(boolean success, T tag, Bitmap bitmap, Bitmap placeholder);

}
