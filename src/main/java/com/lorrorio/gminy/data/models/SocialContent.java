package com.lorrorio.gminy.data.models;

/**
 * Base of every content that has likes, dislikes and comments. Its id is the backend id.
 */
public abstract class SocialContent {
    public long id;
    public int likes;
    public int dislikes;
    public int comments;

    /** The text used when the content is shared or kept as a favourite. */
    public abstract String getTitle();
}
