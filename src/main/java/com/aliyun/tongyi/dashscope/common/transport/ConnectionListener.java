package com.aliyun.tongyi.dashscope.common.transport;

import java.nio.ByteBuffer;

/** Receives the events of a {@link Connection}. */
public interface ConnectionListener {
    void onOpen();

    void onMessage(String text);

    void onMessage(ByteBuffer bytes);

    void onClose(int code, String reason);

    void onError(Exception e);
}
