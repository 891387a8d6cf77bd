/*
 * Holds the advertising settings as immutable values. They are set once in the constructor and
 * only read back through the getters.
 */
package com.example.bluetoothlibrary.bluetooth4;

/** How to advertise: the AdvertiseSettings mode, connectable or not, how long (ms, 0 = until stopped), power. */
public class AdSetting {
    /**
     * Stored as given. No range or allowed-value check is made here, so callers must pass valid
     * values.
     */
    private final int advertiseMode;
    private final boolean connectable;
    private final int timeout;
    private final int txPowerLevel;

    public AdSetting(int advertiseMode, boolean connectable, int timeout, int txPowerLevel) {
        this.advertiseMode = advertiseMode;
        this.connectable = connectable;
        this.timeout = timeout;
        this.txPowerLevel = txPowerLevel;
    }

    public int getAdvertiseMode() {
        return advertiseMode;
    }

    public boolean isConnectable() {
        return connectable;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getTxPowerLevel() {
        return txPowerLevel;
    }
}
