/*
 * Holds the string keys, numeric limits, result enums and link prefixes that the networking
 * feature shares, so that whoever writes a broadcast, preference or record and whoever reads it
 * agree on one literal. There is no state or behaviour here. Matching always happens on the string
 * value, not the field name, so two fields with equal values are interchangeable at runtime. In
 * this package, NetworkingLogoutUtils uses the logout action as an Intent action and removes most
 * of the shared-preference keys below on a full logout.
 */
package com.meldavo.nativenetworking;

public class NetworkingConstants {

    /**
     * Keys for a first and a second result value. A reader must use exactly the same string the
     * writer used, or the lookup finds nothing.
     */
    public static final String BROADCAST_PARAM_RESULT = "BROADCAST_PARAM_RESULT";
    public static final String BROADCAST_SECOND_PARAM_RESULT = "BROADCAST_SECOND_PARAM_RESULT";

    // Broadcasts - begin
    public static final String BROADCAST_TAGS_FETCHED_FROM_SERVER = "BROADCAST_TAGS_FETCHED_FROM_SERVER";
    /**
     * Intent action strings. A receiver registered for an action fires only on an exact string
     * match, so changing a value silently detaches every registration that still uses the old
     * literal.
     */
    public static final String BROADCAST_TAGS_FETCHED_FROM_SERVER_FAILURE = "BROADCAST_TAGS_FETCHED_FROM_SERVER_FAILURE";
    public static final String BROADCAST_LOGGED_ATTENDEE_AVAILABLE_TIMES_FETCHED_FROM_SERVER = "BROADCAST_LOGGED_ATTENDEE_AVAILABLE_TIMES_FETCHED_FROM_SERVER";
    public static final String BROADCAST_LOGGED_ATTENDEE_AVAILABLE_TIMES_NOT_FETCHED_FROM_SERVER_FAILURE = "BROADCAST_LOGGED_ATTENDEE_AVAILABLE_TIMES_NOT_FETCHED_FROM_SERVER_FAILURE";
    public static final String BROADCAST_GLOBIT_LOGIN_FINISHED = "BROADCAST_GLOBIT_LOGIN_FINISHED";
    public static final String BROADCAST_SIGN_UP_WITH_XING_FINISHED = "BROADCAST_SIGN_UP_WITH_XING_FINISHED";
    public static final String BROADCAST_LOGIN_WITH_XING_FINISHED = "BROADCAST_LOGIN_WITH_XING_FINISHED";
    public static final String BROADCAST_SIGN_UP_WITH_LINKEDIN_FINISHED = "BROADCAST_SIGN_UP_WITH_LINKEDIN_FINISHED";
    public static final String BROADCAST_LOGIN_WITH_LINKEDIN_FINISHED = "BROADCAST_LOGIN_WITH_LINKEDIN_FINISHED";
    public static final String BROADCAST_OPEN_SIGN_UP_WITH_EMAIL_AND_PASSWORD_FINISHED = "BROADCAST_OPEN_SIGN_UP_WITH_EMAIL_AND_PASSWORD_FINISHED";
    public static final String BROADCAST_LOGIN_WITH_EMAIL_AND_PASSWORD_FINISHED = "BROADCAST_LOGIN_WITH_EMAIL_AND_PASSWORD_FINISHED";
    public static final String BROADCAST_CLOSED_SIGN_UP_WITH_EMAIL_AND_PASSWORD_FINISHED = "BROADCAST_CLOSED_SIGN_UP_WITH_EMAIL_AND_PASSWORD_FINISHED";
    public static final String BROADCAST_PASSWORD_RESEND_FINISHED = "BROADCAST_PASSWORD_RESEND_FINISHED";
    public static final String BROADCAST_ACCESS_CODE_RESEND_FINISHED = "BROADCAST_ACCESS_CODE_RESEND_FINISHED";
    public static final String BROADCAST_ACCESS_CODE_AUTHENTICATION_FINISHED = "BROADCAST_ACCESS_CODE_AUTHENTICATION_FINISHED";
    public static final String BROADCAST_ACCESS_CODE_CLOSED_NETWORKING_AUTHENTICATION_FINISHED = "BROADCAST_ACCESS_CODE_CLOSED_NETWORKING_AUTHENTICATION_FINISHED";
    public static final String BROADCAST_NETWORKING_ATTENDEES_SYNC_FINISHED = "BROADCAST_NETWORKING_ATTENDEES_SYNC_FINISHED";
    public static final String BROADCAST_ATTENDEE_AVAILABLE_TIMES_UPDATE_FINISHED = "BROADCAST_ATTENDEE_AVAILABLE_TIMES_UPDATE_FINISHED";
    public static final String BROADCAST_ATTENDEE_DETAILS_UPDATE_FINISHED = "BROADCAST_ATTENDEE_DETAILS_UPDATE_FINISHED";
    public static final String BROADCAST_UPDATE_PERMISSIONS_FINISHED = "BROADCAST_UPDATE_PERMISSIONS_FINISHED";
    public static final String BROADCAST_UPDATE_CONTENT_PERMISSIONS_FINISHED = "BROADCAST_UPDATE_CONTENT_PERMISSIONS_FINISHED";
    public static final String BROADCAST_ATTENDEE_NOT_ACTIVATED = "BROADCAST_ATTENDEE_NOT_ACTIVATED";
    /**
     * NetworkingLogoutUtils sends this action several times during a single logout, so receivers
     * run once per send.
     */
    public static final String BROADCAST_NETWORKING_LOGOUT_SUCCESSFUL = "BROADCAST_NETWORKING_LOGOUT_SUCCESSFUL";
    /**
     * The value leaves out the NETWORKING part of the field name. Code that matches or builds this
     * action as a literal must use the value, not the field name.
     */
    public static final String BROADCAST_NETWORKING_MESSAGE_RECEIVED = "BROADCAST_MESSAGE_RECEIVED";
    public static final String BROADCAST_NETWORKING_STATUS_CHANGED = "BROADCAST_NETWORKING_STATUS_CHANGED";
    public static final String BROADCAST_NETWORKING_MEETING_RECEIVED = "BROADCAST_NETWORKING_MEETING_RECEIVED";
    public static final String BROADCAST_SESSION_TOKEN_INVALID = "BROADCAST_SESSION_TOKEN_INVALID";
    // Broadcasts - end

