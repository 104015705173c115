/*
 * An event record, a SocialContent titled by its title field, with text, images, separate
 * publication and event timestamps, and organizer contact details.
 */
package com.lorrorio.gminy.data.models;

public class Event extends SocialContent {
    public String title;
    public String abstr;
    public String descr;
    public String[] imgs;
    public String author;
    public String editorial;
    public long publTs;
    public long eventTs;
    public String addr;
    public String organizer;
    public String phone;
    public String email;

    @Override
    public String getTitle() {
        return title;
    }
}
