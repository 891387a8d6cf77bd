/*
 * Carries an integer error code plus an integer data value that defaults to -1 when the caller
 * gives none.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.watchtheme

class WatchThemeUpgradeError(
    errorCode: Int,
    data: Int = -1
) {
    val errorCode: Int = errorCode
    val data: Int = data
}
