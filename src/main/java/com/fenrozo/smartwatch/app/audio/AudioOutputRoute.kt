/*
 * Lists the three targets audio output can be sent to: default, phone speaker or Bluetooth A2DP.
 */
package com.fenrozo.smartwatch.app.audio

enum class AudioOutputRoute {
    DEFAULT,
    PHONE_SPEAKER,
    BLUETOOTH_A2DP,
}
