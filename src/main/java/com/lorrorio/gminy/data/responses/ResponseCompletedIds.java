package com.lorrorio.gminy.data.responses;

/** Ids of the polls the user completed, or of the budget projects the user voted for. */
public class ResponseCompletedIds extends ResponseBase {
    public long[] data;
}
