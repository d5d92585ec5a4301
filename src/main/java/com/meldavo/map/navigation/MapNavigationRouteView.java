package com.meldavo.map.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.map.Edge;
import com.meldavo.map.Vertex;

import java.util.Vector;

/**
 * Draws a route over the map image, edge by edge, for the map location being shown. The view is
 * laid out over the image, so normalized node coordinates are scaled by its own size. The route
 * is walked floor by floor: the current edge is the last edge of the current floor's stretch.
 */
public class MapNavigationRouteView extends View {

    private Vector<Edge> navigationEdges;
    private int currentEdgeIndex;
    private String currentMapUuid;
    private Paint paint;

    public MapNavigationRouteView(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
        paint.setColor(CurrentEventConfigurationProvider.getMapPinColor());
    }

    /**
     * Starts a route at its first floor.
     */
    public void setNavigationEdges(Vector<Edge> edges) {
        navigationEdges = edges;
        currentEdgeIndex = -1;
        currentMapUuid = null;
        if (edges != null && !edges.isEmpty()) {
            showNextFloor();
        }
    }

    public Vector<Edge> getNavigationEdges() {
        return navigationEdges;
    }

    public Edge getCurrentEdge() {
        return (navigationEdges != null && currentEdgeIndex >= 0 && currentEdgeIndex < navigationEdges.size()) ? navigationEdges.get(currentEdgeIndex) : null;
    }

    public Vertex getStartVertex() {
        return (navigationEdges != null && navigationEdges.size() > 0) ? navigationEdges.firstElement().getSource() : null;
    }

    public Vertex getEndVertex() {
        return (navigationEdges != null && navigationEdges.size() > 0) ? navigationEdges.lastElement().getDestination() : null;
    }

    /**
     * The map location that the current stretch of the route lies on.
     */
    public String getCurrentMapUuid() {
        return currentMapUuid;
    }

    public boolean hasNextFloor() {
        return navigationEdges != null && currentEdgeIndex < navigationEdges.size() - 1;
    }

    public boolean hasPreviousFloor() {
        return navigationEdges != null && getFloorStart(currentEdgeIndex) > 0;
    }

    /**
     * Moves to the next stretch of the route that lies on one map, skipping the edges that change
     * floor.
     */
    public void showNextFloor() {
        int index = currentEdgeIndex + 1;
        while (index < navigationEdges.size() && !isOnOneMap(navigationEdges.get(index))) {
            index++;
        }
        if (index >= navigationEdges.size()) {
            // A route made only of floor changes ends at its last edge.
            index = navigationEdges.size() - 1;
        }
        currentMapUuid = navigationEdges.get(index).getSource().getLocationUuid();
        while (index + 1 < navigationEdges.size() && isOnMap(navigationEdges.get(index + 1), currentMapUuid)) {
            index++;
        }
        currentEdgeIndex = index;
        invalidate();
    }

    public void showPreviousFloor() {
        int index = getFloorStart(currentEdgeIndex) - 1;
        while (index > 0 && !isOnOneMap(navigationEdges.get(index))) {
            index--;
        }
        currentEdgeIndex = index;
        currentMapUuid = navigationEdges.get(index).getSource().getLocationUuid();
        invalidate();
    }

    private int getFloorStart(int index) {
        while (index > 0 && isOnMap(navigationEdges.get(index - 1), currentMapUuid)) {
            index--;
        }
        return index;
    }

    private boolean isOnOneMap(Edge edge) {
        return edge.getSource().getLocationUuid().equals(edge.getDestination().getLocationUuid());
    }

    private boolean isOnMap(Edge edge, String mapUuid) {
        return mapUuid.equals(edge.getSource().getLocationUuid()) && mapUuid.equals(edge.getDestination().getLocationUuid());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (navigationEdges == null || currentMapUuid == null) {
            return;
        }
        for (Edge edge : navigationEdges) {
            if (isOnMap(edge, currentMapUuid)) {
                canvas.drawLine(Float.parseFloat(edge.getSource().getXNormalized()) * getWidth(),
                        Float.parseFloat(edge.getSource().getYNormalized()) * getHeight(),
                        Float.parseFloat(edge.getDestination().getXNormalized()) * getWidth(),
                        Float.parseFloat(edge.getDestination().getYNormalized()) * getHeight(), paint);
            }
        }
    }
}
