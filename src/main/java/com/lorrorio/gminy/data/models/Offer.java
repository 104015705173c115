package com.lorrorio.gminy.data.models;

public class Offer {
    public long id;
    public long companyId;
    public String companyName;
    public String companyLogo;
    public String photo;
    public String title;
    public String abstr;
    public String descr;
    public String url;
    /** Text of the lead button. */
    public String cta;
    public boolean leadGenerate;
    /** Shown by ActivityOfferTerms type 1. */
    public String terms;
    /** Shown by ActivityOfferTerms type 2. */
    public String rules;
}
