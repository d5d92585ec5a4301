/*
 * Turns meglink strings into screens. It parses a link, chooses the matching fragment and pushes
 * it onto the activity's back stack, or it starts an intent, a download, a dialog or the settings
 * activity instead. handleMeglink is the main entry point: it handles events-list links,
 * inaccessible links and links of other events, then sends networking links to
 * handleNetworkingFragment and all other links to getFragmentFromMeglink. getFragmentFromMeglink
 * matches first by substrings and then by path segments, and hands off to helpers for lists,
 * collections, previews, general pages, More-tab items and entity details; several of these read
 * one database row through a cursor they close themselves. Networking links first pass through a
 * login-step chooser, and are routed to profile, messaging, meeting or attendee screens only once
 * the attendee counts as logged in.
 */
package com.meldavo.main;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.meldavo.ApplicationManager;
import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.beacons.BeaconsManager;
import com.meldavo.beacons.BeaconsSettingsFragment;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.DetailImageViewFragment;
import com.meldavo.detailview.DetailViewWithSectionsFragment;
import com.meldavo.dialogs.MegDialogManager;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesListViewFragment;
import com.meldavo.fragments.ImprintFragment;
import com.meldavo.fragments.MoreTabFragment;
import com.meldavo.fragments.MoreTabSpinnerFragment;
import com.meldavo.fragments.WebviewFragment;
import com.meldavo.fragments.WelcomeVideoFragment;
import com.meldavo.homescreen.HomeScreenFragment;
import com.meldavo.inbox.InboxFragment;
import com.meldavo.inbox.MessageDetailViewFragment;
import com.meldavo.licenses.LicenseFragment;
import com.meldavo.listview.CategoriesListViewFragment;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.listview.ListViewFragmentFactory;
import com.meldavo.listview.SessionsListViewFragment;
import com.meldavo.listview.SessionsViewFragment;
import com.meldavo.listview.UpcomingSessionsListViewFragment;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.map.MapParentViewFragment;
import com.meldavo.menu.MenuFragment;
import com.meldavo.nativenetworking.NetworkingManager;
import com.meldavo.nativenetworking.availability.AttendeeMeetingsAvailabilityFragment;
import com.meldavo.nativenetworking.detail_view.AttendeeDetailViewFragment;
import com.meldavo.nativenetworking.editprofile.EditProfileFragment;
import com.meldavo.nativenetworking.list.AttendeesListFragment;
import com.meldavo.nativenetworking.login.AccessCodeAuthenticationFragment;
import com.meldavo.nativenetworking.login.EmailAuthenticationFragment;
import com.meldavo.nativenetworking.login.LoginFragment;
import com.meldavo.nativenetworking.login.OptInFragment;
import com.meldavo.nativenetworking.login.ResendCredentialsFragment;
import com.meldavo.nativenetworking.login.SignupFragment;
import com.meldavo.nativenetworking.meeting.MeetingDetailViewFragment;
import com.meldavo.nativenetworking.meeting.MeetingsListFragment;
import com.meldavo.nativenetworking.messaging.conversation.ConversationFragment;
import com.meldavo.permissions.PermissionsManager;
import com.meldavo.settings.SettingsActivity;
import com.meldavo.settings.SupportFragment;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.MeglinkUtils;
import com.meldavo.utils.Utils;

import java.util.Hashtable;

/**
 * Holds only static helpers, so callers never create an instance; each method works from its
 * arguments and the manager singletons it queries.
 */
public class FragmentLauncher {

    /**
     * Keys read by handleMeglink(FragmentActivity, Bundle); the launching side must store the
     * title, meglink, list position and ListQueryProvider under these exact strings.
     */
    public static String LAUNCH_FRAGMENT_BUNDLE_TITLE = "title";
    public static String LAUNCH_FRAGMENT_BUNDLE_MEGLINK = "meglink";
    public static String LAUNCH_FRAGMENT_BUNDLE_POSITION = "position";
    public static String LAUNCH_FRAGMENT_BUNDLE_LIST_QUERY_PROVIDER = "list_query_provider";

    /**
     * Reads the title, meglink, position and list query provider from the bundle and hands them to
     * {@link FragmentLauncher#handleMeglink(FragmentActivity, String, String, int, ListQueryProvider)}.
     *
     * @param activity Current activity
     * @param intentBundle Bundle holding the launch values
     */
    public static void handleMeglink(FragmentActivity activity, Bundle intentBundle) {
        // A null bundle does nothing at all, not even closing the navigation drawer, because the
        // drawer is only closed inside the five-argument overload.
        if (intentBundle != null) {
            String title = intentBundle.getString(LAUNCH_FRAGMENT_BUNDLE_TITLE);
            String meglink = intentBundle.getString(LAUNCH_FRAGMENT_BUNDLE_MEGLINK);
            // Bundle.getInt yields 0 when the position key is absent, so a missing position is
            // passed on as 0.
            int position = intentBundle.getInt(LAUNCH_FRAGMENT_BUNDLE_POSITION);
            // The value is fetched untyped and cast, so anything stored under this key must be a
            // ListQueryProvider or the cast throws; an absent key gives null, which
            // getFragmentFromDetailMeglink treats as having no query.
            ListQueryProvider queryProvider = (ListQueryProvider) intentBundle.get(LAUNCH_FRAGMENT_BUNDLE_LIST_QUERY_PROVIDER);

            handleMeglink(activity, title, meglink, position, queryProvider);
        }
    }

