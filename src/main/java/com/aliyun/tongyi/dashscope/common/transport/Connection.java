package com.aliyun.tongyi.dashscope.common.transport;

/** An open socket to the service: text frames carry JSON, binary frames carry audio. */
public interface Connection {
    void sendText(String text);

    void sendBinary(byte[] data);
}
