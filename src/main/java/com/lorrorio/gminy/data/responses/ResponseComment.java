/*
 * Backend answer carrying one comment and a timestamp, with a getter for the comment.
 */
package com.lorrorio.gminy.data.responses;

import com.lorrorio.gminy.data.models.Comment;

public class ResponseComment extends ResponseBase {
    public long ts;
    public Comment comment;

    public Comment getComment() {
        return comment;
    }
}
