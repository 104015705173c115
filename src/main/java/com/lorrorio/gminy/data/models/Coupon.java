/*
 * Plain record of one coupon, tied to a company by companyId, with texts and a validity end time.
 */
package com.lorrorio.gminy.data.models;

public class Coupon {
    public long id;
    public long companyId;
    /** The coupon category. */
    public long categoryId;
    public String companyName;
    public String companyAddr;
    public String photo;
    public String title;
    public String descr;
    public String rules;
    public long validTill;
}
