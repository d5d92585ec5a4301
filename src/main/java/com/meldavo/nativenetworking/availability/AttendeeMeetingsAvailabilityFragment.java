/*
 * Shows the logged-in attendee's meeting availability as a list of day sections of time slots
 * inside an action mode, and sends changed blocked times back to the server. On create it asks
 * NetworkingManager for the availability, and the answer comes back as a broadcast whose JSON is
 * split into per-day slot lists and a blocked list, after which the list view is rebuilt from
 * them. The blocked list is shared with every day section and compared against a snapshot taken at
 * parse time, which decides whether done or cancel must save or ask first. Saving runs an
 * AttendeeMeetingsAvailabilityUpdateTask whose outcome also arrives by broadcast. Ending the
 * action mode while resumed closes the screen and goes on to the redirect link or the profile.
 */
package com.meldavo.nativenetworking.availability;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.DetailViewWrapperExpandableListAdapter;
import com.meldavo.detailview.DetailViewFloatingGroupExpandableListView;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.nativenetworking.NetworkingManager;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.MegProcessDialog;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the action mode's callback, so the action bar items reach onActionItemClicked, and as
 * the group click listener, so taps on day headers are consumed.
 */
public class AttendeeMeetingsAvailabilityFragment extends BaseFragment implements
        ActionMode.Callback, ExpandableListView.OnGroupClickListener {

    View rootView;
    ProgressBar fetchAttendeeAvailableMeetingTimesProgressBar;
    DetailViewFloatingGroupExpandableListView listView;

    AttendeeMeetingsAvailabilityAdapter availableTimesAdapter;
    DetailViewWrapperExpandableListAdapter wrapperAdapter;

    MegProcessDialog sendAttendeeAvailableMeetingTimesProgress;
    Attendee attendee;

    /**
     * Maps the day key, as reported by AvailableTime.getDayInMillis, to that day's slots in
     * start-time order. It starts as an empty HashMap and is replaced by a TreeMap in
     * saveAvailableTimesInHashMap, so once data arrives, days iterate in ascending key order.
     */
    Map<Long, ArrayList<AvailableTime>> availableTimesIntervalsOrdered = new HashMap<>();
    /**
     * Blocked slots as currently edited; the same instance goes to every day section and to the
     * update task.
     */
    ArrayList<AvailableTime> blockedTimesList = new ArrayList<>();
    /**
     * Copy of blockedTimesList taken right after parsing; it is the baseline for
     * isAttendeeAvailabilityModified.
     */
    ArrayList<AvailableTime> oldBlockedTimesList = new ArrayList<>();

    /**
     * Set in onCreateView and cleared in onDestroyActionMode, so null means the mode has already
     * ended.
     */
    private ActionMode actionMode;

    /**
     * Link opened after closing; see closeAvailableMeetingTimesFragment.
     */
    private String redirectMeglink;
    private LinearLayout layoutNotConnected;
    /**
     * Kept current by onResume and the network state receiver; read only when saving.
     */
    private boolean isConnected;
    private boolean attendeeAvailabilityModified;

    /**
     * Raw JSON body from the last fetched-broadcast, parsed by parseFetchedAttendeeAvailableTimes.
     */
    String fetchedAttendeeAvailableTimes;

    /**
     * Last update task started; kept so a second save cannot start while it is still pending or
     * running.
     */
    AttendeeMeetingsAvailabilityUpdateTask attendeeAvailableMeetingTimesUpdateTask;

    /**
     * Fields are assigned directly on the new instance, and the attendee is read from
     * EventsManager at creation time, not when the view is built.
     */
    public static AttendeeMeetingsAvailabilityFragment newInstance(String redirectMeglink) {
        AttendeeMeetingsAvailabilityFragment availableTimesFragment = new AttendeeMeetingsAvailabilityFragment();
        availableTimesFragment.redirectMeglink = redirectMeglink;
        availableTimesFragment.attendee = EventsManager.getInstance().getLoggedAttendee();
        return availableTimesFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Starting the action mode here makes its menu the screen's controls; ending it closes the
        // fragment through onDestroyActionMode.
        rootView = inflater.inflate(R.layout.nn_meetings_availability_layout, container, false);
        actionMode = getActivity().startActionMode(this);

        // Blocking dialog shown while an update is sent; it cannot be cancelled and is dismissed
        // by the update-finished broadcast.
        sendAttendeeAvailableMeetingTimesProgress = new MegProcessDialog(getActivity());
        sendAttendeeAvailableMeetingTimesProgress.setLoadingDialogCancelable(false);

        layoutNotConnected = (LinearLayout) rootView.findViewById(R.id.layout_not_connected);
        TextView txtVwNotConnected = (TextView) layoutNotConnected.findViewById(R.id.txt_not_connected);
        txtVwNotConnected.setText(LocalizationManager.getString("no_internet_connection"));

        fetchAttendeeAvailableMeetingTimesProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

        // The first build runs before any data arrives, so it shows just the header group; the
        // fetched-broadcast calls it again with parsed data.
        initializeAndUpdateViews();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        hideNavigationUI();
        // Receivers live from onResume to onPause, so onReceive runs only in that window.
        registerBroadcastReceivers();

        // Reads the current state once because the network receiver reports only later changes;
        // isConnected decides whether a save is attempted.
        if (NetworkStateManager.getInstance().getCurrentNetworkState() ==
                NetworkStateManager.NetworkState.Offline) {
            layoutNotConnected.setVisibility(View.VISIBLE);
            isConnected = false;
        } else {
            layoutNotConnected.setVisibility(View.GONE);
            isConnected = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with registration in onResume. onDestroy calls it again, and the exception
        // unregisterReceiver throws for a receiver no longer registered is caught inside
        // unregisterBroadcastReceivers.
        unregisterBroadcastReceivers();
        if (getView() != null) {
            Utils.hideKeyBoard(getActivity(), getView().getWindowToken());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBroadcastReceivers();
    }

    @Override
    public void updateFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the navigation drawer closed for as long as this screen is up;
        // closeAvailableMeetingTimesFragment unlocks it.
        DrawerLayout mDrawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // The request starts before the view exists; its answer returns only as a broadcast
        // handled in broadcastReceiver.
        fetchAttendeeAvailableMeetingTimes();
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning true consumes the click, so day groups cannot be collapsed;
        // initializeAndUpdateViews expands all of them.
        return true;
    }

    private void initializeAndUpdateViews() {

        // New adapters are made on each call, so the rebuild after a fetch replaces the previous
        // groups rather than adding to them.
        availableTimesAdapter = new AttendeeMeetingsAvailabilityAdapter(getActivity());
        wrapperAdapter = new DetailViewWrapperExpandableListAdapter(availableTimesAdapter);

        listView = (DetailViewFloatingGroupExpandableListView) rootView.findViewById(R.id.available_times_list);
        listView.setCacheColorHint(0);
        listView.setAdapter(wrapperAdapter);
        listView.setFastScrollEnabled(true);
        listView.setOnGroupClickListener(this);
        listView.setItemsCanFocus(false);
        listView.setContext(getActivity());

        // Group 0 is a header section with no slot list, no blocked list and no title;
        // updateAvailableTimesAdapter adds day groups from index 1.
        MeetingsAvailabilityGridViewSectionAdapter textSectionAdapter = new MeetingsAvailabilityGridViewSectionAdapter(getActivity(), null, null);
        textSectionAdapter.setSectionTitle(null);
        availableTimesAdapter.addGroup(0, textSectionAdapter);
        availableTimesAdapter.notifyDataSetChanged();

        updateAvailableTimesAdapter();

        // Expands every group after the day groups are added, since collapsed groups would hide
        // the slot grids and onGroupClick blocks expanding by tap.
        for (int i = 0; i < availableTimesAdapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }

    private void updateAvailableTimesAdapter() {
        // Starts at 1 because group 0 holds the header section.
        int counter = 1;
        for (Map.Entry<Long, ArrayList<AvailableTime>> entry : availableTimesIntervalsOrdered.entrySet()) {
            long dayInMillis = entry.getKey().longValue();
            ArrayList<AvailableTime> availableTimesList = entry.getValue();

            // Days with no slots get no group and use up no index, so group indexes stay
            // contiguous. For example, keys D1 with 3 slots, D2 with 0 and D3 with 2 become groups
            // 1 and 2.
            if (availableTimesList.size() > 0) {
                // Each day section receives that day's slots and the shared blockedTimesList, so
                // any change a section makes to blocked times lands in the one list read on save.
                MeetingsAvailabilityGridViewSectionAdapter gridViewSectionAdapterDay = new MeetingsAvailabilityGridViewSectionAdapter(getActivity(),
                        availableTimesList, blockedTimesList);
                gridViewSectionAdapterDay.setSectionTitle(DateTimeUtils.getFormattedDate(getActivity(), dayInMillis));
                availableTimesAdapter.addGroup(counter, gridViewSectionAdapterDay);
                availableTimesAdapter.notifyDataSetChanged();
                counter++;
            }
        }
    }

    private void parseFetchedAttendeeAvailableTimes() {
        try {
            // The response must hold an availability object; if it is missing, get throws
            // JSONException and the catch leaves every list as it was.
            JSONObject availability = (JSONObject) JSONObjectInstrumentation.init(fetchedAttendeeAvailableTimes).get("availability");

            // Each span key is optional; when event_time_spans is absent, the day map keeps its
            // previous contents.
            if (availability.has("event_time_spans")) {
                JSONArray eventTimeSpans = availability.getJSONArray("event_time_spans");
                ArrayList<AvailableTime> eventTimesList = getAvailableTimesListFromJson(eventTimeSpans);
                saveAvailableTimesInHashMap(eventTimesList);
            }

            if (availability.has("blocked_time_spans")) {
                JSONArray blockedTimeSpans = availability.getJSONArray("blocked_time_spans");
                // The snapshot is a separate list with the same elements, so later additions or
                // removals on blockedTimesList do not change the baseline.
                blockedTimesList = getBlockedTimesListFromJson(blockedTimeSpans);
                oldBlockedTimesList = new ArrayList<AvailableTime>(blockedTimesList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns each span into slots of its interval length and returns them all sorted by start time.
     * A JSONException stops the loop at the faulty entry, and slots from earlier entries are still
     * sorted and returned.
     */
    private ArrayList<AvailableTime> getAvailableTimesListFromJson(JSONArray timesJsonArray) {

        ArrayList<AvailableTime> halfAvailableTimesList = new ArrayList<>();
        try {
            for (int i = 0; i < timesJsonArray.length(); i++) {
                String startTime = timesJsonArray.getJSONObject(i).getString("start_time");
                // Server times are whole seconds as strings; multiplying by 1000 gives
                // milliseconds, the unit Calendar.setTimeInMillis takes.
                long startTimeMillis = Long.parseLong(startTime) * 1000;

                String endTime = timesJsonArray.getJSONObject(i).getString("end_time");
                long endTimeMillis = Long.parseLong(endTime) * 1000;

                // A missing interval stays 0, which divideTimesInIntervals treats as one slot for
                // the whole span.
                int interval = 0;
                if (timesJsonArray.getJSONObject(i).has("interval")) {
                    String intervalString = timesJsonArray.getJSONObject(i).getString("interval");
                     interval = Integer.parseInt(intervalString); //given in seconds
                }

                divideTimesInIntervals(startTimeMillis, endTimeMillis, interval, halfAvailableTimesList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sorting by start orders slots across spans that arrive out of order, so each day's list
        // built by saveAvailableTimesInHashMap is in start order too.
        Collections.sort(halfAvailableTimesList, new AvailableTimesComparator());

        return halfAvailableTimesList;
    }

    /**
     * Appends consecutive slots of interval seconds, starting at startTimeMillis, until a slot's
     * end reaches or passes endTimeMillis. For example, 09:00 to 10:00 with interval 1800 gives
     * 09:00–09:30 and 09:30–10:00; newEndTimeMillis then equals the end and the loop stops.
     */
    private void divideTimesInIntervals(long startTimeMillis, long endTimeMillis, int interval,
                                        ArrayList<AvailableTime> halfAvailableTimesList) {
        // A zero or negative interval keeps the span whole as a single slot, since a step that
        // never moves forward would never reach the end.
        if (interval <= 0) {
            halfAvailableTimesList.add(new AvailableTime(getActivity(), startTimeMillis, endTimeMillis, interval));
            return;
        }
        // Starting at 0 makes the loop body run at least once for any positive end time.
        long newEndTimeMillis = 0;
        while (endTimeMillis > newEndTimeMillis) {
            // Calendar.add with SECOND steps from the current slot's start, so each new slot
            // begins exactly where the previous one ended.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startTimeMillis);
            calendar.add(Calendar.SECOND, interval);
            newEndTimeMillis = calendar.getTimeInMillis();

            AvailableTime newAvailableTime = new AvailableTime(getActivity(), startTimeMillis, newEndTimeMillis, interval);
            halfAvailableTimesList.add(newAvailableTime);

            // Moves the start forward; the loop condition then compares the new slot's end with
            // endTimeMillis.
            startTimeMillis = newEndTimeMillis;
        }
    }

    /**
     * Blocked spans are kept whole, one AvailableTime per entry, without splitting or sorting; the
     * interval is only passed through.
     */
    private ArrayList<AvailableTime> getBlockedTimesListFromJson(JSONArray timesJsonArray) {

        ArrayList<AvailableTime> listToSaveAvailableTimes = new ArrayList<>();
        try {
            for (int i = 0; i < timesJsonArray.length(); i++) {
                String startTime = timesJsonArray.getJSONObject(i).getString("start_time");
                String endTime = timesJsonArray.getJSONObject(i).getString("end_time");
                int interval = 0;
                if (timesJsonArray.getJSONObject(i).has("interval")) {
                    String intervalString = timesJsonArray.getJSONObject(i).getString("interval");
                    interval = Integer.parseInt(intervalString); //given in seconds
                }

                AvailableTime availableTime = new AvailableTime(getActivity(), Long.parseLong(startTime) * 1000,
                        Long.parseLong(endTime) * 1000, interval);

                listToSaveAvailableTimes.add(availableTime);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listToSaveAvailableTimes;
    }

    /**
     * Groups slots by the day key each AvailableTime reports, and slots keep their input order
     * within a day.
     */
    private void saveAvailableTimesInHashMap(ArrayList<AvailableTime> timesList) {
        HashMap<Long, ArrayList<AvailableTime>> availableTimesIntervalsHash = new HashMap<>();
        for (AvailableTime time : timesList) {
            long dayInMillis = time.getDayInMillis();
            // The first slot of a day creates a mutable list; later slots of the same day append
            // to it.
            if (availableTimesIntervalsHash.keySet().contains(dayInMillis)) {
                //contains day
                availableTimesIntervalsHash.get(dayInMillis).add(time);
            } else {
                availableTimesIntervalsHash.put(dayInMillis, new ArrayList<AvailableTime>(Arrays.asList(time)));
            }
        }

        // Copying into a TreeMap orders days by ascending key for updateAvailableTimesAdapter; the
        // previous map is replaced, not merged.
        availableTimesIntervalsOrdered = new TreeMap<Long, ArrayList<AvailableTime>>(availableTimesIntervalsHash);
    }

    /**
     * finish triggers onDestroyActionMode, which clears actionMode and closes the screen when
     * resumed; the null check skips a mode that already ended.
     */
    private void removeActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Undoes the screen's setup: unlocks the drawer locked in onCreate, hides the keyboard if
     * open, removes this fragment from the stack, then opens the next screen.
     */
    private void closeAvailableMeetingTimesFragment() {
        DrawerLayout mDrawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText()) {
            Utils.hideKeyBoard(getActivity(), rootView.getWindowToken());
        }
        FragmentActivity activity = getActivity();
        // The activity is captured first and used for both calls, so opening the next screen does
        // not go through getActivity after this fragment is removed.
        FragmentUtils.removeLastNetworkingFragmentFromStack(activity);

        // Opened from the menu, the redirect is the availability link itself: the profile follows instead.
        if (!TextUtils.isEmpty(redirectMeglink) && !redirectMeglink.contains("availability")) {
            // Any other non-empty link is passed on to FragmentLauncher to open the screen it
            // points to.
            FragmentLauncher.handleNetworkingFragment(activity, redirectMeglink, redirectMeglink, "", false);
        } else {
            FragmentUtils.openMyProfileScreen(activity);
        }
    }

    /**
     * Offline saves are not queued. The user gets a toast and a dialog whose OK ends the action
     * mode, closing the screen without sending.
     */
    private void saveAttendeeAvailableTimesChanges() {
        if (isConnected) {
            sendAttendeeAvailableMeetingTimesModificationToServer();
        } else {
            Toast.makeText(getActivity(), LocalizationManager.getString("availability_error_message_no_connection"),
                    Toast.LENGTH_SHORT).show();
            showNoInternetConnectionDialog();
        }
    }

    /**
     * Shown on cancel when blocked times changed. Save sends them or reports no connection;
     * discard ends the action mode and closes without sending.
     */
    private void showSaveProfileChangesConfirmationDialog() {
        if (getActivity() != null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            AlertDialog dialog = alertDialogBuilder
                    .setMessage(LocalizationManager.getString("save_before_exit"))
                    .setPositiveButton(LocalizationManager.getString("save"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    saveAttendeeAvailableTimesChanges();
                                }
                            })
                    .setNegativeButton(LocalizationManager.getString("discard"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    removeActionMode();
                                }
                            }).create();
            // Shows only when the activity is not finishing, so no dialog is attached to a closing
            // window.
            if (dialog != null && !dialog.isShowing() && !getActivity().isFinishing()) {
                dialog.show();
            }
        }
    }

    private void showNoInternetConnectionDialog() {
        if (getActivity() != null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            AlertDialog dialog = alertDialogBuilder
                    .setTitle(LocalizationManager.getString("no_internet_connection"))
                    .setMessage(LocalizationManager.getString("profile_changes_not_saved"))
                    .setPositiveButton(LocalizationManager.getString("ok"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    removeActionMode();
                                }
                            }).create();
            if (dialog != null && !dialog.isShowing() && !getActivity().isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Compares the edited blocked list with the snapshot from parsing: different sizes mean
     * modified, and equal sizes remove every snapshot element from a copy and count anything left.
     * For example, snapshot {A, B} and current {A, C} leave the copy as {C}, so the result is
     * true; equality comes from AvailableTime's equals.
     */
    private boolean isAttendeeAvailabilityModified() {
        attendeeAvailabilityModified = false;
        // Works on a copy so removeAll does not touch the list the day sections share.
        ArrayList<AvailableTime> blocked = new ArrayList<AvailableTime>(blockedTimesList);

        int blockedTimesListSize = blocked.size();
        int oldBlockedTimesListSize = oldBlockedTimesList.size();
        if (blockedTimesListSize != oldBlockedTimesListSize) {
            attendeeAvailabilityModified = true;
        }

        if (blockedTimesListSize == oldBlockedTimesListSize) {
            blocked.removeAll(oldBlockedTimesList);
            if (blocked.size() > 0) {
                attendeeAvailabilityModified = true;
            }
        }
        return attendeeAvailabilityModified;
    }

    /**
     * ================================================================
     * Networking calls
     * ================================================================
     */

    private void fetchAttendeeAvailableMeetingTimes() {
        // Only feedback that a fetch started; its result is handled in broadcastReceiver.
        Toast.makeText(getActivity(), LocalizationManager.getString("availability_status_message_fetching"),
                Toast.LENGTH_SHORT).show();
        NetworkingManager.getInstance(getActivity())
                .fetchLoggedAttendeeAvailableMeetingTimesFromServer();
    }

    /**
     * Starts an update only when no task exists yet or the previous one has FINISHED; a tap while
     * one is pending or running does nothing.
     */
    private void sendAttendeeAvailableMeetingTimesModificationToServer() {
        boolean sendAvailableTimesUpdate = false;

        if (attendeeAvailableMeetingTimesUpdateTask != null) {

            if (attendeeAvailableMeetingTimesUpdateTask.getStatus() == AsyncTask.Status.FINISHED) {
                sendAvailableTimesUpdate = true;
            }
        } else {
            sendAvailableTimesUpdate = true;
        }

        if (sendAvailableTimesUpdate) {
            sendAttendeeAvailableMeetingTimesProgress.showLoadingDialog();

            // An AsyncTask instance runs once, so each save needs a new task; it is given the
            // shared blockedTimesList.
            attendeeAvailableMeetingTimesUpdateTask = new AttendeeMeetingsAvailabilityUpdateTask(
                    getActivity(), blockedTimesList);
            attendeeAvailableMeetingTimesUpdateTask.execute();
        }
    }

    /**
     * ================================================================
     * Broadcast Receiver
     * ================================================================
     */

    private void handledNetworkStateChange() {
        // States other than Online and Offline leave the banner and isConnected unchanged.
        NetworkStateManager.NetworkState currentNetworkState = NetworkStateManager.getInstance().getCurrentNetworkState();
        if (currentNetworkState == NetworkStateManager.NetworkState.Online) {
            layoutNotConnected.setVisibility(View.GONE);
            isConnected = true;
        } else if (currentNetworkState == NetworkStateManager.NetworkState.Offline) {
            layoutNotConnected.setVisibility(View.VISIBLE);
            isConnected = false;
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Hidden for every handled action, whether the fetch succeeded, failed or an update
            // finished.
            fetchAttendeeAvailableMeetingTimesProgressBar.setVisibility(View.GONE);
            if (intent.getAction().equals("BROADCAST_LOGGED_ATTENDEE_AVAILABLE_TIMES_FETCHED_FROM_SERVER")) {
                fetchedAttendeeAvailableTimes = intent.getStringExtra("BROADCAST_PARAM_RESULT");

                // An empty result parses nothing and leaves the header-only list built in
                // onCreateView.
                if (!TextUtils.isEmpty(fetchedAttendeeAvailableTimes)) {
                    parseFetchedAttendeeAvailableTimes();
                    // Rebuilds the adapters from the parsed data; see initializeAndUpdateViews.
                    initializeAndUpdateViews();
                }
            } else if (intent.getAction().equals("BROADCAST_LOGGED_ATTENDEE_AVAILABLE_TIMES_NOT_FETCHED_FROM_SERVER_FAILURE")) {
                Toast.makeText(getActivity(), LocalizationManager.getString("availability_error_message_fetch_failed"),
                        Toast.LENGTH_SHORT).show();
                // A failed fetch ends the action mode, which closes the screen when resumed.
                removeActionMode();
            } else if (intent.getAction().equals("BROADCAST_ATTENDEE_AVAILABLE_TIMES_UPDATE_FINISHED")) {
                // The dialog was shown by sendAttendeeAvailableMeetingTimesModificationToServer,
                // and any result ends it.
                if (sendAttendeeAvailableMeetingTimesProgress.isLoadingDialogShowing()) {
                    sendAttendeeAvailableMeetingTimesProgress.dismissLoadingDialog();
                }

                // The result enum is sent as a serializable extra under the same key the fetch
                // uses for its JSON string.
                NetworkingConstants.AttendeeAvailableMeetingTimesUpdateResult result = (NetworkingConstants.AttendeeAvailableMeetingTimesUpdateResult)
                        intent.getSerializableExtra("BROADCAST_PARAM_RESULT");

                switch (result) {
                    case Succeeded: {
                        Toast.makeText(getActivity(), LocalizationManager.getString("availability_status_message_success"),
                                Toast.LENGTH_SHORT).show();
                        removeActionMode();
                        break;
                    }
                    // Invalid clears the session token before closing.
                    case Invalid: {
                        Toast.makeText(getActivity(), LocalizationManager.getString("availability_error_message_send_failed"),
                                Toast.LENGTH_LONG).show();
                        NetworkingManager.getInstance(getActivity()).setSessionToken(null);
                        removeActionMode();
                        break;
                    }
                    // RequestFailed keeps the action mode open, so the user can press done again.
                    case RequestFailed: {
                        Toast.makeText(getActivity(), LocalizationManager.getString("availability_error_message_send_failed"),
                                Toast.LENGTH_LONG).show();
                        break;
                    }
                }
            }
        }
    };

    /**
     * Only refreshes the offline banner and isConnected from NetworkStateManager; nothing in the
     * intent is read.
     */
    private BroadcastReceiver networkStateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handledNetworkStateChange();
        }
    };

    /**
     * ================================================================
     * ActionMode.Callbacks
     * ================================================================
     */

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Inflates the menu whose items onActionItemClicked handles; without an activity the mode
        // starts with an empty menu.
        if (getActivity() != null) {
            getActivity().getMenuInflater().inflate(R.menu.attendee_available_meeting_times_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Cancel with changes asks whether to save; without changes it just closes.
        if (item.getItemId() == R.id.cancel) {
            if (isAttendeeAvailabilityModified()) {
                showSaveProfileChangesConfirmationDialog();
            } else {
                removeActionMode();
            }
        }

        // Done with changes saves directly; without changes it just closes and sends nothing.
        if (item.getItemId() == R.id.done) {
            if (isAttendeeAvailabilityModified()) {
                saveAttendeeAvailableTimesChanges();
            } else {
                removeActionMode();
            }
        }
        // Every item click is reported as handled.
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Cleared first so removeActionMode does not finish an ended mode again.
        actionMode = null;
        // A mode ended by another screen's mode, while this screen is not the one shown, closes nothing.
        if (isResumed()) {
            closeAvailableMeetingTimesFragment();
        }
    }

    /**
     * ================================================================
     * Inner Classes
     * ================================================================
     */

    private class AvailableTimesComparator implements Comparator<AvailableTime> {
        @Override
        public int compare(AvailableTime availableTime1, AvailableTime availableTime2) {
            Long availableTimeStartmillis1 = availableTime1.getStartTimeMillis();
            Long availableTimeStartmillis2 = availableTime2.getStartTimeMillis();
            // Orders slots by ascending start time using Long.compareTo, so large differences
            // between start times cannot overflow as a subtracted int would.
            return availableTimeStartmillis1.compareTo(availableTimeStartmillis2);
        }
    }

    /**
     * ================================================================
     * BroadcastReceivers Register/Unregister
     * ================================================================
     */

    private void registerBroadcastReceivers() {
        // One receiver object serves three actions, and onReceive tells them apart by intent
        // action.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter
                ("BROADCAST_LOGGED_ATTENDEE_AVAILABLE_TIMES_FETCHED_FROM_SERVER"));
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter
                ("BROADCAST_LOGGED_ATTENDEE_AVAILABLE_TIMES_NOT_FETCHED_FROM_SERVER_FAILURE"));
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter
                ("BROADCAST_ATTENDEE_AVAILABLE_TIMES_UPDATE_FINISHED"));
        // A separate receiver handles network state changes.
        getActivity().registerReceiver(networkStateBroadcastReceiver, new IntentFilter
                ("BROADCAST_NETWORK_STATE_CHANGED"));
    }

    private void unregisterBroadcastReceivers() {
        // An exception from unregisterReceiver, such as for a receiver not currently registered,
        // is logged instead of thrown.
        try {
            if (networkStateBroadcastReceiver != null) {
                getActivity().unregisterReceiver(networkStateBroadcastReceiver);
            }
            if (broadcastReceiver != null) {
                getActivity().unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
            LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
        }
    }
}
