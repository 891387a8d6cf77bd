/*
 * Keeps the live-streaming debug switches and port overrides in SPManager, one key per setting.
 * Every read and write goes straight through SPManager, and the object caches nothing. Integer
 * settings use -1 to mean "follow the device": getters turn it into null, and setters turn null
 * back into -1. applyPreset writes a whole set of these values at once and records which preset
 * was chosen. getSummaryText reads them back into a one-line status string that ends with the
 * effective ports.
 */
package com.fenrozo.smartwatch.app.utils

import com.fenrozo.smartwatch.app.sp.SPManager

/**
 * 实况传输 Mock / 端口调试开关
 *
 * 提供总开关和各项参数的 mock 开关，以及自定义端口
 */
object LiveStreamMockDebugHelper {

    /**
     * The master switch. When it reads false, getSummaryText reports the follow-device state
     * without reading any per-field key.
     */
    private const val KEY_MOCK_ENABLED = "debug_live_mock_enabled"
    private const val KEY_MOCK_TRANS = "debug_live_mock_trans" // 0=TCP, 1=UDP, -1=follow device
    private const val KEY_MOCK_CODEC = "debug_live_mock_codec" // 0=JPEG, 1=H264, -1=follow device
    private const val KEY_MOCK_RECORDING = "debug_live_mock_recording" // 0/1/-1
    private const val KEY_MOCK_AUDIO = "debug_live_mock_audio" // 0/1/-1
    private const val KEY_MOCK_TCP_SIGNAL = "debug_live_mock_tcp_signal" // 0/1/-1
    private const val KEY_FORCE_HOME_53 = "debug_live_mock_force_home_0x53" // 强制首页 0x53
    private const val KEY_FORCE_CAP_1B = "debug_live_mock_force_cap_0x1b" // 强制 cap 0x1b

    /**
     * Holds the id last passed to applyPreset. None of the other getters here read it.
     */
    private const val KEY_CURRENT_PRESET = "debug_live_mock_preset"
    private const val KEY_CUSTOM_TCP_VIDEO_PORT = "debug_custom_tcp_video_port"
    private const val KEY_CUSTOM_TCP_AUDIO_PORT = "debug_custom_tcp_audio_port"
    private const val KEY_CUSTOM_UDP_VIDEO_PORT = "debug_custom_udp_video_port"
    private const val KEY_CUSTOM_UDP_AUDIO_PORT = "debug_custom_udp_audio_port"

    // ========== 默认端口 ==========
    // 音频 TCP · 7140 视频 TCP · 7150 音频 UDP · 7170 视频 UDP · 7180
    const val DEFAULT_TCP_AUDIO_PORT = 7140
    const val DEFAULT_TCP_VIDEO_PORT = 7150
    const val DEFAULT_UDP_AUDIO_PORT = 7170
    const val DEFAULT_UDP_VIDEO_PORT = 7180

    /**
     * Preset ids accepted by applyPreset. 0 turns mocking off, 1 to 3 write fixed value sets, and
     * 4 only turns the master switch on.
     */
    const val PRESET_FOLLOW_DEVICE = 0
    const val PRESET_FULL_FEATURED = 1
    const val PRESET_BASIC_IMAGE = 2
    const val PRESET_UDP_VIDEO_NO_AUDIO = 3
    const val PRESET_CUSTOM = 4

    /**
     * Defaults to true when the key was never written, so it reads as on until the setter or
     * applyPreset(PRESET_FOLLOW_DEVICE) stores false. isForceHomeLiveFeatureEnabled behaves the
     * same way.
     */
    var isForceCap0x1bEnabled: Boolean
        get() = SPManager.getBoolean(KEY_FORCE_CAP_1B, true)
        set(value) = SPManager.putBoolean(KEY_FORCE_CAP_1B, value)

    var isMockEnabled: Boolean
        get() = SPManager.getBoolean(KEY_MOCK_ENABLED, false)
        set(value) = SPManager.putBoolean(KEY_MOCK_ENABLED, value)

