/*
 * Detects phone makers by brand or manufacturer and opens the system screens that take the app out
 * of battery optimization. Each opening call tries its specific screen first and falls back to the
 * general battery-optimization list if startActivity throws. Both go through a shared start
 * helper, which adds NEW_TASK for non-Activity contexts.
 */
package com.fenrozo.smartwatch.app.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import com.fenrozo.smartwatch.app.logging.AppLog
import java.util.Locale
import kotlin.jvm.JvmStatic

/** 后台保活：电池优化白名单与厂商判断。 */
object KeepLiveUtils {
    private const val TAG = "KeepLiveUtils"

    private fun brandIs(vararg names: String): Boolean {
        val brand = Build.BRAND.lowercase(Locale.ROOT)
        val maker = Build.MANUFACTURER.lowercase(Locale.ROOT)
        // The match is exact after lower-casing either field. Brand "Redmi" matches isXiaomi, but
        // "HONOR-X" would not match "honor".
        return names.any { brand == it || maker == it }
    }

    @JvmStatic fun isHonor() = brandIs("honor")
    @JvmStatic fun isHuawei() = brandIs("huawei")
    @JvmStatic fun isXiaomi() = brandIs("xiaomi", "redmi")
    @JvmStatic fun isOPPO() = brandIs("oppo", "realme", "oneplus")
    @JvmStatic fun isVIVO() = brandIs("vivo", "iqoo")
    @JvmStatic fun isSamsung() = brandIs("samsung")

    /** 这些厂商另有自己的后台管理，关闭电池优化之外还需用户手动设置。 */
    @JvmStatic
    fun hasOemPowerManagementHint(): Boolean = isHonor() || isHuawei() || isXiaomi() || isOPPO() || isVIVO() || isSamsung()

    @JvmStatic
    fun isIgnoringBatteryOptimizations(context: Context): Boolean {
        // Returns false when the power service can't be obtained, so callers treat the app as
        // still optimized.
        val pm = context.getSystemService(Context.POWER_SERVICE) as? PowerManager ?: return false
        return pm.isIgnoringBatteryOptimizations(context.packageName)
    }

    /** 弹出系统“忽略电池优化”请求；不可用时改开电池优化列表。 */
    @SuppressLint("BatteryLife")
    @JvmStatic
    fun requestIgnoreBatteryOptimizations(context: Context) {
        val request = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:${context.packageName}"))
        // The fallback runs only when the first startActivity throws, for example
        // ActivityNotFoundException on a system without that screen.
        if (!start(context, request)) start(context, Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
    }

    /** 打开本应用的详情页（含电池/耗电设置）；不可用时改开电池优化列表。 */
    @JvmStatic
    fun openAppPowerAndBatterySettings(context: Context) {
        val details = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${context.packageName}"))
        if (!start(context, details)) start(context, Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
    }

    private fun start(context: Context, intent: Intent): Boolean = try {
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK. The
        // flag is added to the passed intent itself.
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        true
    } catch (e: Exception) {
        AppLog.w(TAG, "startActivity failed: ${intent.action}", e)
        false
    }
}
