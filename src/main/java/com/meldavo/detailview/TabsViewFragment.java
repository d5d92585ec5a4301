/*
 * A base fragment that pairs a horizontal strip of radio-button tabs with a ViewPager of child
 * fragments and keeps the checked tab and the shown page in step. Subclasses give tab views
 * through setTabsAdapter and page fragments through getFragment. TabsAdapter wraps the given
 * adapter, and ContentAdapter sizes the pager from that strip's item count, so tabs and pages
 * match by index. Picking a tab moves the pager, and swiping the pager calls setSelectedIndex,
 * which re-runs the checked-change listener to update the buttons. pageSelected is saved with
 * instance state and applied again on resume and on each data refresh.
 */
package com.meldavo.detailview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.devsmart.android.ui.HorizontalListView;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;

import java.util.LinkedHashMap;
import java.util.Random;
import java.util.Vector;

public abstract class TabsViewFragment extends BaseFragment implements AdapterView.OnItemSelectedListener,
		ViewPager.OnPageChangeListener, ActionBar.OnNavigationListener
{
	/**
	 * Registered in onResume and unregistered in onPause. It refreshes both adapters through
	 * updateFragment when a package-update broadcast names one of the two listed packages.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED"))
			{
				String packageName = intent.getStringExtra("BROADCAST_PARAM_PACKAGE_NAME");
				if (packageName.equals("android_i18n") || packageName.equals("android_data"))
				{
					updateFragment();
				}
			}

		}
	};

	// Random id so that the pager can be told apart from an older pager still attached to the activity
	private int viewPagerId = new Random().nextInt(Integer.MAX_VALUE);
	/**
	 * Created in the constructor and set to null in onDestroy. setTabsAdapter creates it again if
	 * it is missing.
	 */
	private TabsAdapter tabsAdapter;
	private ContentAdapter contentAdapter;
	/**
	 * Maps each page position to the fragment that ContentAdapter.getItem last built for it, and
	 * getCachedFragment reads it back. A rebuild of the same position replaces the entry.
	 */
	LinkedHashMap<Integer, Fragment> selectedFragment;
	/**
	 * Holds the page last reported by onPageSelected. onPause and onDestroy reset it to 0, so a
	 * resume after a pause shows the first tab unless the value is set again in between.
	 */
	private int pageSelected;

	public TabsViewFragment()
	{
		super();
		tabsAdapter = new TabsAdapter();
		setLayout(R.layout.detail_view_tabs_fragment);
		selectedFragment = new LinkedHashMap<Integer, Fragment>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPager);

		if (viewPager != null)
		{
			// A pager with this id may still be in the activity from an earlier view of this
			// fragment. Its adapter is detached and it is removed, so findViewById(viewPagerId)
			// finds only the new pager.
			ViewPager oldViewPager = (ViewPager) getActivity().findViewById(viewPagerId);
			if (oldViewPager != null)
			{
				oldViewPager.setAdapter(null);
				ViewGroup oldParent = ((ViewGroup) oldViewPager.getParent());
				if (oldParent != null)
				{
					oldParent.removeView(oldViewPager);
				}
			}
			viewPager.setId(viewPagerId);
			// The limit equals the tab count when the view is created, so every page stays alive
			// once built. A count of 0 is raised by ViewPager to its minimum of 1.
			viewPager.setOffscreenPageLimit(tabsAdapter.getCount());
		}

		setFragmentMegLink(getFragmentMegLink());
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		registerBroadcastReceivers();
		// Applying the stored page to the strip fires the checked-change listener, which also
		// moves the pager to that page.
		tabsAdapter.setSelectedIndex(getPageSelected());
		setFragmentMegLink(getFragmentMegLink());
	}

	@Override
	public void onPause()
	{
		pageSelected = 0;
		// Puts the action bar back to standard navigation with its title shown, so other screens
		// do not inherit the tab mode.
		if (getActionBar(getActivity()) != null)
		{
			getActionBar(getActivity()).setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			getActionBar(getActivity()).setDisplayShowTitleEnabled(true);
		}
		unregisterBroadcastReceivers();
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		// setTabsAdapter creates a new TabsAdapter if it is called after this point.
		tabsAdapter = null;
		pageSelected = 0;
		selectedFragment = null;
		super.onDestroy();
		// This runs after onPause has already unregistered the receiver; the second call's failure
		// is caught inside unregisterBroadcastReceivers.
		unregisterBroadcastReceivers();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = false;
		if (!result)
		{
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public void onDestroyView()
	{
		// Removes the pager before the view is torn down, so a later onCreateView does not find a
		// stale view under the same id.
		ViewPager oldViewPager = (ViewPager) getActivity().findViewById(viewPagerId);
		if (oldViewPager != null)
		{
			ViewGroup oldParent = ((ViewGroup) oldViewPager.getParent());
			if (oldParent != null)
			{
				oldParent.removeView(oldViewPager);
			}
		}
		super.onDestroyView();
	}

	/**
	 * Wraps the subclass's adapter, styles and tags each item's radio button, and treats
	 * checkedPosition as the one record of which tab is checked.
	 */
	public class TabsAdapter extends BaseAdapter
	{
		private BaseAdapter adapter;
		private int checkedPosition;

		/**
		 * On any change, rescans the visible children. The button tagged checkedPosition is
		 * checked and the pager moves to it, and every other checked button is cleared. The
		 * listener is detached around each setChecked so these changes do not run this method
		 * again.
		 */
		private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// An uncheck leaves checkedPosition unchanged, so the rescan checks the same tab
				// again. For example, with tab 1 checked and tab 3 tapped, checkedPosition becomes
				// 3, the pager moves to 3 and button 1 is cleared. setSelectedIndex passes a null
				// button with false, so the tag read is skipped.
				if (isChecked)
				{
					checkedPosition = (Integer) buttonView.getTag();
				}
				HorizontalListView hlv = getHorizontalListView();
				int count = getHorizontalListView().getChildCount();
				for (int i = 0; i < count; i++)
				{
					View childView = hlv.getChildAt(i);
					RadioButton button = (RadioButton) childView.findViewById(R.id.radio);
					int buttonPosition = (Integer) button.getTag();
					if (buttonPosition == checkedPosition)
					{
						button.setOnCheckedChangeListener(null);
						button.setChecked(true);
						button.setOnCheckedChangeListener(checkedChangeListener);
						ViewPager viewPager = getViewPager();
						// Skips the scroll when the page is already shown, as when this runs from
						// onPageSelected through setSelectedIndex.
						if (viewPager.getCurrentItem() != buttonPosition)
						{
							viewPager.setCurrentItem(buttonPosition, true);
						}
						hlv.setSelection(checkedPosition);
					}
					else
					{
						if (button.isChecked())
						{
							button.setOnCheckedChangeListener(null);
							button.setChecked(false);
							button.setOnCheckedChangeListener(checkedChangeListener);

						}
					}
				}
			}
		};

		/**
		 * Searches the visible strip children for the radio tagged checkedPosition and returns
		 * that child's own tag, which the cast expects to be an entity alias set by the wrapped
		 * adapter.
		 */
		public DatabaseEntityHelper.DatabaseEntityAliases getCurrentEntity()
		{
			int position = checkedPosition;
			// Returns null when no visible child shows that position.
			HorizontalListView hlv = getHorizontalListView();
			View childView = null;
			for (int i = 0; i < hlv.getChildCount(); i++)
			{
				RadioButton button = (RadioButton) hlv.getChildAt(i).findViewById(R.id.radio);
				if ((Integer) button.getTag() == position)
				{
					childView = hlv.getChildAt(i);
					break;
				}
			}
			if (childView != null)
			{
				return (DatabaseEntityHelper.DatabaseEntityAliases) childView.getTag();
			}
			return null;
		}

		@Override
		public int getCount()
		{
			// Returns 0 until setTabsAdapter supplies an adapter.
			return adapter == null ? 0 : adapter.getCount();
		}

		@Override
		public Object getItem(int position)
		{
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position)
		{
			return adapter.getItemId(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// The wrapped item view must contain a RadioButton with id radio. Its tag is the
			// position, which the listener and getCurrentEntity read back. The checked state is
			// set with the listener detached, so binding a recycled view does not move the pager.
			View view = adapter.getView(position, convertView, parent);
			RadioButton radio = (RadioButton) view.findViewById(R.id.radio);
			radio.setBackgroundDrawable(setRadioButtonSelector());
			radio.setTag(position);
			radio.setOnCheckedChangeListener(null);
			radio.setChecked(checkedPosition == position);
			radio.setOnCheckedChangeListener(checkedChangeListener);
			return view;
		}

		/**
		 * Sets checkedPosition first, then runs the listener directly to update the visible
		 * buttons and the pager, then scrolls the strip to the tab.
		 */
		public void setSelectedIndex(int index)
		{
			checkedPosition = index;
			checkedChangeListener.onCheckedChanged(null, false);
			getHorizontalListView().setSelection(index);
		}

		public void setTabsAdapter(BaseAdapter adapter)
		{
			this.adapter = adapter;
		}
	}

	@Override
	public void saveInstanceState(Bundle outState)
	{
		// The key "pageSelected" must match the one read in restoreInstanceState.
		outState.putInt("pageSelected", pageSelected);
		super.saveInstanceState(outState);
	}

	@Override
	protected void restoreInstanceState(Bundle savedInstanceState)
	{
		super.restoreInstanceState(savedInstanceState);
		if (savedInstanceState != null)
		{
			pageSelected = savedInstanceState.getInt("pageSelected");
		}
	}

	@Override
	public void updateFragment()
	{
		notifyDatasetChanged();
	}

	/**
	 * Binds the strip to tabsAdapter and sets the listeners. An adapter already on the pager is
	 * refreshed; otherwise a ContentAdapter on the child fragment manager is created, so page
	 * fragments are nested in this fragment.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		HorizontalListView horizontalListView = getHorizontalListView();
		horizontalListView.setAdapter(tabsAdapter);
		if (tabsAdapter != null)
		{
			tabsAdapter.notifyDataSetChanged();
		}
		horizontalListView.setOnItemSelectedListener(this);
		ViewPager viewPager = getViewPager();
		if (viewPager.getAdapter() != null)
		{
			viewPager.getAdapter().notifyDataSetChanged();
		}
		else
		{
			contentAdapter = new ContentAdapter(getChildFragmentManager());
			viewPager.setAdapter(contentAdapter);
		}
		viewPager.setOnPageChangeListener(this);

	}

	/**
	 * fragmentVector holds the fragments built since the last refresh and decides which pages
	 * survive it.
	 */
	class ContentAdapter extends FragmentStatePagerAdapter
	{
		private Vector<Fragment> fragmentVector = new Vector<Fragment>();

		public ContentAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public int getCount()
		{
			HorizontalListView view = getHorizontalListView();
			return view != null && view.getAdapter() != null ? view.getAdapter().getCount() : 0;
		}

		@Override
		public int getItemPosition(Object object)
		{
			// Fragments built before the last notifyDataSetChanged are no longer in the vector, so
			// they return POSITION_NONE. The pager then destroys them and asks getItem again;
			// newer ones keep the default POSITION_UNCHANGED.
			if (fragmentVector.contains(object))
			{
				return super.getItemPosition(object);
			}
			else
			{
				return PagerAdapter.POSITION_NONE;
			}
		}

		@Override
		public void notifyDataSetChanged()
		{
			// Clearing before super marks every existing page as stale for this refresh.
			fragmentVector.clear();
			super.notifyDataSetChanged();
		}

		@Override
		public Fragment getItem(int position)
		{
			Fragment fragment = getFragment(position);
			selectedFragment.put(position, fragment);
			fragmentVector.add(fragment);
			return fragment;
		}
	}

	public ViewPager getViewPager()
	{
		// Looks up the pager by the random id and returns null when no view exists.
		return getView() != null ? (ViewPager) getView().findViewById(viewPagerId) : null;
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
		// nothing to do
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// nothing to do
	}

	@Override
	public void onPageSelected(int position)
	{
		// After a swipe, this updates the strip and stores the page for state saving and
		// refreshes.
		tabsAdapter.setSelectedIndex(position);
		setPageSelected(position);
	}

	public BaseFragment getCachedFragment(int selectedPosition)
	{
		// Returns null for a position never built and throws ClassCastException if the subclass's
		// fragment is not a BaseFragment.
		BaseFragment baseFragment = (BaseFragment) selectedFragment.get(selectedPosition);
		return baseFragment;
	}

	HorizontalListView getHorizontalListView()
	{
		return getView() != null ? (HorizontalListView) getView().findViewById(R.id.horizontalListView) : null;
	}

	/**
	 * Called by ContentAdapter.getItem whenever the pager needs a page, including after every
	 * refresh.
	 */
	protected abstract Fragment getFragment(int position);

	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int position, long id)
	{
		getViewPager().setCurrentItem(position, true);

		DatabaseEntityHelper.DatabaseEntityAliases headingName = (DatabaseEntityHelper.DatabaseEntityAliases) view.getTag();
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView)
	{
	}

	public int getPageSelected()
	{
		return pageSelected;
	}

	public void setPageSelected(int pageSelected)
	{
		this.pageSelected = pageSelected;
	}

	/**
	 * Refreshes the strip adapter, then the pager adapter, which rebuilds all pages, then restores
	 * the stored page on both. For example, with pageSelected 2 the pager jumps to page 2 without
	 * animation and tab 2 is checked. It does nothing before a view exists.
	 */
	protected final void notifyDatasetChanged()
	{
		ViewPager viewPager = getViewPager();

		if ((getHorizontalListView() != null && getHorizontalListView().getAdapter() != null))
		{
			BaseAdapter adapter = (BaseAdapter) getHorizontalListView().getAdapter();
			adapter.notifyDataSetChanged();
		}
		if (viewPager != null && viewPager.getAdapter() != null)
		{
			viewPager.getAdapter().notifyDataSetChanged();
			viewPager.setCurrentItem(getPageSelected());
			if (getView() != null && getHorizontalListView() != null)
			{
				tabsAdapter.setSelectedIndex(getPageSelected());
			}
		}
	}

	/**
	 * Works before or after the view exists, since notifyDatasetChanged checks for missing views.
	 */
	public void setTabsAdapter(BaseAdapter listAdapter)
	{
		if (tabsAdapter == null)
		{
			tabsAdapter = new TabsAdapter();
		}
		tabsAdapter.setTabsAdapter(listAdapter);
		notifyDatasetChanged();
	}

	private Drawable setRadioButtonSelector()
	{
		// 41dp in pixels, for example 82 at density 2.0, used as the top inset so the checked
		// color fills only the part of the button below that offset.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 41, getResources().getDisplayMetrics());
		// RadioButton selected shape
		ShapeDrawable shape = new ShapeDrawable(new RectShape());
		shape.getPaint().setColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
		LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] { shape });
		layerDrawable.setLayerInset(0, 0, height, 0, 0);

		// RadioButton unselected shape
		ShapeDrawable unCheckedShape = new ShapeDrawable(new RectShape());
		unCheckedShape.getPaint().setColor(Color.parseColor("#e1e1e1"));

		// setting radiobutton selector
		StateListDrawable selector = new StateListDrawable();
		// StateListDrawable takes the first matching state, so the empty state set must come last
		// as the fallback.
		selector.addState(new int[] { android.R.attr.state_checked }, layerDrawable);
		selector.addState(new int[] {}, unCheckedShape);
		return selector;

	}

	private void registerBroadcastReceivers()
	{
		// Each onResume registers once, and the onPause that follows undoes it.
		getActivity().registerReceiver(broadcastReceiver,
				new IntentFilter("BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED"));
	}

	private void unregisterBroadcastReceivers()
	{
		// Unregistering a receiver that is not registered throws IllegalArgumentException, which
		// happens when onDestroy follows onPause; the catch only logs it.
		try
		{
			if (broadcastReceiver != null)
			{
				getActivity().unregisterReceiver(broadcastReceiver);
			}
		}
		catch (Exception e)
		{
			LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
		}
	}
}
