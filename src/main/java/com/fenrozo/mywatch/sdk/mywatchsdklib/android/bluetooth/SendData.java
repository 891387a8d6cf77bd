/*
 * Builds the byte frames the app sends to the connected device and checks some incoming
 * acknowledgement frames. Almost every builder picks a device-type byte (mostly 0x12, sometimes
 * 0x15 or a Profile constant), a command key and a payload. It then hands them to getProtocol,
 * getNoValueProtocol or SwitchProtocol, which lay out the same eight-byte header before the
 * payload. The AI-glasses setters share command 0x2E and put a sub-key as the first payload byte,
 * while the glasses queries share 0x15/0x1A with a one-byte key. Methods keep nothing between
 * calls, return a new array each time, and need no particular call order.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth;

import android.text.TextUtils;

import com.fenrozo.gadgets.log.api.HostLoggerRegistry;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.DrinkConfigEvent;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.GestureControlConfigEvent;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.MessageStatusEvent;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.model.Alarm;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.utils.DateUtils;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.utils.NumberUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Every method is static; frames from the builders start with
 * Profile.ProtocolFormat.DataPackageHead, while replies from getReturnAck start with
 * Profile.ProtocolFormat.DataPackagAck.
 */
public class SendData {//发送协议

    /**
     * Upper bound, in bytes, on the passthrough data getAiGlassesMultimodalPassthrough accepts;
     * 1024 bytes still pass and 1025 are rejected.
     */
    public static final int AI_GLASSES_MULTIMODAL_PASSTHROUGH_DATA_MAX = 1024;
    /**
     * Tag handed to the host logger by getAiGlassesUserLoginInfo.
     */
    public static String logTag = "SendData";

    /**
     * 应答帧: DC [长度] [类型] [命令] [序号 2 字节] 01
     */
    public static byte[] getReturnAck(byte type, byte cmd, byte[] sequence) {
        // The frame is 8 bytes and its length field 0x0005 counts the bytes after the head and the
        // two length bytes. sequence needs at least two elements, or the indexing throws
        // ArrayIndexOutOfBoundsException.
        return new byte[]{(byte) Profile.ProtocolFormat.DataPackagAck, 0, 5, type, cmd, sequence[0], sequence[1], 1};
    }

    /**
     * 带数据的应答帧, 数据为空时退回到无数据应答
     */
    public static byte[] getReturnAck(byte type, byte cmd, byte[] sequence, byte[] payload) {
        // A null or empty payload skips this branch and falls through to the plain eight-byte ack
        // at the bottom.
        if (payload != null && payload.length != 0) {
            int length = payload.length;
            // The length field counts type, command, two sequence bytes, the payload and the
            // trailing 1. A 3-byte payload, for example, gives frameLength 8 in an 11-byte array,
            // so frameLength is always the array length minus 3.
            int frameLength = length + 5;
            byte[] ack = new byte[length + 8];
            ack[0] = (byte) Profile.ProtocolFormat.DataPackagAck;
            // The length is written high byte first; a payload above 65530 bytes makes frameLength
            // exceed what the two bytes hold, and its upper bits are dropped.
            ack[1] = (byte) (frameLength >> 8 & 0xFF);
            ack[2] = (byte) (frameLength & 0xFF);
            ack[3] = type;
            ack[4] = cmd;
            ack[5] = sequence[0];
            ack[6] = sequence[1];
            System.arraycopy(payload, 0, ack, 7, length);
            // The closing 1 sits right after the payload, matching the last byte of the short ack.
            ack[length + 7] = 1;
            return ack;
        }
        return getReturnAck(type, cmd, sequence);
    }

    /**
     * 绑定 (true) / 解绑 (false): command 0x13, key 0x01, one byte.
     */
    public static byte[] getIsBingding(boolean isBind) {
        // Yields the nine-byte switch frame whose single payload byte is 1 for bind and 0 for
        // unbind.
        return SwitchProtocol(Profile.PBSmartBandCommandId.PBSmartBandCommandIdBinding, (byte) 0x01, (byte) (isBind ? 1 : 0));
    }

    public static byte[] getDeviceSetInfo(int type) {
        if (type == 1) {
            return new byte[]{};
        }
        if (type == 2) {
            return new byte[]{};
        }
        return new byte[0];
    }

    /**
     * 获取数据长度
     *
     * @return 协议头长度
     */
    public static Integer getLength() {
        // Eight header bytes: head, two length bytes, device type, a fixed 1, command and two
        // payload-length bytes; getProtocol and getNoValueProtocol both size their arrays from
        // this.
        return 8;
    }

    /**
     * 发送协议
     *
     * @param type type
     * @param cmd  cmd
     * @param payload payload
     * @return byte
     */
    public static byte[] getProtocol(byte type, byte cmd, byte[] payload) {
        // Frame size is header plus payload; a null payload throws NullPointerException here.
        int mLength = getLength() + payload.length;
        int lenData = payload.length;
        byte[] datas = new byte[mLength];
        datas[0] = (byte) Profile.ProtocolFormat.DataPackageHead;
        // The length field holds the frame size minus 3 (head plus the length field itself). Only
        // the last two bytes of the ByteUtil.intToBytes result go into indices 1 and 2, so any
        // higher bytes are dropped; a 4-byte payload, for example, makes a 12-byte frame with
        // length value 9.
        byte[] lengthBytes = ByteUtil.intToBytes(mLength - 3);
        System.arraycopy(lengthBytes, 2, datas, 1, lengthBytes.length - 2);
        datas[3] = type;
        // Byte 4 is 1 in every frame built here, in getNoValueProtocol and in SwitchProtocol.
        datas[4] = 1;
        datas[5] = cmd;
        // The payload length goes into bytes 6 and 7 the same way, so it always equals the length
        // field minus 5.
        byte[] lenDatas = ByteUtil.intToBytes(lenData);
        System.arraycopy(lenDatas, 2, datas, 6, lenDatas.length - 2);
        // The payload starts right after the header, at index 8.
        System.arraycopy(payload, 0, datas, 8, payload.length);
        return datas;
    }

    /**
     * @param type 设备类型
     * @param cmd  cmd code
     * @return byte
     */
    public static byte[] getNoValueProtocol(byte type, byte cmd) {
        // An eight-byte frame with no payload: the length field is 5, and bytes 6 and 7 keep the
        // array default 0, which marks an empty payload.
        int mLength = getLength();
        byte[] data = new byte[mLength];
        data[0] = (byte) Profile.ProtocolFormat.DataPackageHead;
        byte[] dataBytes = ByteUtil.intToBytes(mLength - 3);
        System.arraycopy(dataBytes, 2, data, 1, dataBytes.length - 2);
        data[3] = type;
        data[4] = 1;
        data[5] = cmd;
        return data;
    }

    /**
     * 开关协议, 数据内容为一个字节
     *
     * @param stype stype
     * @param cmd   cmd
     * @param on    on
     * @return byte
     */
    public static byte[] SwitchProtocol(byte stype, byte cmd, byte on) {
        // Hand-built nine-byte frame in the getProtocol layout: length 0x0006 (9 minus 3), the
        // fixed 1, the command, payload length 0x0001, then the single byte. Callers pass values
        // other than 0 and 1 here too, as getPair and getSetLanguage do.
        return new byte[]{(byte) Profile.ProtocolFormat.DataPackageHead, 0, 6, stype, 1, cmd, 0, 1, on};
    }

