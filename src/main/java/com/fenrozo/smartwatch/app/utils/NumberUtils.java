/*
 * Static helpers that move numbers between Java primitives and byte arrays in big-endian or
 * little-endian order, and also handle hex strings, bit arrays and decimal rounding. The methods
 * keep no state and are independent of each other. Readers and writers pair by byte order:
 * longToBytes_Big pairs with bytesToLong(bytes, false), and doubleToBytes_Little pairs with
 * bytesToDouble(bytes, true). Rounding goes through BigDecimal, and bytesToFloat relies on the
 * float overload of keepPrecision, so its results are floored to two decimals.
 */
package com.fenrozo.smartwatch.app.utils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.regex.Pattern;

public class NumberUtils {

    /**
     * Copies the first length bytes of add into buff starting at begin, then returns length so a
     * caller can add it to its write offset; System.arraycopy throws IndexOutOfBoundsException if
     * either range runs past its array.
     */
    public static int addToBuff(byte[] buff, int begin, int length, byte[] add) {

        System.arraycopy(add, 0, buff, begin, length);
        return length;
    }

    /**
     * Concatenates in argument order: the first pass sums lengths to size the result and the
     * second copies every element; no arguments give an empty array, and a null element throws
     * NullPointerException.
     */
    public static int[] combineInts(int[] ... buffs) {

        int size = 0;

        for (int[] buff : buffs) {
            size += buff.length;
        }

        int[] ints = new int[size];

        int i = 0;

        for (int[] buff : buffs)
            for (int j : buff) ints[i++] = j;

        return ints;
    }

    /**
     * Same two-pass concatenation as combineInts, for bytes; {1,2} and {3} give {1,2,3}.
     */
    public static byte[] combineBytes(byte[] ... buffs) {

        int size = 0;

        for (byte[] buff : buffs) {
            size += buff.length;
        }

        byte[] bytes = new byte[size];

        int i = 0;

        for (byte[] buff : buffs)
            for (byte j : buff) bytes[i++] = j;

        return bytes;
    }

    public static int convertToUnsigned(short value) {
        // The mask drops the sign extension, so (short) -1 becomes 65535.
        return value & 0xffff;
    }
    /**
     * 获得缓冲区里的具体数据
     *
     * @param buff
     *            数据
     * @param begin
     *            开始取的位置
     * @param length
     *            获取长度
     * @return 获得的字节buff
     */
    public static byte[] getFromBuff(byte[] buff, int begin, int length) {

        // Returns a new copy of buff from begin to begin+length; a negative length throws
        // NegativeArraySizeException before anything is copied.
        byte[] result = new byte[length];

        System.arraycopy(buff, begin, result, 0, length);

        return result;
    }

    /**
     * 2进制转10进制
     *
     * @param byteArrays 每个元素为一位二进制数，下标0为最低位
     */
    public static byte binaryToDecimal(byte[] byteArrays) {
        String a = "";
        // Walks from the last element down so the highest index becomes the leftmost digit:
        // {1,0,1,1} builds "1101", which parses to 13.
        for (int i = byteArrays.length - 1; i >= 0; i--) {
            a += byteArrays[i];
        }

        // Every element must be 0 or 1 for radix-2 parsing, and an empty array leaves an empty
        // string that BigInteger rejects with NumberFormatException; byteValue keeps only the low
        // 8 bits, so nine ones (511) come back as -1.
        BigInteger mBigInteger = new BigInteger(a.trim(), 2);
        return mBigInteger.byteValue();
    }

    /**
     * byte转Long
     * b[0]为最高位
     */
    public static long byteToLongOfLittile(byte[] b) {
        // b[0] lands in the top byte, so b must hold at least 8 bytes; masking each widened byte
        // with 0xff keeps a negative byte from filling the higher bits with ones.
        return ((((long) b[0] & 0xff) << 56) |
                (((long) b[1] & 0xff) << 48) |
                (((long) b[2] & 0xff) << 40) |
                (((long) b[3] & 0xff) << 32) |
                (((long) b[4] & 0xff) << 24) |
                (((long) b[5] & 0xff) << 16) |
                (((long) b[6] & 0xff) << 8) |
                (((long) b[7] & 0xff)));
    }

