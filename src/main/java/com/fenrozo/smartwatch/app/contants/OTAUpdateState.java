/*
 * Update states with int codes: -1 when no update runs, 1 during an update.
 */
package com.fenrozo.smartwatch.app.contants;

public enum OTAUpdateState {
    OTA_UPDATE_NOT_BEING(-1),//未升级
    OTA_UPDATE_ING(0X01);//升级中

    private final int ordinal;


    OTAUpdateState(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }
}
