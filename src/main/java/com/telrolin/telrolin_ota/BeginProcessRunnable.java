package com.telrolin.telrolin_ota;

/**
 * Runs beginPrcess on the starter's outer activity, on whichever thread executes this.
 */
class BeginProcessRunnable implements Runnable {
    final OTAAppFunctionActivity.ProcessStarter starter;

    BeginProcessRunnable(OTAAppFunctionActivity.ProcessStarter starter) {
        this.starter = starter;
    }

    @Override
    public void run() {
        // Starts the OTA process on the owning activity
        this.starter.outer.beginPrcess();
    }
}
