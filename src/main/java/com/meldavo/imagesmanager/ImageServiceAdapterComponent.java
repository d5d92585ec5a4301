/*
 * Tracks image requests for the rows of an AdapterView: each URL is mapped to its adapter position
 * and passed to ImageServiceActivityComponent with this object as the listener. When a bitmap
 * arrives, it is stored in the activity's MemoryCache and, if its row is on screen, set directly
 * into that row's ImageView. applyCachedImage lets row binding take an image from the same cache.
 */
package com.meldavo.imagesmanager;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.utils.MemoryCache;

import java.util.HashMap;

public class ImageServiceAdapterComponent implements ImageServiceListener{
	
    private ImageServiceActivityComponent activityComponent;
    private HashMap<String, Integer> managedRequests;
    private AdapterView<?> listView;
    private MemoryCache memoryCache;
    private int topViews;
    private int imageViewId;
    
	public ImageServiceAdapterComponent(ImageServiceActivityComponent activityComponent, AdapterView<?> listView, int imageViewId, int topViews) {
		this.activityComponent = activityComponent;
		this.managedRequests = new HashMap<String, Integer>();
		this.listView = listView;
		this.imageViewId = imageViewId;
		this.topViews = topViews;
		this.memoryCache = activityComponent.getMemoryCache();
	}
	
	/**
	 * Adding the same URL again overwrites its stored position, so only the latest index gets the
	 * direct on-screen update.
	 */
	public void addManagedImageRequest(String key, int index){
		this.managedRequests.put(key, index);
		this.activityComponent.addManagedImageRequest(key, this);
	}
	
	/**
	 * Replaces the view and offset used by onImageDownloaded to map positions to child views.
	 */
	public void setTopViews(int topViews, AdapterView<?> listView){
		this.listView = listView;
		this.topViews = topViews;
	}

	@Override
	public void onImageDownloaded(String url, Bitmap bitmap) {
	    // The position is removed first, so a second delivery for the same URL only refreshes the
	    // cache and returns. A null bitmap is not cached but is still set on a visible row.
	    Integer pos = managedRequests.remove(url);
	    if (bitmap != null) {
	        memoryCache.put(url, new BitmapDrawable(bitmap));
	    }
	    if (pos == null) {
	        return;
	    }
	    int start = listView.getFirstVisiblePosition();
	    // Children start at the first visible position, and topViews is added to the index.
	    // Example: pos 10, first visible 7, topViews 1 gives child 4. An index outside the
	    // children means the row is off screen, and only the cache receives the image.
	    int loc = pos - start + topViews; 
	    if (loc >= 0 && loc < listView.getChildCount()) {
	    	View child = listView.getChildAt(loc);
	    	View imageView = child.findViewById(getImageViewId());
	        if (imageView != null && imageView instanceof ImageView) {
	           ((ImageView)imageView).setImageBitmap(bitmap);
	           imageView.setVisibility(View.VISIBLE);
	        } 
	    }     
	}
	
	public boolean applyCachedImage(String url, View view, DatabaseEntityHelper.DatabaseEntityAliases dbAlias){
		
		// The cast relies on the cache holding BitmapDrawables, which is what onImageDownloaded
		// stores.
		BitmapDrawable bitmap = (BitmapDrawable)memoryCache.get(url);
		ImageView imgVwIcon = (ImageView) view.findViewById(getImageViewId());
        View iconLayout = view.findViewById(R.id.icon_layout);
        
        // Returns true only when a cached image exists and the row has the image view; icon_layout
        // is made visible if the row contains it.
        if (bitmap != null && imgVwIcon != null) {
        	imgVwIcon.setImageDrawable(bitmap);
			imgVwIcon.setVisibility(View.VISIBLE);   
            
            if(iconLayout != null) {
                iconLayout.setVisibility(View.VISIBLE);
            }
            return true;
		}
		return false;
	}
	
	public int getImageViewId() {
		return imageViewId;
	}
}
