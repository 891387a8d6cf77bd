/*
 * Plain, non-data class holding the list of downloaded file paths.
 */
package com.fenrozo.smartwatch.app.event

class DeviceFullImportCompletedEvent(
    val downloadedPaths: List<String>
)
