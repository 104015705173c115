package com.lorrorio.gminy.data.models;

public class RadioSongInfo {
    public String artist;
    public String title;
    public String cover;
    /** When the song ends, "yyyy-MM-ddTHH:mm:ss" UTC. */
    public String end_at;
}
