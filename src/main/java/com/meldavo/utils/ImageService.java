/*
 * Downloads and decodes bitmaps on a pool of worker threads, joining simultaneous requests for the
 * same URL into one task whose result goes to every listener waiting on it. addImageRequest and
 * cancelImageRequest lock the service and keep the requests and listeners maps, both keyed by URL,
 * in step: a URL is in both or in neither. The task clears its own entries when done and posts the
 * bitmap, or null on failure, to the main thread, where the listeners are called.
 */
package com.meldavo.utils;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.meldavo.imagesmanager.ImageServiceListener;
import com.meldavo.logging.LoggingUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Bound service that downloads images in the background, one request per URL, and answers each
 * listener on the main thread.
 */
public class ImageService extends Service {
    private final IBinder binder = new ServiceBinder();
    /**
     * At most three downloads run at once; further requests wait in the pool's queue.
     */
    private final ExecutorService executorService = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final HashMap<String, Future<?>> requests = new HashMap<String, Future<?>>();
    private final HashMap<String, List<ImageServiceListener>> listeners =
            new HashMap<String, List<ImageServiceListener>>();

    public class ServiceBinder extends Binder {
        public ImageService getService() {
            return ImageService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        executorService.shutdownNow();
        super.onDestroy();
    }

    public synchronized void addImageRequest(final String url, final ImageServiceListener listener) {
        // A URL already being fetched only gains another listener, which gets the same bitmap; no
        // second download starts.
        if (requests.containsKey(url)) {
            listeners.get(url).add(listener);
            return;
        }
        final List<ImageServiceListener> waiting = new ArrayList<ImageServiceListener>();
        waiting.add(listener);
        listeners.put(url, waiting);
        requests.put(url, executorService.submit(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    InputStream inputStream = new URL(url).openStream();
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                } catch (Exception e) {
                    LoggingUtils.logMessage("Error downloading image " + url, e);
                }
                final Bitmap result = bitmap;
                // Compared by identity: if this request was cancelled and the URL requested again,
                // the map holds the newer list, whose entries this task must leave alone.
                synchronized (ImageService.this) {
                    if (listeners.get(url) == waiting) {
                        requests.remove(url);
                        listeners.remove(url);
                    }
                }
                // cancelImageRequest and onDestroy interrupt the task, and a task that sees the
                // flag here calls no listener.
                if (!Thread.currentThread().isInterrupted()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (ImageServiceListener waitingListener : waiting) {
                                // result is null when the download or decoding failed, so every
                                // listener must accept a null bitmap.
                                waitingListener.onImageDownloaded(url, result);
                            }
                        }
                    });
                }
            }
        }));
    }

    /**
     * The URL's listeners are dropped at once and a running task is interrupted; an unknown URL
     * changes nothing.
     */
    public synchronized void cancelImageRequest(String url) {
        Future<?> request = requests.remove(url);
        listeners.remove(url);
        if (request != null) {
            request.cancel(true);
        }
    }
}
