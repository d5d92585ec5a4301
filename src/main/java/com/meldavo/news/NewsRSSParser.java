/*
 * SAX handler that fills a caller-supplied list with NewsRSSItem objects from either an RSS or an
 * Atom feed. An element named "feed" switches the handler into Atom mode for the rest of the
 * document; otherwise RSS rules apply. Start events create an item or select a field, characters
 * accumulate that field's text in a shared StringBuilder, and end events copy the text into the
 * current item. The mode flag is never reset, so one instance serves one document.
 */
package com.meldavo.news;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for news feeds.
 *
 * The parser supports RSS and ATOM newsfeeds.
 * */
public class NewsRSSParser extends DefaultHandler{
    private static final String TAG_ITEM = "item";
    /**
     * Order matters, because rssEndElement maps index 0 to title through index 4 to pubDate.
     */
    private static final String[] xmlTags = new String[]{"title", "description", "guid", "link", "pubDate"};

    private static final String ATOM_ROOT_ELEMENT = "feed";
    private static final String ATOM_TAG_ITEM = "entry";
    /**
     * Order matters, because atomEndElement maps id to guid, content to description and updated
     * (index 5) to pubDate. Lowercase "link" never reaches the index lookup because it has its own
     * start case.
     */
    private static final String[] atomTags = new String[]{"id", "title", "summary", "content", "link", "updated"};


    private NewsRSSItem currentItem = null;
    private ArrayList<NewsRSSItem> itemArray = null;

    /**
     * -1 means no tracked field is open, so character data is ignored.
     */
    private int currentIndex = -1;
    /**
     * True between an item or entry start and its end, which keeps feed-level titles and
     * descriptions out of items.
     */
    private boolean isParsing = false;
    private StringBuilder builder = new StringBuilder();
    private boolean isAtomFeed = false;

    public NewsRSSParser(ArrayList<NewsRSSItem> itemarr){
        // The list is filled in document order, and each item is added as soon as it starts,
        // before its fields are set.
        this.itemArray =  itemarr;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes
            attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if(qName.equals(ATOM_ROOT_ELEMENT)) {
            isAtomFeed = true;
        } else {
            if(isAtomFeed) atomStartElement(localName, attributes);
            else rssStartElement(localName, attributes);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if(isAtomFeed) atomEndElement(localName);
        else rssEndElement(localName);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // SAX may deliver one element's text in several chunks, so text is appended rather than
        // assigned. The builder is null while an untracked element is open.
        if(this.isParsing == true){
            if (-1 == currentIndex || builder == null){
                return;
            }
            builder.append(ch, start, length);
        }
    }

    private void rssStartElement(String localName, Attributes attributes){
        if(localName.equalsIgnoreCase(TAG_ITEM)){
            currentItem = new NewsRSSItem();
            currentIndex = -1;
            isParsing  = true;
            itemArray.add(currentItem);
        } else if (localName.equalsIgnoreCase("enclosure")) {
            String link = attributes.getValue("url");
            // A missing type becomes "", so such an enclosure sets neither URL, while a type
            // containing both words sets both.
            String type = attributes.getValue("type") != null ? attributes.getValue("type") : "";
            if(type.contains("image")) {
                currentItem.setImage_url(link);
            }

            if(type.contains("pdf")) {
                currentItem.setEnclosing_url(link);
            }
        } else if (localName.equalsIgnoreCase("thumbnail")) {
            String link = attributes.getValue("url");
            currentItem.setImage_url(link);
        } else {
            // The buffer is reset for every other element so text from a previous field cannot
            // carry over. For example, "PUBDATE" matches index 4 case-insensitively.
            currentIndex = itemIndexFromString(localName, xmlTags);
            builder = null;
            if(-1 != currentIndex){
                builder = new StringBuilder();
            }
        }
    }

    private void rssEndElement(String localName) {
        if (localName.equalsIgnoreCase(TAG_ITEM)) {
            isParsing = false;
        } else if(currentIndex != -1 && isParsing == true){
            switch (currentIndex){
                case 0: currentItem.setTitle(builder.toString());
                    break;
                case 1: currentItem.setDescription(builder.toString());
                    break;
                case 2: currentItem.setGuid(builder.toString());
                    break;
                case 3: currentItem.setLink(builder.toString());
                    break;
                case 4: currentItem.setPubDate(builder.toString());
                    break;
            }
        }
    }

    private void atomStartElement(String localName, Attributes attributes) {
        // Unlike the RSS path, element names here are matched case-sensitively.
        switch (localName) {
            case ATOM_TAG_ITEM:
                currentItem = new NewsRSSItem();
                currentIndex = -1;
                isParsing = true;
                itemArray.add(currentItem);
                break;
            case "link":
                String relValue = attributes.getValue("rel");
                // Only links with rel="enclosure" are kept, and a missing length attribute gives
                // size 0.
                if(relValue != null && relValue.equals("enclosure")) {
                    String url = attributes.getValue("href");
                    String type = attributes.getValue("type");
                    String length = attributes.getValue("length");
                    int size = length != null ? Integer.valueOf(length) : 0;
                    currentItem.addEnclosure(new Enclosure(url, type, size));
                }
                break;
            default:
                currentIndex = itemIndexFromString(localName, atomTags);
                builder = null;
                if(-1 != currentIndex){
                    builder = new StringBuilder();
                }
                break;
        }
    }

    private void atomEndElement(String localName){
        if (localName.equals("entry")) {
            isParsing = false;
        } else if(currentIndex != -1 && isParsing == true){
            switch (currentIndex){
                case 0: currentItem.setGuid(builder.toString());
                    break;
                case 1: currentItem.setTitle(builder.toString());
                    break;
                case 2: currentItem.setSummary(builder.toString());
                    break;
                case 3: currentItem.setDescription(builder.toString());
                    break;
                case 5: currentItem.setPubDate(builder.toString());
                    break;
            }
        }
    }

    /**
     * Uses a linear, case-insensitive search that returns the first matching position or -1. For
     * example, "Title" in xmlTags gives 0.
     */
    private int itemIndexFromString(String tagname, String[] tagList){
        int itemindex =-1;

        for(int index = 0; index < tagList.length; index++){
            if(tagname.equalsIgnoreCase(tagList[index])){
                itemindex = index;
                break;
            }
        }
        return itemindex;
    }
}