    // General
    public static final String EVENT_UUID = "EVENT_UUID";
    /**
     * General keys. UUID and URL come back below under other field names with the same value:
     * MEETING_UUID and MESSAGE_UUID both equal UUID, and ATTENDEE_SECTION_URL and MESSAGE_URL both
     * equal URL.
     */
    public static final String UUID = "UUID";
    public static final String TYPE = "TYPE";
    public static final String URL = "URL";
    public static final String DISPLAY_ORDER = "DISPLAY_ORDER";
    public static final String IMAGE_URL = "IMAGE_URL";
    public static final String DETAIL_IMAGE_URL = "DETAIL_IMAGE_URL";
    public static final String TABLE_IMAGE_URL = "TABLE_IMAGE_URL";
    public static final String LABEL = "LABEL";
    public static final String ITEMS_COUNT = "ITEMS_COUNT";
    public static final String ITEMS_FETCHED = "ITEMS_FETCHED";
    public static final String DETAILS_FETCHED = "DETAILS_FETCHED";
    public static final String TITLE = "TITLE";
    public static final String FULL_NAME = "FULL_NAME";

    // Attendee
    public static final String ATTENDEES = "ATTENDEES";
    public static final String ATTENDEE_UUID = "ATTENDEE_UUID";
    public static final String FIRST_NAME = "FIRST_NAME";
    public static final String LAST_NAME = "LAST_NAME";
    public static final String EMAIL = "EMAIL";
    public static final String POSITION = "POSITION";
    public static final String COMPANY = "COMPANY";
    public static final String TAGS = "TAGS";
    public static final String WEBSITES = "WEBSITES";
    public static final String PHONE = "PHONE";
    public static final String LINKEDIN = "LINKEDIN";
    public static final String XING = "XING";
    public static final String TWITTER = "TWITTER";
    public static final String ABOUT_ME = "ABOUT_ME";
    public static final String ABOUT_MY_COMPANY = "ABOUT_MY_COMPANY";
    /**
     * The value is ETAG, the same as ATTENDEE_SECTION_ETAG, so the two keys cannot be told apart
     * wherever both are used in one place.
     */
    public static final String ATTENDEE_ETAG = "ETAG";
    public static final String OPTED_OUT = "OPTED_OUT";

