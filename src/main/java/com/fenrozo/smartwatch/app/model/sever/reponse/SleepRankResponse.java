/*
 * Holds three sleep ranks, for asleep time, wakeup time and duration, as boxed Integers behind
 * plain accessors.
 */
package com.fenrozo.smartwatch.app.model.sever.reponse;

public class SleepRankResponse {

    /**
     * Boxed Integer lets a rank be null when absent; assigning a getter result to an int unboxes
     * it and throws NullPointerException if the rank is null.
     */
    private Integer asleepRank;
    private Integer wakeupRank;
    private Integer durRank;

    public Integer getAsleepRank() {
        return asleepRank;
    }

    public Integer getDurRank() {
        return durRank;
    }

    public Integer getWakeupRank() {
        return wakeupRank;
    }

    public void setAsleepRank(Integer asleepRank) {
        this.asleepRank = asleepRank;
    }

    public void setDurRank(Integer durRank) {
        this.durRank = durRank;
    }

    public void setWakeupRank(Integer wakeupRank) {
        this.wakeupRank = wakeupRank;
    }
}