    public static byte[] getPair() {
        // Sends the value 2 under device type 18 (0x12) and key 10 in the one-byte switch frame.
        byte type = 18;
        byte cmd = 10;
        byte mCmd = 2;
        return SwitchProtocol(type, cmd, mCmd);
    }

    /**
     * 恢复出厂设置 (command 0x1D)
     */
    public static byte[] getResetDevice() {
        // The Profile reset command id fills the device-type slot and 0x01 fills the command slot,
        // with no payload.
        return getNoValueProtocol(Profile.PBSmartBandCommandId.PBSmartBandCommandIdDeviceReset, (byte) 0x01);
    }

    public static byte[] getSetSportTimeValue(short mSport) {
        byte type = 34;
        // Key 34 carries the bytes ByteUtil.shortToByte gives for the value.
        return getProtocol((byte) 18, type, ByteUtil.shortToByte(mSport));
    }

    public static byte[] getSetHandSideValue(int mSport) {
        byte type = 6;
        // The int becomes hex text and is parsed back into bytes, so the payload length follows
        // that text rather than a fixed width.
        return getProtocol((byte) 18, type, ByteUtil.hexStringToBytes(ByteUtil.algorismToHEXString(mSport)));
    }

    public static String booleanToHexString(boolean isTrue) {
        // Gives the hex text for 1 or 0; callers join several of these and parse the result into
        // bytes.
        return ByteUtil.algorismToHEXString(isTrue ? 1 : 0);
    }

    /**
     * 消息提醒开关
     *
     * @param event event
     * @return byte
     */
    public static byte[] getSetCallRemindValue(MessageStatusEvent event) {
        // Each of the twelve flags becomes hex text for 1 or 0, and the texts are joined in this
        // fixed order, call first and linked-line state last. Reordering the concatenation changes
        // which flag the device reads at each position.
        return getProtocol((byte) 18, (byte) 7, ByteUtil.hexStringToBytes(booleanToHexString(event.isCall())
                + booleanToHexString(event.isSMS()) + booleanToHexString(event.isWechat())
                + booleanToHexString(event.isQQ()) + booleanToHexString(event.isFacebook())
                + booleanToHexString(event.isTwitter()) + booleanToHexString(event.isSkype())
                + booleanToHexString(event.isLine()) + booleanToHexString(event.isWhatsApp())
                + booleanToHexString(event.isKakaoTalk()) + booleanToHexString(event.isInstagram())
                + booleanToHexString(event.isLinkedLineState())));
    }

    public static byte[] getSetTimesValue() {
        Map<String, Object> dateMap = DateUtils.getDate();
        // The six date parts are looked up in the DateUtils.getDate map by key and parsed from
        // their string form; a missing key throws NullPointerException.
        Integer year = Integer.valueOf(dateMap.get("year").toString());
        Integer month = Integer.valueOf(dateMap.get("month").toString());
        Integer day = Integer.valueOf(dateMap.get("day").toString());
        Integer hour = Integer.valueOf(dateMap.get("hour").toString());
        Integer minute = Integer.valueOf(dateMap.get("minute").toString());
        Integer second = Integer.valueOf(dateMap.get("second").toString());
        byte[] data = new byte[4];
        byte type = 1;
        // The year is stored as an offset from 2000 in the top six bits, so offsets 0 to 63 fit.
        int value = (Integer) year - 2000;
        // Bit layout: year offset at bits 26-31, month 22-25, day 17-21, hour 12-16, minute 6-11,
        // second 0-5. For year 2024, month 3, day 15 and 10:30:45, the result is 0x60DEA7AD.
        int flags = value << 26 | (Integer) month << 22 | (Integer) day << 17 | (Integer) hour << 12 | (Integer) minute << 6 | (Integer) second;
        // The packed int is written most significant byte first, so the example above gives the
        // payload 60 DE A7 AD.
        data[0] = (byte) (flags >> 24);
        data[1] = (byte) (flags >> 16);
        data[2] = (byte) (flags >> 8);
        data[3] = (byte) flags;
        return getProtocol((byte) 18, type, data);
    }

    /**
     * 设置警报
     *
     * @return byte
     */
    public static byte[] getSetAlarmValue(List<Alarm> datas) {
        // Alarms collect here as hex text, five bytes per alarm, and are parsed into one payload
        // at the end.
        String data = "";
        byte type = 2;
        if (datas.size() > 0) {
            for (int i = 0; i < datas.size(); i++) {
                Alarm info = datas.get(i);

                // Layout in the long: year offset from 2000 at bit 34, month at 30, day at 25,
                // hour at 20, minute at 14 and num at 11. The week digits, converted through
                // ByteUtil.binaryToAlgorism, are OR-ed into the low bits.
                long val = (ByteUtil.binaryToAlgorism(weeksBytesToString(info.getWeeks()))
                        | (info.getYear() - (long) 2000) << 34 | (long) info.getMonth() << 30 | info.getDay() << 25 | info.getHour() << 20 | info.getMinute() << 14 | info.getNum() << 11);

                // getFromBuff with 3 and 5 keeps five of the eight big-endian bytes. With a year
                // offset under 64 the fields end at bit 39, which is the span of the last five
                // bytes.
                byte[] bytes = NumberUtils.getFromBuff(NumberUtils.longToBytes_Big(val), 3, 5);
                data += ByteUtil.bytesToHexString(bytes);
            }
        }
        // An empty list leaves data empty, so the frame carries key 2 with no payload instead of
        // parsing empty hex text.
        if (TextUtils.isEmpty(data)) {
            return SendData.getNoValueProtocol((byte) 18, type);
        } else {
            return getProtocol((byte) 18, type, ByteUtil.hexStringToBytes(data));
        }
    }

    /**
     * Each byte is appended in decimal, so {1,0,1,1,0,0,1} becomes "1011001"; a value outside 0-9
     * adds more than one character or a minus sign.
     */
    public static String weeksBytesToString(byte[] weeks) {
        StringBuilder value = new StringBuilder();
        for (byte aByte : weeks) {
            value.append(String.format("%d", aByte));
        }
        return value.toString();
    }

    public static byte[] weeksStringToBytes(String weeks) {
        // Splitting on the empty pattern yields one string per character, so "101" gives {1,0,1}.
        // An empty string yields a single empty element, and Byte.parseByte then throws
        // NumberFormatException, as it does for any non-digit character.
        String[] weeksArray = weeks.split("");
        byte[] bytes = new byte[weeksArray.length];
        for (int i = 0; i < weeksArray.length; i++) {
            bytes[i] = Byte.parseByte(weeksArray[i]);
        }
        return bytes;
    }

    /**
     * 设置运动数据
     *
     * @return byte
     */
    public static byte[] getSetStepValue(int mSet) {
        byte type = 3;
        // The payload is the full ByteUtil.intToBytes output of the target.
        return getProtocol((byte) 18, type, ByteUtil.intToBytes(mSet));
    }

    public static byte[] getTargetCalValue(short mTarget) {
        byte type = 39;
        return getProtocol((byte) 18, type, ByteUtil.shortToByte(mTarget));
    }

