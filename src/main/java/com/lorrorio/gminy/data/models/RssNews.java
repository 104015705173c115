/*
 * Plain record of one RSS news item, with its publication time as a number and as text.
 */
package com.lorrorio.gminy.data.models;

public class RssNews {
    public long id;
    public String title;
    public String descr;
    public String img;
    public String editorial;
    public long publTs;
    public String publTsString;
    public String url;
}
