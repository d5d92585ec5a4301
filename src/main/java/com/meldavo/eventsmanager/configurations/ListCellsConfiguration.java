/*
 * Turns the per-event "android_list_cells" configuration into ordered lists of BottomLabel
 * objects, one list per kind of list entity, and hands out the right list by entity alias. Each
 * entity starts from a predefined array of label identifier names. populateConfigurationValues
 * lets a "bottom_labels_*" string in the "config" object replace that array, then rebuilds the
 * entity's list from whichever array is current. Data flows from the string to uppercase segments
 * (toSegmentsArray), then to identifiers and labels (the String[] overload of
 * getBottomLabelListForEntity); lookups go through the enum overload. The lists stay empty until a
 * non-null configuration has been populated.
 */
package com.meldavo.eventsmanager.configurations;

import com.meldavo.adapters.listbottomlabel.BottomLabel;
import com.meldavo.adapters.listbottomlabel.ListViewBottomLabelUtils;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.eventsmanager.EventConfiguration;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ListCellsConfiguration extends EventConfiguration {

    /**
     * Bottom labels list of attendees
     */
    private ArrayList<BottomLabel> attendeeBottomLabelList = new ArrayList<BottomLabel>();

    /**
     * Bottom labels list of news
     */
    private ArrayList<BottomLabel> newsBottomLabelList = new ArrayList<BottomLabel>();

    /**
     * Bottom labels list of booths
     */
    private ArrayList<BottomLabel> boothBottomLabelList = new ArrayList<BottomLabel>();

    /**
     * Bottom labels list of sessions
     */
    private ArrayList<BottomLabel> sessionBottomLabelList = new ArrayList<BottomLabel>();

    /**
     * Bottom labels list of products
     */
    private ArrayList<BottomLabel> productBottomLabelList = new ArrayList<BottomLabel>();

    /**
     * Bottom labels list of product categories
     */
    private ArrayList<BottomLabel> productCategoriesBottomLabelList = new ArrayList<BottomLabel>();

    /**
     * Bottom labels list of documents
     */
    private ArrayList<BottomLabel> documentBottomLabelList = new ArrayList<BottomLabel>();

    /**
     * Bottom labels list of lists
     */
    private ArrayList<BottomLabel> listBottomLabelList = new ArrayList<BottomLabel>();

    /**
     * Bottom labels list of brands
     */
    private ArrayList<BottomLabel> brandBottomLabelList = new ArrayList<BottomLabel>();

    /**
     * Bottom labels list of people
     */
    private ArrayList<BottomLabel> peopleBottomLabelList = new ArrayList<BottomLabel>();

    /**
     * Predefined attendee bottom labels
     */
    private String attendeeBottomLabels[] = new String[]{ListViewBottomLabelUtils.BottomLabelIdentifier.POSITION.name(), ListViewBottomLabelUtils.BottomLabelIdentifier.COMPANY.name(), ListViewBottomLabelUtils.BottomLabelIdentifier.DESCRIPTION.name()};

    /**
     * Predefined news bottom labels
     */
    private String newsBottomLabels[] = new String[]{ListViewBottomLabelUtils.BottomLabelIdentifier.DESCRIPTION.name()};

    /**
     * Predefined booths bottom labels
     */
    private String boothBottomLabels[] = new String[]{ListViewBottomLabelUtils.BottomLabelIdentifier.PEOPLE.name(), ListViewBottomLabelUtils.BottomLabelIdentifier.LOCATION.name(), ListViewBottomLabelUtils.BottomLabelIdentifier.DESCRIPTION.name(), ListViewBottomLabelUtils.BottomLabelIdentifier.ROW_BOTTOM.name()};

    /**
     * Predefined session bottom labels
     */
    private String sessionBottomLabels[] = new String[]{ListViewBottomLabelUtils.BottomLabelIdentifier.PEOPLE.name(), ListViewBottomLabelUtils.BottomLabelIdentifier.TIME.name(), ListViewBottomLabelUtils.BottomLabelIdentifier.EXHIBITOR.name(), ListViewBottomLabelUtils.BottomLabelIdentifier.LOCATION.name(), ListViewBottomLabelUtils.BottomLabelIdentifier.DESCRIPTION.name(), ListViewBottomLabelUtils.BottomLabelIdentifier.ROW_BOTTOM.name()};

    /**
     * Predefined people bottom labels
     */
    private String peopleBottomLabels[] = new String[]{ListViewBottomLabelUtils.BottomLabelIdentifier.POSITION.name(), ListViewBottomLabelUtils.BottomLabelIdentifier.COMPANY.name(), ListViewBottomLabelUtils.BottomLabelIdentifier.EXHIBITOR.name(), ListViewBottomLabelUtils.BottomLabelIdentifier.DESCRIPTION.name(), ListViewBottomLabelUtils.BottomLabelIdentifier.ROW_BOTTOM.name()};

    /**
     * Predefined document bottom labels
     */
    private String[] documentBottomLabels = new String[]{ListViewBottomLabelUtils.BottomLabelIdentifier.DESCRIPTION.name(), ListViewBottomLabelUtils.BottomLabelIdentifier.ROW_BOTTOM.name()};

    /**
     * Predefined product bottom labels
     */
    private String[] productBottomLabels = new String[]{ListViewBottomLabelUtils.BottomLabelIdentifier.EXHIBITOR.name(), ListViewBottomLabelUtils.BottomLabelIdentifier.DESCRIPTION.name(), ListViewBottomLabelUtils.BottomLabelIdentifier.ROW_BOTTOM.name()};

    /**
     * Predefined product category bottom labels
     */
    private String[] productCategoriesBottomLabels = new String[]{ListViewBottomLabelUtils.BottomLabelIdentifier.EXHIBITOR.name(), ListViewBottomLabelUtils.BottomLabelIdentifier.LOCATION.name(), ListViewBottomLabelUtils.BottomLabelIdentifier.ROW_BOTTOM.name()};

    /**
     * Predefined brand bottom labels
     */
    private String[] brandBottomLabels = new String[]{ListViewBottomLabelUtils.BottomLabelIdentifier.EXHIBITOR.name(), ListViewBottomLabelUtils.BottomLabelIdentifier.LOCATION.name()};

    /**
     * Predefined list bottom label
     */
    private String[] listBottomLabels = new String[]{};

    public ListCellsConfiguration(String eventIdentifier) {
        // The inherited packageName is set only after super(eventIdentifier) returns, so any work
        // the superclass constructor does runs before it holds "android_list_cells".
        super(eventIdentifier);
        packageName = "android_list_cells";
    }

    @Override
    protected void populateConfigurationValues() throws JSONException {

        // With no loaded configuration nothing is touched: label arrays keep their current values
        // and lists keep their previous contents, which are the initial empty lists if this never
        // ran with data.
        if (configuration != null) {

            // Throws JSONException if "config" is missing or not an object, before any list is
            // rebuilt.
            JSONObject config = configuration.getJSONObject("config");

            // Each entity follows the same two steps: an optional override of its label array,
            // then an unconditional rebuild of its list. An override replaces the array field
            // itself, so a later call whose config lacks the key reuses the previously overridden
            // array, not the predefined one.
            if (config.has("bottom_labels_attendees")) {

                attendeeBottomLabels = toSegmentsArray(config.getString("bottom_labels_attendees"));
            }

            // Rebuilt even without an override, so the list then reflects the predefined attendee
            // labels POSITION, COMPANY, DESCRIPTION in that order.
            attendeeBottomLabelList = getBottomLabelListForEntity(attendeeBottomLabels);

            if (config.has("bottom_labels_news")) {

                newsBottomLabels = toSegmentsArray(config.getString("bottom_labels_news"));
            }

            newsBottomLabelList = getBottomLabelListForEntity(newsBottomLabels);

            if (config.has("bottom_labels_booths")) {

                boothBottomLabels = toSegmentsArray(config.getString("bottom_labels_booths"));
            }

            boothBottomLabelList = getBottomLabelListForEntity(boothBottomLabels);

            if (config.has("bottom_labels_sessions")) {

                sessionBottomLabels = toSegmentsArray(config.getString("bottom_labels_sessions"));
            }

            sessionBottomLabelList = getBottomLabelListForEntity(sessionBottomLabels);

            if (config.has("bottom_labels_people")) {

                peopleBottomLabels = toSegmentsArray(config.getString("bottom_labels_people"));
            }

            peopleBottomLabelList = getBottomLabelListForEntity(peopleBottomLabels);

            if (config.has("bottom_labels_documents")) {

                documentBottomLabels = toSegmentsArray(config.getString("bottom_labels_documents"));
            }

            documentBottomLabelList = getBottomLabelListForEntity(documentBottomLabels);

            if (config.has("bottom_labels_products")) {

                productBottomLabels = toSegmentsArray(config.getString("bottom_labels_products"));
            }

            productBottomLabelList = getBottomLabelListForEntity(productBottomLabels);

            if (config.has("bottom_labels_productcategories")) {

                productCategoriesBottomLabels = toSegmentsArray(config.getString("bottom_labels_productcategories"));
            }

            productCategoriesBottomLabelList = getBottomLabelListForEntity(productCategoriesBottomLabels);

            if (config.has("bottom_labels_brands")) {

                brandBottomLabels = toSegmentsArray(config.getString("bottom_labels_brands"));
            }

            brandBottomLabelList = getBottomLabelListForEntity(brandBottomLabels);

            if (config.has("bottom_labels_lists")) {

                // listBottomLabels is predefined as empty, so without this key the lists entity
                // gets an empty list.
                listBottomLabels = toSegmentsArray(config.getString("bottom_labels_lists"));
            }

            listBottomLabelList = getBottomLabelListForEntity(listBottomLabels);
        }
    }

    /**
     * Transform a string containing comma separated segments,
     * into an array of segments.
     * Remove all whitespaces from the string before splitting it.
     *
     * uppercase the segments so that they match elements from the enum
     *
     * @param segments - string containing the segments
     * @return an array of segments.
     */
    private static String[] toSegmentsArray(String segments) {

        // Uppercases first so segments such as "position" match enum constant names, then removes
        // only the space character, not tabs or other whitespace; for example "position, company"
        // becomes "POSITION,COMPANY".
        String stringWithoutWhiteSpaces = segments.toUpperCase().replaceAll(" ", "");

        // split drops trailing empty strings, so "A,B," yields [A, B]. An empty input still yields
        // one empty segment, and "A,,B" keeps an empty middle segment; such segments are passed on
        // as they are.
        return stringWithoutWhiteSpaces.split(",");
    }

    /**
     * Create the bottom labels list from the parsed labels list read from config
     *
     * @param labelsList - parsed labels list read from configuration
     */
    private ArrayList<BottomLabel> getBottomLabelListForEntity(String labelsList[]) {

        // A fresh list on every call, so each rebuild in populateConfigurationValues replaces the
        // entity's earlier list rather than appending to it.
        ArrayList<BottomLabel> bottomLabels = new ArrayList<BottomLabel>();

        // A null array gives an empty list rather than an exception.
        if (labelsList != null) {

            // The order of the array is kept and duplicates are not removed, so
            // "DESCRIPTION,DESCRIPTION" yields two entries.
            for (String label : labelsList) {

                ListViewBottomLabelUtils.BottomLabelIdentifier bottomLabelIdentifier = ListViewBottomLabelUtils.getBottomLabelIdentifierFromString(label);
                // Two lookups: name to identifier, then identifier to label, both resolved by
                // ListViewBottomLabelUtils.
                BottomLabel bottomLabel = ListViewBottomLabelUtils.getBottomLabelFromString(bottomLabelIdentifier);

                // Segments for which no BottomLabel comes back are dropped silently, so one
                // unusable name does not discard the others.
                if (bottomLabel != null) {

                    bottomLabels.add(bottomLabel);
                }
            }
        }

        return bottomLabels;
    }

    /**
     * Get the bottom labels list based on the entity type received
     *
     * @param entity - entity type for which the bottom labels are requested
     * @return the required bottom labels list
     */
    public ArrayList<BottomLabel> getBottomLabelListForEntity(DatabaseEntityHelper.DatabaseEntityAliases entity) {

        // This is the result for a null alias or for any alias with no case below; it is a new
        // empty list each time.
        ArrayList<BottomLabel> bottomLabels = new ArrayList<BottomLabel>();

        if (entity == null) {

            return bottomLabels;
        }

        // Matched aliases return the stored field itself, not a copy. Callers therefore share it
        // with this configuration, and any change they make shows up for later callers until the
        // next populate replaces it.
        switch (entity) {

            case ATTENDEES:

                bottomLabels = attendeeBottomLabelList;
                break;

            case EVENT_NEWS:

                bottomLabels = newsBottomLabelList;
                break;

            case BOOTH:

                bottomLabels = boothBottomLabelList;
                break;

            case SESSION:

                bottomLabels = sessionBottomLabelList;
                break;

            // Three aliases share one list, and all three are configured by
            // "bottom_labels_people".
            case RELATED_MODERATORS:
            case PERSON:
            case PEOPLE:

                bottomLabels = peopleBottomLabelList;
                break;

            case DOCUMENT:

                bottomLabels = documentBottomLabelList;
                break;

            case PRODUCT:

                bottomLabels = productBottomLabelList;
                break;

            // Configured by the "bottom_labels_productcategories" key and predefined as EXHIBITOR,
            // LOCATION, ROW_BOTTOM.
            case PRODUCT_CATEGORY:

                bottomLabels = productCategoriesBottomLabelList;
                break;

            case BRAND:

                bottomLabels = brandBottomLabelList;
                break;

            case LISTS:

                bottomLabels = listBottomLabelList;
                break;

            // Any other alias falls through with the empty list created above.
            default:
        }

        return bottomLabels;
    }
}
