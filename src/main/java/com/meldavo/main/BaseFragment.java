package com.meldavo.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.actionbar.ActionBarMenuItem;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.sync.SyncFavoritesAndNotesManager;
import com.meldavo.imagesmanager.ImageServiceActivityComponent;
import com.meldavo.interfaces.TitleBarScrollListener;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.nativenetworking.list.VolleyNetworkQueue;
import com.meldavo.utils.ColorUtils;
import com.meldavo.utils.MemoryCache;
import com.meldavo.utils.ShortcutsManager;
import com.meldavo.widget.ObservableWebView;
import com.meldavo.widget.floatingbutton.CustomFloatingActionButton;
import com.meldavo.widget.floatingbutton.CustomFloatingActionsMenu;
import com.meldavo.widget.scrollview.ListViewScrollDetectorImpl;

import java.util.Hashtable;

/**
 * Base of every screen shown in the fragment container: it keeps the screen's title, meglinks and
 * parameters, builds the options menu through ActionBarMenu, and reaches the frame of MainActivity
 * (drawer indicator, action bar, title bar ads, floating buttons, shortcuts bar).
 */
public class BaseFragment extends DialogFragment implements View.OnKeyListener, View.OnClickListener,
        SearchView.OnQueryTextListener, MenuItem.OnActionExpandListener, Response.Listener, Response.ErrorListener {

    private String title;
    private String fragmentMegLink;
    private String redirectMeglink;
    private Hashtable<String, String> megLinkParameters;
    private Bundle parameters = new Bundle();
    private String emptyListText;
    private String searchBoxHint;
    private int layout = 0;

    private ListViewScrollDetectorImpl listViewScrollDetector;
    private ObservableWebView webview;

    protected SearchView searchView;
    protected MenuItem searchMenuItem;
    protected ImageServiceActivityComponent activityComponent;

    /**
     * Replaces the content of the fragment container with the fragment and records the change in
     * the back stack under the given name, so the back key brings the previous screen back.
     */
    public static void pushFragmentToBackStack(FragmentManager fragmentManager, BaseFragment fragment, String name) {
        fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment, name)
                .addToBackStack(name).commitAllowingStateLoss();
    }

    //region Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        }

        activityComponent = new ImageServiceActivityComponent(getActivity(), new MemoryCache());
        activityComponent.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Screens that only set a layout get it inflated here.
        if (layout != 0) {
            return inflater.inflate(layout, container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        activityComponent.onResume();

        getActivity().registerReceiver(networkStateReceiver, new IntentFilter("BROADCAST_NETWORK_STATE_CHANGED"));

        // Only the screen in the fragment container sets up the frame; nested screens (the home
        // screen content, the sessions children) and the menu leave it alone.
        if (getParentFragment() == null && getId() == R.id.fragment_container && getActivity() instanceof MainActivity) {
            configureDrawerIndicatorVisibility(true);
            if (getReadModeScreenListener() != null) {
                getReadModeScreenListener().showAdsTitleBar();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        activityComponent.onPause();

        try {
            getActivity().unregisterReceiver(networkStateReceiver);
        } catch (Exception e) {
            LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activityComponent.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveInstanceState(outState);
    }

    public void saveInstanceState(Bundle outState) {
        outState.putString("title", title);
        outState.putString("fragmentMegLink", fragmentMegLink);
        outState.putString("redirectMeglink", redirectMeglink);
        outState.putString("emptyListText", emptyListText);
        outState.putBundle("parameters", parameters);
        outState.putSerializable("megLinkParameters", megLinkParameters);
    }

    @SuppressWarnings("unchecked")
    protected void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            fragmentMegLink = savedInstanceState.getString("fragmentMegLink");
            redirectMeglink = savedInstanceState.getString("redirectMeglink");
            emptyListText = savedInstanceState.getString("emptyListText");
            Bundle savedParameters = savedInstanceState.getBundle("parameters");
            if (savedParameters != null) {
                parameters = savedParameters;
            }
            megLinkParameters = (Hashtable<String, String>) savedInstanceState.getSerializable("megLinkParameters");
        }
    }

    /**
     * Called when the content this screen shows may have changed (permissions, package updates).
     */
    public void updateFragment() {
    }

    //endregion

    //region Values

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        if (title != null && getActivity() != null && isAdded() && getParentFragment() == null) {
            getActivity().setTitle(title);
        }
    }

    public String getFragmentMegLink() {
        return fragmentMegLink;
    }

    public void setFragmentMegLink(String fragmentMegLink) {
        this.fragmentMegLink = fragmentMegLink;
    }

    public String getRedirectMeglink() {
        return redirectMeglink;
    }

    public void setRedirectMeglink(String redirectMeglink) {
        this.redirectMeglink = redirectMeglink;
    }

    public Hashtable<String, String> getMegLinkParameters() {
        return megLinkParameters;
    }

    public void setMegLinkParameters(Hashtable<String, String> megLinkParameters) {
        this.megLinkParameters = megLinkParameters;
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = (parameters == null) ? new Bundle() : parameters;
    }

    public String getEmptyListText() {
        return emptyListText;
    }

    public void setEmptyListText(String emptyListText) {
        this.emptyListText = emptyListText;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public void setSearchBoxHint(String hint) {
        this.searchBoxHint = hint;
        if (searchView != null) {
            searchView.setQueryHint(hint);
        }
    }

    //endregion

    //region Action bar and menu

    public boolean shouldDisplayActionBar() {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        onCreateOptionsMenu(new ActionBarMenu(menu, getResources(), getActivity()), inflater);
    }

    /**
     * Screens add their actions here, through the wrapped menu.
     */
    public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
    }

    /**
     * Adds the search action: a SearchView that collapses into its icon and reports to this
     * screen's query and expand listeners.
     */
    public void addSearchView(ActionBarMenu menu) {
        searchView = new SearchView(menu.getContext());
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(TextUtils.isEmpty(searchBoxHint) ? LocalizationManager.getString("search") : searchBoxHint);
        View closeButton = searchView.findViewById(R.id.search_close_btn);
        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }

        ActionBarMenuItem item = menu.add(0, R.id.search_icon, 0, LocalizationManager.getString("search"))
                .setIcon(R.drawable.action_search)
                .setTitle(LocalizationManager.getString("search"))
                .setActionView(searchView);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        item.setOnActionExpandListener(this);
        searchMenuItem = item;
    }

    public ActionBar getActionBar(FragmentActivity activity) {
        if (activity instanceof AppCompatActivity) {
            return ((AppCompatActivity) activity).getSupportActionBar();
        }
        return null;
    }

    /**
     * Shows the drawer indicator (true) or the up arrow that goes back (false) in MainActivity.
     */
    public void configureDrawerIndicatorVisibility(boolean visible) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setDrawerIndicatorEnabled(visible);
        }
    }

    /**
     * A bar in the event colors with an up arrow and the title, for screens shown as a full
     * screen dialog where the activity's action bar is covered. The arrow closes the screen.
     */
    public View getLayoutLikeActionBarWithUpIcon(String title) {
        View bar = View.inflate(getActivity(), R.layout.fake_action_bar, null);
        int fontColor = CurrentEventConfigurationProvider.getEventFontColor();
        bar.setBackgroundColor(ColorUtils.getPrimaryColor());

        ImageView upIcon = (ImageView) bar.findViewById(R.id.fake_action_bar_up);
        upIcon.setColorFilter(fontColor);
        upIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getDialog() != null) {
                    dismiss();
                } else {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });

        TextView titleView = (TextView) bar.findViewById(R.id.fake_action_bar_title);
        titleView.setText(title);
        titleView.setTextColor(fontColor);
        return bar;
    }

    /**
     * With margins the fragment container starts below the action bar; without, it fills its
     * parent.
     */
    public void setMarginsToFragmentContainer(boolean withMargins) {
        View container = getActivity().findViewById(R.id.fragment_container);
        if (container != null && container.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            int top = 0;
            ActionBar actionBar = getActionBar(getActivity());
            if (withMargins && actionBar != null) {
                top = actionBar.getHeight();
            }
            ((ViewGroup.MarginLayoutParams) container.getLayoutParams()).setMargins(0, top, 0, 0);
            container.requestLayout();
        }
    }

    public TitleBarScrollListener getReadModeScreenListener() {
        if (getActivity() instanceof TitleBarScrollListener) {
            return (TitleBarScrollListener) getActivity();
        }
        return null;
    }

    public void hideTitleBarUI() {
        if (getReadModeScreenListener() != null) {
            getReadModeScreenListener().hideAdsTitleBar();
        }
    }

    /**
     * Hides the system navigation bar while the screen is in an edit mode.
     */
    public void hideNavigationUI() {
        if (getActivity() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }

    public void showNavigationUI() {
        if (getActivity() != null) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(0);
        }
    }

    /**
     * The title bar ads hide once the list is scrolled away from its first row, where the event
     * asks for it.
     */
    public void handleTitleBarAdsScroll(AbsListView view, int firstVisibleItem) {
        if (CurrentEventConfigurationProvider.isHideTitleBarEnabled() && getReadModeScreenListener() != null) {
            if (firstVisibleItem > 0) {
                getReadModeScreenListener().hideAdsTitleBar();
            } else {
                getReadModeScreenListener().showAdsTitleBar();
            }
        }
    }

    public void onDrawerOpened(View drawerView) {
    }

    public void onDrawerClosed(View drawerView) {
    }

    //endregion

    //region Lists and web views

    /**
     * The header holding the filter spinners of a list screen.
     */
    public View getFilterSpinnerView(View rootView) {
        return rootView.findViewById(R.id.spinnerHeaderLayout);
    }

    /**
     * The footer of list screens; it holds the last sync line of the favorites screens.
     */
    public View getListFooterView() {
        return View.inflate(getActivity(), R.layout.list_footer, null);
    }

    /**
     * The list's scrolling goes through a detector that moves the floating buttons and, in read
     * mode, the shortcuts bar; setListViewScrollListener passes it on to the screen.
     */
    public void setListView(ListView listView) {

        listViewScrollDetector = new ListViewScrollDetectorImpl();
        if (getActivity() instanceof MainActivity && CurrentEventConfigurationProvider.isReadModeEnabled()) {
            listViewScrollDetector.setOnShortcutsScrollListener(ShortcutsManager.getInstance(getActivity()).getShortcutsLayoutView());
        }
        listView.setOnScrollListener(listViewScrollDetector);
    }

    public void setListViewScrollListener(AbsListView.OnScrollListener onScrollListener) {
        if (listViewScrollDetector != null) {
            listViewScrollDetector.setOnScrollListener(onScrollListener);
        }
    }

    public ListViewScrollDetectorImpl getListViewScrollDetector() {
        return listViewScrollDetector;
    }

    public void setWebview(ObservableWebView webview) {
        this.webview = webview;
    }

    public ObservableWebView getWebviewScrollDetector() {
        return webview;
    }

    public void handleFloatingActionsMenuVisibility(int visibility) {
        if (getActivity() instanceof MainActivity) {
            CustomFloatingActionsMenu floatingActionsMenu = ((MainActivity) getActivity()).getFloatingActionsMenu();
            if (floatingActionsMenu != null) {
                floatingActionsMenu.setVisibility(visibility);
            }
        }
    }

    public void handleFloatingButtonVisibility(int visibility) {
        if (getActivity() instanceof MainActivity) {
            CustomFloatingActionButton floatingActionButton = ((MainActivity) getActivity()).getFloatingActionButton();
            if (floatingActionButton != null) {
                floatingActionButton.setVisibility(visibility);
            }
        }
    }

    //endregion

    //region Favorites and notes last sync

    public boolean isFavoritesAndNotesLastSyncLayoutEnabled() {
        return EventsManager.getInstance().isNetworkingAttendeeManagementEnabled()
                && SyncFavoritesAndNotesManager.getInstance(getActivity()).isSyncFavoritesAndNotesEnabled();
    }

    /**
     * Writes the last sync line of the list footer: syncing now, or the time of the last sync.
     */
    public void configureLastSyncView(boolean syncInProgress) {
        if (getView() == null) {
            return;
        }
        TextView lastSyncText = (TextView) getView().findViewById(R.id.last_sync_text);
        if (lastSyncText != null) {
            if (syncInProgress) {
                lastSyncText.setText(LocalizationManager.getString("content_sync_in_progress"));
            } else {
                SyncFavoritesAndNotesManager syncManager = SyncFavoritesAndNotesManager.getInstance(getActivity());
                String lastSync = (syncManager.getLastFavoritesAndNotesSyncTimestamp() == 0)
                        ? LocalizationManager.getString("content_sync_never")
                        : syncManager.getLastFavoritesAndNotesSyncDateAndTime();
                lastSyncText.setText(LocalizationManager.getString("content_sync_last_sync") + " " + lastSync);
            }
        }
        if (isFavoritesAndNotesLastSyncLayoutEnabled()) {
            showLastSyncLayout();
        } else {
            hideLastSyncLayout();
        }
    }

    public void showLastSyncLayout() {
        if (getView() != null && getView().findViewById(R.id.last_sync_layout) != null && isFavoritesAndNotesLastSyncLayoutEnabled()) {
            getView().findViewById(R.id.last_sync_layout).setVisibility(View.VISIBLE);
        }
    }

    public void hideLastSyncLayout() {
        if (getView() != null && getView().findViewById(R.id.last_sync_layout) != null) {
            getView().findViewById(R.id.last_sync_layout).setVisibility(View.GONE);
        }
    }

    //endregion

    //region Network

    public VolleyNetworkQueue getVolleyNetworkQueue() {
        return VolleyNetworkQueue.getInstance(getActivity());
    }

    @Override
    public void onResponse(Request request, Object responseObject, Response response) {
    }

    @Override
    public void onErrorResponse(Request request, VolleyError error) {
        LoggingUtils.logMessage("Network request failed: " + error, null);
    }

    /**
     * Called while the screen is resumed whenever the device goes on or off line.
     */
    protected void handleNetworkStateChange(boolean previousStateOnline, boolean currentStateOnline) {
    }

    private BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkStateManager networkStateManager = NetworkStateManager.getInstance();
            handleNetworkStateChange(networkStateManager.getPreviousNetworkState() == NetworkStateManager.NetworkState.Online,
                    networkStateManager.getCurrentNetworkState() == NetworkStateManager.NetworkState.Online);
        }
    };

    //endregion

    //region Listeners

    /**
     * MainActivity hands the back key to the screen in front first; true keeps it from going back.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        return true;
    }

    //endregion
}
