/*
 * Shows a switch for whether an attendee takes part in networking: checked means opted in. getView
 * reads the attendee from the cursor's first row and sets the switch from its opted-out flag.
 * Turning the switch on sends an opt-in request straight to the registered listener. Turning it
 * off first asks for confirmation: Yes sends the opt-out, and Cancel puts the switch back without
 * firing the change listener again.
 */
package com.meldavo.detailview.sections;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.database.Attendee;

public class NetworkingOptInOutAdapter extends MegCursorAdapter implements CompoundButton.OnCheckedChangeListener {

    Context context;
    int layout;
    private Switch swtOptInOut;
    private Attendee attendee;
    private boolean isConnected;
    /**
     * Receives every opt-in and opt-out request; if none is set, the toggle changes only the
     * switch.
     */
    private OnNetworkingOptInOutListener optInOutRequestListener;

    public NetworkingOptInOutAdapter(Context context, int layout,
            Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        this.context = context;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        Cursor cursor = getCursor();
        // One row when the cursor is open and non-empty, otherwise the section is empty.
        return cursor != null && !cursor.isClosed() && cursor.getCount() > 0 ? 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inf.inflate(layout, null);
        
        Cursor cursor = getCursor();
        if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
            attendee = Attendee.attendeeFromCursor(cursor);
        }

        swtOptInOut = (Switch) view.findViewById(R.id.swtOptInOut);
        swtOptInOut.setText(LocalizationManager.getString("opt_in_opt_out_message"));
        // The switch is clickable only if setIsConnected(true) was called before this view was
        // built.
        swtOptInOut.setChecked(!attendee.isOptedOut());
        swtOptInOut.setClickable(isConnected);
        // The listener is attached after setChecked, so setting the initial state does not send a
        // request.
        swtOptInOut.setOnCheckedChangeListener(this);

        return view;
    }

    public void setIsConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        swtOptInOut.setChecked(isChecked);
        // The updated attendee is built with optOut equal to !isChecked before choosing between
        // the direct request and the dialog.
        final Attendee modifiedAttendee = EventsManager.getInstance().getUpdatedOptInOutAttendee(attendee, !isChecked);
        
        if (isChecked) {
            sendOptOutRequest(modifiedAttendee, false);
        } else {
            // In this branch isChecked is always false, so Cancel in the dialog sets the switch
            // back to checked.
            final boolean isMessagesChecked = isChecked;
            showOptOutDialog((FragmentActivity) context, modifiedAttendee, isMessagesChecked);
        }
    }

    public void setNetworkingOptInOutListener(OnNetworkingOptInOutListener optInOutRequestListener) {
        this.optInOutRequestListener = optInOutRequestListener;
    }

    public void showOptOutDialog(FragmentActivity activity, final Attendee modifiedAttendee, final boolean isChecked) {
        if (activity != null) {
            ContextThemeWrapper context = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Dialog_NoActionBar);
            AlertDialog dialog = new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(LocalizationManager.getString("opt_out_alert_message")).setPositiveButton(LocalizationManager.getString("yes"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sendOptOutRequest(modifiedAttendee, true);
                    }
                })
                .setNegativeButton(LocalizationManager.getString("cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is detached while restoring the switch so the change does
                        // not run onCheckedChanged and start another request or dialog.
                        swtOptInOut.setOnCheckedChangeListener(null);
                        swtOptInOut.setChecked(!isChecked);
                        swtOptInOut.setOnCheckedChangeListener(NetworkingOptInOutAdapter.this);
                    }
                }).create();
            // The dialog is shown only while the activity is not finishing, so no window is added
            // to an activity that is closing.
            if (dialog != null && !dialog.isShowing() && !activity.isFinishing()) {
                dialog.show();
            }
        }
    }
    
    /**
     * Despite the name, this sends both directions: optOut false is an opt-in, true is an opt-out.
     */
    private void sendOptOutRequest(Attendee modifiedAttendee, boolean optOut) {
        if (optInOutRequestListener != null) {
            optInOutRequestListener.onOptInOutRequest(modifiedAttendee, optOut);
        }
    }   

    public interface OnNetworkingOptInOutListener {
        void onOptInOutRequest(Attendee modifiedAttendee, boolean optOut);
    }

}
