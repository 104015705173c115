package com.lorrorio.gminy.data.models;

/** A category of a module (or a coupon category). */
public class Category {
    public long id;
    public String name;
    /** Contents type of the category, e.g. "news". */
    public String type;
    public String img;
    public int position;
}
