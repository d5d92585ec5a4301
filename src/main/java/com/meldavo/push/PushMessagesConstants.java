/*
 * Holds the key names used for push message JSON: the key of the message list, the fields of each
 * message such as title, body, images, read status and delivery time, and the session token.
 */
package com.meldavo.push;

public class PushMessagesConstants {

  // //////////////////////////////////////////////////////////////////
  // Begin Push Messages Related Constants
  // //////////////////////////////////////////////////////////////////

  public static String PUSH_MESSAGES_JSON_SESSION_TOKEN = "session_token";
  /**
   * Holds the same string as PUSH_MESSAGES_JSON_UUID, so both constants name one JSON field. These
   * fields are not final and can be reassigned at runtime.
   */
  public static String PUSH_MESSAGES_JSON_KEY_UUID = "uuid";
  public static String PUSH_MESSAGES_JSON_KEY = "push_messages";
  public static String PUSH_MESSAGES_JSON_UUID = "uuid";
  public static String PUSH_MESSAGES_JSON_TITLE = "title";
  public static String PUSH_MESSAGES_JSON_BODY = "body";
  public static String PUSH_MESSAGES_JSON_LONG_TEXT = "long_text";
  public static String PUSH_MESSAGES_JSON_MEGLINK = "meglink";
  public static String PUSH_MESSAGES_JSON_READ_STATUS = "read_status";
  public static String PUSH_MESSAGES_JSON_TABLE_IMAGE = "table_image";
  public static String PUSH_MESSAGES_JSON_DETAIL_IMAGE = "basic_detail_image";
  public static String PUSH_MESSAGES_JSON_TIME = "delivery_time";
}