    // Attendee sections
    public static final String ATTENDEE_SECTIONS = "ATTENDEE_SECTIONS";
    /**
     * The value says SECTION in the singular while the field name says SECTIONS. Literal matches
     * must follow the value.
     */
    public static final String ATTENDEE_SECTIONS_ATTENDEES = "ATTENDEE_SECTION_ATTENDEES";
    public static final String ATTENDEE_SECTION_ETAG = "ETAG";
    public static final String ATTENDEE_SECTION_URL = "URL";
    /**
     * Unlike ATTENDEE_SECTION_ETAG and ATTENDEE_SECTION_URL, this value carries its own prefix, so
     * it does not collide with the general UUID key.
     */
    public static final String ATTENDEE_SECTION_UUID = "ATTENDEE_SECTION_UUID";

    // Available times structure
    public static final String AVAILABLE_TIMES_START_TIME = "start_time";
    public static final String AVAILABLE_TIMES_END_TIME = "end_time";
    public static final String AVAILABLE_TIMES_INTERVAL = "interval";
    public static final String AVAILABLE_TIMES_AVAILABILITY = "availability";
    public static final String AVAILABLE_TIMES_BLOCKED_TIME_SPANS = "blocked_time_spans";
    public static final String AVAILABLE_TIMES_EVENT_TIME_SPANS = "event_time_spans";

    // Meetings
    public static final String TABLE_NAME_MEETING = "MEETING";
    public static final String MEETING_UUID = "UUID";
    public static final String MEETING_REMOTE_ATTENDEE_UUID = "REMOTE_ATTENDEE_UUID";
    public static final String MEETING_LOCATION = "LOCATION";
    public static final String MEETING_START_DATE = "START_DATE";
    public static final String MEETING_END_DATE = "END_DATE";
    public static final String MEETING_STATUS = "STATUS";
    public static final String MEETING_INITIATED_BY_REMOTE_ATTENDEE = "INITIATED_BY_REMOTE_ATTENDEE";
    public static final String MEETING_READ = "READ";

    // Messages
    public static final String TABLE_NAME_MESSAGES = "MESSAGES";
    public static final String MESSAGE_UUID = "UUID";
    public static final String MESSAGE_TYPE = "TYPE";
    public static final String MESSAGE_REMOTE_PARTICIPANT_UUID = "REMOTE_PARTICIPANT_UUID";
    public static final String MESSAGE_EVENT_UUID = "EVENT_UUID";
    public static final String MESSAGE_MEETING_UUID = "MEETING_UUID";
    public static final String MESSAGE_TEXT = "TEXT";
    public static final String MESSAGE_IS_INCOMING = "IS_INCOMING";
    public static final String MESSAGE_DELIVERY_STATUS = "DELIVERY_STATUS";
    public static final String MESSAGE_DATE = "DATE";
    /**
     * Same value as MEETING_STATUS apart from the prefix, which keeps it distinct from
     * MEETING_STATUS's value STATUS.
     */
    public static final String MESSAGE_MEETING_STATUS = "MEETING_STATUS";
    public static final String MESSAGE_LONG_TEXT = "LONG_TEXT";
    public static final String MESSAGE_RELATED_ENTITY_UUID = "RELATED_ENTITY_UUID";
    public static final String MESSAGE_TITLE = "TITLE";
    public static final String MESSAGE_DETAIL_IMAGE = "DETAIL_IMAGE";
    public static final String MESSAGE_TABLE_IMAGE = "TABLE_IMAGE";
    public static final String MESSAGE_URL = "URL";
    public static final String MESSAGE_READ = "READ";
    public static final String MESSAGE_DELETED = "DELETED";
    public static final String MESSAGE_DISPLAYED = "DISPLAYED";

