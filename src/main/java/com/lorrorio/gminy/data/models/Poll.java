package com.lorrorio.gminy.data.models;

public class Poll extends SocialContent {
    public String name;
    public boolean active;
    public long activeTill;
    public String terms;
    public PollQuestion[] questions;
    /** The questions with their votes, once downloaded. */
    public PollQuestion[] results;
    /** Local: the signed-in user has filled this poll. */
    public boolean filled;

    @Override
    public String getTitle() {
        return name;
    }
}
