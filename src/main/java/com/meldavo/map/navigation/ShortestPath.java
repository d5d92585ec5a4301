package com.meldavo.map.navigation;

import android.content.ContentValues;
import android.content.Context;

import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.map.Edge;
import com.meldavo.map.Vertex;

import java.util.Vector;

/**
 * One SHORTEST_PATH row: the stored shortest route from a source node to a destination node, its
 * weight (the summed edge distances) and its edges, a space-separated list of EDGE uuids in the
 * order of travel.
 */
public class ShortestPath {

    private String uuid;
    private String source;
    private String destination;
    private float weight;
    private Vector<String> edgeUuids;
    private Context context;

    public ShortestPath(Context context, ContentValues contentValues) {
        this.context = context;
        uuid = contentValues.getAsString(EntityColumns.SHORTEST_PATH.UUID);
        source = contentValues.getAsString(EntityColumns.SHORTEST_PATH.SOURCE);
        destination = contentValues.getAsString(EntityColumns.SHORTEST_PATH.DESTINATION);
        Float storedWeight = contentValues.getAsFloat(EntityColumns.SHORTEST_PATH.WEIGHT);
        weight = (storedWeight != null) ? storedWeight : 0f;
        edgeUuids = DatabaseUtils.getVectorFromSpaceSeparatedString(contentValues.getAsString(EntityColumns.SHORTEST_PATH.EDGES));
    }

    public String getUuid() {
        return uuid;
    }

    public String getSource() {
        return source;
    }

    public String getDestination() {
        return destination;
    }

    public float getWeight() {
        return weight;
    }

    /**
     * Reads the edges and their nodes from the database, each edge turned to point from the
     * source towards the destination. Returns null when a row is missing.
     */
    public Vector<Edge> getEdges() {
        Vector<Edge> edges = new Vector<>();
        Vertex current = getNode(source);
        for (String edgeUuid : edgeUuids) {
            if (edgeUuid.trim().isEmpty()) {
                continue;
            }
            ContentValues edge = DBQueriesProvider.getEdgeQuery(context, edgeUuid.trim()).toContentValues(context);
            if (edge == null || current == null) {
                return null;
            }
            String nodeA = edge.getAsString(EntityColumns.EDGE.NODE_A);
            String nodeB = edge.getAsString(EntityColumns.EDGE.NODE_B);
            Vertex next = getNode(current.getUuid().equals(nodeA) ? nodeB : nodeA);
            if (next == null) {
                return null;
            }
            edges.add(new Edge(edge.getAsString(EntityColumns.EDGE.UUID), current, next));
            current = next;
        }
        return edges;
    }

    private Vertex getNode(String nodeUuid) {
        ContentValues node = DBQueriesProvider.getNodeQuery(context, EntityColumns.UUID, nodeUuid, null).toContentValues(context);
        return (node != null) ? new Vertex(node) : null;
    }
}
