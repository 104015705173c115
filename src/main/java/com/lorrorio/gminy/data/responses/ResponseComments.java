/*
 * Backend answer carrying an array of comments and a timestamp.
 */
package com.lorrorio.gminy.data.responses;

import com.lorrorio.gminy.data.models.Comment;

public class ResponseComments extends ResponseBase {
    public long ts;
    public Comment[] comments;
}
