package com.lorrorio.gminy.data.responses;

import com.lorrorio.gminy.data.models.PollQuestion;

/** The poll's questions, each answer with its votes. */
public class ResponsePollResults extends ResponseBase {
    public PollQuestion[] answers;
}
