/*
 * Static helpers for the networking screens: they pull fields out of server JSON responses,
 * convert between JSON arrays, string lists and delimited strings, build button background
 * selectors, and check sign-up form text against length limits from NetworkingConstants. Response
 * parsing goes through getJSONObjectFromResponseBody, which getCodeFromResponseBody builds on. The
 * JSON helpers print the stack trace and return null or skip the item rather than throw. The form
 * checks read global state from EventsManager, so the same text can pass or fail depending on the
 * active app mode or registration state.
 */
package com.meldavo.nativenetworking;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.Patterns;

import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.utils.Utils;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkingUtils {
	
	/**
	 * Returns null when "session_token" is absent or cannot be read as a string, since the
	 * JSONException is swallowed.
	 */
	public static String getSessionTokenFromJSONObject(JSONObject responseJSON) {
		String sessionToken = null;
		try {
			sessionToken = responseJSON.getString("session_token");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sessionToken;
	}
	
	/**
	 * Accepts two shapes: {"permissions": {"events": {...}}} or a top-level {"events": {...}}.
	 * When "permissions" exists but has no "events" key, the result is null and a top-level
	 * "events" is not consulted. Null input, or a key holding a non-object, also yields null.
	 */
	public static JSONObject getPermissionsFromJsonObject(JSONObject responseJSON) {
		JSONObject permissions = null;
		if(responseJSON != null) {
			try {
				if(responseJSON.has("permissions")) {
					JSONObject permissionsObject = responseJSON.getJSONObject("permissions");
					if(permissionsObject.has("events")) {
						permissions = permissionsObject.getJSONObject("events");
					}
				} else if(responseJSON.has("events")) {
					permissions = responseJSON.getJSONObject("events");
				}
			} catch (JSONException e) {
				permissions = null;
				e.printStackTrace();
			}
		}
		return permissions;
	}
	
	public static String getCodeFromResponseBody(HttpResponse response) {
		String code = null;
		JSONObject jsonObjectFromResponseBody = getJSONObjectFromResponseBody(response);
		// Catching Exception rather than JSONException also covers a null parsed body, so an
		// unreadable or non-JSON response gives a null code.
		try {
			code = jsonObjectFromResponseBody.getString("code");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return code;
	}
	
	public static JSONObject getJSONObjectFromResponseBody(HttpResponse response) {
		JSONObject responseJSON = null;
		try {
			// Reads the entity's content stream to its end; any failure in reading or parsing
			// leaves the result null.
			InputStream in = response.getEntity().getContent();
			
			InputStreamReader is = new InputStreamReader(in, "UTF-8");
			BufferedReader reader = new BufferedReader(is, 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			// readLine strips line terminators, so each line gets "\n" appended again; the rebuilt
			// text keeps its line breaks, which JSON parsing ignores.
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			reader.close();
			responseJSON = JSONObjectInstrumentation.init(sb.toString());
		} catch (Exception e) {			
			e.printStackTrace();
		}

		return responseJSON;
	}
	
	/**
	 * Elements that getString rejects are logged and skipped, so the result can be shorter than
	 * the array.
	 */
	public static ArrayList<String> jsonArrayToArrayListOfStrings(JSONArray jsonArray) {
		ArrayList<String> arrayList = new ArrayList<String>(jsonArray.length());
		for(int i = 0; i < jsonArray.length(); i++) {
			try {
				arrayList.add(jsonArray.getString(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return arrayList;
	}
	
	public static ArrayList<String> stringToArrayList(String string, String delimiter) {
		ArrayList<String> arrayList = new ArrayList<String>();
		// StringTokenizer treats every character of delimiter as a separator and skips empty
		// tokens: "a,,b" with "," gives [a, b], and an empty string gives an empty list.
		StringTokenizer tokenizer = new StringTokenizer(string, delimiter);
		while(tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			arrayList.add(token);
		}
		return arrayList;
	}
	
	public static String arrayListToString(ArrayList<String> arrayList, String delimiter) {
		String string = "";
		Iterator<String> iterator = arrayList.iterator();
		while(iterator.hasNext()) {
			String nextItem = iterator.next();
			// Every item is followed by the delimiter: [a, b] with ", " builds "a, b, ", and the
			// trim below cuts the last two characters to give "a, b". An empty list returns "".
			string = string + nextItem + delimiter;
		}
		
		// drop the trailing delimiter
		if(string.length()>0) {
			string = string.substring(0, string.length()-delimiter.length());
		}
		
		return string;
	}

	/**
	 * StateListDrawable uses the first entry whose state set matches, so pressed is listed before
	 * enabled, and the empty set, which matches any state, comes last as the disabled fallback.
	 */
	public static StateListDrawable getNetworkingButtonSelector(int primaryColor){
	       StateListDrawable states = new StateListDrawable();
	       ShapeDrawable pressedStateDrawable = new ShapeDrawable(new RectShape());
	       pressedStateDrawable.getPaint().setColor(primaryColor);
	       // setColor also sets the paint's alpha from the color, so setAlpha must come after it;
	       // 0x99 is 153 of 255, a partly transparent pressed shade.
	       pressedStateDrawable.getPaint().setAlpha(0x99);
	       states.addState(new int[]{android.R.attr.state_pressed}, pressedStateDrawable);
	       states.addState(new int[]{android.R.attr.state_enabled}, new ColorDrawable(primaryColor));
	       states.addState(new int[]{}, new ColorDrawable(MultiEventsApplication.getAppContext().getResources().getColor(R.color.disabled_button_background)));
	       return states;
	}

	public static StateListDrawable getNetworkingSocialNetworkButtonSelector(int signUpWithSocialNetworkBackground){
	       StateListDrawable states = new StateListDrawable();
	       ShapeDrawable pressedStateDrawable = new ShapeDrawable(new RectShape());
	       pressedStateDrawable.getPaint().setColor(signUpWithSocialNetworkBackground);
	       pressedStateDrawable.getPaint().setAlpha(0x99);
	       states.addState(new int[]{android.R.attr.state_pressed}, pressedStateDrawable);
	       states.addState(new int[]{android.R.attr.state_enabled}, new ColorDrawable(signUpWithSocialNetworkBackground));
	       // Unlike the selector above, the fallback state reuses the translucent pressed drawable
	       // instead of a separate disabled color.
	       states.addState(new int[]{}, pressedStateDrawable);
	       return states;
	}
	
	private static boolean isEmailMatchesPattern(
			CharSequence email) {
		if (email == null) {
			return false;
		}
		return Patterns.EMAIL_ADDRESS.matcher(email)
				.matches();
	}
	
	/**
	 * Valid by default: length and pattern are checked only when isGlobitApp() is false. Length
	 * counts the trimmed text, and both NetworkingConstants bounds are inclusive.
	 */
	public static boolean isEmailValid(String emailText) {
		boolean isValid = true;
		
		if(!EventsManager.getInstance().isGlobitApp()) {
			int characterCount = emailText.trim().length();
			if(characterCount < NetworkingConstants.EMAIL_VALUE_MIN_LENGTH || characterCount > NetworkingConstants.EMAIL_VALUE_MAX_LENGTH) {
				isValid = false;
			} else if(!NetworkingUtils.isEmailMatchesPattern(emailText)) {
				isValid = false;
			}
		}
		
		return isValid;
	}
	
	public static boolean isFirstNameValid(String firstNameText) {
		boolean isValid = true;
		
		// Length limits apply only while networking registration is not closed; otherwise any text
		// passes.
		if(!EventsManager.getInstance().isNetworkingRegistrationClosed()) {
			int characterCount = firstNameText.trim().length();
			if(characterCount < NetworkingConstants.FIRST_NAME_VALUE_MIN_LENGTH || characterCount > NetworkingConstants.FIRST_NAME_VALUE_MAX_LENGTH) {
				isValid = false;
			}
		}
		
		return isValid;
	}

	public static boolean isLastNameValid(String lastNameText) {
		boolean isValid = true;
		
		// Same rule as the first name, with the last-name bounds.
		if(!EventsManager.getInstance().isNetworkingRegistrationClosed()) {
			int characterCount = lastNameText.trim().length();
			if(characterCount < NetworkingConstants.LAST_NAME_VALUE_MIN_LENGTH || characterCount > NetworkingConstants.LAST_NAME_VALUE_MAX_LENGTH) {
				isValid = false;
			}
		}
		
		return isValid;
	}

	public static boolean isPasswordValid(String passwordText, NetworkingManager.NetworkingAuthenticationType authenticationType) {
		boolean isValid = true;
		
		// Sign-up types, open or closed, enforce the inclusive min/max length; every other type
		// only needs at least one non-whitespace character.
		if(NetworkingManager.isClosedSignUpAuthenticationType(authenticationType)
				|| NetworkingManager.isOpenSignUpAuthenticationType(authenticationType)) {
			int characterCount = passwordText.trim().length();
			if(characterCount < NetworkingConstants.PASSWORD_VALUE_MIN_LENGTH || characterCount > NetworkingConstants.PASSWORD_VALUE_MAX_LENGTH) {
				isValid = false;
			}
		} else {
			int characterCount = passwordText.trim().length();
			if(characterCount <= 0) {
				isValid = false;
			}
		}
		
		return isValid;
	}
	
	public static boolean isUsernameValid(String usernameText) {
		boolean isValid = true;
		
		// The reverse of the email check: usernames are length-checked only when isGlobitApp() is
		// true, and pass unchecked otherwise.
		if(EventsManager.getInstance().isGlobitApp()) {
			int characterCount = usernameText.trim().length();
			if(characterCount < NetworkingConstants.USERNAME_VALUE_MIN_LENGTH || characterCount > NetworkingConstants.USERNAME_VALUE_MAX_LENGTH) {
				isValid = false;
			}
		}
		
		return isValid;
	} 
		
	public static Bitmap getLoggedOutAttendeeBitmap(Context context) {
		// Decoding of the logged_out_attendee drawable is delegated to Utils.
		Bitmap resource = Utils.getDecodedBitmapFromResources(context, R.drawable.logged_out_attendee);
		
		return resource;
	}

}
