package com.fenrozo.mywatch.sdk.mywatchsdklib.android.utils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.regex.Pattern;

/**
 * 数值数据转换工具类。
 */
public final class NumberUtils {
    /**
     * 私有构造器，不要实例化此类..
     *
     * @exception UnsupportedOperationException 如果实例化，抛出异常.
     */
    private NumberUtils() {
        // Always throws, so the class is used only through its static methods.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 将array的前size个字节复制到byteBuf的offset位置
     * @param byteBuf
     * @param offset
     * @param size
     * @param array
     * @return
     */
    public static int addToBuff(byte[] byteBuf, int offset, int size, byte[] array) {
        // Copies array[0..size) into byteBuf[offset..offset+size) and returns size so the caller
        // can advance its offset. Throws if either range runs past its array.
        System.arraycopy(array, 0, byteBuf, offset, size);
        return size;
    }

    /**
     * 将二进制数组(低位在前)转换为byte数值
     * 
     * @param byteArr
     * @return
     */
    public static byte binaryToDecimal(byte[] byteArr) {
        // Elements must be 0 or 1, with index 0 the lowest bit: {1,0,1,1} builds "1101", which is
        // 13. An empty array throws NumberFormatException, and byteValue keeps only the low 8
        // bits.
        String binaryStr = "";

        for (int i = byteArr.length - 1; i >= 0; i--) {
            binaryStr += (int) byteArr[i];
        }
        // 字符串二进制转换为byte
        return new BigInteger(binaryStr.trim(), 2).byteValue();
    }

    /**
     * 8个字节转换成一个长整型，按照小端方式转换(byteArr[0]为最低字节)
     *
     * @param byteArr
     *            字节数组
     * @return 转换后的一 个长整型
     */
    public static long byteToLongOfLarge(byte[] byteArr) {
        // Reads byteArr[0] as the lowest byte and needs at least 8 bytes. The cast to long comes
        // before the shift because an int shift uses only the low 5 bits of the count, so << 32 on
        // an int would not move the byte.
        long long1 = byteArr[0] & 0xff;
        long long2 = ((long) (byteArr[1] & 0xff)) << 8;
        long long3 = ((long) (byteArr[2] & 0xff)) << 16;
        long long4 = ((long) (byteArr[3] & 0xff)) << 24;
        long long5 = ((long) (byteArr[4] & 0xff)) << 32;
        long long6 = ((long) (byteArr[5] & 0xff)) << 40;
        long long7 = ((long) (byteArr[6] & 0xff)) << 48;
        long long8 = ((long) (byteArr[7] & 0xff)) << 56;
        return long1 | long2 | long3 | long4 | long5 | long6 | long7 | long8;
    }

    /**
     * 8个字节转换成一个长整型，按照大端方式转换(byteArr[0]为最高字节)
     *
     * @param byteArr
     *            字节数组
     * @return 转换后的一个长整型
     */
    public static long byteToLongOfLittile(byte[] byteArr) {
        // byteArr[0] is the highest byte: {0,0,0,0,0,0,0,1} gives 1.
        long long1 = byteArr[7] & 0xff;
        long long2 = ((long) (byteArr[6] & 0xff)) << 8;
        long long3 = ((long) (byteArr[5] & 0xff)) << 16;
        long long4 = ((long) (byteArr[4] & 0xff)) << 24;
        long long5 = ((long) (byteArr[3] & 0xff)) << 32;
        long long6 = ((long) (byteArr[2] & 0xff)) << 40;
        long long7 = ((long) (byteArr[1] & 0xff)) << 48;
        long long8 = ((long) (byteArr[0] & 0xff)) << 56;
        return long1 | long2 | long3 | long4 | long5 | long6 | long7 | long8;
    }

    /**
     * 前4个字节按大端方式转int
     *
     * @param bytes
     * @return
     */
    public static int bytes2int(byte[] bytes) {
        // Big-endian over the first 4 bytes. Later bytes are ignored and shorter arrays throw.
        // {0,0,1,0} gives 256.
        int result = 0;
        for (int i = 0; i < 4; i++) {
            result = result << 8 | bytes[i] & 0xff;
        }
        return result;
    }

    /**
     * 判断这个字符串是否是合法十进制整数
     * 
     * @param str
     * @return
     */
    public static boolean isInteger(String str) {
        // Accepts an optional leading minus and ASCII digits only. There is no '+' and no range
        // check, so "99999999999" matches though it does not fit an int.
        Pattern pattern = Pattern.compile("^-?\\d+$");
        return pattern.matcher(str).matches();
    }

    /**
     * 将bytes数组转换为16进制字符串
     * 
     * @param bytes
     * @return
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Two lowercase hex digits per byte: {0x0A, (byte) 0xFF} gives "0aff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * 小端模式：是指数据的高字节保存在内存的高地址中，而数据的低字节保存在内存的低地址中 该算法将4个字节转为int
     *
     * @param bRefArr
     * @return
     */
    public static int bytesToInt_Little(byte[] bRefArr) {
        int iOutcome = 0;
        byte bLoop;
        // Any length other than 4 returns 0, the same as an all-zero input. {0x01,0x02,0,0} gives
        // 513.
        if (bRefArr.length == 4) {
            for (int i = 0; i < bRefArr.length; i++) {
                bLoop = bRefArr[i];
                iOutcome |= (bLoop & 0xFF) << (8 * i);
            }
        }
        return iOutcome;
    }

    /**
     * 大端模式：是指数据的高字节保存在内存的低地址中，而数据的低字节保存在内存的高地址中,这样的存储模式有点儿类似于把数据当作字符串顺序处理
     * 地址由小向大增加，而数据从高位往低位放 该算法将4个字节转为int
     *
     * @param bRefArr
     * @return
     */
    public static int bytesToInt_Big(byte[] bRefArr) {
        int iOutcome = 0;
        // Any length other than 4 returns 0. {0,0,0x02,0x01} gives 513.
        if (bRefArr.length == 4) {
            byte bLoop;
            for (int i = 0; i < bRefArr.length; i++) {
                bLoop = bRefArr[i];
                iOutcome |= (bLoop & 0xFF) << (8 * (3 - i));
            }
        }
        return iOutcome;
    }

    /**
     * 整型转化成小端方式的字节数组
     * 
     * @param data
     * @return
     */
    public static byte[] intToBytes_Little(int data) {
        // 513 gives {0x01, 0x02, 0, 0}.
        byte[] b = new byte[4];
        b[0] = (byte) (data & 0xff);
        b[1] = (byte) ((data >>> 8) & 0xff);
        b[2] = (byte) ((data >>> 16) & 0xff);
        b[3] = (byte) ((data >>> 24) & 0xff);
        return b;
    }

    /**
     * 整型转化成大端方式的字节数组
     * 
     * @param data
     * @return
     */
    public static byte[] intToBytes_Big(int data) {
        byte[] b = new byte[4];
        b[0] = (byte) ((data >>> 24) & 0xff);
        b[1] = (byte) ((data >>> 16) & 0xff);
        b[2] = (byte) ((data >>> 8) & 0xff);
        b[3] = (byte) (data & 0xff);
        return b;
    }

    /**
     * 把long型转换成字节数组，
     *
     * @param long1
     *            长整型
     * @return 字节数组
     */
    public static byte[] longToByte(long long1) {
        byte[] byteArr = new byte[8];
        for (int i = 0; i < 8; i++) {
            // Index 0 gets the lowest byte. The arithmetic shift is harmless because only the low
            // 8 bits are taken each round.
            byteArr[i] = new Long(long1 & 0xff).byteValue();
            long1 = long1 >> 8;
        }
        return byteArr;
    }

    /**
     * TCP、IP模式 把long型转换成字节数组
     *
     * @param long1
     *            长整型
     * @return 字节数组
     */
    public static byte[] longToBytes(long long1) {
        byte[] byteArr = new byte[8];
        for (int i = 0; i < 8; i++) {
            // Big-endian: i = 0 shifts by 56, so byteArr[0] is the highest byte.
            byteArr[i] = (byte) (long1 >>> (64 - (i + 1) * 8));
        }
        return byteArr;
    }

    /**
     * 把short型转换成字节数组,字节数组按照大端方式排列
     * 
     * @param short1
     *            整型
     * @return 字节数组
     */
    public static byte[] shortToBytes(short short1) {
        byte[] byteArr = new byte[2];
        byteArr[1] = (byte) (short1 & 0xff);
        byteArr[0] = (byte) (short1 >> 8 & 0xff);
        return byteArr;
    }
    /**
     * 把shortc型转换成字节数组,字节数组按照小端方式排列
     *
     * @param short1
     *            整型
     * @return 字节数组
     */
    public static byte[] shortToBytesLittle(short short1) {
        byte[] byteArr = new byte[2];
        byteArr[0] = (byte) (short1 & 0xff);
        byteArr[1] = (byte) (short1 >> 8 & 0xff);
        return byteArr;
    }

    /**
     * 合并数组
     * 
     * @param bytesVariablePara
     * @return
     */
    public static int[] combineInts(int[]... bytesVariablePara) {
        // Arrays are joined in argument order; a null array throws NullPointerException.
        int byteTotal = 0;
        for (int[] bytes : bytesVariablePara) {
            byteTotal += bytes.length;
        }
        int[] destBytes = new int[byteTotal];
        int destPos = 0;
        for (int[] bytes : bytesVariablePara) {
            for (int sourceInt : bytes) {
                destBytes[destPos++] = sourceInt;
            }
        }
        return destBytes;
    }

    /**
     * byte 转为无符号16进制数
     * 
     * @param b
     * @return
     */
    public static short getUnsignedByte(byte b) {
        // Masking avoids sign extension: (byte) -1 gives 255.
        return (short) (b & 0xff);
    }

    /**
     * short转为无符号16进制数
     * 
     * @param s
     * @return
     */
    public static int getUnsignedShort(short s) {
        // (short) -1 gives 65535.
        return (int) s & 0xffff;
    }

    /**
     * 获取线程安全的 十进制格式化对象
     * 
     * @return DecimalFormat
     */
    public static DecimalFormat getSafeDecimalFormat() {
        return DF_THREAD_LOCAL.get();
    }

    /**
     * DecimalFormat is not thread-safe, so each thread gets its own instance, built from the
     * default locale on first use. Separators follow that locale.
     */
    private static final ThreadLocal<DecimalFormat> DF_THREAD_LOCAL = new ThreadLocal<DecimalFormat>() {
        @Override
        public DecimalFormat initialValue() {
            return (DecimalFormat) NumberFormat.getInstance();
        }
    };

    /**
     * 格式化数值
     * 
     * @param targetVal 数值
     * @param isFormat 是否启用分组格式化,TRUE 2,345.2   FALSE 2345.2
     * @param kp 小数点后保留的位数
     * @return
     */
    public static String format(float targetVal, boolean isFormat, int kp) {
        // Float overloads go through float2Double, so 0.1f is formatted from 0.1, not from its
        // binary value.
        return format(float2Double(targetVal), isFormat, 1, kp, true);
    }

    /**
     * 格式化数值
     * 
     * @param targetVal 数值
     * @param isFormat 是否启用分组格式化,TRUE 2,345.2   FALSE 2345.2
     * @param kp 小数点后保留的位数
     * @param halfUp 是否四舍五入
     * @return
     */
    public static String format(float targetVal, boolean isFormat, int kp, boolean halfUp) {
        return format(float2Double(targetVal), isFormat, 1, kp, halfUp);
    }

    /**
     * 格式化数值, 不分组, 四舍五入
     * 
     * @param targetVal 数值
     * @param kp 小数点后保留的位数
     */
    public static String format(float targetVal, int kp) {
        return format(targetVal, false, 1, kp, true);
    }

    /**
     * 格式化数值, 不分组
     *
     * @param targetVal 数值
     * @param kp 小数点后保留的位数
     * @param halfUp 是否四舍五入
     */
    public static String format(float targetVal, int kp, boolean halfUp) {
        return format(targetVal, false, 1, kp, halfUp);
    }

    /**
     * 格式化数值, 不分组
     * 
     * @param targetVal 数值
     * @param bushu 设置整数部分至少保留数, 不够的补0
     * @param kp 小数点后保留的位数
     * @param halfUp 是否四舍五入
     */
    public static String format(float targetVal, int bushu, int kp, boolean halfUp) {
        return format(float2Double(targetVal), false, bushu, kp, halfUp);
    }

    /**
     * 格式化数值
     * 
     * @param targetVal 数值
     * @param isFormat 是否启用分组格式化
     * @param kp 小数点后保留的位数
     */
    public static String format(double targetVal, boolean isFormat, int kp) {
        return format(targetVal, isFormat, 1, kp, true);
    }

    /**
     * 格式化数值
     * 
     * @param targetVal 数值
     * @param isFormat 是否启用分组格式化
     * @param kp 小数点后保留的位数
     * @param halfUp 是否四舍五入
     */
    public static String format(double targetVal, boolean isFormat, int kp, boolean halfUp) {
        return format(targetVal, isFormat, 1, kp, halfUp);
    }

    /**
     * 格式化数值, 不分组, 四舍五入
     * 
     * @param targetVal 数值
     * @param kp 小数点后保留的位数
     * @return 格式化的字符串
     */
    public static String format(double targetVal, int kp) {
        return format(targetVal, false, 1, kp, true);
    }

    /**
     * 格式化数值, 不分组
     *
     * @param targetVal 数值
     * @param kp 小数点后保留的位数
     * @param halfUp 是否四舍五入
     * @return 格式化的字符串
     */
    public static String format(double targetVal, int kp, boolean halfUp) {
        return format(targetVal, false, 1, kp, halfUp);
    }

    /**
     * 格式化数值, 不分组
     * 
     * @param targetVal 数值
     * @param bushu 整数部分至少保留数
     * @param kp 小数点后需要保留的位数
     * @param halfUp 是否四舍五入
     * @return 格式化的字符串, 支持位数不够补0
     */
    public static String format(double targetVal, int bushu, int kp, boolean halfUp) {
        return format(targetVal, false, bushu, kp, halfUp);
    }

    /**
     * 格式化数值
     * 
     * @param targetVal 数值
     * @param isFormat 是否启用分组格式化, 如1,234或1234
     * @param bushu 整数部分至少保留数
     * @param kp 小数点后需要保留的位数
     * @param halfUp 是否四舍五入
     * @return 格式化的字符串, 支持位数不够补0
     */
    public static String format(float targetVal, boolean isFormat, int bushu, int kp, boolean halfUp) {
        return format(float2Double(targetVal), isFormat, bushu, kp, halfUp);
    }

    /**
     * 格式化数值
     * 
     * @param targetVal 数值
     * @param isFormat 是否启用分组格式化, 开启则用逗号分隔
     * @param bushu 设置整数部分至少保留数, 不够的补0
     * @param kp 小数点后保留位数
     * @param halfUp 是否四舍五入, 否则直接舍去
     * @return 格式化的字符串
     */
    public static String format(double targetVal, boolean isFormat, int bushu, int kp, boolean halfUp) {
        // The instance is reused per thread, so every setting is reapplied here and none carries
        // over from an earlier call.
        DecimalFormat df = getSafeDecimalFormat();
        // 是否使用分组分隔符
        df.setGroupingUsed(isFormat);
        // DOWN truncates toward zero: 2.79 with kp 1 gives "2.7", and -2.79 gives "-2.7".
        df.setRoundingMode(halfUp ? RoundingMode.HALF_UP : RoundingMode.DOWN);

        /* 设置整数部分至少保留数, 不够的补0  */
        df.setMinimumIntegerDigits(bushu);
        // Minimum equals maximum, so exactly kp digits show: 2.5 with kp 2 gives "2.50". With
        // bushu 3 and kp 1, 5.0 gives "005.0".
        df.setMinimumFractionDigits(kp);
        // 小数部分固定保留kp位
        df.setMaximumFractionDigits(kp);
        return df.format(targetVal);
    }

    /**
     * 保留精度为小数点后n位,向下取整
     * 
     * @param flo
     * @param kp
     * @return
     */
    public static float keepPrecision(float flo, int kp) {
        // The float's printed value is taken, and FLOOR rounds toward negative infinity. 1.239f
        // gives 1.23 and -1.231f gives -1.24.
        float result = new BigDecimal(String.valueOf(flo)).setScale(kp, BigDecimal.ROUND_FLOOR).floatValue();
        return result;
    }

    /**
     * 保留精度为小数点后n位
     * 
     * @param flo
     * @param kp
     * @param roundingMode 舍入模式
     * @return
     */
    public static float keepPrecision(float flo, int kp, int roundingMode) {
        float result = new BigDecimal(flo).setScale(kp, roundingMode).floatValue();
        return result;
    }

    /**
     * 保留精度为小数点后n位,元素为四舍五入
     * 
     * @param data
     * @param kp
     * @return
     */
    public static double keepPrecision(double data, int kp) {
        // Rounds the exact binary value: 2.675 is stored just below itself, so it gives 2.67.
        double result = new BigDecimal(data).setScale(kp, BigDecimal.ROUND_HALF_UP).doubleValue();
        return result;
    }

    /**
     * 保留精度为小数点后n位,四舍五入
     *
     * @param flo
     * @param kp
     * @return
     */
    public static float keepPrecisionRoundUp(float flo, int kp) {
        BigDecimal bd = new BigDecimal(flo);
        flo = NumberUtils.keepPrecision(flo, kp, BigDecimal.ROUND_HALF_UP);
        return flo;
    }

    /**
     * 保留精度为小数点后n位
     * 
     * @param numBig
     * @param kp
     * @return
     */
    public static String keepPrecision(Number numBig, int kp) {
        // Goes through the decimal string, so Double 2.675 gives "2.68" here. A null number
        // becomes "null" and throws NumberFormatException.
        return keepPrecision(String.valueOf(numBig), kp);
    }

    /**
     * 保留精度为小数点后n位
     * 
     * @param numBig
     * @param kp
     * @param roundingMode 舍入模式
     * @return
     */
    public static String keepPrecision(Number numBig, int kp, int roundingMode) {
        return keepPrecision(String.valueOf(numBig), kp, roundingMode);
    }

    /**
     * 保留精度为小数点后n位
     * 
     * @param str
     * @return
     */
    public static String keepPrecision(String str, int kp) {
        BigDecimal bigDecimal = new BigDecimal(str);
        // toPlainString never uses exponent form: "1E+3" with kp 0 gives "1000".
        return bigDecimal.setScale(kp, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * 保留精度为小数点后n位
     * 
     * @param str
     * @param kp
     * @param roundingMode 舍入模式
     * @return
     */
    public static String keepPrecision(String str, int kp, int roundingMode) {
        BigDecimal bigDecimal = new BigDecimal(str);
        return bigDecimal.setScale(kp, roundingMode).toPlainString();
    }

    /**
     * float 类型转double 防止转换过程中出现精度丢失
     * 
     * @param flo
     * @return
     */
    public static double float2Double(float flo) {
        // String.valueOf gives the shortest decimal that reads back as the same float, so 0.1f
        // becomes 0.1 rather than 0.10000000149011612.
        BigDecimal bd = new BigDecimal(String.valueOf(flo));
        return bd.doubleValue();
    }

    /**
     * 将double类型的变量转为byte[]类型
     * 
     * @param d
     * @return
     */
    public static byte[] doubleToBytes_Big(double d) {
        byte[] bytes = new byte[8];
        long v = Double.doubleToLongBits(d);
        bytes[0] = (byte) (v >> 56 & 0xff);
        bytes[1] = (byte) (v >> 48 & 0xff);
        bytes[2] = (byte) (v >> 40 & 0xff);
        bytes[3] = (byte) (v >> 32 & 0xff);
        bytes[4] = (byte) (v >> 24 & 0xff);
        bytes[5] = (byte) (v >> 16 & 0xff);
        bytes[6] = (byte) (v >> 8 & 0xff);
        bytes[7] = (byte) (v & 0xff);
        return bytes;
    }

    /**
     * 将float类型的变量转为byte[]类型
     * @param
     * @return
     */
    public static byte[] floatToBytes(int v){
        // The int is written big-endian: 1.0f has bits 0x3F800000 and gives {0x3F, 0x80, 0, 0}.
        byte[] bytes = new byte[4];
        bytes[0] = (byte) ((v>>24)&0xff);
        bytes[1] = (byte) ((v>>16)&0xff);
        bytes[2] = (byte) ((v>>8)&0xff);
        bytes[3] = (byte) (v&0xff);

        return bytes;
    }

    /**
     * 将float类型的变量转为byte[]类型
     * @param
     * @return
     */
    public static byte[] floatToBytes(float f){
        int v = Float.floatToIntBits(f);
        return floatToBytes(v);
    }

    /**
     * byte[]转换为float类型
     * @param
     * @return
     */
    public static float  bytesToFloat(byte[] bytes,  int position) {
        // Reads 4 big-endian bytes at position, then floors to 2 decimals through
        // keepPrecision(float, int): the bytes of 1.239f yield 1.23.
        return keepPrecision(Float.intBitsToFloat(bytesToInt(bytes, position)), 2);
    }

    /**
     * 将double类型的变量转为byte[]类型
     *
     * @param d
     * @return
     */
    public static byte[] doubleToBytes_Little(double d) {
        byte[] bytes = new byte[8];
        long v = Double.doubleToLongBits(d);
        bytes[7] = (byte) (v >> 56 & 0xff);
        bytes[6] = (byte) (v >> 48 & 0xff);
        bytes[5] = (byte) (v >> 40 & 0xff);
        bytes[4] = (byte) (v >> 32 & 0xff);
        bytes[3] = (byte) (v >> 24 & 0xff);
        bytes[2] = (byte) (v >> 16 & 0xff);
        bytes[1] = (byte) (v >> 8 & 0xff);
        bytes[0] = (byte) (v & 0xff);
        return bytes;
    }

    /**
     * 从小端模式 转为short
     * 
     * @param src
     * @return
     */
    public static short bytesToShortBig(byte[] src) {
        // src[0] is the low byte: {0x34, 0x12} gives 0x1234.
        short b0 = (short) (src[0] & 0xff);
        short b1 = (short) (src[1] & 0xff);
        b1 <<= 8;
        return (short) (b0 | b1);
    }

    /**
     * 大端模式 unsigned byte to short
     * 
     * @param src
     * @return
     */
    public static short bytesToShort(byte[] src) {
        // src[0] is the high byte: {0x12, 0x34} gives 0x1234.
        short b0 = (short) (src[1] & 0xff);
        short b1 = (short) (src[0] & 0xff);
        b1 <<= 8;
        return (short) (b0 | b1);
    }

    /**
     * 4个字节转int
     * 
     * @param buffer
     * @param pos
     * @return
     */
    public static int bytesToInt(byte[] buffer, int pos) {
        int addr = 0;
        // Each byte is sign-extended when promoted to int, so the mask after the shift keeps the
        // other bytes clean. Reads buffer[pos] to buffer[pos + 3], big-endian.
        addr = (buffer[pos] << 24) & 0xFF000000;
        addr |= (buffer[pos + 1] << 16) & 0x00FF0000;
        addr |= (buffer[pos + 2] << 8) & 0x0000FF00;
        addr |= buffer[pos + 3] & 0x000000FF;
        return addr;
    }
    /**
     * 4个字节转int
     *
     * @param src
     * @return
     */
    public static int bytesToInt(byte[] src) {
        // Unlike bytesToInt(byte[], int), src[0] is the lowest byte here: {1,0,0,0} gives 1.
        int s0 = src[0] & 0xFF;
        int s1 = src[1] & 0xFF;
        int s2 = src[2] & 0xFF;
        int s3 = src[3] & 0xFF;
        s3 <<= 24;
        s2 <<= 16;
        s1 <<= 8;
        return s0 | s1 | s2 | s3;
    }

    /**
     * int转为无符号long
     * 
     * @param src
     * @return
     */
    public static long toUnsignedLong(int src) {
        // -1 gives 4294967295.
        return src & 0xffffffffL;
    }

    public static long bytesToLong(byte[] bs, boolean isTcpProtocol) {
        // ByteBuffer reads big-endian unless isTcpProtocol is true, which switches to
        // little-endian. Arrays shorter than 8 bytes throw.
        ByteBuffer byteBuffer = ByteBuffer.wrap(bs, 0, 8);
        if (isTcpProtocol)
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        return byteBuffer.getLong();
    }

    /**
     * 拼接byte数组
     * 
     * @param bytesVariablePara
     * @return
     */
    public static byte[] combineBytes(byte[]... bytesVariablePara) {
        // Arrays are joined in argument order; a null array throws NullPointerException.
        int byteTotal = 0;
        for (byte[] bytes : bytesVariablePara) {
            byteTotal += bytes.length;
        }
        byte[] destBytes = new byte[byteTotal];
        int destPos = 0;
        for (byte[] bytes : bytesVariablePara) {
            for (byte sourceByte : bytes) {
                destBytes[destPos++] = sourceByte;
            }
        }
        return destBytes;
    }

    /**
     * byte 转 double
     * 
     * @param arr 字节数组
     * @param littleEnd true-字节数组低位在前
     * @return
     */
    public static double bytesToDouble(byte[] arr, boolean littleEnd) {
        double value = 0;
        // Big-endian unless littleEnd is true; needs at least 8 bytes.
        ByteBuffer buffer = ByteBuffer.wrap(arr, 0, 8);
        if (littleEnd) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
        }
        value = buffer.getDouble();
        return value;
    }

    /**
     * 从index开始截取count个字节
     *
     * @return
     */
    public static byte[] getFromBuff(byte[] byteBuf, int index, int count) {
        // Throws if index + count runs past byteBuf.
        byte[] ret = new byte[count];
        System.arraycopy(byteBuf, index, ret, 0, count);
        return ret;
    }

    public static byte[] hexToBytes(String hex) {
        // Null or blank input gives an empty array. An odd trailing hex digit is dropped, and a
        // non-hex pair throws NumberFormatException. "0aff" gives {0x0A, (byte) 0xFF}.
        if (hex == null || hex.trim().equals("")) {
            return new byte[] {};
        }

        byte[] bytes = new byte[hex.length() / 2];

        for (int i = 0; i < hex.length() / 2; i++) {
            int res = Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            bytes[i] = (byte) res;
        }
        return bytes;
    }

    public static byte[] intToBinary(int value) {
        byte[] bits = new byte[32];
        for (int j = 0; j < 32; j++) {
            bits[j] = (byte) (value >> j & 0x1);
        }
        return bits;
    }

    public static byte[] intToBytes(int value) {
        byte[] src = new byte[4];
        for (int i = 0; i < src.length; i++) {
            // Big-endian, the same layout as intToBytes_Big.
            src[i] = (byte) (value >>> (3 - i) * 8);
        }
        return src;
    }

    /**
     * 将long转为低字节在前，高字节在后的数组
     * 
     * @param n
     * @return
     */
    public static byte[] longToBytes_Little(long n) {
        byte[] b = new byte[8];
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        b[2] = (byte) (n >> 16 & 0xff);
        b[3] = (byte) (n >> 24 & 0xff);
        b[4] = (byte) (n >> 32 & 0xff);
        b[5] = (byte) (n >> 40 & 0xff);
        b[6] = (byte) (n >> 48 & 0xff);
        b[7] = (byte) (n >> 56 & 0xff);
        return b;
    }

    /** 将long转为高字节在前，低字节在后的byte数组 */
    public static byte[] longToBytes_Big(long n) {
        byte[] b = new byte[8];
        b[0] = (byte) ((n >> 56) & 0xff);
        b[1] = (byte) ((n >> 48) & 0xff);
        b[2] = (byte) ((n >> 40) & 0xff);
        b[3] = (byte) ((n >> 32) & 0xff);
        b[4] = (byte) ((n >> 24) & 0xff);
        b[5] = (byte) ((n >> 16) & 0xff);
        b[6] = (byte) ((n >> 8) & 0xff);
        b[7] = (byte) (n & 0xff);
        return b;
    }
}
