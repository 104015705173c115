package com.lorrorio.gminy.data.responses;

/** The content's likes and dislikes totals after a like or dislike. */
public class ResponseSocialData extends ResponseBase {
    public int likes;
    public int dislikes;
}