    /**
     * Main dispatcher for a meglink. It closes the drawer and then, in order, handles the
     * events-list link, the access check and links of other events, and finally either builds a
     * plain fragment or routes the link into the networking flow.
     */
    public static void handleMeglink(FragmentActivity activity, String title, String meglink, int position, ListQueryProvider queryProvider) {
        BaseFragment fragment = null;

        // The drawer is closed before any check, so even a null, inaccessible or foreign link
        // leaves the drawer shut.
        Utils.closeNavigationDrawer(activity);

        // A null meglink ends here with no effect beyond closing the drawer.
        if (meglink != null) {
            //check for events list launching
            if (meglink.equalsIgnoreCase("meglink://events") || meglink.equalsIgnoreCase("meglink://events/")) {
                if (EventsManager.getInstance().isAppEventsListEnabled()) {
                    MultiEventsApplication.getInstance().restartApplication(activity);
                } else {
                    activity.finish();
                }
                return;
            }

            //if the meglink leads to a restricted resource which is password protected, present the login dialog
            //or if menu is restricted based on upcoming/previous, show the information dialog
            //return, if we have shown some dialog
            if(!MeglinkUtils.isMeglinkAccessible(activity, meglink)){
                return;
            }

            // Links that do not belong to the current event are not opened here; they are
            // broadcast so that the events list is launched with them instead.
            if (FragmentUtils.isMeglinkFromCurrentEvent(meglink)) {

                if (!meglink.contains("networking") && !meglink.contains("attendee")||
                        meglink.startsWith("meg-")|| meglink.startsWith("http")) {
                    // May be null when the link was handled without a fragment, for example by an
                    // intent, a download, a networking service callback or the settings activity;
                    // in that case nothing is pushed.
                    fragment = FragmentLauncher.getFragmentFromMeglink(activity, title, meglink, position, queryProvider);
                    if(fragment != null) {
                        if (!TextUtils.isEmpty(title)) {
                            // The title is passed through LocalizationManager as a key and
                            // overrides any title the builder had set.
                            fragment.setTitle(LocalizationManager.getString(title));
                        }

                        // The original, unstripped meglink is handed to the back stack together
                        // with the fragment.
                        addFragmentToBackStack(activity, fragment, meglink);
                    }
                } else {
                    // The same link serves both as the networking target and as the redirect after
                    // login. isOverrideable is true, so the last networking fragment is removed
                    // from the stack before the push.
                    handleNetworkingFragment(activity, meglink, meglink, title, true);
                }
            } else {
                FragmentUtils.sendBroadcastToLaunchEventsList(activity, meglink);
            }
        }
    }

    /**
     * Overload with isTablet false, so getLoginNetworkingFragment may skip the access-code step
     * when networking registration is open.
     */
    public static BaseFragment handleNetworkingFragment(FragmentActivity activity, String networkingMeglink, String redirectMeglink, String title, boolean isOverrideable) {
        return handleNetworkingFragment(activity, networkingMeglink, redirectMeglink, title, isOverrideable, false);
    }

    /**
     * Chooses a networking screen in two stages. First it picks a credentials or login-step
     * fragment from the link and the attendee's progress; then, only if none was picked and the
     * attendee is logged in, it picks a destination from the link text. The fragment is pushed
     * unless it equals the one on screen, and it is returned either way.
     */
    public static BaseFragment handleNetworkingFragment(FragmentActivity activity, String networkingMeglink, String redirectMeglink, String title, boolean isOverrideable, boolean isTablet) {
        BaseFragment fragment = null;

        // Only the drawer call is guarded against a null activity; the steps below use the
        // activity directly.
        if (activity != null) {
            Utils.closeNavigationDrawer(activity);
        }

        // Branch order matters because matching is by substring: "logout" wins over everything,
        // and the resend links are checked before the login-step chooser. The logout branch only
        // shows a dialog and leaves fragment null.
        if (networkingMeglink.contains("logout")) {
            MegDialogManager megDialogManager = new MegDialogManager(activity);
            megDialogManager.showLogoutDialog();
        } else if (networkingMeglink.contains("access_code_resend")) {
            fragment = ResendCredentialsFragment.newInstance(ResendCredentialsFragment.ResendCredentialsType.ACCESS_CODE, redirectMeglink);
            fragment.setTitle(title);
        } else if (networkingMeglink.contains("password_resend")) {
            fragment = ResendCredentialsFragment.newInstance(ResendCredentialsFragment.ResendCredentialsType.PASSWORD, redirectMeglink);
            fragment.setTitle(title);
        } else {
            // Returns null when no login step applies, which is what allows the logged-in routing
            // below to run.
            fragment = getLoginNetworkingFragment(activity, title, redirectMeglink, isTablet);
        }

        // Permissions are checked for updates on each logged-in pass through here, before any
        // destination is chosen.
        if (fragment == null && NetworkingManager.getInstance(activity).isAttendeeLoggedInSuccessfully()) {
            PermissionsManager.getInstance(activity).checkForPermissionsUpdates();

            //logged-in, redirect to proper location based on if this is an events list activity or an event activity
            if (activity instanceof EventsListActivity) {
                // In the events list, app-level login opens the events list or the default event
                // and fragment stays null, so nothing is pushed; without app-level login nothing
                // happens.
                if (EventsManager.getInstance().isAppLevelLoginEnabled()) {
                    FragmentUtils.openEventsListOrDefaultEvent(activity);
                }
            } else if (activity instanceof MainActivity) {

                // The checks run in this order, so a link containing both "login" and "inbox"
                // opens the profile screen; the two attendee checks come last.
                if (networkingMeglink.contains("my_profile") || networkingMeglink.contains("login")) {
                    FragmentUtils.openMyProfileScreen(activity);
                } else if (networkingMeglink.contains("conversation")) {
                    Uri uri = Uri.parse(networkingMeglink);
                    String remoteParticipantUuid = uri.getQueryParameter("attendee_uuid");
                    boolean remoteParticipantOptedOut = uri.getBooleanQueryParameter("attendee_opted_out", false);
                    Bundle argumentsBundle = new Bundle();
                    argumentsBundle.putString("REMOTE_PARTICIPANT_UUID", remoteParticipantUuid);
                    ConversationFragment conversationFragment = new ConversationFragment();
                    conversationFragment.setRemoteAttendeeOptedOut(remoteParticipantOptedOut);
                    conversationFragment.setRemoteAttendeeUuid(remoteParticipantUuid);
                    conversationFragment.setArguments(argumentsBundle);
                    fragment = conversationFragment;
                } else if (networkingMeglink.contains("inbox")) {
                    fragment = InboxFragment.newInstance(networkingMeglink);
                } else if (networkingMeglink.contains("meetings")) {
                    Uri meetingUri = Uri.parse(networkingMeglink);
                    String meetingUuid = meetingUri.getQueryParameter("meeting_uuid");

                    // A non-empty meeting_uuid opens that meeting's detail view; otherwise the
                    // meeting list opens with the caller's title.
                    if (!TextUtils.isEmpty(meetingUuid)) {
                        fragment = new MeetingDetailViewFragment();
                        fragment.getParameters().putString("meetingUuid", meetingUuid);
                    } else {
                        fragment = new MeetingsListFragment();
                        fragment.setTitle(title);
                    }
                } else if(networkingMeglink.contains("edit_profile"))
                {
                    fragment = EditProfileFragment.newInstance(redirectMeglink);
                }else if(networkingMeglink.contains("availability"))
                {
                    fragment = AttendeeMeetingsAvailabilityFragment.newInstance(redirectMeglink);
                } else if (networkingMeglink.contains("attendees")&&!networkingMeglink.contains("attendees/collection")) {
                    fragment = AttendeeDetailViewFragment.getInstance(networkingMeglink);
                } else if((networkingMeglink.contains("attendees")&&networkingMeglink.contains("attendees/collection"))||
                        (networkingMeglink.contains("attendees")&&networkingMeglink.contains("collection")))
                {
                    AttendeesListFragment fragmentx = new AttendeesListFragment();
                    fragmentx.setTitle(title);
                    fragment = fragmentx;
                }
            }
        }

        if (fragment != null) {
            // The top fragment in fragment_container is cast to BaseFragment, so that container
            // must hold only BaseFragment instances.
            BaseFragment lastFragment = (BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);

            // The new fragment is pushed unless the fragment currently on screen equals it.
            if(lastFragment == null || !lastFragment.equals(fragment)) {
                if (isOverrideable) {
                    // For overrideable calls, FragmentUtils first removes the last networking
                    // fragment from the stack, and only then is the new one pushed.
                    FragmentUtils.removeLastNetworkingFragmentFromStack(activity);
                }

                // The redirect meglink travels with the fragment, while the meglink parameters are
                // parsed from the networking link, not from the redirect.
                fragment.setRedirectMeglink(redirectMeglink);
                Hashtable<String, String> mainParameters = MeglinkUtils.getMegLinkParameters(networkingMeglink);
                if (mainParameters != null) {
                    fragment.setMegLinkParameters(mainParameters);
                }

                // A non-empty caller title replaces the localized step title that
                // getLoginNetworkingFragment set, and it is applied as given, without
                // localization.
                if (!TextUtils.isEmpty(title)) {
                    fragment.setTitle(title);
                }

                addFragmentToBackStack(activity, fragment, networkingMeglink);
            }
        }
        // Returned even when it was not pushed because it equals the fragment on screen.
        return fragment;
    }

