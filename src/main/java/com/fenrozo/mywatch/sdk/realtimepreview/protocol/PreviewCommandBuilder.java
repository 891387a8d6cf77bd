package com.fenrozo.mywatch.sdk.realtimepreview.protocol;

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.utils.NumberUtils;

/**
 * 实时预览协议命令构建器
 * 构建各种指令数据包，统一产品信息 0x27
 */
public class PreviewCommandBuilder {

    /**
     * 构建发送流开始指令
     * 格式：0xCD 0x00 0x05 0x27 0x01 0x00 0x00 0x00 0x00
     * 包含起始标志 0xCD、长度、产品信息（27）、功能模块开始（0x0000）、保留字段
     */
    public static byte[] buildStartCommand() {
        // Only the first two bytes of FUNCTION_MODULE_START are read, and they go into the two
        // module-start positions after the module ID, so the constant must hold at least two
        // bytes. The constant is only read here, never written.
        byte[] moduleStart = PreviewConstants.FUNCTION_MODULE_START; // {0x00, 0x00}
        
        // 构建协议数据包，统一产品信息 0x27
        return new byte[]{
                PreviewConstants.PROTOCOL_START_FLAG,  // 起始标志 0xCD
                0x00,                                   // 长度高字节
                0x05,                                   // 长度低字节
                PreviewConstants.PRODUCT_ID,           // 产品信息 0x27
                0x01,                                   // 功能模块 ID
                moduleStart[0],                         // 功能模块开始高字节 0x00
                moduleStart[1],                         // 功能模块开始低字节 0x00
                0x00,                                   // 保留字节 0
                0x00                                    // 保留字节 0
        };
    }

    /**
     * 构建结束指令
     * 格式：图片数据开始标志 + 4字节大小 + 图片数据结束标志
     * 例如：AA BB CC DD EE FF 00 00 00 00 FF EE DD CC BB AA
     * 
     * @return 结束指令字节数组
     */
    public static byte[] buildStopCommand() {
        // The stop command uses the same six-byte markers that frame image data, with a size field
        // of zero in between, so it is 6 + 4 + 6 = 16 bytes long.
        byte[] startFlag = PreviewConstants.IMAGE_DATA_START_FLAG;
        // The end marker is the start marker in reverse byte order.
        byte[] endFlag = PreviewConstants.IMAGE_DATA_END_FLAG;
        
        // 构建 4 字节大小（0x00000000，表示结束）
        byte[] sizeField = new byte[]{0x00, 0x00, 0x00, 0x00};
        
        // 合并：图片数据开始标志 + 4字节大小 + 图片数据结束标志
        return NumberUtils.combineBytes(
                startFlag,
                sizeField,
                endFlag
        );
    }

    /**
     * 构建回复发送流结束指令
     * 格式：0xCD 0x00 0x06 0x27 0x01 0x01 0x00 0x01 0x00(或0x01)
     * 包含起始标志 0xCD、长度、产品信息（27）、功能模块（0x0101）、长度字段、状态码
     *
     * @param status 状态码：0=成功，1=失败
     * @return 结束响应字节数组
     */
    public static byte[] buildEndResponse(byte status) {
        // 构建协议数据包，统一产品信息 0x27
        return new byte[]{
                PreviewConstants.PROTOCOL_START_FLAG,  // 起始标志 0xCD
                0x00,                                   // Length 高字节 0x00
                0x06,                                   // Length 低字节 0x06
                PreviewConstants.PRODUCT_ID,           // 产品信息 0x27
                0x01,                                   // 功能模块 ID 高字节 0x01
                0x01,                                   // 功能模块 ID 低字节 0x01 (功能模块=0x0101)
                0x00,                                   // 数据包序号 0x00
                0x01,                                   // 数据包长度 0x01
                status                                  // 状态码：0x00=成功，0x01=失败
        };
    }
}
