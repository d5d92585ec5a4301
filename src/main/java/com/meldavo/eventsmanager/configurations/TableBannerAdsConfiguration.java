package com.meldavo.eventsmanager.configurations;

/**
 * The banner ads shown as rows of the tables: the same values as the bottom banner, from the
 * package android_table_banner_ads with its image table_banner_ad.png.
 */
public class TableBannerAdsConfiguration extends BottomBannerAdsConfiguration {

    public TableBannerAdsConfiguration(String eventIdentifier){
        super(eventIdentifier);
        packageName = "android_table_banner_ads";
        imageFileName = "table_banner_ad.png";
    }
}
