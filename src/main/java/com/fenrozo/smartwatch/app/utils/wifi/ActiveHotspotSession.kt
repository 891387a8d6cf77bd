package com.fenrozo.smartwatch.app.utils.wifi

/**
 * Holds the active hotspot controller until [release] is called.
 */
object ActiveHotspotSession {
    /**
     * Volatile so other threads see the latest controller.
     */
    @Volatile
    var controller: GlassesHotspotController? = null

    fun release() {
        controller?.release()
        // Cleared so repeated release calls do nothing.
        controller = null
    }
}
