/*
 * Frames raw image bytes as a packet of start flag, length field, image bytes and end flag, joined
 * in that order by NumberUtils.combineBytes.
 */
package com.fenrozo.mywatch.sdk.realtimepreview.builder;

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.utils.NumberUtils;
import com.fenrozo.mywatch.sdk.realtimepreview.protocol.PreviewConstants;

/**
 * 图片数据包构建工具类
 */
public class ImagePacketBuilder {
    /**
     * 构建图片数据包：[开始标识+长度+图片数据+结束标识]
     */
    public static byte[] buildImagePacket(byte[] imageData) {
        if (imageData == null) {
            throw new IllegalArgumentException("Image data cannot be null");
        }
        // The length counts only the image bytes, not either flag; an empty array still gives a
        // valid packet with length zero.
        byte[] lengthBytes = NumberUtils.intToBytes_Big(imageData.length);
        return NumberUtils.combineBytes(new byte[][]{
                PreviewConstants.IMAGE_DATA_START_FLAG,
                lengthBytes,
                imageData,
                PreviewConstants.IMAGE_DATA_END_FLAG
        });
    }
}
