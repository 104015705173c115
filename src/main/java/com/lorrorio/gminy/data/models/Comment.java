/*
 * Plain record of one comment with its author, creation time and reaction counts.
 */
package com.lorrorio.gminy.data.models;

public class Comment {
    public long id;
    public long userId;
    public String author;
    public String comment;
    public long createdAt;
    public int likes;
    public int dislikes;
}
