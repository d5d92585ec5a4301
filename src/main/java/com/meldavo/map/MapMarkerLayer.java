/*
 * Overlays marker views on a map by placing each one at a normalized point that it stores as a
 * view tag. addMarker attaches a view with that point and requests layout, and onLayout turns
 * every stored point into pixel coordinates before AbsoluteLayout positions the children.
 * Annotation markers come from a location row for the annotation uuid or, when there is none, from
 * a booth query that may match several booths; either way a shared button layout is inflated and
 * filled. setNavigationRouteAnnotations clears the layer and rebuilds route node and destination
 * markers. Clicks on marker parts either start navigation through a meglink or go to the listener
 * set with setOnAnnotationClickListener.
 */
package com.meldavo.map;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.map.navigation.MapNavigationRouteView;
import com.squareup.picasso.Picasso;

import java.util.Vector;

/**
 * Acts as the click listener for the marker parts it wires up, so every marker click passes
 * through onClick here.
 */
public class MapMarkerLayer extends AbsoluteLayout implements View.OnClickListener {

    /**
     * Public, non-final view ids used as keys for View.setTag(int, Object): the AnnotationWrapper,
     * the normalized PointF, and the booth "in (...)" filter string.
     */
    public static int MAP_ANNOTATION = R.id.map_annotation;
    public static int MAP_ANNOTATION_POINT = R.id.map_annotation_point;
    public static int MAP_ANNOTATION_MULTIPLE_BOOTHS_QUERY = R.id.map_annotation_multiple_booths_query;

    /**
     * Receives clicks that onClick does not handle itself, including top-layout clicks.
     */
    private OnClickListener listener;
    /**
     * Kept for inflating node markers and for the FragmentActivity cast in onClick, so the layer
     * must be built with an activity context.
     */
    private Context context;

    public MapMarkerLayer(Context context) {
        super(context);
        this.context = context;
        // Gives the layer a transparent background so the map underneath shows through between
        // markers.
        int transparent = context.getResources().getColor(android.R.color.transparent);
        Drawable backgroundDrawable = MapUtils.getLayoutBackgroundColor(transparent);
        setBackgroundDrawable(backgroundDrawable);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Child layout params are rewritten before super.onLayout, so AbsoluteLayout places
        // children at the freshly computed x and y.
        int layoutWidth = r - l;
        int layoutHeight = b - t;
        layoutChildren(layoutWidth, layoutHeight);
        super.onLayout(changed, l, t, r, b);
    }

    public void setOnAnnotationClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * When there is more than one hotspot, the first is removed from the caller's vector before
     * markers are built, so three hotspots give two markers. A single hotspot is kept.
     */
    public void addAnnotationFromHotSpots(FragmentActivity activity, Vector<HotSpot> hotSpots, boolean addSourceAnnotation) {
        if (hotSpots.size() > 1) {
            hotSpots.remove(0);
        }
        for (HotSpot hotspot : hotSpots) {
            View view = getAnnotationViewFromAnnotation(activity, hotspot.getAnnotation(), addSourceAnnotation);
            if (null != view) {
                // Analytics is logged only for hotspots whose marker view could be built.
                LoggingUtils.logInAnalytics("switched_to_screen|meglink://maps_view_company_annotation/" + hotspot.getAnnotation().getUuid());
                addMarker(view, hotspot.getAnnotation().getCentroidNormalizedPoint());
            }
        }
    }

    /**
     * Builds, logs and places one annotation marker at the annotation's centroid; nothing is added
     * when no view can be built.
     */
    public void addAnnotationFromAnnotation(FragmentActivity activity, AnnotationWrapper annotation, boolean addSourceAnnotation) {
        View view = getAnnotationViewFromAnnotation(activity, annotation, addSourceAnnotation);
        if (null != view) {
            LoggingUtils.logInAnalytics("switched_to_screen|meglink://maps_view_company_annotation/" + annotation.getUuid());
            addMarker(view, annotation.getCentroidNormalizedPoint());
        }
    }

