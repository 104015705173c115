/*
 * One answer option of a poll question and its vote count.
 */
package com.lorrorio.gminy.data.models;

public class PollAnswer {
    public long id;
    public String answer;
    public int votes;
}
