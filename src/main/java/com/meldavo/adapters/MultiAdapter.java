/*
 * Concatenates child MEGAdapters into one list. Every position-based call walks the children in
 * order, adding each child's count to an offset until the position falls inside one child, and
 * then delegates with the local index. Positions past the total give null, or super's result for
 * isEnabled. getView tags each view with its child's index under R.id.value so a recycled view
 * only goes back to the child that made it, then sets banner-ad visibility and margins. Ads need
 * setAdViewEnabled(true) before setImageServiceComponents so the list view is captured.
 */
package com.meldavo.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.imagesmanager.ImageServiceActivityComponent;
import com.meldavo.main.FragmentLauncher;

import java.util.ArrayList;
import java.util.Hashtable;

public class MultiAdapter extends MEGBaseAdapter implements View.OnClickListener {

	private ArrayList<MEGAdapter> adapterList;
	
	private boolean adViewEnabled;
	private AdapterView<?> listView;

	private Context context;

	public MultiAdapter(Context context) {
		super();
		this.context = context;
		this.adapterList = new ArrayList<MEGAdapter>();
	}

	public void addAdapter(MEGAdapter adapter) {
		adapterList.add(adapter);

		// Notifying lets observers see the new total count. Observers registered before this call
		// are not registered on the new child.
		super.notifyDataSetChanged();
	}

	public MEGAdapter getAdapter(int index) {
		return adapterList.get(index);
	}
	
	public ArrayList<MEGAdapter> getAdapters(){
		return adapterList;
	}
	
	/**
	 * The position here is local to the child adapter, because getView passes position minus
	 * offset.
	 */
	public void configureAdView(View v, int position){
		if (adViewEnabled &&  listView != null) {

			View adViewDivider = v.findViewById(R.id.adViewDivider);

			if(adViewDivider != null){
				View adView = v.findViewById(R.id.adView);
				
				((ImageView)adView).setImageBitmap(CurrentEventConfigurationProvider.getTableBannerAdsImage());
				
				int visibleChildCount = listView.getChildCount();
				// No ad shows for the first item or when the list has no children yet. With more
				// items than visible children, the ad shows when (position + 1) is a multiple of
				// 7, that is at positions 6, 13, 20 and so on.
				if (visibleChildCount > 0 && position > 0) {
					int itemCount = listView.getCount();
					if(itemCount > 0 && itemCount < visibleChildCount){
						// we have less items that the things that could be visible, ignore
						adViewDivider.setVisibility(View.GONE);
						adView.setVisibility(View.GONE);
					}
					else if (visibleChildCount < itemCount && (position + 1) % 7 == 0) {
						adViewDivider.setVisibility(View.VISIBLE);
						adView.setVisibility(View.VISIBLE);
					}
					else{
						   adViewDivider.setVisibility(View.GONE);
						   adView.setVisibility(View.GONE);
					}
				}
				else{
					   adViewDivider.setVisibility(View.GONE);
					   adView.setVisibility(View.GONE);
				}

				// A tap on the banner opens the configured ad link through onClick.
				adView.setOnClickListener(this);
			}
		}
	}

	@Override
	public int getCount() {
		// Recounts every child on each call, so the total always follows the children's current
		// counts.
		int count = 0;
		for (Adapter adapter : adapterList) {
			count += adapter.getCount();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		int offset = 0;
		for (Adapter adapter : adapterList) {
			if (position < offset + adapter.getCount()) {
				return adapter.getItem(position - offset);
			}
			offset += adapter.getCount();
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every item id is 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int offset = 0;
		int i = 0;
		for (Adapter adapter : adapterList) {			
			if (position < offset + adapter.getCount()) {
				View view;
				// only reuse the convert view if it was created by the same child adapter
				if (convertView != null) {
					Object uniqueId = convertView.getTag(R.id.value);						
					// The tag holds the index of the child that built the view. For example, a
					// view from child 0 offered for a row of child 1 is not reused, and child 1
					// gets null.
					if( uniqueId != null && ((Integer)uniqueId).intValue() == i)
						view = adapter.getView(position - offset, convertView, parent);
					else
						view = adapter.getView(position - offset, null, parent);
				} else {
					view = adapter.getView(position - offset, convertView, parent);
				}
				
				// The tag is written after the child returns its view so the next recycle can be
				// checked.
				view.setTag(R.id.value, i);
				
				configureAdView(view, position - offset);

				// Margins use the global position, while the ad check above uses the local one.
				return addMarginToView(position, view);
			}
			offset += adapter.getCount();
			i++;
		}
		return null;
	}
	
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {		
		for (MEGAdapter adapter : adapterList) {
			adapter.registerDataSetObserver(observer);
		}
		// Observers go to every current child as well as to this adapter.
		super.registerDataSetObserver(observer);
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		for (MEGAdapter adapter : adapterList) {
			// Failures are caught and printed so the remaining children and this adapter still get
			// unregistered.
			try{
				adapter.unregisterDataSetObserver(observer);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		
		try{
			super.unregisterDataSetObserver(observer);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public boolean isEnabled(int position) {
		int offset = 0;
		for (MEGAdapter adapter : adapterList) {
			if (position < offset + adapter.getCount()) {
				return adapter.isEnabled(position - offset);
			}
			offset += adapter.getCount();
		}
		// Positions past every child fall back to the base class.
		return super.isEnabled(position);
	}

	@Override
	public void initFrom(ContentValues cursor, Hashtable<String, Object> instanceObjects) {
		super.initFrom(cursor, instanceObjects);
		for (MEGAdapter adapter : adapterList) {
			adapter.initFrom(cursor, instanceObjects);
		}
	}
	
	@Override
	public void setImageServiceComponents(AdapterView<?> parent, ImageServiceActivityComponent component,
			int offset) {
		if (adViewEnabled) {
			this.listView = parent;
		}

		// Each child gets its global start index. For example, with offset 0 and children of 3 and
		// 5 items, they receive 0 and 3.
		int accumulatedCount = offset;
		for (MEGAdapter adapter : adapterList) {
			adapter.setImageServiceComponents(parent, component, accumulatedCount);
			accumulatedCount += adapter.getCount();
		}
	}

	@Override
	public MEGAdapter getAdapterWithItemIndex(int index) {
		int offset = 0;
		for (MEGAdapter adapter : adapterList) {
			if (index < offset + adapter.getCount()) {
				return adapter.getAdapterWithItemIndex(index - offset);
			}
			offset += adapter.getCount();
		}
		return null;
	}
	
	@Override
	public int decodeAdapterIndex(int index) {		
		int offset = 0;
		for (MEGAdapter adapter : adapterList) {
			if (index < offset + adapter.getCount()) {
				// Returns the child's decoded index. If the index lies past all children, it is
				// returned unchanged.
				index = adapter.decodeAdapterIndex(index - offset);
				break;
			}
			offset += adapter.getCount();
		}
		return index;
	}

	@Override
	public void onClick(View v) {
		// Only acts when an ad link is configured, and context must be a FragmentActivity for the
		// cast.
		if(! TextUtils.isEmpty(CurrentEventConfigurationProvider.getTableBannerAdsLink())){
			FragmentLauncher.handleMeglink((FragmentActivity)context, null, CurrentEventConfigurationProvider.getTableBannerAdsLink(), 0, null);
		}
	}

	public void setAdViewEnabled(boolean adViewEnabled) {
		this.adViewEnabled = adViewEnabled;
	}
	
}
