/*
 * A company record, a SocialContent whose title is its name, carrying contact data plus arrays of
 * social media links and documents.
 */
package com.lorrorio.gminy.data.models;

public class Company extends SocialContent {
    public String name;
    public String abstr;
    public String descr;
    public String logo;
    public String addr;
    public String phone;
    public String email;
    public String web;
    public SocialMedia[] socialMedia;
    public Document[] docs;

    @Override
    public String getTitle() {
        return name;
    }
}
