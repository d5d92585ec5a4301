/*
 * Mutable holder that NewsRSSParser fills field by field while reading a feed, and that the
 * download task then maps onto EVENT_NEWS columns. Every field starts null except the enclosure
 * list.
 */
package com.meldavo.news;

import java.util.ArrayList;

/**
 * One item (RSS) or entry (Atom) of a news feed, as NewsRSSParser fills it.
 */
public class NewsRSSItem {

    private String title;
    private String description;
    /**
     * The download task uses the guid, or the link when the guid is empty, as the stored row's
     * uuid.
     */
    private String guid;
    private String link;
    /**
     * Kept as the feed's raw text; NewsRSSUtils.pubDateToMillis converts it when the item is
     * stored.
     */
    private String pubDate;
    private String summary;
    private String image_url;
    private String enclosing_url;
    /**
     * Starts empty rather than null, so callers can loop over it without a check; getEnclosures
     * hands out this same list, so changes made through it change the item.
     */
    private ArrayList<Enclosure> enclosures = new ArrayList<Enclosure>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getEnclosing_url() {
        return enclosing_url;
    }

    public void setEnclosing_url(String enclosing_url) {
        this.enclosing_url = enclosing_url;
    }

    public ArrayList<Enclosure> getEnclosures() {
        return enclosures;
    }

    public void addEnclosure(Enclosure enclosure) {
        enclosures.add(enclosure);
    }
}
