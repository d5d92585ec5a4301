/*
 * Binds the application to ImageService in onCreate and keeps one pending request per URL in a
 * map, so a downloaded image can be handed to every ImageView or listener that asked for that URL.
 * Requests added before the service connects are only stored. onServiceConnected and onResume
 * resubmit every URL in the map, and onPause cancels them at the service while keeping them in the
 * map. When the service calls onImageDownloaded, the URL's entry is removed and its response is
 * delivered to the first request and to any requests chained onto it. onCreate must run before any
 * request is added, because it creates the map.
 */
package com.meldavo.imagesmanager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.ImageView;

import com.meldavo.utils.ImageService;
import com.meldavo.utils.MemoryCache;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Set;

public class ImageServiceActivityComponent extends ActivityComponent implements ImageServiceListener {
    private ImageService imageService;
    private HashMap<String, ManagedImageRequest> managedImageRequests;
    private MemoryCache memoryCache;

    /**
     * On connect, the service reference is stored and all pending URLs are resubmitted at once, so
     * requests queued before the binding finished still reach the service. On disconnect the
     * reference is cleared, and new requests are then only stored until the next connect.
     */
    private ServiceConnection imageServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            imageService = ((ImageService.ServiceBinder)service).getService();
            restartPendingRequests();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            imageService = null;
        }

    };

    private Activity activity;

    public ImageServiceActivityComponent(Activity activity, MemoryCache memoryCache) {
        this.activity = activity;
        this.memoryCache = memoryCache;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        // The binding is made on the Application, and onDestroy unbinds from the application
        // context with the same connection object. onServiceConnected is delivered later on the
        // main thread, so the map created on the next line exists by the time
        // restartPendingRequests reads it.
        if (activity.getApplication().bindService(new Intent(activity, ImageService.class), imageServiceConnection, Context.BIND_AUTO_CREATE))
            System.out.println("Connecting");
        else
            System.out.println("failed connection");
        managedImageRequests = new HashMap<>();
    }

    @Override
    public void onDestroy() {
        // Releases the binding made in onCreate, whether or not the service is connected.
        activity.getApplicationContext().unbindService(imageServiceConnection);
    }

    @Override
    public void onPause() {
        // Only the service side is cancelled; the entries stay in the map so onResume can submit
        // the same URLs again.
        cancelPendingRequests();
    }

    @Override
    public void onResume() {
        // Does nothing while the service is unbound; onServiceConnected performs the same
        // resubmission once the binding completes.
        restartPendingRequests();
    }
    /**
     * return activity 的memoryCache
     */
    @Override
    public MemoryCache getMemoryCache() {
        return memoryCache;
    }
    /**
     * ImageServiceListener的方法
     */
	@Override
	public void onImageDownloaded(String url, Bitmap bitmap) {
    // remove the request from the managed images requests, sp we don't care about it anymore
    	if(url != null && managedImageRequests.containsKey(url)) {
    		// The removed value is the first request stored for the URL, and its
    		// processImageResponse also notifies every request chained onto it. A URL that is not
    		// in the map, because it was already delivered or never added, is ignored.
    		managedImageRequests.remove(url).processImageResponse(bitmap);
    	}
    }
    /**
     * 这三个方法等于是对addManagedImageRequest的依赖
     * @param url  网络图片的地址
     * @param imageView  要加载到的地方
     */
	public void addManagedImageRequest(String url, ImageView imageView) {
        // Wraps an ImageView target; the private overload decides whether it becomes the URL's map
        // entry or is chained onto it.
        addManagedImageRequest(new ManagedImageRequest(url, imageView));
    }
	
	public void addManagedImageRequest(String url, ImageServiceListener listener) {
        addManagedImageRequest(new ManagedImageRequest(url, listener));
    }

    /**
     * For a known URL, the new request is chained onto the stored one, and the service request is
     * cancelled and submitted again. Otherwise the request becomes the map entry and is submitted
     * if the service is bound. Example: two ImageViews for URL u leave one map entry with one
     * chained request, and a single download updates both.
     */
    private void addManagedImageRequest(final ManagedImageRequest request) {
    	if(managedImageRequests.containsKey(request.url)){
    		ManagedImageRequest oldRequest = managedImageRequests.get(request.url);
    		oldRequest.addSimilarRequest(request);
    		if(imageService != null) {
    			imageService.cancelImageRequest(oldRequest.url);
    		    imageService.addImageRequest(oldRequest.url, this);
    		}
    		return;
    	}
    	// The map holds the first request added for each URL.
    	managedImageRequests.put(request.url, request);
        if(imageService != null) {
            imageService.addImageRequest(request.url, this);
        }
    }

    /**
     * Submits every key with this component as the listener; called from the connection callback
     * and from onResume.
     */
    protected void restartPendingRequests() {
        if(imageService!=null) {
            Set<String> keySet = managedImageRequests.keySet();
            for (String key : keySet) {
                imageService.addImageRequest(key, this);
            }
        }
    }

    /**
     * If the service is not bound, imageService is null and the first cancel throws. The exception
     * is printed and the remaining keys are skipped.
     */
    private void cancelPendingRequests() {
    	if(managedImageRequests != null) {
    		try {
		        Set<String> keySet = managedImageRequests.keySet();
		        for(String key : keySet) {
		            imageService.cancelImageRequest(key);
		        }
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
        }
    }

    /**
     * One target for a URL, either an ImageView or a listener as recorded in type, plus any later
     * requests for the same URL.
     */
    private static class ManagedImageRequest {
        private String url;
        private ImageView imageView;
        private ImageServiceListener listener;
        private LinkedList<ManagedImageRequest> similarRequest;
        private Type type;

        public ManagedImageRequest(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
            this.type = Type.IMAGE_VIEW;
        }

        public ManagedImageRequest(String url, ImageServiceListener l) {
            this.url = url;
            this.listener = l;
            this.type = Type.LISTENER;
        }

        public void addSimilarRequest(ManagedImageRequest req) {
        	// Created on first use, so a URL with a single requester keeps a null list, which
        	// processImageResponse checks.
        	if(similarRequest == null) similarRequest = new LinkedList<ManagedImageRequest>();
        	similarRequest.add(req);
        }

        /**
         * Notifies the request either by directly setting the image view or
         * notifying the listener
         *
         * @param bitmap - it can be null
         */
        public void processImageResponse(Bitmap bitmap) {
            // The same bitmap, which may be null, goes to this target and then to each chained
            // request. Chained requests have no chains of their own, because addSimilarRequest is
            // only called on the map entry.
            if (type == Type.LISTENER) listener.onImageDownloaded(url, bitmap);
            else if (type == Type.IMAGE_VIEW) imageView.setImageBitmap(bitmap);
            if (similarRequest != null) {
            	for (ManagedImageRequest req : similarRequest) {
	                req.processImageResponse(bitmap);
            	}
            }
        }

        /**
         * Set by the constructor that was called, and tells processImageResponse which of the two
         * target fields to use.
         */
        public static enum Type {
            LISTENER, IMAGE_VIEW
        }
    }
}
