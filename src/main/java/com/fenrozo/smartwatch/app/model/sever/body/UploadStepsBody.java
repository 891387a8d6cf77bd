/*
 * Holds a user id, a count and three strings for time, detail and minutes, all set and read
 * through plain accessors with no validation or conversion between them.
 */
package com.fenrozo.smartwatch.app.model.sever.body;

public class UploadStepsBody {

    private int userid;
    private String time;
    private String detail;
    private String minutes;
    /**
     * Plain int, so a count never set is 0 and cannot be told apart from an explicit zero.
     */
    private int num;

    public String getDetail() {
        return detail;
    }

    public String getMinutes() {
        return minutes;
    }

    public int getNum() {
        return num;
    }

    public String getTime() {
        return time;
    }

    public int getUserid() {
        return userid;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setMinutes(String minutes) {
        this.minutes = minutes;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