    /**
     * 用户信息
     *
     * @param sex 性别
     * @param age    age
     * @param height height
     * @param weight weight
     * @param steps  steps
     * @return byte
     */
    public static byte[] getSetUinfoValue(int sex, int age, int height, int weight, int steps) {
        byte[] data = new byte[4];
        byte type = 0x04;
        // Bit layout: sex at bit 31, age 24-30, height 15-23, weight 5-14, steps 0-4; a value
        // wider than its field ORs into the field above it. For sex 1, age 30, height 175, weight
        // 70 and steps 10, the int is 0x9E5788CA.
        int flags = sex << 31 | age << 24 | height << 15 | weight << 5 | steps;
        // Written most significant byte first, giving 9E 57 88 CA for the example above.
        data[0] = (byte) (flags >> 24);
        data[1] = (byte) (flags >> 16);
        data[2] = (byte) (flags >> 8);
        data[3] = (byte) flags;
        return getProtocol((byte) 0x12, type, data);
    }

    /**
     * 长坐提醒
     *
     * @param isOpen    是否开启
     * @param begin     begin
     * @param end       end
     * @param mInterval mInterval
     * @return byte byte
     */
    public static byte[] getSetLongSitValue(boolean isOpen, int begin, int end, int mInterval) {
        byte type = 5;
        // A fixed value for the fourth payload position; no parameter sets it.
        int number = 150;
        String weeks = "1111111";
        // Every weekday is on, and the leading "0" makes the eight-digit string "01111111" before
        // conversion.
        int mVal = ByteUtil.binaryToAlgorism("0" + weeks);
        // Payload order: 0, on/off, 0, the fixed 150, begin, end and interval, with the week value
        // appended after the loop.
        int[] dataInt = new int[7];
        dataInt[0] = 0;
        dataInt[1] = isOpen ? 1 : 0;
        dataInt[2] = 0;
        dataInt[3] = number;
        dataInt[4] = begin;
        dataInt[5] = end;
        dataInt[6] = mInterval;

        // Each value becomes hex text, and the pieces are joined in array order before one parse
        // back into bytes.
        StringBuilder value = new StringBuilder();
        for (int temp : dataInt) {
            value.append(ByteUtil.algorismToHEXString(temp));
        }
        value.append(ByteUtil.algorismToHEXString(mVal));
        return getProtocol((byte) 0x12, type, ByteUtil.hexStringToBytes(value.toString()));
    }

    /**
     * 心率定时检测
     *
     * @param mType mType
     * @return byte byte
     */
    public static byte[] getHeartTimerValue(short mType) {
        byte type = 37;
        // Key 37 carries the bytes ByteUtil.shortToByte gives for the value.
        return getProtocol((byte) 18, type, ByteUtil.shortToByte(mType));
    }

    public static byte[] getSleepWarnValue(boolean isOpen, byte days, short start) {
        byte type = 38;
        return getProtocol((byte) 0x12, type, NumberUtils.combineBytes(new byte[]{}, ByteUtil.shortToByte(start)));
    }

    public static byte[] getSetWatchRemindValue(boolean mis, boolean mType, boolean v, boolean v1) {
        byte type = 8;
        String start = mis ? "1" : "0";
        String end = mType ? "1" : "0";
        String end1 = v ? "1" : "0";
        String week = v1 ? "1" : "0";
        // Payload order is mType, mis, v, v1: the second argument's flag goes first, so swapping
        // the two leading parameters changes the bytes sent.
        return getProtocol((byte) 0x12, type, ByteUtil.hexStringToBytes(ByteUtil.algorismToHEXString(Integer.valueOf(end)) + ByteUtil.algorismToHEXString(Integer.valueOf(start)) + ByteUtil.algorismToHEXString(Integer.valueOf(end1)) + ByteUtil.algorismToHEXString(Integer.valueOf(week))));
    }


    /**
     * 天气推送
     *
     * @param mWeatherInfo mWeatherInfo
     * @return byte byte
     */
    public static byte[] getWeatherInfoValue(byte[] mWeatherInfo) {
        byte type = 32;
        // mWeatherInfo is passed through unchanged as the payload under key 32.
        return getProtocol((byte) 0x12, type, mWeatherInfo);
    }

    public static byte[] getSetStandTimeValue(byte time) {
        byte type = 35;
        // The stand time is the single payload byte.
        return getProtocol((byte) 0x12, type, new byte[]{time});
    }

    public static byte[] getSynContractValue(byte[] mBytes) {
        byte type = 0x13;
        // Contact sync (0x13) and the delete below (0x17) both pass the caller's bytes through as
        // the payload.
        return getProtocol((byte) 0x12, type, mBytes);
    }

    public static byte[] getDeleteContractValue(byte[] mBytes) {
        byte type = 0x17;
        return getProtocol((byte) 0x12, type, mBytes);
    }


    /**
     * SOS
     *
     * @param mBytes mBytes
     * @return byte byte
     */
    public static byte[] getSOSContractValue(byte[] mBytes) {
        byte type = 41;
        return getProtocol((byte) 18, type, mBytes);
    }


    /**
     * 推送提醒
     *
     * @param status status
     * @param mBytes mBytes
     * @return byte byte
     */
    public static byte[] getSendPushRemindValue(int status, byte[] mBytes) {
        byte type = 0x12;
        // A status of 1 selects key 0x12; any other value, including 0, selects 0x11.
        if (status != 1) {
            type = 0x11;
        }
        return getProtocol((byte) 18, type, mBytes);
    }

    /**
     * 勿扰开关
     *
     * @param isOpen    isOpen
     * @param startTime startTime
     * @param endTime   endTime
     * @return byte byte
     */
    public static byte[] getDisturbSwitchValue(boolean isOpen, int startTime, int endTime) {
        byte type = 20;
        // The on/off flag becomes hex text for 1 or 0 as the first payload part.
        String mPush = isOpen ? ByteUtil.algorismToHEXString(1) : ByteUtil.algorismToHEXString(0);
        // For a time at or below 255, startTime >> 8 is 0, so hex text for a zero high part goes
        // in front of the value. Above 255 nothing is prepended, and only the hex text of the
        // value itself is used.
        String start = startTime <= 255 ? ByteUtil.algorismToHEXString(startTime >> 8) : "";
        String end = endTime <= 255 ? ByteUtil.algorismToHEXString(endTime >> 8) : "";
        // Payload order: on/off, start time, end time, with each time preceded by its zero high
        // part when it is 255 or less.
        return getProtocol((byte) 18, type, ByteUtil.hexStringToBytes(mPush + start + ByteUtil.algorismToHEXString(startTime) + end + ByteUtil.algorismToHEXString(endTime)));
    }


