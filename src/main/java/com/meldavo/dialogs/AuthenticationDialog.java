/*
 * Gates entry to an event behind its configured password: the static check compares that password
 * with the value saved in the event's preferences, and the dialog collects a new entry when they
 * differ. Verify compares the typed text with the configured password under the event's
 * case-sensitivity flag, then saves the typed text so the static check passes on the next start. A
 * mismatch clears the field and shows an alert. Cancel finishes the hosting MainActivity.
 * getPassword and setPassword expose the field so a subclass that replaces onClick can reuse the
 * same layout.
 */
package com.meldavo.dialogs;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.MainActivity;
import com.meldavo.widget.MegButton;

/*
 * Asks for the event password and verifies it.
 * After authenticating, the password is saved in preferences under "startupAuthenticate".
 */

@TargetApi(11)
public class AuthenticationDialog extends AlertDialog implements View.OnClickListener {
	/**
	 * onClick casts this to MainActivity on success and cancel, and to FragmentActivity on
	 * failure, so the constructor must receive an activity of that kind.
	 */
	private Context mContext;
	private EditText edtTxtAuthenticationDialogPassword;
	
	public AuthenticationDialog(Context context) {
		super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
		mContext = context;
		// Inflated without a parent; setView at the end of the constructor makes it the dialog's
		// content.
		View view = View.inflate(context, R.layout.authentication_dialog, null);
		
		setTitle(LocalizationManager.getString("password"));
		
		edtTxtAuthenticationDialogPassword = (EditText)view.findViewById(R.id.edtTxtAuthenticationDialogPassword);
		edtTxtAuthenticationDialogPassword.setTextColor(context.getResources().getColor(android.R.color.white));
		
		MegButton btnAuthenticationDialogVerify = (MegButton)view.findViewById(R.id.btnAuthenticationDialogVerify);
		btnAuthenticationDialogVerify.setText(LocalizationManager.getString("ok"));
		// Both buttons share this listener and onClick dispatches on the view id, so a subclass
		// overriding onClick must handle both ids itself.
		btnAuthenticationDialogVerify.setOnClickListener(this);
		
		MegButton btnAuthenticationDialogCancel = (MegButton)view.findViewById(R.id.btnAuthenticationDialogCancel);
		btnAuthenticationDialogCancel.setText(LocalizationManager.getString("cancel"));
		btnAuthenticationDialogCancel.setOnClickListener(this);
		
        setView(view);
	}
	
	/*
	 * If the event's configuration has a password set, there could be one locally on the disk already. If there is, verify it. 
	 * If it isn't there, or is not correct, a password is required.
	 */
	public static boolean authenticationRequired(Context context) {
		// Starts false, so a disabled password or an empty configured value never asks for
		// authentication.
		boolean authenticationRequired = false;
		
		if(CurrentEventConfigurationProvider.isEventPasswordEnabled()) {
			String password = CurrentEventConfigurationProvider.getEventPasswordValue();
			if(!TextUtils.isEmpty(password)) {
				// Null when nothing has been saved; equals and equalsIgnoreCase return false for a
				// null argument, so a missing stored value makes authentication required.
				String storedPassword = EventsManager.getEventSharedPreferences(context).getString("startupAuthenticate", null);
				if(CurrentEventConfigurationProvider.isEventPasswordCaseSensitiveEnabled()) {
					// Example: configured "Expo" and stored "expo" require authentication here,
					// but pass in the case-insensitive branch below.
					authenticationRequired = (!password.equals(storedPassword)) ? (true) : (false);
				}
				else {
					authenticationRequired = (!password.equalsIgnoreCase(storedPassword)) ? (true) : (false);
				}
			}
		}
		
		return authenticationRequired;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnAuthenticationDialogVerify) {
			// Saving happens only when the entry matches and the host is a MainActivity; any other
			// outcome takes the alert branch.
			if (verifyPassword() && mContext instanceof MainActivity) {
				dismiss();
				// Save the password into preferences
				String pwdEntered = edtTxtAuthenticationDialogPassword.getText().toString();
				EventsManager.getEventSharedPreferences(mContext).edit().putString("startupAuthenticate", pwdEntered).commit();
			}
			else {
				// The theme wrapper gives the alert the same Holo dialog look as this dialog.
				ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Dialog_NoActionBar);	
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contextThemeWrapper); 
				
				AlertDialog dialog = alertDialogBuilder.setMessage(LocalizationManager.getString("invalid_password_message")).setPositiveButton(LocalizationManager.getString("ok"), null).create();
				// Clears the field so the next attempt starts empty.
				setPassword("");
				
				// Showing a window on a finishing activity fails, so the alert is skipped in that
				// case.
				if(dialog != null && !dialog.isShowing() && !((FragmentActivity)mContext).isFinishing()) {
					dialog.show();
				}
			}
		} 
		else if (v.getId() == R.id.btnAuthenticationDialogCancel) {
			((MainActivity)mContext).finish();
		}
	}

	private boolean verifyPassword() {
		String pwdEntered = edtTxtAuthenticationDialogPassword.getText().toString();
		return CurrentEventConfigurationProvider.isEventPasswordCaseSensitiveEnabled() ? pwdEntered.equals(CurrentEventConfigurationProvider.getEventPasswordValue()) : pwdEntered.equalsIgnoreCase(CurrentEventConfigurationProvider.getEventPasswordValue());
	}
	
	public String getPassword() {
		return edtTxtAuthenticationDialogPassword.getText().toString();
	}
	
	public void setPassword(String text) {
		edtTxtAuthenticationDialogPassword.setText(text);
	}
}
