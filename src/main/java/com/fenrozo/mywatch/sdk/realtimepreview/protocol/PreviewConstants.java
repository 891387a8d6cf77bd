package com.fenrozo.mywatch.sdk.realtimepreview.protocol;

/**
 * 实时预览功能常量定义
 */
public class PreviewConstants {

    /**
     * 协议起始标志
     */
    public static final byte PROTOCOL_START_FLAG = (byte) 0xCD;

    /**
     * 产品信息
     */
    public static final byte PRODUCT_ID = (byte) 0x27;

    /**
     * 协议版本
     */
    public static final byte PROTOCOL_VERSION = 0x01;

    /**
     * 图片数据开始标志
     */
    public static final byte[] IMAGE_DATA_START_FLAG = new byte[]{
            (byte) 0xAA, (byte) 0xBB, (byte) 0xCC, 
            (byte) 0xDD, (byte) 0xEE, (byte) 0xFF
    };

    /**
     * 图片数据结束标志
     */
    public static final byte[] IMAGE_DATA_END_FLAG = new byte[]{
            (byte) 0xFF, (byte) 0xEE, (byte) 0xDD,
            (byte) 0xCC, (byte) 0xBB, (byte) 0xAA
    };

    /**
     * 功能模块开始（发送流开始指令）
     */
    public static final byte[] FUNCTION_MODULE_START = new byte[]{0x00, 0x00};

    /**
     * 功能模块结束（发送流结束指令）
     */
    public static final byte[] FUNCTION_MODULE_END = new byte[]{0x00, 0x01};

    /**
     * 默认帧率（fps）
     */
    public static final int DEFAULT_FPS = 10;

    /**
     * 帧传输间隔（毫秒）
     */
    public static final long FRAME_INTERVAL_MS = 100;

    /**
     * 图片目标宽度
     */
    public static final int TARGET_IMAGE_WIDTH = 240;

    /**
     * 图片目标高度
     */
    public static final int TARGET_IMAGE_HEIGHT = 296;

    /**
     * JPEG压缩质量（0-100）
     */
    public static final int JPEG_QUALITY = 70;

    /**
     * 发送流开始指令重试次数
     */
    public static final int START_COMMAND_MAX_RETRIES = 3;

    /**
     * 发送流开始指令重试间隔（毫秒）
     */
    public static final long START_COMMAND_RETRY_INTERVAL_MS = 500;

    /**
     * 发送流开始指令超时时间（毫秒）
     */
    public static final long START_COMMAND_TIMEOUT_MS = 5000;

    /**
     * 成功状态
     */
    public static final byte STATUS_SUCCESS = 0x00;

    /**
     * 失败状态
     */
    public static final byte STATUS_FAILED = 0x01;
}
