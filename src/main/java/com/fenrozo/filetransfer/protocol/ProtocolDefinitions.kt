/*
 * Holds the shared wire-level constants for the transfer protocol. These cover product and module
 * identifiers, chunk and file size limits, command and chunk timeouts, resend back-off parameters,
 * packet framing sizes and marker, error codes and listing entry kinds.
 */
package com.fenrozo.filetransfer.protocol

/**
 * FtpLib 协议常量定义。
 */
object ProtocolDefinitions {
    const val PRODUCT_ID: Byte = 0x26
    const val MODULE_FILE_TRANSFER: Byte = 0x01
    /**
     * AiVoiceStreamHandler.handlePacket returns without any action for every packet whose moduleId
     * differs from this value.
     */
    const val MODULE_AI_VOICE: Byte = 0x02

    const val PROTOCOL_VERSION: Byte = 0x01

    const val DEFAULT_CHUNK_SIZE: Int = 5120
    /**
     * 0xFFFF is 65535, the largest unsigned 16-bit value, and DEFAULT_CHUNK_SIZE of 5120 stays
     * below it.
     */
    const val MAX_CHUNK_SIZE: Int = 0xFFFF
    const val MAX_FILE_SIZE: Long = 4_294_836_225L

    /** ACK/响应超时（单帧命令语义，如 GET_FILE_ATTR/START_UPLOAD_FILE 等）。 */
    const val COMMAND_RESPONSE_TIMEOUT_MS: Long = 5_000L

    /** GET_NEXT_CHUNK 整块超时。 */
    const val CHUNK_RESPONSE_TIMEOUT_MS: Long = 10_000L

    /**
     * GET_NEXT_CHUNK 重发退避参数：初始间隔（ms）、退避系数分子/分母、最大重发次数与延迟上限（ms）。
     */
    const val GET_NEXT_CHUNK_RETRY_INTERVAL_MS: Long = 2_000L
    const val GET_NEXT_CHUNK_RETRY_BACKOFF_NUM: Int = 3
    const val GET_NEXT_CHUNK_RETRY_BACKOFF_DENOM: Int = 2
    const val GET_NEXT_CHUNK_MAX_RESENDS: Int = 8
    const val GET_NEXT_CHUNK_RETRY_DELAY_CAP_MS: Long = 60_000L

    /** 分包进度超时。 */
    const val GET_CHUNK_PROGRESS_TIMEOUT_MS: Long = 30_000L

    /** 大块分包进度超时。 */
    const val GET_LARGE_FILE_CHUNK_PROGRESS_TIMEOUT_MS: Long = 60_000L

    const val MAX_RETRY_COUNT: Int = 3

    // 传输包格式常量
    const val PACKET_HEADER_SIZE: Int = 3
    const val MIN_DATA_PART_LENGTH: Int = 6
    const val MAX_DATA_PART_LENGTH: Int = 65535
    const val DATA_PART_HEADER_SIZE: Int = 5

    const val PACKET_START_MARKER: Byte = 0xCD.toByte()

    // 错误码
    const val ERROR_CODE_PARAM_ERROR: Byte = 0x01
    const val ERROR_CODE_PERMISSION_DENIED: Byte = 0x02
    const val ERROR_CODE_DEVICE_BUSY: Byte = 0x03
    /**
     * As a signed Kotlin Byte this equals -1, so mask with 0xFF before comparing it as an unsigned
     * code.
     */
    val ERROR_CODE_TIMEOUT: Byte = 0xFF.toByte()

    // 列举条目类型
    const val LIST_ENTRY_TYPE_FILE: Int = 0x01
    const val LIST_ENTRY_TYPE_DIRECTORY: Int = 0x02
}
