/*
 * Send priority levels; a higher value sorts earlier in DataSendTask.compareTo.
 */
package com.fenrozo.smartwatch.bluetoothlib

enum class DataSendPriority(val value: Int) {
    LOW(0), NORMAL(1), HIGH(2), URGENT(3)
}
