/*
 * Lets the user write, save, delete or abandon a free-text note attached to one database item,
 * which is identified by an entity alias and a UUID. The factory packs the item's title, alias,
 * content URI and UUID into an extras bundle that must be set before onCreateView reads it. The
 * note is then loaded through NotesManager unless restored text is already present. Save, delete
 * and cancel arrive from the options menu or from on-screen buttons; cancel and back first compare
 * the edited fields with the stored note and ask through a dialog whether to save when they
 * differ. The activity title is blanked while the fragment is resumed and put back on pause.
 */
package com.meldavo.fragments;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.Note;
import com.meldavo.favorites.NotesManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.utils.ActionBarUtils;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.utils.Utils;

public class NoteFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener {

	public final static String ENTITY_URI_AS_STRING = "entityUriString";
	public final static String ENTITY_STRING = "entityString";

	/**
	 * Arguments built by newNotesEditor or restored from saved state; uuid and alias are read from
	 * it in onCreateView, so it has to be set before the view is created.
	 */
	private Bundle extras;
	/**
	 * Activity title captured in onResume so that onPause can put it back after this screen clears
	 * it.
	 */
	String entitytitle;

	/**
	 * Text restored from saved state. A non-empty restored body takes priority over the stored
	 * note, and when either field has text the Delete menu item is offered.
	 */
	private String noteTitleText, noteBodyText;
	private String uuid, alias;

