/*
 * Lets the logged-in attendee edit their networking profile text and photo inside a contextual
 * action mode, then sends the changes to the server. onCreate starts a fetch of the attendee and
 * prepares a photo file on external storage. onCreateView builds the form from the attendee, and
 * text watchers copy every edit into a section-to-text map and raise modification flags. Photos go
 * from the camera or gallery through an optional crop activity into onActivityResult, which
 * resizes, saves and shows them. The action mode's done and cancel items save or ask for
 * confirmation, a broadcast reports the upload result, and finishing the action mode closes the
 * screen and redirects.
 */
package com.meldavo.nativenetworking.editprofile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.nativenetworking.NetworkingBaseFragment;
import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.nativenetworking.NetworkingManager;
import com.meldavo.nativenetworking.communication.MeRequest;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.detail_view.AttendeeDetailViewFragment;
import com.meldavo.utils.ColorUtils;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.MegTextView;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Acts as its own click, touch and ActionMode callback: the add-photo button, touches on the form
 * background and the action mode's menu items all arrive in methods of this class, and
 * onDestroyActionMode is where the screen gets closed.
 */
public class EditProfileFragment extends NetworkingBaseFragment implements View.OnClickListener, View.OnTouchListener, ActionMode.Callback {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult: gallery
     * pick, camera capture, and the crop step that either of the first two may start.
     */
    private static final int GALLERY_IMAGE_PICKER_SELECT = 1;

    private static final int CAMERA_IMAGE_PICKER_SELECT = 2;

    private static final int PIC_CROP = 3;

    /**
     * Name of the single profile photo file kept in the event assets folder on external storage;
     * camera capture writes into it, saveBitmapToFile overwrites it, and a successful upload
     * deletes it.
     */
    public static String EDIT_PROFILE_IMAGE_FILENAME = "edit_profile_image.jpg";

    /**
     * The different sections available on the Edit Profile Fragment
     */
    public enum EditProfileSection {

        /**
         * Declaration order matters: getModifiedAttendeeFromInputs walks the map keys through a
         * TreeSet, which follows this order, so the first name is read before the last name and
         * WEBSITE1 to WEBSITE3 keep their slot order. FULL_NAME has no form row.
         */
        TITLE,
        FIRST_NAME,
        LAST_NAME,
        FULL_NAME,
        COMPANY,
        POSITION,
        ABOUT_ME,
        ABOUT_MY_COMPANY,
        PHONE,
        EMAIL,
        WEBSITE1,
        WEBSITE2,
        WEBSITE3,
        TWITTER,
        XING,
        LINKEDIN
    }

    /**
     * Attendee whose values fill the form; it also supplies the fields the form cannot change
     * (uuid, URLs, etag, tags) when the edited attendee is rebuilt. Replaced when a MeRequest
     * flagged as triggered by edit profile succeeds.
     */
    Attendee attendee;

    /**
     * Maps each Edit Profile Section to its updated String value
     */
    private HashMap<EditProfileSection, String> editProfileSectionsTextHashtable = new HashMap<EditProfileSection,
            String>();
    /**
     * Views found in onCreateView; sectionLayout is the container that initializeAndUpdateViews
     * empties and refills, so it must be set before any refresh.
     */
    View rootView;
    Button btnAddPhoto;
    ProgressBar progressBar;
    NetworkImageView imgVwIcon;
    ViewGroup sectionLayout;

    /**
     * Photo file that the camera writes to, saveBitmapToFile fills and saveProfileChanges hands to
     * the upload; set to null by the delete option or by a failed save.
     */
    private File profileImageFile;

    /**
     * Temporary output file given to the crop activity; replaced on each crop launch and deleted
     * once a successful crop result arrives.
     */
    private File cropTempFile;

    /**
     * Stops onResume, which can run many times, from registering the two receivers twice; cleared
     * on unregister.
     */
    private boolean receiversRegistered;

    /**
     * Raised by any text change, including the setText calls that fill the form, and cleared once
     * a refreshed attendee has been loaded in onResponse.
     */
    private boolean attendeeDetailsModified;

    /**
     * Set to true when a photo is picked, taken or removed; makes done and cancel treat the
     * profile as changed even without text edits.
     */
    private boolean attendeeDetailImageModified;

    /**
     * Kept current by the text watcher and by getModifiedAttendeeFromInputs; while either name
     * flag is true, both action items only show a toast.
     */
    private boolean firstNameEmpty;

    private boolean lastNameEmpty;

    /**
     * Link given at construction; decides where closeEditProfileFragment navigates once the screen
     * is left.
     */
    private String redirectMeglink;

    /**
     * Latest known connectivity, set in onResume and by the network-state receiver;
     * saveProfileChanges uploads only while it is true.
     */
    private boolean isConnected;

    private LinearLayout layoutNotConnected;

    /**
     * Action mode started in onCreateView; finishing it is how this screen closes itself, and it
     * becomes null once destroyed.
     */
    private ActionMode actionMode;

    View main_view;

