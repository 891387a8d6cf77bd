/*
 * Reads the device software version through aiGlassesService; the result may be null.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

/**
 * 读取当前软件版本。
 */
suspend fun WiFiViewModel.readCurrentDeviceSoftwareVersion(): String? {
    return aiGlassesService.readSoftwareVersionSync()
}
