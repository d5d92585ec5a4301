/*
 * Fills the label slots under a list row from the current cursor row.
 * configureRowBottomViewForEntity first hides every slot, then takes the label list configured for
 * the entity alias. For each label it reads the text from the cursor through
 * getBottomLabelTextForEntity and looks up that slot's view ids with
 * getListViewBottomLabelForPosition. Only then does it show the layout, text and tinted icon. The
 * static helpers hold no state apart from MAX_NUMBER_OR_BOTTOM_LABELS, which bounds both the hide
 * loop and the fill loop. Labels of type DESCRIPTION, and LOCATION on a BOOTH row, get extra work
 * in configureBottomLabelTextForIdentifier after the plain text is set.
 */
package com.meldavo.adapters.listbottomlabel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DBQuery;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.HtmlToTextViewTagHandler;
import com.meldavo.widget.URLImageParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ListViewBottomLabelUtils {

    /**
     * Slot count used by both hideAllBottomLabelLayouts and configureRowBottomViewForEntity. It is
     * public, static and not final, so callers can change it. getListViewBottomLabelForPosition
     * only maps indexes 0 to 5, so any value above six gives slots whose ids are all -1. The hide
     * loop stops at the first such slot and the fill loop skips it.
     */
    public static int MAX_NUMBER_OR_BOTTOM_LABELS = 6;

    /**
     * The constant names double as the configuration strings that
     * getBottomLabelIdentifierFromString matches, ignoring case.
     */
    public enum BottomLabelIdentifier {
        POSITION, COMPANY, EXHIBITOR, PEOPLE, TIME, LOCATION, DESCRIPTION, ROW_BOTTOM
    }

    /**
     * Pairs an identifier with its drawable. DESCRIPTION and ROW_BOTTOM get -1 as the icon id,
     * which makes configureRowBottomViewForEntity leave out the icon for those slots. A null
     * identifier returns null.
     */
    public static BottomLabel getBottomLabelFromString(BottomLabelIdentifier bottomLabelIdentifier) {
        BottomLabel bottomLabel = null;
        if (bottomLabelIdentifier != null) {
            if (bottomLabelIdentifier.equals(BottomLabelIdentifier.TIME)) {
                bottomLabel = new BottomLabel(BottomLabelIdentifier.TIME, R.drawable.list_icon_time);
            } else if (bottomLabelIdentifier.equals(BottomLabelIdentifier.PEOPLE)) {
                bottomLabel = new BottomLabel(BottomLabelIdentifier.PEOPLE, R.drawable.list_icon_people);
            } else if (bottomLabelIdentifier.equals(BottomLabelIdentifier.LOCATION)) {
                bottomLabel = new BottomLabel(BottomLabelIdentifier.LOCATION, R.drawable.list_icon_location);
            } else if (bottomLabelIdentifier.equals(BottomLabelIdentifier.COMPANY)) {
                bottomLabel = new BottomLabel(BottomLabelIdentifier.COMPANY, R.drawable.list_icon_company);
            } else if (bottomLabelIdentifier.equals(BottomLabelIdentifier.POSITION)) {
                bottomLabel = new BottomLabel(BottomLabelIdentifier.POSITION, R.drawable.list_icon_position);
            } else if (bottomLabelIdentifier.equals(BottomLabelIdentifier.EXHIBITOR)) {
                bottomLabel = new BottomLabel(BottomLabelIdentifier.EXHIBITOR, R.drawable.list_icon_exhibitor);
            } else if (bottomLabelIdentifier.equals(BottomLabelIdentifier.DESCRIPTION)) {
                bottomLabel = new BottomLabel(BottomLabelIdentifier.DESCRIPTION, -1);
            } else if (bottomLabelIdentifier.equals(BottomLabelIdentifier.ROW_BOTTOM)) {
                bottomLabel = new BottomLabel(BottomLabelIdentifier.ROW_BOTTOM, -1);
            }
        }
        return bottomLabel;
    }

    /**
     * Matches the text against each constant's name, ignoring case, so "time", "Time" and "TIME"
     * all give TIME. Unlike Enum.valueOf, a null or unknown string returns null instead of
     * throwing.
     */
    public static BottomLabelIdentifier getBottomLabelIdentifierFromString(String bottomLabelIdentifier) {
        BottomLabelIdentifier bottomLabel = null;
        if (bottomLabelIdentifier != null) {
            if (bottomLabelIdentifier.equalsIgnoreCase(BottomLabelIdentifier.TIME.name())) {
                bottomLabel = BottomLabelIdentifier.TIME;
            } else if (bottomLabelIdentifier.equalsIgnoreCase(BottomLabelIdentifier.PEOPLE.name())) {
                bottomLabel = BottomLabelIdentifier.PEOPLE;
            } else if (bottomLabelIdentifier.equalsIgnoreCase(BottomLabelIdentifier.LOCATION.name())) {
                bottomLabel = BottomLabelIdentifier.LOCATION;
            } else if (bottomLabelIdentifier.equalsIgnoreCase(BottomLabelIdentifier.COMPANY.name())) {
                bottomLabel = BottomLabelIdentifier.COMPANY;
            } else if (bottomLabelIdentifier.equalsIgnoreCase(BottomLabelIdentifier.POSITION.name())) {
                bottomLabel = BottomLabelIdentifier.POSITION;
            } else if (bottomLabelIdentifier.equalsIgnoreCase(BottomLabelIdentifier.EXHIBITOR.name())) {
                bottomLabel = BottomLabelIdentifier.EXHIBITOR;
            } else if (bottomLabelIdentifier.equalsIgnoreCase(BottomLabelIdentifier.DESCRIPTION.name())) {
                bottomLabel = BottomLabelIdentifier.DESCRIPTION;
            } else if (bottomLabelIdentifier.equalsIgnoreCase(BottomLabelIdentifier.ROW_BOTTOM.name())) {
                bottomLabel = BottomLabelIdentifier.ROW_BOTTOM;
            }
        }
        return bottomLabel;
    }

    /**
     * Turns a zero-based slot index into the layout, icon and text view ids of that slot. Any
     * index outside 0 to 5 still returns a new object, but all three ids are -1. Callers treat -1
     * as "no such slot".
     */
    public static ListBottomLabelView getListViewBottomLabelForPosition(int positionInList) {
        int bottomLabelLayoutID = -1;
        int bottomLabelIconID = -1;
        int bottomLabelRowID = -1;
        if (positionInList == 0) {
            bottomLabelLayoutID = R.id.first_row_bottom_layout;
            bottomLabelIconID = R.id.first_row_bottom_icon;
            bottomLabelRowID = R.id.rowBottom;
        } else if (positionInList == 1) {
            bottomLabelLayoutID = R.id.second_row_bottom_layout;
            bottomLabelIconID = R.id.second_row_bottom_icon;
            bottomLabelRowID = R.id.rowBottomSecond;
        } else if (positionInList == 2) {
            bottomLabelLayoutID = R.id.third_row_bottom_layout;
            bottomLabelIconID = R.id.third_row_bottom_icon;
            bottomLabelRowID = R.id.rowBottomThird;
        } else if (positionInList == 3) {
            bottomLabelLayoutID = R.id.fourth_row_bottom_layout;
            bottomLabelIconID = R.id.fourth_row_bottom_icon;
            bottomLabelRowID = R.id.rowBottomFourth;
        } else if (positionInList == 4) {
            bottomLabelLayoutID = R.id.fifth_row_bottom_layout;
            bottomLabelIconID = R.id.fifth_row_bottom_icon;
            bottomLabelRowID = R.id.rowBottomFifth;
        } else if (positionInList == 5) {
            bottomLabelLayoutID = R.id.sixth_row_bottom_layout;
            bottomLabelIconID = R.id.sixth_row_bottom_icon;
            bottomLabelRowID = R.id.rowBottomSixth;
        }

        return new ListBottomLabelView(bottomLabelLayoutID, bottomLabelIconID, bottomLabelRowID);
    }

    public static ArrayList<BottomLabel> getBottomLabelsListForEntity(DatabaseEntityHelper.DatabaseEntityAliases entityAlias) {
        // A null alias gives an empty list, so the fill loop in configureRowBottomViewForEntity
        // runs zero times.
        return entityAlias == null ? new ArrayList<BottomLabel>() : CurrentEventConfigurationProvider.getCellBottomLabelListForEntity(entityAlias);
    }

    /**
     * Hands each identifier to its reader. A null alias or identifier gives null, and so does any
     * reader that finds no closed-over data. TIME only yields text for SESSION rows, and EXHIBITOR
     * only for the aliases listed in getExhibitorBottomLabelForEntity. Null or empty text makes
     * the caller leave the slot hidden.
     */
    public static String getBottomLabelTextForEntity(Context context, Cursor cursor,
                                                     DatabaseEntityHelper.DatabaseEntityAliases entityAlias,
                                                     BottomLabelIdentifier bottomLabelIdentifier) {
        String bottomLabelText = null;
        if (entityAlias != null && bottomLabelIdentifier != null) {
            if (bottomLabelIdentifier.equals(BottomLabelIdentifier.TIME)) {
                bottomLabelText = getTimeBottomLabelForEntity(context, cursor, entityAlias);
            } else if (bottomLabelIdentifier.equals(BottomLabelIdentifier.PEOPLE)) {
                bottomLabelText = getPeopleBottomLabel(cursor);
            } else if (bottomLabelIdentifier.equals(BottomLabelIdentifier.LOCATION)) {
                bottomLabelText = getLocationBottomLabel(cursor);
            } else if (bottomLabelIdentifier.equals(BottomLabelIdentifier.EXHIBITOR)) {
                bottomLabelText = getExhibitorBottomLabelForEntity(cursor, entityAlias);
            } else if (bottomLabelIdentifier.equals(BottomLabelIdentifier.COMPANY)) {
                bottomLabelText = getCompanyBottomLabel(cursor);
            } else if (bottomLabelIdentifier.equals(BottomLabelIdentifier.POSITION)) {
                bottomLabelText = getPositionBottomLabel(cursor);
            } else if (bottomLabelIdentifier.equals(BottomLabelIdentifier.DESCRIPTION)) {
                bottomLabelText = getDescriptionBottomLabel(context, cursor);
            } else if (bottomLabelIdentifier.equals(BottomLabelIdentifier.ROW_BOTTOM)) {
                bottomLabelText = getRowBottomBottomLabel(cursor);
            }
        }
        return bottomLabelText;
    }

    /**
     * The text returned is still HTML markup, brought to the supported format and stripped of
     * style. configureBottomLabelTextForIdentifier parses it into plain text later. A closed
     * cursor, a missing column or a null value gives null.
     */
    private static String getDescriptionBottomLabel(Context context, Cursor cursor) {
        String description = null;
        if (cursor != null && !cursor.isClosed()) {
            int descriptionIndex = cursor.getColumnIndex(EntityColumns.DESCRIPTION);
            if (descriptionIndex != -1) {
                description = cursor.getString(descriptionIndex);
                if (description != null) {
                    String descriptionFormatted = Utils.getDescriptionToSupportedHtmlFormat(context, description);
                    description = Utils.removeStyleFromDescription(descriptionFormatted);
                }
            }
        }
        return description;
    }

    /**
     * Returns the column value as stored, empty strings included. The caller's isEmpty check is
     * what skips an empty slot.
     */
    private static String getRowBottomBottomLabel(Cursor cursor) {
        String rowBottom = null;
        if (cursor != null && !cursor.isClosed()) {
            int rowBottomIndex = cursor.getColumnIndex(EntityColumns.ROW_BOTTOM);
            if (rowBottomIndex != -1) {
                rowBottom = cursor.getString(rowBottomIndex);
            }
        }
        return rowBottom;
    }

    private static String getPositionBottomLabel(Cursor cursor) {
        String jobPosition = null;
        if (cursor != null && !cursor.isClosed()) {
            // getColumnIndex returns -1 when a column is absent. In that case the literal
            // upper-case column name is tried next, for cursors that expose the value under that
            // name.
            int jobPositionIndex = cursor.getColumnIndex(EntityColumns.POSITION);
            if (jobPositionIndex == -1) {
                jobPositionIndex = cursor.getColumnIndex("POSITION");
            }
            if (jobPositionIndex != -1) {
                jobPosition = cursor.getString(jobPositionIndex);
            }
        }
        return jobPosition;
    }

    private static String getCompanyBottomLabel(Cursor cursor) {
        String companyTitle = null;
        if (cursor != null && !cursor.isClosed()) {
            // Same fallback as the position reader: first the generated column constant, then the
            // literal "COMPANY" name.
            int companyTitleIndex = cursor.getColumnIndex(EntityColumns.COMPANY);
            if (companyTitleIndex == -1) {
                companyTitleIndex = cursor.getColumnIndex("COMPANY");
            }
            if (companyTitleIndex != -1) {
                companyTitle = cursor.getString(companyTitleIndex);
            }
        }
        return companyTitle;
    }

    /**
     * Builds the location text. It turns a "*" or empty title into null. When the row's location
     * id list holds more than one comma-separated id, it appends the localised "more_locations"
     * string. For example, a title of "Hall A" with ids "a1,b2" splits into two parts and becomes
     * "Hall A " followed by that string.
     */
    private static String getLocationBottomLabel(Cursor mainCursor) {
        String locationTitle = null;

        // Verify if we have location titles already in this cursor
        if (mainCursor != null && !mainCursor.isClosed()) {
            int locationTitleIndex = mainCursor.getColumnIndex(EntityColumns.LOCATION_TITLE);

            if (locationTitleIndex != -1) {
                locationTitle = mainCursor.getString(locationTitleIndex);
                // A title of "*" counts as having no location, so the slot gets no text.
                if (locationTitle != null && locationTitle.equals("*")) {
                    locationTitle = null;
                }

                if (!TextUtils.isEmpty(locationTitle)) {
                    boolean hasMoreLocations = false;

                    // Without this column, or when it is null, hasMoreLocations stays false and
                    // the title is returned on its own.
                    int locationIndex = mainCursor.getColumnIndex(EntityColumns.BOOTH.LOCATION);

                    if (locationIndex != -1) {
                        String locationsUuid = mainCursor.getString(locationIndex);
                        if (locationsUuid != null) {
                            // The ids are split on commas, so more than one part means more
                            // than one location.
                            String locationsUuidTrimed = locationsUuid.toUpperCase();
                            String[] locations = locationsUuidTrimed.split(",");
                            hasMoreLocations = (locations.length > 1);
                        }
                    }

                    if (hasMoreLocations) {
                        locationTitle = locationTitle.concat(" ").concat(LocalizationManager.getString("more_locations"));
                    }
                } else {
                    // Makes an empty title come back as null rather than "", matching the other
                    // readers.
                    locationTitle = null;
                }
            }
        }

        return locationTitle;
    }

    /**
     * Only the seven aliases in the case list read the exhibitor column. Every other alias returns
     * null without looking at the cursor.
     */
    private static String getExhibitorBottomLabelForEntity(Cursor cursor, DatabaseEntityHelper.DatabaseEntityAliases entityAlias) {
        String exhibitorBottomLabel = null;
        if (entityAlias == null) {
            return null;
        }

        switch (entityAlias) {
            case SESSION:
            case PRODUCT_CATEGORY:
            case PEOPLE:
            case RELATED_MODERATORS:
            case PERSON:
            case PRODUCT:
            case BRAND: {
                exhibitorBottomLabel = getExhibitorBottomLabelForEntity(cursor);
                break;
            }
            default:
                break;
        }
        return exhibitorBottomLabel;
    }

    /**
     * Reads the joined people titles. A null or closed cursor, a missing column or an empty value
     * all give null.
     */
    private static String getPeopleBottomLabel(Cursor cursor) {
        String moderatorTitles = null;
        if (cursor == null) {
            return null;
        }

        if (cursor.isClosed()) {
            return null;
        }

        int indexModerators = cursor.getColumnIndex(EntityColumns.PEOPLE_TITLES);
        if (indexModerators == -1) {
            return null;
        } else {
            moderatorTitles = cursor.getString(indexModerators);
            if (TextUtils.isEmpty(moderatorTitles)) {
                moderatorTitles = null;
            }
        }
        return moderatorTitles;
    }

    /**
     * Only SESSION rows have a time label. Every other alias gives null, so their TIME slot stays
     * hidden.
     */
    private static String getTimeBottomLabelForEntity(Context context, Cursor cursor, DatabaseEntityHelper.DatabaseEntityAliases entityAlias) {
        String timeBottomLabel = null;
        if (entityAlias == null) {
            return null;
        }

        switch (entityAlias) {
            case SESSION: {
                timeBottomLabel = getTimeBottomLabelForSession(context, cursor);
                break;
            }
            default:
                break;
        }
        return timeBottomLabel;
    }

    /**
     * Returns "start - end" only when both epoch columns exist, both values are non-empty and both
     * parse into a Calendar. Otherwise it returns null. Both ends are formatted with the same
     * session pattern from the context. If that pattern gave hours and minutes, a 9:00 start and a
     * 10:30 end would read "9:00 - 10:30".
     */
    private static String getTimeBottomLabelForSession(Context context, Cursor cursor) {
        String timeLabelFormatted = null;
        if (cursor != null && !cursor.isClosed()) {
            int startTimeEpochIndex = cursor.getColumnIndex(EntityColumns.SESSION.START_TIME_EPOCH);
            if (startTimeEpochIndex != -1) {
                int endTimeEpochIndex = cursor.getColumnIndex(EntityColumns.SESSION.END_TIME_EPOCH);
                if (endTimeEpochIndex != -1) {
                    String startTimeString = cursor.getString(startTimeEpochIndex);
                    if (!TextUtils.isEmpty(startTimeString)) {
                        String endTimeString = cursor.getString(endTimeEpochIndex);
                        if (!TextUtils.isEmpty(endTimeString)) {
                            Calendar startDate = DateTimeUtils.parseDatabaseTimeToCalendar(startTimeString);
                            if (startDate != null) {
                                Calendar endDate = DateTimeUtils.parseDatabaseTimeToCalendar(endTimeString);
                                if (endDate != null) {
                                    StringBuilder timeBuilder = new StringBuilder();
                                    timeBuilder.append(DateFormat.format(DateTimeUtils.getSessionTimePattern(context), startDate));
                                    timeBuilder.append(" - ");
                                    timeBuilder.append(DateFormat.format(DateTimeUtils.getSessionTimePattern(context), endDate));
                                    timeLabelFormatted = timeBuilder.toString();
                                }
                            }
                        }
                    }
                }
            }
        }
        return timeLabelFormatted;
    }

    /**
     * Overload that does the reading for the alias-filtered version above. It reads the EXHIBITOR
     * column, and an empty value becomes null.
     */
    private static String getExhibitorBottomLabelForEntity(Cursor cursor) {
        String moderatorTitles = null;
        if (cursor == null) {
            return null;
        }

        if (cursor.isClosed()) {
            return null;
        }

        int indexModerators = cursor.getColumnIndex(EntityColumns.EXHIBITOR);
        if (indexModerators == -1) {
            return null;
        } else {
            moderatorTitles = cursor.getString(indexModerators);
            if (TextUtils.isEmpty(moderatorTitles)) {
                moderatorTitles = null;
            }
        }
        return moderatorTitles;
    }

    /**
     * Hides the layout of each slot in turn. It stops at the first slot whose layout id is -1,
     * since no later index maps to a real slot either.
     */
    public static void hideAllBottomLabelLayouts(View view) {
        for (int i = 0; i < ListViewBottomLabelUtils.MAX_NUMBER_OR_BOTTOM_LABELS; i++) {
            ListBottomLabelView listBottomLabelView = ListViewBottomLabelUtils.getListViewBottomLabelForPosition(i);
            if (listBottomLabelView == null) {
                break;
            }
            int bottomLabelLayoutID = listBottomLabelView.getLayoutID();
            if (bottomLabelLayoutID == -1) {
                break;
            }

            View bottomLabelLayout = view.findViewById(bottomLabelLayoutID);
            // A row layout may lack some slot views; those are skipped instead of failing.
            if (bottomLabelLayout != null) {
                bottomLabelLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Main entry for binding the labels under a row. A null cursor or alias returns at once and
     * leaves every slot as it was. The label's place in the configured list is its slot index, so
     * a label with no text leaves a gap. For example, with [TIME, LOCATION, COMPANY] and no
     * location, slots 0 and 2 show and slot 1 stays hidden.
     */
    public static void configureRowBottomViewForEntity(Context context, View view, Cursor c, DatabaseEntityHelper.DatabaseEntityAliases entityAlias, ListQueryProvider mListProvider) {
        if (c == null || entityAlias == null) {
            return;
        }

        // Hiding everything first means a slot that gets no text this time does not keep a
        // visibility set by an earlier call on the same view.
        hideAllBottomLabelLayouts(view);
        List<BottomLabel> bottomLabelsList = getBottomLabelsListForEntity(entityAlias);
        for (int index = 0; index < bottomLabelsList.size(); index++) {
            // Labels past the slot count are ignored.
            if (index < ListViewBottomLabelUtils.MAX_NUMBER_OR_BOTTOM_LABELS) {
                BottomLabel bottomLabel = bottomLabelsList.get(index);
                if (bottomLabel == null) {
                    continue;
                }

                int bottomLabelIconID = bottomLabel.getLabelIconID();
                BottomLabelIdentifier bottomLabelIndentifier = bottomLabel.getLabelIdentifier();
                String bottomLabelText = ListViewBottomLabelUtils.getBottomLabelTextForEntity
                        (context, c, entityAlias, bottomLabelIndentifier);

                // The slot's layout stays hidden from the step above, so no empty row is shown.
                if (TextUtils.isEmpty(bottomLabelText)) {
                    continue;
                }

                ListBottomLabelView listBottomLabelView = ListViewBottomLabelUtils.getListViewBottomLabelForPosition(index);

                int bottomLabelLayoutID = listBottomLabelView.getLayoutID();
                if (bottomLabelLayoutID == -1) {
                    continue;
                }

                View bottomLabelLayout = view.findViewById(bottomLabelLayoutID);
                if (bottomLabelLayout != null) {
                    // The layout is made visible before the text view id is checked, so it shows
                    // even if that id is -1.
                    bottomLabelLayout.setVisibility(View.VISIBLE);
                    int bottomLabelTextID = listBottomLabelView.getTextViewID();
                    if (bottomLabelTextID == -1) {
                        continue;
                    }

                    TextView bottomLabelTextView = view.findViewById(bottomLabelTextID);
                    if (bottomLabelTextView != null) {
                        bottomLabelTextView.setVisibility(View.VISIBLE);
                        // The plain text is set first. configureBottomLabelTextForIdentifier then
                        // replaces it for DESCRIPTION with the parsed HTML, and for a BOOTH
                        // location only adds tags.
                        bottomLabelTextView.setText(bottomLabelText);
                        ListViewBottomLabelUtils.configureBottomLabelTextForIdentifier
                                (context, c, mListProvider, entityAlias, bottomLabelIndentifier, bottomLabelTextView, bottomLabelText);

                        int bottomLabelImageID = listBottomLabelView.getImageViewID();
                        // DESCRIPTION and ROW_BOTTOM carry -1 as icon id, so their slots get no
                        // image. This method leaves the image view's visibility unchanged in that
                        // case.
                        if (bottomLabelImageID == -1 || bottomLabelIconID == -1) {
                            continue;
                        }

                        ImageView bottomLabelImageView = view.findViewById(bottomLabelImageID);
                        if (bottomLabelImageView != null) {
                            bottomLabelImageView.setVisibility(View.VISIBLE);
                            // SRC_IN keeps the icon's shape from its alpha but paints it entirely
                            // in the row-bottom font colour, so every icon matches the text.
                            bottomLabelImageView.setColorFilter(context.getResources().getColor(R.color.km_list_row_bottom_font_color),
                                    PorterDuff.Mode.SRC_IN);
                            bottomLabelImageView.setImageResource(bottomLabelIconID);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds handling per label type on a text view already filled with the raw label text. The
     * entity alias must be non-null, as configureRowBottomViewForEntity guarantees.
     */
    private static void configureBottomLabelTextForIdentifier(Context mContext, Cursor dbCursor, ListQueryProvider mListProvider,
                                                              DatabaseEntityHelper.DatabaseEntityAliases entityAlias,
                                                              BottomLabelIdentifier bottomLabelIndentifier,
                                                              TextView bottomLabelTextView, String bottomLabelText) {
        if (bottomLabelIndentifier != null && bottomLabelTextView != null) {
            // Description BL is specifically formatted
            if (bottomLabelIndentifier.equals(BottomLabelIdentifier.DESCRIPTION)) {
                // Html.fromHtml calls this image getter for img tags and the tag handler for tags
                // it does not handle itself.
                URLImageParser p = new URLImageParser(mContext, bottomLabelTextView);
                CharSequence htmlTextParsed = Html.fromHtml(bottomLabelText, p, new HtmlToTextViewTagHandler());

                SpannableStringBuilder strBuilder = new SpannableStringBuilder(htmlTextParsed);
                // toString drops the spans, so the view gets the parsed text without styling or
                // images, with surrounding whitespace trimmed.
                String description = strBuilder.toString().trim();

                bottomLabelTextView.setText(description);
                bottomLabelTextView.setSingleLine(false);
                // The description may wrap, but only to two lines, with an ellipsis at the end.
                bottomLabelTextView.setMaxLines(2);
                bottomLabelTextView.setEllipsize(TextUtils.TruncateAt.END);
            } else if (bottomLabelIndentifier.equals(BottomLabelIdentifier.LOCATION)
                    && entityAlias.equals(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH)) {
                // Looks up the booth's location rows by the current row's UUID, using the booth
                // column as the match key. The result is reduced to ContentValues.
                String boothUuid = dbCursor.getString(dbCursor.getColumnIndex(EntityColumns.UUID));
                String[] boothProjection = new String[]{EntityColumns._ID, EntityColumns.UUID,
                        EntityColumns.BOOTH_NUMBER, EntityColumns.BOOTH_LOCATION.LOCATION};

                DBQuery boothQuery = DBQueriesProvider.getBoothLocationQuery(mContext, boothUuid, EntityColumns.BOOTH_LOCATION.BOOTH, boothProjection);
                Cursor cursor = boothQuery.toCursor(mContext);
                ContentValues boothContentValues = boothQuery.fromCursorToContentValues(cursor);

                // The list entity, the booth location values and the booth UUID are stored as tags
                // under separate id keys, so they stay with the text view. The shown text itself
                // is not changed here.
                bottomLabelTextView.setTag(R.id.end, mListProvider.entity);
                bottomLabelTextView.setTag(R.id.booth_type, boothContentValues);
                bottomLabelTextView.setTag(R.id.title,
                        dbCursor.getString(dbCursor.getColumnIndex(EntityColumns.UUID)));
            }
        }
    }
}
