/*
 * Reports whether device location is on, using LocationManagerCompat so the check works across API
 * levels; returns false if the service can't be obtained.
 */
package com.fenrozo.smartwatch.app.utils

import android.content.Context
import android.location.LocationManager
import androidx.core.location.LocationManagerCompat
import kotlin.jvm.JvmStatic

object LocationTools {
    /** 系统定位服务是否开启。 */
    @JvmStatic
    fun isLocationEnabled(context: Context): Boolean {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return LocationManagerCompat.isLocationEnabled(lm)
    }
}
