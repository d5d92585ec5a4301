/*
 * Binds Event objects to rows inflated from events_list_item. Each row gets an image, title,
 * location and date, an optional "upcoming"/"past" section header, and a download or progress
 * overlay chosen from the event's accessibility and content status. The constructor splits the
 * events once into upcoming and past lists, and those lists place headers when search is off. In
 * search mode the EventsManager singleton's temporary lists place them instead. getView sets the
 * header first, and only when tabs are disabled, then binds the content. The content step puts the
 * event in the view's plain tag, and updateViewAppearanceAccordingToEventContentStatus reads it
 * back, so that tag must be set before the status update runs.
 */
package com.meldavo.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;

import java.util.ArrayList;

public class EventListItemAdapter extends ArrayAdapter<Event> {

    private Context context;
    private ArrayList<Event> events;
    /**
     * Key for the view tag that holds the event bound to a row, written during the status update.
     * It is separate from the plain tag.
     */
    public static int EVENT_TAG = R.id.events_list_event_tag;
    /**
     * Key for the view tag that holds the content status the event had when the row was last
     * updated.
     */
    public static int EVENT_CONTENT_STATUS_TAG = R.id.events_list_event_content_status_tag;
    /**
     * When true, getView skips section headers entirely.
     */
    private boolean tabsEnabled;
    /**
     * Chooses whose lists decide header placement: the EventsManager temporary lists when true,
     * this adapter's own split lists when false.
     */
    private boolean searchEnabled;

    /**
     * Filled only in the constructor, so later changes to the events list are not reflected here
     * or in pastEvents.
     */
    private ArrayList<Event> upcomingEvents;
    private ArrayList<Event> pastEvents;

