/*
 * Shows the favorites / notes landing list: one row per markable entity type from
 * FavoriteEntityUtils.getMarkableEntitiesKM for the current listType, and opens that type's own
 * list on tap. The adapter is built in onCreate, attached in onCreateView, and refilled on each
 * onResume and on each favorited-state or sync finished / failed broadcast. Those broadcasts
 * arrive only while resumed, since the receiver is registered in onResume and removed in onPause.
 * Both pull to refresh and resume go through syncFavoritesAndNotes. In the KM app a floating menu
 * offers scanning an XML import and emailing an XML export.
 */
package com.meldavo.favorites;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.sync.SyncFavoritesAndNotesManager;
import com.meldavo.listview.ListViewFragmentFactory;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.main.MainActivity;
import com.meldavo.main.ScannerActivity;
import com.meldavo.utils.MeglinkUtils;
import com.meldavo.widget.CustomSwipeRefreshLayout;
import com.meldavo.widget.floatingbutton.CustomFloatingActionsMenu;
import com.meldavo.widget.floatingbutton.FloatingActionMenuUtils;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.util.List;

public class FavoritesListViewFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, View.OnClickListener {

    private FavoritesListViewAdapter adapter;
    ListView listView;
    /**
     * Request code passed when starting ScannerActivity; onActivityResult acts on any RESULT_OK
     * without comparing it.
     */
    private final int SCANNER_RESULT = 1;
    private BroadcastReceiver favoritesBroadcastReceiver;
    CustomSwipeRefreshLayout swipeRefreshLayout;
    private int listLayout = R.layout.favorites_list_view_fragment;
    /**
     * Defaults to the combined list; setListType must run before onCreate for the first list to
     * use another type, though onResume rebuilds with the current value.
     */
    private DatabaseEntityHelper.DatabaseEntityAliases listType = DatabaseEntityHelper.DatabaseEntityAliases.FAVORITES_AND_NOTES;


