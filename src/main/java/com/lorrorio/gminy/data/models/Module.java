package com.lorrorio.gminy.data.models;

public class Module {
    public long id;
    public String name;
    /** Contents type, e.g. "categories", "news", "radio". */
    public String type;
    public int position;
}
