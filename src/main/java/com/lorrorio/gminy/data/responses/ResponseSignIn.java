package com.lorrorio.gminy.data.responses;

/** The sign-in answer: the token and the user with the profile. */
public class ResponseSignIn extends ResponseUserData {
    public String token;
    public long userId;
}
