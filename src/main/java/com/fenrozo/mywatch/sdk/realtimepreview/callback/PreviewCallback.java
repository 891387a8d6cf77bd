/*
 * Callbacks a real-time preview reports to: start, per-frame progress, errors with numeric codes,
 * and stop.
 */
package com.fenrozo.mywatch.sdk.realtimepreview.callback;

public interface PreviewCallback {

    /**
     * 错误码常量
     */
    class PreviewErrorCode {
        public static final int ERROR_BLE_DISCONNECTED = 1001;
        public static final int ERROR_START_TIMEOUT = 1002;
        public static final int ERROR_START_FAILED = 1003;
        public static final int ERROR_IMAGE_PROCESS_FAILED = 1004;
        public static final int ERROR_SEND_FAILED = 1005;
    }

    // 实时预览开启成功
    void onPreviewStarted();

    // 当前帧发送完成
    void onFrameSent(int index);

    // 带处理后的图片数据回调
    default void onFrameProcessed(int index, int width, int height, int bitCount, byte[] processedImage, double originalSize) {
        // By default the processed-frame callback reduces to onFrameSent and drops the image
        // details, so implementers overriding only onFrameSent still get progress.
        onFrameSent(index);
    }
    default void onFrameProcessed(int index, int width, int height, int bitCount, byte[] processedImage) {
        // Passes 0.0 as originalSize, then reaches onFrameSent through the six-argument default
        // unless that is overridden.
        onFrameProcessed(index, width, height, bitCount, processedImage, 0.0);
    }

    // 实时预览异常/错误
    void onError(int code, String msg);

    // 实时预览关闭成功
    void onPreviewStopped();

}