    public FavoritesListViewFragment(){
        // Built once in the constructor so the same instance is both registered and unregistered.
        // Each of the three actions rebuilds the rows, refreshes the last sync view and stops the
        // refresh spinner.
        favoritesBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals("BROADCAST_ITEM_FAVORITED_STATE_CHANGED") ||
                        intent.getAction().equals("BROADCAST_SYNC_FAVORITES_AND_NOTES_FINISHED") ||
                        intent.getAction().equals("BROADCAST_SYNC_FAVORITES_AND_NOTES_FAILED")) {
                    adapter.replaceEntityList(getEntityList());
                    configureLastSyncView(false);
                    stopFavoritesListRefreshingAnimation();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(listLayout, container, false);
        // Uses the title set on the fragment, falling back to the title for listType.
        getActivity().setTitle(((getTitle() == null) ? MeglinkUtils.getTitleForEntity(listType, null) : getTitle()));

        listView = (ListView) view.findViewById(R.id.list);
        View listFooterView = getListFooterView();
        if ( listFooterView != null ) {
            // The footer is added before setAdapter and cannot be selected, so taps on it never
            // reach onItemClick.
            listView.addFooterView(listFooterView, null, false);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setItemsCanFocus(true);

        setListView(listView);

        swipeRefreshLayout = (CustomSwipeRefreshLayout)view.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorScheme(R.color.swip_refresh_layout_1, R.color.swip_refresh_layout_2
                , R.color.swip_refresh_layout_3, R.color.swip_refresh_layout_4);

        swipeRefreshLayout.setOnRefreshListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilt on each resume because marks may have changed on other screens while no receiver
        // was registered.
        adapter.replaceEntityList(getEntityList());

        registerFavoritesReceiver();


        if ( swipeRefreshLayout != null ) {
            // Pull to refresh works only when the last sync layout is enabled.
            swipeRefreshLayout.setEnabled(isFavoritesAndNotesLastSyncLayoutEnabled());
        }

        if ( isFavoritesAndNotesLastSyncLayoutEnabled()) {

            configureLastSyncView(false);
            // Resume sync counts as neither user triggered nor manual, so no spinner is started
            // for it.
            syncFavoritesAndNotes(false,false);
        }

        configureFloatingMenu();
    }

    @Override
    public void onPause() {
        super.onPause();

        unregisterFavoritesReceiver();

        if ( swipeRefreshLayout != null ) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.destroyDrawingCache();
            swipeRefreshLayout.clearAnimation();
        }

        // Assumes the host activity is MainActivity; any other host fails on this cast.
        CustomFloatingActionsMenu floatingActionsMenu = ((MainActivity)getActivity()).getFloatingActionsMenu();

        if ( floatingActionsMenu != null ) {
            floatingActionsMenu.reset();
            // Hides the shared floating menu so it does not stay on the next screen.
            handleFloatingActionsMenuVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        if ( swipeRefreshLayout != null ) {
            // The swipe layout is told to stop accepting events once the fragment is destroyed.
            swipeRefreshLayout.setAcceptEvents(false);
        }

    }

    public void syncFavoritesAndNotes(boolean isUserTriggered, boolean manualRefresh) {

        // The spinner is turned on only for user refreshes and only if it is not already spinning;
        // the broadcast receiver turns it off.
        if ( swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing() && isUserTriggered ) {
            swipeRefreshLayout.setRefreshing(true);
        }

        // When the manager shows its dialog (true), the sync is not started here; otherwise the
        // last sync view is set to its syncing state and the sync begins.
        boolean isFirstSyncOrSyncDialogDisplayed = SyncFavoritesAndNotesManager.getInstance(getActivity()).showContentSyncDialog(true, manualRefresh);

        if ( !isFirstSyncOrSyncDialogDisplayed ) {
            configureLastSyncView(true);
            SyncFavoritesAndNotesManager.getInstance(getActivity()).syncFavoritesAndNotes(isUserTriggered);
        }

    }

    @Override
    public boolean isFavoritesAndNotesLastSyncLayoutEnabled() {
        // False until onCreateView has set the swipe layout, so sync and pull to refresh stay off
        // before then.
        return (swipeRefreshLayout == null) ? false : super.isFavoritesAndNotesLastSyncLayoutEnabled();
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        // Created here rather than in onCreateView, so the adapter already exists when the list
        // view is built and when onResume refills it.
        adapter = new FavoritesListViewAdapter(getActivity(), getEntityList());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // The floating buttons carry the string form of their resource id as a tag, set in
        // configureFloatingMenu.
        if ( v.getTag().equals(Integer.toString(R.id.km_favorites_import)) ) {

              /* start scan code */
            Intent intent = new Intent(getActivity(), ScannerActivity.class);
            startActivityForResult(intent, SCANNER_RESULT);

        }
        else if(v.getTag().equals(Integer.toString(R.id.favorites_export_email))){
            ExportFavoritesXml favoritesXml = new ExportFavoritesXml(getActivity());
            favoritesXml.generateAndSendXml();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        FavoriteEntity favoriteEntity = adapter.getItem(position);

        // Built from listType's string in lower case and the entity alias name; it also serves as
        // the back stack tag.
        String meglinkString = "meglink://" + listType.toString().toLowerCase() + "/" + favoriteEntity.getDatabaseEntityAlias().name();
        FavoritesFilterItem.FavoritesFilterType defaultFilterType = FavoritesFilterItem.FavoritesFilterType.ALPHABETICALLY;

        List<FavoritesFilterItem> filterList = FavoritesUtils.getFavoritesFilterListForEntity(getActivity(), favoriteEntity.getDatabaseEntityAlias());

        // The first filter for the entity becomes the default sort; with no filters, alphabetical
        // is kept.
        if ( filterList.size() > 0 ) {

            FavoritesFilterItem filterItem = filterList.get(0);
            defaultFilterType = filterItem.getFilterType();

        }

        String title = MeglinkUtils.getTitleForEntity(listType, null);

        BaseFragment fragment = ListViewFragmentFactory.getFavoritesListFragment(getActivity(), favoriteEntity, meglinkString, defaultFilterType, listType);
        fragment.setTitle(title);
        FragmentLauncher.addFragmentToBackStack(getActivity(), fragment, meglinkString);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a completed scan is imported; the scanned text is read from the
        // "scanner_result_key" extra and handled on a background task.
        if (resultCode == Activity.RESULT_OK) {

            ImportFavoritesXmlScannerTask scannerTask = new ImportFavoritesXmlScannerTask(getActivity());
            AsyncTaskInstrumentation.execute(scannerTask, intent.getStringExtra("scanner_result_key"));
        }
    }

    @Override
    public void onRefresh() {
        // Pull to refresh counts as both user triggered and manual.
        syncFavoritesAndNotes(true, true);
    }

    /**
     * One receiver is registered once per action; a single unregisterReceiver removes all of its
     * filters.
     */
    public void registerFavoritesReceiver() {

        // Registering this in onResume since the resume will occur any time that they return to this page...
        getActivity().registerReceiver(favoritesBroadcastReceiver, new IntentFilter("BROADCAST_ITEM_FAVORITED_STATE_CHANGED"));
        getActivity().registerReceiver(favoritesBroadcastReceiver, new IntentFilter("BROADCAST_SYNC_FAVORITES_AND_NOTES_FINISHED"));
        getActivity().registerReceiver(favoritesBroadcastReceiver, new IntentFilter("BROADCAST_SYNC_FAVORITES_AND_NOTES_FAILED"));
    }

    public void unregisterFavoritesReceiver() {
        // Unregistering a receiver that was never registered throws, so the error is caught and
        // logged instead.
        try {
            if ( favoritesBroadcastReceiver != null ) {
                getActivity().unregisterReceiver(favoritesBroadcastReceiver);
            }
        } catch (Exception e) {
            LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
        }
    }

    public void setListType( DatabaseEntityHelper.DatabaseEntityAliases listType ) {

        this.listType = listType;

    }

    private List<FavoriteEntity> getEntityList() {
        // Rebuilt from the database each time; the adapter sorts the result.
        return FavoriteEntityUtils.getMarkableEntitiesKM(getActivity(), listType);
    }

    private void stopFavoritesListRefreshingAnimation() {
        if ( swipeRefreshLayout != null ) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void configureFloatingMenu() {

        // Only attempt to display this button if we are in KM and Not displaying Notes only
        if (EventsManager.getInstance().isKMApp()
                && listType != null
                && !listType.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.NOTES_ONLY.name())) {

            // Same MainActivity cast as in onPause, so the same host requirement applies.
            CustomFloatingActionsMenu floatingActionsMenu = ((MainActivity) getActivity()).getFloatingActionsMenu();

            if (floatingActionsMenu != null) {

                if (floatingActionsMenu.getListOfFloatingButtons().size() > 0) {
                    // Reset runs only when the menu already holds buttons, before the buttons
                    // below are added.
                    floatingActionsMenu.reset();
                }

                if (listView != null) {
                    floatingActionsMenu.attachToListView(getListViewScrollDetector());
                }


                // The import scan button is offered only on devices with a camera.
                if (getActivity().getPackageManager().hasSystemFeature("android.hardware.camera")) {
                    FloatingActionButton scanButton = FloatingActionMenuUtils.getFloatingActionMenuButton(getActivity(),
                            Integer.toString(R.id.km_favorites_import), LocalizationManager.getString("import_favorites_xml"), R.drawable.action_attachment, CurrentEventConfigurationProvider.getEventPrimaryColor());
                    scanButton.setOnClickListener(this);
                    floatingActionsMenu.addButton(scanButton);
                }

                if (ExportFavoritesXml.shouldDisplayExportButton(getActivity())) {
                    FloatingActionButton exportButton = FloatingActionMenuUtils.getFloatingActionMenuButton(getActivity(),
                            Integer.toString(R.id.favorites_export_email), LocalizationManager.getString("export_favorites_xml"), R.drawable.action_email, CurrentEventConfigurationProvider.getEventPrimaryColor());
                    exportButton.setOnClickListener(this);
                    floatingActionsMenu.addButton(exportButton);
                }

                // With no buttons added the menu is hidden rather than shown empty.
                if (floatingActionsMenu.getListOfFloatingButtons().size() == 0) {
                    handleFloatingActionsMenuVisibility(View.GONE);
                } else {
                    handleFloatingActionsMenuVisibility(View.VISIBLE);
                }
            }
        }
    }
}
