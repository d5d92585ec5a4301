package com.meldavo.imagesmanager;

import android.graphics.Bitmap;

/**
 * Receives the result of an ImageService request; the bitmap is null when the download failed.
 */
public interface ImageServiceListener {
    void onImageDownloaded(String url, Bitmap bitmap);
}
