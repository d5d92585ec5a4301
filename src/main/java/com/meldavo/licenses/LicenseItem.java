package com.meldavo.licenses;

/**
 * One library of the licences screen: its name, copyright holder and licence text.
 */
public class LicenseItem {

    private String title;
    private String copyright;
    private String text;

    public LicenseItem(String title, String copyright, String text) {
        this.title = title;
        this.copyright = copyright;
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public String getCopyright() {
        return copyright;
    }

    public String getText() {
        return text;
    }
}