	/**
	 * Builds the editor for one item. EXTRA_SUBJECT gets the current event's name only when an
	 * event is selected, and EXTRA_TEXT carries the item title shown above the note. The alias is
	 * stored both as its string and as its content URI; toString is called on it, so a null alias
	 * cannot be passed.
	 */
	public static BaseFragment newNotesEditor(FragmentActivity activity, String uuid, String title, DatabaseEntityAliases alias) {
		Bundle extras = new Bundle();
		Event event = EventsManager.getInstance().getCurrentEvent();
		if (event != null) {
			ContentValues eventCV = event.getSelectedEvent(activity);
			extras.putString(Intent.EXTRA_SUBJECT, eventCV.getAsString(EntityColumns.NAME));
		}
		extras.putString(Intent.EXTRA_TEXT, title);
		extras.putString(ENTITY_STRING, alias.toString());
		extras.putString(ENTITY_URI_AS_STRING, DatabaseUtils.getContentUri(alias).toString());
		extras.putString(Intent.EXTRA_UID, uuid);
		NoteFragment f = new NoteFragment();
		f.setExtras(extras);
		return f;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The title box takes focus with the keyboard only for a brand-new note, that is, when
		// neither field has text loaded or restored.
		if (TextUtils.isEmpty(noteTitleText) && TextUtils.isEmpty(noteBodyText)) {
			focusAndShowKeyboard();
		}
		LoggingUtils.logViewInGA("Note screen");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View root = View.inflate(getActivity(), R.layout.notes_fragment, null);

		this.uuid = extras.getString(Intent.EXTRA_UID);
		this.alias = extras.getString(ENTITY_STRING);

		// On API 19 and above, top padding equal to the status bar height keeps the layout from
		// drawing under the status bar.
		if (Build.VERSION.SDK_INT >= 19) {
			root.setPadding(0, ActionBarUtils.getStatusBarHeight(getActivity()), 0, 0);
		}
		((TextView) root.findViewById(R.id.subject)).setText(extras.getString(Intent.EXTRA_TEXT));
		final EditText noteBodyBox = (EditText) root.findViewById(R.id.note);
		noteBodyBox.setHint(LocalizationManager.getString("note_placeholder"));
		DatabaseEntityAliases dbAlias = DatabaseEntityHelper.resolveToDatabaseEntity(alias);
		Note note = NotesManager.getInstance(getActivity()).getNoteForItem(dbAlias, uuid);
		// Only the body is checked. If a restored body exists the stored note is ignored and the
		// restored title is kept, even when that title is null. Example: a restored body "draft"
		// and a stored body "old" put "draft" in the box.
		if (TextUtils.isEmpty(noteBodyText) && (note != null)) {
			noteTitleText = note.getTitle();
			noteBodyText = note.getBody();
		}
		noteBodyBox.clearFocus();
		noteBodyBox.setText(noteBodyText);
		noteBodyBox.setOnKeyListener(this);

		final EditText noteTitleBox = (EditText) root.findViewById(R.id.note_title);
		noteTitleBox.setHint(LocalizationManager.getString("note_title_placeholder"));
		noteTitleBox.setText(noteTitleText);
		noteTitleBox.setOnKeyListener(this);

		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The title is saved before it is cleared so onPause can restore it; when a read-mode
		// listener is present, its ads title bar is hidden while editing.
		entitytitle = getActivity().getTitle().toString();
		getActivity().setTitle("");
		configureDrawerIndicatorVisibility(false);
		if (getReadModeScreenListener() != null) {
			getReadModeScreenListener().hideAdsTitleBar();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().setTitle(entitytitle);
		if (getReadModeScreenListener() != null) {
			getReadModeScreenListener().showAdsTitleBar();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// edit_query is the Save item created in onCreateOptionsMenu; unrecognised items fall
		// through to the base class.
		boolean handled = false;
		if (item.getItemId() == R.id.cancel_button) {
			cancelAction();
			handled = true;
		} else if (item.getItemId() == R.id.edit_query) {
			saveAction();
			handled = true;
		} else if (item.getItemId() == R.id.delete) {
			deleteAction();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}


	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the key-up of Back is acted on, so a single press is not processed twice; the
		// result of onBackPressed tells the caller whether the event was consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
			return onBackPressed();
		}
		return false;
	}

	@Override
	public void saveInstanceState(Bundle outState) {
		final EditText notesEditBox = (EditText) getView().findViewById(R.id.note);
		EditText notesTitleBox = (EditText) getView().findViewById(R.id.note_title);
		super.saveInstanceState(outState);
		// The extras bundle is saved alongside the current field text, so restoreInstanceState can
		// rebuild both the arguments and the unsaved edit.
		outState.putBundle("extras", extras);
		if (notesTitleBox != null) {
			outState.putString("note_title", notesTitleBox.getText().toString());
		}
		outState.putString("text", notesEditBox.getText().toString());
	}

	@Override
	protected void restoreInstanceState(Bundle savedInstanceState) {
		// Replaces extras with the saved copy; the restored note_title and text then take priority
		// over the stored note in onCreateView.
		super.restoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			this.extras = savedInstanceState.getBundle("extras");
			this.noteTitleText = savedInstanceState.getString("note_title");
			this.noteBodyText = savedInstanceState.getString("text");
		}
	}

	@Override
	public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
		// Group and order values 0, 1 and 2 place Save first, Delete second and Cancel last.
		// Delete is added only when noteBodyText or noteTitleText holds text at the moment the
		// menu is built.
		menu.add(0, R.id.edit_query, 0, LocalizationManager.getString("save"))
				.setIcon(R.drawable.action_done, getResources().getColor(android.R.color.white))
				.setTitle(LocalizationManager.getString("save"))
				.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS |
				MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		if ((!TextUtils.isEmpty(noteBodyText)) || !TextUtils.isEmpty(noteTitleText)) {
			menu.add(1, R.id.delete, 1, LocalizationManager.getString("settings_delete_button"))
					.setIcon(R.drawable.action_delete, getResources().getColor(android.R.color.white))
					.setTitle(LocalizationManager.getString("settings_delete_button"))
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS |
					MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
		menu.add(2, R.id.cancel_button, 2, LocalizationManager.getString("cancel"))
				.setIcon(R.drawable.action_cancel, getResources().getColor(android.R.color.white))
				.setTitle(LocalizationManager.getString("cancel"))
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS |
				MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	}


