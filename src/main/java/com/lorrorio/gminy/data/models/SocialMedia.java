package com.lorrorio.gminy.data.models;

/** A link to a social media profile; type names the service, e.g. "facebook". */
public class SocialMedia {
    public String type;
    public String url;
}
