/*
 * A text page record, a SocialContent titled by its title field, with images.
 */
package com.lorrorio.gminy.data.models;

public class Text extends SocialContent {
    public String title;
    public String descr;
    public String[] imgs;

    @Override
    public String getTitle() {
        return title;
    }
}
