/*
 * An obituary record, a SocialContent whose title joins name and surname with one space.
 */
package com.lorrorio.gminy.data.models;

public class Obit extends SocialContent {
    public String name;
    public String surname;
    public String photo;
    /** Date of death, unix seconds. */
    public long date;
    public int age;
    public String descr;

    @Override
    public String getTitle() {
        return name + " " + surname;
    }
}