    /**
     * byte转Long
     * b[0]为最低位
     */
    public static long byteToLongOfLarge(byte[] b) {
        // Reverse layout of the method above: b[0] is the lowest byte, so {1,0,0,0,0,0,0,0} gives
        // 1.
        return ((((long) b[0] & 0xff)) |
                (((long) b[1] & 0xff) << 8) |
                (((long) b[2] & 0xff) << 16) |
                (((long) b[3] & 0xff) << 24) |
                (((long) b[4] & 0xff) << 32) |
                (((long) b[5] & 0xff) << 40) |
                (((long) b[6] & 0xff) << 48) |
                (((long) b[7] & 0xff) << 56));
    }

    public static int bytes2int(byte[] b) {
        int intValue = 0;
        // Shifts in the first four bytes big-endian: {0x01,0x02,0x03,0x04} yields 0x01020304, and
        // fewer than four bytes throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 4; i++) {
            intValue = intValue << 8 | b[i] & 0xff;
        }
        return intValue;
    }

    public static double bytesToDouble(byte[] bytes, boolean toLittle) {
        // Wrapping needs at least 8 bytes; ByteBuffer reads big-endian by default, so toLittle is
        // the only switch needed.
        ByteBuffer buf = ByteBuffer.wrap(bytes, 0, 8);

        if (toLittle) {
            buf.order(ByteOrder.LITTLE_ENDIAN);
        }

        return Double.longBitsToDouble(buf.getLong());
    }

    /**
     * 字节转换
     * byte转换为float
     */
    public static float bytesToFloat(byte[] bytes, int offset) {
        // Reads a big-endian int at offset, reinterprets its bits as a float, then floors the
        // result to two decimals through keepPrecision(float, int); bits for 1.239f come back as
        // 1.23.
        return keepPrecision(Float.intBitsToFloat(bytesToInt(bytes, offset)), 2);
    }

    public static int bytesToInt(byte[] bArr, int offset) {
        // Big-endian read of the four bytes from offset; a shifted byte is sign-extended, so each
        // mask keeps only that byte's own 8 bits.
        return (bArr[offset] << 24) & -16777216 |
                (bArr[offset + 1] << 16) & 16711680 |
                (bArr[offset + 2] << 8) & 65280 | bArr[offset + 3] & 255;
    }

    public static int bytesToInt(byte[] bArr) {
        // Unlike the offset overload, this reads little-endian: {0x04,0x03,0x02,0x01} gives
        // 0x01020304.
        return (bArr[0] & 255) | (bArr[1] & 255) << 8 | (bArr[2] & 255) << 16 | (bArr[3] & 255) << 24;
    }

    /**
     * 字节数组转16进制字符串
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder(bytes.length * 2);
        for (byte temp :
                bytes) {
            // Writes two lowercase hex digits per byte, so {0x0A, (byte) 0xFF} becomes "0aff",
            // which hexToBytes turns back into the same bytes.
            stringBuilder.append(String.format("%02x", temp & 0xff));
        }
        return stringBuilder.toString();
    }

    public static int bytesToInt_Big(byte[] bytes) {
        int i = 0;
        // Any length other than exactly 4 returns 0, which a caller can't tell apart from four
        // zero bytes.
        if (bytes.length == 4) {
            i = (bytes[0] & 0xFF) << 24 | (bytes[1] & 0xFF) << 16 | (bytes[2] & 0xFF) << 8 | bytes[3] & 0xFF;
        }
        return i;
    }

    public static int bytesToInt_Little(byte[] bytes) {
        int i = 0;
        if (bytes.length == 4) {
            i = bytes[0] & 0xFF | (bytes[1] & 0xFF) << 8 | (bytes[2] & 0xFF) << 16 | (bytes[3] & 0xFF) << 24;
        }
        return i;
    }

    public static long bytesToLong(byte[] bytes, boolean toLittle) {
        // Same 8-byte and byte-order rules as bytesToDouble; it pairs with longToBytes_Big or
        // longToBytes_Little.
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes, 0, 8);

        if (toLittle) {
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        }

        return byteBuffer.getLong();
    }

    public static short bytesToShort(byte[] bytes) {
        // bytes[0] is the high byte, so {0x01,0x02} gives 258; values above 32767 wrap to
        // negative.
        return (short)((bytes[1] & 0xFF) | (bytes[0] & 0xFF) << 8);
    }


    /**
     * 10进制转2进制
     *
     * @param num 只取低8位，下标0为最低位
     */
    public static byte[] intToBinary(int num) {
        // Only bits 0 to 7 of num are written, lowest first, and entries 8 to 31 stay 0, so 5
        // gives {1,0,1,0,...}. binaryToDecimal reads this layout back, and the trailing zeros only
        // add leading zeros to its string.
        byte[] binaryNum = new byte[32];
        int i = 0;
        while (i < 8) {
            binaryNum[i] = (byte) ((num >> i) & 1);
            i++;
        }
        return binaryNum;
    }

    /**
     * short转为byte数组
     *
     * @param value
     * @return
     */
    public static byte[] shortToBytes(short value) {
        byte[] result = new byte[2];
        // The high byte goes to index 0, the reverse of shortToBytesLittle, so 258 gives
        // {0x01,0x02}.
        result[1] = (byte) (value & 0xFF);
        result[0] = (byte) (value >> 8 & 0xFF);
        return result;
    }

    /**
     * short转为byte数组,小端
     *
     * @param s
     * @return
     */
    public static byte[] shortToBytesLittle(short s) {
        byte[] b = new byte[2];
        // The low byte goes to index 0, so 258 gives {0x02,0x01}.
        b[0] = (byte) (s & 0xff);
        b[1] = (byte) ((s >> 8) & 0xff);
        return b;
    }

    /**
     * long转8位byte[],大端
     *
     * @param value
     * @return
     */
    public static byte[] longToBytes_Big(long value){
        // Each shift moves one byte into the low position, and the cast keeps only that byte, most
        // significant first.
        return new byte[]{
                (byte) ((value >> 56) & 0xff),
                (byte) ((value >> 48) & 0xff),
                (byte) ((value >> 40) & 0xff),
                (byte) ((value >> 32) & 0xff),
                (byte) ((value >> 24) & 0xff),
                (byte) ((value >> 16) & 0xff),
                (byte) ((value >> 8) & 0xff),
                (byte) (value & 0xff)
        };
    }

    /**
     * long转8位byte[],小端
     *
     * @param value
     * @return
     */
    public static byte[] longToBytes_Little(long value) {
        byte[] result = new byte[8];
        // Filled from index 7 down so that index 0 holds the lowest byte, the same layout
        // longToByte produces.
        result[7] = (byte) ((value >> 56) & 0xff);
        result[6] = (byte) ((value >> 48) & 0xff);
        result[5] = (byte) ((value >> 40) & 0xff);
        result[4] = (byte) ((value >> 32) & 0xff);
        result[3] = (byte) ((value >> 24) & 0xff);
        result[2] = (byte) ((value >> 16) & 0xff);
        result[1] = (byte) ((value >> 8) & 0xff);
        result[0] = (byte) (value & 0xff);
        return result;
    }

    /**
     * long转byte[]
     *
     * @param value
     * @return
     */
    public static byte[] longToByte(long value) {
        byte[] result = new byte[8];
        // Emits the lowest byte first and shifts value right by 8 on each pass, so the result is
        // little-endian; the arithmetic shift is harmless because exactly 8 bytes are taken.
        for (int i = 0; i < 8; i++) {
            result[i] = new Long(value & 0xFF).byteValue();
            value >>= 8;
        }
        return result;
    }

    /**
     * int转4位byte[],大端
     *
     * @param value
     * @return
     */
    public static byte[] intToBytes_Big(int value) {
        // The unsigned shifts put the high byte first, so 0x01020304 gives {1,2,3,4}.
        return new byte[]{
                (byte) ((value >>> 24) & 0xff),
                (byte) ((value >>> 16) & 0xff),
                (byte) ((value >>> 8) & 0xff),
                (byte) (value & 0xff)
        };
    }

    /**
     * int转4位byte[],小端
     *
     * @param value
     * @return
     */
    public static byte[] intToBytes_Little(int value) {
        byte[] result = new byte[4];
        // The low byte goes first, so 0x01020304 gives {4,3,2,1}.
        result[0] = (byte) (value & 0xFF);
        result[1] = (byte) (value >>> 8 & 0xFF);
        result[2] = (byte) (value >>> 16 & 0xFF);
        result[3] = (byte) (value >>> 24 & 0xFF);
        return result;
    }

    /**
     * float转4位byte[]
     *
     * @param value
     * @return
     */
    public static byte[] floatToBytes(float value) {
        // Passes the float's raw IEEE 754 bits to the int overload, so 1.0f becomes
        // {0x3F,(byte)0x80,0,0}.
        return floatToBytes(Float.floatToIntBits(value));
    }

    /**
     * float转4位byte[]
     *
     * @param value
     * @return
     */
    public static byte[] floatToBytes(int value) {
        // Treats value as raw float bits rather than a number to convert, so an int argument such
        // as 1 selects this overload and gives {0,0,0,1}. Bytes are big-endian; the >> 24
        // sign-extends, but the cast keeps only the low 8 bits.
        return new byte[]{
                (byte) ((value & 0xFF000000) >> 24),
                (byte) ((value & 0x00FF0000) >> 16),
                (byte) ((value & 0x0000FF00) >> 8),
                (byte) (value & 0x000000FF)
        };
    }

    /**
     * int转4位byte[]
     *
     * @param v
     * @return
     */
    public static byte[] intToBytes(int v) {
        byte[] buff = new byte[4];
        for (int i = 0; i < 4; i++) {
            // Loop form of intToBytes_Big; the byte cast drops everything above the selected byte.
            buff[i] = (byte) (v >>> (24 - i * 8));
        }
        return buff;
    }

    public static boolean isInteger(String value) {

        // Accepts an optional leading minus sign followed by ASCII digits. It rejects a plus sign,
        // spaces and a decimal point, and has no length limit, so values too large for int still
        // match; a null value throws NullPointerException from matcher.
        Pattern pattern = Pattern.compile("^-?\\d+$");

        return pattern.matcher(value).matches();
    }

    /**
     * 保留小数点前对不同数字类型的数据的处理
     *
     * @param number 传入的数字
     * @param len    需要保留的小数点位数
     */

    public static String keepPrecision(Number number, int len) {

        // Goes through the string overload, so rounding is half-up on the number's printed form; a
        // null number becomes "null" and throws NumberFormatException.
        return keepPrecision(String.valueOf(number), len);
    }

    public static String keepPrecision(Number number, int len, int mode) {
        // mode is a BigDecimal rounding constant such as BigDecimal.ROUND_FLOOR, passed on to
        // setScale, which throws IllegalArgumentException for an unknown value.
        return keepPrecision(String.valueOf(number), len, mode);
    }

    /**
     * 保留小数点（四舍五入）
     *
     * @param value     传入的数字
     * @param precision 保留精度
     * @return double
     */
    public static double keepPrecision(double value, int precision) {
        // new BigDecimal(double) takes the exact binary value, not the printed one, so 2.675
        // rounds to 2.67 because its stored value is slightly below 2.675.
        return new BigDecimal(value).setScale(precision, BigDecimal.ROUND_HALF_UP)
                .doubleValue();
    }

    /**
     * 保留小数点（向下取整）
     *
     * @param value     传入的数字
     * @param precision 保留精度
     * @return float
     */
    public static float keepPrecision(float value, int precision) {
        // Floors toward negative infinity on the float's printed value: 1.239f gives 1.23 and
        // -1.231f gives -1.24. NaN or infinity makes the BigDecimal constructor throw
        // NumberFormatException.
        return new BigDecimal(String.valueOf(value)).setScale(precision, BigDecimal.ROUND_FLOOR)
                .floatValue();
    }

    public static float keepPrecision(float value, int precision, int mode) {
        // Unlike the two-argument float version, this starts from the exact binary value of the
        // float widened to double, so halfway cases can round differently than the printed value
        // suggests.
        return new BigDecimal(value).setScale(precision, mode)
                .floatValue();
    }

    /**
     * 保留小数点（四舍五入）
     *
     * @param value     传入的字符串数字
     * @param precision 保留精度
     * @return String
     */
    public static String keepPrecision(String value, int precision) {
        BigDecimal b = new BigDecimal(value);
        // Parsing the string keeps the exact decimal, so "1.005" at precision 2 gives "1.01";
        // toPlainString avoids exponent notation, so "1E+3" at precision 0 gives "1000".
        return b.setScale(precision, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    public static String keepPrecision(String value, int precision, int mode) {
        BigDecimal b = new BigDecimal(value);
        return b.setScale(precision, mode).toPlainString();
    }

    /**
     * 保留小数点（四舍五入）
     *
     * @param value     传入的数字
     * @param precision 保留精度
     * @return float
     */
    public static float keepPrecisionRoundUp(float value, int precision) {
        // Rounds half-up through the float overload that uses the exact binary value, not through
        // the string-based one.
        return keepPrecision(value, precision, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * int转long,无符号
     */
    public static long toUnsignedLong(int x) {
        // -1 becomes 4294967295.
        return ((long) x) & 0xffffffffL;
    }

    /**
     * byte转一个unsigned char,占两个字节
     */
    public static short getUnsignedByte(byte x) {
        // (byte) 0xFF gives 255.
        return (short) (x & 0xff);
    }

    /**
     * double转换为byte[], Big模式
     *
     * @param value
     * @return
     */

    public static byte[] doubleToBytes_Big(double value) {
        // Uses the same big-endian layout as longToBytes_Big over the double's bits;
        // doubleToLongBits maps every NaN to one canonical pattern.
        long v = Double.doubleToLongBits(value);
        return new byte[]{
                (byte) ((v >> 56) & 0xff),
                (byte) ((v >> 48) & 0xff),
                (byte) ((v >> 40) & 0xff),
                (byte) ((v >> 32) & 0xff),
                (byte) ((v >> 24) & 0xff),
                (byte) ((v >> 16) & 0xff),
                (byte) ((v >> 8) & 0xff),
                (byte) (v & 0xff)
        };
    }

    /**
     * double转换为byte[], Little模式
     *
     * @param value
     */

    public static byte[] doubleToBytes_Little(double value) {
        long v = Double.doubleToLongBits(value);
        // Little-endian layout, which bytesToDouble(res, true) reads back to the same value.
        byte[] res = new byte[8];
        res[7] = (byte) ((v >> 56) & 0xff);
        res[6] = (byte) ((v >> 48) & 0xff);
        res[5] = (byte) ((v >> 40) & 0xff);
        res[4] = (byte) ((v >> 32) & 0xff);
        res[3] = (byte) ((v >> 24) & 0xff);
        res[2] = (byte) ((v >> 16) & 0xff);
        res[1] = (byte) ((v >> 8) & 0xff);
        res[0] = (byte) (v & 0xff);
        return res;
    }

    /**
     * long转8位byte[],大端
     *
     * @param v
     * @return
     */

    public static byte[] longToBytes(long v) {
        byte[] buff = new byte[8];
        for (int i = 0; i < 8; i++) {
            // Loop equivalent of longToBytes_Big.
            buff[i] = (byte) (v >>> (56 - i * 8));
        }
        return buff;
    }

    /**
     * 十六进制字符串转换为byte[]
     *
     * @param hex
     * @return
     */
    public static byte[] hexToBytes(String hex) {
        // Null, empty or all-blank input gives an empty array; the trim applies only to this
        // check, so spaces around real digits reach parseInt and throw NumberFormatException.
        if (hex == null || hex.trim().equals("")) {
            return new byte[0];
        }

        // Takes two characters per byte, so an odd length drops the final character; "0aff" gives
        // {10,-1} because parseInt returns 0 to 255 and the cast wraps values above 127.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length() / 2; i++) {
            String subStr = hex.substring(2 * i, 2 * i + 2);
            bytes[i] = (byte) Integer.parseInt(subStr, 16);
        }

        return bytes;
    }
}
