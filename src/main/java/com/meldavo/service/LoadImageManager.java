package com.meldavo.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;

import com.meldavo.logging.LoggingUtils;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads images by URL. A cached bitmap is returned at once; otherwise the image loads in the
 * background and the handler gets message 102 with the bitmap, or 101 when loading failed.
 */
public class LoadImageManager {
    public static final int MESSAGE_IMAGE_FAILED = 101;
    public static final int MESSAGE_IMAGE_LOADED = 102;

    private static LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(50);

    /**
     * @param requestId returned to the handler as the message's arg1
     * @param useCache whether the loaded bitmap is kept for later calls
     */
    public static Bitmap loadImage(Context context, final String url, final Handler handler, final int requestId, final boolean useCache) {
        Bitmap bitmap = cache.get(url);
        if (bitmap != null) {
            return bitmap;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap loadedBitmap = null;
                try {
                    InputStream inputStream = new URL(url).openStream();
                    loadedBitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                } catch (Exception e) {
                    LoggingUtils.logMessage("Error loading image " + url, e);
                }
                if (loadedBitmap != null && useCache) {
                    cache.put(url, loadedBitmap);
                }
                if (handler != null) {
                    Message message = Message.obtain(handler, loadedBitmap != null ? MESSAGE_IMAGE_LOADED : MESSAGE_IMAGE_FAILED, loadedBitmap);
                    message.arg1 = requestId;
                    handler.sendMessage(message);
                }
            }
        }).start();
        return null;
    }
}
