package com.galnodor.otalib.model;

/** Stand-in for the vendor OTA library's upgrade states. */
public enum OTAType {
    OnOTAIdle,
    OnOTAUpgrade,
    OnOTASuccess,
    OnOTAFail
}
