/*
 * Drives the list's contextual action mode for selecting and deleting inbox messages. Checked rows
 * are mirrored into the adapter's selection, and deletion goes through the adapter. On exit, edit
 * state is cleared, the fragment's navigation UI is restored and the delete listener is notified.
 * "Delete all" checks every row and asks for confirmation before deleting.
 */
package com.meldavo.inbox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.ActionMode;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.interfaces.InboxDeleteMessagesListener;
import com.meldavo.main.BaseFragment;

public class InboxMultiChoiceModeListener implements AbsListView.MultiChoiceModeListener{
	
	/**
	 * Called from onDestroyActionMode on every exit from the mode, whether or not anything was
	 * deleted.
	 */
	InboxDeleteMessagesListener inboxDeleteMessagesListener;

	private InboxAdapter adapter;
	private Context context;
	private ListView listView;
	private BaseFragment fragment;

	public InboxMultiChoiceModeListener(Context context, BaseFragment fragment, InboxAdapter adapter, ListView listView) {

		this.adapter = adapter;
		this.context = context;
		this.listView = listView;
		this.fragment = fragment;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.inbox_edit_mode, menu);
		mode.setTitle(LocalizationManager.getString("inbox_no_messages_selected"));
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return true;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

		if (item.getItemId() == R.id.delete) {

            adapter.deleteMessages();
			// Finishing the mode runs onDestroyActionMode, which clears the selection and notifies
			// the listener.
			mode.finish();
		} else if (item.getItemId() == R.id.delete_all) {

			// All rows are checked before the dialog appears, so "yes" deletes every message and
			// "no" unchecks them all again.
			toggleAllItems(true);
			showDeleteAllDialog(mode);
		}
		return true;
	}

    @Override
    public void onDestroyActionMode(ActionMode mode) {
		// Leaving edit state makes list clicks navigate again.
		adapter.setEditState(false);
		adapter.removeSelection();
        if (fragment != null) {
            fragment.showNavigationUI();
        }
		if(inboxDeleteMessagesListener != null){
			inboxDeleteMessagesListener.onMessageDeleted();
		}
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        if (fragment != null) {
            fragment.hideNavigationUI();
        }
        // The count is read from the ListView, which has already applied the change. With three
        // rows checked, for example, the title reads "3 " followed by the localized
        // "inbox_selected" text.
        final int checkedCount = listView.getCheckedItemCount();
        mode.setTitle(checkedCount + " " + LocalizationManager.getString("inbox_selected"));
		adapter.toggleSelectedItem(position);
    }

	public void setOnInboxDeleteMessagesListener(InboxDeleteMessagesListener listener){
		this.inboxDeleteMessagesListener = listener;
	}

	private void toggleAllItems(boolean selected) {

		if (adapter != null && listView != null) {

			int adapterCounter = adapter.getCount();
			for(int position = 0; position < adapterCounter; position ++){
				listView.setItemChecked(position, selected);
				// The adapter state is set after setItemChecked, so it ends at the requested value
				// even if setItemChecked also reports the change through
				// onItemCheckedStateChanged.
				adapter.setSelectedItemState(position, selected);
			}
		}
	}

	private void showDeleteAllDialog(final ActionMode mode) {

        if (context != null) {
            // The Holo dialog theme is applied through a wrapper around the supplied context.
            android.view.ContextThemeWrapper contextThemeWrapper = new android.view.ContextThemeWrapper(context,
                    android.R.style.Theme_Holo_Dialog_NoActionBar);
            android.app.AlertDialog.Builder deleteAllDialogBuilder = new android.app.AlertDialog.Builder(contextThemeWrapper);
            AlertDialog alert = deleteAllDialogBuilder.setMessage(LocalizationManager.getString("Delete all messages"))
                    .setPositiveButton(LocalizationManager.getString("yes"), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();

                            adapter.deleteMessages();

                            mode.finish();
                        }
                    }).setNegativeButton(LocalizationManager.getString("no"), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            toggleAllItems(false);
                            dialog.dismiss();
                        }
                    }).create();

            if (alert != null && !alert.isShowing()) {

                // The context is cast to FragmentActivity, and the dialog is not shown while that
                // activity is finishing, since showing it then would fail.
                if (!((FragmentActivity) context).isFinishing()) {

                    alert.show();
                }
            }
        }
	}
}
