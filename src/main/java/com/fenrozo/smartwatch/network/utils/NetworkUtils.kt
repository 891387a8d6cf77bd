/*
 * Reads the capabilities of the system's active network and answers two questions from them:
 * whether the network claims internet access, and whether the system has also validated that
 * access. Either check gives false when there is no connectivity service or no active network.
 */
package com.fenrozo.smartwatch.network.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * 网络状态工具
 */
object NetworkUtils {

    private fun capabilities(context: Context): NetworkCapabilities? {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return null
        return cm.getNetworkCapabilities(cm.activeNetwork ?: return null)
    }

    /** 当前网络能否上网 */
    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean =
        capabilities(context)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true

    /** 当前网络已通过系统的外网连通性验证（连着眼镜热点等无外网的 Wi-Fi 时为 false） */
    @JvmStatic
    fun isInternetValidated(context: Context): Boolean =
        capabilities(context)?.let {
            // Both capabilities are needed, so a network that claims internet but failed
            // validation yields false.
            it.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                it.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        } == true
}
