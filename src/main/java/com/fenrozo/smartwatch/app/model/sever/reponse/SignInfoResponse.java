/*
 * Carries four int counters for one user: continued, total, user id and tomato count, each behind
 * a plain getter and setter.
 */
package com.fenrozo.smartwatch.app.model.sever.reponse;

public class SignInfoResponse {

    /**
     * All four fields are primitive ints, so a value that was never set reads as 0 rather than
     * null.
     */
    private int continued;
    private int total;
    private int user_id;
    private int tomato_num;

    public int getContinued() {
        return continued;
    }

    public int getTomato_num() {
        return tomato_num;
    }

    public int getTotal() {
        return total;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setContinued(int continued) {
        this.continued = continued;
    }

    public void setTomato_num(int tomato_num) {
        this.tomato_num = tomato_num;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
