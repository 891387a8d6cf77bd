package com.aliyun.tongyi.dashscope.multimodal

/** States of a multimodal dialog as the service reports them (DialogStateChanged). */
object State {
    enum class DialogState {
        IDLE, LISTENING, THINKING, RESPONDING
    }
}
