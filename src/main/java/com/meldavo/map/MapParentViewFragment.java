/*
 * Builds the event map screen from the database. Locations that have a map image fill a floor
 * spinner. Choosing one loads its image from the event package, a local file or a background
 * download, then adds the annotation outlines, a pin for the focused annotation and the exhibitor
 * logos. Three static factories set the starting state (an annotation to focus, an
 * origin/destination pair, or favorite booth locations), and onActivityCreated acts on it once per
 * instance. A route is a list of node uuids that NavigationUtils turns into edges. The route view
 * holds those edges and the current floor, and selectMap, showMap and showRouteOnMap keep the
 * spinner, image, pins and navigation bar in step with it. Taps on the map are hit-tested against
 * the shown floor's annotations only while no route is set.
 */
package com.meldavo.map;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.listview.ListViewFragmentFactory;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.map.navigation.MapNavigationRouteView;
import com.meldavo.map.navigation.NavigationUtils;
import com.meldavo.map.navigation.favorites.FavoritesNavigationUtils;
import com.meldavo.map.navigation.favorites.MapFavoritesNavigationManager;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.utils.SaveMapBinariesToInternalStorage;
import com.meldavo.utils.Utils;
import com.meldavo.widget.InteractiveMapView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

/**
 * The map screen: the event's map locations (floors) in a spinner, the chosen one's image with its
 * annotations, booth markers and exhibitor logos, and, when asked for, a route between two nodes
 * or a tour through the favorite booths, shown floor by floor.
 */
public class MapParentViewFragment extends BaseFragment implements InteractiveMapView.OnMapTouchListener, AdapterView.OnItemSelectedListener {

    /**
     * The back-stack key used when openMapAndFocusAnnotation adds the fragment.
     */
    private static final String MAPS_MEGLINK = "meglink://maps/collection";

    /**
     * Drawn with the "default_selected_" colours and given a pin. Starting a route clears it.
     */
    private String focusAnnotationUuid;
    /**
     * Picks the spinner's first position. If no map has this uuid, the first map is used.
     */
    private String initialMapUuid;
    private String navigationOrigin;
    private String navigationDestination;
    /**
     * Non-null only in favorites-tour mode. It holds trimmed, non-empty booth location uuids.
     */
    private ArrayList<String> favoritesBoothLocations;

    /**
     * Kept across view recreation, so that coming back from the back stack reuses the same
     * hierarchy and the state held in its layers.
     */
    private View view;
    private InteractiveMapView mapView;
    private MapMarkerLayer markerLayer;
    private MapMarkerLayer logoLayer;
    private MapNavigationRouteView routeView;
    private Spinner floorSpinner;
    private View navigationBar;
    private TextView navigationText;
    private View navigationPrevious;
    private View navigationNext;

    /**
     * Spinner positions index this list directly, because the labels are built in the same order.
     */
    private ArrayList<ContentValues> maps = new ArrayList<>();
    private ContentValues currentMap;
    /**
     * The annotations of the map shown last. onMapClick hit-tests only these.
     */
    private Vector<AnnotationWrapper> annotations = new Vector<>();
    /**
     * Makes the start-of-navigation logic in onActivityCreated run once per fragment instance, not
     * on every view recreation.
     */
    private boolean routeShownOnce;

    public MapParentViewFragment() {
    }

    /**
     * Unlike the other two factories, this one pushes the fragment itself. The navigation
     * factories return the fragment for the caller to show.
     */
    public static void openMapAndFocusAnnotation(FragmentActivity activity, String annotationUuid, String mapLocation) {
        MapParentViewFragment fragment = new MapParentViewFragment();
        fragment.focusAnnotationUuid = annotationUuid;
        fragment.initialMapUuid = mapLocation;
        fragment.setTitle(LocalizationManager.getString("menu_section_your_event_maps"));
        FragmentLauncher.addFragmentToBackStack(activity, fragment, MAPS_MEGLINK);
    }

    /**
     * @param boothLocationUuids the favorite booths' locations, comma-separated
     */
    public static MapParentViewFragment openMapAndStartFavoritesNavigation(FragmentActivity activity, String boothLocationUuids) {
        MapParentViewFragment fragment = new MapParentViewFragment();
        fragment.favoritesBoothLocations = new ArrayList<>();
        // Each comma-separated piece is trimmed, and pieces that end up empty are skipped.
        for (String uuid : DatabaseUtils.getVectorFromCommaSeparatedString(boothLocationUuids)) {
            if (!TextUtils.isEmpty(uuid.trim())) {
                fragment.favoritesBoothLocations.add(uuid.trim());
            }
        }
        fragment.setTitle(LocalizationManager.getString("favorites_navigation_screen_title"));
        return fragment;
    }