    /**
     * Handles the end of a profile upload. Whatever the result, the progress UI is hidden and the
     * attendee is fetched again, so the form can reload from the server through onResponse.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            progressBar.setVisibility(View.GONE);

            if(intent.getAction().equals("BROADCAST_ATTENDEE_DETAILS_UPDATE_FINISHED")){
                dismissAttendeeDetailsUpdateProgressDialog();

                requestMe(true);

                // the API call has finished, let's see what the result is
                NetworkingConstants.AttendeeDetailsUpdateResult result =
                        (NetworkingConstants.AttendeeDetailsUpdateResult) intent.getSerializableExtra(
                                "BROADCAST_PARAM_RESULT");
                // Succeeded and Invalid both finish the action mode, which leads through
                // onDestroyActionMode to closing the screen; RequestFailed only shows a toast and
                // leaves the form open so the user can try again.
                switch (result) {
                    case Succeeded:
                        Toast.makeText(getActivity(),
                                LocalizationManager.getString("edit_profile_status_message_success"),
                                Toast.LENGTH_SHORT).show();

                        // The local photo copy is deleted once the server has it; the File
                        // reference stays, so later captures and saves reuse the same path.
                        if(profileImageFile != null && profileImageFile.exists()){
                            profileImageFile.delete();
                        }

                        //Remove Action mode
                        removeActionMode();

                        break;
                    // An Invalid result also clears the stored session token before the screen
                    // closes.
                    case Invalid:
                        Toast.makeText(getActivity(),
                                LocalizationManager.getString("edit_profile_error_message_send_failed"),
                                Toast.LENGTH_LONG).show();

                        // reset the session
                        NetworkingManager.getInstance(getActivity()).setSessionToken(null);

                        //Remove Action mode
                        removeActionMode();
                        break;
                    case RequestFailed:
                        Toast.makeText(getActivity(),
                                LocalizationManager.getString("edit_profile_error_message_send_failed"),
                                Toast.LENGTH_LONG).show();
                        break;
                }
            }
        }
    };

    /**
     * Registered for BROADCAST_NETWORK_STATE_CHANGED; it ignores the intent's contents and
     * re-reads the current state from NetworkStateManager.
     */
    private BroadcastReceiver networkStateBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // handle network state changes
            handledNetworkStateChange();
        }
    };

    /**
     * Only MeRequests flagged as triggered by edit profile rebuild the form. Rebuilding calls
     * setText on every field, which fires the text watchers and marks the profile modified, so the
     * modification flag and both empty-name flags are cleared afterwards to make the freshly
     * loaded values count as unchanged.
     */
    @Override
    public void onResponse(Request request, Object response, Response responseCallback) {
        super.onResponse(request, response, responseCallback);

        if(request != null && request instanceof MeRequest){
            progressBar.setVisibility(View.GONE);

            boolean triggeredByEditProfile = ((MeRequest) request).isTriggeredByEditProfile();

            if(triggeredByEditProfile){
                attendee = EventsManager.getInstance().getLoggedAttendee();

                if(attendee != null){
                    initializeAndUpdateViews();

                    setAttendeeDetailsModified(false);
                    firstNameEmpty = false;
                    lastNameEmpty = false;
                }
            }
        }
    }

    /**
     * Hides the spinner for any MeRequest failure; the toast appears only for edit-profile
     * requests, and only while the fragment is attached and running on the main thread, since a
     * Toast needs the UI thread's looper.
     */
    @Override
    public void onErrorResponse(Request request, VolleyError error) {
        super.onErrorResponse(request, error);

        if(request != null && request instanceof MeRequest){
            progressBar.setVisibility(View.GONE);

            boolean triggeredByEditProfile = ((MeRequest)request).isTriggeredByEditProfile();

            if(triggeredByEditProfile && getActivity() != null && Utils.inMainThread()){
                Toast.makeText(getActivity(), LocalizationManager.getString("edit_profile_error_message_fetch_failed"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns a new instance of this fragment.
     *
     * @return The new Edit Profile Fragment instance.
     */
    public static EditProfileFragment newInstance(String redirectMeglink) {
        // Both values are set directly on the new instance; the attendee is the currently cached
        // logged-in attendee and may be replaced once the fetch started in onCreate returns.
        EditProfileFragment fragment = new EditProfileFragment();
        fragment.attendee = EventsManager.getInstance().getLoggedAttendee();
        fragment.redirectMeglink = redirectMeglink;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.nn_edit_profile_layout, container, false);

        // Starting the action mode here gives the screen its done and cancel items; ending it is
        // what closes the fragment.
        actionMode = getActivity().startActionMode(this);

        layoutNotConnected = (LinearLayout) rootView.findViewById(R.id.layout_not_connected);
        TextView txtVwNotConnected = (TextView)layoutNotConnected.findViewById(R.id.txt_not_connected);
        txtVwNotConnected.setText(LocalizationManager.getString("no_internet_connection"));

        sectionLayout = (ViewGroup) rootView.findViewById(R.id.section_layout);
        main_view = rootView.findViewById(R.id.main_edit_profile_layout);
        // Touches on the form background hide the soft keyboard through onTouch.
        main_view.setOnTouchListener(this);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        // The form is first built from whatever attendee is cached now and is rebuilt when the
        // fetch from onCreate answers.
        initializeAndUpdateViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        hideNavigationUI();
        registerBroadcastReceivers();

        // Any state other than Offline counts as connected here, whereas handledNetworkStateChange
        // reacts only to Online and Offline.
        if (NetworkStateManager.getInstance().getCurrentNetworkState() == NetworkStateManager.NetworkState.Offline) {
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
        // getView is null when the view was never created or is already gone, so the keyboard is
        // hidden only when a window token is available.
        if(getView() != null){
            Utils.hideKeyBoard(getActivity(), getView().getWindowToken());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Receivers live from the first onResume until here, so upload results still arrive while
        // the fragment is paused.
        unregisterBroadcastReceivers();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The navigation drawer is locked closed for the whole edit session and unlocked again in
        // closeEditProfileFragment; the lookup may return null when the host layout has no drawer.
        DrawerLayout mDrawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        if(mDrawer != null){
            mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        // The fetch starts before the view exists and its response is applied in onResponse; the
        // photo file is prepared so a camera capture has a path to write to.
        fetchAttendeeDetails();
        createProfileImageFile();
    }

    @Override
    public void updateFragment() {
        // Nothing TODO
    }

    @Override
    public void onClick(View v) {
        // Only the add-photo button is wired to this listener.
        switch (v.getId()){
            case R.id.btn_add_photo:
                imagePickerDialog();
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false leaves the event unconsumed, so the touched view still handles it
        // normally.
        Utils.hideKeyBoard(getActivity(), view.getWindowToken());
        return false;
    }

    /**
     * Results other than RESULT_OK, such as a cancelled picker or crop, change nothing. A gallery
     * or camera result first tries to start the crop activity, whose result arrives later as
     * PIC_CROP; only when no crop could be started is a bitmap taken at once. Any bitmap obtained
     * is scaled to 512 pixels on its longer side, written to profileImageFile and shown.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        if(resultCode == Activity.RESULT_OK) {
            Bitmap bitmap = null;
            if(requestCode == GALLERY_IMAGE_PICKER_SELECT){
                attendeeDetailImageModified = true;

                // performGalleryImageCrop returns false only when starting the crop intent throws,
                // for example when no activity handles it.
                boolean cropPerformed = performGalleryImageCrop(data);

                if(!cropPerformed){
                    // if cropPerformed failed, use the default bitmap
                    bitmap = getBitmapFromGalleryData(data);
                }
            }else if(requestCode == CAMERA_IMAGE_PICKER_SELECT){
                attendeeDetailImageModified = true;

                // The camera wrote its full image into profileImageFile through EXTRA_OUTPUT, and
                // the crop reads that file.
                boolean cropLaunched = performCameraImageCrop();

                if(!cropLaunched){
                    // Without a crop, the thumbnail in the result's data extra is used first;
                    // otherwise the full image the camera saved to profileImageFile is decoded.
                    if(data != null && data.getExtras() != null){
                        bitmap = (Bitmap)data.getExtras().get("data");
                    } else if(profileImageFile != null){
                        bitmap = BitmapFactoryInstrumentation.decodeFile(profileImageFile.getAbsolutePath());
                    }
                }

            }else if(requestCode == PIC_CROP){

                // A crop activity returns either the cropped bitmap in the data extra or, with no
                // extras, a file URI whose path is decoded; a decode failure just leaves bitmap
                // null.
                if(data != null){
                    Bundle extras = data.getExtras();

                    if(extras == null){
                        try {
                            bitmap = BitmapFactoryInstrumentation.decodeFile(data.getData().getPath());
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    } else {
                        bitmap = extras.getParcelable("data");
                    }
                }

                // The temp output from getTempFileUri is removed after every successful crop
                // result, whether or not a bitmap was obtained.
                if(cropTempFile != null){
                    cropTempFile.delete();
                    cropTempFile = null;
                }
            }

            // Saving the resized bitmap before showing it means the upload sends the same
            // 512-pixel image that is displayed.
            if(bitmap != null){
                Bitmap resized_bitmap = resizeImage(bitmap);
                saveBitmapToFile(resized_bitmap);
                displayImage(resized_bitmap);
            }
        }
    }

    /**
     * Initialize and update Edit Profile Views
     *
     */
    private void initializeAndUpdateViews() {
        // Clearing the container first matters because every section view is inserted at index 0;
        // without it, a refresh would stack a second copy of the form above the first.
        sectionLayout.removeAllViews();
        configureProfileImage();

        btnAddPhoto = (Button)rootView.findViewById(R.id.btn_add_photo);
        btnAddPhoto.setOnClickListener(this);
        btnAddPhoto.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
        btnAddPhoto.setTextColor(ColorUtils.getMatchingForegroundColorForBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor()));
        btnAddPhoto.setText(LocalizationManager.getString("edit_profile_add_photo"));
        // A failure while building sections leaves a partly built form and shows a generic
        // request-failed toast instead of propagating.
        try {
            addEditProfileSectionViews();
        } catch (Exception e) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), LocalizationManager.getString("error_message_request_failed"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Initializes and adds the views for the different Edit Profile sections (including the headers).
     *
     */
    private void addEditProfileSectionViews() throws Exception {
        // create the views in reverse order because they are added with addView(0)

        // 1. social networks
        addSectionView(EditProfileSection.LINKEDIN, LocalizationManager.getString("edit_profile_linkedin"), false, 1, InputType.TYPE_CLASS_TEXT);
        addSectionView(EditProfileSection.XING, LocalizationManager.getString("edit_profile_xing"), false, 1, InputType.TYPE_CLASS_TEXT);
        addSectionView(EditProfileSection.TWITTER, LocalizationManager.getString("edit_profile_twitter"), false, 1, InputType.TYPE_CLASS_TEXT);
        // Each header is inserted after its fields, so it lands above them: LINKEDIN, XING,
        // TWITTER, then the header at index 0 show as header, TWITTER, XING, LINKEDIN. The number
        // is the group's position from the top (0 personal, 1 contact, 2 social), used for header
        // shading.
        addHeaderView(LocalizationManager.getString("edit_profile_social_networks"), 2);

        // 2. contact details (including the websites section)
        addWebsitesSectionView();
        addSectionView(EditProfileSection.EMAIL, LocalizationManager.getString("edit_profile_email"), false, 1, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        addSectionView(EditProfileSection.PHONE, LocalizationManager.getString("edit_profile_phone"), false, 1, InputType.TYPE_CLASS_PHONE);
        addHeaderView(LocalizationManager.getString("edit_profile_contact_details"), 1);

        // 3. personal information
        addSectionView(EditProfileSection.ABOUT_MY_COMPANY, LocalizationManager.getString("edit_profile_about_my_company"), true, 3, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // The two about fields get three lines, multi-line input and a characters-left counter.
        addSectionView(EditProfileSection.ABOUT_ME, LocalizationManager.getString("edit_profile_about_me"), true, 3, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        addSectionView(EditProfileSection.POSITION, LocalizationManager.getString("edit_profile_position"), false, 1, InputType.TYPE_CLASS_TEXT);
        addSectionView(EditProfileSection.COMPANY, LocalizationManager.getString("edit_profile_company"), false, 1, InputType.TYPE_CLASS_TEXT);
        // The asterisk in the hint marks the two required fields; their helper line shows the
        // required-field text instead of a count.
        addSectionView(EditProfileSection.LAST_NAME, LocalizationManager.getString("edit_profile_last_name")+" *", true, 1, InputType.TYPE_CLASS_TEXT);
        addSectionView(EditProfileSection.FIRST_NAME,LocalizationManager.getString("edit_profile_first_name")+" *", true, 1, InputType.TYPE_CLASS_TEXT);
        addSectionView(EditProfileSection.TITLE, LocalizationManager.getString("edit_profile_title"), false, 1, InputType.TYPE_CLASS_TEXT);
        addHeaderView(LocalizationManager.getString("edit_profile_personal_information"), 0);
    }

    /**
     * inflate a Header view
     *
     */
    private void addHeaderView(String headerTxt, int position) throws Exception{
        // Inflated with a null parent, so layout params are supplied explicitly when the header is
        // inserted at index 0 below.
        LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.nn_edit_profile_header, null);

        RelativeLayout layoutGroup = (RelativeLayout) view.findViewById(R.id.layoutGroup);
        MegTextView txtVwGroupTitle = (MegTextView) view.findViewById(R.id.txt_vw_group_title);
        ImageView imgVwGroupSeparator = (ImageView) view.findViewById(R.id.img_vw_group_separator);

        // configure row background
        int alpha = 255;
        // With shading enabled, the background alpha depends on the group position and the
        // separator line is hidden; otherwise the background stays fully opaque at alpha 255 and
        // the separator is shown.
        if (CurrentEventConfigurationProvider.isSectionHeaderShadingEnabled()) {
            // Shaded row backgrounds
            alpha = ColorUtils.getGroupBackgroundAlpha(position, 0);
            imgVwGroupSeparator.setVisibility(View.GONE);
        } else {
            // Separator line
            imgVwGroupSeparator.setVisibility(View.VISIBLE);
        }

        layoutGroup.setBackgroundDrawable(ColorUtils.getGroupBackground(alpha));

        txtVwGroupTitle.setText(headerTxt);
        // Title text uses a foreground color matched to the event's primary color.
        txtVwGroupTitle.setTextColor(ColorUtils.getMatchingForegroundColorForBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor()));

        sectionLayout.addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Add a section view for a specific Edit Profile Section, sets a TextChangedListener to keep track modifications
     *
     * @param section - the specific Edit Profile Section
     * @param titleText - the title which specifies the Edit Profile Section name
     * @param charactersLeftEnabled - specifies if the characters left should be displayed
     * @param editTextLines - the number of lines the Edit Profile EditText should show
     * @param inputType - the input type for the Edit Profile EditText
     */
    private void addSectionView(EditProfileSection section, String titleText, boolean charactersLeftEnabled,
                                int editTextLines, int inputType) throws Exception {
        // get the section view
        if (getActivity() == null) return;
        // Addition is skipped while detached, because inflation needs the activity. The section
        // enum is stored as the tag on both the row and its EditText; MyTextWatcher and
        // setEditTextCharactersLeftOrRequiredText read it back to pick the map key and helper
        // text.
        View sectionView = View.inflate(getActivity(), R.layout.nn_edit_profile_section_layout, null);
        sectionView.setTag(section);

        EditText editTitle = (EditText) sectionView.findViewById(R.id.editTitle);
        editTitle.setLines(editTextLines);
        editTitle.setTag(section);
        // The watcher is attached before setText, so filling in the stored value already writes to
        // the map and raises the modified flag.
        editTitle.addTextChangedListener(new MyTextWatcher(sectionView));
        editTitle.setInputType(inputType);

        TextInputLayout editTitleLayout = (TextInputLayout) sectionView.findViewById(R.id.editTitleLayout);
        editTitleLayout.setHint(titleText);

        // This call also records the attendee's value in the map, so untouched fields are still
        // sent on save.
        String editTextString = getEditTextString(section);

        if (!TextUtils.isEmpty(editTextString)) {
            // Stored values are rendered from HTML; the watcher then stores the rendered text in
            // the map, replacing the raw value getEditTextString put there.
            editTitle.setText(Html.fromHtml(editTextString));
        }

        if (charactersLeftEnabled) {
            // The first count uses the stored string's length; afterwards the watcher passes the
            // edited text's length.
            setEditTextCharactersLeftOrRequiredText(sectionView,
                    editTextString != null ? editTextString.length() : 0);
        }

        sectionLayout.addView(sectionView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Add the special Websites section view - as there can be up to 3 websites edit texts, 3 EditText
     * views only should be initialized
     */
    private void addWebsitesSectionView() {
        // get the view for the whole websites section
        View sectionView = View.inflate(getActivity(), R.layout.nn_edit_profile_websites_section_layout, null);

        int webInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;

        // The list always has three entries, empty where the attendee has fewer websites, so the
        // get(0), get(1) and get(2) calls below always find a slot.
        ArrayList<String> websitesEditTextList = getWebsitesEditTextArray();

        // for the web sites array, add first element to first editText view, second element to second editText view,
        // third element to third editText view, second editText view and third editText view can be empty

        /* Website edit text - 1 */
        EditText editTitle = (EditText) sectionView.findViewById(R.id.editTitle1);
        editTitle.setLines(1);
        editTitle.setTag(EditProfileSection.WEBSITE1);
        // Unlike addSectionView, the watcher here is bound to the EditText itself, which carries
        // the WEBSITE tag; websites get no helper text.
        editTitle.addTextChangedListener(new MyTextWatcher(editTitle));
        editTitle.setText(websitesEditTextList.get(0));
        editTitle.setInputType(webInputType);

        TextInputLayout editTitle1Layout = (TextInputLayout) sectionView.findViewById(R.id.editTitle1Layout);
        editTitle1Layout.setHint(LocalizationManager.getString("edit_profile_website_hint"));

        // Each website slot gets a map entry here, so all three values reach
        // getModifiedAttendeeFromInputs.
        if (editProfileSectionsTextHashtable != null) {
            editProfileSectionsTextHashtable.put(EditProfileSection.WEBSITE1, websitesEditTextList.get(0));
        }

        /* Website edit text - 2 */
        EditText editTitle2 = (EditText) sectionView.findViewById(R.id.editTitle2);
        editTitle2.setLines(1);
        editTitle2.setTag(EditProfileSection.WEBSITE2);
        editTitle2.addTextChangedListener(new MyTextWatcher(editTitle2));
        editTitle2.setText(websitesEditTextList.get(1));
        editTitle2.setInputType(webInputType);

        TextInputLayout editTitle2Layout = (TextInputLayout) sectionView.findViewById(R.id.editTitle2Layout);
        editTitle2Layout.setHint(LocalizationManager.getString("edit_profile_website_hint"));

        if (editProfileSectionsTextHashtable != null) {
            editProfileSectionsTextHashtable.put(EditProfileSection.WEBSITE2, websitesEditTextList.get(1));
        }

        /* Website edit text - 3 */
        EditText editTitle3 = (EditText) sectionView.findViewById(R.id.editTitle3);
        editTitle3.setLines(1);
        editTitle3.setTag(EditProfileSection.WEBSITE3);
        editTitle3.addTextChangedListener(new MyTextWatcher(editTitle3));
        editTitle3.setText(websitesEditTextList.get(2));
        editTitle3.setInputType(webInputType);

        TextInputLayout editTitle3Layout = (TextInputLayout) sectionView.findViewById(R.id.editTitle3Layout);
        editTitle3Layout.setHint(LocalizationManager.getString("edit_profile_website_hint"));

        if (editProfileSectionsTextHashtable != null) {
            editProfileSectionsTextHashtable.put(EditProfileSection.WEBSITE3, websitesEditTextList.get(2));
        }

        sectionLayout.addView(sectionView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Get the String for a particular Edit Profile Section from the attendee and store it in the hashtable
     *
     * @param section - the specific Edit Profile Section for which the String value is retrieved
     */
    private String getEditTextString(EditProfileSection section){
        // Starts from empty text, so with no attendee every field maps to empty text; with an
        // attendee the getter's value is used as is, which may be null. WEBSITE sections fall to
        // default and keep empty text here, because addWebsitesSectionView fills them.
        String editTextString = "";
        if(attendee != null){
            switch (section){
                case TITLE:
                    editTextString = attendee.getTitle();
                    break;
                case FIRST_NAME:
                    editTextString = attendee.getFirstName();
                    break;
                case LAST_NAME:
                    editTextString = attendee.getLastName();
                    break;
                case FULL_NAME:
                    editTextString = attendee.getFullName();
                    break;
                case COMPANY:
                    editTextString = attendee.getCompany();
                    break;
                case POSITION:
                    editTextString = attendee.getPosition();
                    break;
                case ABOUT_ME:
                    editTextString = attendee.getAboutMe();
                    break;
                case ABOUT_MY_COMPANY:
                    editTextString = attendee.getAboutMyCompany();
                    break;
                case PHONE:
                    editTextString = attendee.getPhone();
                    break;
                case EMAIL:
                    editTextString = attendee.getEmail();
                    break;
                case TWITTER:
                    editTextString = attendee.getTwitter();
                    break;
                case XING:
                    editTextString = attendee.getXing();
                    break;
                case LINKEDIN:
                    editTextString = attendee.getLinkedIn();
                    break;
                default:
                    break;
            }
        }

        // put the text to the hashtable
        if(editProfileSectionsTextHashtable != null){
            // Recording the value even when unchanged gives every displayed section a map key,
            // which getModifiedAttendeeFromInputs relies on to send it.
            editProfileSectionsTextHashtable.put(section, editTextString);
        }

        return editTextString;
    }

    /**
     * Get the array list of all websites entries, if there are less than 3 websites entries
     * for the logged in attendee, add empty entries for the remaining items
     */
    private ArrayList<String> getWebsitesEditTextArray() {

        // Example: an attendee with sites [a, b] gives [a, b, empty]; with no attendee or a null
        // list, three empty entries. Each attendee entry replaces the slot at the same index
        // through remove then add, which keeps the size at three.
        ArrayList<String> websitesEditTextList = new ArrayList<String>();

        websitesEditTextList.add(0, "");
        websitesEditTextList.add(1, "");
        websitesEditTextList.add(2, "");

        if (attendee != null) {
            ArrayList<String> list = attendee.getWebSites();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    websitesEditTextList.remove(i);
                    websitesEditTextList.add(i, list.get(i));
                }
            }
        }

        return websitesEditTextList;
    }

    /**
     * Set the character left text view depending on the EditText views tag
     *
     * @param view - the specific view for the particular section
     * @param limit - the string length of the EditText content
     */
    private void setEditTextCharactersLeftOrRequiredText(View view, int limit) {
        // Hidden first, so sections other than the four handled below show no helper text. The
        // about fields show 500 minus the length, e.g. 120 characters gives 380 characters left;
        // the name fields show the required-field note.
        TextView txtEditCharsLeft = (TextView) view.findViewById(R.id.txtEditCharsLeft);
        txtEditCharsLeft.setVisibility(View.GONE);

        EditProfileSection tag = (EditProfileSection) view.getTag();
        switch (tag) {
            case ABOUT_ME:
            case ABOUT_MY_COMPANY:
                txtEditCharsLeft.setVisibility(View.VISIBLE);

                String charsLeft = String.valueOf(500 - limit);
                txtEditCharsLeft.setText(charsLeft + " " + LocalizationManager.getString("characters_left"));

                break;
            case FIRST_NAME:
            case LAST_NAME:
                txtEditCharsLeft.setVisibility(View.VISIBLE);
                txtEditCharsLeft.setText("* " + LocalizationManager.getString("edit_profile_field_required"));
        }
    }

    /**
     * Finishing the mode triggers onDestroyActionMode, which closes the screen when the fragment
     * is resumed; nothing happens once the mode has ended and the field is null.
     */
    private void removeActionMode(){
        if(actionMode != null){
            actionMode.finish();
        }
    }

    /**
     * Closes the Edit Profile Fragment and redirects to whatever screen necessary
     *
     */
    private void closeEditProfileFragment() {
        // Undoes the drawer lock from onCreate, and hides the keyboard only while an input method
        // is accepting text.
        DrawerLayout mDrawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        // check if the keyboard is still opened
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText())
            Utils.hideKeyBoard(getActivity(), rootView.getWindowToken());

        FragmentActivity activity = getActivity();
        // The editor is removed from the networking stack first, so getLastFragmentFromStack below
        // sees the screen beneath it.
        FragmentUtils.removeLastNetworkingFragmentFromStack(activity);

        // Meetings enabled plus a link opens the availability screen for that link; a link alone
        // goes to the networking launcher; with no link, My Profile opens unless the screen now on
        // top is an attendee detail view, which is left in place.
        if(CurrentEventConfigurationProvider.isNetworkingMeetingsEnabled() && !TextUtils.isEmpty(redirectMeglink)){
            // open the Availability screen
            FragmentUtils.openAvailabilityScreen(activity, redirectMeglink);

        }else if(!TextUtils.isEmpty(redirectMeglink)){
            // open the networking screen for the redirect link
            FragmentLauncher.handleNetworkingFragment(activity, redirectMeglink, redirectMeglink, "", false);

        }else {
            boolean isAttendeeDetailFragment = false;

            BaseFragment lastFragment = FragmentUtils.getLastFragmentFromStack(activity);
            if(lastFragment != null){
                if(lastFragment instanceof AttendeeDetailViewFragment){
                    isAttendeeDetailFragment = true;
                }
            }

            if(!isAttendeeDetailFragment){
                // open the My Profile Fragment
                FragmentUtils.openMyProfileScreen(activity);
            }
        }
    }

    /**
     * Save Profile Changes to the server
     *
     */
    private void saveProfileChanges(){
        // Online, the map is turned into an Attendee and sent with the photo file and the
        // image-changed flag, and the outcome returns through broadcastReceiver. Offline, nothing
        // is sent: a toast and a dialog appear, and the dialog's OK finishes the action mode,
        // closing the screen without the edits.
        if(isConnected){
            // initiate a request with the updated fields (update the Attendee)
            Attendee modifiedAttendee = getModifiedAttendeeFromInputs();

            // update the Attendee Details on the server
            sendAttendeeDetailsUpdateToServer(modifiedAttendee, profileImageFile, isAttendeeDetailImageModified(), false);
        } else {
            Toast.makeText(getActivity(),
                    LocalizationManager.getString("attendee_update_failed"),
                    Toast.LENGTH_SHORT).show();

            showNoInternetConnectionDialog();
        }
    }

    /**
     * Shows an AlertDialog notifying the user that profile has been modified and asking for confirmation to save or not
     * the profile changes
     *
     */
    private void showSaveProfileChangesConfirmationDialog(){

        // Save runs the normal save path, which closes the screen only when the upload result
        // arrives; Discard finishes the action mode at once, dropping the edits.
        if (getActivity() == null)
            return;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        AlertDialog dialog = alertDialogBuilder.setMessage(LocalizationManager.getString("save_before_exit"))
                .setPositiveButton(LocalizationManager.getString("save"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveProfileChanges();
                    }
                })
                .setNegativeButton(LocalizationManager.getString("discard"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Remove Action mode
                        removeActionMode();
                    }
                }).create();

        if(dialog != null) {
            // Showing is skipped while the activity is finishing, since its window can no longer
            // host the dialog.
            if(!dialog.isShowing() && !getActivity().isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Shows an AlertDialog notifying the user that no internet connection is available and his profile changes
     * were not saved
     *
     */
    private void showNoInternetConnectionDialog(){

        // Only reached from the offline branch of saveProfileChanges; its OK button is what closes
        // the screen in that case.
        if (getActivity() == null)
            return;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        AlertDialog dialog = alertDialogBuilder.setTitle(LocalizationManager.getString("no_internet_connection"))
                .setMessage(LocalizationManager.getString("profile_changes_not_saved"))
                .setPositiveButton(LocalizationManager.getString("ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeActionMode();
                    }
                })
                .create();

        if(dialog != null) {
            if(!dialog.isShowing() && !getActivity().isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Check if any of the fields specified within the Edit Profile Fragment have changed
     *
     */
    private boolean isAttendeeDetailModified(){
        return attendeeDetailsModified;
    }

    private void setAttendeeDetailsModified(boolean attendeeDetailsModified){
        this.attendeeDetailsModified = attendeeDetailsModified;
    }

    /**
     * Check if the profile image has changed or not
     *
     */
    private boolean isAttendeeDetailImageModified(){
        return attendeeDetailImageModified;
    }

    /**
     * Check if the First Name or Last name fields are empty
     *
     */
    private boolean isFirstNameOrLastNameEmpty(){
        return (firstNameEmpty || lastNameEmpty);
    }

    /**
     * Retrieves the modified {@code Attendee} object from the input fields on the Edit Profile Fragment
     *
     */
    private Attendee getModifiedAttendeeFromInputs(){
        // The map is set by its initializer and never reassigned, so the null branch does not
        // occur in the code here.
        Attendee modifiedAttendee = null;

        if(editProfileSectionsTextHashtable != null){

            // get the modified Attendee fields
            Set<EditProfileSection> profileSections = new TreeSet<EditProfileSection>(editProfileSectionsTextHashtable.keySet());

            String title = null,fullName = null,firstName = null,lastName = null,company = null,
                    position = null,aboutMe = null,aboutMyCompany = null,phone = null,email = null,
                    xing = null,linkedInd = null,twitter = null;

            // All three website slots are added, empty ones included; e.g. one site gives [a,
            // empty, empty].
            ArrayList<String> webSites = new ArrayList<String>();

            for (EditProfileSection section : profileSections) {
                switch (section){
                    case TITLE:
                        title = editProfileSectionsTextHashtable.get(EditProfileSection.TITLE);
                        break;
                    case FIRST_NAME:
                        firstName = editProfileSectionsTextHashtable.get(EditProfileSection.FIRST_NAME);
                        if(TextUtils.isEmpty(firstName)){
                            // The empty-name flags are derived again from the map, so they agree
                            // with what is being sent.
                            firstNameEmpty = true;
                        } else {
                            firstNameEmpty = false;
                        }
                        break;
                    case LAST_NAME:
                        lastName = editProfileSectionsTextHashtable.get(EditProfileSection.LAST_NAME);
                        if(TextUtils.isEmpty(lastName)){
                            lastNameEmpty = true;
                        } else {
                            lastNameEmpty = false;
                        }
                        break;
                    case COMPANY:
                        company = editProfileSectionsTextHashtable.get(EditProfileSection.COMPANY);
                        break;
                    case POSITION:
                        position = editProfileSectionsTextHashtable.get(EditProfileSection.POSITION);
                        break;
                    case ABOUT_ME:
                        aboutMe = editProfileSectionsTextHashtable.get(EditProfileSection.ABOUT_ME);
                        break;
                    case ABOUT_MY_COMPANY:
                        aboutMyCompany = editProfileSectionsTextHashtable.get(EditProfileSection.ABOUT_MY_COMPANY);
                        break;
                    case PHONE:
                        phone = editProfileSectionsTextHashtable.get(EditProfileSection.PHONE);
                        break;
                    case EMAIL:
                        email = editProfileSectionsTextHashtable.get(EditProfileSection.EMAIL);
                        break;
                    case TWITTER:
                        twitter = editProfileSectionsTextHashtable.get(EditProfileSection.TWITTER);
                        break;
                    case XING:
                        xing = editProfileSectionsTextHashtable.get(EditProfileSection.XING);
                        break;
                    case LINKEDIN:
                        linkedInd = editProfileSectionsTextHashtable.get(EditProfileSection.LINKEDIN);
                        break;
                    case WEBSITE1:
                    case WEBSITE2:
                    case WEBSITE3:
                        webSites.add(editProfileSectionsTextHashtable.get(section));
                        break;
                }

                // Checked after every section; once both names are known, the full name is their
                // concatenation, e.g. Ada and Lovelace give Ada Lovelace. An empty last name still
                // counts and gives Ada followed by a space.
                if(firstName != null && lastName != null){
                    fullName = firstName.concat(" ").concat(lastName);
                }
            }

            // Identity, URLs, etag, opt-out state, image URLs and tags come from the loaded
            // attendee; only the text fields come from the form, and sections without a map key
            // stay null.
            modifiedAttendee = new Attendee(attendee.getUuid(),title,fullName,firstName,lastName,company,position,
                    attendee.getUrl(),attendee.getTableImageUrl(),attendee.getEtag(),attendee.isOptedOut(),
                    attendee.getImageUrl(),attendee.getDetailImageUrl(),aboutMe,aboutMyCompany,phone,email,
                    webSites,twitter,xing,linkedInd,attendee.getTags());
        }
        return modifiedAttendee;
    }

    /**
     * Fetches the {@code Attendee} details from the server
     *
     */
    private void fetchAttendeeDetails() {
        // The toast tells the user a fetch is running; the answer is handled in onResponse or
        // onErrorResponse.
        Toast.makeText(getActivity(), LocalizationManager.getString("edit_profile_status_message_fetching"), Toast.LENGTH_SHORT).show();
        requestMe(true);
    }

    /**
     * Handles changes in network connection state (shows or hides the 'You are not connected' message)
     *
     */
    private void handledNetworkStateChange() {

        // Only Online and Offline change the banner and flag; any other state leaves them as they
        // were.
        NetworkStateManager.NetworkState currentNetworkState = NetworkStateManager.getInstance().getCurrentNetworkState();

        if (currentNetworkState == NetworkStateManager.NetworkState.Online) {
            layoutNotConnected.setVisibility(View.GONE);
            isConnected = true;
        }
        else if (currentNetworkState == NetworkStateManager.NetworkState.Offline) {
            layoutNotConnected.setVisibility(View.VISIBLE);
            isConnected = false;
        }
    }

    /**
     * Download the network profile image and set it to the Network Image View
     *
     */
    private void configureProfileImage(){
        // Runs on every rebuild and passes the attendee's detail image URL and initials to the
        // placeholder helper; both are null with no attendee, and nothing is loaded when no Volley
        // queue is available.
        imgVwIcon = (NetworkImageView) rootView.findViewById(R.id.image);

        imgVwIcon.setVisibility(View.VISIBLE);

        String attendeeDetailImageUrl = null, attendeeInitials = null;

        if(attendee != null){
            attendeeDetailImageUrl = attendee.getDetailImageUrl();
            attendeeInitials = attendee.getInitials();
        }

        if(getVolleyNetworkQueue() != null){
            Utils.setupItemImageUrlWithPlaceHolder(getVolleyNetworkQueue().getImageLoader(), imgVwIcon,
                    attendeeInitials, attendeeDetailImageUrl, 42);
        }
    }

    /**
     * Retrieves a {@link Bitmap} object from the Data received after selecting an Image from the Gallery
     *
     * @param data - the Data from the Gallery Intent
     */
    private Bitmap getBitmapFromGalleryData(Intent data){

        Uri selectedImage = data.getData();
        Bitmap bitmap;

    /*
     * Images from "com.google" providers are read through a file descriptor instead of
     * querying the media store for the file path
     */
        if(selectedImage.toString().contains("com.google")){

            try {
                // The descriptor is decoded at full size, without the downsampling used for
                // path-based images; any failure yields null.
                ParcelFileDescriptor parcelFileDescriptor = getActivity().getContentResolver().openFileDescriptor(selectedImage, "r");
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                bitmap = BitmapFactoryInstrumentation.decodeFileDescriptor(fileDescriptor);

                parcelFileDescriptor.close();
            } catch (Exception e) {
                e.printStackTrace();
                bitmap = null;
            }

        } else {
            // Other URIs are resolved to a file path through the MediaStore DATA column, then
            // decoded downsampled to the image view's size.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);

            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();

            bitmap = getImageProfileBitmapFromFilePath(picturePath);
        }
        return bitmap;
    }

    private Bitmap getImageProfileBitmapFromFilePath(String imagePath){

       // Decodes twice: first with inJustDecodeBounds to read only the dimensions, then for real
       // with a sample size from integer division. Example: a 3000x2000 photo and a 300x300 view
       // give min(10, 6) = 6. A result of 1 or less decodes at full size. The view must already be
       // laid out, since its width and height are the divisors.
       int targetW = imgVwIcon.getWidth();
       int targetH = imgVwIcon.getHeight();

       BitmapFactory.Options bmOptions = new BitmapFactory.Options();
       bmOptions.inJustDecodeBounds = true;
       BitmapFactoryInstrumentation.decodeFile(imagePath, bmOptions);
       int photoW = bmOptions.outWidth;
       int photoH = bmOptions.outHeight;

       int scaleFactor = Math.min(photoW/targetW, photoH/targetH);

       bmOptions.inJustDecodeBounds = false;
       bmOptions.inSampleSize = scaleFactor;
       bmOptions.inPurgeable = true;

       Bitmap bitmap = BitmapFactoryInstrumentation.decodeFile(imagePath, bmOptions);
       return bitmap;
    }

    /**
     * Set the image from Gallery/Camera to the Network Image View
     *
     * @param imageBitmap - the image obtained from the gallery/camera data
     */
    private void displayImage(Bitmap imageBitmap){

        // The default drawable, bitmap and background are cleared before the new image is set.
        // Passing null, as the delete option does, gives the helper no bitmap, only the initials.
        imgVwIcon.setDefaultImageDrawable(null);
        imgVwIcon.setImageBitmap(null);
        imgVwIcon.setBackgroundDrawable(null);

        Utils.setupItemImageBitmapWithPlaceHolder(imageBitmap, imgVwIcon, attendee.getInitials(), 42);
    }

    /**
     * Shows an Image picker dialog for the user to pick an image from the Gallery or to take a picture with the Camera
     */
    private void imagePickerDialog(){

        // Option positions matter: 0 camera, 1 gallery, 2 delete, matched by index in the switch
        // below.
        final String[] pictureOptions = {
                LocalizationManager.getString("edit_profile_take_photo"),
                LocalizationManager.getString("edit_profile_gallery"),
                LocalizationManager.getString("edit_profile_delete")
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(LocalizationManager.getString("image_picker_choose"))
                .setNegativeButton(LocalizationManager.getString("cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setItems(pictureOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                cameraIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                                // A null file, left by the delete option or a failed save, is
                                // recreated so the camera has somewhere to write its full-size
                                // image.
                                if (profileImageFile == null) {
                                    createProfileImageFile();
                                }
                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(profileImageFile));
                                cameraIntent.putExtra("return-data", true);
                                startActivityForResult(cameraIntent, CAMERA_IMAGE_PICKER_SELECT);
                                break;

                            case 1:
                                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(galleryIntent, GALLERY_IMAGE_PICKER_SELECT);
                                break;

                            case 2:
                                // Removing the photo clears the file reference and marks the image
                                // changed, so the next save sends the update with a null file.
                                profileImageFile = null;
                                displayImage(null);
                                attendeeDetailImageModified = true;
                        }
                    }
                });
        builder.show();
    }

    /**
     * Creates, if not already existent, the file where the modified profile image will be saved for later
     * upload to the server
     */
    private void createProfileImageFile(){

        try {
            // mkdirs does nothing when the folder exists, and an existing file is kept, so an
            // earlier saved photo survives; any exception is only printed.
            File dir = new File(MultiEventsApplication.getInstance().getExternalEventAssetsStoragePath() + "/");

            dir.mkdirs();

            profileImageFile = new File(MultiEventsApplication.getInstance().getExternalEventAssetsStoragePath(),
                    EDIT_PROFILE_IMAGE_FILENAME);

            if (!profileImageFile.exists()) {
                profileImageFile.createNewFile();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Verify if the profile image file has been created or not
     */
    private boolean isProfileImageFileCreated(){
        boolean fileCreated = false;

        try {
            // Side effect: profileImageFile is re-pointed at the fixed path, so a save after the
            // delete option writes there again. Returns false, and nothing is saved, when the file
            // does not exist.
            profileImageFile = new File(MultiEventsApplication.getInstance().getExternalEventAssetsStoragePath(),
                    EDIT_PROFILE_IMAGE_FILENAME);
            fileCreated = profileImageFile.exists();
        } catch (Exception e){}

        return fileCreated;
    }

    /**
     * Save a bitmap to the profile image file
     *
     * @param imageBitmap - the {@code Bitmap} object that will be saved to the profile image file
     */
    private void saveBitmapToFile(Bitmap imageBitmap){

        OutputStream fOut = null;

        try {
            if(isProfileImageFileCreated()){
                fOut = new FileOutputStream(profileImageFile);
                // JPEG at quality 80 overwrites the file the upload sends; insertImage then also
                // copies it into the device's media store.
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);

                MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), profileImageFile.getAbsolutePath(),
                        profileImageFile.getName(), profileImageFile.getName());
            }

        } catch (Exception e){
            e.printStackTrace();
            // On any failure the reference is dropped, so a partly written file is not handed to
            // sendAttendeeDetailsUpdateToServer.
            profileImageFile = null;

        } finally {
            if(fOut != null){
                try {
                    fOut.flush();
                    fOut.close();
                } catch (IOException e) {
                    profileImageFile = null;
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Queries for activities that handle the crop action with an image type and, if any exist,
     * targets the first one explicitly, asking for a square 150x150 result. Returns false when
     * none exist or launching throws, and onActivityResult then uses the uncropped camera image.
     */
    private boolean performCameraImageCrop() {
        boolean cropLaunched = false;

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");

        List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, 0);

        int size = list.size();

        if (size == 0) {
            Toast.makeText(getActivity(), LocalizationManager.getString("edit_profile_crop_not_supported"), Toast.LENGTH_SHORT).show();

        } else {

            try {
                intent.setData(Uri.fromFile(profileImageFile));
                intent.putExtra("crop", true);
                intent.putExtra("outputX", 150);
                intent.putExtra("outputY", 150);
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("scale", true);
                intent.putExtra("return-data", true);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempFileUri());
                intent.putExtra("outputFormat", "JPG");

                ResolveInfo res = list.get(0);
                intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

                startActivityForResult(intent, PIC_CROP);

                cropLaunched = true;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return cropLaunched;
    }

    /**
     * Unlike the camera path, no activity lookup is done; the intent is started directly, and an
     * exception from startActivityForResult is what signals that cropping is unavailable.
     */
    private boolean performGalleryImageCrop(Intent data) {

        boolean cropPerformed = true;

        try {
            Uri selectedImage = data.getData();

            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(selectedImage, "image/*");
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", 150);
            cropIntent.putExtra("outputY", 150);
            cropIntent.putExtra("return-data", true);
            cropIntent.putExtra("scale", true);
            cropIntent.putExtra("scaleUpIfNeeded", true);
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, getTempFileUri());
            cropIntent.putExtra("outputFormat", "JPG");

            startActivityForResult(cropIntent, PIC_CROP);

        } catch(Exception e){
            e.printStackTrace();
            Toast.makeText(getActivity(), LocalizationManager.getString("edit_profile_crop_not_supported"), Toast.LENGTH_SHORT).show();
            cropPerformed = false;
        }

        return cropPerformed;
    }

    /**
     * Scales the longer side to 512 and keeps the aspect ratio, truncating the shorter side.
     * Example: 1200x800 gives width 512 and height (int)(512 * 0.6667) = 341; 600x900 gives
     * 341x512; a square gives 512x512. Smaller images are scaled up the same way.
     */
    public Bitmap resizeImage(Bitmap bitmap){

        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        int newWidth = -1;
        int newHeight = -1;

        float multFactor;

        if(originalHeight > originalWidth) {
            newHeight = 512;
            multFactor = (float) originalWidth / (float) originalHeight;
            newWidth = (int) (newHeight * multFactor);
        } else if(originalWidth > originalHeight) {
            newWidth = 512;
            multFactor = (float) originalHeight / (float) originalWidth;
            newHeight = (int) (newWidth * multFactor);
        } else if(originalHeight == originalWidth) {
            newHeight = 512;
            newWidth = 512;
        }

        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);

    }

    /**
     * Deletes the previous temp file, creates a new crop*.jpg in external storage and remembers it
     * so the PIC_CROP branch can delete it. Returns null when the file cannot be created, and the
     * crop intent then carries a null EXTRA_OUTPUT.
     */
    private Uri getTempFileUri() {
        Uri fUri = null;

        try {
            if (cropTempFile != null) {
                cropTempFile.delete();
            }
            File tempFile = File.createTempFile("crop", ".jpg", Environment.getExternalStorageDirectory());
            tempFile.deleteOnExit();
            cropTempFile = tempFile;

            fUri = Uri.fromFile(tempFile);

        } catch(IOException i){}

        return fUri;
    }

    /**
     * Tracks modifications of the Edit Profile EditText fields
     */
    private class MyTextWatcher implements TextWatcher {

        /**
         * The tagged view: the section row for ordinary sections, or the EditText itself for
         * website slots; its tag names the map key.
         */
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Each change replaces the section's map entry with the whole current text.
            editProfileSectionsTextHashtable.put((EditProfileSection) view.getTag(), charSequence.toString());
        }

        public void afterTextChanged(Editable editable) {

            // Every change marks the profile modified, even one that restores the original text.
            setAttendeeDetailsModified(true);
            EditProfileSection section = (EditProfileSection) view.getTag();

            if (section.equals(EditProfileSection.ABOUT_ME) || section.equals(EditProfileSection.ABOUT_MY_COMPANY)) {
                setEditTextCharactersLeftOrRequiredText(view, editable.length());
            }

            if(section.equals(EditProfileSection.FIRST_NAME)){
                if (editable.length() == 0) {
                    firstNameEmpty = true;
                } else {
                    firstNameEmpty = false;
                }
            }

            if(section.equals(EditProfileSection.LAST_NAME)){
                if (editable.length() == 0) {
                    lastNameEmpty = true;
                } else {
                    lastNameEmpty = false;
                }
            }
        }
    }

    /**
     * Registers the BroadcastReceivers to listen for BROADCAST_ATTENDEE_DETAILS_UPDATE events and
     * for BROADCAST_NETWORK_STATE_CHANGED events
     *
     */
    private void registerBroadcastReceivers(){
        // Both receivers are registered on the activity, so they must be unregistered from the
        // same activity in onDestroy.
        if (receiversRegistered) {
            return;
        }
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter(
                "BROADCAST_ATTENDEE_DETAILS_UPDATE_FINISHED"));

        getActivity().registerReceiver(networkStateBroadcastReceiver, new IntentFilter("BROADCAST_NETWORK_STATE_CHANGED"));
        receiversRegistered = true;
    }

    /**
     * Unregisters the broadcast receivers for BROADCAST_ATTENDEE_DETAILS_UPDATE events and for BROADCAST_NETWORK_STATE_CHANGED events
     *
     */
    private void unregisterBroadcastReceivers(){

        // Unregistering a receiver that is not registered throws, e.g. when the fragment is
        // destroyed without ever resuming; the catch absorbs this, and the flag is reset either
        // way.
        try {
            if (networkStateBroadcastReceiver != null) {
                getActivity().unregisterReceiver(networkStateBroadcastReceiver);
            }

            if(broadcastReceiver != null){
                getActivity().unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e){
            LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
        }
        receiversRegistered = false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The menu supplies the cancel and done items handled in onActionItemClicked.
        getActivity().getMenuInflater().inflate(R.menu.edit_profile_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        // Either empty required name blocks both cancel and done with a toast, so the action mode
        // cannot be left through its items until both names are filled. With no text or image
        // change, either item just finishes the mode.
        if(isFirstNameOrLastNameEmpty()){
            Toast.makeText(getActivity(),
                    LocalizationManager.getString("edit_profile_empty_fields_message"),
                    Toast.LENGTH_SHORT).show();

        } else {
            if(item.getItemId() == R.id.cancel){
                if(isAttendeeDetailModified() || isAttendeeDetailImageModified()){
                    showSaveProfileChangesConfirmationDialog();
                } else {
                    //Remove Action mode
                    removeActionMode();
                }
            }
            if (item.getItemId() == R.id.done){
                if(isAttendeeDetailModified() || isAttendeeDetailImageModified()){
                    saveProfileChanges();
                } else {
                    //Remove Action mode
                    removeActionMode();
                }
            }
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing the reference keeps removeActionMode from finishing a mode that has already
        // ended.
        actionMode = null;
        // A mode ended by another screen's mode, while this screen is not the one shown, closes nothing.
        if (isResumed()) {
            closeEditProfileFragment();
        }
    }
}
