package com.aliyun.tongyi.dashscope.multimodal

/**
 * 音频服务回调
 */
interface IDialogCallback {
    //开始建联
    fun onStarted(dialogId: String)

    //建联成功
    fun onConnected()

    //关闭
    fun onClosed(closeCode: Int, reason: String)

    // dialogController 请求被接受信令
    fun onRequestAccepted()

    // 当事件 tts 开始时
    fun onRespondingStarted()

    // 响应内容
    fun onRespondingContent(output: Map<String, Any>)

    // 当事件 tts 结束时
    fun onRespondingEnded(output: Map<String, Any>)

    /**
     * 音频返回回调
     *
     * @param bytes 音频数据
     */
    fun onSynthesizedSpeech(bytes: ByteArray)

    // 说话开始
    fun onSpeechStarted()

    /**
     * Speech content arrives as an untyped map, like the responding callbacks, so implementers
     * must check the type of each value before using it.
     */
    fun onSpeechContent(output: Map<String, Any>)

    // 说话结束
    fun onSpeechEnded()

    // 说话检测超时
    fun onSpeechTimeout(timeout: Long)

    // 生命周期流转回调
    fun onConvStateChangedCallback(state: State.DialogState)

    // 停止
    fun onStopped()

    // 错误码回调
    fun onErrorReceived(errorCode: Int, errorMessage: String)
}
