package com.nordaza.code.model.entity;

/** What is handed to the share helper. */
public class ShareEntity {
    public String title;
    public String imageUrl;
    public String text;
    public String url;
    public String site;
    public String titleUrl;
    public String siteUrl;
    public String venueName;
}
