package com.example.bluetoothlibrary.utils;

import com.blankj.utilcode.util.ConvertUtils;

/** Hex text and bytes; blankj's ConvertUtils (used by the app) does the work. */
public class TypeConversion {
    public static byte[] hexString2Bytes(String hex) {
        return ConvertUtils.hexString2Bytes(hex);
    }

    public static String bytes2HexString(byte[] bytes) {
        return ConvertUtils.bytes2HexString(bytes);
    }
}
