/*
 * Applies each live frame: it publishes the frame and switches Connecting to Streaming on the
 * first one. It feeds the frame to the recorder while recording. It turns each run of
 * capture-flagged frames into one capture trigger.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import android.graphics.Bitmap

import com.fenrozo.smartwatch.app.logging.AppLog

internal fun AiLiveVideoViewModel.handleFrameUpdate(bitmap: Bitmap, isCapture: Boolean) {
    _liveBitmap.value = bitmap
    // 收到首帧后将状态从 Connecting 转为 Streaming
    if (_liveState.value is AiLiveVideoViewModel.LiveState.Connecting) {
        _liveState.value = AiLiveVideoViewModel.LiveState.Streaming
    }
    // 录制中将视频帧喂给编码器
    if (_isRecording.value == true) {
        liveRecorder?.feedVideoFrame(bitmap)
    }

    // 设备触发判断：isCapture 标志位为 true 即认定为拍照快门时刻，
    // 同一抓拍序列只处理一次
    if (isCapture) {
        // The latch means flags true, true, false, true trigger twice: on the first and the last
        // frame.
        if (!hasHandledCurrentCaptureSequence) {
            hasHandledCurrentCaptureSequence = true
            AppLog.i(TAG, "New capture sequence detected from device.")
            handleDeviceCaptureTrigger(bitmap, "UDP_FRAME_IS_CAPTURE")
        } else {
            AppLog.d(TAG, "Ignoring duplicate capture frame in current sequence.")
        }
    } else {
        // 如果收到了普通帧，说明这一次抓拍时刻在逻辑上已经完成
        // 重置锁定位，准备好应对下一次的联动拍摄
        if (hasHandledCurrentCaptureSequence) {
            AppLog.i(TAG, "Capture sequence ended (received normal frame), resetting capture latch.")
            hasHandledCurrentCaptureSequence = false
        }
    }
}
