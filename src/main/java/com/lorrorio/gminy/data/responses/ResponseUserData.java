/*
 * Backend answer with the user's profile fields and the allowCommunication flag; ResponseSignIn
 * extends it to add the token and user id.
 */
package com.lorrorio.gminy.data.responses;

/** The user's profile, kept in the "user_data_full" preference. */
public class ResponseUserData extends ResponseBase {
    public String email;
    public String name;
    public String surname;
    public String nick;
    public String birth;
    public String city;
    public String district;
    public String phone;
    public String pesel;
    public String sex;
    public boolean allowCommunication;
}
