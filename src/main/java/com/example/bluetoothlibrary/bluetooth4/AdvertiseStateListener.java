package com.example.bluetoothlibrary.bluetooth4;

/** Outcome of an advertising start, and when the advertising started and ended. */
public interface AdvertiseStateListener {
    void onStartSuccess(String msg);

    void onStartFailure(String msg);

    void onStartAdvertise(String time);

    void onStopAdvertise(String time);
}
