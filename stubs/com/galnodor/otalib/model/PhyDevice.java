package com.galnodor.otalib.model;

/** Stand-in for the vendor OTA library's device: a scanned device and its upgrade state. */
public class PhyDevice {
    private final String realName;
    private final String macAddress;
    private final int rssi;
    private boolean select;
    private OTAType otaType = OTAType.OnOTAIdle;
    private float process;
    private String otaMsg = "";

    public PhyDevice(String realName, String macAddress, int rssi) {
        this.realName = realName;
        this.macAddress = macAddress;
        this.rssi = rssi;
    }

    public String getRealName() {
        return realName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public int getRssi() {
        return rssi;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public OTAType getOtaType() {
        return otaType;
    }

    /** @param process percent, 0..100 */
    public float getProcess() {
        return process;
    }

    public String getOtaMsg() {
        return otaMsg;
    }

    public void setOtaState(OTAType otaType, float process, String otaMsg) {
        this.otaType = otaType;
        this.process = process;
        this.otaMsg = otaMsg;
    }
}
