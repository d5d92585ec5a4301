/*
 * Shows the list of meetings, filling it from a database loader while also sending a network
 * request for all meetings when the view is created and again whenever the connection comes back
 * online. onCreate builds the adapter with no cursor, onViewCreated wires the list, footer, empty
 * view and scroll handling and then starts loader 0, and the loader callbacks hand each new cursor
 * to the adapter. Tapping a row opens the meeting detail screen for that row's UUID, and request
 * failures show a toast.
 */
package com.meldavo.nativenetworking.meeting;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.nativenetworking.NetworkingBaseFragment;
import com.meldavo.utils.FragmentUtils;

public class MeetingsListFragment extends NetworkingBaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    private MeetingsAdapter meetingsAdapter;
    private String title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_meetings, container, false);

        return rootView;
    }

    @Override
    public void onResume() {
        // The title set through setTitle is applied here, so the activity shows it each time the
        // fragment resumes.
        getActivity().setTitle(title);
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created before any view exists and has no cursor until the loader
        // delivers one.
        meetingsAdapter = new MeetingsAdapter(getActivity(), null);
        meetingsAdapter.setImageLoader(getVolleyNetworkQueue().getImageLoader());
    }

    @Override
    public void setTitle(String title) {
        // An empty or null title falls back to the general meetings menu label; any other value is
        // used as a localization key rather than as display text.
        if (TextUtils.isEmpty(title)) {
            this.title = LocalizationManager.getString("menu_section_general_meetings");
        } else {
            this.title = LocalizationManager.getString(title);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView lstVwMessages = (ListView) view.findViewById(R.id.lstVwMessages);

        // The footer is added before the adapter is set and is not selectable.
        View footerView = getListFooterView();
        if (footerView != null) {
            lstVwMessages.addFooterView(footerView, null, false);
        }

        lstVwMessages.setAdapter(meetingsAdapter);
        lstVwMessages.setOnItemClickListener(this);
        lstVwMessages.setOnScrollListener(this);
        setListView(lstVwMessages);
        setListViewScrollListener(this);

        TextView txtVwNoMessages = (TextView) view.findViewById(R.id.txtVwNoMessages);
        txtVwNoMessages.setText(LocalizationManager.getString("no_meetings"));
        lstVwMessages.setEmptyView(txtVwNoMessages);

        // restartLoader discards any earlier loader with id 0, so every newly created view gets a
        // fresh query.
        getLoaderManager().restartLoader(0, null, this);
        sendMeetingsRequest();
    }

    @Override
    protected void handleNetworkStateChange(boolean previousStateOnline, boolean currentStateOnline) {
        super.handleNetworkStateChange(previousStateOnline, currentStateOnline);
        // Only the transition to online triggers a refetch; going offline only runs the base
        // handling.
        if (currentStateOnline) {
            sendMeetingsRequest();
        }
    }

    @Override
    public void onErrorResponse(Request request, VolleyError error) {
        super.onErrorResponse(request, error);

        Activity activity = getActivity();

        // getActivity() is null once the fragment is detached, and the error may arrive after
        // that, so no toast is shown then.
        if (activity != null) {
            Toast.makeText(getActivity(), LocalizationManager.getString("error_meeting_request_failed"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new MeetingLoader(getActivity(), null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // changeCursor closes the previous cursor, whereas onLoaderReset uses swapCursor, which
        // leaves closing to the loader that owns it.
        meetingsAdapter.changeCursor(cursor);
        meetingsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        meetingsAdapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        // The row's "UUID" column identifies the meeting passed to the detail screen.
        int uuidColumnIndex = cursor.getColumnIndex("UUID");
        String meetingUuid = cursor.getString(uuidColumnIndex);
        FragmentUtils.openMeetingDetailViewScreen(getActivity(), meetingUuid);
    }

    private void sendMeetingsRequest() {
        getVolleyNetworkQueue().sendJSONRequest(GetAllMeetingRequest.createRequest(getActivity(), null, this, this));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only the first visible position is forwarded, to drive the title bar ads.
        handleTitleBarAdsScroll(view, firstVisibleItem);
    }

}
