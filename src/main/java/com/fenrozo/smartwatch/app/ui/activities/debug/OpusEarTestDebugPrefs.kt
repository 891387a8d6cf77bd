/*
 * A debug switch for the opus ear test that always reads as off and ignores writes.
 */
package com.fenrozo.smartwatch.app.ui.activities.debug

import android.content.Context

@Suppress("UNUSED_PARAMETER")
object OpusEarTestDebugPrefs {
    const val KEY_OPUS_EAR_TEST: String = "opus_ear_test"

    fun isSpEnabled(context: Context): Boolean = false

    fun setSpEnabled(context: Context, enabled: Boolean) {}
}
