package com.fenrozo.filetransfer.model

/** Source of a received GET stream. */
enum class GetReceiveEntry {
    APP_GET,
    DEVICE_PUSH
}
