package com.lorrorio.gminy.data.models;

/** A document: an item of a files module, or one attached to a place, person or company. */
public class Document extends SocialContent {
    public String name;
    /** File type, e.g. "pdf". */
    public String type;
    public String url;

    @Override
    public String getTitle() {
        return name;
    }
}
