/*
 * Declares three logging methods, each taking one message string.
 */
package com.fenrozo.smartwatch.app.imp

interface LogImp {

    fun logi(info: String)

    fun logd(info: String)

    fun loge(info: String)

}
