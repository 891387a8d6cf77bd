/*
 * Mutable holder of four values, a date string and three ints, each reached through a plain getter
 * and setter that stores or returns it with no checks.
 */
package com.fenrozo.smartwatch.app.model.sever.body;

public class StepRankLikeBody {

    /**
     * Fields have package access, so code in this package can read or write them without the
     * accessors; ints never set read as 0.
     */
    String date;
    int userid;
    int like_userid;
    int is_like;

    public String getDate() {
        return date;
    }

    public int getIs_like() {
        return is_like;
    }

    public int getLike_userid() {
        return like_userid;
    }

    public int getUserid() {
        return userid;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setIs_like(int is_like) {
        this.is_like = is_like;
    }

    public void setLike_userid(int like_userid) {
        this.like_userid = like_userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

}