    /**
     * @param originUuid the start node, or "none" to let the user pick an entrance
     * @param destinationUuid the destination node
     */
    public static MapParentViewFragment openMapAndStartNavigation(String originUuid, String destinationUuid) {
        MapParentViewFragment fragment = new MapParentViewFragment();
        fragment.navigationOrigin = originUuid;
        fragment.navigationDestination = destinationUuid;
        fragment.setTitle(LocalizationManager.getString("navigate"));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Detaches the kept view from its old parent before returning it, because a view can only
        // have one parent.
        if (view != null) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            return view;
        }
        view = inflater.inflate(R.layout.map_parent_view_fragment, container, false);
        mapView = (InteractiveMapView) view.findViewById(R.id.mapView);
        mapView.setOnMapTouchListener(this);
        routeView = new MapNavigationRouteView(getActivity());
        mapView.addView(routeView);
        logoLayer = new MapMarkerLayer(getActivity());
        mapView.addView(logoLayer);
        markerLayer = new MapMarkerLayer(getActivity());
        // Only the marker layer handles clicks. Logos and the route view get no listener.
        markerLayer.setOnAnnotationClickListener(annotationClickListener);
        mapView.addView(markerLayer);

        floorSpinner = (Spinner) view.findViewById(R.id.map_floor_spinner);
        navigationBar = view.findViewById(R.id.map_navigation_bar);
        navigationText = (TextView) view.findViewById(R.id.map_navigation_text);
        navigationPrevious = view.findViewById(R.id.map_navigation_previous);
        navigationNext = view.findViewById(R.id.map_navigation_next);
        navigationPrevious.setOnClickListener(this);
        navigationNext.setOnClickListener(this);
        view.findViewById(R.id.map_navigation_close).setOnClickListener(this);
        View favoritesButton = view.findViewById(R.id.map_favorites_navigation_button);
        favoritesButton.setOnClickListener(this);
        ((TextView) favoritesButton).setText(LocalizationManager.getString("favorites_navigation_screen_title"));
        // Shown only when favorites navigation is enabled and more than one favorite booth exists,
        // because a tour needs at least two stops.
        favoritesButton.setVisibility(CurrentEventConfigurationProvider.isFavoritesNavigationEnabled()
                && MapFavoritesNavigationManager.getInstance(getActivity()).getFavoriteBoothUuidsList().size() > 1 ? View.VISIBLE : View.GONE);

