/*
 * List fragment that stacks sectioned cursor adapters in its parent list: sub-categories of a
 * product category and, when a booths value is given, exhibitor booths for it. newInstance stores
 * the sibling query, category uuid and booths in the arguments. onCreate reads them back and adds
 * adapters in a fixed order: recommended booths (only in the KM app), then categories, then all
 * booths, sectioned by first letter. saveInstanceState and restoreInstanceState carry the same
 * three values across recreation. An empty sibling query turns on home-as-up, which configures the
 * drawer indicator. onResume sets the title and restarts the list loaders.
 */
package com.meldavo.listview;

import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.TextUtils;

import com.meldavo.LocalizationManager;
import com.meldavo.adapters.AdapterFactory;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.utils.MeglinkUtils;

public class CategoriesListViewFragment extends ListViewFragment {

	private String  categoryUuid;
	private String siblingQuery;
	private static String CATEGORY_UUID = "categoryUuid";
	private static String SIBLING_QUERY = "siblingQuery";
	/**
	 * Passed to getCategoryExhibitorsQuery. If it is null or empty, no booth sections are added.
	 */
	private String booths;
    private static String BOOTHS = "booths";

	public CategoriesListViewFragment() {
		super();
	}

	public static CategoriesListViewFragment newInstance(String meglink, String siblingQuery, String categoryUuid, String booths) {
		CategoriesListViewFragment categoriesListViewFragment = new CategoriesListViewFragment();
		categoriesListViewFragment.setFragmentMegLink(meglink);
		
		// An existing arguments bundle is reused rather than replaced, so entries already placed
		// on it are kept.
		Bundle arguments = categoriesListViewFragment.getArguments();
		if (arguments == null) {
			arguments = new Bundle();
		}
		arguments.putString(SIBLING_QUERY, siblingQuery);
        arguments.putString(CATEGORY_UUID, categoryUuid);
        arguments.putString(BOOTHS, booths);
		
		categoriesListViewFragment.setArguments(arguments);
		return categoriesListViewFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		configureHomeAsUp();
		// When the title is empty, the activity keeps whatever title it already had.
		if(!TextUtils.isEmpty(getTitle())) {
			getActivity().setTitle(MeglinkUtils.getTitleForEntity(DatabaseEntityAliases.PRODUCT_CATEGORY, getTitle()));
		}
		// The loaders are restarted on every resume, not only on the first start.
		restartListLoaders();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		configureHomeAsUp();
		// The arguments must be read before any adapter is added, because the adapter queries
		// depend on categoryUuid and booths.
		if (getArguments() != null) {
		   categoryUuid = getArguments().getString(CATEGORY_UUID);
		   siblingQuery = getArguments().getString(SIBLING_QUERY);
            booths = getArguments().getString(BOOTHS);
		}

		configureDrawerIndicatorVisibility(isHomeAsUpEnabled());
	    setEmptyListText(LocalizationManager.getString("empty_table_view_text_category_details"));

	    setShowSearchBox(false);

        // The order of the addAdapter calls sets the order of the sections on screen. The
        // recommended query (flag true) is grouped by the RECOMMENDED column, and the full booth
        // list comes last, grouped by first letter.
        if (!TextUtils.isEmpty(booths) && EventsManager.getInstance().isKMApp()) {
            String recommendedBoothsQuery  = DBQueriesProvider.getCategoryExhibitorsQuery(booths, true);
            addExhibitorsAdapter(recommendedBoothsQuery, EntityColumns.RECOMMENDED);
        }

        addCategoriesAdapter();

        if (!TextUtils.isEmpty(booths)) {
            String boothsQuery = DBQueriesProvider.getCategoryExhibitorsQuery(booths, false);
            addExhibitorsAdapter(boothsQuery, EntityColumns.FIRST_LETTER);
        }
	}
	
	@Override
	public void saveInstanceState(Bundle bundle) {
		// The fields are written before super so they sit in the same bundle that
		// restoreInstanceState reads back.
		bundle.putString(CATEGORY_UUID, categoryUuid);
		bundle.putString(SIBLING_QUERY, siblingQuery);
        bundle.putString(BOOTHS, booths);
		super.saveInstanceState(bundle);
	}
	
	@Override
	protected void restoreInstanceState(Bundle savedInstanceState) {
		super.restoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			categoryUuid = savedInstanceState.getString(CATEGORY_UUID);
			siblingQuery = savedInstanceState.getString(SIBLING_QUERY);
			booths = savedInstanceState.getString(BOOTHS);
		}
	}

	private void addCategoriesAdapter() {
        CustomSimpleCursorAdapter adapter = AdapterFactory.adapterForId(getActivity(), DatabaseEntityAliases.PRODUCT_CATEGORY);
        ListQueryProvider listQuery = adapter.getQueryProvider();
        listQuery.entity = DatabaseEntityAliases.PRODUCT_CATEGORY;
        listQuery.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.PRODUCT_CATEGORY);

        // Without a uuid, the query keeps whatever the adapter's provider already held, so no
        // parent filter is applied.
        if (!TextUtils.isEmpty(categoryUuid)) {
            // sqlEscapeString quotes the value and doubles any embedded single quotes. For
            // example, ab'c becomes PARENT_UUID='ab''c'.
            String parentQuery = EntityColumns.PRODUCT_CATEGORY.PARENT_UUID + "=" + DatabaseUtils.sqlEscapeString(categoryUuid);
            listQuery.query = DBQueriesProvider.getOnClickProductCategoryQuery(DatabaseEntityAliases.PRODUCT_CATEGORY, parentQuery, null);
        }

        adapter.setDisplaySection(true, EntityColumns.FIRST_LETTER);
        addAdapter(adapter);

    }

    /**
     * The section column decides grouping: FIRST_LETTER for the full list, RECOMMENDED for the
     * recommended list.
     */
    private void addExhibitorsAdapter(String query, String sectionColumn) {
        CustomSimpleCursorAdapter adapter = AdapterFactory.adapterForId(getActivity(), DatabaseEntityAliases.BOOTH);
        ListQueryProvider listQuery = adapter.getQueryProvider();
        listQuery.entity = DatabaseEntityAliases.BOOTH;
        listQuery.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.BOOTH);

        listQuery.query = DBQueriesProvider.getOnClickProductCategoryQuery(DatabaseEntityAliases.BOOTH, query , null);

        adapter.setDisplaySection(true, sectionColumn);
        addAdapter(adapter);

    }

	/**
	 * Home-as-up is on exactly when there is no sibling query. For example, null or "" gives true.
	 */
	private boolean isHomeAsUpEnabled() {
		return TextUtils.isEmpty(siblingQuery);
	}
	
	private void configureHomeAsUp() {
		boolean needsHomeAsUpEnabled = isHomeAsUpEnabled();
		configureDrawerIndicatorVisibility(needsHomeAsUpEnabled);
	}
}