    /**
     * Records the meglink on the fragment only when it is non-null; the push itself always
     * receives the meglink, null included.
     */
    public static void addFragmentToBackStack(FragmentActivity activity, BaseFragment fragment, String meglink) {

        if(meglink != null) {
            fragment.setFragmentMegLink(meglink);
        }

        BaseFragment.pushFragmentToBackStack(activity.getSupportFragmentManager(), fragment, meglink);
    }

    public static void launchEntityDetailViewFromUuid(Context context, String uuid, DatabaseEntityHelper.DatabaseEntityAliases databaseEntityAlias) {
        if (!TextUtils.isEmpty(uuid) && databaseEntityAlias != null) {
            String meglink = "meglink://" + databaseEntityAlias + "/" + uuid;
            FragmentLauncher.handleMeglink((FragmentActivity) context, null, meglink, 0, null);
        }
    }

    /**
     * Maps a link to a fragment, or returns null after handling the link another way. Matching is
     * first by substrings in a fixed order, then, after the scheme and the current event prefix
     * are stripped, by the first and last path segments.
     */
    public static BaseFragment getFragmentFromMeglink(FragmentActivity activity, String title, String meglink, int position, ListQueryProvider queryProvider) {
        if (!TextUtils.isEmpty(meglink)) {

            //check for networking service meglinks
            try {
                // A non-empty service query parameter marks a networking authentication callback:
                // it is handled and null is returned, so the caller pushes nothing. Parse failures
                // are printed and matching continues.
                Uri meglinkUri = Uri.parse(meglink);
                String service = meglinkUri.getQueryParameter("service");
                if (!TextUtils.isEmpty(service)) {
                    handleNetworkingMeglink(activity, meglinkUri, service);
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String meglinkTitle = title;

            if (!TextUtils.isEmpty(meglink)) {
                // The analytics entry uses the full, unstripped link.
                LoggingUtils.logInAnalytics("switched_to_screen|" + meglink);

                // Mail and phone links open through an ACTION_VIEW intent. If starting it throws,
                // for example because no app handles it, the exception is printed and the link
                // still counts as handled.
                if (meglink.startsWith("mailto:") || meglink.startsWith("tel:")) {
                    try {
                        Intent intent =  new Intent(Intent.ACTION_VIEW, Uri.parse(meglink));
                        //email type means that we need to call the email intent for the client to compose an email
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                } else if (meglink.contains(".pdf") || meglink.endsWith(".pdf") || meglink.endsWith(".PDF")) {
                    FragmentUtils.downloadPdfDocument(activity, "", meglink, meglink);
                    return null;
                }
                else if (meglink.contains("home_screen")){
                    // Any link containing "home_screen" opens the home screen; this is tested
                    // before the web-address test.
                    return new HomeScreenFragment();
                }
                else if (meglink.startsWith("http") || meglink.startsWith("https") || meglink.startsWith("www")) {
                    return WebviewFragment.newInstance(meglinkTitle, meglink, null);
                } else if (meglink.contains("ibeacons")){
                    // Returns null, so nothing opens, when the beacon service is unavailable.
                    BeaconsManager beaconsManager = BeaconsManager.getInstance(activity);
                    if (beaconsManager.isBeaconServiceAvailable()) {
                        return BeaconsSettingsFragment.newInstance();
                    }
                    return null;
                }else if (meglink.contains("favorites_navigation|")) {
                    // Everything after the last "|" is passed on, so "favorites_navigation|a,b"
                    // gives "a,b". This test must come before the broad "favorites" match below.
                    String favoritesAsString = meglink.substring(meglink.lastIndexOf("|") + 1, meglink.length());
                    return MapParentViewFragment.openMapAndStartFavoritesNavigation(activity, favoritesAsString);
                }else if (meglink.contains("navigation?")) {
                    String originUuid = meglink.substring(meglink.indexOf("=") + 1, meglink.indexOf("&"));
                    String destinationUuid = meglink.substring(meglink.lastIndexOf("=") + 1, meglink.length());
                    return MapParentViewFragment.openMapAndStartNavigation(originUuid, destinationUuid);
                }else if (meglink.contains("favorites")||
                        meglink.contains("notes")||
                        meglink.contains("favorites_and_notes")){
                    // Any remaining link containing "favorites" or "notes" goes to the favorites
                    // list, and getFavoritesFragment picks the variant.
                    return getFavoritesFragment(meglink, title);
                }

                // The full link is kept for the handlers that need it, while meglink itself is
                // stripped below.
                String meglinkMainString = meglink;

                // strip the scheme from the meglink
                if (meglink.contains("meglink") || meglink.contains("meg-")) {
                    meglink = meglink.replace(meglink.substring(0, meglink.indexOf("/") + 2), "");
                }

                if (meglink.contains("events")) {
                    //remove "events" if they are present
                    Event currentEvent = EventsManager.getInstance().getCurrentEvent();
                    if (currentEvent != null) {
                        // Only the current event's prefix is removed, so
                        // "events/E1/sessions/collection" becomes "sessions/collection" when E1 is
                        // the current event; a prefix naming another event stays.
                        meglink = meglink.replace("events/" + currentEvent.getIdentifier() + "/", "");
                    }
                }
                // get first part of the meglink: entity type
                if (meglink.indexOf("/") == -1) {
                    return null;
                }
                // With "sessions/collection", firstParameter is "sessions" and detailParameter,
                // taken after the last "/", is "collection".
                String firstParameter = meglink.substring(0, meglink.indexOf("/")); //get the entity type

                if (meglink.lastIndexOf("/") == -1) {
                    return null;
                }

                String detailParameter = meglink.substring(meglink.lastIndexOf("/") + 1);

                // For flexible lists, detailParameter is normally the list uuid after the last
                // "/". For links containing "upcoming" it becomes the text between the first and
                // last "/", so "lists/L1/upcoming" gives "L1".
                if (firstParameter.equals("lists")) {
                    boolean isUpcomingList = false;
                    //check if this the upcoming sessions
                    if (meglink.contains("upcoming")) {
                        int startposition = meglink.indexOf("/") + 1;
                        int endposition = meglink.lastIndexOf("/");
                        detailParameter = meglink.substring(startposition, endposition);
                        isUpcomingList = true;
                    }
                    // Receives the unstripped link, which still contains "lists", so the
                    // collection builder leaves the list's own query in place for documents and
                    // speakers.
                    return FragmentLauncher.getFlexibleListFragment(activity, meglinkMainString, detailParameter, meglinkTitle, isUpcomingList);
                } else if (firstParameter.equals("inbox")) {
                    return InboxFragment.newInstance(meglink);
                } else if (firstParameter.equals("message") && detailParameter.equals("collection")) {
                    //meglink to a message list will redirect to messages module
                    return InboxFragment.newInstance(meglink);
                } else if (detailParameter.equals("collection")) {
                    //collection meglinks open the list of the given entity
                    DatabaseEntityHelper.DatabaseEntityAliases databaseEntityAlias;


                    // The first path segment names the entity; the resolved alias selects the list
                    // type and its empty-list text.
                    databaseEntityAlias = DatabaseEntityHelper.resolveToDatabaseEntity(firstParameter);

                    // No query is passed and isFlexibleList is false, so default queries such as
                    // the sessions filter apply.
                    return getFragmentFromCollectionMeglink(activity, null, meglinkMainString, databaseEntityAlias, meglinkTitle, false);
                } else if (detailParameter.equals("preview")) {
                    //load the preview part

                    DatabaseEntityHelper.DatabaseEntityAliases databaseEntityAlias;

                    // Preview links such as "sessions/preview" resolve their first segment to an
                    // alias the same way.
                    databaseEntityAlias = DatabaseEntityHelper.resolveToDatabaseEntity(firstParameter);

                    return getFragmentFromPreviewMeglink(activity, null, meglinkMainString, databaseEntityAlias, meglinkTitle);
                } else if (detailParameter.equals("upcoming")) {
                    //handle upcoming sessions meglink

                    BaseFragment currentFragment = UpcomingSessionsListViewFragment.newInstance(meglink, null, meglinkTitle);
                    ((SessionsListViewFragment) currentFragment).setShowRecommendation(false);
                    ((SessionsListViewFragment) currentFragment).setIsUpcomingList(true);

                    // Built from the stripped link with no query, with recommendations hidden and
                    // the upcoming flag set.
                    return currentFragment;
                } else if (firstParameter.equals("general")) {
                    //general?identifier=support - handle general meglinks
                    return getFragmentFromGeneralMeglink(activity, detailParameter, meglinkTitle);
                } else if(meglink.contains("message")){
                    // Reached only by links that matched none of the segment tests but contain
                    // "message" somewhere; message collections were already sent to the inbox
                    // above.
                    return new MessageDetailViewFragment(meglink);
                } else {
                    // meglink - detail view for given uuid
                    BaseFragment fragmentFromDetailMeglink = getFragmentFromDetailMeglink(activity, meglinkMainString, queryProvider, meglinkTitle);
                    // All other links count as detail links for an entity uuid, and the unstripped
                    // link is used for them.
                    return fragmentFromDetailMeglink;
                }
            }
        }
        return null;
    }

    /**
     * Handles the return from an external sign-in. It removes the web-view networking screen from
     * the stack, then continues the networking flow only for the XING or LinkedIn services, and
     * only when the event named by eventIdentifier exists and is accessible.
     */
    private static void handleNetworkingMeglink(FragmentActivity activity, Uri meglinkUri, String service) {
        FragmentUtils.removeLastWebviewNetworkingFragmentFromStack(activity);

        // The link is rebuilt from the Uri with its parameters; it becomes the networking link,
        // and also the redirect when no redirectMeglink parameter is given.
        String meglink = MeglinkUtils.reconstructMeglinkWithParametersFromUri(meglinkUri);
        String eventUuid = meglinkUri.getQueryParameter("eventIdentifier");

        // Service names are compared case-insensitively with the enum names. The in-progress flag
        // is written with commit, so it is stored at once, even when the event check below then
        // fails.
        if (service != null
                && (service.equalsIgnoreCase(NetworkingManager.NetworkingAuthenticationService.XING.name())
                || service.equalsIgnoreCase(NetworkingManager.NetworkingAuthenticationService.LINKEDIN.name()))) {
            //mark the authentication as in progress
            ApplicationManager.getAppSharedPreferences(activity).edit().putBoolean("SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS", true).commit();

            Event event = EventsManager.getInstance().getEventWithIdentifier(eventUuid);
            //check if the level is accessible
            if (event != null && PermissionsManager.getInstance(activity).isEventAccessible(event)) {

                // An empty or missing redirectMeglink falls back to the rebuilt link itself.
                String redirectMeglink = meglinkUri.getQueryParameter("redirectMeglink");

                FragmentLauncher.handleNetworkingFragment(activity, meglink, TextUtils.isEmpty(redirectMeglink) ? meglink : redirectMeglink, "", true);
            }
        }
    }

    /**
     * Opens the screen for a single entity link, taking the alias and uuid from the full link.
     * DOCUMENT starts a download and returns null, PRODUCT_CATEGORY builds a category list,
     * MORE_TAB goes through the More-tab lookup, and every other alias gets a sectioned detail
     * view.
     */
    private static BaseFragment getFragmentFromDetailMeglink(FragmentActivity activity, String meglink, ListQueryProvider queryProvider, String title) {
        DatabaseEntityHelper.DatabaseEntityAliases databaseEntityAlias = MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink);
        String entityUuid = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);

        LoggingUtils.logInAnalytics("switched_to_screen|meglink://" + databaseEntityAlias.toString() + "/" + entityUuid);

        BaseFragment fragment = null;

        switch (databaseEntityAlias) {
            case DOCUMENT:
                //download the documents

                LoggingUtils.logEventInGA("List view", "Show document", "(" + databaseEntityAlias + "):" + entityUuid);
                LoggingUtils.logInAnalytics("show_document|meglink://" + databaseEntityAlias + "/" + entityUuid);

                FragmentUtils.downloadDocumentFromUuid(activity, entityUuid);
                break;
            case PRODUCT_CATEGORY:

                // The caller's list query, if any, is handed to the category list; a null provider
                // means no query.
                String queryString = queryProvider != null ? queryProvider.query : null;

                // Only the first row is read, for its booths JSON. The cursor is closed whether or
                // not a row existed, and when there is no row the list gets a null booths string.
                Cursor productCategory = DBQueriesProvider.getProductCategoriesQuery(activity, entityUuid).toCursor(activity);
                String boothsJsonString = null;
                if (productCategory != null && productCategory.moveToFirst()) {
                    boothsJsonString = productCategory.getString(productCategory.getColumnIndex(EntityColumns.PRODUCT_CATEGORY.BOOTHS));
                }
                if (productCategory != null) {
                    productCategory.close();
                }

                CategoriesListViewFragment categoriesFragment = CategoriesListViewFragment.newInstance(null, queryString, entityUuid, boothsJsonString);
                // The title is localized as a key here, and handleMeglink localizes it again when
                // it is non-empty.
                categoriesFragment.setTitle(LocalizationManager.getString(title));
                fragment = categoriesFragment;
                break;
            case MORE_TAB:
                // The full detail link is passed as the deeplink, so the More-tab row is looked up
                // by uuid rather than by title.
                fragment = FragmentLauncher.getMoreTabItemFragment(activity, null, null, meglink);
                break;
            default:
                // The link handed to the detail view is rebuilt from the parsed alias and uuid
                // alone.
                fragment = DetailViewWithSectionsFragment.getInstance("meglink://" + databaseEntityAlias.toString() + "/" + entityUuid);
                break;
        }

        return fragment;
    }

    /**
     * Resolves the identifier of a "general/<identifier>" link. The inbox branches match by
     * substring; the imprint, welcome video, settings, support and update identifiers need an
     * exact match; any other identifier is looked up as a More-tab title. Settings, support and
     * update act directly and return null.
     */
    private static BaseFragment getFragmentFromGeneralMeglink(FragmentActivity activity, String detailParameter, String title) {
        BaseFragment currentFragment = null;

        if (detailParameter != null) {
            // The first four branches all open the inbox with the identifier, so identifiers such
            // as "push_messages" or "meeting_reminders" land there.
            if (detailParameter.contains("messages_inbox") || detailParameter.contains("inbox")) {
                currentFragment = InboxFragment.newInstance(detailParameter);
            }else if (detailParameter.contains("push") || detailParameter.contains("conversation")) {
                currentFragment = InboxFragment.newInstance(detailParameter);
            }else if (detailParameter.contains("reminder") || detailParameter.contains("meeting")) {
                currentFragment = InboxFragment.newInstance(detailParameter);
            }else if (detailParameter.contains("beacon")) {
                currentFragment = InboxFragment.newInstance(detailParameter);
            } else if (detailParameter.equals("meg") || detailParameter.equals("about_this_app") || detailParameter.equals("globit") || detailParameter.equals("esanum")) {
                currentFragment = new ImprintFragment();
                    /* Make a new Bundle in which we put additional values. */
                Bundle bundle = new Bundle();

                    /* Set the identifier value. */
                bundle.putString(ImprintFragment.IDENTIFIER_BUNDLE_KEY, detailParameter);
                bundle.putString(ImprintFragment.TITLE_BUNDLE_KEY, title);

                /* Set the Fragment's arguments. */
                ((ImprintFragment) currentFragment).initFragment(bundle);
            } else if (detailParameter.equals("welcome_video")) {
                currentFragment = new WelcomeVideoFragment();
            } else if (detailParameter.equals("settings") || detailParameter.equals("support")) {
                // Both identifiers open the settings activity instead of a fragment, so nothing is
                // pushed.
                startSettingsActivity(activity);
            } else if (detailParameter.equals("update")) {
                Toast.makeText(activity, LocalizationManager.getString("looking_for_updates"), Toast.LENGTH_SHORT).show();

                Event currentEvent = EventsManager.getInstance().getCurrentEvent();
                if (currentEvent != null) {
                    // The activity is cast to BaseActivity for the configuration update, so it
                    // must be one here; with no current event only the toast appears.
                    currentEvent.checkForContentUpdates(activity, true);
                    ((BaseActivity) activity).performAppConfigurationUpdate(true, false);
                }
            } else {
                // Unknown identifiers are treated as More-tab titles, so "general/Parking%20Lot"
                // looks up the row titled "Parking Lot", because the lookup Uri-decodes the title.
                currentFragment = getMoreTabItemFragment(activity, detailParameter, title, null);
            }
        }

        return currentFragment;
    }

    /**
     * Opens the settings screen.
     *
     * @param activity current activity
     */
    public static void startSettingsActivity(Activity activity) {
        Intent i = new Intent(activity, SettingsActivity.class);
        activity.startActivity(i);
    }

    /**
     * Looks up one More-tab row and turns it into a screen. A MoreTabFragment is created first and
     * is returned unless a branch replaces it. Link, image and detail branches replace it, while
     * PDF downloads and the store and dialer intents leave it in place.
     */
    public static BaseFragment getMoreTabItemFragment(FragmentActivity activity, String fragmentParameter, String title, String deeplinkMeglink) {
        String meglink = fragmentParameter;
        BaseFragment currentFragment = null;

        Cursor moreTabItem = null;
        if (!TextUtils.isEmpty(deeplinkMeglink)) {
            // With a deeplink the row is found by the uuid inside it; otherwise it is found by the
            // Uri-decoded title.
            String uuid = MeglinkUtils.getUuidFromDetailViewMeglink(deeplinkMeglink);
            moreTabItem = DBQueriesProvider.getMoreTabQuery(activity, EntityColumns.UUID, uuid, null, true, true).toCursor(activity);
        } else {
            moreTabItem = DBQueriesProvider.getMoreTabQuery(activity, EntityColumns.TITLE, Uri.decode(meglink), null, true, true).toCursor(activity);
        }

        // Only the first matching row is used; with no row the method returns null.
        if (moreTabItem != null && moreTabItem.moveToFirst() && moreTabItem.getCount() > 0) {
            ContentValues cv = new ContentValues();
            DatabaseUtils.copyCursorToContentValues(moreTabItem, cv);

            currentFragment = new MoreTabFragment();
            String barTitle;
            // A row title on MenuFragment's blacklist is replaced by the caller's title, localized
            // as a key.
            if (!MenuFragment.blackList.contains(cv.getAsString(EntityColumns.TITLE))) {
                barTitle = cv.getAsString(EntityColumns.TITLE);
            } else {
                barTitle = LocalizationManager.getString(title);
            }
            ((MoreTabFragment) currentFragment).setValues(barTitle, cv);

            String moreTabValue = cv.getAsString(EntityColumns.MORE_TAB.VALUE);
            String moreTabType = cv.getAsString(EntityColumns.MORE_TAB.TYPE);
            String moreTabDescription = cv.getAsString(EntityColumns.MORE_TAB.DESCRIPTION);
            String phoneNumber = cv.getAsString(EntityColumns.MORE_TAB.PHONE);
            String website = cv.getAsString(EntityColumns.MORE_TAB.WEBSITE);
            String email = cv.getAsString(EntityColumns.MORE_TAB.EMAIL);

            if (!TextUtils.isEmpty(moreTabValue)) {
                // A PDF value downloads directly unless the row has a description; then a row of
                // type "detail" opens its sectioned detail view instead.
                if (moreTabValue.contains(".pdf") || moreTabValue.endsWith(".pdf") || moreTabValue.endsWith(".PDF")) {

                    if (moreTabDescription == null || TextUtils.isEmpty(moreTabDescription)) {
                        FragmentUtils.downloadPdfDocument(activity, barTitle, moreTabValue, moreTabValue);
                    } else {
                        if (moreTabType.equalsIgnoreCase("detail")) {
                            // The detail link is built from the row's uuid under the MORE_TAB
                            // alias.
                            deeplinkMeglink = "meglink://" + DatabaseEntityHelper.DatabaseEntityAliases.MORE_TAB + "/" + cv.getAsString(EntityColumns.UUID);
                            DetailViewWithSectionsFragment fragment = DetailViewWithSectionsFragment.getInstance(deeplinkMeglink);
                            fragment.setTitle(barTitle);
                            currentFragment = fragment;
                        }
                    }
                } else {
                    if (moreTabType.equalsIgnoreCase("link")) {
                        // Link rows reuse the full meglink dispatcher with the bar title, and its
                        // result, which may be null, replaces the MoreTabFragment.
                        currentFragment = getFragmentFromMeglink(activity, barTitle, moreTabValue, 0, null);
                    } else if (moreTabType.equalsIgnoreCase("image")) {
                        currentFragment = DetailImageViewFragment.newInstance(activity, moreTabValue, DatabaseEntityHelper.DatabaseEntityAliases.MORE_TAB, cv.getAsString(EntityColumns.MORE_TAB.UUID), true, barTitle);
                    } else if (moreTabType.equalsIgnoreCase("market")) {
                        Intent rateApp = new Intent(Intent.ACTION_VIEW);
                        // Opens the store listing for the package name that MultiEventsApplication
                        // reports.
                        rateApp.setData(Uri.parse("market://details?id=" + MultiEventsApplication.getInstance().getApplicationPackage() + "&feature=featured-apps"));

                        activity.startActivity(rateApp);
                    }else if (moreTabType.equalsIgnoreCase("phone")) {
                        // Phone rows open the dialer with the number filled in; ACTION_DIAL does
                        // not place the call.
                        Intent dialerIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + moreTabValue));
                        activity.startActivity(dialerIntent);
                    } else if (moreTabType.equalsIgnoreCase("detail")) {
                        deeplinkMeglink = "meglink://" + DatabaseEntityHelper.DatabaseEntityAliases.MORE_TAB + "/" + cv.getAsString(EntityColumns.UUID);
                        DetailViewWithSectionsFragment fragment = DetailViewWithSectionsFragment.getInstance(deeplinkMeglink);
                        fragment.setTitle(barTitle);
                        currentFragment = fragment;
                    }
                }
            } else if (moreTabType.equalsIgnoreCase("detail")
                    && (!TextUtils.isEmpty(phoneNumber) || !TextUtils.isEmpty(website) || !TextUtils.isEmpty(email))) {
                // A row with no value still opens a detail view when its type is "detail" and it
                // has a phone number, a website or an email.
                deeplinkMeglink = "meglink://" + DatabaseEntityHelper.DatabaseEntityAliases.MORE_TAB + "/" + cv.getAsString(EntityColumns.UUID);
                DetailViewWithSectionsFragment fragment = DetailViewWithSectionsFragment.getInstance(deeplinkMeglink);
                fragment.setTitle(barTitle);
                currentFragment = fragment;
            }
        }
        // The cursor is closed on every path, including when no row matched.
        if (moreTabItem != null) {
            moreTabItem.close();
        }
        return currentFragment;
    }

    /**
     * Load preview fragments: quick view for databases results
     *
     * @param activity   current activity
     * @param query      query which to be passed to the list
     * @param meglink    meglink of which the fragment is loaded - this will be handled in the fragments base class
     * @param databaseEntityAlias alias for which the preview has to be loaded
     * @param title      title which is localized and shown on the list
     */
    private static BaseFragment getFragmentFromPreviewMeglink(FragmentActivity activity, String query, String meglink,
                                                             DatabaseEntityHelper.DatabaseEntityAliases databaseEntityAlias,
                                                             String title) {
        // Starts with the generic empty text. Only SESSION replaces that text and the query; other
        // aliases keep the caller's query, which the caller in getFragmentFromMeglink passes as
        // null.
        String listEmptyText = LocalizationManager.getString("empty_table_view_text");

        switch (databaseEntityAlias) {
            case SESSION:
                listEmptyText = LocalizationManager.getString("empty_table_view_text_sessions");
                query = DBQueriesProvider.getPreviewSessionsQuery(null);
                break;
        }

        // When the factory returns null, null is returned without setting a title or empty text.
        BaseFragment currentFragment = ListViewFragmentFactory.getListViewFragment(activity, databaseEntityAlias, query, true, meglink);
        if (currentFragment != null) {
            currentFragment.setEmptyListText(listEmptyText);
            if (title != null) {
                currentFragment.setTitle(LocalizationManager.getString(title));
            }

            // Session lists are additionally flagged as previews.
            if (currentFragment instanceof SessionsViewFragment) {
                ((SessionsViewFragment) currentFragment).setPreviewList(true);
            }
        }
        return currentFragment;
    }

    /**
     * Load collection fragments (sessions, speakers, product categories, ...) as list fragments and
     * init the query field if it is needed
     *
     * @param activity   current activity
     * @param query      query which to be passed to the list
     * @param meglink    meglink of which the fragment is loaded
     * @param databaseEntityAlias alias for which the collection has to be loaded
     * @param title      title which is localized and shown on the list
     * @param isFlexibleList whether the list comes from a flexible list
     */
    private static BaseFragment getFragmentFromCollectionMeglink(FragmentActivity activity, String query, String meglink,
                                                                DatabaseEntityHelper.DatabaseEntityAliases databaseEntityAlias,
                                                                String title, boolean isFlexibleList) {
        // Picks the query and the empty-list text per alias, then lets the factory build the list.
        // MORE_TAB returns a spinner at once, so it skips the empty text and the title
        // localization.
        String listEmptyText = LocalizationManager.getString("empty_table_view_text");
        BaseFragment currentFragment;

        switch (databaseEntityAlias) {
            case MORE_TAB:
                currentFragment = MoreTabSpinnerFragment.newInstance(query, meglink, title);
                return currentFragment;
            case PRODUCT_CATEGORY:
                // Product categories ignore any incoming query and show only top-level rows, those
                // whose parent uuid is NULL or empty.
                query = " (" + EntityColumns.PARENT_UUID + " is NULL or " + EntityColumns.PARENT_UUID + " is '' )";
                listEmptyText = LocalizationManager.getString("empty_table_view_text_categories");
                break;
            case DOCUMENT:
                //only build the documents query if the meglink does not come from the lists
                if (!meglink.contains("lists")) {
                    // Skipped for links containing "lists", so a flexible list keeps the query
                    // built from its items.
                    query = DBQueriesProvider.getDocumentsCollectionQuery(query, activity);
                }

                listEmptyText = LocalizationManager.getString("empty_table_view_text_documents");
                break;
            case PEOPLE:
            case PERSON:
                listEmptyText = LocalizationManager.getString("empty_table_view_text_speakers");
                break;
            case BOOTH:
                listEmptyText = LocalizationManager.getString("empty_table_view_text_companies");
                break;
            case SESSION:
                // For normal collections the sessions filter is joined to any given query with
                // "and", so query Q becomes "Q and <sessions filter>"; flexible lists keep their
                // own query unchanged.
                if (!isFlexibleList) {
                    String sessionsQuery = DBQueriesProvider.getSessionsQuery();
                    if (query != null) {
                        query = query + " and " + sessionsQuery;
                    } else {
                        query = sessionsQuery;
                    }
                }
                listEmptyText = LocalizationManager.getString("empty_table_view_text_sessions");
                break;
            case PRODUCT:
                listEmptyText = LocalizationManager.getString("empty_table_view_text_products");
                break;
            case SPEAKER:
                if (!meglink.contains("lists")) {
                    // As with documents, the speakers query wraps the incoming one only for links
                    // without "lists".
                    query = DBQueriesProvider.getSpeakersCollectionQuery(query);
                }
                listEmptyText = LocalizationManager.getString("empty_table_view_text_speakers");
                break;
            case TRACK:
            case EVENT_NEWS:
                listEmptyText = LocalizationManager.getString("empty_table_view_text_news");
                break;
            case TOP_SPONSOR:
                // Top sponsors replace any incoming query with a filter on the top-sponsor flag
                // being 1.
                query = " (" + EntityColumns.TOP_SPONSOR + " = 1) ";
                listEmptyText = LocalizationManager.getString("empty_table_view_text_top_sponsors");
                break;
            case BRAND:
                listEmptyText = LocalizationManager.getString("empty_table_view_text_brands");
                break;
            case LISTS:
                listEmptyText = LocalizationManager.getString("empty_table_view_text");
                break;
        }
        // Aliases not named in the switch keep the generic empty text and the incoming query.
        currentFragment = ListViewFragmentFactory.getListViewFragment(activity, databaseEntityAlias, query, true, meglink);
        if (currentFragment != null) {
            currentFragment.setEmptyListText(listEmptyText);
            if (title != null) {
                currentFragment.setTitle(LocalizationManager.getString(title));
            }
        }
        return currentFragment;
    }

    /**
     * Builds a flexible list from the row of the lists table with the given uuid. The row's entity
     * type picks the list kind, its items build the query, and its title fills in a missing caller
     * title. Upcoming lists become an upcoming-sessions list; others go through the collection
     * builder with isFlexibleList set.
     */
    private static BaseFragment getFlexibleListFragment(FragmentActivity activity, String meglink, String uuid, String title, boolean isUpcomingList) {
        BaseFragment currentFragment = null;
        DatabaseEntityHelper.DatabaseEntityAliases databaseEntityAlias;

        Cursor lists = DBQueriesProvider.getListsQuery(activity, uuid).toCursor(activity);
        if (lists != null && lists.moveToFirst()) {
            String listItemEntityType = lists.getString(lists.getColumnIndex(EntityColumns.LISTS.ENTITY_TYPE));
            // The stored entity type is lower-cased before it is resolved to an alias.
            databaseEntityAlias = DatabaseEntityHelper.resolveToDatabaseEntity(listItemEntityType.toLowerCase());

            String listItemEntityItems = lists.getString(lists.getColumnIndex(EntityColumns.LISTS.ITEMS));

            String query = DBQueriesProvider.getFlexibleListsQuery(listItemEntityType, listItemEntityItems);

            if (TextUtils.isEmpty(title)) {
                title = lists.getString(lists.getColumnIndex(EntityColumns.LISTS.TITLE));
            }

            ContentValues cv = new ContentValues();
            DatabaseUtils.copyCursorToContentValues(lists, cv);
            // The cursor is closed once the row's values are read, or in the else branch when
            // there was no row; a uuid with no row yields null.
            lists.close();
            if (!isUpcomingList) {
                // The full link is passed on, and since it contains "lists", the document and
                // speaker queries are not rebuilt there.
                currentFragment = getFragmentFromCollectionMeglink(activity, query, meglink, databaseEntityAlias, title, true);
                if (currentFragment instanceof SessionsViewFragment) {
                    ((SessionsViewFragment) currentFragment).setFlexibleList(true);
                }
            } else {
                // Upcoming lists get the items query and the resolved title, with recommendations
                // hidden.
                currentFragment = UpcomingSessionsListViewFragment.newInstance(meglink, query, title);
                ((SessionsListViewFragment) currentFragment).setShowRecommendation(false);
                ((SessionsListViewFragment) currentFragment).setIsUpcomingList(true);
            }
        } else if (lists != null) {
            lists.close();
        }
        return currentFragment;
    }

    private static BaseFragment getFavoritesFragment(String meglink, String title) {
        DatabaseEntityHelper.DatabaseEntityAliases favoritesType = DatabaseEntityHelper.DatabaseEntityAliases.FAVORITES_AND_NOTES;
        //check if favorites only
        if (meglink.contains("favorites_only") || meglink.contains("favoritesOnly") || meglink.contains("favoritesonly")) {
            favoritesType = DatabaseEntityHelper.DatabaseEntityAliases.FAVORITES_ONLY;
        }//check if favorites and notes
        else if (meglink.contains("favorites_and_notes")||meglink.contains("favorites")||meglink.contains("favoritesAndNotes")) {
            favoritesType = DatabaseEntityHelper.DatabaseEntityAliases.FAVORITES_AND_NOTES;
        }//check if notes only
        else if (meglink.contains("notes_only") || meglink.contains("notes") || meglink.contains("notesOnly") || meglink.contains("notesonly")) {
            favoritesType = DatabaseEntityHelper.DatabaseEntityAliases.NOTES_ONLY;
        }

        FavoritesListViewFragment currentFragment = new FavoritesListViewFragment();
        currentFragment.setListType(favoritesType);
        // The title is set as given, without localization.
        currentFragment.setTitle(title);

        return currentFragment;
    }

    /**
     * Returns the next login step the attendee still needs, or null when none applies. The checks
     * run in sequence and a later match overrides an earlier one, so the last applicable step
     * wins, and each step also replaces the title with its own localized screen title.
     */
    private static BaseFragment getLoginNetworkingFragment(FragmentActivity activity, String title, String redirectMeglink, boolean isTablet) {
        // The session token is read once here; later checks in this method use this value and do
        // not read it again.
        String sessionToken = NetworkingManager.getInstance(activity).getSessionToken();
        BaseFragment loginNetworkingFragment = null;

        // For this app type the access-code and sign-up steps are marked done, so the flow starts
        // at login.
        if (EventsManager.getInstance().isGlobitApp()) {
            NetworkingManager.getInstance(activity).setAccessCodeAuthenticationSuccessful(true);
            NetworkingManager.getInstance(activity).setAttendeeSignedUpSuccessfully(true);
        }

        /**
         * Skip access code authentication if networking registration is open
         */
        if(EventsManager.getInstance().isNetworkingRegistrationOpen() && !isTablet){
            NetworkingManager.getInstance(activity).setAccessCodeAuthenticationSuccessful(true);
        }

        /**access code screen is displayed only if the user was not authenticated with an access code*/
        if (!NetworkingManager.getInstance(activity).isAccessCodeAuthenticationSuccessful()) {
            title = LocalizationManager.getString("screen_title_access_code");
            loginNetworkingFragment = AccessCodeAuthenticationFragment.newInstance(redirectMeglink, isTablet);
        }
        /**access code authenticated successfully but not signed up yet*/
        if (NetworkingManager.getInstance(activity).isAccessCodeAuthenticationSuccessful()
                && !NetworkingManager.getInstance(activity).isAttendeeSignedUpSuccessfully()) {

            title = LocalizationManager.getString("screen_title_sign_up");
            loginNetworkingFragment = SignupFragment.newInstance(redirectMeglink);
        }

        /*display the login screen after the sign up succeeded and there is no session token*/
        if (NetworkingManager.getInstance(activity).isAttendeeSignedUpSuccessfully()
                && TextUtils.isEmpty(sessionToken)) {
            title = LocalizationManager.getString("screen_title_login");
            loginNetworkingFragment = LoginFragment.newInstance(redirectMeglink);
        }

        // Email verification applies to a signed-up attendee with a session token, an unverified
        // address and a known email; otherwise the earlier choice stands.
        String userEmailForAuthentication = NetworkingManager.getInstance(activity).getLoggedAttendeeAuthenticationEmail();
        /*display the email authentication screen / the attendee has already signed up and his email address is not authenticated and there is a session token for the attendee*/
        if (NetworkingManager.getInstance(activity).isAttendeeSignedUpSuccessfully()
                && !TextUtils.isEmpty(sessionToken)
                && !NetworkingManager.getInstance(activity).isAttendeeEmailAuthenticatedSuccessfully()
                && !TextUtils.isEmpty(userEmailForAuthentication)) {

            title = LocalizationManager.getString("screen_title_email_verification");

            loginNetworkingFragment = EmailAuthenticationFragment.newInstance(redirectMeglink);
        }

        // Opt-in is shown to a logged-in attendee who opted out, and only when
        // NetworkingManager.displayOptOutScreen returns true for the redirect link.
        if (NetworkingManager.getInstance(activity).isAttendeeLoggedInSuccessfully()
                && NetworkingManager.getInstance(activity).isLoggedAttendeeOptedOut()) {
            NetworkingManager.getInstance(activity);
            if (NetworkingManager.displayOptOutScreen(redirectMeglink)) {
                title = LocalizationManager.getString("screen_title_opt_in");
                loginNetworkingFragment = OptInFragment.newInstance(redirectMeglink);
            }
        }

        // The title is applied only when some step was chosen.
        if (null != loginNetworkingFragment) {
            loginNetworkingFragment.setTitle(title);
        }

        return loginNetworkingFragment;
    }

    /**
     * Uses the platform FragmentManager, not the support one the other methods use. It replaces
     * fragment_container when the current layout has one and otherwise the window's content view,
     * adds the change to the back stack, and commits allowing state loss so the commit still runs
     * after the activity has saved its state.
     */
    public static void openLicensesFragment(Activity activity) {
        if (activity.findViewById(R.id.fragment_container) != null) {
            // Create an instance of the fragment
            LicenseFragment logFragment = new LicenseFragment();

            // Add the fragment to the 'fragment_container' FrameLayout
            activity.getFragmentManager().beginTransaction().replace(R.id.fragment_container, logFragment)
                    .addToBackStack(null).commitAllowingStateLoss();
        } else {
            activity.getFragmentManager().beginTransaction().replace(android.R.id.content, new LicenseFragment())
                    .addToBackStack(null).commitAllowingStateLoss();
        }

    }

    /**
     * Same pattern as openLicensesFragment, showing the support screen in fragment_container or,
     * when the layout lacks one, in the content view.
     */
    public static void openSupportFragment(Activity activity) {
        if (activity.findViewById(R.id.fragment_container) != null) {
            // Create an instance of the fragment
            SupportFragment supportFragment = new SupportFragment();

            // Add the fragment to the 'fragment_container' FrameLayout
            activity.getFragmentManager().beginTransaction().replace(R.id.fragment_container, supportFragment)
                    .addToBackStack(null).commitAllowingStateLoss();
        } else {
            activity.getFragmentManager().beginTransaction().replace(android.R.id.content, new SupportFragment())
                    .addToBackStack(null).commitAllowingStateLoss();
        }
    }

}
