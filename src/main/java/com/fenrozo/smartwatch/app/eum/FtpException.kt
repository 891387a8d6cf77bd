/*
 * Lists the error kinds for importing files from the glasses. Each constant pairs a numeric code
 * with two string resource ids: a short message and a longer description, which is often the same
 * resource. The thousands digit groups the codes: 1xxx connection, 2xxx phone Wi-Fi with 21xx for
 * the glasses' own network, 3xxx the glasses' FTP service, 4xxx file operations, 5xxx Bluetooth,
 * 6xxx import state and busy device, and 9xxx permission, storage, network and unknown. The enum
 * itself does not keep the codes unique; the values listed here are all distinct.
 */
package com.fenrozo.smartwatch.app.eum

import androidx.annotation.StringRes
import com.fenrozo.smartwatch.app.R

/**
 * 眼镜文件导入（FTP / Wi-Fi / 蓝牙）的错误类型：错误码、简短提示与完整描述。
 */
enum class FtpException(val code: Int, @StringRes val messageResId: Int, @StringRes val descriptionResId: Int) {
    // 连接
    CONNECTION_FAILED(1001, R.string.ftp_connection_failed, R.string.ftp_connection_failed),
    CONNECTION_TIMEOUT(1002, R.string.ftp_connection_timeout, R.string.ftp_connection_timeout),
    LOGIN_FAILED(1003, R.string.ftp_login_failed, R.string.ftp_login_failed),
    DISCONNECTED(1004, R.string.ftp_connection_disconnected, R.string.ftp_connection_disconnected),
    /**
     * This is one of the few connection errors whose description uses a different resource from
     * its short message.
     */
    CONNECTION_ERROR(1005, R.string.ftp_connection_error, R.string.ftp_connection_exception),

    // Wi-Fi
    WIFI_NOT_CONNECTED(2001, R.string.ftp_wifi_not_connected, R.string.ftp_wifi_not_connected_prompt),
    WIFI_INFO_INCOMPLETE(2002, R.string.ftp_wifi_info_incomplete, R.string.ftp_glasses_wifi_info_incomplete),
    WIFI_MISMATCH(2003, R.string.ftp_wifi_mismatch, R.string.ftp_wifi_mismatch_prompt),
    WIFI_QUERY_FAILED(2004, R.string.ftp_wifi_query_failed, R.string.ftp_query_glasses_wifi_failed),
    /**
     * The description resource asks the user to connect by hand.
     */
    WIFI_SETTINGS_REQUIRED(2005, R.string.ftp_wifi_settings_required, R.string.ftp_please_connect_manually),
    WIFI_DISCONNECTED(2006, R.string.ftp_wifi_disconnected, R.string.ftp_wifi_disconnected),
    /**
     * The description is a message about the phone's Wi-Fi being off.
     */
    WIFI_DISABLED(2007, R.string.ftp_wifi_disabled, R.string.ftp_phone_wifi_off_message),

    // 眼镜联网（WAN）
    WAN_RESTART_FAILED(2101, R.string.ftp_wan_restart_failed, R.string.ftp_wan_restart_failed),
    /**
     * The 21xx block sits inside the Wi-Fi range but covers the glasses' own network link.
     */
    WAN_RESTART_TIMEOUT(2102, R.string.ftp_wan_restart_timeout, R.string.ftp_wan_restart_timeout),
    WAN_MAX_RETRIES_EXCEEDED(2103, R.string.ftp_wan_max_retries_exceeded, R.string.ftp_wan_max_retries_exceeded),
    WAN_SWITCH_DISABLED(2104, R.string.ftp_wan_switch_disabled, R.string.ftp_wan_switch_disabled),
    /**
     * Uses a separate resource for the description shown in a dialog.
     */
    WAN_CONNECTION_FAILED(2105, R.string.ftp_wan_connection_failed, R.string.ftp_wan_connection_failed_dialog),
    WAN_STATUS_QUERY_FAILED(2106, R.string.ftp_wan_status_query_failed, R.string.ftp_wan_status_query_failed),

