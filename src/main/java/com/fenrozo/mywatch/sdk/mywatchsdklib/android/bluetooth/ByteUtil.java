package com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth;

import java.nio.charset.StandardCharsets;

/**
 * 字节转换工具
 */
public class ByteUtil {

    /** Four bytes, big-endian. */
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /** Two bytes, little-endian (see shortToByteBigEndian for the other order). */
    public static byte[] shortToByte(short value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    public static byte[] shortToByteBigEndian(short value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    /** "0A1B" gives {0x0A, 0x1B}; an odd length drops the last digit. */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /** Upper-case hex padded to an even number of digits, at least two. */
    public static String algorismToHEXString(int value) {
        String hex = Integer.toHexString(value).toUpperCase();
        return hex.length() % 2 == 0 ? hex : "0" + hex;
    }

    /** "0101" gives 5. */
    public static int binaryToAlgorism(String bits) {
        int value = 0;
        for (int i = 0; i < bits.length(); i++) {
            value = (value << 1) | (bits.charAt(i) == '1' ? 1 : 0);
        }
        return value;
    }

    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /** A GATT text value (UTF-8); trailing zero bytes are dropped. */
    public static String bytetoString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        int end = bytes.length;
        while (end > 0 && bytes[end - 1] == 0) {
            end--;
        }
        return new String(bytes, 0, end, StandardCharsets.UTF_8);
    }
}