    /********************************
     * Map annotations private methods
     **********************/

    private void layoutChildren(int layoutWidth, int layoutHeight) {
        // Every child must carry a MAP_ANNOTATION_POINT tag and hold a view with id
        // annotationLayout. findViewById also matches the view itself, which is why node and
        // destination markers set that id on themselves.
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            View annotationLayout = childView.findViewById(R.id.annotationLayout);
            PointF point = (PointF) childView.getTag(MAP_ANNOTATION_POINT);

            // Anchor the marker's bottom center at the normalized point
            int x = (int) ((point.x * layoutWidth) - annotationLayout.getMeasuredWidth() * 1.0f / 2);
            // Worked example: point (0.5, 0.25) on an 800x600 layer with a 100x40 marker gives x =
            // 400 - 50 = 350 and y = 150 - 40 = 110, so the marker's bottom center sits on the
            // point.
            int y = (int) ((point.y * layoutHeight) - annotationLayout.getMeasuredHeight());

            AbsoluteLayout.LayoutParams lp = (LayoutParams) childView.getLayoutParams();
            lp.x = x;
            lp.y = y;
            childView.setLayoutParams(lp);
        }
    }

    private void addMarker(View markerAnnotationView, PointF point) {
        // The 0,0 position is only a placeholder; layoutChildren replaces it on the next layout
        // pass.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);
        addView(markerAnnotationView, lp);
        // The point tag is read by layoutChildren, and requestLayout makes that pass happen so the
        // new marker is positioned.
        markerAnnotationView.setTag(MAP_ANNOTATION_POINT, point);
        requestLayout();
    }

    /**
     * Inflates the marker button. A source annotation shows only the pointer image tinted with the
     * map pin color and returns before any labels, icon or click wiring.
     */
    private View getAnnotationView(FragmentActivity activity, AnnotationWrapper annotation, String labelTop, String labelBottomLocation, String imageUrl, boolean multipleBooths, boolean isSourceAnnotation) {
        int layoutResId = R.layout.km_map_annotation_button;
        View markerAnnotationView = View.inflate(activity, layoutResId, null);
        if (markerAnnotationView == null) {
            return null;
        }

        if (isSourceAnnotation) {
            ImageView annotationPointer = (ImageView) markerAnnotationView.findViewById(R.id.img_map_annotation_pointer);
            annotationPointer.setVisibility(View.VISIBLE);
            annotationPointer.setImageResource(R.drawable.map_annotation_default);
            annotationPointer.setColorFilter(CurrentEventConfigurationProvider.getMapPinColor(), PorterDuff.Mode.SRC_IN);
            return markerAnnotationView;
        }

        View annotationLayout = markerAnnotationView.findViewById(R.id.annotationLayout);
        View kmMapAnnotationTopLayout = markerAnnotationView.findViewById(R.id.km_map_annotation_top_layout);
        // The top layout is always made visible. Clicks and the annotation tag go to it when map
        // navigation is enabled, and otherwise to annotationLayout.
        if(kmMapAnnotationTopLayout != null) {
            kmMapAnnotationTopLayout.setVisibility(View.VISIBLE);
        }
        if (kmMapAnnotationTopLayout != null && CurrentEventConfigurationProvider.isMapNavigationEnabled()) {
            kmMapAnnotationTopLayout.setTag(MAP_ANNOTATION, annotation);
            kmMapAnnotationTopLayout.setOnClickListener(this);
        } else if (annotationLayout != null) {
            annotationLayout.setTag(MAP_ANNOTATION, annotation);
            annotationLayout.setOnClickListener(this);
        }

        // These steps fill the bottom bar, the icon and both labels on the view that was just
        // inflated.
        setupAnnotationBottomLayout(activity, markerAnnotationView, annotation);
        setupAnnotationIcon(activity, markerAnnotationView, imageUrl, multipleBooths);
        setupTopLabel(markerAnnotationView, labelTop, multipleBooths);
        setupBottomLabel(markerAnnotationView, labelBottomLocation, multipleBooths);
        return markerAnnotationView;
    }

    /**
     * With navigation enabled, the bottom bar shows a navigate label and icon in the event's
     * primary color and is clickable, and onClick matches it by id. Otherwise it only gets the
     * details selector background.
     */
    private void setupAnnotationBottomLayout(FragmentActivity activity, View markerAnnotationView, AnnotationWrapper annotation) {
        View mapAnnotationBottomLayout = markerAnnotationView.findViewById(R.id.km_map_annotation_bottom_layout);
        if (mapAnnotationBottomLayout != null) {
            mapAnnotationBottomLayout.setVisibility(View.VISIBLE);
            if (CurrentEventConfigurationProvider.isMapNavigationEnabled()) {
                mapAnnotationBottomLayout.setOnClickListener(this);
                mapAnnotationBottomLayout.setTag(MAP_ANNOTATION, annotation);
                TextView txtMapAnnotationNavigate = (TextView) mapAnnotationBottomLayout.findViewById(R.id.txt_map_annotation_navigate);
                ImageView imgMapAnnotationNavigate = (ImageView) mapAnnotationBottomLayout.findViewById(R.id.img_map_annotation_navigate);
                int primaryColor = CurrentEventConfigurationProvider.getEventPrimaryColor();

                imgMapAnnotationNavigate.setVisibility(View.VISIBLE);
                imgMapAnnotationNavigate.setColorFilter(primaryColor);
                txtMapAnnotationNavigate.setVisibility(View.VISIBLE);
                txtMapAnnotationNavigate.setTextColor(primaryColor);
                txtMapAnnotationNavigate.setText(LocalizationManager.getString("annotation_button_navigate"));
            } else {
                //Show the details annotation selector
                mapAnnotationBottomLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.km_map_annotation_selector));
            }
        }
    }

    /**
     * With multiple booths the icon is made visible but no image is loaded. With one booth, a
     * non-empty URL is loaded through Picasso without a placeholder, and an empty URL leaves the
     * icon as inflated.
     */
    private void setupAnnotationIcon(FragmentActivity activity, View markerAnnotationView, String imageUrl, boolean multipleBooths) {
        ImageView mapAnnotationIcon = (ImageView) markerAnnotationView.findViewById(R.id.map_annotation_icon);
        if (mapAnnotationIcon != null) {
            if (multipleBooths) {
                mapAnnotationIcon.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(imageUrl)) {
                mapAnnotationIcon.setVisibility(View.VISIBLE);
                Picasso.with(activity).load(imageUrl).noPlaceholder().into(mapAnnotationIcon);
            }
        }
    }

    /**
     * A null label leaves the view as inflated. For multiple booths the text is centered.
     */
    private void setupTopLabel(View markerAnnotationView, String labelTop, boolean multipleBooths) {
        TextView labelTopView = (TextView) markerAnnotationView.findViewById(R.id.labelTop);
        if (labelTopView != null) {
            if (labelTop != null) {
                labelTopView.setText(labelTop);
                labelTopView.setVisibility(View.VISIBLE);
                if (multipleBooths) {
                    labelTopView.setGravity(Gravity.CENTER);
                }
            }
        }
    }

    /**
     * Same rules as the top label: null keeps the inflated state and multiple booths center the
     * text.
     */
    private void setupBottomLabel(View markerAnnotationView, String labelBottom, boolean multipleBooths) {
        TextView labelBottomLocationView = (TextView) markerAnnotationView.findViewById(R.id.labelBottomLocation);
        if (labelBottomLocationView != null) {
            if (labelBottom != null) {
                labelBottomLocationView.setText(labelBottom);
                labelBottomLocationView.setVisibility(View.VISIBLE);
                if (multipleBooths) {
                    labelBottomLocationView.setGravity(Gravity.CENTER);
                }
            }
        }
    }

    /**
     * Builds a marker from the booth query for the annotation. Labels and the image URL come from
     * the first row, and booth uuids are gathered from every row. Returns null when the query
     * yields no cursor or no rows.
     */
    private View getAnnotationViewForBoothLocation(FragmentActivity activity, AnnotationWrapper annotationWrapper, boolean isSourceAnnotation) {
        String filter;
        StringBuilder sb = new StringBuilder();
        Cursor cursor = DBQueriesProvider.getBoothAnnotationQuery(annotationWrapper.getUuid()).toCursor(activity);

        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }

        cursor.moveToFirst();
        String annotationLabel = cursor.getString(0);
        String locationTitle = cursor.getString(1);
        String boothTitle = cursor.getString(3);
        String annotationImageUrl = cursor.getString(4);
        // For example, location title "Hall A" and annotation label "B12" give the bottom label
        // "Hall A / B12".
        String labelBottomLocation = locationTitle.concat(" / ").concat(annotationLabel);
        // One row shows that booth's title. Two or more rows show the localized multiple-companies
        // text instead.
        String labelTop = (cursor.getCount() == 1) ? boothTitle : LocalizationManager.getString("map_view_annotation_multiple_companies");
        String boothUuid;
        // Collect all booth uuids into an "in (...)" filter
        do {
            boothUuid = cursor.getString(2);
            if (!TextUtils.isEmpty(boothUuid)) {
                sb.append("'").append(boothUuid).append("',");
            }
        } while (cursor.moveToNext());

        // The row count is read before close, because the cursor is not used afterwards.
        boolean multipleBooths = cursor.getCount() > 1;
        cursor.close();
        // Drops the trailing comma and wraps the list, giving the uuid column followed by " in
        // ('u1','u2')". When no uuid was collected the filter is the empty string.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
            sb.insert(0, EntityColumns.UUID + " in (").append(")");
            filter = sb.toString();
        } else {
            filter = "";
        }

        View annotationView = getAnnotationView(activity, annotationWrapper, labelTop, labelBottomLocation, annotationImageUrl, multipleBooths, isSourceAnnotation);
        View annotationLayout = annotationView.findViewById(R.id.annotationLayout);
        // The filter is stored on annotationLayout and on the top layout, so whichever one gets
        // the click listener carries it to the listener.
        annotationLayout.setTag(MAP_ANNOTATION_MULTIPLE_BOOTHS_QUERY, filter);

        View kmMapAnnotationTopLayout = annotationView.findViewById(R.id.km_map_annotation_top_layout);
        if(kmMapAnnotationTopLayout != null) {
            // findViewById on the top layout returns that same view, so the tag lands on
            // kmMapAnnotationTopLayout.
            kmMapAnnotationTopLayout.findViewById(R.id.km_map_annotation_top_layout).setTag(MAP_ANNOTATION_MULTIPLE_BOOTHS_QUERY, filter);
        }

        return annotationView;
    }

    /**
     * A location row supplies both labels. There is no image URL and the marker is always treated
     * as a single booth.
     */
    private View getAnnotationViewForLocation(FragmentActivity activity, AnnotationWrapper annotation, ContentValues location, boolean isSourceAnnotation) {
        String labelTop = location.getAsString(EntityColumns.LOCATION.ROW_TOP);
        String labelBottomLocation = location.getAsString(EntityColumns.LOCATION.ROW_BOTTOM);
        return getAnnotationView(activity, annotation, labelTop, labelBottomLocation, null, false, isSourceAnnotation);
    }

    private View getAnnotationViewFromAnnotation(FragmentActivity activity, AnnotationWrapper annotationWrapper, boolean isSourceAnnotation) {
        String annotationUuid = annotationWrapper.getUuid();
        // A location row for the annotation takes priority. The booth query runs only when no such
        // row is found.
        ContentValues location = DBQueriesProvider.getLocationFirstRowQuery(activity, annotationUuid, EntityColumns.LOCATION.ANNOTATION, true).toContentValues(activity);

        return ((location != null) ? getAnnotationViewForLocation(activity, annotationWrapper, location, isSourceAnnotation) : getAnnotationViewForBoothLocation(activity, annotationWrapper, isSourceAnnotation));
    }

    private View getAnnotationViewFromHotSpots(FragmentActivity activity, Vector<HotSpot> hotspots, boolean isSourceAnnotation) {
        // An empty vector yields no view. The location lookup uses the first hotspot, and the
        // booth fallback uses the second hotspot when there is more than one.
        if (hotspots.size() == 0) {
            return null;
        }

        String annotationUuid = hotspots.get(0).getAnnotation().getUuid();
        ContentValues location = DBQueriesProvider.getLocationFirstRowQuery(null, annotationUuid, EntityColumns.LOCATION.ANNOTATION, true).toContentValues(activity);
        return ((location != null) ? getAnnotationViewForLocation(activity, hotspots.get(0).getAnnotation(), location, isSourceAnnotation) : getAnnotationViewForBoothLocation(activity, ((hotspots.size() > 1) ? hotspots.get(1).getAnnotation() : hotspots.get(0).getAnnotation()), isSourceAnnotation));
    }

    /**
     * This method sets all node and annotations that are related to the selected route
     */
    public void setNavigationRouteAnnotations(String currentMapUuid, MapNavigationRouteView mapNavigationRouteView) {
        // Does nothing unless route edges exist. When they do, removeAllViews also drops any
        // annotation markers added earlier.
        if (mapNavigationRouteView != null && mapNavigationRouteView.getNavigationEdges() != null) {
            removeAllViews();
            for (Edge edgeWrapper : mapNavigationRouteView.getNavigationEdges()) {
                Vertex sourceNode = edgeWrapper.getSource();
                String nodeType = sourceNode.nodeType;
                // Nodes typed "default" or "entrance", untyped nodes, and nodes on another map get
                // no marker.
                if (nodeType != null && !nodeType.equals("default") && !nodeType.equals("entrance")) {
                    if (currentMapUuid.equals(sourceNode.getLocationUuid())) {
                        RelativeLayout nodeAnnotation = (RelativeLayout) inflate(context, R.layout.map_node_annotation, null);
                        // The id lets layoutChildren find this view as its own annotationLayout
                        // when measuring the anchor.
                        nodeAnnotation.setId(R.id.annotationLayout);
                        // Normalized coordinates arrive as strings and must parse as floats, or
                        // parseFloat throws.
                        Float x = Float.parseFloat(sourceNode.getXNormalized());
                        Float y = Float.parseFloat(sourceNode.getYNormalized());

                        // Icon drawable is looked up by node type name
                        try {
                            // Looks up the drawable by field name, so node type "Elevator"
                            // resolves to R.drawable.map_icon_elevator. If the field is missing,
                            // the exception is printed and the marker keeps its inflated icon.
                            int image = R.drawable.class.getField("map_icon_" + nodeType.toLowerCase()).getInt(null);
                            ImageView annotationIcon = (ImageView) nodeAnnotation.findViewById(R.id.map_node_annotation_icon);
                            annotationIcon.setImageResource(image);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (nodeType.equals("stair") || nodeType.equals("escalator") || nodeType.equals("elevator")) {
                            String destinationMap = null;
                            if (mapNavigationRouteView != null && mapNavigationRouteView.getCurrentEdge() != null) {
                                String currentEdgeSourceMap = mapNavigationRouteView.getCurrentEdge().getSource().getLocationUuid();
                                String currentEdgeDestinationMap = mapNavigationRouteView.getCurrentEdge().getDestination().getLocationUuid();
                                String anotherStairSourceMap = edgeWrapper.getSource().getLocationUuid();
                                String anotherStairDestinationMap = edgeWrapper.getDestination().getLocationUuid();
                                String anotherStairNodeMap = sourceNode.getLocationUuid();

                                // The destination floor is shown only when the current edge starts
                                // and ends on this map and this edge starts here but leads to a
                                // different map.
                                if (currentMapUuid.equalsIgnoreCase(currentEdgeSourceMap) && currentMapUuid.equalsIgnoreCase(currentEdgeDestinationMap) && !currentMapUuid.equalsIgnoreCase(anotherStairDestinationMap) && currentMapUuid.equalsIgnoreCase(anotherStairSourceMap) && currentMapUuid.equalsIgnoreCase(anotherStairNodeMap)) {
                                    destinationMap = anotherStairDestinationMap;
                                }
                            }

                            if (destinationMap != null) {
                                // Shown only when a non-empty floor label exists for the
                                // destination map.
                                String locationTitle = MapUtils.getFloorLabel(context, destinationMap);
                                if (!TextUtils.isEmpty(locationTitle)) {
                                    TextView floorAnnotationText = (TextView) nodeAnnotation.findViewById(R.id.map_node_annotation_text);
                                    floorAnnotationText.setText(locationTitle);
                                    floorAnnotationText.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        addMarker(nodeAnnotation, new PointF(x, y));
                    }
                }
            }

            // add destination icon
            if (mapNavigationRouteView.getEndVertex() != null) {
                if (currentMapUuid.equals(mapNavigationRouteView.getEndVertex().getLocationUuid())) {
                    ImageView view = new ImageView(getContext());
                    view.setImageResource(R.drawable.map_annotation_destination);
                    view.setId(R.id.annotationLayout);
                    addMarker(view, mapNavigationRouteView.getEndVertex().getCentroidNormalizedPoint());
                }
                // Also adds the end vertex's full annotation marker when its non-empty annotation
                // uuid matches the current edge's destination annotation. The getContext cast
                // needs an activity context.
                if (mapNavigationRouteView.getEndVertex().getAnnotationUuid() != null && mapNavigationRouteView.getCurrentEdge() != null && mapNavigationRouteView.getCurrentEdge().getDestination() != null && mapNavigationRouteView.getEndVertex().getAnnotationUuid().equals(mapNavigationRouteView.getCurrentEdge().getDestination().getAnnotationUuid()) && !TextUtils.isEmpty(mapNavigationRouteView.getEndVertex().getAnnotationUuid())) {
                    String uuid = mapNavigationRouteView.getEndVertex().getAnnotationUuid();
                    ContentValues cv = DBQueriesProvider.getAnnotationQuery(getContext(), uuid, EntityColumns.UUID, true).toContentValues(getContext());
                    if (cv != null) {
                        AnnotationWrapper annotation = new AnnotationWrapper(cv);
                        addAnnotationFromAnnotation((FragmentActivity)getContext(), annotation, false);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.km_map_annotation_bottom_layout) {
            AnnotationWrapper focusingAnnotation = (AnnotationWrapper) v.getTag(MAP_ANNOTATION);
            if (focusingAnnotation != null) {
                String annotationUuid = focusingAnnotation.getUuid();
                String origin = "none";
                String navigationMeglink = "meglink://navigation?origin=";
                navigationMeglink += origin;
                navigationMeglink += "&destination=";
                navigationMeglink += DatabaseUtils.getNodeForAnnotation(context, annotationUuid).getUuid();
                FragmentLauncher.handleMeglink((FragmentActivity) context, null, navigationMeglink, 0, null);
            }
        } else if (v.getId() == R.id.km_map_annotation_top_layout) {
            if (listener != null) {
                listener.onClick(v);
            }
        } else {
            if (listener != null) {
                listener.onClick(v);
            }
        }
    }
}