    /**
     * Any negative stored value reads as null, so -1 or -5 both mean follow device, while 0 and 1
     * come back unchanged. The setter stores -1 for null, and mockLiveCodec works the same way.
     */
    var mockLiveTrans: Int?
        get() = SPManager.getInt(KEY_MOCK_TRANS, -1).takeIf { it >= 0 }
        set(value) = SPManager.putInt(KEY_MOCK_TRANS, value ?: -1)

    var mockLiveCodec: Int?
        get() = SPManager.getInt(KEY_MOCK_CODEC, -1).takeIf { it >= 0 }
        set(value) = SPManager.putInt(KEY_MOCK_CODEC, value ?: -1)

    /**
     * A three-state flag kept as an Int: 1 reads true, 0 reads false, and -1 or any other number
     * reads null. The setter maps true to 1, false to 0 and null to -1, so each value survives a
     * round trip. The audio and TCP signal flags below use the same encoding under their own keys.
     */
    var mockLiveRecordingSupported: Boolean?
        get() = when (SPManager.getInt(KEY_MOCK_RECORDING, -1)) {
            0 -> false
            1 -> true
            else -> null
        }
        set(value) {
            val unknownValue = -1
            SPManager.putInt(KEY_MOCK_RECORDING, value.let { if (it == null) unknownValue else if (it) 1 else 0 })
        }

    var mockLiveAudioSupported: Boolean?
        get() = when (SPManager.getInt(KEY_MOCK_AUDIO, -1)) {
            0 -> false
            1 -> true
            else -> null
        }
        set(value) {
            val unknownValue = -1
            SPManager.putInt(KEY_MOCK_AUDIO, value.let { if (it == null) unknownValue else if (it) 1 else 0 })
        }

    var mockLiveTcpSignalSupported: Boolean?
        get() = when (SPManager.getInt(KEY_MOCK_TCP_SIGNAL, -1)) {
            0 -> false
            1 -> true
            else -> null
        }
        set(value) {
            val unknownValue = -1
            SPManager.putInt(KEY_MOCK_TCP_SIGNAL, value.let { if (it == null) unknownValue else if (it) 1 else 0 })
        }

    var isForceHomeLiveFeatureEnabled: Boolean
        get() = SPManager.getBoolean(KEY_FORCE_HOME_53, true)
        set(value) = SPManager.putBoolean(KEY_FORCE_HOME_53, value)

    /**
     * The setter accepts only 1024..65535, and anything outside is replaced by the default before
     * storing. For example, writing 80 stores 7150. The other three ports follow the same rule
     * with their own defaults.
     */
    var customTcpVideoPort: Int
        get() = SPManager.getInt(KEY_CUSTOM_TCP_VIDEO_PORT, DEFAULT_TCP_VIDEO_PORT)
        set(value) = SPManager.putInt(
            KEY_CUSTOM_TCP_VIDEO_PORT,
            if (value in 1024..65535) value else DEFAULT_TCP_VIDEO_PORT
        )

    var customTcpAudioPort: Int
        get() = SPManager.getInt(KEY_CUSTOM_TCP_AUDIO_PORT, DEFAULT_TCP_AUDIO_PORT)
        set(value) = SPManager.putInt(
            KEY_CUSTOM_TCP_AUDIO_PORT,
            if (value in 1024..65535) value else DEFAULT_TCP_AUDIO_PORT
        )

    var customUdpVideoPort: Int
        get() = SPManager.getInt(KEY_CUSTOM_UDP_VIDEO_PORT, DEFAULT_UDP_VIDEO_PORT)
        set(value) = SPManager.putInt(
            KEY_CUSTOM_UDP_VIDEO_PORT,
            if (value in 1024..65535) value else DEFAULT_UDP_VIDEO_PORT
        )

    var customUdpAudioPort: Int
        get() = SPManager.getInt(KEY_CUSTOM_UDP_AUDIO_PORT, DEFAULT_UDP_AUDIO_PORT)
        set(value) = SPManager.putInt(
            KEY_CUSTOM_UDP_AUDIO_PORT,
            if (value in 1024..65535) value else DEFAULT_UDP_AUDIO_PORT
        )

    var currentPreset: Int
        get() = SPManager.getInt(KEY_CURRENT_PRESET, PRESET_FOLLOW_DEVICE)
        set(value) = SPManager.putInt(KEY_CURRENT_PRESET, value)

