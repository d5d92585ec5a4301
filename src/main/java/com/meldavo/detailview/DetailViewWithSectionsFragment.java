/*
 * Shows one database entity, identified by a meglink, as an expandable list in which each group is
 * one section such as image, title, description, related items, share or note. The ordered section
 * names come from DetailViewSectionManager and are edited in onCreateView. Each name's index in
 * that list serves as both its loader id and the position passed to addGroup, while loader id 1000
 * loads the entity's own first row. onLoadFinished turns each cursor into a section adapter held
 * by the DetailViewAdapter, which the list shows through a wrapper. The entity row is copied into
 * contentValues, which the floating action menu and the action listener manager read, so the menu
 * is rebuilt whenever that row arrives.
 */
package com.meldavo.detailview;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.ContactDetailAdapter;
import com.meldavo.adapters.DetailViewAdapter;
import com.meldavo.adapters.DetailViewWrapperExpandableListAdapter;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.ContactDetail;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DBQuery;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.sections.DescriptionInTextViewSectionAdapter;
import com.meldavo.detailview.sections.DescriptionInWebviewSectionAdapter;
import com.meldavo.detailview.sections.FeedEntryAdapter;
import com.meldavo.detailview.sections.ImageSectionAdapter;
import com.meldavo.detailview.sections.ImageTitleSectionAdapter;
import com.meldavo.detailview.sections.PortraitAdapter;
import com.meldavo.detailview.sections.SessionInfoSectionAdapter;
import com.meldavo.detailview.sections.SingleButtonAdapter;
import com.meldavo.detailview.sections.TitleSectionAdapter;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.favorites.NotesManager;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.MainActivity;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.MeglinkUtils;
import com.meldavo.widget.floatingbutton.CustomFloatingActionsMenu;
import com.meldavo.widget.floatingbutton.FloatingActionMenuUtils;

import java.util.List;

public class DetailViewWithSectionsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener, View.OnClickListener {

    /**
     * Holds one section adapter per group; onChildClick, expandSections and collapseSections all
     * read groups back from it by position.
     */
    DetailViewAdapter detailViewAdapter;
    /**
     * Ordered section names for this alias, or null when the manager returns none; every user
     * checks for null. A name's index is its loader id and the position handed to addGroup, so the
     * list must be fully edited before startLoadersForSections runs.
     */
    List<String> detailViewSectionTitlesList;
    /**
     * Adapts detailViewAdapter to ExpandableListView; the list never sees the section adapters
     * directly.
     */
    DetailViewWrapperExpandableListAdapter wrapperAdapter;
    DetailViewFloatingGroupExpandableListView listView;
    /**
     * The link this view was opened with; uuid and alias are derived from it, and it is passed to
     * every section adapter and to the accessibility check in updateFragment.
     */
    String meglink;
    String uuid;
    DatabaseEntityHelper.DatabaseEntityAliases alias;
    /**
     * Performs the actual actions for menu buttons and list rows; it receives contentValues and
     * contactDetails only after the entity row has loaded.
     */
    DetailViewActionListenerManager onClickListenersManager;
    /**
     * Section loader ids are list indexes, so they stay distinct from this id while the section
     * list has fewer than 1000 entries.
     */
    int LOAD_CURSOR_VALUES_FOR_ENTITY = 1000;

