/*
 * A news item record under a category, a SocialContent titled by its title field, with text,
 * images, author data and a publication timestamp.
 */
package com.lorrorio.gminy.data.models;

public class News extends SocialContent {
    public long categoryId;
    public String title;
    public String abstr;
    public String descr;
    public String[] imgs;
    public String author;
    public String authorPhoto;
    public String editorial;
    public long publTs;
    public String email;
    public String phone;

    @Override
    public String getTitle() {
        return title;
    }
}