        loadMaps();
        ArrayList<String> labels = new ArrayList<>();
        int initialIndex = 0;
        for (ContentValues map : maps) {
            String floorLabel = map.getAsString(EntityColumns.FLOOR_LABEL);
            // A map without a floor label shows its ROW_TOP value instead.
            labels.add(!TextUtils.isEmpty(floorLabel) ? floorLabel : map.getAsString(EntityColumns.ROW_TOP));
            if (map.getAsString(EntityColumns.UUID).equals(initialMapUuid)) {
                initialIndex = labels.size() - 1;
            }
        }
        ArrayAdapter<String> floorAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, labels);
        floorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        floorSpinner.setAdapter(floorAdapter);
        // The listener is set after the selection. The first showMap then comes from the spinner
        // reporting this selection once it is laid out.
        floorSpinner.setSelection(initialIndex);
        floorSpinner.setOnItemSelectedListener(this);

        // The tour may be computed off the UI thread, so the route is started through view.post.
        // The listener is cleared in onDestroy.
        MapFavoritesNavigationManager.getInstance(getActivity()).setOnTourCalculatedListener(new Runnable() {
            @Override
            public void run() {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        startRoute(tourNodes(MapFavoritesNavigationManager.getInstance(getActivity()).getTour()));
                    }
                });
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (routeShownOnce) {
            return;
        }
        routeShownOnce = true;
        if (favoritesBoothLocations != null) {
            ArrayList<String> tour = MapFavoritesNavigationManager.getInstance(getActivity()).getTour();
            // An existing tour is reused only when it covers exactly the requested booth
            // locations, which means the same count and every one present. Otherwise the user
            // picks a start, and the tour listener starts the route once the new tour is ready.
            if (tour != null && tour.size() == favoritesBoothLocations.size() && tour.containsAll(favoritesBoothLocations)) {
                startRoute(tourNodes(tour));
            } else {
                showFavoritesStartPicker();
            }
        } else if (navigationDestination != null) {
            // A null, empty or "none" origin means the destination is known but the start is not,
            // so an entrance is asked for.
            if ("none".equals(navigationOrigin) || TextUtils.isEmpty(navigationOrigin)) {
                showStartNodePicker();
            } else {
                startRoute(Arrays.asList(navigationOrigin, navigationDestination));
            }
        }
    }

    @Override
    public void onDestroy() {
        MapFavoritesNavigationManager.getInstance(getActivity()).setOnTourCalculatedListener(null);
        super.onDestroy();
    }

    @Override
    public void updateFragment() {
        if (currentMap != null) {
            showMap(currentMap);
        }
    }

    private void loadMaps() {
        // Cleared first so that a second load does not duplicate spinner entries.
        maps.clear();
        // A location with a map image is a map (a hall or a floor).
        Cursor cursor = DBQueriesProvider.getLocationQuery(getActivity(), null,
                EntityColumns.MAP_URL + " is not null and " + EntityColumns.MAP_URL + " != ''",
                DatabaseEntityHelper.getSortOrder(DatabaseEntityHelper.DatabaseEntityAliases.MAP)).toCursor(getActivity());
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ContentValues map = new ContentValues();
                DatabaseUtils.copyCursorToContentValues(cursor, map);
                maps.add(map);
            }
            cursor.close();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        showMap(maps.get(position));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Spinner.setSelection does not call onItemSelected when the position is already selected. In
     * that case the map is redrawn directly, so route changes on the same floor still show up.
     */
    private void selectMap(String mapUuid) {
        for (int i = 0; i < maps.size(); i++) {
            if (maps.get(i).getAsString(EntityColumns.UUID).equals(mapUuid)) {
                if (floorSpinner.getSelectedItemPosition() == i) {
                    showMap(maps.get(i));
                } else {
                    floorSpinner.setSelection(i);
                }
            }
        }
    }

    /**
     * The map image comes from the event's android_maps package when it ships there, otherwise it
     * is downloaded from the location's map URL (once; it is kept in the event's assets folder).
     */
    private void showMap(final ContentValues map) {
        // Set before any loading. The download callback compares against it and drops results for
        // a map the user has since left.
        currentMap = map;
        view.findViewById(R.id.map_loading).setVisibility(View.VISIBLE);
        String mapFile = map.getAsString(EntityColumns.MAP_URL);
        // Looks in the current event's "android_maps" package first. If the file is not there, it
        // falls back to the local file for the full map URL.
        File file = PackageManager.getInstance().getFile(EventsManager.getInstance().getCurrentEvent().getIdentifier(), "android_maps", mapFile);
        if (file == null) {
            file = SaveMapBinariesToInternalStorage.getLocalFile(String.valueOf(map.getAsString(EntityColumns.MAP_URL_FULL_URL)));
        }
        // A zero length also covers a file that does not exist yet, and in both cases the image is
        // downloaded.
        if (file.length() > 0) {
            showMapImage(map, file.getAbsolutePath());
            return;
        }
        final File downloadedFile = file;
        final FragmentActivity activity = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The download runs on its own thread. The image is then shown on the UI thread,
                // but only if this map is still current and the fragment still has a view.
                SaveMapBinariesToInternalStorage.downloadMapImageBinaries(activity, map.getAsString(EntityColumns.UUID));
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (map == currentMap && getView() != null) {
                            showMapImage(map, downloadedFile.getAbsolutePath());
                        }
                    }
                });
            }
        }).start();
    }

    private void showMapImage(ContentValues map, String path) {
        LoggingUtils.logInAnalytics("switched_to_screen|meglink://maps/" + map.getAsString(EntityColumns.UUID));
        view.findViewById(R.id.map_loading).setVisibility(View.GONE);
        Bitmap bitmap = Utils.getDecodedBitmapFromFile(path);
        // The loading indicator is already hidden at this point, so after this toast the
        // previously shown map stays on screen.
        if (bitmap == null) {
            Toast.makeText(getActivity(), LocalizationManager.getString("error_occured"), Toast.LENGTH_SHORT).show();
            return;
        }
        String mapUuid = map.getAsString(EntityColumns.UUID);

        // For each favorite booth location, the first column of the first annotation row found is
        // taken as that booth's annotation uuid. Booth locations with no row are skipped.
        HashSet<String> favoriteAnnotations = new HashSet<>();
        if (CurrentEventConfigurationProvider.isMapFavoritesEnabled()) {
            for (String boothLocation : MapFavoritesNavigationManager.getInstance(getActivity()).getFavoritesBoothLocationUuidList()) {
                Cursor cursor = DBQueriesProvider.getAnnotationForBoothLocation(boothLocation).toCursor(getActivity());
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        favoriteAnnotations.add(cursor.getString(0));
                    }
                    cursor.close();
                }
            }
        }

        annotations.clear();
        Vector<MapAnnotation> mapAnnotations = new Vector<>();
        MapAnnotation focused = null;
        Cursor cursor = getActivity().getContentResolver().query(DatabaseUtils.getContentUri(DatabaseEntityHelper.DatabaseEntityAliases.ANNOTATION),
                null, EntityColumns.MAP_LOCATION + "=?", new String[]{mapUuid}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                DatabaseUtils.copyCursorToContentValues(cursor, values);
                AnnotationWrapper annotation = new AnnotationWrapper(values);
                annotations.add(annotation);
                // The prefix chooses which of the map's colour columns apply, with selected
                // winning over highlighted and highlighted winning over plain. For example, the
                // focused annotation reads "default_selected_background_color_rgba",
                // "default_selected_border_color_rgba" and "default_selected_border_width".
                // Missing colours become transparent, and a missing width becomes 0.
                String state = annotation.getUuid().equals(focusAnnotationUuid) ? "default_selected_"
                        : favoriteAnnotations.contains(annotation.getUuid()) ? "default_highlighted_" : "default_";
                MapAnnotation mapAnnotation = new MapAnnotation(annotation,
                        MapUtils.parseColor(map.getAsString(state + "background_color_rgba"), Color.TRANSPARENT),
                        MapUtils.parseColor(map.getAsString(state + "border_color_rgba"), Color.TRANSPARENT),
                        MapUtils.parseNumbers(map.getAsString(state + "border_width")).length > 0 ? MapUtils.parseNumbers(map.getAsString(state + "border_width"))[0] : 0f);
                mapAnnotations.add(mapAnnotation);
                if (annotation.getUuid().equals(focusAnnotationUuid)) {
                    focused = mapAnnotation;
                }
            }
            cursor.close();
        }

        // Old pins are removed before the new map is set. showRouteOnMap adds the route pins back
        // for this floor.
        markerLayer.removeAllViews();
        mapView.setBitmap(bitmap, mapAnnotations, focused, true);
        if (focused != null) {
            markerLayer.addAnnotationFromAnnotation(getActivity(), focused.getAnnotation(), false);
        }
        showLogos(mapUuid);
        showRouteOnMap(mapUuid);
    }

    private void showLogos(String mapUuid) {
        logoLayer.removeAllViews();
        if (!CurrentEventConfigurationProvider.isMapExhibitorLogosEnabled()) {
            return;
        }
        Cursor cursor = DBQueriesProvider.getBoothsWithLogosInMapQuery(EntityColumns.MAP_LOCATION + "="
                + android.database.DatabaseUtils.sqlEscapeString(mapUuid)).toCursor(getActivity());
        if (cursor == null) {
            return;
        }
        // Logos are 40 dp square. For example, at a density of 2.0 they are 80 px.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        while (cursor.moveToNext()) {
            // Column 3 is read as the booth's normalized centroid, and rows without two numbers
            // get no logo. Column 7 is loaded into the logo by Picasso.
            float[] centroid = MapUtils.parseNumbers(cursor.getString(3));
            if (centroid.length < 2) {
                continue;
            }
            ImageView logo = new ImageView(getActivity());
            logo.setId(R.id.annotationLayout);
            // The normalized point is stored as a tag for the layer to use. The x and y in the
            // layout params are left at 0.
            logo.setTag(MapMarkerLayer.MAP_ANNOTATION_POINT, new PointF(centroid[0], centroid[1]));
            logoLayer.addView(logo, new AbsoluteLayout.LayoutParams(size, size, 0, 0));
            Picasso.with(getActivity()).load(cursor.getString(7)).noPlaceholder().into(logo);
        }
        cursor.close();
        // Applies the current zoom at once, so the logos start hidden or shown to match it.
        onZoomChanged(mapView.getZoom());
    }

    @Override
    public void onZoomChanged(float zoom) {
        // Logos show from the configured zoom on, 1 being the whole map in view.
        logoLayer.setVisibility(zoom >= CurrentEventConfigurationProvider.getMapExhibitorLogoZoomLevel() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onMapClick(float x, float y) {
        // Taps are ignored while a route is set.
        if (routeView.getNavigationEdges() != null) {
            return;
        }
        // Any previous pin is cleared even when the tap hits no annotation.
        markerLayer.removeAllViews();
        for (AnnotationWrapper annotation : annotations) {
            // The first annotation in cursor order that contains the point wins. The colours
            // passed here are zero because only the outline is used. Outlines with fewer than
            // three corners never match.
            if (new MapAnnotation(annotation, 0, 0, 0).contains(x, y)) {
                if (CurrentEventConfigurationProvider.isMapExhibitorInfoEnabled()) {
                    Vector<HotSpot> hotSpots = new Vector<>();
                    hotSpots.add(new HotSpot(annotation));
                    markerLayer.addAnnotationFromHotSpots(getActivity(), hotSpots, false);
                } else {
                    openAnnotation(annotation, null);
                }
                return;
            }
        }
    }

    private View.OnClickListener annotationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openAnnotation((AnnotationWrapper) v.getTag(MapMarkerLayer.MAP_ANNOTATION), (String) v.getTag(MapMarkerLayer.MAP_ANNOTATION_MULTIPLE_BOOTHS_QUERY));
        }
    };

    /**
     * Opens what an annotation stands for: its meglink, its booth, the list of its booths, or its
     * location.
     */
    private void openAnnotation(AnnotationWrapper annotation, String boothsQuery) {
        if (annotation == null) {
            return;
        }
        if (!TextUtils.isEmpty(annotation.getMeglink())) {
            FragmentLauncher.handleMeglink(getActivity(), null, annotation.getMeglink(), 0, null);
        } else if (!TextUtils.isEmpty(boothsQuery)) {
            // Splitting on single quotes leaves each quoted uuid at an odd index. For a query such
            // as "uuid in ('a')" the pieces are "uuid in (", "a", ")", so three pieces open booth
            // "a" directly. For "uuid in ('a','b')" there are five pieces, so a booth list is
            // shown instead.
            String[] booths = boothsQuery.split("'");
            if (booths.length <= 3) {
                FragmentLauncher.launchEntityDetailViewFromUuid(getActivity(), booths[1], DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
            } else {
                BaseFragment list = ListViewFragmentFactory.getListViewFragment(getActivity(), DatabaseEntityHelper.DatabaseEntityAliases.BOOTH, boothsQuery, false, "meglink://booths/collection");
                FragmentLauncher.addFragmentToBackStack(getActivity(), list, "meglink://booths/collection");
            }
        } else {
            // With neither a meglink nor booths, the location whose annotation column holds this
            // uuid is opened, if one exists.
            ContentValues location = DBQueriesProvider.getLocationFirstRowQuery(getActivity(), annotation.getUuid(), EntityColumns.LOCATION.ANNOTATION, true).toContentValues(getActivity());
            if (location != null) {
                FragmentLauncher.launchEntityDetailViewFromUuid(getActivity(), location.getAsString(EntityColumns.UUID), DatabaseEntityHelper.DatabaseEntityAliases.LOCATION);
            }
        }
    }

    /********************************
     * Navigation
     **********************/

    private void showFavoritesStartPicker() {
        FavoritesNavigationUtils.getMapNavigationFavoritesListFragment(getActivity(), false, true, false)
                .show(getActivity().getSupportFragmentManager(), "mapFavoriteBoothSelect");
    }

    /**
     * Lets the user pick the start of the route among the entrances.
     */
    private void showStartNodePicker() {
        // The two lists are filled in step, so the dialog's chosen index maps straight to a node
        // uuid.
        final ArrayList<String> nodeUuids = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        Cursor cursor = getActivity().getContentResolver().query(DatabaseUtils.getContentUri(DatabaseEntityHelper.DatabaseEntityAliases.NODE),
                new String[]{EntityColumns.UUID, EntityColumns.LABEL}, EntityColumns.NODE_TYPE + "=?", new String[]{"entrance"}, EntityColumns.LABEL);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                nodeUuids.add(cursor.getString(0));
                labels.add(MapUtils.getTitleForEntranceNode(String.valueOf(cursor.getString(1))));
            }
            cursor.close();
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(LocalizationManager.getString("favorites_navigation_select_start_point"))
                .setItems(labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen entrance becomes the origin. The destination comes from
                        // openMapAndStartNavigation.
                        navigationOrigin = nodeUuids.get(which);
                        startRoute(Arrays.asList(navigationOrigin, navigationDestination));
                    }
                })
                .setNegativeButton(LocalizationManager.getString("cancel"), null)
                .show();
    }

    /**
     * Booth locations that have no node are dropped, so the tour can have fewer stops than booths.
     */
    private List<String> tourNodes(ArrayList<String> boothLocations) {
        ArrayList<String> nodes = new ArrayList<>();
        if (boothLocations != null) {
            for (String boothLocation : boothLocations) {
                String node = NavigationUtils.getNodeUuidForBoothLocation(getActivity(), boothLocation);
                if (node != null) {
                    nodes.add(node);
                }
            }
        }
        return nodes;
    }

    private void startRoute(List<String> nodeUuids) {
        Vector<com.meldavo.map.Edge> edges = NavigationUtils.getRouteEdges(getActivity(), nodeUuids);
        // A null or empty edge list means no route was found, and the current map stays as it is.
        if (edges == null || edges.isEmpty()) {
            Toast.makeText(getActivity(), LocalizationManager.getString("favorites_navigation_route_not_found"), Toast.LENGTH_SHORT).show();
            return;
        }
        LoggingUtils.logInAnalytics("switched_to_screen|meglink://navigation?origin=" + edges.firstElement().getSource().getUuid()
                + "&destination=" + edges.lastElement().getDestination().getUuid());
        // Clears the focus so that later redraws stop using the selected colours and focus pin.
        focusAnnotationUuid = null;
        routeView.setNavigationEdges(edges);
        navigationBar.setVisibility(View.VISIBLE);
        // Shows the route view's current floor. The call goes through selectMap and showMap, which
        // ends in showRouteOnMap.
        selectMap(routeView.getCurrentMapUuid());
    }

    private void showRouteOnMap(String mapUuid) {
        if (routeView.getNavigationEdges() == null) {
            routeView.setVisibility(View.GONE);
            return;
        }
        // The route line is drawn only on the route's current floor. The marker layer still gets
        // this floor's route annotations on every floor.
        boolean onRouteFloor = mapUuid.equals(routeView.getCurrentMapUuid());
        routeView.setVisibility(onRouteFloor ? View.VISIBLE : View.GONE);
        markerLayer.setNavigationRouteAnnotations(mapUuid, routeView);
        Vertex start = routeView.getStartVertex();
        // The start pin is added only when the displayed floor is both the route's current floor
        // and the floor of the start vertex.
        if (onRouteFloor && mapUuid.equals(start.getLocationUuid())) {
            // The start is marked with the plain pin.
            ContentValues startAnnotation = TextUtils.isEmpty(start.getAnnotationUuid()) ? null
                    : DBQueriesProvider.getAnnotationQuery(getActivity(), start.getAnnotationUuid(), EntityColumns.UUID, true).toContentValues(getActivity());
            // Without a start annotation, a pin is built from the vertex's uuid and its normalized
            // position, written as "x,y" (for example "0.4,0.7").
            ContentValues pin = new ContentValues();
            pin.put(EntityColumns.UUID, start.getUuid());
            pin.put(EntityColumns.CENTROID_NORMALIZED, start.getXNormalized() + "," + start.getYNormalized());
            markerLayer.addAnnotationFromAnnotation(getActivity(), new AnnotationWrapper(startAnnotation != null ? startAnnotation : pin), true);
        }
        String floor = MapUtils.getFloorLabel(getActivity(), routeView.getCurrentMapUuid());
        navigationText.setText(floor != null ? floor : "");
        // The previous and next buttons are enabled only when the route has a floor in that
        // direction.
        navigationPrevious.setEnabled(routeView.hasPreviousFloor());
        navigationNext.setEnabled(routeView.hasNextFloor());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.map_navigation_next) {
            routeView.showNextFloor();
            selectMap(routeView.getCurrentMapUuid());
        } else if (v.getId() == R.id.map_navigation_previous) {
            routeView.showPreviousFloor();
            selectMap(routeView.getCurrentMapUuid());
        } else if (v.getId() == R.id.map_navigation_close) {
            // Clearing the edges before redrawing makes showRouteOnMap hide the route view.
            // onMapClick also starts handling taps again.
            routeView.setNavigationEdges(null);
            navigationBar.setVisibility(View.GONE);
            if (currentMap != null) {
                showMap(currentMap);
            }
        } else if (v.getId() == R.id.map_favorites_navigation_button) {
            showFavoritesStartPicker();
        }
    }
}