    // 眼镜 FTP 服务
    FTP_SERVICE_ENABLE_FAILED(3001, R.string.ftp_service_enable_failed, R.string.ftp_enable_ftp_failed),
    FTP_SERVICE_DISABLE_FAILED(3002, R.string.ftp_service_disable_failed, R.string.ftp_service_disable_failed),
    FTP_IP_NOT_FOUND(3003, R.string.ftp_ip_not_found, R.string.ftp_ip_not_found),

    // 文件
    FILE_LIST_FAILED(4001, R.string.ftp_file_list_failed, R.string.ftp_file_list_failed),
    FILE_DOWNLOAD_FAILED(4002, R.string.ftp_file_download_failed, R.string.ftp_file_download_failed),
    FILE_DELETE_FAILED(4003, R.string.ftp_file_delete_failed, R.string.ftp_file_delete_failed),
    FILE_UPLOAD_FAILED(4004, R.string.ftp_file_upload_failed, R.string.ftp_file_upload_failed),
    FILE_NOT_FOUND(4005, R.string.ftp_file_not_found, R.string.ftp_file_not_found),
    FILE_ACCESS_DENIED(4006, R.string.ftp_file_access_denied, R.string.ftp_file_access_denied),

    // 蓝牙
    BLUETOOTH_DISCONNECTED(5001, R.string.ftp_bluetooth_disconnected, R.string.ftp_bluetooth_disconnected),
    BLUETOOTH_RECONNECT_FAILED(5002, R.string.ftp_bluetooth_reconnect_failed, R.string.ftp_bluetooth_reconnect_failed),
    BLUETOOTH_DEVICE_NOT_FOUND(5003, R.string.ftp_bluetooth_device_not_found, R.string.ftp_bluetooth_device_not_found),
    BLUETOOTH_MAC_ADDRESS_EMPTY(5004, R.string.ftp_bluetooth_mac_address_empty, R.string.ftp_bluetooth_mac_address_empty),
    /**
     * Uses bluetooth_ resources without the ftp_ prefix for both text slots.
     */
    BLUETOOTH_DEVICE_TIMEOUT(5005, R.string.bluetooth_device_response_timeout, R.string.bluetooth_device_response_timeout),

    // 导入与设备忙
    IMPORT_TIMEOUT(6001, R.string.ftp_import_timeout, R.string.ftp_import_timeout),
    IMPORT_CANCELLED(6002, R.string.ftp_import_cancelled, R.string.ftp_import_cancelled),
    IMPORT_IN_PROGRESS(6003, R.string.ftp_import_in_progress, R.string.ftp_import_in_progress),
    /**
     * From here to 6008, the constants report that the glasses are busy with another task.
     */
    AI_VOICE_BUSY(6004, R.string.ftp_ai_voice_busy, R.string.ftp_ai_voice_busy),
    DEVICE_BUSY(6005, R.string.ftp_device_busy, R.string.ftp_device_busy),
    PHOTO_BUSY(6006, R.string.ftp_device_taking_photo, R.string.ftp_device_taking_photo),
    VIDEO_BUSY(6007, R.string.ftp_device_recording_video, R.string.ftp_device_recording_video),
    AUDIO_BUSY(6008, R.string.ftp_device_recording_audio, R.string.ftp_device_recording_audio),

    // 权限、存储、网络
    PERMISSION_DENIED(9001, R.string.ftp_permission_denied, R.string.ftp_permission_denied),
    STORAGE_FULL(9002, R.string.ftp_storage_full, R.string.ftp_storage_full),
    NETWORK_UNAVAILABLE(9003, R.string.ftp_network_unavailable, R.string.ftp_network_unavailable),
    /**
     * 9999 is the catch-all code, well apart from 9001–9003.
     */
    UNKNOWN_ERROR(9999, R.string.ftp_unknown_error, R.string.ftp_unknown_error),
}
