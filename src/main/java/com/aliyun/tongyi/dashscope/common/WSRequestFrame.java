package com.aliyun.tongyi.dashscope.common;

/** A DashScope WebSocket request frame: a header and a payload. */
public class WSRequestFrame {
    public Header header;
    public Payload payload;

    public WSRequestFrame() {
    }
}