	@Override
	public void onClick(View view) {
		// Handles the inline buttons; edit switches the button row into save mode and then focuses
		// the title with the keyboard.
		int id = view.getId();
		if (id == R.id.cancel) {
			cancelAction();
		} else if (id == R.id.delete) {
			deleteAction();
		} else if (id == R.id.edit) {
			startEditMode();
			focusAndShowKeyboard();
		} else if (id == R.id.save) {
			saveAction();
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Any view gaining focus switches the buttons into edit mode; losing focus changes
		// nothing.
		if (hasFocus) {
			startEditMode();
		}
	}


	/**
	 * Returns true once it has shown the save-or-discard dialog and consumed the back action. It
	 * returns false when nothing differs or there is no view, which lets normal back handling go
	 * on. A missing stored body or title counts as the empty string, so an empty editor for an
	 * item with no note is not treated as changed.
	 */
	public boolean onBackPressed() {
		// Ask whether to save when the note body or title differs from the stored one
		String uuid = extras.getString(Intent.EXTRA_UID);
		String content = NotesManager.getInstance(getActivity()).getNoteBodyForItem(DatabaseEntityHelper.resolveToDatabaseEntity(alias), uuid);
		Note note = NotesManager.getInstance(getActivity()).getNoteForItem(DatabaseEntityHelper.resolveToDatabaseEntity(alias), uuid);
		String title = ((note != null) && (note.getTitle() != null)) ? note.getTitle() : "";
		if ((getView() != null) && (getView().findViewById(R.id.note) != null)) {
			final EditText notesEditBox = (EditText) getView().findViewById(R.id.note);
			EditText notesTitleBox = (EditText) getView().findViewById(R.id.note_title);
			String notesText = notesEditBox.getText().toString();
			if (!notesText.equals(content == null ? "" : content)
					|| ((notesTitleBox != null) && !notesTitleBox.getText().toString().equals(title))) {
				showDialog(1);
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	private void showDialog(int id) {
		// Id 1 is the save-or-discard prompt and id 2 the delete confirmation; any other id does
		// nothing. Neither dialog is shown when the fragment is detached or the activity is
		// finishing.
		if (id == 1) {
			if ((getActivity() != null)) {
				ContextThemeWrapper context = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Dialog_NoActionBar);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
				AlertDialog dialog = alertDialogBuilder.setMessage(LocalizationManager.getString("save_before_exit"))
						.setPositiveButton(LocalizationManager.getString("save"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Save writes the note and then pops the back stack; discard only
								// hides the keyboard and pops, so the edits are dropped.
								save();
								getActivity().getSupportFragmentManager().popBackStack();
							}
						}).setNegativeButton(LocalizationManager.getString("discard"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								EditText notesEditBox = (EditText) getView().findViewById(R.id.note);
								Utils.hideKeyBoard(getActivity(), notesEditBox.getWindowToken());
								getActivity().getSupportFragmentManager().popBackStack();
							}
						}).create();
				if (dialog != null && !dialog.isShowing() && !getActivity().isFinishing())
					dialog.show();

			}
		} else if (id == 2) {
			if ((getActivity() != null)) {
				ContextThemeWrapper context = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Dialog_NoActionBar);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
				AlertDialog dialog = alertDialogBuilder.setMessage(LocalizationManager.getString("settings_delete_mynotes_alert_title"))
						.setPositiveButton(LocalizationManager.getString("yes"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Yes logs the deletion, removes the note for this alias and UUID,
								// and leaves the editor; No only dismisses the dialog.
								LoggingUtils.logInAnalytics("delete_note|");
								LoggingUtils.logEventInGA("Note screen", "Delete", "("+alias+") "+uuid);
								NotesManager.getInstance(getActivity()).removeNoteForItem(DatabaseEntityHelper.resolveToDatabaseEntity(alias), uuid, true);
								getActivity().getSupportFragmentManager().popBackStack();
							}
						}).setNegativeButton(LocalizationManager.getString("no"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create();
				if (dialog != null && !dialog.isShowing() && !getActivity().isFinishing())
					dialog.show();

			}
		}
	}

	/**
	 * Reads both boxes, hides the keyboard, then stores or removes the note.
	 */
	private void save() {
		LoggingUtils.logInAnalytics("saved_note|meglink://"+alias+"/"+ extras.getString(Intent.EXTRA_UID));
		LoggingUtils.logEventInGA("Note screen", "Save", "("+alias+") "+uuid);
		final EditText noteTitleBox = (EditText) getView().findViewById(R.id.note_title);
		final EditText notesEditBox = (EditText) getView().findViewById(R.id.note);
		Utils.hideKeyBoard(getActivity(), notesEditBox.getWindowToken());
		String noteTitle = null;
		if (noteTitleBox != null) {
			noteTitle = noteTitleBox.getText().toString();
		}
		String noteBody = notesEditBox.getText().toString();
		String uuid = extras.getString(Intent.EXTRA_UID);
		// If the body or the title has text, the note is stored with the current time; if both are
		// empty, the stored note is removed. Example: a title of "" and a body of "" lead to
		// removal, so saving a cleared editor acts as a delete.
		if ((noteBody.length() > 0) || ((noteTitle != null) && (noteTitle.length() > 0))) {
			NotesManager.getInstance(getActivity()).addNoteForItem(DatabaseEntityHelper.resolveToDatabaseEntity(alias), uuid,
					noteTitle, noteBody, DateTimeUtils.nowInMillis(), true);
		} else {
			NotesManager.getInstance(getActivity()).removeNoteForItem(DatabaseEntityHelper.resolveToDatabaseEntity(alias), uuid, true);
		}
	}

	public void setExtras(Bundle extras) {
		this.extras = extras;
	}

	/**
	 * Leaves at once, hiding the keyboard, when both fields match the stored note, with null
	 * stored values compared as empty; otherwise it asks through dialog 1. Example: stored body
	 * "milk", body box "milk", title box "" and no stored title give no prompt.
	 */
	private void cancelAction() {
		Note note = NotesManager.getInstance(getActivity()).getNoteForItem(DatabaseEntityHelper.resolveToDatabaseEntity(alias), this.uuid);
		EditText notesEditBox = (EditText) getView().findViewById(R.id.note);
		EditText notesTitleBox = (EditText) getView().findViewById(R.id.note_title);
		String desiredTitle = ((note != null) && (note.getTitle() != null)) ? note.getTitle() : "";
		String desiredContent = ((note != null) && (note.getBody() != null)) ? note.getBody() : "";
		if (notesEditBox.getText().toString().equals(desiredContent)
				&& ((notesTitleBox == null) || notesTitleBox.getText().toString().equals(desiredTitle))) {
			Utils.hideKeyBoard(getActivity(), notesEditBox.getWindowToken());
			getActivity().getSupportFragmentManager().popBackStack();
		} else {
			showDialog(1);
		}
	}

	private void deleteAction() {
		showDialog(2);
	}

	/**
	 * Save always leaves the editor without a prompt, whether save stored the note or removed it.
	 */
	private void saveAction() {
		save();
		getActivity().getSupportFragmentManager().popBackStack();
	}
	
	private void startEditMode() {
		// Edit mode hides the edit and delete buttons and shows save; all three ids are looked up
		// in the current view, so it runs only after the view exists.
		getView().findViewById(R.id.edit).setVisibility(View.GONE);
		getView().findViewById(R.id.delete).setVisibility(View.GONE);
		getView().findViewById(R.id.save).setVisibility(View.VISIBLE);
	}

	private void focusAndShowKeyboard() {
		// Needs the created view, because it reads the title box from it.
		EditText noteTitle = (EditText) getView().findViewById(R.id.note_title);
		noteTitle.requestFocus();
		Utils.showKeyBoard(getActivity(), noteTitle);
	}

}
