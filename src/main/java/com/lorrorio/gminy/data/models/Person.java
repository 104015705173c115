/*
 * A person record, a SocialContent whose title is name and surname joined by one space, with
 * contact data, social links and documents.
 */
package com.lorrorio.gminy.data.models;

public class Person extends SocialContent {
    public String name;
    public String surname;
    public String function;
    public String quote;
    public String descr;
    public String img;
    public String email;
    public String phone;
    public SocialMedia[] socialMedia;
    public Document[] docs;

    @Override
    public String getTitle() {
        return name + " " + surname;
    }
}