    /**
     * Apply preset scheme (0=follow device, 1=full featured, 2=basic image, 3=UDP video without audio, 4=custom) and save it
     */
    fun applyPreset(preset: Int) {
        // Stored before the when, so an id that matches no branch, say 9, is still recorded while
        // every other setting stays as it was.
        currentPreset = preset
        when (preset) {
            PRESET_FOLLOW_DEVICE -> {
                isMockEnabled = false
                mockLiveTrans = null
                mockLiveCodec = null
                mockLiveRecordingSupported = null
                mockLiveAudioSupported = null
                mockLiveTcpSignalSupported = null
                isForceHomeLiveFeatureEnabled = false
                isForceCap0x1bEnabled = false
            }
            PRESET_FULL_FEATURED -> {
                isMockEnabled = true
                mockLiveTrans = 1
                mockLiveCodec = 1
                mockLiveRecordingSupported = true
                mockLiveAudioSupported = true
                mockLiveTcpSignalSupported = true
                isForceHomeLiveFeatureEnabled = true
                isForceCap0x1bEnabled = true
            }
            PRESET_BASIC_IMAGE -> {
                isMockEnabled = true
                mockLiveTrans = 0
                mockLiveCodec = 0
                mockLiveRecordingSupported = false
                mockLiveAudioSupported = false
                mockLiveTcpSignalSupported = false
                isForceHomeLiveFeatureEnabled = true
                isForceCap0x1bEnabled = true
            }
            // Differs from PRESET_FULL_FEATURED only in writing mockLiveAudioSupported = false.
            PRESET_UDP_VIDEO_NO_AUDIO -> {
                isMockEnabled = true
                mockLiveTrans = 1
                mockLiveCodec = 1
                mockLiveRecordingSupported = true
                mockLiveAudioSupported = false
                mockLiveTcpSignalSupported = true
                isForceHomeLiveFeatureEnabled = true
                isForceCap0x1bEnabled = true
            }
            // Only the master switch changes here. The per-field values left by the previous
            // preset or by direct setter calls stay in force.
            PRESET_CUSTOM -> {
                isMockEnabled = true
            }
        }
    }

    // Ports actually in use: currently the custom ports
    val effectiveTcpVideoPort: Int get() = customTcpVideoPort
    /**
     * Each effective port returns the stored custom port, which falls back to its default when
     * unset.
     */
    val effectiveTcpAudioPort: Int get() = customTcpAudioPort
    val effectiveUdpVideoPort: Int get() = customUdpVideoPort
    val effectiveUdpAudioPort: Int get() = customUdpAudioPort

    fun getSummaryText(): String {
        // Built first because both return paths append it. With nothing stored it reads "
        // [UDP:7180/7170 | TCP:7150/7140]", with the video port before the audio port in each
        // pair.
        val ports = " [UDP:$effectiveUdpVideoPort/$effectiveUdpAudioPort | TCP:$effectiveTcpVideoPort/$effectiveTcpAudioPort]"
        // Returns early, so per-field values stay out of the text while the master switch is off,
        // even if a preset left them set.
        if (!isMockEnabled) return "已关闭（跟随真实设备）$ports"
        val tr = when (mockLiveTrans) {
            1 -> "UDP"
            0 -> "TCP"
            else -> "跟随"
        }
        val co = when (mockLiveCodec) {
            1 -> "H.264"
            0 -> "JPEG"
            else -> "跟随"
        }
        val rec = when (mockLiveRecordingSupported) {
            true -> "录像"
            false -> "仅拍照"
            else -> "跟随"
        }
        val au = when (mockLiveAudioSupported) {
            true -> "有声"
            false -> "无声"
            else -> "跟随"
        }
        // After applyPreset(PRESET_BASIC_IMAGE) with default ports, this returns "已启用: TCP | JPEG
        // | 仅拍照 | 无声 [UDP:7180/7170 | TCP:7150/7140]". The TCP signal flag and the two force flags
        // are not included.
        return "已启用: $tr | $co | $rec | $au$ports"
    }
}
