/*
 * Shows a spinner of more-tab entries produced by a stored query and, whenever an entry is
 * selected, replaces the main content frame with that entry's fragment. newInstance saves the
 * query, meglink and title both in fields and in the arguments, and onCreate reads them back from
 * the arguments so they also survive recreation. onActivityCreated runs the query, binds the
 * resulting cursor's title column to the spinner, and onDestroy closes that cursor. Each selection
 * builds a more-tab meglink from the row's UUID and asks FragmentLauncher for the fragment to
 * show.
 */
package com.meldavo.fragments;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.DetailViewWithSectionsFragment;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.listview.ListViewFragmentUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;

public class MoreTabSpinnerFragment extends BaseFragment implements AdapterView.OnItemSelectedListener {

    private String query = null;
    private String title = null;
    private Spinner spinner;
    private String meglink;

	/**
	 * Opened in onActivityCreated and closed in onDestroy.
	 */
	Cursor cursor;
	
	public MoreTabSpinnerFragment(){
		
	}

	/**
	 * The fields are assigned directly and also written to arguments so they survive recreation.
	 */
	public static MoreTabSpinnerFragment newInstance(String query, String meglink, String title){
		
		MoreTabSpinnerFragment moreTabSpinnerFragment = new MoreTabSpinnerFragment();
		moreTabSpinnerFragment.meglink = meglink;
		moreTabSpinnerFragment.query = query;
		moreTabSpinnerFragment.title = title;
		Bundle args = new Bundle();
		args.putString("query", query);
		args.putString("meglink", meglink);
		args.putString("title", title);
		moreTabSpinnerFragment.setArguments(args);
		
		return moreTabSpinnerFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_more_tab_spinner, container,
                false);
		
		spinner = (Spinner) view.findViewById(R.id.tracks_or_location_spinner);
		
		if (spinner != null) {
			spinner.setOnItemSelectedListener(this);
		}

		ImageView spinnerArrow = (ImageView) view.findViewById(R.id.tracks_or_location_spinner_arrow);
		Drawable spinnerDrawble = spinnerArrow.getDrawable();
		spinnerDrawble.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor(), PorterDuff.Mode.SRC_IN);
		
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (cursor != null) {
			cursor.close();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Arguments override the fields set in newInstance, which is what restores them after the
		// fragment is recreated.
		if (args != null) {
			query = args.getString("query");
			meglink = args.getString("meglink");
			title = args.getString("title");
		}
		configureDrawerIndicatorVisibility (true);
		if (!TextUtils.isEmpty(title)){
			getActivity ().setTitle (LocalizationManager.getString (title));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		cursor = DBQueriesProvider.getMoreTabListQuery(getActivity(), query).toCursor(getActivity()); 
		// The adapter is attached only when the query returns at least one row; with an empty
		// result the spinner stays without items.
		if (cursor != null && cursor.moveToFirst()){
			SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(), ListViewFragmentUtils.getSpinnerLayout(), cursor, 
					new String[]{EntityColumns.TITLE}, new int[]{R.id.spinner_text}, 0);
			spinner.setAdapter(adapter);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The adapter hands back its shared cursor moved to this position, so copying it here
		// captures the selected row's columns.
		cursor = (Cursor) parent.getItemAtPosition(position);
        ContentValues cv = new ContentValues();
        DatabaseUtils.copyCursorToContentValues(cursor, cv);
        String moreTabMeglink = "meglink://" + DatabaseEntityHelper.DatabaseEntityAliases.MORE_TAB + "/" + cv.getAsString(EntityColumns.UUID);
		
		BaseFragment currentFragment = FragmentLauncher.getMoreTabItemFragment(getActivity(), null, null, moreTabMeglink);
		if(currentFragment != null){
			currentFragment.setTitle(LocalizationManager.getString(title));
			// Detail fragments shown inside this screen hide their own title and keep the drawer
			// indicator.
			if (currentFragment instanceof DetailViewWithSectionsFragment) {
				((DetailViewWithSectionsFragment) currentFragment).setTitleShown(false);
				((DetailViewWithSectionsFragment) currentFragment).setDrawerIndicatorVisibility (true);
			}
			
			// Web items opened from the spinner use the wide viewport and the farther default
			// zoom.
			if (currentFragment instanceof MoreTabFragment){
				((MoreTabFragment) currentFragment).setUseWideViewPort(true);
			}
			
			// commitAllowingStateLoss lets the replacement go through even after the activity has
			// saved its state, so a selection made then does not crash.
			getActivity().getSupportFragmentManager().beginTransaction().replace(
	                R.id.frame_content, currentFragment).commitAllowingStateLoss();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
}