    /**
     * Stays null until setContactDetails finds details for a non-empty uuid; addToContactsMenu
     * retries the lookup while it is null.
     */
    ContactDetail contactDetails = null;
    /**
     * When false, the title and header sections skip their dedicated adapters in onLoadFinished;
     * setTitleShown must run before those loaders finish to have an effect.
     */
    boolean titleShown = true;
    /**
     * Stored by setDrawerIndicatorVisibility and applied only in onResume.
     */
    boolean isDrawerIndicatorVisibile = false;
    /**
     * Null until the entity row first loads, and onLoadFinished uses that null as the sign that
     * the row had not arrived yet. Share, session calendar, location and session-info decisions
     * all read from it.
     */
    private ContentValues contentValues;
    /**
     * Already passed through getTitleForEntity by setTitle; used for the activity title and by the
     * title and image-title section adapters, and null if setTitle was never called.
     */
    private String title;
    /**
     * Booth-location cursor built by addMapNavigationMenu and handed to the navigation action on
     * click; it is closed before each replacement when the menu is rebuilt.
     */
    private Cursor locationCursor;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When package update is installed we have to update the fragment with new translated values
            if (intent.getAction().equals("BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED")) {
                // Only an update of the package named android_i18n leads to updateFragment, which
                // rebuilds every section so their titles are looked up again through
                // LocalizationManager.
                String packageName = intent.getStringExtra("BROADCAST_PARAM_PACKAGE_NAME");
                boolean isLanguagePackage = packageName.equals("android_i18n");
                if (isLanguagePackage) {
                    updateFragment();
                }
            }
        }
    };

    /**
     * Derives uuid and alias from the meglink once so the lifecycle methods can use them without
     * parsing the link again.
     */
    public DetailViewWithSectionsFragment(String meglink) {
        super();
        this.meglink = meglink;
        this.uuid = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);
        this.alias = MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink);
    }

    /**
     * Android re-creates fragments through the public no-argument constructor; meglink, uuid and
     * alias then stay null until restoreInstanceState fills them, and onStart needs alias to be
     * set.
     */
    public DetailViewWithSectionsFragment() {
        super();
    }

    /**
     * The constructor already derives uuid and alias from the same meglink, so the two assignments
     * below store the same values again.
     */
    public static DetailViewWithSectionsFragment getInstance(String meglink) {
        DetailViewWithSectionsFragment fragment = new DetailViewWithSectionsFragment(meglink);
        fragment.uuid = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);
        fragment.alias = MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // alias.name() is called directly, so alias must be set by a constructor or
        // restoreInstanceState before the fragment starts.
        LoggingUtils.logViewInGA("Detail view (" + alias.name() + "):" + uuid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the framework attaches the returned view to the fragment's
        // container.
        View view = View.inflate(getActivity(), R.layout.detail_view_fragment, null);

        // Created with only alias and uuid; the row data and contact details are handed to it
        // later in onLoadFinished.
        onClickListenersManager = new DetailViewActionListenerManager(getActivity(), alias, uuid);
        // The list is fetched on every onCreateView and then edited in place by the next two
        // calls. For a booth-like alias with ["description", "related_sessions"] and separation
        // disabled, the two calls give ["image", "title", "description",
        // "all_related_preview_sessions", "all_related_sessions"], so description loads under id
        // 2.
        detailViewSectionTitlesList = DetailViewSectionManager.getDetailViewSectionTitlesList(alias);

        addImageOrTitleSection();
        configureRelatedSessionsSection();

        // Card styling in the adapter is enabled only when EventsManager reports isKMApp.
        boolean isCardViewEnabled = false;
        if (EventsManager.getInstance().isKMApp()) {
            isCardViewEnabled = true;
        }

        detailViewAdapter = new DetailViewAdapter(getActivity(), isCardViewEnabled);
        detailViewAdapter.setOnClickListenersManager(onClickListenersManager);
        wrapperAdapter = new DetailViewWrapperExpandableListAdapter(detailViewAdapter);
        listView = (DetailViewFloatingGroupExpandableListView) view.findViewById(R.id.detail_view_list);
        // A cache color hint of 0 is transparent, so the list does not draw a solid color behind
        // rows while scrolling.
        listView.setCacheColorHint(0);
        setListView(listView);
        // Footers are added before setAdapter, which older ListView versions require. The shadow
        // footer is used when isKMApp reports true; otherwise the optional footer from
        // getListFooterView is added as non-selectable.
        if (EventsManager.getInstance().isKMApp()) {
            listView.addFooterView(getDetailViewFooterView());
        } else {
            View footerView = getListFooterView();
            if (footerView != null) {
                listView.addFooterView(footerView, null, false);
            }
        }
        listView.setAdapter(wrapperAdapter);
        listView.setFastScrollEnabled(true);
        listView.setOnChildClickListener(this);
        listView.setOnGroupClickListener(this);
        listView.setItemsCanFocus(false);
        listView.setContext(getActivity());

        // With the floating header and group indicator off, and onGroupClick ignoring clicks under
        // isKMApp, users cannot collapse groups in that mode.
        if (EventsManager.getInstance().isKMApp()) {
            listView.setFloatingGroupEnabled(false);
            listView.setGroupIndicator(null);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // restartLoader discards any earlier result, so the entity row is queried again on every
        // resume, and contentValues is refreshed in onLoadFinished.
        getLoaderManager().restartLoader(LOAD_CURSOR_VALUES_FOR_ENTITY, null, this);
        // Clears every section group and restarts each section loader, so returning to this view
        // rebuilds all sections from fresh queries.
        startLoadersForSections();
        // The receiver is registered on every resume and unregistered in onPause.
        registerBroadcastReceivers();
        // title may still be null here if setTitle was never called; it is passed to
        // getTitleForEntity as it is.
        getActivity().setTitle(MeglinkUtils.getTitleForEntity(alias, title));
        configureDrawerIndicatorVisibility(isDrawerIndicatorVisibile);
        // Built now from whatever contentValues holds, which is null on the first resume;
        // onLoadFinished rebuilds the menu once the row arrives.
        configureFloatingMenu();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver was normally removed in onPause already; a second unregisterReceiver
        // throws, which unregisterBroadcastReceivers catches and logs.
        unregisterBroadcastReceivers();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterBroadcastReceivers();
        // The cast means this fragment must be hosted by MainActivity.
        CustomFloatingActionsMenu floatingActionMenu = ((MainActivity) getActivity()).getFloatingActionsMenu();
        if (floatingActionMenu != null) {
            // Clears this view's buttons and hides the shared menu so they do not stay visible on
            // the next screen.
            floatingActionMenu.reset();
            handleFloatingActionsMenuVisibility(View.GONE);
        }
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        // These keys are read back by restoreInstanceState; alias is stored by its enum name and
        // resolved back through DatabaseEntityHelper.
        outState.putString("meglink", meglink);
        outState.putString("alias", alias.name());
        outState.putString("uuid", uuid);
        super.saveInstanceState(outState);
    }

    @Override
    protected void restoreInstanceState(Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);
        // A null bundle leaves the fields as the constructor set them.
        if (savedInstanceState != null) {
            meglink = savedInstanceState.getString("meglink");
            uuid = savedInstanceState.getString("uuid");
            alias = DatabaseEntityHelper.resolveToDatabaseEntity(savedInstanceState.getString("alias"));
        }
    }

    @Override
    public void setTitle(String title) {
        // The stored value is already processed; onResume passes it through getTitleForEntity once
        // more before setting the activity title.
        this.title = MeglinkUtils.getTitleForEntity(alias, title);
    }

    /**
     * Restarts the section loaders if the meglink is still accessible, otherwise removes this detail view from the stack.
     */
    @Override
    public void updateFragment() {
        // When the link is still accessible the sections reload in place; otherwise the view is
        // removed instead of reloading.
        boolean detailViewAccessible = MeglinkUtils.isMeglinkAccessible(getActivity(), this.meglink);
        if (detailViewAccessible) {
            try {
                startLoadersForSections();
            } catch (Exception e) {
                // A failure is only printed, leaving the fragment on screen with whatever sections
                // were added before it.
                e.printStackTrace();
            }
        } else {
            // Only the fragment currently in fragment_container is examined, and it is popped only
            // when it is a DetailViewWithSectionsFragment, which need not be this instance.
            BaseFragment lastFragment = (BaseFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (lastFragment instanceof DetailViewWithSectionsFragment) {
                FragmentUtils.removeLastFragmentFromStack(getActivity());
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        CursorLoader loader = null;
        // The entity loader queries the first row whose UUID column equals uuid; onLoadFinished
        // copies that row into contentValues.
        if (loaderId == LOAD_CURSOR_VALUES_FOR_ENTITY) {
            loader = DBQueriesProvider.getFirstRowQueryForEntity(getActivity(), alias,
                    EntityColumns.UUID, uuid, true).toCursorLoader(getActivity());

        } else {
            // Any other id is an index into the section list; in the example from onCreateView, id
            // 2 gives "description".
            int position = loaderId;
            String section = detailViewSectionTitlesList.get(position);
            // Contact details use their own ContactDetail query, built from uuid and alias,
            // instead of the section query factory.
            if (section.equalsIgnoreCase("contact_details")) {
                DBQuery dbQuery = ContactDetail.getContactDetailDBQueryForEntity(getActivity(), uuid, alias);
                loader = dbQuery.toCursorLoader(getActivity());
            } else {
                ListQueryProvider queryProvider = DetailViewSectionQueryFactory.getQueryForDetailViewSection(getActivity(), section, meglink);
                // When the factory has no query for a section, null is returned for that loader.
                if (queryProvider != null) {
                    loader = DBQueriesProvider.getQueryForListQueryProvider(getActivity(), queryProvider, null, null)
                            .toCursorLoader(getActivity());
                }
            }
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null or empty cursor adds no group; startLoadersForSections cleared all groups first,
        // so a section whose query now returns no rows drops out of the list.
        if (cursor != null && cursor.getCount() > 0) {
            int position = loader.getId();
            if (position == LOAD_CURSOR_VALUES_FOR_ENTITY) {
                // The cursor must sit on the first row before its columns are copied into
                // contentValues.
                boolean moved = cursor.moveToFirst();
                if (moved) {
                    // Recorded before setContentValues replaces the field, so it tells whether
                    // this is the first arrival of the row.
                    boolean entityRowWasMissing = contentValues == null;
                    setContentValues(cursor);
                    setContactDetails();
                    // The menu is rebuilt because its share, session calendar and location buttons
                    // depend on values in the freshly loaded row.
                    configureFloatingMenu();
                    // Session info is skipped while the entity row is missing, so its loader runs again now.
                    if (entityRowWasMissing && detailViewSectionTitlesList != null && detailViewSectionTitlesList.contains("session_info")) {
                        getLoaderManager().restartLoader(detailViewSectionTitlesList.indexOf("session_info"), null, this);
                    }
                }
            } else {
                try {
                    // The loader id doubles as the list index and as the position passed to
                    // addGroup.
                    String section = detailViewSectionTitlesList.get(position);
                    String sectionTitle = getSectionTitle(section);

                    if (section.equalsIgnoreCase("image_title")) {
                        addImageTitleSectionAdapterInDetailViewAdapter(cursor, section, position, sectionTitle);
                    } else if (section.equalsIgnoreCase("image")) {
                        addImageSectionAdapterInDetailViewAdapter(cursor, section, position, sectionTitle);
                    } else if (section.equalsIgnoreCase("title") && titleShown) {
                        addTitleSectionAdapterInDetailViewAdapter(cursor, section, position, sectionTitle);
                    } else if (section.equalsIgnoreCase("header") && titleShown) {
                        // A header section reuses the image-title adapter.
                        addImageTitleSectionAdapterInDetailViewAdapter(cursor, section, position, sectionTitle);
                    } else if (section.equalsIgnoreCase("session_info")) {
                        // Session info is added only once the entity row has loaded and its
                        // PREVIEW_SESSION value is 0. If that column is absent, getAsInteger
                        // yields null and unboxing it throws, which the catch below swallows.
                        if (contentValues != null && contentValues.getAsInteger(EntityColumns.PREVIEW_SESSION) == 0) {
                            addSessionInfoSectionAdapterInDetailViewAdapter(cursor, section, position, sectionTitle);
                        }
                    } else if (section.equalsIgnoreCase("description")) {
                        // The event configuration decides whether the description is rendered in a
                        // web view or a plain text view.
                        if (CurrentEventConfigurationProvider.isShowDescriptionInWebviewEnabled()) {
                            addDescriptionInWebviewSectionAdapterInDetailViewAdapter(cursor, section, position, sectionTitle);
                        } else {
                            addDescriptionInTextViewSectionAdapterInDetailViewAdapter(cursor, section, position, sectionTitle);
                        }
                    } else if (section.equalsIgnoreCase("contact_details")) {
                        addContactDetailsSectionAdapterInDetailViewAdapter(cursor, section, position, sectionTitle);
                    } else if (section.equalsIgnoreCase("feed_header")) {
                        // The feed header takes no section title.
                        addFeedHeaderSection(cursor, section, position);
                    } else if (section.equalsIgnoreCase("portrait")) {
                        addPortraitSection(cursor, section, position, sectionTitle);
                    } else if (section.equalsIgnoreCase("km_dozent")) {
                        addKMDozentSectionAdapterInDetailViewAdapter(cursor, section, position, sectionTitle);
                    } else if (section.equalsIgnoreCase("km_art")) {
                        addKMArtSectionAdapterInDetailViewAdapter(cursor, section, position, sectionTitle);
                    } else if (section.equalsIgnoreCase("km_themenschwerpunkt")) {
                        addKMThemenschwerpunktSectionAdapterInDetailViewAdapter(cursor, section, position, sectionTitle);
                    } else {
                        // Every name not matched above is handed to the generic adapter factory by
                        // name.
                        addSimpleCursorSectionAdapterInDetailViewAdapter(cursor, section, position, sectionTitle);
                    }

                } catch (Exception e) {
                    // An exception for one section is only printed, so the other sections are
                    // still built.
                    e.printStackTrace();
                }
            }
        }
        // This runs after every finished load, including the entity row and empty results. Each
        // load therefore resets groups the user toggled: when isGlobitApp reports true, groups
        // with headers collapse; otherwise all groups expand.
        if (EventsManager.getInstance().isGlobitApp()) {
            collapseSections();
        } else {
            expandSections();
        }
        // Lets the activity rebuild its options menu now that the data has changed.
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Returns the localized heading for a section. Fixed keys are used for documents feeds and
     * session groups; the other sections try an alias-specific key first and then a generic one.
     */
    private String getSectionTitle(String section) {
        String sectionTitle;
        if (section.equalsIgnoreCase("feed_enclosures")) {
            sectionTitle = LocalizationManager.getString("tab_title_related_documents");
        } else if (section.equalsIgnoreCase("related_preview_sessions") || section.equalsIgnoreCase("all_related_preview_sessions")) {
            sectionTitle = LocalizationManager.getString("session_preview_label");
        } else if (section.equalsIgnoreCase("related_sub_preview_sessions")) {
            sectionTitle = LocalizationManager.getString("subsession_preview_label");
        } else if (section.equalsIgnoreCase("related_sub_sessions")) {
            sectionTitle = LocalizationManager.getString("subsessions");
        } else if (section.equalsIgnoreCase("parent_session")) {
            sectionTitle = LocalizationManager.getString("parent_session");
        } else {
            // For section "speakers" and an alias whose toString() is SESSION, the key is
            // "detail_view_section_speakers_session". A result that still starts with
            // "detail_view_section_" counts as no translation, and "tab_title_speakers" is looked
            // up instead.
            sectionTitle = LocalizationManager.getString("detail_view_section_" + section + "_" + alias.toString().toLowerCase());
            if (sectionTitle.startsWith("detail_view_section_")) {
                sectionTitle = LocalizationManager.getString("tab_title_" + section);
            }
            // These overrides replace whatever the two lookups above returned, whether or not
            // those lookups found a translation.
            if (section.equalsIgnoreCase("related_documents") || section.equalsIgnoreCase("documents")) {
                sectionTitle = LocalizationManager.getString("detail_view_section_documents_" + alias.toString().toLowerCase());
            } else if (section.equalsIgnoreCase("description") && alias.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.PERSON.name())) {
                sectionTitle = LocalizationManager.getString("tab_title_person_description");
            } else if (section.equalsIgnoreCase("related_sessions") || section.equalsIgnoreCase("all_related_sessions")) {
                sectionTitle = LocalizationManager.getString("tab_title_related_sessions");
            }
        }
        return sectionTitle;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
        // Expansion is toggled by hand, and returning true stops ExpandableListView's own
        // handling; when isKMApp reports true the click is consumed with no change.
        if (!EventsManager.getInstance().isKMApp()) {
            if (parent.isGroupExpanded(groupPosition)) {
                parent.collapseGroup(groupPosition);
            } else {
                parent.expandGroup(groupPosition);
            }
        }

        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        // The group position maps to the section adapter that was stored for it; the manager
        // decides from that adapter and the row what action to run.
        MegCursorAdapter cursorAdapter = detailViewAdapter.getGroup(groupPosition);

        boolean clickListenerRegistered = onClickListenersManager.onListChildClickListener(cursorAdapter, childPosition);
        // Returns the manager's result, which tells the list whether the click was handled.
        return clickListenerRegistered;
    }

    public String getUuid() {
        return uuid;
    }

    public void setTitleShown(boolean titleShown) {
        this.titleShown = titleShown;
    }

    /**
     * Only stores the flag; onResume applies it through configureDrawerIndicatorVisibility.
     */
    public void setDrawerIndicatorVisibility(final boolean visibility) {
        isDrawerIndicatorVisibile = visibility;
    }

    private void setContactDetails() {
        // With an empty uuid nothing is looked up, and contactDetails keeps its previous value.
        if (!TextUtils.isEmpty(uuid)) {
            contactDetails = ContactDetail.getContactDetailsForEntity(getActivity(), uuid, alias);
            onClickListenersManager.setContactDetails(contactDetails);
        }
    }

    private void setContentValues(Cursor cursor) {
        // A new ContentValues is built on each load, so the manager receives a fresh copy of the
        // current row rather than values merged with older ones.
        contentValues = new ContentValues();
        DatabaseUtils.copyCursorToContentValues(cursor, contentValues);
        onClickListenersManager.setContentValues(contentValues);
    }

    /**
     * Because list of sections to show contains only "related_sessions", it is necessary to divide them on separated and not separated and based on it to add appropriate sections.
     */
    private void configureRelatedSessionsSection() {
        // With separation enabled, ["description", "related_sessions", "note"] becomes
        // ["description", "related_preview_sessions", "related_sessions",
        // "related_sub_preview_sessions", "related_sub_sessions", "note"]. The inserted names take
        // the removed entry's place in order, and a name already present elsewhere is not added
        // twice.
        if (this.detailViewSectionTitlesList != null) {
            if (this.detailViewSectionTitlesList.contains("related_sessions")) {
                int position = this.detailViewSectionTitlesList.indexOf("related_sessions");
                // remove(int) removes by index rather than by value, so exactly the entry found
                // above is dropped.
                this.detailViewSectionTitlesList.remove(position);
                if (!CurrentEventConfigurationProvider.isSeparateSessionsAndSubsessionsEnabled()) {
                    if (!this.detailViewSectionTitlesList.contains("all_related_preview_sessions")) {
                        this.detailViewSectionTitlesList.add(position, "all_related_preview_sessions");
                    }
                    if (!this.detailViewSectionTitlesList.contains("all_related_sessions")) {
                        // If all_related_preview_sessions already existed elsewhere,
                        // all_related_sessions still goes to position + 1, one slot past the
                        // removed entry's place.
                        this.detailViewSectionTitlesList.add(position + 1, "all_related_sessions");
                    }
                } else {
                    if (!this.detailViewSectionTitlesList.contains("related_preview_sessions")) {
                        this.detailViewSectionTitlesList.add(position, "related_preview_sessions");
                        position++;
                    }
                    // "related_sessions" was just removed, so this check finds it only if the list
                    // held that name twice.
                    if (!this.detailViewSectionTitlesList.contains("related_sessions")) {
                        this.detailViewSectionTitlesList.add(position, "related_sessions");
                        position++;
                    }
                    if (!this.detailViewSectionTitlesList.contains("related_sub_preview_sessions")) {
                        this.detailViewSectionTitlesList.add(position, "related_sub_preview_sessions");
                        position++;
                    }
                    if (!this.detailViewSectionTitlesList.contains("related_sub_sessions")) {
                        this.detailViewSectionTitlesList.add(position, "related_sub_sessions");
                    }
                }
            }
        }
    }

    private void addImageOrTitleSection() {
        // Makes sure a picture heading leads the list. Person and speaker aliases get a combined
        // image-title section; other aliases get image at index 0 and title at index 1. When
        // isKMApp reports true, nothing is added.
        if (detailViewSectionTitlesList == null) {
            return;
        }
        if (EventsManager.getInstance().isKMApp()) {
            return;
        }
        if (alias.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.PERSON.name()) || alias.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.SPEAKER.name())) {
            if (!detailViewSectionTitlesList.contains("image_title")) {
                detailViewSectionTitlesList.add(0, "image_title");
            }
        } else {
            if (!detailViewSectionTitlesList.contains("image")) {
                detailViewSectionTitlesList.add(0, "image");
            }
            if (!detailViewSectionTitlesList.contains("title")) {
                // If "image" was already present elsewhere, "title" is still inserted at index 1.
                detailViewSectionTitlesList.add(1, "title");
            }
        }
    }

    private void startLoadersForSections() {
        // Groups are cleared first so the restarted loaders rebuild every section from scratch
        // instead of adding duplicates.
        detailViewAdapter.clearAllChildAdapters();
        if (detailViewSectionTitlesList != null) {
            for (String sectionTitle : detailViewSectionTitlesList) {
                try {
                    // indexOf returns the first match, so a name that occurs twice in the list
                    // gets the same index both times, and that loader restarts twice.
                    int sectionPosition = detailViewSectionTitlesList.indexOf(sectionTitle);
                    // Share and note need no query; they are added straight away with fixed
                    // titles. Their names are matched case-sensitively here, unlike the
                    // equalsIgnoreCase matching in onLoadFinished.
                    if (sectionTitle.equals("share")) {
                        String title = LocalizationManager.getString("tab_title_share");
                        addShareSectionAdapterInDetailViewAdapter(sectionTitle, sectionPosition, title);
                    } else if (sectionTitle.equals("note")) {
                        String title = LocalizationManager.getString("tab_title_note");
                        addNoteSectionAdapterInDetailViewAdapter(sectionTitle, sectionPosition, title);
                    } else {
                        // restartLoader rather than initLoader makes an existing loader with this
                        // id query again and deliver a new result.
                        getLoaderManager().restartLoader(sectionPosition, null, this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void expandSections() {
        // Only groups already added are expanded, which is why onLoadFinished calls this again
        // after each load.
        for (int i = 0; i < detailViewAdapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }

    private void collapseSections() {
        for (int i = 0; i < detailViewAdapter.getGroupCount(); i++) {
            // Sections that have a header are collapsed, and those without one stay expanded.
            if (detailViewAdapter.sectionHasHeader(detailViewAdapter.getDetailViewSection(i))) {
                listView.collapseGroup(i);
            } else {
                listView.expandGroup(i);
            }
        }
    }

    /**
     * Inflates the bottom shadow view which is added to the list view as footer view.
     */
    private View getDetailViewFooterView() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.list_category_bottom_shadow, null, false);
        return footerView;
    }

    private void addContactDetailsSectionAdapterInDetailViewAdapter(Cursor cursor, String section, int sectionPosition, String sectionTitle) {
        // Contact details are initialised from the cursor and alias rather than by swapping the
        // cursor in; the adapter is tagged with the CONTACT_DETAIL entity instead of this view's
        // alias.
        ContactDetailAdapter adapter = DetailViewSectionAdapterFactory.getContactDetailsSection(getActivity(), meglink);
        adapter.initContactDetails(cursor, alias);
        adapter.setDetailSectionTitle(sectionTitle);
        adapter.setDetailSection(section);
        adapter.setMeglink(meglink);
        adapter.setDetailSectionEntity(DatabaseEntityHelper.DatabaseEntityAliases.CONTACT_DETAIL);
        // addGroup receives the section's list index; notifyDataSetChanged then makes the list
        // show the new group.
        detailViewAdapter.addGroup(sectionPosition, adapter);
        detailViewAdapter.notifyDataSetChanged();
    }

    private void addDescriptionInWebviewSectionAdapterInDetailViewAdapter(Cursor cursor, String section, int sectionPosition, String sectionTitle) {
        // Reads the DESCRIPTION column for display in a web view.
        DescriptionInWebviewSectionAdapter adapter = DetailViewSectionAdapterFactory.getDescriptionInWebViewSectionAdapter(getActivity(), EntityColumns.DESCRIPTION);
        adapter.swapCursor(cursor);
        adapter.setDetailSectionTitle(sectionTitle);
        adapter.setDetailSection(section);
        adapter.setMeglink(meglink);
        detailViewAdapter.addGroup(sectionPosition, adapter);
        detailViewAdapter.notifyDataSetChanged();
    }

    private void addDescriptionInTextViewSectionAdapterInDetailViewAdapter(Cursor cursor, String section, int sectionPosition, String sectionTitle) {
        // Same as the web-view variant, but renders the DESCRIPTION column as plain text.
        DescriptionInTextViewSectionAdapter adapter = DetailViewSectionAdapterFactory.getDescriptionInTextViewSectionAdapter(getActivity(), EntityColumns.DESCRIPTION);
        adapter.swapCursor(cursor);
        adapter.setDetailSectionTitle(sectionTitle);
        adapter.setDetailSection(section);
        adapter.setMeglink(meglink);
        detailViewAdapter.addGroup(sectionPosition, adapter);
        detailViewAdapter.notifyDataSetChanged();
    }

    private void addTitleSectionAdapterInDetailViewAdapter(Cursor cursor, String section, int sectionPosition, String sectionTitle) {
        TitleSectionAdapter adapter = DetailViewSectionAdapterFactory.getTitleSection(getActivity(), meglink);
        adapter.swapCursor(cursor);
        // Uses the fragment's stored title, which is null unless setTitle was called first.
        adapter.setTitle(title);
        adapter.setDetailSectionTitle(sectionTitle);
        adapter.setDetailSection(section);
        adapter.setMeglink(meglink);
        detailViewAdapter.addGroup(sectionPosition, adapter);
        detailViewAdapter.notifyDataSetChanged();
    }

    private void addSessionInfoSectionAdapterInDetailViewAdapter(Cursor cursor, String section, int sectionPosition, String sectionTitle) {
        // Called only for non-preview sessions; onLoadFinished checks PREVIEW_SESSION before
        // coming here.
        SessionInfoSectionAdapter adapter = DetailViewSectionAdapterFactory.getSessionInfoSection(getActivity(), meglink);
        adapter.swapCursor(cursor);
        adapter.setDetailSectionTitle(sectionTitle);
        adapter.setDetailSection(section);
        adapter.setMeglink(meglink);
        detailViewAdapter.addGroup(sectionPosition, adapter);
        detailViewAdapter.notifyDataSetChanged();
    }

    private void addImageSectionAdapterInDetailViewAdapter(Cursor cursor, String section, int sectionPosition, String sectionTitle) {
        ImageSectionAdapter adapter = DetailViewSectionAdapterFactory.getImageSection(getActivity(), meglink);
        adapter.swapCursor(cursor);
        adapter.setDetailSectionTitle(sectionTitle);
        adapter.setDetailSection(section);
        // The image adapter is tagged with this view's alias, unlike the contact-details and
        // feed-header adapters, which use fixed entities.
        adapter.setDetailSectionEntity(alias);
        adapter.setMeglink(meglink);
        detailViewAdapter.addGroup(sectionPosition, adapter);
        detailViewAdapter.notifyDataSetChanged();
    }

    private void addImageTitleSectionAdapterInDetailViewAdapter(Cursor cursor, String section, int sectionPosition, String sectionTitle) {
        ImageTitleSectionAdapter adapter = DetailViewSectionAdapterFactory.getImageTitleSection(getActivity(), meglink);
        adapter.swapCursor(cursor);
        adapter.setTitle(title);
        adapter.setDetailSectionTitle(sectionTitle);
        adapter.setDetailSection(section);
        adapter.setDetailSectionEntity(alias);
        adapter.setMeglink(meglink);
        detailViewAdapter.addGroup(sectionPosition, adapter);
        detailViewAdapter.notifyDataSetChanged();
    }

    private void addShareSectionAdapterInDetailViewAdapter(String section, int sectionPosition, String sectionTitle) {
        // Share has no cursor; the adapter works from the meglink alone.
        SingleButtonAdapter adapter = DetailViewSectionAdapterFactory.getShareSection(getActivity(), meglink);
        adapter.setDetailSectionTitle(sectionTitle);
        adapter.setDetailSection(section);
        adapter.setMeglink(meglink);
        detailViewAdapter.addGroup(sectionPosition, adapter);
        detailViewAdapter.notifyDataSetChanged();
    }

    private void addNoteSectionAdapterInDetailViewAdapter(String section, int sectionPosition, String sectionTitle) {
        // The note section is also built without a cursor, from the meglink.
        MegCursorAdapter adapter = DetailViewSectionAdapterFactory.getNoteSection(getActivity(), meglink);
        adapter.setDetailSectionTitle(sectionTitle);
        adapter.setDetailSection(section);
        adapter.setMeglink(meglink);
        detailViewAdapter.addGroup(sectionPosition, adapter);
        detailViewAdapter.notifyDataSetChanged();
    }

    private void addFeedHeaderSection(Cursor cursor, String section, int sectionPosition) {
        FeedEntryAdapter adapter = DetailViewSectionAdapterFactory.getFeedHeaderSection(getActivity());
        adapter.swapCursor(cursor);
        // Tagged as EVENT_NEWS and given no section title, unlike the other sections.
        adapter.setDetailSectionEntity(DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS);
        adapter.setDetailSection(section);
        adapter.setMeglink(meglink);
        detailViewAdapter.addGroup(sectionPosition, adapter);
        detailViewAdapter.notifyDataSetChanged();
    }

    private void addPortraitSection(Cursor cursor, String section, int sectionPosition, String sectionTitle) {
        // The portrait adapter keeps a reference to detailViewAdapter and is told its own group
        // position after insertion.
        PortraitAdapter adapter = new PortraitAdapter(getActivity(), detailViewAdapter);
        adapter.swapCursor(cursor);
        adapter.setDetailSectionTitle(sectionTitle);
        adapter.setDetailSection(section);
        adapter.setMeglink(meglink);
        // addGroup returns the position the group actually took, and the adapter stores that
        // position.
        int positionInVector = detailViewAdapter.addGroup(sectionPosition, adapter);
        adapter.setGroupPosition(positionInVector);
        detailViewAdapter.notifyDataSetChanged();
    }

    private void addKMThemenschwerpunktSectionAdapterInDetailViewAdapter(Cursor cursor, String section, int sectionPosition, String sectionTitle) {
        // The KM sections reuse the text-view description adapter, each bound to a different
        // column: KM_THEMENSCHWERPUNKT here, KM_ART and KM_DOZENT below.
        DescriptionInTextViewSectionAdapter adapter = DetailViewSectionAdapterFactory.getDescriptionInTextViewSectionAdapter(getActivity(), EntityColumns.KM_THEMENSCHWERPUNKT);
        adapter.swapCursor(cursor);
        adapter.setDetailSectionTitle(sectionTitle);
        adapter.setDetailSection(section);
        adapter.setMeglink(meglink);
        detailViewAdapter.addGroup(sectionPosition, adapter);
        detailViewAdapter.notifyDataSetChanged();
    }

    private void addKMArtSectionAdapterInDetailViewAdapter(Cursor cursor, String section, int sectionPosition, String sectionTitle) {
        DescriptionInTextViewSectionAdapter adapter = DetailViewSectionAdapterFactory.getDescriptionInTextViewSectionAdapter(getActivity(), EntityColumns.KM_ART);
        adapter.swapCursor(cursor);
        adapter.setDetailSectionTitle(sectionTitle);
        adapter.setDetailSection(section);
        adapter.setMeglink(meglink);
        detailViewAdapter.addGroup(sectionPosition, adapter);
        detailViewAdapter.notifyDataSetChanged();
    }

    private void addKMDozentSectionAdapterInDetailViewAdapter(Cursor cursor, String section, int sectionPosition, String sectionTitle) {
        DescriptionInTextViewSectionAdapter adapter = DetailViewSectionAdapterFactory.getDescriptionInTextViewSectionAdapter(getActivity(), EntityColumns.KM_DOZENT);
        adapter.swapCursor(cursor);
        adapter.setDetailSectionTitle(sectionTitle);
        adapter.setDetailSection(section);
        adapter.setMeglink(meglink);
        detailViewAdapter.addGroup(sectionPosition, adapter);
        detailViewAdapter.notifyDataSetChanged();
    }

    private void addSimpleCursorSectionAdapterInDetailViewAdapter(Cursor cursor, String section, int sectionPosition, String sectionTitle) {
        // The factory can return null for a section name it does not know, and then nothing is
        // added for that section.
        MegCursorAdapter adapter = DetailViewSectionAdapterFactory.getDetailViewSectionAdapter(getActivity(), section, meglink);
        if (adapter != null) {
            adapter.changeCursor(cursor);
            adapter.setDetailSectionTitle(sectionTitle);
            adapter.setDetailSection(section);
            // The adapter is handed back its own query provider.
            adapter.setQueryProvider(adapter.getQueryProvider());
            adapter.setUuidFromMeglink(meglink);
            detailViewAdapter.addGroup(sectionPosition, adapter);
            detailViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Booth menu: my plan, notes, share, navigation, contacts and calendar. Each helper adds its
     * button only when its own condition holds, except calendar, which is always added here.
     */
    private void configureBoothMenu(CustomFloatingActionsMenu floatingActionMenu) {
        addBasicMenu(floatingActionMenu);
        addMapNavigationMenu(floatingActionMenu);
        addToContactsMenu(floatingActionMenu);
        addCalendarMenu(floatingActionMenu);
    }

    /**
     * The calendar button appears only after the entity row has loaded with PREVIEW_SESSION equal
     * to 0.
     */
    private void configureSessionMenu(CustomFloatingActionsMenu floatingActionMenu) {
        addMyPlanItem(floatingActionMenu);
        addNotesMenuItem(floatingActionMenu);
        addShareItem(floatingActionMenu);
        if (contentValues != null && contentValues.getAsInteger(com.meldavo.database.generated.EntityColumns.PREVIEW_SESSION) == 0) {
            addCalendarMenu(floatingActionMenu);
        }
    }

    private void configureProductMenu(CustomFloatingActionsMenu floatingActionMenu) {
        addBasicMenu(floatingActionMenu);
        addToContactsMenu(floatingActionMenu);
    }

    private void configurePersonMenu(CustomFloatingActionsMenu floatingActionMenu) {
        addBasicMenu(floatingActionMenu);
        addToContactsMenu(floatingActionMenu);
    }

    /**
     * Locations get only the annotation button, and only when the row has a non-empty annotation.
     */
    private void configureLocationMenu(CustomFloatingActionsMenu floatingActionMenu) {
        addAnnotationMenu(floatingActionMenu);
    }

    private void addBasicMenu(CustomFloatingActionsMenu floatingActionMenu) {
        addMyPlanItem(floatingActionMenu);
        addNotesMenuItem(floatingActionMenu);
        addShareItem(floatingActionMenu);
    }

    private void addNotesMenuItem(CustomFloatingActionsMenu floatingActionMenu) {
        // The note button is offered only for aliases NotesManager allows, and its on/off state is
        // read from NotesManager when the menu is built.
        boolean canHaveNote = NotesManager.getInstance(getActivity()).canEntityHaveNotes(alias);
        if (canHaveNote) {
            String title = LocalizationManager.getString("menu_section_meg_mynotes");
            int color = CurrentEventConfigurationProvider.getEventPrimaryColor();
            boolean hasNote = NotesManager.getInstance(getActivity()).objectHasNote(alias, uuid);

            FloatingActionButton noteFloatingMenuButton = FloatingActionMenuUtils.getFloatingActionMenuButton(getActivity(),
                    Integer.toString(R.id.note_indicator),
                    title,
                    R.drawable.action_note,
                    color);
            // onClick identifies this button by comparing its tag with the same
            // Integer.toString(R.id.note_indicator) string passed above.
            noteFloatingMenuButton.setOnClickListener(this);
            floatingActionMenu.setNoteFloatingMenuButton(noteFloatingMenuButton);
            // The menu keeps the note state, and onClick flips it after each tap without querying
            // NotesManager again.
            floatingActionMenu.setNoteFloatingMenuButtonState(hasNote);
            floatingActionMenu.updateNoteFloatingMenuButton();

            floatingActionMenu.addButton(noteFloatingMenuButton);
        }
    }

    private void addMyPlanItem(CustomFloatingActionsMenu floatingActionMenu) {
        // Only aliases FavoritesManager accepts get the my-plan button; its starting state comes
        // from isFavorited for this uuid.
        boolean canBeFavorited = FavoritesManager.getInstance(getActivity()).entityCanBeAddedToFavorites(alias);
        if (canBeFavorited) {
            boolean isFavorited = FavoritesManager.getInstance(getActivity()).isFavorited(alias, uuid);
            String title = LocalizationManager.getString("menu_section_meg_myplan");

            FloatingActionButton favoriteActionMenuButton = FloatingActionMenuUtils.getFloatingActionMenuButton(getActivity(),
                    Integer.toString(R.id.favoriteIndicator),
                    title,
                    R.drawable.action_myplan_off,
                    CurrentEventConfigurationProvider.getEventPrimaryColor());
            favoriteActionMenuButton.setOnClickListener(this);
            floatingActionMenu.setFavoriteFloatingMenuButton(favoriteActionMenuButton);
            floatingActionMenu.setFavoriteFloatingMenuButtonState(isFavorited);
            floatingActionMenu.updateFavoriteFloatingMenuButton();
            floatingActionMenu.addButton(favoriteActionMenuButton);
        }
    }

    private void addShareItem(CustomFloatingActionsMenu floatingActionMenu) {
        // Share is offered only once the loaded row has a TITLE value, so the first menu build in
        // onResume, which runs before the row loads, has no share button.
        if (contentValues != null && contentValues.get(com.meldavo.database.generated.EntityColumns.TITLE) != null) {
            String title = LocalizationManager.getString("share");
            FloatingActionButton shareFloatingButton = FloatingActionMenuUtils.getFloatingActionMenuButton(getActivity(),
                    Integer.toString(R.id.share),
                    title,
                    R.drawable.action_share,
                    CurrentEventConfigurationProvider.getEventPrimaryColor());
            shareFloatingButton.setOnClickListener(this);
            floatingActionMenu.addButton(shareFloatingButton);
            floatingActionMenu.requestLayout();
        }
    }

    private void addToContactsMenu(CustomFloatingActionsMenu floatingActionMenu) {
        // The lookup is retried here because the menu can be built before onLoadFinished has run
        // setContactDetails.
        if (contactDetails == null) {
            setContactDetails();
        }

        if (contactDetails != null) {
            String contactsTitle = LocalizationManager.getString("add_to_contacts");
            FloatingActionButton addToContactsFloatingButton = FloatingActionMenuUtils.getFloatingActionMenuButton(getActivity(),
                    Integer.toString(R.id.add_to_contacts),
                    contactsTitle,
                    R.drawable.action_add_to_contacts,
                    CurrentEventConfigurationProvider.getEventPrimaryColor());
            addToContactsFloatingButton.setOnClickListener(this);
            floatingActionMenu.addButton(addToContactsFloatingButton);
            floatingActionMenu.requestLayout();

            // With no email address the contacts button stays but the email button is skipped.
            if (contactDetails.getEmail() == null || contactDetails.getEmail().size() == 0) {
                return;
            }

            String mailTitle = LocalizationManager.getString("email");
            FloatingActionButton emailFloatingButton = FloatingActionMenuUtils.getFloatingActionMenuButton(getActivity(),
                    Integer.toString(R.id.email),
                    mailTitle,
                    R.drawable.action_email,
                    CurrentEventConfigurationProvider.getEventPrimaryColor());
            emailFloatingButton.setOnClickListener(this);
            floatingActionMenu.addButton(emailFloatingButton);
            floatingActionMenu.requestLayout();
        }
    }

    private void addMapNavigationMenu(CustomFloatingActionsMenu floatingActionMenu) {
        boolean navigationEnabled = CurrentEventConfigurationProvider.isMapNavigationEnabled();
        if (navigationEnabled) {
            // The projection is a single string, so column 0 of the result is count(uuid); the
            // query counts this booth's locations that have an annotation.
            String[] projection = {"count(uuid), uuid, annotation"};
            // Quotes inside the uuid are doubled so it stays a single SQL string literal
            String escapedUuid = String.valueOf(uuid).replace("'", "''");
            String query = EntityColumns.BOOTH_LOCATION.BOOTH + "='" + escapedUuid + "' and " + EntityColumns.BOOTH_LOCATION.ANNOTATION
                    + " not null";
            // The menu is rebuilt on resume and on each entity load, so the cursor from the
            // previous build is closed before it is replaced.
            if (locationCursor != null && !locationCursor.isClosed()) {
                locationCursor.close();
            }
            locationCursor = DBQueriesProvider.getBoothLocationQuery(getActivity(), null, query, projection).toCursor(getActivity());
            if (locationCursor != null) {
                if (!locationCursor.moveToFirst()) {
                    locationCursor.close();
                } else {
                    // A count of 0 adds no navigation button; otherwise the cursor stays open so
                    // onClick can pass it to the navigation action.
                    int locationsNumber = locationCursor.getInt(0);
                    if (locationsNumber != 0) {
                        FloatingActionButton navigationFloatingButton = FloatingActionMenuUtils.getFloatingActionMenuButton(getActivity(),
                                Integer.toString(R.id.navigation_button),
                                LocalizationManager.getString("navigate"),
                                R.drawable.action_navigation,
                                CurrentEventConfigurationProvider.getEventPrimaryColor());
                        navigationFloatingButton.setOnClickListener(this);
                        floatingActionMenu.addButton(navigationFloatingButton);
                        floatingActionMenu.requestLayout();
                    }
                }
            }
        }
    }

    private void addCalendarMenu(CustomFloatingActionsMenu floatingActionMenu) {
        // Adds the calendar button with no checks of its own; the callers decide when it belongs.
        String title = LocalizationManager.getString("add_to_calendar");
        FloatingActionButton addToCalendarFloatingButton = FloatingActionMenuUtils.getFloatingActionMenuButton(getActivity(),
                Integer.toString(R.id.add_to_calendar),
                title,
                R.drawable.action_add_to_calendar,
                CurrentEventConfigurationProvider.getEventPrimaryColor());
        addToCalendarFloatingButton.setOnClickListener(this);
        floatingActionMenu.addButton(addToCalendarFloatingButton);
        floatingActionMenu.requestLayout();
    }

    private void addAnnotationMenu(CustomFloatingActionsMenu floatingActionMenu) {
        if (contentValues != null && !TextUtils.isEmpty(contentValues.getAsString(EntityColumns.LOCATION.ANNOTATION))) {
            String title = LocalizationManager.getString("location");
            FloatingActionButton locationFloatingButton = FloatingActionMenuUtils.getFloatingActionMenuButton(getActivity(),
                    Integer.toString(R.id.location_holder),
                    title,
                    R.drawable.action_location,
                    CurrentEventConfigurationProvider.getEventPrimaryColor());
            locationFloatingButton.setOnClickListener(this);
            floatingActionMenu.addButton(locationFloatingButton);
            floatingActionMenu.requestLayout();
        }
    }

    private void registerBroadcastReceivers() {
        // The filter's action matches the one onReceive checks, so only package-update broadcasts
        // reach the receiver.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED"));
    }

    private void unregisterBroadcastReceivers() {
        // unregisterReceiver throws when the receiver is not registered, which happens when
        // onDestroy follows onPause; the error is logged instead of propagated.
        try {
            if (broadcastReceiver != null) {
                getActivity().unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
            LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
        }
    }

    @Override
    public void onClick(View view) {
        // Buttons are told apart by their tag string, which is Integer.toString of the R.id value
        // each one was built with.
        if (view != null && view.getTag() != null) {
            if (view.getTag().equals(Integer.toString(R.id.favoriteIndicator))) {
                onClickListenersManager.onFavoritesClickListener();
                CustomFloatingActionsMenu floatingActionMenu = ((MainActivity) getActivity()).getFloatingActionsMenu();
                // The shown state is flipped locally after the action runs, instead of being read
                // back from FavoritesManager.
                boolean buttonState = floatingActionMenu.getFavoriteFloatingMenuButtonState();
                floatingActionMenu.setFavoriteFloatingMenuButtonState(!buttonState);
                floatingActionMenu.updateFavoriteFloatingMenuButton();
            } else if (view.getTag().equals(Integer.toString(R.id.note_indicator))) {
                onClickListenersManager.onNotesClickListener();
                CustomFloatingActionsMenu floatingActionMenu = ((MainActivity) getActivity()).getFloatingActionsMenu();
                boolean buttonState = floatingActionMenu.getNoteFloatingMenuButtonState();
                floatingActionMenu.setNoteFloatingMenuButtonState(!buttonState);
                floatingActionMenu.updateNoteFloatingMenuButton();
            } else if (view.getTag().equals(Integer.toString(R.id.email))) {
                onClickListenersManager.onEmailClickListener();
            } else if (view.getTag().equals(Integer.toString(R.id.share))) {
                onClickListenersManager.onShareClickListener();
            } else if (view.getTag().equals(Integer.toString(R.id.add_to_contacts))) {
                onClickListenersManager.onAddToContactsClickListener();
            } else if (view.getTag().equals(Integer.toString(R.id.add_to_calendar))) {
                onClickListenersManager.onAddToCalendarClickListener(alias);
            } else if (view.getTag().equals(Integer.toString(R.id.navigation_button))) {
                // Navigation runs only when a location cursor exists and uuid is set.
                if (locationCursor != null && uuid != null) {
                    onClickListenersManager.onNavigationClickListener(locationCursor, uuid);
                }
            } else if (view.getTag().equals(Integer.toString(R.id.location_holder))) {
                onClickListenersManager.onAnnotationClickListener();
            }
        }
    }

    private void configureFloatingMenu() {
        CustomFloatingActionsMenu floatingActionMenu = ((MainActivity) getActivity()).getFloatingActionsMenu();
        if (floatingActionMenu != null) {
            // Buttons from an earlier build are cleared so that rebuilding after the entity row
            // loads does not duplicate them.
            if (floatingActionMenu.getListOfFloatingButtons().size() > 0) {
                floatingActionMenu.reset();
            }

            if (listView != null) {
                floatingActionMenu.attachToListView(getListViewScrollDetector());
            }

            // When the alias resolves to no entity, no buttons are added and the menu's visibility
            // is left as it was.
            EntityColumns.Entities entity = DatabaseEntityHelper.resolveEntity(alias);
            if (entity != null) {
                switch (entity) {
                    case BOOTH:
                        configureBoothMenu(floatingActionMenu);
                        break;
                    case SESSION:
                        configureSessionMenu(floatingActionMenu);
                        break;
                    case PRODUCT:
                        configureProductMenu(floatingActionMenu);
                        break;
                    case PERSON:
                        configurePersonMenu(floatingActionMenu);
                        break;
                    case LOCATION:
                        configureLocationMenu(floatingActionMenu);
                        break;
                    default:
                        break;
                }

                // The shared menu is hidden when no helper added a button, for example a session
                // before its row has loaded and with no favorites or notes support.
                if (floatingActionMenu.getListOfFloatingButtons().size() == 0) {
                    handleFloatingActionsMenuVisibility(View.GONE);
                } else {
                    handleFloatingActionsMenuVisibility(View.VISIBLE);
                }
            }
        }
    }
}