    // Field length constants
    public static final int PASSWORD_VALUE_MIN_LENGTH = 6;
    public static final int PASSWORD_VALUE_MAX_LENGTH = 50;
    public static final int EMAIL_VALUE_MIN_LENGTH = 5;
    public static final int EMAIL_VALUE_MAX_LENGTH = 50;
    public static final int USERNAME_VALUE_MIN_LENGTH = 1;
    public static final int USERNAME_VALUE_MAX_LENGTH = 50;
    public static final int FIRST_NAME_VALUE_MIN_LENGTH = 2;
    public static final int FIRST_NAME_VALUE_MAX_LENGTH = 50;
    public static final int LAST_NAME_VALUE_MIN_LENGTH = 2;
    public static final int LAST_NAME_VALUE_MAX_LENGTH = 50;
    /**
     * Access codes get only an upper bound, so any lower limit has to come from elsewhere.
     */
    public static final int ACCESS_CODE_MAX_VALUE_LENGTH = 50;

    // Networking results
    public static enum EmailAndPasswordResult {
        Undefined,
        RequestFailed,
        Succeeded,
        EmailTaken,
        Invalid
    }

    /**
     * Same first three states as the other enums, with Invalid as the only extra outcome.
     */
    public static enum XingAccessTokenResult {
        Undefined,
        RequestFailed,
        Succeeded,
        Invalid
    }

    public static enum LinkedinAccessTokenResult {
        Undefined,
        RequestFailed,
        Succeeded,
        Invalid
    }

    /**
     * The one extra outcome, EmailNotFound, is shared with AccessCodeResendResult, and the two
     * enums have identical constants.
     */
    public static enum PasswordResendResult {
        Undefined,
        RequestFailed,
        Succeeded,
        EmailNotFound
    }

    public static enum AccessCodeResendResult {
        Undefined,
        RequestFailed,
        Succeeded,
        EmailNotFound
    }

    /**
     * The only enum with two extra outcomes besides the shared three: AlreadyActivated and Failed.
     */
    public static enum AccessCodeAuthenticationResult {
        Undefined,
        RequestFailed,
        Succeeded,
        AlreadyActivated,
        Failed
    }

    public static enum AttendeeDetailsUpdateResult {
        Undefined,
        RequestFailed,
        Succeeded,
        Invalid
    }

    public static enum AttendeeAvailableMeetingTimesUpdateResult {
        Undefined,
        RequestFailed,
        Succeeded,
        Invalid
    }

    // Fragment type requests
    public static final String ACCESS_CODE_MEGLINK = "meglink://networking/access_code";
    public static final String PASSWORD_RESEND_MEGLINK = "meglink://networking/password_resend";
    public static final String ACCESS_CODE_RESEND_MEGLINK = "meglink://networking/access_code_resend";
    public static final String LOGIN_MEGLINK = "meglink://networking/login";
    public static final String EMAIL_AUTHENTICATION_MEGLINK = "meglink://networking/email_authentication";
    public static final String SIGN_UP_MEGLINK = "meglink://networking/signup";
    public static final String EDIT_PROFILE_MEGLINK = "meglink://networking/edit_profile";
    public static final String OPT_IN_MEGLINK = "meglink://networking/opt_in";
    public static final String AVAILABILITY_MEGLINK = "meglink://networking/availability";
    public static final String ATTENDEE_COLLECTION_MEGLINK = "meglink://attendees/collection";
    public static final String ATTENDEE_DETAIL_VIEW_MEGLINK = "meglink://attendees/";
    public static final String CONVERSATION_MEGLINK = "meglink://networking/conversation?attendee_uuid=";
    /**
     * This string is a prefix of every other networking link in this group. Any prefix-based
     * dispatch must test the longer links before this one, or it swallows all of them.
     */
    public static final String NETWORKING_MEGLINK = "meglink://networking";
    public static final String NETWORKING_MY_PROFILE_MEGLINK = "meglink://networking/my_profile";
    /**
     * Like CONVERSATION_MEGLINK, this is a prefix completed by appending a meeting UUID after the
     * equals sign.
     */
    public static final String MEETING_DETAIL_MEGLINK = "meglink://networking/meetings?meeting_uuid=";

