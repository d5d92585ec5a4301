package com.meldavo.news;

/**
 * A file attached to a news item (an Atom link with rel="enclosure").
 */
public class Enclosure {

    private String url;
    private String type;
    private int size;

    public Enclosure(String url, String type, int size) {
        this.url = url;
        this.type = type;
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public int getSize() {
        return size;
    }
}
