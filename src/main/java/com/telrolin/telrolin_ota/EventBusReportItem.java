/*
 * Carries an event index plus at most one payload, chosen by the constructor: a byte array or an
 * MTU size. Fields the chosen constructor does not set stay null or zero, and their getters return
 * those defaults.
 */
package com.telrolin.telrolin_ota;

public class EventBusReportItem {
    private byte[] byteArray;
    private int eventIndex;
    private int mtuSize;

    public EventBusReportItem(int event) {
        this.eventIndex = event;
    }

    public EventBusReportItem(int event, byte[] array) {
        this.eventIndex = event;
        this.byteArray = array;
    }

    public EventBusReportItem(int event, int mtuSize) {
        this.eventIndex = event;
        this.mtuSize = mtuSize;
    }

    public byte[] getByteArray() {
        return byteArray;
    }

    public int getEventIndex() {
        return eventIndex;
    }

    public int getMtuSize() { return mtuSize; }
}