    // Shared preference -begin
    public static final String SHARED_PREFERENCE_KEY_XING_REQUEST_TOKEN = "SHARED_PREFERENCE_KEY_XING_REQUEST_TOKEN";
    public static final String SHARED_PREFERENCE_KEY_XING_REQUEST_TOKEN_SECRET = "SHARED_PREFERENCE_KEY_XING_REQUEST_TOKEN_SECRET";

    /**
     * Removed on full logout, both directly by key and through
     * NetworkingManager.setSessionToken(null) in logoutUser.
     */
    public static final String SHARED_PREFERENCE_KEY_SESSION_TOKEN = "SHARED_PREFERENCE_KEY_SESSION_TOKEN";

    public static final String SHARED_PREFERENCE_XMPP_LAST_FETCH_TIME = "SHARED_PREFERENCE_XMPP_LAST_FETCH_TIME";

    public static final String SHARED_PREFERENCE_XING_AUTHORIZATION_IN_PROGRESS = "SHARED_PREFERENCE_XING_AUTHORIZATION_IN_PROGRESS";

    public static final String SHARED_PREFERENCE_LINKEDIN_AUTHORIZATION_IN_PROGRESS = "SHARED_PREFERENCE_LINKEDIN_AUTHORIZATION_IN_PROGRESS";

    public static final String SHARED_PREFERENCE_LINKEDIN_STATE = "SHARED_PREFERENCE_LINKEDIN_STATE";

    public static final String SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS = "SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS";

    public static final String SHARED_PREFERENCE_ACCESS_CODE_SUCCESSFUL = "SHARED_PREFERENCE_ACCESS_CODE_SUCCESSFUL";

    public static final String SHARED_PREFERENCE_SIGNUP_SUCCESSFUL = "SHARED_PREFERENCE_SIGNUP_SUCCESSFUL";

    public static final String SHARED_PREFERENCE_LOGIN_SUCCESSFUL = "SHARED_PREFERENCE_LOGIN_SUCCESSFUL";

    public static final String SHARED_PREFERENCE_OPT_OUT_SUCCESSFUL = "SHARED_PREFERENCE_OPT_OUT_SUCCESSFUL";

    public static final String SHARED_PREFERENCE_USER_EMAIL_FOR_AUTHENTICATION = "SHARED_PREFERENCE_USER_EMAIL_FOR_AUTHENTICATION";

    public static final String SHARED_PREFERENCE_EMAIL_AUTHENTICATION_SUCCESSFUL = "SHARED_PREFERENCE_EMAIL_AUTHENTICATION_SUCCESSFUL";

    public static final String SHARED_PREFERENCE_SYNC_FAVORITES_AND_NOTES_DEVICE = "SHARED_PREFERENCE_SYNC_FAVORITES_AND_NOTES_DEVICE";

    public static final String SHARED_PREFERENCE_SYNC_FAVORITES_OFFLINE_REMINDER = "SHARED_PREFERENCE_SYNC_FAVORITES_OFFLINE_REMINDER";

    public static final String SHARED_PREFERENCE_SYNC_FAVORITES_LOGIN_REMINDER = "SHARED_PREFERENCE_SYNC_FAVORITES_LOGIN_REMINDER";

    public static final String SHARED_PREFERENCE_LAST_SYNC_FAVORITES_AND_NOTES_TIMESTAMP = "SHARED_PREFERENCE_LAST_SYNC_FAVORITES_AND_NOTES_TIMESTAMP";
    // Shared preference -end

    // HTTP request constants
    public static final String HTTP_REQUEST_HEADER_SESSION_TOKEN = "X-Session-Token";
    /**
     * The standard conditional-request header. When the stored entity tag still matches, an HTTP
     * server may answer 304 Not Modified instead of sending the body again.
     */
    public static final String HTTP_REQUEST_HEADER_ETAG = "If-None-Match";

    // Push messages
    public static final String PUSH_MESSAGES_ETAG = "PUSH_MESSAGES_ETAG";

    // Permissions
    public static final String PERMISSIONS_ETAG = "PERMISSIONS_ETAG";
}
