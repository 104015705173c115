package com.lorrorio.gminy.data.responses;

/**
 * Fields every backend answer carries. An error answer has error true and, usually, a msg.
 */
public class ResponseBase {
    public boolean error;
    public String msg;
    /** report_comment: the comment's report state; "3" means it is hidden and leaves the list. */
    public String reported;
}
