/*
 * Pairs an int user id with a single data string; both setters store their argument unchanged, and
 * an id never set reads as 0.
 */
package com.fenrozo.smartwatch.app.model.sever.body;

public class UploadBloodPressureBody {

    private int userid;
    private String data;

    public String getData() {
        return data;
    }

    public int getUserid() {
        return userid;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
