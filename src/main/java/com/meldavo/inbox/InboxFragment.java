/*
 * Shows inbox messages in a list fed by a cursor loader, with an optional type filter spinner,
 * text search and a multi-select delete mode. newInstance fixes screenMessageType from a meglink,
 * and a value of 0 enables the filter bar, built from the message types that currently have rows.
 * The loader is restarted whenever the search text, the chosen filter or an attendee-sync
 * broadcast changes what to show. onLoadFinished turns the cursor into items for
 * messageTypeSelected and hands them to the adapter created in onCreate, which is shared with the
 * list and the multi-choice listener. Item clicks open a screen chosen by item type, or toggle
 * selection while the adapter is in edit state.
 */
package com.meldavo.inbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.adapters.MEGArrayAdapter;
import com.meldavo.adapters.MultiAdapter;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.inbox.message.Message;
import com.meldavo.inbox.message.MessageManager;
import com.meldavo.interfaces.InboxDeleteMessagesListener;
import com.meldavo.interfaces.Inboxable;
import com.meldavo.listview.ListViewFragmentUtils;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.nativenetworking.NetworkingBaseFragment;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.database.MeetingQueries;
import com.meldavo.nativenetworking.database.MessageQueries;
import com.meldavo.nativenetworking.list.AttendeesSyncManager;
import com.meldavo.nativenetworking.messaging.NetworkingMessage;
import com.meldavo.push.SyncMessagesManager;
import com.meldavo.utils.ColorUtils;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class InboxFragment extends NetworkingBaseFragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemSelectedListener, InboxDeleteMessagesListener {

    /**
     * Loader id used for every restart and destroy, and also passed to replaceDataArray as the key
     * for the loaded items.
     */
    private static final int INBOX_LOADER_ID = 1;
    private ListView listView;
    MultiAdapter filterAdapter;
    /**
     * Type fixed by the opening meglink. 0 means an all-types screen with a filter spinner; any
     * other value keeps the filter bar hidden.
     */
    private int screenMessageType = 0;
    /**
     * Type passed to messageCursorToItems. It starts equal to screenMessageType and changes only
     * when a spinner entry is chosen.
     */
    private int messageTypeSelected = 0;
    private InboxAdapter inboxAdapter;
    private InboxMultiChoiceModeListener inboxMultiChoiceModeListener;
    /**
     * Where-clause fragment built in onQueryTextChange. It is null after the search view collapses
     * and an empty string while the search text is empty. Both the loader and hasMessages read it.
     */
    private String searchQuery;
    /**
     * Per-term suffixes from ListViewFragmentUtils. Each is appended directly after a column name,
     * so each must carry its own comparison.
     */
    private String[] searchQueriesArray;

    public static InboxFragment newInstance(String meglink) {

        InboxFragment fragment = new InboxFragment();
        // The screen type and the initially selected type both come from the meglink, so a
        // type-specific screen loads only that type from the start.
        fragment.screenMessageType = MessageManager.parseMeglinkToInboxMessageType(meglink);
        fragment.messageTypeSelected = fragment.screenMessageType;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.inbox_fragment, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(R.id.lstVwMessages);

        View footerView = getListFooterView();
        if (footerView != null) {

            // The footer is passed as not selectable and is added before setAdapter, which older
            // ListView versions require.
            listView.addFooterView(footerView, null, false);
        }
        listView.setAdapter(inboxAdapter);
        listView.setOnItemClickListener(this);
        // Modal multiple choice lets a long press start the action mode that
        // inboxMultiChoiceModeListener handles.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        setListView(listView);

        inboxMultiChoiceModeListener = new InboxMultiChoiceModeListener(getActivity(), this, inboxAdapter, listView);
        listView.setMultiChoiceModeListener(inboxMultiChoiceModeListener);
        // The fragment listens for the end of edit mode so onMessageDeleted can rebuild the filter
        // spinner.
        inboxMultiChoiceModeListener.setOnInboxDeleteMessagesListener(this);

        TextView txtVwNoMessages = (TextView) view.findViewById(R.id.txtVwNoMessages);
        txtVwNoMessages.setText(LocalizationManager.getString("no_messages"));
        listView.setEmptyView(txtVwNoMessages);
        // The filter bar stays hidden until the first load finishes. onLoadFinished shows it again
        // only on the all-types screen.
        handleFilterBarVisibility(View.GONE);
        // restartLoader rather than initLoader, so a recreated view always queries with the
        // current searchQuery.
        getLoaderManager().restartLoader(INBOX_LOADER_ID, null, this);
    }

    @Override
    public void onResume() {

        super.onResume();
        updateTitle();
        // The receiver is registered here and unregistered in onPause, so sync-triggered reloads
        // happen only while the screen is resumed.
        registerBroadcastReceivers();
        // Starts an attendee sync. Its finished broadcast reaches networkingBroadcastReceiver and
        // restarts the loader.
        AttendeesSyncManager.getInstance(getActivity()).sync();
        SyncMessagesManager.getInstance(getActivity()).syncPushMessages(false);

        if (screenMessageType != 0) {

            handleFilterBarVisibility(View.GONE);
        } else {

            configureFilterSpinnerView();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        if (item.getItemId() == R.id.delete) {
            // The delete menu item starts the same action mode a long press would. The adapter's
            // edit state makes onItemClick toggle selection instead of navigating.
            getActivity().startActionMode(inboxMultiChoiceModeListener);
            inboxAdapter.setEditState(true);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created once per fragment instance, so it outlives view recreation and is
        // rebound to each new ListView in onViewCreated.
        inboxAdapter = new InboxAdapter(getActivity(), 2);
        inboxAdapter.setImageLoader(getVolleyNetworkQueue().getImageLoader());
    }

    @Override
    public void onDestroyView() {
        // Destroying the loader with the view stops onLoadFinished from running against a list
        // that no longer exists.
        getLoaderManager().destroyLoader(INBOX_LOADER_ID);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterBroadcastReceivers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SyncMessagesManager.getInstance(getActivity()).syncPushMessages(false);
    }

    @Override
    public void onStart() {
        super.onStart();

        LoggingUtils.logViewInGA("Inbox screen");
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Outside edit state a click opens the item; inside it, the click only flips the row's
        // selection.
        if (!inboxAdapter.getEditState()) {
            Inboxable item = inboxAdapter.getItem(position);

            if (item != null) {

                // Types 1 and 2 are networking conversations and meetings, and 3, 4 and 5 are
                // generic messages opened through their meglink. These match the labels given to
                // the same numbers in getFilterAdapter. Any other type is ignored.
                switch (item.getType()) {
                    case 1:
                        onConversationItemClick((NetworkingMessage) item);
                        break;
                    case 2:
                        onMeetingItemClick((NetworkingMessage) item);
                        break;
                    case 3:
                        onGenericMessageClick(view.getContext(), (Message) item);
                        break;
                    case 4:
                        onGenericMessageClick(view.getContext(), (Message) item);
                        break;
                    case 5:
                        onGenericMessageClick(view.getContext(), (Message) item);
                        break;
                    default:
                        break;
                }
            }
        } else {
            toggleSelectedItem(position);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderIdentifier, Bundle args) {

        Loader<Cursor> cursorLoader = null;

        if (loaderIdentifier == INBOX_LOADER_ID) {

            // The loader receives the search query when it is created, so a changed query needs
            // restartLoader, not only a field update.
            cursorLoader = new InboxLoader(getActivity(), getSearchQuery());
        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        int loaderIdentifier = loader.getId();
        Context context = getActivity().getApplicationContext();

        // InboxLoader always queries type 0, so filtering by the selected type happens here in
        // memory, after the query.
        List<Inboxable> items = MessageManager.getInstance(context).messageCursorToItems(cursor, messageTypeSelected);

        // The cursor is closed here once its rows have been turned into items.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        inboxAdapter.replaceDataArray(loaderIdentifier, items);
        inboxAdapter.notifyDataSetChanged();
        // After each load the bar is visible only when screenMessageType is 0. For example, a
        // screen opened for type 3 keeps it hidden.
        boolean showHeader = screenMessageType == 0;
        handleFilterBarVisibility(showHeader ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public boolean checkSessionTokenExists() {
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // filterAdapter is set only by configureFilterSpinnerView, which is also what attaches
        // this listener to the spinner.
        if (filterAdapter != null) {

            InboxFilterItem inboxFilterItem = (InboxFilterItem) filterAdapter.getItem(position);
            handleSpinnerItemSelected(inboxFilterItem);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onMessageDeleted() {
        // Only the all-types screen has a spinner. It is rebuilt when edit mode ends, so a type
        // whose last message was deleted drops out of the filter.
        if (screenMessageType == 0) {
            configureFilterSpinnerView();
        }
    }

    private String getSearchQuery() {
        return searchQuery;
    }


       @Override
    public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);
		addSearchView(menu);
	}

	@Override
	public boolean onQueryTextSubmit(String query) {

        // Clearing the text fires onQueryTextChange with an empty string, which resets the search
        // and reloads the list. Returning false leaves default submit handling to the search view.
        Utils.hideKeyBoard(getActivity(), getView().getWindowToken());
        searchView.setQuery("", true);
        return false;
	}

	@Override
	public boolean onQueryTextChange(String text) {

        // The clause is rebuilt from scratch on every keystroke.
        searchQuery = "";

        if (!TextUtils.isEmpty(text)) {

            searchMenuItem.expandActionView();
            // Keeps the search action view expanded while it holds text.
            searchQueriesArray = ListViewFragmentUtils.getSearchQueriesArray(text);

        } else {

            searchQueriesArray = null;
        }

        // Example: columns C1 and C2 with terms t1 and t2 give "C1t1 or C1t2", then " or C2t1 or
        // C2t2", and finally "(C1t1 or C1t2 or C2t1 or C2t2)".
        if (searchQueriesArray != null && searchQueriesArray.length > 0) {

            String[] messagesColumns = getMessageSearchFilterColumns();

            if (messagesColumns.length > 0) {

                for (int i = 0; i < messagesColumns.length; i++) {

                    String column = messagesColumns[i];

					/*
                     * Builds: (column criteria1 or column criteria2 or column1 criteria1 ...)
					 */
                    if (i > 0) {

                        searchQuery += " or ";
                    }

                    for (int k = 0; k < searchQueriesArray.length; k++) {

                        searchQuery += column + searchQueriesArray[k] + " or ";
                    }

                    //Removes the last OR.
                    if (searchQuery != null && searchQuery.length() > 3) {

                        // Drops the trailing " or ", which is four characters. After the inner
                        // loop the string always ends with it.
                        searchQuery = searchQuery.substring(0, searchQuery.length() - 4);
                    }
                }

                // The parentheses group the whole OR chain as one condition.
                searchQuery = "(".concat(searchQuery).concat(")");
            }
        }

        // With empty text the query stays "" rather than null. The loader is restarted either way,
        // because it captured the old query.
        setSearchQuery(searchQuery);
        getLoaderManager().restartLoader(INBOX_LOADER_ID, null, this);
        return true;
	}

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {

        Utils.hideKeyBoard(getActivity(), getView().getWindowToken());

        // Collapsing the search view sets the query to null, unlike clearing the text, which
        // leaves "".
        searchQueriesArray = null;
        setSearchQuery(null);
        getLoaderManager().restartLoader(INBOX_LOADER_ID, null, this);
        return true;
    }


	public void updateTitle() {

		// Skipped while detached. A title from getTitle, when present, overrides the localized
		// default.
		if (getActivity() != null) {
			String title = LocalizationManager.getString("menu_section_general_messages_inbox");
			if (getTitle() != null) {

				title = getTitle();
			}
			getActivity().setTitle(title);
		}
	}

    private void toggleSelectedItem(int itemIndex) {

        // The adapter flips its own flag and returns the new value, which is mirrored into the
        // ListView's checked state.
        boolean newState = inboxAdapter.toggleSelectedItem(itemIndex);
        listView.setItemChecked(itemIndex, newState);
    }

    private void onMeetingItemClick(NetworkingMessage item) {

        String uuid = item.getUuid();
        // The meeting is marked read before its detail screen opens, using the message uuid. The
        // screen opens with the separate meeting uuid.
        MeetingQueries.getInstance(getActivity()).markMeetingAsRead(uuid);
        String meetingUuid = item.getMeetingUuid();
        FragmentUtils.openMeetingDetailViewScreen(getActivity(), meetingUuid);
    }

    private void onConversationItemClick(NetworkingMessage item) {

        // The message is marked read, then the conversation with the remote attendee opens.
        MessageManager.getInstance(getActivity()).markMessageAsRead(item.getUuid());
        Attendee remoteAttendee = item.getRemoteAttendee();
        FragmentUtils.openConversationScreen(getActivity(), remoteAttendee);
    }

    private void onGenericMessageClick(Context context, Message item) {

        if (item != null) {
            MessageManager.getInstance(context).markMessageAsRead(item.getUuid());
            // The message's own meglink decides which screen opens.
            FragmentLauncher.handleMeglink(getActivity(), "", item.getCellMeglink(), 0, null);
        }
    }

    private void registerBroadcastReceivers() {

        getActivity().registerReceiver(networkingBroadcastReceiver, new IntentFilter("BROADCAST_NETWORKING_ATTENDEES_SYNC_FINISHED"));
    }

    private void unregisterBroadcastReceivers() {

        // unregisterReceiver throws if the receiver is not registered, for example when onPause
        // runs without a matching onResume. The failure is only logged.
        try {

            if (networkingBroadcastReceiver != null) {

                getActivity().unregisterReceiver(networkingBroadcastReceiver);
            }
        } catch (Exception e) {

            LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
        }
    }

    private void handleFilterBarVisibility(int visibility) {

        if (getView() != null) {

            View spinnerView = getView().findViewById(R.id.spinnerHeaderLayout);
            if (spinnerView != null) {

                spinnerView.setVisibility(visibility);
            }
        }
    }

    /**
     * Requeries the inbox when attendee sync finishes, so rows built from attendee data are
     * refreshed.
     */
    private BroadcastReceiver networkingBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            getLoaderManager().restartLoader(INBOX_LOADER_ID, null, InboxFragment.this);
        }
    };

    public void configureFilterSpinnerView() {

        if (getView() != null) {

            // Nothing is changed unless the view exists and the filter adapter has entries.
            // Otherwise the bar keeps its current visibility.
            View spinnerView = getFilterSpinnerView(getView());
            if (spinnerView != null) {

                filterAdapter = getFilterAdapter();

                if (filterAdapter != null && filterAdapter.getCount() > 0) {

                    spinnerView.setBackgroundColor(ColorUtils.getPrimaryColor());
                    spinnerView.setVisibility(View.VISIBLE);

                    // The first and third spinner slots are shown, and the filter lives in the
                    // third.
                    View firstSpinnerView = spinnerView.findViewById(R.id.first_spinner_layout);
                    firstSpinnerView.setVisibility(View.VISIBLE);
                    View thirdSpinnerView = spinnerView.findViewById(R.id.third_spinner_layout);
                    thirdSpinnerView.setVisibility(View.VISIBLE);
                    Spinner thirdSpinner = (Spinner) spinnerView.findViewById(R.id.third_spinner);
                    thirdSpinner.setVisibility(View.VISIBLE);
                    thirdSpinner.setOnItemSelectedListener(this);
                    thirdSpinner.setAdapter(filterAdapter);
                    ImageView thirdSpinnerArrow = (ImageView) spinnerView.findViewById(R.id.third_spinner_arrow);
                    thirdSpinnerArrow.setVisibility(View.VISIBLE);
                    // The dropdown arrow is tinted with the event font colour so it matches the
                    // spinner text.
                    thirdSpinnerArrow.getDrawable().setColorFilter(CurrentEventConfigurationProvider.getEventFontColor(), PorterDuff.Mode.SRC_IN);
                }
            }
        }
    }

    private MultiAdapter getFilterAdapter() {

        // Each type is probed with its own query. For example, if only push and meeting messages
        // exist, the list becomes all(0), push(3), meeting(2).
        List<InboxFilterItem> inboxFilterList = new ArrayList<InboxFilterItem>();

        if(hasMessages(3)) {
            inboxFilterList.add(new InboxFilterItem(LocalizationManager.getString("by_push"), 1, 3));
        }

        if(hasMessages(4)) {
            inboxFilterList.add(new InboxFilterItem(LocalizationManager.getString("by_beacon"), 2, 4));
        }

        if(hasMessages(1)) {
            inboxFilterList.add(new InboxFilterItem(LocalizationManager.getString("by_conversation"), 3, 1));
        }

        if(hasMessages(2)) {
            inboxFilterList.add(new InboxFilterItem(LocalizationManager.getString("by_meeting"), 4, 2));
        }

        if(hasMessages(5)) {
            inboxFilterList.add(new InboxFilterItem(LocalizationManager.getString("by_reminder"), 5, 5));
        }

        if(inboxFilterList.size() > 0) {
            // "All messages" with type 0 is added only when some type has messages, so the list is
            // either empty or has at least two entries.
            inboxFilterList.add(0, new InboxFilterItem(LocalizationManager.getString("all_messages"), 0, 0));
        }

        MultiAdapter inboxTypesAdapter = getInboxTypesAdapter(inboxFilterList);

        return inboxTypesAdapter;
    }

    private boolean hasMessages(int type) {

        boolean result = false;

        // The probe uses the current search query, so after a search the filter lists only types
        // that have matching messages.
        Cursor cursor = MessageQueries.getInstance(getContext()).getInboxMessagesCursor(getSearchQuery(), type, true);
        if (cursor != null) {
            // A cursor that cannot move to its first row is empty. The cursor is closed on both
            // paths.
            if (!cursor.moveToFirst()) {
                cursor.close();
            } else {
                result = cursor.getCount() != 0;
                cursor.close();
            }
        }

        return result;
    }

    /**
     * This method creates the adapter for the inbox types.
     *
     * @param inboxFilterItemList Contains a list of the different message types.
     * @return Returns the created adapters.
     */
    public MultiAdapter getInboxTypesAdapter(List<InboxFilterItem> inboxFilterItemList) {

        // This local shadows the field. It stays null for a null or empty list, which
        // configureFilterSpinnerView treats as no filter bar.
        MultiAdapter filterAdapter = null;

        if (inboxFilterItemList != null && inboxFilterItemList.size() != 0) {

            filterAdapter = new MultiAdapter(getActivity());

            InboxFilterItem[] array = new InboxFilterItem[inboxFilterItemList.size()];
            inboxFilterItemList.toArray(array);

            // Add the Inbox types
            MEGArrayAdapter adapter = new MEGArrayAdapter(getActivity(), ListViewFragmentUtils.getSpinnerLayout(),
                    R.id.spinner_text, array) {
                // Each item view is recoloured with the event's primary and font colours, and its
                // colour swatch is hidden when the layout has one.
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    view.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
                    TextView tv = ((TextView) view.findViewById(R.id.spinner_text));
                    tv.setTextColor(CurrentEventConfigurationProvider.getEventFontColor());
                    View colorView = view.findViewById(R.id.spinnerColor);
                    if (colorView != null) {
                        colorView.setVisibility(View.GONE);
                    }
                    return view;
                }
            };
            // The single array adapter is wrapped in a MultiAdapter, which onItemSelected reads
            // back through getItem.
            filterAdapter.addAdapter(adapter);
        }

        return filterAdapter;
    }

    private void handleSpinnerItemSelected(InboxFilterItem inboxFilterItem) {


        if(inboxFilterItem != null) {

            // The chosen type replaces messageTypeSelected. The reload then filters by it in
            // onLoadFinished, and type 0 shows every type.
            messageTypeSelected = inboxFilterItem.getFilterType();
            getLoaderManager().restartLoader(INBOX_LOADER_ID, null, this);
        }

    }

    private String[] getMessageSearchFilterColumns() {

        // Every column listed here is combined with every search term in onQueryTextChange.
        List<String> filterColumnsList = new ArrayList<String>();
        filterColumnsList.add("MESSAGES.DATE");
        filterColumnsList.add("MESSAGES.TEXT");
        filterColumnsList.add("MESSAGES.LONG_TEXT");
        filterColumnsList.add("MESSAGES.TYPE");
        filterColumnsList.add("MESSAGES.MEETING_STATUS");
        filterColumnsList.add("MESSAGES.TITLE");
        filterColumnsList.add("MESSAGES.URL");

        String[] filterColumns = new String[filterColumnsList.size()];
        filterColumnsList.toArray(filterColumns);

        return filterColumns;
    }
}
