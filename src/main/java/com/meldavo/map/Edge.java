package com.meldavo.map;

/**
 * One EDGE row of the navigation graph, oriented in the direction of travel.
 */
public class Edge {

    private String uuid;
    private Vertex source;
    private Vertex destination;

    public Edge(String uuid, Vertex source, Vertex destination) {
        this.uuid = uuid;
        this.source = source;
        this.destination = destination;
    }

    public String getUuid() {
        return uuid;
    }

    public Vertex getSource() {
        return source;
    }

    public Vertex getDestination() {
        return destination;
    }
}
