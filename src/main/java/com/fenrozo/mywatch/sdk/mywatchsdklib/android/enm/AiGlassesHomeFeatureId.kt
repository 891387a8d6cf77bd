/*
 * Maps one-byte home feature codes from the glasses to enum entries with Chinese display labels.
 * Both lookups mask the input to its low byte, so a sign-extended byte such as -2 is read as 0xFE.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm

/**
 * 眼镜首页功能代码与展示名称的映射。
 */
enum class AiGlassesHomeFeatureId(
    val code: Int,
    val label: String,
) {
    AI_VISION(0x01, "AI识图"),
    PHOTO(0x02, "拍照"),
    AUDIO(0x03, "录音"),
    VIDEO(0x04, "录像"),

    XIAOQI_WORLD(0x20, "小祺看世界"),
    SIMULTANEOUS_TRANSLATION(0x21, "同声翻译"),
    AI_DIALOGUE(0x22, "AI对话"),
    PHOTO_TRANSLATION(0x23, "拍照翻译"),
    VISUAL_QA(0x24, "拍图答题"),
    AI_VOICE_ASSISTANT(0x25, "AI语音助手"),
    DIALOG_TRANSLATION(0x26, "对话翻译"),

    GESTURE_OPERATION(0x50, "手势操作"),
    RECORDING_LIST(0x51, "录音列表"),
    FIND_GLASSES(0x52, "寻找眼镜"),
    VIDEO_LIVE(0x53, "视频直播"),
    AV_CALL(0x54, "音视频通话"),
    PAYMENT(0x55, "支付功能");

    companion object {
        fun fromCode(code: Int): AiGlassesHomeFeatureId? =
            entries.firstOrNull { it.code == (code and 0xFF) }

        /**
         * Unknown codes still get a label: 0x1FF masks to 0xFF, finds no entry and yields
         * 未知(0xFF).
         */
        fun labelFor(code: Int): String =
            fromCode(code)?.label ?: "未知(0x${(code and 0xFF).toString(16).uppercase()})"
    }
}