    /**
     * 亮屏设置
     *
     * @param mEnable    mEnable
     * @param mLightTime mLightTime
     * @param mUserLevel mUserLevel
     * @return byte byte
     */
    public static byte[] getBrightScreenValue(boolean mEnable, int mLightTime, int mUserLevel) {
        byte type = 9;
        String mPush = mEnable ? ByteUtil.algorismToHEXString(1) : ByteUtil.algorismToHEXString(0);
        // Light time and user level are handled like the times in getDisturbSwitchValue: a zero
        // high part is prepended when the value is 255 or less.
        String mLightStr = mLightTime <= 255 ? ByteUtil.algorismToHEXString(mLightTime >> 8) : "";
        String mUserStr = mUserLevel <= 255 ? ByteUtil.algorismToHEXString(mUserLevel >> 8) : "";
        return getProtocol((byte) 18, type, ByteUtil.hexStringToBytes(mPush + mLightStr + ByteUtil.algorismToHEXString(mLightTime) + mUserStr + ByteUtil.algorismToHEXString(mUserLevel)));
    }

    /**
     * 喝水提醒
     *
     * @return byte byte
     */
    public static byte[] getDrinkWarnValue(DrinkConfigEvent drinkConfigEvent) {
        byte type = 40;
        // Starts from the array NumberUtils.intToBinary returns for 0. The first two positions
        // take the two drink flags before NumberUtils.binaryToDecimal folds the array into the
        // single enable byte.
        byte[] dataInt = NumberUtils.intToBinary(0);
        dataInt[0] = (byte) (drinkConfigEvent.isWarnOfDrink() ? 1 : 0);
        dataInt[1] = (byte) (drinkConfigEvent.isWarnFinishOfToday() ? 1 : 0);
        byte mEnable = NumberUtils.binaryToDecimal(dataInt);
        // The duration is multiplied by 60 as a float and truncated to a short, so 1.5 gives 90; a
        // result beyond the short range wraps.
        byte[] datas = ByteUtil.shortToByte((short) (drinkConfigEvent.getDurationOfDrinkWarn() * 60.0F));
        byte[] start = ByteUtil.shortToByte((short) drinkConfigEvent.getStartTimeOfWarn());
        byte[] end = ByteUtil.shortToByte((short) drinkConfigEvent.getFinishTimeOfWarn());
        // Payload order: enable byte, duration, start time, end time.
        return getProtocol((byte) 18, type, NumberUtils.combineBytes(new byte[]{mEnable}, datas, start, end));
    }

    /**
     * 空中手势
     *
     * @return byte byte
     */
    public static byte[] getGestureControlValue(GestureControlConfigEvent gestureControlConfigEvent) {
        byte type = 42;
        byte mEnable1 = (byte) (gestureControlConfigEvent.isEnableOfGestureAnswer() ? 1 : 0);
        byte mEnable2 = (byte) (gestureControlConfigEvent.isEnableOfGestureRejection() ? 1 : 0);
        byte mEnable3 = (byte) (gestureControlConfigEvent.isEnableOfGestureVideo() ? 1 : 0);
        byte mEnable4 = (byte) (gestureControlConfigEvent.isEnableOfGestureMusic() ? 1 : 0);
        // Positions 0 to 3 of the bit array hold answer, rejection, video and music, which
        // NumberUtils.binaryToDecimal folds into one payload byte.
        byte[] datas = NumberUtils.intToBinary(0);
        datas[0] = mEnable1;
        datas[1] = mEnable2;
        datas[2] = mEnable3;
        datas[3] = mEnable4;
        byte mEnable = NumberUtils.binaryToDecimal(datas);
        return getProtocol((byte) 18, type, new byte[]{mEnable});
    }


    /**
     * IMEI
     *
     * @return byte byte
     */
    public static byte[] getImeiBytes(String imei) {
        byte type = 43;
        // The IMEI is sent as its UTF-8 bytes with no length prefix; a null imei throws
        // NullPointerException.
        byte[] data = imei.getBytes(StandardCharsets.UTF_8);
        return getProtocol((byte) 18, type, data);
    }

    /**
     * ota
     *
     * @return byte byte
     */
    public static byte[] getOTANumBytes(byte number) {
        byte type = 44;
        return getProtocol((byte) 18, type, new byte[]{number});
    }

