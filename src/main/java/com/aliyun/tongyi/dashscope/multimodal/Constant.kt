/*
 * Groups the fixed values the multimodal dialog code shares: numeric error codes grouped by
 * source, dialog and connection modes, network quality levels, internal message and volume-source
 * kinds, and the base websocket endpoint. Nothing here holds state; every member is a constant, an
 * enum or a nested object.
 */
package com.aliyun.tongyi.dashscope.multimodal

object Constant {

    // 错误码
    object TYErrorKey {
        const val ERROR_CODE_SUCCESS = 0   // 成功
        /**
         * Success for HTTP status checks, kept apart from the service-level success code of 0.
         */
        const val HTTP_ERROR_CODE_SUCCESS = 200

        object Gateway {
            const val ERROR_UNAUTHORIZED_USER = 401  // 用户未认证|用户认证过期
            const val ERROR_INITIALIZED_LIMIT = 422 // 用户访问次数超过限制
            const val ERROR_QUOTA_EXCEEDED = 431 // 用户访问配额超过限制
        }

        // 系统错误码
        object System {
            const val ERROR_CODE_UNKNOWN = 9999  // 未知错误
        }

        // RTC 错误码
        object RTC {
            const val ERROR_CODE_AUTH_FAILED = 1001  // rtc 鉴权错误
            const val ERROR_CODE_JOIN_CHANNEL_FAILED = 1002  // 加入音频频道失败
            const val ERROR_CODE_NETWORK_DISCONNECT = 1003  // 被断开网络连接
            const val ERROR_CODE_CHANNEL_ERROR = 1004   // channel连接错误
        }

        // VoiceChat 错误码
        object VoiceChat {
            /**
             * VoiceChat codes are eight-digit values, so they can't collide with the four-digit
             * RTC and system codes or the three-digit gateway codes.
             */
            const val ERROR_CODE_CONNECT_FAILED = 40000004  // 连接失败
            const val ERROR_CODE_GREEN_NET_FAILED = 40020000  // 内容审核未通过
            const val ERROR_CODE_CONVERSATION_IDLE_TOO_LONG = 40030000  // 长时间未处理消息
        }
    }

    // 当前服务的模式
    enum class DialogMode(val value: String) {
        // 点击说话，点击结束
        TAP2TALK("tap2talk"),

        // 按住说话，松开结束
        PUSH2TALK("push2talk"),

        // 双工
        DUPLEX("duplex")
    }

    // 链路建立类型
    enum class ChainMode {
        WEBSOCKET,

        RTC
    }


    // 网络质量
    object NetworkQuality {
        /**
         * From 1 upward, a larger value means a worse connection, ending at 4 for disconnected; 0
         * means the quality is unknown.
         */
        const val NETWORK_UNKNOWN: Int = 0
        const val NETWORK_GOOD: Int = 1
        const val NETWORK_POOR: Int = 2
        const val NETWORK_BAD: Int = 3
        const val NETWORK_DISCONNECT: Int = 4
    }


    internal enum class ChatMessageType {
        SPEAKING, RESPONDING
    }

    internal enum class TYVolumeSourceType {
        MIC, PLAYER
    }

    internal enum class TYDebugInfoType {
        PERFORMANCE_MONITOR,
        NETWORK_MONITOR,
        NETWORK_STATISTICS,
        WS_NETWORK_MONITOR,
        COMMON
    }

    internal enum class TYChatType {
        AUDIO,
        AUDIO_AND_VIDEO,
    }

    const val baseWebsocketApiUrl = "wss://dashscope.aliyuncs.com/api-ws/v1/inference"
}
