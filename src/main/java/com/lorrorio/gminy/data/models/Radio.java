/*
 * A radio station record, a SocialContent titled by its name, with a stream URL and numeric
 * stationId.
 */
package com.lorrorio.gminy.data.models;

public class Radio extends SocialContent {
    public String name;
    public String abstr;
    public String descr;
    public String[] imgs;
    /** Stream URL. */
    public String url;
    public int stationId;

    @Override
    public String getTitle() {
        return name;
    }
}
