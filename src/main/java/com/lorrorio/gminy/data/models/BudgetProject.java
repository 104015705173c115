/*
 * One budget project, linked to its budget by budgetId; as SocialContent it carries likes,
 * dislikes and comments, and its name serves as the title.
 */
package com.lorrorio.gminy.data.models;

public class BudgetProject extends SocialContent {
    public long budgetId;
    public String name;
    public String abstr;
    public String descr;
    public String[] imgs;
    public String author;
    public String email;
    public String phone;
    public boolean winner;
    public int votes;
    /** Local: the signed-in user has voted for this project. */
    public boolean voted;

    @Override
    public String getTitle() {
        return name;
    }
}