    public static byte[] getPayValue(byte type, String str) {
        // The string's UTF-8 bytes become the data that follows the type byte.
        return getPayValueBytes(type, str.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] getPayValueBytes(byte type, byte[] str) {
        byte mType = 45;
        // The payload is the caller's type byte followed by the data, under key 45.
        return getProtocol((byte) 18, mType, NumberUtils.combineBytes(new byte[]{type}, str));
    }

    /**
     * 测试数据
     *
     * @param test test
     * @return byte byte
     */
    public static byte[] getTestDatas(boolean test) {
        byte type = 16;
        // Sent as a one-byte switch frame under device type 0x12, like the camera and find-me
        // switches below.
        return SwitchProtocol((byte) 0x12, type, test ? (byte) 1 : (byte) 0);
    }

    /**
     * 拍照/录像
     *
     * @param mCarema mCarema
     * @return byte byte
     */
    public static byte[] getSetCaremaValue(boolean mCarema) {
        byte type = 12;
        return SwitchProtocol((byte) 0x12, type, mCarema ? (byte) 1 : (byte) 0);
    }

    /**
     * 查找手机
     *
     * @param mFindMe mFindMe
     * @return byte byte
     */
    public static byte[] getSetFindMeValue(boolean mFindMe) {
        byte type = 11;
        return SwitchProtocol((byte) 0x12, type, mFindMe ? (byte) 1 : (byte) 0);
    }

    /**
     * 切换语言
     *
     * @param language language
     * @return byte byte
     */
    public static byte[] getSetLanguage(int language) {
        byte type = 21;
        // The language code is cast to a byte, so only its low eight bits are sent.
        return SwitchProtocol((byte) 0x12, type, (byte) language);
    }

    public static byte[] getPhoneTypeValue() {
        byte type = -1;
        // Key -1 goes out as 0xFF. The empty payload gives an eight-byte frame with a zero
        // payload-length field, the same shape getNoValueProtocol builds.
        return getProtocol((byte) 0x12, type, new byte[]{});
    }

    /**
     * 温度单位
     *
     * @param mType mType
     * @return byte byte
     */
    public static byte[] getTempUniteValue(byte[] mType) {
        byte type = 33;
        return getProtocol((byte) 0x12, type, mType);
    }

    /**
     * 测量设置
     *
     * @return byte byte
     */
    public static byte[] getSportMeasureHeartRecive(boolean isOpen) {
        byte type = (byte) 0x18;
        // Produces the same frame as getSportMeasureSpoRecive and getSportMeasureBloodRecive: key
        // 0x18 with an empty payload.
        return getProtocol((byte) 0x12, type, new byte[]{});
    }

    /**
     * 测量设置
     *
     * @return byte byte
     */
    public static byte[] getSportMeasureSpoRecive(boolean isOpen) {
        byte type = (byte) 0x18;
        return getProtocol((byte) 0x12, type, new byte[]{});
    }

    /**
     * 测量设置
     *
     * @return byte byte
     */
    public static byte[] getSportMeasureBloodRecive(boolean isOpen) {
        byte type = (byte) 0x18;
        return getProtocol((byte) 0x12, type, new byte[]{});
    }

    public static byte[] getSportECGRecive(boolean isOpen) {
        byte type = (byte) 0x1A;
        return SwitchProtocol((byte) 0x12, type, isOpen ? (byte) 1 : (byte) 0);
    }

    public static byte[] getSportKeyDayGet(boolean isOpen) {
        byte type = (byte) 0x0D;
        // This switch and getTurnOnRealTimeStep use device type 0x15 where most switches here use
        // 0x12.
        return SwitchProtocol((byte) 0x15, type, isOpen ? (byte) 1 : (byte) 0);
    }

    public static byte[] getTurnOnRealTimeStep(boolean isOpen) {
        byte type = (byte) 0x06;
        return SwitchProtocol((byte) 0x15, type, isOpen ? (byte) 1 : (byte) 0);
    }

    /**
     * 默认界面配置
     *
     * @return byte byte
     */
    public static byte[] getSetInfoByKey(byte key) {
        byte type = Profile.PBSmartBandCommandId.PBSmartBandCommandIdSetInfoByKey;
        // The key fills the command slot of a frame with no payload.
        return getNoValueProtocol(type, key);
    }


    /***************手表表盘数据开始***************/
    public static byte[] getDialWatchList() {
        return getNoValueProtocol(Profile.PBSmartBandCommandId.PBSmartBandCommandIdDialUpdateRead, Profile.PBSmartBandCommandIdDialReadKeyId.PBSmartBandCommandIdDialReadWatchList);
    }

    public static byte[] getReadWatchThemeDetails(int phoneCode) {
        byte type = (byte) 0x07;
        // The ByteUtil.intToBytes form of the phone code is the payload under read key 0x07.
        return getProtocol(Profile.PBSmartBandCommandId.PBSmartBandCommandIdDialUpdateRead, type, ByteUtil.intToBytes(phoneCode));
    }

    public static byte[] getDialWatchRemainSpace() {
        return getNoValueProtocol(Profile.PBSmartBandCommandId.PBSmartBandCommandIdDialUpdateRead, Profile.PBSmartBandCommandIdDialReadKeyId.PBSmartBandCommandIdDialReadRemainSpace);
    }

    public static byte[] getDialWatchPresetList() {
        return getNoValueProtocol(Profile.PBSmartBandCommandId.PBSmartBandCommandIdDialUpdateRead, Profile.PBSmartBandCommandIdDialReadKeyId.PBSmartBandCommandIdDialReadWatchPresetList);
    }

    public static byte[] getDialUpdateStatus() {
        return getReadDialValue(Profile.PBSmartBandCommandIdDialReadKeyId.PBSmartBandCommandIdDialReadStaus);
    }

    public static byte[] getReadDialValue(int type) {
        // The int is cast to a byte, so only its low eight bits select the read key.
        return getNoValueProtocol(Profile.PBSmartBandCommandId.PBSmartBandCommandIdDialUpdateRead, (byte) type);
    }

    /**
     * 表盘升级
     *
     * @return byte byte
     */
    public static byte[] getDialUpdateFileValue(byte[] datas) {
        byte type = Profile.PBSmartBandCommandIdDialUpdateKeyId.PBSmartBandCommandIdDialUpdateFile;
        // Raw dial data is the payload under the update-file key; the start and finish builders
        // send their data the same way under their own keys.
        return getProtocol(Profile.PBSmartBandCommandId.PBSmartBandCommandIdDialUpdate, type, datas);
    }

    /**
     * 表盘升级
     *
     * @return byte byte
     */
    public static byte[] getDialUpdateStartValue(byte[] datas) {
        byte type = Profile.PBSmartBandCommandIdDialUpdateKeyId.PBSmartBandCommandIdDialUpdateStart;
        return getProtocol(Profile.PBSmartBandCommandId.PBSmartBandCommandIdDialUpdate, type, datas);
    }

    public static byte[] getDialUpdateFinishValue(byte[] datas) {
        byte type = Profile.PBSmartBandCommandIdDialUpdateKeyId.PBSmartBandCommandIdDialUpdateFinish;
        return getProtocol(Profile.PBSmartBandCommandId.PBSmartBandCommandIdDialUpdate, type, datas);
    }

    /**
     * 切换表盘
     *
     * @return byte byte
     */
    public static byte[] getDialUpdateSwitchValue(int switchId) {
        byte type = Profile.PBSmartBandCommandIdDialUpdateKeyId.PBSmartBandCommandIdDialSwitch;
        // The ByteUtil.intToBytes form of the dial id is the payload; getDialUpdateDeleteValue
        // builds its id payload the same way.
        return getProtocol(Profile.PBSmartBandCommandId.PBSmartBandCommandIdDialUpdate, type, ByteUtil.intToBytes(switchId));
    }

    /**
     * 删除表盘
     *
     * @return byte byte
     */
    public static byte[] getDialUpdateDeleteValue(int id) {
        byte type = Profile.PBSmartBandCommandIdDialUpdateKeyId.PBSmartBandCommandIdDialDelete;//删除协议
        return getProtocol(Profile.PBSmartBandCommandId.PBSmartBandCommandIdDialUpdate, type, ByteUtil.intToBytes(id));
    }

    public static byte[] getDialDeviceContrlReponse(byte mDate) {
        byte type = (byte) 0x06;
        // A single byte under read key 0x06.
        return getProtocol(Profile.PBSmartBandCommandId.PBSmartBandCommandIdDialUpdateRead, type, new byte[]{mDate});
    }

    /***************手表表盘数据结束***************/

    public static byte[] getDialClockInfo() {
        //表盘基本信息
        return getReadDialValue(Profile.PBSmartBandCommandIdDialReadKeyId.PBSmartBandCommandIdDialReadInfo);
    }

    public static byte[] getEnterOtaMode() {
        // A no-payload frame under device type 0x12; getShutdownCmd uses key 0xFD the same way.
        return getNoValueProtocol((byte) 0x12, (byte) 0x19);
    }

    public static byte[] getGameOfBegin() {
        return getNoValueProtocol(Profile.PBSmartBandCommandId.PBSmartBandCommandIdGame, Profile.PBSmartBandCommandIdGameId.PBSmartBandCommandIdGameBegin);
    }

    public static byte[] getGameOfExit() {
        return getNoValueProtocol(Profile.PBSmartBandCommandId.PBSmartBandCommandIdGame, Profile.PBSmartBandCommandIdGameId.PBSmartBandCommandIdGameExit);
    }

    /**
     * 关机
     *
     * @return byte
     */
    public static byte[] getShutdownCmd() {
        return getNoValueProtocol((byte) 0x12, (byte) 0xFD);
    }

    public static byte[] getLightLeakageOfBegin() {
        // getLightLeakageOfBegin and getLightLeakageOfEnd return byte-for-byte identical frames
        // with an empty payload.
        return getProtocol(Profile.PBSmartBandCommandId.PBSmartBandCommandIdDeviceFactoryMode, Profile.PBSmartBandCommandIdDeviceFactoryModeKeyId.PBSmartBandCommandIdFactoryLightLeakage, new byte[]{});
    }

    public static byte[] getLightLeakageOfEnd() {
        return getProtocol(Profile.PBSmartBandCommandId.PBSmartBandCommandIdDeviceFactoryMode, Profile.PBSmartBandCommandIdDeviceFactoryModeKeyId.PBSmartBandCommandIdFactoryLightLeakage, new byte[]{});
    }

    public static byte[] getQueryAiGlassesDeviceConfigInfo() {
        // Each glasses query uses device type 0x15, command 0x1A and a single payload byte naming
        // the item to read; here it is 0x1B.
        return getProtocol((byte) 0x15, (byte) 0x1A, new byte[]{0x1B});
    }

    public static byte[] getQueryAiGlassesHomeFeatures() {
        return getProtocol((byte) 0x15, (byte) 0x1A, new byte[]{0x24});
    }

    public static byte[] getQueryAiGlassesStorageSpace() {
        return getProtocol((byte) 0x15, (byte) 0x1A, new byte[]{0x04});
    }

    public static byte[] getQueryAiGlassesGeneralDeviceParams() {
        return getProtocol((byte) 0x15, (byte) 0x1A, new byte[]{0x20});
    }

    public static byte[] getQueryAiGlassesRecordingParamsCapability() {
        return getProtocol((byte) 0x15, (byte) 0x1A, new byte[]{0x22});
    }

    public static byte[] getQueryAiGlassesTouchMapping() {
        return getProtocol((byte) 0x15, (byte) 0x1A, new byte[]{0x23});
    }

    public static byte[] getQueryAiGlassesPhotoPostProcessingCapability() {
        return getProtocol((byte) 0x15, (byte) 0x1A, new byte[]{0x1F});
    }

    public static byte[] getQueryAiGlassesBatchExport() {
        return getProtocol((byte) 0x15, (byte) 0x1A, new byte[]{0x0B});
    }

    public static byte[] getQueryAiGlassesWanSwitchStatus() {
        return getProtocol((byte) 0x15, (byte) 0x1A, new byte[]{0x05});
    }

    public static byte[] getQueryAiGlassesWanConnectionStatus() {
        return getProtocol((byte) 0x15, (byte) 0x1A, new byte[]{0x0E});
    }

    public static byte[] getQueryAiGlassesWanList() {
        return getProtocol((byte) 0x15, (byte) 0x1A, new byte[]{0x0C});
    }

    public static byte[] getQueryAiGlassesConnectedWanWifiInfo() {
        return getProtocol((byte) 0x15, (byte) 0x1A, new byte[]{0x13});
    }

    public static byte[] getQueryAiGlassesScannedWifiHotspots() {
        return getProtocol((byte) 0x15, (byte) 0x1A, new byte[]{0x14});
    }

    public static byte[] getQueryAiGlassesMediaCaptureStatus() {
        return getProtocol((byte) 0x15, (byte) 0x1A, new byte[]{0x21});
    }

    public static byte[] getQueryAiGlassesWifiSwitchControl() {
        return getProtocol((byte) 0x15, (byte) 0x1A, new byte[]{0x02});
    }

    public static byte[] getQueryAiGlassesLanWifiInfo() {
        return getProtocol((byte) 0x15, (byte) 0x1A, new byte[]{0x07});
    }

    public static byte[] getQueryAiGlassesLanStatus() {
        return getProtocol((byte) 0x15, (byte) 0x1A, new byte[]{0x06});
    }

    public static byte[] getQueryAiGlassesAudioCount() {
        return getProtocol((byte) 0x15, (byte) 0x1A, new byte[]{0x0A});
    }

    public static byte[] getQueryAiGlassesPhotoCount() {
        return getProtocol((byte) 0x15, (byte) 0x1A, new byte[]{0x08});
    }

    public static byte[] getQueryAiGlassesVideoCount() {
        return getProtocol((byte) 0x15, (byte) 0x1A, new byte[]{0x09});
    }

    public static byte[] getQueryAiGlassesPassthroughResult() {
        return getProtocol((byte) 0x15, (byte) 0x1A, new byte[]{0x1E});
    }

    public static byte[] getQueryAiGlassesOtaStatus() {
        return getProtocol((byte) 0x15, (byte) 0x1A, new byte[]{0x17});
    }

    public static byte[] getQueryAiGlassesAiVoiceSwitch() {
        return getProtocol((byte) 0x15, (byte) 0x1A, new byte[]{0x12});
    }

    public static byte[] getQueryAiGlassesVolumeControlMode() {
        return getProtocol((byte) 0x15, (byte) 0x1A, new byte[]{0x01});
    }

    public static byte[] getQueryAiGlassesAiVolume() {
        return getProtocol((byte) 0x15, (byte) 0x1A, new byte[]{0x10});
    }

    public static byte[] getQueryAiGlassesOtherVolume() {
        return getProtocol((byte) 0x15, (byte) 0x1A, new byte[]{0x11});
    }

    public static byte[] getQueryAiGlassesLanguage() {
        return getProtocol((byte) 0x15, (byte) 0x1A, new byte[]{0x1C});
    }

    public static byte[] getQueryAiGlassesRemoveSleepSwitch() {
        return getProtocol((byte) 0x15, (byte) 0x1A, new byte[]{0x03});
    }

    public static byte[] getQueryAiGlassesQuality() {
        return getProtocol((byte) 0x15, (byte) 0x1A, new byte[]{0x1A});
    }

    public static byte[] getQueryAiGlassesResolution() {
        return getProtocol((byte) 0x15, (byte) 0x1A, new byte[]{0x19});
    }

    public static byte[] getQueryAiGlassesVoiceTone() {
        return getProtocol((byte) 0x15, (byte) 0x1A, new byte[]{0x0F});
    }

    public static byte[] getQueryAiGlassesVoiceLinkPriority() {
        return getProtocol((byte) 0x15, (byte) 0x1A, new byte[]{0x1D});
    }

    public static byte[] getQueryAiGlassesVideoRecordingDuration() {
        return getProtocol((byte) 0x15, (byte) 0x1A, new byte[]{0x00});
    }

    public static byte[] getAIGlassesBRConnectionStatus() {
        return getProtocol((byte) 0x15, (byte) 0x1A, new byte[]{0x16});
    }

    public static byte[] getAiGlassesLanguageSetting(String language) {
        // The payload is sub-key 0x13, a one-byte UTF-8 length, then the bytes, so "en" gives 13
        // 02 65 6E. The length is cast to a byte and wraps for text over 255 bytes.
        byte[] languageBytes = language.getBytes(StandardCharsets.UTF_8);
        byte[] value = new byte[1 + languageBytes.length];
        value[0] = (byte) languageBytes.length;
        System.arraycopy(languageBytes, 0, value, 1, languageBytes.length);
        byte[] command = new byte[value.length + 1];
        command[0] = 0x13;
        System.arraycopy(value, 0, command, 1, value.length);
        // All glasses setters share device type 0x12 and command 0x2E, with the sub-key as the
        // first payload byte.
        return getProtocol((byte) 0x12, (byte) 0x2E, command);
    }

    public static byte[] getAiGlassesVoiceToneSetting(String vcn) {
        // Same layout as the language setting, but under sub-key 0x07.
        byte[] vcnBytes = vcn.getBytes(StandardCharsets.UTF_8);
        byte[] value = new byte[1 + vcnBytes.length];
        value[0] = (byte) vcnBytes.length;
        System.arraycopy(vcnBytes, 0, value, 1, vcnBytes.length);
        byte[] command = new byte[value.length + 1];
        command[0] = 0x07;
        System.arraycopy(value, 0, command, 1, value.length);
        return getProtocol((byte) 0x12, (byte) 0x2E, command);
    }

    public static byte[] getAiGlassesQualitySetting(byte quality) {
        // A byte is signed, so only 0, 1 and 2 pass; anything else, including values above 127
        // that arrive negative, throws IllegalArgumentException.
        if (quality < 0 || quality > 2) {
            throw new IllegalArgumentException("");
        }
        return getProtocol((byte) 0x12, (byte) 0x2E, new byte[]{0x11, quality});
    }

    public static byte[] getAiGlassesAiVolumeSetting(byte volume) {
        // The accepted volume is 0 to 16 inclusive. The other-volume setter below checks the same
        // range but uses sub-key 0x09 instead of 0x08.
        if (volume < 0 || volume > 16) {
            throw new IllegalArgumentException("");
        }
        return getProtocol((byte) 0x12, (byte) 0x2E, new byte[]{0x08, volume});
    }

    public static byte[] getAiGlassesOtherVolumeSetting(byte volume) {
        if (volume < 0 || volume > 16) {
            throw new IllegalArgumentException("其他音量值必须在0-16范围内");
        }
        return getProtocol((byte) 0x12, (byte) 0x2E, new byte[]{0x09, volume});
    }

    public static byte[] getAiGlassesAiVoiceSwitchSetting(boolean enable) {
        // true sends 1 and false sends 0 after sub-key 0x0A.
        byte[] value = new byte[]{(byte) (enable ? 1 : 0)};
        return getProtocol((byte) 0x12, (byte) 0x2E, NumberUtils.combineBytes(new byte[]{0x0A}, value));
    }

    public static byte[] getAiGlassesAppActiveSetting(boolean active, byte state) {
        // The payload is sub-key 0x17, then 1 or 0 for active, then the caller's state byte.
        return getProtocol((byte) 0x12, (byte) 0x2E, new byte[]{0x17, (byte) (active ? 1 : 0), state});
    }

    public static byte[] getAiGlassesResolutionSetting(int width, int height) {
        // The range is checked on the ints before the short casts, since a short holds at most
        // 32767.
        if (width < 0 || width > 65535 || height < 0 || height > 65535) {
            throw new IllegalArgumentException("分辨率的宽度和高度必须在0-65535范围内");
        }
        // A width of 65535 becomes the short -1, but its two bytes are still FF FF, so the cast
        // keeps the full 0-65535 range. The payload is sub-key 0x10, then width, then height.
        byte[] value = NumberUtils.combineBytes(
                ByteUtil.shortToByteBigEndian((short) width),
                ByteUtil.shortToByteBigEndian((short) height)
        );
        return getProtocol((byte) 0x12, (byte) 0x2E, NumberUtils.combineBytes(new byte[]{0x10}, value));
    }

    public static byte[] getAiGlassesDisconnectWifi() {
        // These three bytes equal what getAiGlassesWanSetting builds for an empty SSID and
        // password: sub-key 0x05 with two zero lengths.
        return getProtocol((byte) 0x12, (byte) 0x2E, new byte[]{0x05, 0, 0});
    }

    public static byte[] getAiGlassesBrConnectNotify() {
        return getProtocol((byte) 0x12, (byte) 0x2E, new byte[]{0x0D});
    }

    public static byte[] getAiGlassesFtpEnable() {
        return getProtocol((byte) 0x12, (byte) 0x2E, new byte[]{0x0B});
    }

    public static byte[] getAiGlassesFtpDisable() {
        return getProtocol((byte) 0x12, (byte) 0x2E, new byte[]{0x0C});
    }

    public static byte[] getAiGlassesDataClear() {
        return getProtocol((byte) 0x12, (byte) 0x2E, new byte[]{0x03});
    }

    public static byte[] getAiGlassesGetAllDeviceSettings() {
        // 0xFF is the sub-key here, and 0xFE in getAiGlassesNotifyExitWifiSearch; each is sent
        // alone.
        return getProtocol((byte) 0x12, (byte) 0x2E, new byte[]{(byte) 0xFF});
    }

    public static byte[] getAiGlassesUserLoginInfo(long userId) {
        // The user id is logged before the frame is built.
        HostLoggerRegistry.get().i(logTag, "getAiGlassesUserLoginInfo: userId = " + userId);
        // The payload is sub-key 0x12 followed by the bytes NumberUtils.longToBytes_Big gives for
        // the id.
        return getProtocol((byte) 0x12, (byte) 0x2E,
                NumberUtils.combineBytes(new byte[]{0x12}, NumberUtils.longToBytes_Big(userId)));
    }

    public static byte[] getAiGlassesWifiSwitchControl(byte switchState) {
        byte[] value = new byte[]{switchState};
        // Sub-key 0x02, followed by the state byte as given.
        return getProtocol((byte) 0x12, (byte) 0x2E, NumberUtils.combineBytes(new byte[]{0x02}, value));
    }

    public static byte[] getAiGlassesVolumeControlMode(byte mode) {
        byte[] value = new byte[]{mode};
        // Sub-key 0x01, followed by the mode byte as given.
        return getProtocol((byte) 0x12, (byte) 0x2E, NumberUtils.combineBytes(new byte[]{0x01}, value));
    }

    public static byte[] getAiGlassesVoiceLinkPrioritySetting(boolean enable) {
        // Sub-key 0x14 with 1 or 0; the sleep switch below uses 0x04 the same way.
        return getProtocol((byte) 0x12, (byte) 0x2E, new byte[]{0x14, (byte) (enable ? 1 : 0)});
    }

    public static byte[] getAiGlassesRemoveSleepSwitch(boolean enable) {
        return getProtocol((byte) 0x12, (byte) 0x2E, new byte[]{0x04, (byte) (enable ? 1 : 0)});
    }

    public static byte[] getAiGlassesWanSetting(String ssid, String password) {
        // ssidLength ssid passwordLength password
        byte[] ssidBytes = ssid.getBytes(StandardCharsets.UTF_8);
        byte[] passwordBytes = password.getBytes(StandardCharsets.UTF_8);
        // Room for two one-byte lengths plus both strings. SSID "ab" with password "xyz" gives 02
        // 61 62 03 78 79 7A, and 0x05 is then put in front. A null argument throws
        // NullPointerException above.
        byte[] value = new byte[1 + ssidBytes.length + 1 + passwordBytes.length];
        int index = 0;
        // index walks forward through value; each length byte comes before its string, and a
        // length over 255 wraps when cast.
        value[index++] = (byte) ssidBytes.length;
        System.arraycopy(ssidBytes, 0, value, index, ssidBytes.length);
        index += ssidBytes.length;
        value[index++] = (byte) passwordBytes.length;
        System.arraycopy(passwordBytes, 0, value, index, passwordBytes.length);
        byte[] command = new byte[value.length + 1];
        command[0] = 0x05;
        System.arraycopy(value, 0, command, 1, value.length);
        return getProtocol((byte) 0x12, (byte) 0x2E, command);
    }

    public static byte[] getAiGlassesDeleteWanWifi(List<WifiItem> wifiList) {
        // [数量] [ID] [名称长度] [名称字节]
        int totalLength = 1;
        for (WifiItem item : wifiList) {
            totalLength += 1 + 1 + item.name.getBytes(StandardCharsets.UTF_8).length;
        }
        byte[] value = new byte[totalLength];
        int index = 0;
        // The count is cast to a byte and wraps past 255 entries; an empty list gives just 06 00.
        value[index++] = (byte) wifiList.size();

        // The second pass writes the entries in the order their sizes were summed, so index ends
        // at totalLength. Items (1,"A") and (2,"") give 06 02 01 01 41 02 00.
        for (WifiItem item : wifiList) {
            value[index++] = item.id;
            byte[] nameBytes = item.name.getBytes(StandardCharsets.UTF_8);
            value[index++] = (byte) nameBytes.length;
            System.arraycopy(nameBytes, 0, value, index, nameBytes.length);
            index += nameBytes.length;
        }
        byte[] command = new byte[totalLength + 1];
        command[0] = 0x06;
        System.arraycopy(value, 0, command, 1, totalLength);
        return getProtocol((byte) 0x12, (byte) 0x2E, command);
    }

    @Deprecated
    public static byte[] getAiGlassesDeleteWanWifiByIds(List<Byte> wifiIds) {
        // Each id gets an empty name, so every entry carries a zero length byte; a null element in
        // wifiIds throws NullPointerException on unboxing.
        List<WifiItem> wifiList = new ArrayList<>();
        for (Byte wifiId : wifiIds) {
            wifiList.add(new WifiItem(wifiId, ""));
        }
        return getAiGlassesDeleteWanWifi(wifiList);
    }

    public static byte[] getAiGlassesLivePrefSetting(byte recMod, byte beauty) {
        // Sub-key 0x20, followed by the two caller bytes in order.
        return getProtocol((byte) 0x12, (byte) 0x2E,
                new byte[]{0x20, recMod, beauty});
    }

    public static byte[] getAiGlassesNotifyExitWifiSearch() {
        return getProtocol((byte) 0x12, (byte) 0x2E, new byte[]{(byte) 0xFE});
    }

    public static byte[] getAiGlassesVideoRecordingDurationSetting(short duration) {
        // Sub-key 0x00, followed by the duration's bytes from ByteUtil.shortToByteBigEndian.
        return getProtocol((byte) 0x12, (byte) 0x2E,
                NumberUtils.combineBytes(new byte[]{0x00}, ByteUtil.shortToByteBigEndian(duration)));
    }

    public static byte[] getAiGlassesOtaUpgradeNotify(String versionName) {
        byte[] versionBytes = versionName.getBytes(StandardCharsets.UTF_8);
        // The version text is preceded by sub-key 0x0E and its byte length, a single byte that
        // wraps past 255.
        byte bodyLength = (byte) versionBytes.length;
        byte[] value = new byte[1 + 1 + versionBytes.length];
        int index = 0;
        value[index++] = 0x0E;
        value[index++] = bodyLength;
        System.arraycopy(versionBytes, 0, value, index, versionBytes.length);
        return getProtocol((byte) 0x12, (byte) 0x2E, value);
    }

    public static byte[] getAiGlassesMediaCaptureSetting(byte action) {
        // Masking reads the signed byte as 0-255, so a negative action such as -1 becomes 0xFF and
        // is rejected; only 0x00 to 0x07 pass.
        int unsignedAction = action & 0xFF;
        if (unsignedAction > 0x07) {
            throw new IllegalArgumentException("media capture action must be 0x00~0x07, got 0x"
                    + Integer.toHexString(unsignedAction));
        }
        return getProtocol((byte) 0x12, (byte) 0x2E, new byte[]{0x16, action});
    }

    /**
     * 多模态透传: 0x15 [scene] [route] [priority] [长度 2 字节] [数据]
     */
    public static byte[] getAiGlassesMultimodalPassthrough(byte scene,
                                                           byte route,
                                                           byte priority,
                                                           byte[] passthroughData) {
        if (passthroughData == null) {
            throw new IllegalArgumentException("passthrough data is null");
        }
        // Null data or data over 1024 bytes throws IllegalArgumentException before any array is
        // built; an empty array is accepted.
        if (passthroughData.length > AI_GLASSES_MULTIMODAL_PASSTHROUGH_DATA_MAX) {
            throw new IllegalArgumentException("passthrough data length "
                    + passthroughData.length + " exceeds max " + AI_GLASSES_MULTIMODAL_PASSTHROUGH_DATA_MAX);
        }
        // Six sub-header bytes: 0x15, scene, route, priority, then the data length, high byte
        // first. For 300 bytes of data the length bytes are 01 2C, and the final frame is 8 + 6 +
        // 300 = 314 bytes.
        byte[] value = new byte[6 + passthroughData.length];
        value[0] = 0x15;
        value[1] = scene;
        value[2] = route;
        value[3] = priority;
        value[4] = (byte) ((passthroughData.length >> 8) & 0xFF);
        value[5] = (byte) (passthroughData.length & 0xFF);
        System.arraycopy(passthroughData, 0, value, 6, passthroughData.length);
        return getProtocol((byte) 0x12, (byte) 0x2E, value);
    }

    @Deprecated
    public static boolean shouldSuppressProduct26VoiceStreamFrameCdAck(byte[] data) {
        // Delegates unchanged to shouldSuppressProduct26CdAck.
        return shouldSuppressProduct26CdAck(data);
    }

    /**
     * 判断是否为需要屏蔽的 DC 应答帧 (类型 0x26, 长度 6)
     */
    public static boolean shouldSuppressProduct26CdAck(byte[] data) {
        // Null input or fewer than nine bytes cannot be the nine-byte ack this looks for.
        if (data == null || data.length < 9) {
            return false;
        }
        if ((data[0] & 0xFF) != Profile.ProtocolFormat.DataPackagAck) {
            return false;
        }
        // Reads the two-byte length high byte first, the order getReturnAck writes it.
        int frameLength = ((data[1] & 0xFF) << 8) | (data[2] & 0xFF);
        // Only a length field of 6 in an array of exactly 9 bytes qualifies, the size getReturnAck
        // produces for a one-byte payload.
        if (frameLength != 6 || data.length != frameLength + 3) {
            return false;
        }
        // Byte 3 is compared, as a signed byte, with Profile.PROTOCOL_PRODUCT_ID_AI_GADGETS.
        if (data[3] != Profile.PROTOCOL_PRODUCT_ID_AI_GADGETS) {
            return false;
        }
        int requestCommand = data[4] & 0xFF;
        // Command 0x01 is suppressed with no further check.
        if (requestCommand == 0x01) {
            return true;
        }
        if (requestCommand == 0x02) {
            // For command 0x02, only scene 0x02 with route 0x01, read from bytes 7 and 8, is
            // suppressed; any other command returns false.
            int scene = data[7] & 0xFF;
            int route = data[8] & 0xFF;
            return scene == 0x02 && route == 0x01;
        }
        return false;
    }

    /**
     * An entry for getAiGlassesDeleteWanWifi: an id byte plus a name written as UTF-8 behind a
     * one-byte length.
     */
    public static class WifiItem {
        public final byte id;
        public final String name;

        public WifiItem(byte id, String name) {
            this.id = id;
            // A null name is stored as an empty string, so the delete builder can call getBytes on
            // it and writes a zero length.
            this.name = name == null ? "" : name;
        }
    }
}