    public EventListItemAdapter(Context context, int textViewResourceId, ArrayList<Event> events, boolean tabsEnabled, boolean searchEnabled) {
        super(context, textViewResourceId, events);
        this.events = events;
        this.context = context;
        this.tabsEnabled = tabsEnabled;
        this.searchEnabled = searchEnabled;
        this.upcomingEvents = new ArrayList<Event>();
        this.pastEvents = new ArrayList<Event>();

        for (Event nextEvent : events) {
            // Any event whose isUpcoming is false goes to pastEvents, whatever isPastEvent would
            // report.
            if (nextEvent.isUpcoming()) {
                upcomingEvents.add(nextEvent);
            } else {
                pastEvents.add(nextEvent);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        // Reuses a recycled row when one is given. Every configure step below resets what it
        // touches, so stale content from the recycled row is overwritten.
        if (v == null) {
            v = View.inflate(context, R.layout.events_list_item, null);
        }


        // With tabs enabled, the header view is left exactly as inflated or recycled.
        if (!tabsEnabled) {
            configureEventsListItemSection(v, position);
        }
        configureEventsListItem(v, position);

        return v;
    }

    private void configureEventsListItem(View v, int position) {
        if (v != null) {
            // Position indexes the adapter's own list. A position past its end throws.
            Event event = events.get(position);
            // The plain tag is read back by updateViewAppearanceAccordingToEventContentStatus, so
            // it must be set before that call at the end of this method.
            v.setTag(event);
            configureEventsListImage(v, event);
            configureEventsListTitle(v, event);
            configureEventsListLocation(v, event);
            configureEventsListDate(v, event);

            updateViewAppearanceAccordingToEventContentStatus(v);
        }
    }

    private void configureEventsListDate(View v, Event event) {
        TextView txtVwDate = (TextView) v.findViewById(R.id.txtVwDate);
        if (txtVwDate != null) {
            // Compares case-insensitively, and the start date must not be null. Equal dates show
            // once; start A and end B show as "A - B".
            if (event.getStartDate().equalsIgnoreCase(event.getEndDate())) {
                txtVwDate.setText(event.getStartDate());
            } else {
                txtVwDate.setText(event.getStartDate().concat(" - ").concat(event.getEndDate()));
            }
        }
    }

    private void configureEventsListLocation(View v, Event event) {
        TextView txtVwLocation = (TextView) v.findViewById(R.id.txtVwLocation);
        if (txtVwLocation != null) {
            // The literal text "null", in any case, counts as no location. Without a location the
            // view is hidden.
            if (!TextUtils.isEmpty(event.getListItemLocationText()) && !event.getListItemLocationText().equalsIgnoreCase("null")) {
                txtVwLocation.setVisibility(View.VISIBLE);
                txtVwLocation.setText(event.getListItemLocationText());
            } else {
                txtVwLocation.setVisibility(View.GONE);
            }
        }
    }

    private void configureEventsListTitle(View v, Event event) {
        TextView txtVwTitle = (TextView) v.findViewById(R.id.txtVwTitle);
        if (txtVwTitle != null) {
            txtVwTitle.setText(event.getListItemTitleText());
        }
    }

    private void configureEventsListImage(View v, Event event) {
        ImageView imgVwLogo = (ImageView) v.findViewById(R.id.imgVwLogo);
        if (imgVwLogo != null) {
            // The landscape image wins over the list item image. With neither, the image view is
            // cleared.
            Bitmap listItemLandscape = event.getListLandscapeImage();
            if (listItemLandscape != null) {
                imgVwLogo.setVisibility(View.VISIBLE);
                imgVwLogo.setImageBitmap(listItemLandscape);
            } else {
                Bitmap listItemLogo = event.getListItemImage();
                if (listItemLogo != null) {
                    imgVwLogo.setVisibility(View.VISIBLE);
                    imgVwLogo.setImageBitmap(listItemLogo);
                } else {
                    // Only the bitmap is cleared here. Visibility stays as the recycled row left
                    // it.
                    imgVwLogo.setImageDrawable(null);
                }
            }

        }
    }

    /**
     * Shows a header only on the first row of each group; every other row hides it. Example
     * without search, with 3 upcoming and 2 past events: position 0 shows "upcoming", position 3
     * shows "past", and positions 1, 2 and 4 hide it. This lines up only when all upcoming events
     * come before the past ones in the list.
     */
    private void configureEventsListItemSection(final View listItem, int position) {

        View listCategory = listItem.findViewById(R.id.list_category_item);
        Event event = events.get(position);
        if (listCategory != null) {

            TextView txtEventsListHeader = (TextView) listCategory.findViewById(R.id.txtEventsListHeader);
            // Header text and top line both take the EventsManager primary colour on every bind.
            txtEventsListHeader.setTextColor(EventsManager.getInstance().getPrimaryColor());

            listCategory.findViewById(R.id.vwTopLine).setBackgroundColor(EventsManager.getInstance().getPrimaryColor());

            // Search mode uses the manager's temporary result lists. A past event gets the "past"
            // header at position equal to the temporary upcoming count, or at position 0 when that
            // count is zero. An upcoming event gets the "upcoming" header only at position 0.
            if (searchEnabled == true) {
                if (event.isPastEvent()) {
                    if (EventsManager.getInstance().getTempPastEvents().size() > 0) {
                        if (EventsManager.getInstance().getTempUpComingEvents().size() > 0) {
                            if (position == EventsManager.getInstance().getTempUpComingEvents().size()) {
                                listCategory.setVisibility(View.VISIBLE);
                                txtEventsListHeader.setText(LocalizationManager.getString("past_events"));
                            } else {
                                listCategory.setVisibility(View.GONE);
                            }
                        } else {
                            if (position == 0) {
                                listCategory.setVisibility(View.VISIBLE);
                                txtEventsListHeader.setText(LocalizationManager.getString("past_events"));
                            } else {
                                listCategory.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        listCategory.setVisibility(View.GONE);
                    }
                } else {
                    if (EventsManager.getInstance().getTempUpComingEvents().size() > 0) {
                        if (position == 0) {
                            listCategory.setVisibility(View.VISIBLE);
                            txtEventsListHeader.setText(LocalizationManager.getString("upcoming_events"));
                        } else {
                            listCategory.setVisibility(View.GONE);
                        }
                    } else {
                        listCategory.setVisibility(View.GONE);
                    }
                }
            } else {
                // Position 0 shows "upcoming" if any upcoming event exists, else "past" if any
                // past event exists. Any other position shows "past" when it equals the upcoming
                // count. With no upcoming events, position 0 already took the "past" header.
                if (position == 0) {
                    if (upcomingEvents.size() > 0) {
                        listCategory.setVisibility(View.VISIBLE);
                        txtEventsListHeader.setText(LocalizationManager.getString("upcoming_events"));
                    } else if (pastEvents.size() > 0) {
                        listCategory.setVisibility(View.VISIBLE);
                        txtEventsListHeader.setText(LocalizationManager.getString("past_events"));
                    } else {
                        listCategory.setVisibility(View.GONE);
                    }
                } else {
                    if (position == upcomingEvents.size()) {
                        listCategory.setVisibility(View.VISIBLE);
                        txtEventsListHeader.setText(LocalizationManager.getString("past_events"));
                    } else {
                        listCategory.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Reads the event from the view's plain tag and first forces the logo overlay visible in the
     * primary colour. Then it sets the download label, overlay and progress views from the event's
     * accessibility status, and from its content status when it is Accessible. A null tag, or any
     * other accessibility status, leaves only the overlay step applied.
     */
    public void updateViewAppearanceAccordingToEventContentStatus(View view) {
        if (view != null) {
            Event e = (Event) view.getTag();

            View openDownloadLayout = view.findViewById(R.id.open_download_layout);
            TextView txtOpenDownload = (TextView) view.findViewById(R.id.txt_open_download);
            TextView progressPercentage = (TextView) view.findViewById(R.id.progress_percentange);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            View imgVwLogoOverlay = view.findViewById(R.id.imgVwLogoOverlay);

            int progress = 0;

            if (imgVwLogoOverlay != null) {
                imgVwLogoOverlay.setVisibility(View.VISIBLE);
                imgVwLogoOverlay.setBackgroundColor(EventsManager.getInstance().getPrimaryColor());
            }

            if (e != null) {
                Event.EventAccessibilityStatus eventAccessibilityStatus = e.getAccessibilityStatus();
                Event.EventContentStatus eventContentStatus = e.getContentStatus();
                // Stores the event and its current content status under the keyed tags each time
                // the row is refreshed.
                view.setTag(EVENT_TAG, e);
                view.setTag(EVENT_CONTENT_STATUS_TAG, eventContentStatus);

                if (eventAccessibilityStatus == Event.EventAccessibilityStatus.Accessible) {
                    switch (eventContentStatus) {
                        // Content not yet present shows the "download" label and a reset, hidden
                        // progress bar.
                        case Undefined:
                        case ContentNotOnDevice:
                            openDownloadLayout.setVisibility(View.VISIBLE);
                            txtOpenDownload.setText(LocalizationManager.getString("download"));
                            imgVwLogoOverlay.setVisibility(View.VISIBLE);
                            progressBar.setProgress(0);
                            progressBar.setVisibility(View.GONE);
                            progressPercentage.setVisibility(View.GONE);
                            break;

                        case Downloading:
                            openDownloadLayout.setVisibility(View.GONE);
                            imgVwLogoOverlay.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.VISIBLE);
                            progressPercentage.setVisibility(View.VISIBLE);
                            // Total progress is treated as a fraction and scaled to percent, with
                            // the cast truncating: 0.456 becomes 45, shown as "45 %".
                            progress = (int) (e.getTotalProgress() * 100);
                            progressBar.setProgress(progress);
                            progressPercentage.setText(Integer.toString(progress).concat(" %"));
                            break;

                        // Extraction is displayed exactly like downloading, with the same
                        // percentage taken from getTotalProgress.
                        case Extracting:
                            openDownloadLayout.setVisibility(View.GONE);
                            imgVwLogoOverlay.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.VISIBLE);
                            progressPercentage.setVisibility(View.VISIBLE);
                            progress = (int) (e.getTotalProgress() * 100);
                            progressBar.setProgress(progress);
                            progressPercentage.setText(Integer.toString(progress).concat(" %"));

                            break;
                        // Content on the device clears every overlay, so the logo shows
                        // unobstructed.
                        case ContentOnDevice:
                            openDownloadLayout.setVisibility(View.GONE);
                            imgVwLogoOverlay.setVisibility(View.GONE);
                            progressBar.setProgress(0);
                            progressBar.setVisibility(View.GONE);
                            progressPercentage.setVisibility(View.GONE);

                            break;

                        // Other content statuses leave the download and progress views as the
                        // recycled row had them.
                        default:
                            break;
                    }
                } else if (eventAccessibilityStatus == Event.EventAccessibilityStatus.ComingSoon) {
                    // The layout is shown first. A past event hides it again below, and an event
                    // that is neither upcoming nor past keeps whatever label text it had.
                    openDownloadLayout.setVisibility(View.VISIBLE);
                    if (e.isUpcoming()) {
                        txtOpenDownload.setText(LocalizationManager.getString("event_coming_soon"));
                        imgVwLogoOverlay.setVisibility(View.VISIBLE);
                    } else if (e.isPastEvent()) {
                        openDownloadLayout.setVisibility(View.GONE);
                        imgVwLogoOverlay.setVisibility(View.GONE);
                    }
                    progressBar.setVisibility(View.GONE);
                    progressPercentage.setVisibility(View.GONE);
                    progressBar.setProgress(0);

                }
            }

        }
    }
}
