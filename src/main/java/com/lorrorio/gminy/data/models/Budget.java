/*
 * Plain public-field record of one budget, with no behaviour; status and lastsTillTs describe its
 * vote.
 */
package com.lorrorio.gminy.data.models;

public class Budget {
    public long id;
    public String name;
    public String img;
    /** 0 while voting is open. */
    public int status;
    public long lastsTillTs;
    public String rules;
    public String terms;
}
