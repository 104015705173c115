/*
 * A report record, a SocialContent titled by its name, holding the author's submission and, once
 * answered, the admin's comment, time and name.
 */
package com.lorrorio.gminy.data.models;

public class Report extends SocialContent {
    public String name;
    public String author;
    public String photo;
    public String descr;
    public long createdAt;
    /** 0 while not answered. */
    public int status;
    public String adminComment;
    public long answeredAt;
    public String admin;
    public String editorial;

    @Override
    public String getTitle() {
        return name;
    }
}
