/*
 * Static helpers that convert ints, longs, shorts, floats and doubles to and from byte arrays in
 * either byte order. They also build and parse hex text and bit arrays, slice and join buffers,
 * and round numbers to a fixed count of decimals through BigDecimal. The byte order differs from
 * one method to another, so each method's comment states which byte is most significant. Most
 * readers index fixed positions without checking length, so a short array throws. The exceptions
 * are bytesToInt_Big and bytesToInt_Little, which return 0, and bytesToLong, which throws its own
 * Exception.
 */
package app.akexorcist.bluetotohspp.demo;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SppBytesUtils {

    /**
     * Reads four bytes at offset as a big-endian IEEE 754 bit pattern, then cuts the float to two
     * decimals rounding toward negative infinity. A decoded 1.239 becomes 1.23, and -1.231 becomes
     * -1.24.
     */
    public static float bytesToFloat(byte[] array, int offset) {
        return keepPrecision(Float.intBitsToFloat(bytesToInt(array, offset)), 2);
    }

    /**
     * Big-endian: array[offset] is the most significant byte, and offset+3 must lie inside the
     * array. The 0xff masks stop negative bytes from sign-extending, so {0x00,0x00,0x01,0xFF}
     * gives 511 rather than -1.
     */
    public static int bytesToInt(byte[] array, int offset) {
        return (array[offset + 0] & 0xff) << 24 | (array[offset + 1] & 0xff) << 16 | (array[offset + 2] & 0xff) << 8
                | array[offset + 3] & 0xff;
    }

    /**
     * Little-endian, unlike the offset overload: bytes[0] is least significant, so
     * {0x01,0x00,0x00,0x00} gives 1. Only the first four bytes are read.
     */
    public static int bytesToInt(byte[] bytes) {
        int result = 0;
        int f1 = bytes[0] & 0xff; // 防止single byte 补码 values值超过255导致异常
        int f2 = bytes[1] & 0xff;
        int f3 = bytes[2] & 0xff;
        int f4 = bytes[3] & 0xff;
        result = f1 | f2 << 8 | f3 << 16 | f4 << 24;
        return result;
    }

    /**
     * floatToBytes转化为byte数组（Big-Endian）
     *
     * @param f 带插入的原始数据--float
     * @return byte[] 转化完成的数据
     */
    public static byte[] floatToBytes(float f) {
        // Passes the raw IEEE 754 bits to the int overload, so 1.0f (bits 0x3F800000) becomes
        // {0x3F,(byte)0x80,0x00,0x00}.
        return floatToBytes(Float.floatToIntBits(f));
    }

    /**
     * Takes an already formed bit pattern and writes it most significant byte first. The >> is
     * arithmetic, but the byte cast keeps only the low eight bits, so sign extension never reaches
     * the output.
     */
    public static byte[] floatToBytes(int value) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) ((value & 0xff000000) >> 24);// 向右移24位
        bytes[1] = (byte) ((value & 0xff0000) >> 16);// 向右移16位
        bytes[2] = (byte) ((value & 0xff00) >> 8);// 向右移8位
        bytes[3] = (byte) (value & 0xff);
        return bytes;
    }

    /**
     * 保留小数点后N位
     *
     * @param bigDecimal 转换的参数
     * @param scale 小数点后面位数
     * @return
     */
    public static String keepPrecision(String bigDecimal, int scale) {
        // Rounds HALF_UP at the given scale, so "2.345" with scale 2 gives "2.35". toPlainString
        // avoids exponent form: "0.0000001" at scale 7 comes back as that text, not "1E-7". Text
        // BigDecimal cannot parse throws NumberFormatException.
        return new BigDecimal(bigDecimal).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * 保留小数点后N位
     *
     * @param bigDecimal 转换的参数
     * @param scale 小数点后面位数
     * @param MODE 舍入模式，例如 BigDecimal.ROUND_HALF_UP
     * @return
     */
    public static String keepPrecision(String bigDecimal, int scale, int MODE) {
        // MODE must be one of BigDecimal's int rounding constants, or IllegalArgumentException is
        // thrown. ROUND_UNNECESSARY throws ArithmeticException whenever digits would be dropped.
        return new BigDecimal(bigDecimal).setScale(scale, MODE).toPlainString();
    }

    /**
     * Goes through String.valueOf, so a Double of 1.0E10 reaches BigDecimal as exponent text,
     * which it parses. With scale 2 the result is "10000000000.00".
     */
    public static String keepPrecision(Number bigDecimal, int scale) {
        return keepPrecision(String.valueOf(bigDecimal), scale);
    }

    public static String keepPrecision(Number bigDecimal, int scale, int MODE) {
        return keepPrecision(String.valueOf(bigDecimal), scale, MODE);
    }

    /**
     * 保留小数点后N位
     *
     * @param bigDecimal 转换的参数
     * @param scale 小数点后面位数
     * @return
     */
    public static double keepPrecision(double bigDecimal, int scale) {
        // new BigDecimal(double) takes the exact binary value. So 2.675, which is stored just
        // below 2.675, rounds HALF_UP to 2.67, while the String overload given "2.675" returns
        // "2.68".
        return new BigDecimal(bigDecimal).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 保留小数点后N位
     *
     * @param bigDecimal 转换的参数
     * @param scale 小数点后面位数
     * @return
     */
    public static float keepPrecision(float bigDecimal, int scale) {
        // Converts through the float's shortest decimal text, then rounds toward negative
        // infinity, not half-up. So 2.678f gives 2.67, and -2.671f gives -2.68.
        return new BigDecimal(String.valueOf(bigDecimal)).setScale(scale, BigDecimal.ROUND_FLOOR).floatValue();
    }

    /**
     * 保留小数点后N位
     *
     * @param bigDecimal 转换的参数
     * @param scale 小数点后面位数
     * @param MODE 舍入模式，例如 BigDecimal.ROUND_HALF_UP
     * @return
     */
    public static float keepPrecision(float bigDecimal, int scale, int MODE) {
        // Unlike the two-argument float overload, this passes the float straight to new
        // BigDecimal(double), so its exact binary value is rounded. 0.1f lies slightly above 0.1,
        // so ROUND_UP with scale 1 gives 0.2.
        return new BigDecimal(bigDecimal).setScale(scale, MODE).floatValue();
    }

    /**
     * Throws IndexOutOfBoundsException when value holds fewer than length bytes or buff has no
     * room for length bytes from off.
     */
    public static int addToBuff(byte[] buff, int off, int length, byte[] value) {
        // Copies length bytes from value[0] into buff at off. The return is that count, not the end
        // position.
        System.arraycopy(value, 0, buff, off, length);
        return length;
    }

    /**
     * Expects one 0 or 1 per element, lowest bit first, as intToBinary produces. The loop writes
     * them as text highest first, so {1,1,0} becomes "011", which is 3. byteValue keeps only the
     * low eight bits. Any other element value, or an empty array, makes BigInteger throw
     * NumberFormatException.
     */
    public static byte binaryToDecimal(byte[] bt) {
        int mm;
        String myString = "";
        for (mm = bt.length - 1; mm >= 0; mm--)
            myString = myString + (int) bt[mm];
        BigInteger big = new BigInteger(myString.trim(), 2);// 2代表二进制
        return big.byteValue();
    }

    /**
     * bt[0] is the least significant byte and bt[7] the most, so {1,0,0,0,0,0,0,0} gives 1. Each
     * byte is cast to long before shifting because an int shift of 32 or more wraps its count.
     */
    public static long byteToLongOfLarge(byte[] bt) {
        return (((long) bt[0] & 0xff) << 0) | (((long) bt[1] & 0xff) << 8) | (((long) bt[2] & 0xff) << 16)
                | (((long) bt[3] & 0xff) << 24) | (((long) bt[4] & 0xff) << 32) | (((long) bt[5] & 0xff) << 40)
                | (((long) bt[6] & 0xff) << 48) | (((long) bt[7] & 0xff) << 56);
    }

    /**
     * Reverses byteToLongOfLarge: bt[0] is the most significant byte, so {0,0,0,0,0,0,0,1} gives
     * 1.
     */
    public static long byteToLongOfLittile(byte[] bt) {
        return (((long) bt[7] & 0xff) << 0) | (((long) bt[6] & 0xff) << 8) | (((long) bt[5] & 0xff) << 16)
                | (((long) bt[4] & 0xff) << 24) | (((long) bt[3] & 0xff) << 32) | (((long) bt[2] & 0xff) << 40)
                | (((long) bt[1] & 0xff) << 48) | (((long) bt[0] & 0xff) << 56);
    }

    /**
     * Big-endian loop: each pass shifts the total left one byte and ORs in the next, so
     * {0x01,0x02,0x03,0x04} gives 0x01020304. Bytes past index 3 are ignored.
     */
    public static int bytes2int(byte[] b) {
        int mask = 0xff;
        int temp = 0;
        int res = 0;
        for (int i = 0; i < 4; i++) {
            res <<= 8;
            temp = b[i] & mask;
            res |= temp;
        }

        return res;
    }

    /**
     * ByteBuffer reads big-endian by default, so the order is changed only for little-endian
     * input. The wrap needs at least eight bytes and reads only the first eight.
     */
    public static double bytesToDouble(byte[] arr, boolean BigEndi) {
        // big: 00 ff ff ff ff ff ff ff;
        // little: ff ff ff ff ff ff ff 00;
        ByteBuffer bb = ByteBuffer.wrap(arr, 0, 8);
        if (!BigEndi) {
            bb = bb.order(ByteOrder.LITTLE_ENDIAN);
        }
        return Double.longBitsToDouble(bb.getLong());
    }

    /**
     * Writes two lowercase hex digits per byte with no separator. The mask gives 0..255, so
     * (byte)-1 prints "ff".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Any length other than four returns 0, which is indistinguishable from a real zero. byte4[0]
     * is most significant.
     */
    public static int bytesToInt_Big(byte[] byte4) {
        int result = 0;
        if (byte4.length == 4) {
            int a = (byte4[0] & 0xff) << 24;
            int b = (byte4[1] & 0xff) << 16;
            int c = (byte4[2] & 0xff) << 8;
            int d = byte4[3] & 0xff;
            result = a | b | c | d;
        }
        return result;
    }

    /**
     * Any length other than four returns 0. byte4[0] is least significant, the layout
     * intToBytes_Little writes.
     */
    public static int bytesToInt_Little(byte[] byte4) {
        int result = 0;
        if (byte4.length == 4) {
            int a = byte4[0] & 0xff;
            int b = (byte4[1] & 0xff) << 8;
            int c = (byte4[2] & 0xff) << 16;
            int d = (byte4[3] & 0xff) << 24;
            result = a | b | c | d;
        }
        return result;
    }

    /**
     * 将byte[]转化为long类型数据
     *
     * @param arr 原始二进制数据
     * @return long 转化完成的数据
     */
    public static long bytesToLong(byte[] arr, boolean BigEndi) throws Exception {
        // Rejects anything other than exactly eight bytes with a checked Exception, while
        // bytesToDouble accepts longer arrays.
        if (arr.length != 8) {
            throw new Exception("参数错误，无法解析。");
        }

        ByteBuffer bb = ByteBuffer.wrap(arr, 0, 8);

        if (!BigEndi) {
            bb = bb.order(ByteOrder.LITTLE_ENDIAN);
        }

        return bb.getLong();
    }

    /**
     * Big-endian: b[0] is the high byte, so {(byte)0xFF,(byte)0xFE} gives -2 after the short cast.
     */
    public static short bytesToShort(byte[] b) {
        return (short) ((b[0] & 0xFF) << 8 | b[1] & 0xFF);
    }

    /**
     * 合并byte
     *
     * @param arrays
     * @return
     */
    public static byte[] combineBytes(byte[]... arrays) {
        // Makes two passes: the first sums the lengths so the result is allocated once, and the
        // second copies in argument order. With no arguments, the result is an empty array.
        int count = 0;
        for (byte[] array : arrays) {
            count += array.length;
        }

        byte[] result = new byte[count];
        int position = 0;
        for (byte[] array : arrays) {
            for (byte c : array) {
                result[position] = c;
                position++;
            }
        }
        return result;
    }

    /**
     * double转化为byte数组
     *
     * @param times 原始数据 高位在前，低位在后
     * @return byte[] 转化完成的数据
     */
    public static byte[] doubleToBytes_Big(double times) {

        // 1.0 becomes 3F F0 00 00 00 00 00 00. doubleToLongBits folds every NaN into one bit
        // pattern.
        byte[] result = new byte[8];
        long l = Double.doubleToLongBits(times);
        result[0] = (byte) ((l >> 56) & 0xff);
        result[1] = (byte) ((l >> 48) & 0xff);
        result[2] = (byte) ((l >> 40) & 0xff);
        result[3] = (byte) ((l >> 32) & 0xff);
        result[4] = (byte) ((l >> 24) & 0xff);
        result[5] = (byte) ((l >> 16) & 0xff);
        result[6] = (byte) ((l >> 8) & 0xff);
        result[7] = (byte) ((l >> 0) & 0xff);
        return result;
    }

    /**
     * double转化为byte数组
     *
     * @param times 原始数据 高位在后，低位在前
     * @return byte[] 转化完成的数据
     */
    public static byte[] doubleToBytes_Little(double times) {
        // Holds the same bytes as doubleToBytes_Big in reverse, so for 1.0 index 7 holds 0x3F and
        // index 6 holds 0xF0. bytesToDouble(arr, false) reads this layout back.
        byte[] result = new byte[8];
        long l = Double.doubleToLongBits(times);

        result[7] = (byte) ((l >> 56) & 0xff);
        result[6] = (byte) ((l >> 48) & 0xff);
        result[5] = (byte) ((l >> 40) & 0xff);
        result[4] = (byte) ((l >> 32) & 0xff);
        result[3] = (byte) ((l >> 24) & 0xff);
        result[2] = (byte) ((l >> 16) & 0xff);
        result[1] = (byte) ((l >> 8) & 0xff);
        result[0] = (byte) ((l >> 0) & 0xff);
        return result;
    }

    public static byte[] getFromBuff(byte[] buff, int off, int length) {
        // length is a count of bytes, not an end index.
        byte[] value = new byte[length];
        // Throws IndexOutOfBoundsException when off+length runs past the end of buff. A length of
        // 0 returns an empty array.
        System.arraycopy(buff, off, value, 0, length);
        return value;
    }

    public static short getUnsignedByte(byte data) {
        // 将data字节型数据转换为0~255 (0xFF即BYTE)。
        return (short) (data & 0x0FF);
    }

    /**
     * echo "3D33A99D4718CB4188186555CCB0B13" | perl -pe 's/([0-9a-f]{2})/chr
     * hex $1/gie'
     *
     * @param hexString
     * @return
     */
    public static byte[] hexToBytes(String hexString) {
        // Null or whitespace-only input returns an empty array. Otherwise each pair of characters
        // becomes one byte, so "0aff" gives {0x0A,(byte)0xFF}. An odd trailing character is
        // dropped, and a non-hex pair throws NumberFormatException.
        if (hexString == null || hexString.trim().equals("")) {
            return new byte[0];
        }

        byte[] bytes = new byte[hexString.length() / 2];
        String hexStr;

        for (int i = 0; i < hexString.length() / 2; i++) {
            hexStr = hexString.substring(i * 2, i * 2 + 2);

            bytes[i] = (byte) Integer.parseInt(hexStr, 16);
        }

        return bytes;
    }

    /**
     * @param N
     * @return 先低位后高位
     */
    public static byte[] intToBinary(int N) {
        // Bit i of N goes to b[i], lowest first, so 6 sets b[1] and b[2]. A negative N sets b[31],
        // since the top bit is the sign.
        int i;
        byte[] b = new byte[32];
        for (i = 0; i < 32; i++) {
            b[i] = (byte) ((N >> i) & 0x1);
        }
        return b;
    }

    /**
     * @param i
     * @return 转化为byte[] 并默认为big-endian
     */
    public static byte[] intToBytes(int i) {
        byte[] b = new byte[4];
        for (int j = 0; j < 4; j++) {
            // offset runs 24, 16, 8, 0, so index 0 gets the most significant byte, the same output
            // as intToBytes_Big.
            int offset = (b.length - 1 - j) * 8;
            b[j] = (byte) (i >>> offset); // 往高位游
        }
        return b;
    }

    public static byte[] intToBytes_Big(int i) {
        byte[] targets = new byte[4];
        targets[0] = (byte) ((i >>> 24) & 0xFF);
        targets[1] = (byte) ((i >>> 16) & 0xFF);
        targets[2] = (byte) ((i >>> 8) & 0xFF);
        targets[3] = (byte) (i & 0xFF);
        return targets;
    }

    /**
     * Least significant byte first, so 1 becomes {1,0,0,0}.
     */
    public static byte[] intToBytes_Little(int value) {
        byte[] src = new byte[4];
        src[0] = (byte) (value & 0xFF);
        src[1] = (byte) ((value >>> 8) & 0xFF);
        src[2] = (byte) ((value >>> 16) & 0xFF);
        src[3] = (byte) ((value >>> 24) & 0xFF);
        return src;
    }

    public static byte[] longToByte(long Num) {
        byte[] ByteNum = new byte[8];
        for (int ix = 0; ix < 8; ++ix) {
            // Each pass keeps the low eight bits, then shifts the rest down. So 0x0102 becomes
            // {0x02,0x01,0,0,0,0,0,0}, the layout byteToLongOfLarge reads back.
            ByteNum[ix] = new Long(Num & 0xff).byteValue();
            Num >>= 8;
        }
        return ByteNum;
    }

    /**
     * 类型转换long To byte[] 默认Big-Endian
     *
     * @param i
     * @return
     */
    public static byte[] longToBytes(long i) {
        byte[] b = new byte[8];
        for (int j = 0; j < 8; j++) {
            // offset runs 56 down to 0, which gives the same output as longToBytes_Big, the layout
            // byteToLongOfLittile reads back.
            int offset = (b.length - 1 - j) * 8;
            b[j] = (byte) (i >>> offset); // 往高位游
        }
        return b;
    }

    public static byte[] longToBytes_Big(long timestamp) {

        byte[] targets = new byte[8];
        targets[0] = (byte) ((timestamp >> 56) & 0xff);
        targets[1] = (byte) ((timestamp >> 48) & 0xff);
        targets[2] = (byte) ((timestamp >> 40) & 0xff);
        targets[3] = (byte) ((timestamp >> 32) & 0xff);
        targets[4] = (byte) ((timestamp >> 24) & 0xff);
        targets[5] = (byte) ((timestamp >> 16) & 0xff);
        targets[6] = (byte) ((timestamp >> 8) & 0xff);
        targets[7] = (byte) ((timestamp >> 0) & 0xff);

        return targets;
    }

    /**
     * Least significant byte first, the same layout longToByte produces.
     */
    public static byte[] longToBytes_Little(long timestamp) {
        byte[] targets = new byte[8];
        targets[7] = (byte) ((timestamp >> 56) & 0xff);
        targets[6] = (byte) ((timestamp >> 48) & 0xff);
        targets[5] = (byte) ((timestamp >> 40) & 0xff);
        targets[4] = (byte) ((timestamp >> 32) & 0xff);
        targets[3] = (byte) ((timestamp >> 24) & 0xff);
        targets[2] = (byte) ((timestamp >> 16) & 0xff);
        targets[1] = (byte) ((timestamp >> 8) & 0xff);
        targets[0] = (byte) ((timestamp >> 0) & 0xff);

        return targets;
    }

    /**
     * short 类型转换为 bytes
     *
     * @param s
     * @return
     */
    public static byte[] shortToBytes(short s) {
        // The high byte goes to index 0, so (short)0x1234 gives {0x12,0x34}.
        byte[] datas = new byte[2];
        datas[1] = (byte) (s & 0xff);// 最低位
        datas[0] = (byte) ((s >> 8) & 0xff);// 次低位

        return datas;
    }

    public static byte[] shortToBytesLittle(short s) {
        // Low byte first. s widens to int with sign extension, but the 0xFF00 mask and the shift
        // keep only the high byte, so (short)-2 gives {(byte)0xFE,(byte)0xFF}.
        return new byte[] { (byte) (s & 0x00FF), (byte) ((s & 0xFF00) >> 8) };
    }
}
