/*
 * Turns tag data into views and lists for the current event. Tag titles become colored chips
 * inside a TagViewWrapLayout, JSON tag objects become sorted Tag lists, and per-event attendee
 * tags move between a JSON object keyed by event UUID and a pipe-delimited string. Colors come
 * from CurrentEventConfigurationProvider and the current event from EventsManager, so results
 * depend on which event is active at call time. Parse failures are printed and swallowed, giving
 * null or partial results rather than exceptions.
 */
package com.meldavo.nativenetworking.tags;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.listview.ListViewFragmentUtils;
import com.meldavo.nativenetworking.NetworkingUtils;
import com.meldavo.utils.ColorUtils;
import com.meldavo.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagsManager {

    /**
     * Sorts the caller's list in place before building chips, so the caller sees the new order
     * too. Every chip shares the event primary background and a foreground chosen to contrast with
     * it. Existing children of the tags view are removed first, so repeated calls replace the
     * chips rather than append to them.
     */
    public static void addTagsToView(Context context, View view, ArrayList<String> tagsList, int textSize) {
        int backgroundColor = CurrentEventConfigurationProvider.getEventPrimaryColor();
        int textColor = ColorUtils.getMatchingForegroundColorForBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());

        Collections.sort(tagsList);

        TagViewWrapLayout wl = (TagViewWrapLayout) view.findViewById(R.id.tagsView);
        wl.removeAllViews();
        for (String tagTitle : tagsList) {
            Tag tag = new Tag(tagTitle, backgroundColor, textColor, textSize);
            wl.addView(getTagView(context, tag));
        }
    }
    public static View getTagView(Context context, Tag tag) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View tagLayout = mInflater.inflate(R.layout.nn_tag_layout, null);
        tagLayout.setBackgroundColor(tag.getBackgroundColor());
        TextView tagView = (TextView) tagLayout.findViewById(R.id.tag_txt);
        tagView.setText(tag.getTitle());
        // Padding of 4dp left and right, 1dp top and 3dp bottom is converted to pixels for the
        // device density, while the text size is applied in sp.
        tagView.setPadding(Utils.dpToPx(4, context), Utils.dpToPx(1, context),
                Utils.dpToPx(4, context), Utils.dpToPx(3, context));
        tagView.setTextColor(tag.getTextColor());
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tag.getTextSize());
        return tagLayout;
    }

    /**
     * An entry whose getString throws is printed and skipped, so the returned list can be shorter
     * than the array.
     */
    private static ArrayList<Tag> jsonArrayToTagsList(JSONArray jsonArray) {
        ArrayList<Tag> arrayList = new ArrayList<>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                arrayList.add(new Tag(jsonArray.getString(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return arrayList;
    }

    /**
     * Returns null, not an empty list, when the object is null, lacks "available", or holds a
     * non-array there. Otherwise the list is sorted by Tag's natural order.
     */
    public static ArrayList<Tag> getAvailableTagsFromJson(JSONObject tags) {
        ArrayList<Tag> availableTagsList = null;
        if (tags != null && tags.has("available")) {
            try {
                JSONArray availableTags = tags.getJSONArray("available");
                availableTagsList = jsonArrayToTagsList(availableTags);
                Collections.sort(availableTagsList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return availableTagsList;
    }

    /**
     * Same contract as getAvailableTagsFromJson but for the "selected" key, so callers must check
     * for null.
     */
    public static ArrayList<Tag> getSelectedTagsFromJson(JSONObject tags) {
        ArrayList<Tag> selectedTagsList = null;
        if (tags != null && tags.has("selected")) {
            try {
                JSONArray selectedTags = tags.getJSONArray("selected");
                selectedTagsList = jsonArrayToTagsList(selectedTags);
                Collections.sort(selectedTagsList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return selectedTagsList;
    }

    /**
     * Null input or malformed JSON yields null, and a valid object can still yield null from
     * getAvailableTagsFromJson.
     */
    public static ArrayList<Tag> retrieveAvailableTagsListFromJsonString(String fetchedTagsJson) {
        ArrayList<Tag> availableTagsList = null;
        if (fetchedTagsJson != null) {
            try {
                JSONObject tags = new JSONObject(fetchedTagsJson);
                availableTagsList = TagsManager.getAvailableTagsFromJson(tags);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return availableTagsList;
    }

    public static TagsArrayAdapter getTagsArrayAdapter(Context context, ArrayList<Tag> array) {
        TagsArrayAdapter mainFilterTitleAdapter = new TagsArrayAdapter(context,
                ListViewFragmentUtils.getSpinnerLayout(), R.id.spinner_text, array) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Tag data = getItem(position);
                view.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
                ((TextView) view.findViewById(R.id.spinner_text)).setText(data.getTitle());
                ((TextView) view.findViewById(R.id.spinner_text)).setTextColor(CurrentEventConfigurationProvider.getEventFontColor());
                return view;
            }
        };
        return mainFilterTitleAdapter;
    }

    /**
     * Joins the current event's tags with "|" and drops the trailing separator. For example,
     * ["a","b"] gives "a|b" and no tags gives "". This is the delimiter getAttendeeTagsList splits
     * on.
     */
    public static String getSeparatedTags(String tags) {
        ArrayList<String> list = getAttendeeTagsListForCurrentEvent(tags);
        StringBuilder sb = new StringBuilder();
        for (String tag : list) {
            sb.append(tag).append("|");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Expects a JSON object that maps event UUIDs to arrays of tag strings, and reads only the
     * current event's entry. Null input, no current event, a missing key or malformed JSON give an
     * empty list. A failure partway through the array keeps the tags already read.
     */
    private static ArrayList<String> getAttendeeTagsListForCurrentEvent(String tags) {
        ArrayList<String> attendeeTags = new ArrayList<>();
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (tags != null && currentEvent != null) {
            String eventUuid = currentEvent.getUuid();
            try {
                JSONObject tagsObject = new JSONObject(tags);
                if (tagsObject.has(eventUuid)) {
                    JSONArray retrievedTags = (JSONArray) tagsObject.get(eventUuid);
                    if (retrievedTags != null) {
                        for (int i = 0; i < retrievedTags.length(); i++) {
                            attendeeTags.add(retrievedTags.getString(i));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return attendeeTags;
    }

    public static ArrayList<String> getAttendeeTagsList(String tags) {
        ArrayList<String> tagsList = new ArrayList<>();
        // Null or empty input returns an empty list without calling the splitter.
        if (!TextUtils.isEmpty(tags)) {
            tagsList = NetworkingUtils.stringToArrayList(tags, "|");
        }
        return tagsList;
    }
}
