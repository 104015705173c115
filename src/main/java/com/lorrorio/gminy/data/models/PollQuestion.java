/*
 * One poll question, holding its answer options as an array.
 */
package com.lorrorio.gminy.data.models;

public class PollQuestion {
    public long id;
    public String question;
    public PollAnswer[] answers;
}
