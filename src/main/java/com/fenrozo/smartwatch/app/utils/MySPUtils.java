/*
 * Static getters and setters for app settings that are kept in two stores: SPUtils (the default
 * SharedPreferences of the blankj library) and SaveKeyValues. Each key is only read from the store
 * it is written to, except the area code, which is checked in both. The device version is stored
 * under a key that contains the Bluetooth address with its colons removed. The first non-blank
 * address read is kept in a static field, so these per-device reads depend on it.
 */
package com.fenrozo.smartwatch.app.utils;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.fenrozo.smartwatch.app.contants.Constants;
import com.fenrozo.smartwatch.app.logging.AppLog;

public class MySPUtils {
    public static final String AREA_KEY = "phoneArea";

    // 蓝牙设备MAC 地址
    private static String cachedBluetoothAddress;

    public static boolean isAgreeProtocol() {
        // The default is true, so the protocol counts as agreed until false is stored.
        return SPUtils.getInstance().getBoolean("userProtocol", true);
    }

    // 电池电量
    public static void setBattery(int battery) {
        // With isCommit false, SPUtils saves through apply(): the disk write is asynchronous, but
        // later reads in this process see the value at once.
        SPUtils.getInstance().put("battery", battery, false);
    }

    public static int getBattery() {
        return SPUtils.getInstance().getInt("battery", 0);
    }

    // 是否正在充电
    public static void setIsCharging(boolean charging) {
        SPUtils.getInstance().put("isCharging", charging, false);
    }

    public static boolean isCharging() {
        return SPUtils.getInstance().getBoolean("isCharging", false);
    }

    public static boolean isVoicePlay() {
        return SPUtils.getInstance().getBoolean("setVoicePlay", false);
    }

    public static String getDeviceMac() {
        return SPUtils.getInstance().getString("deviceMac", "");
    }

    public static void setDeviceMac(String deviceMac) {
        SPUtils.getInstance().put("deviceMac", deviceMac, false);
    }

    public static String getUnBindMac() {
        return SPUtils.getInstance().getString("unBindMac", "");
    }

    public static void setUnBindMac(String unBindMac) {
        SPUtils.getInstance().put("unBindMac", unBindMac, false);
    }

    public static String getDeviceVersion() {
        String version = getSrcDeviceVersion();
        // Only the text before the first comma is kept, so a stored "1.2.3,abc" gives "1.2.3". A
        // value with no comma, including "", is returned whole.
        return version.split(",")[0];
    }

    public static String getSrcDeviceVersion() {
        // With address AA:BB:CC:DD:EE:FF the key becomes "deviceVersionAABBCCDDEEFF". With no
        // cached address it is just "deviceVersion".
        return SaveKeyValues
                .getStringValues("deviceVersion" + getFormatBluetoothAddress(), "");
    }

    public static int getArea() {
        // SaveKeyValues is checked first and wins. A code counts only if it equals CHINA_AREA or
        // OTHER_AREA. For example, areaCode1 -1 and areaCode2 OTHER_AREA give OTHER_AREA. If
        // neither store holds a valid code, the result is UNKONWN_AREA.
        int areaCode1 = SaveKeyValues.getIntValues(AREA_KEY, -1);
        int areaCode2 = SPUtils.getInstance().getInt(AREA_KEY, -1);
        AppLog.e("MySPUtils", "=======areaCode1:" + areaCode1 + ";areaCode2:" + areaCode2);
        if (areaCode1 == Constants.CHINA_AREA || areaCode1 == Constants.OTHER_AREA) {
            return areaCode1;
        } else if (areaCode2 == Constants.CHINA_AREA || areaCode2 == Constants.OTHER_AREA) {
            return areaCode2;
        } else {
            return Constants.UNKONWN_AREA;
        }
    }

    public static int getClassicBleNameCode() {
        // Returns -1 when the key is absent. The value is passed on without any range check.
        int classicNameCode = SaveKeyValues.getIntValues("classic_name_code", -1);
        AppLog.e("MySPUtils", "classic name code:" + classicNameCode);
        return classicNameCode;
    }

    //获取设备黑名单列表
    public static String getDeviceBlackList() {
        return SPUtils.getInstance().getString("device_black_list", "");
    }

    // 记录加载时间
    public static void setRecordLoadTime(Long loadTime) {
        SPUtils.getInstance().put("lastLoadTime", loadTime, false);
    }

    // 记录是否已加载
    public static void setRecordIsLoad(boolean isLoad) {
        SPUtils.getInstance().put("recordIsLoad", isLoad, false);
    }

    /**
     * The key behind isDebugMode; it is read from SPUtils with a default of false.
     */
    private static String debugModeKey = "KEY_DEBUG_MODE";

    public static boolean isDebugMode() {
        return SPUtils.getInstance().getBoolean(debugModeKey, false);
    }

    // 是否开启默认接听,默认0，不开启，1开启
    public static boolean isDefalutOpenCall() {
        // The value is stored as a string with a default of "0". Only text that parses to 1 (for
        // example "1" or "01") gives true. Text that is not a number, or has spaces around it,
        // throws, is caught, and gives false.
        String defaultOpenCall = SaveKeyValues.getStringValues("default_open_call", "0");
        try {
            int defaultOpenCallIntVersion = Integer.valueOf(defaultOpenCall);
            if (defaultOpenCallIntVersion == 1) {
                return true;
            }
        } catch (Exception e) {
            // 非数字时视为不开启
        }
        return false;
    }

    public static int getDistanceUnit() {
        int distanceUnit = SaveKeyValues.getIntValues("distance_unit",
                Constants.DISTANCE_UNIT_KM);
        // Any stored value other than the two known units falls back to kilometres. The height and
        // weight units below are returned without this check.
        if (distanceUnit != Constants.DISTANCE_UNIT_KM
                && distanceUnit != Constants.DISTANCE_UNIT_ME) {
            distanceUnit = Constants.DISTANCE_UNIT_KM;
        }
        return distanceUnit;
    }

    public static int getHeightUnit() {
        int heightUnit = SaveKeyValues.getIntValues("height_unit", Constants.HEIGHT_UNIT_CM);
        return heightUnit;
    }

    public static int getWeightUnit() {
        int weightUnit = SaveKeyValues.getIntValues("weight_unit", Constants.WEIGHT_UNIT_KG);
        return weightUnit;
    }


    public static int getWeight() {
        // Falls back to 65 when no weight has been saved. Height uses 170 and age uses 25 the same
        // way.
        int weight = SaveKeyValues.getIntValues("weight", 65);
        return weight;
    }

    public static void setWeight(int weight) {
        SaveKeyValues.putIntValues("weight", weight);
    }

    public static int getHeight() {
        int height = SaveKeyValues.getIntValues("height", 170);
        return height;
    }

    public static void setHeight(int height) {
        SaveKeyValues.putIntValues("height", height);
    }

    public static int getGender() {
        int gender = SaveKeyValues.getIntValues("gender", Constants.SEX_MAN);
        return gender;

    }

    public static void setGender(int gender) {
        SaveKeyValues.putIntValues("gender", gender);
    }

    public static int getAge() {
        int age = SaveKeyValues.getIntValues("age", 25);
        return age;
    }

    public static void setAge(int age) {
        SaveKeyValues.putIntValues("age", age);
    }

    public static String getFormatBluetoothAddress() {
        String deviceAddress = getCacheBluetoothAddress();
        if (StringUtils.isEmpty(deviceAddress)) {
            return "";
        }
        // Removes every colon so the address can be added to key names, as in getSrcDeviceVersion.
        return deviceAddress.replaceAll(":", "");
    }

    public static String getCacheBluetoothAddress() {

        // The store is read again while the cached value is null, empty or whitespace only. Once
        // it is non-blank, it is kept for the life of the process, so later changes to
        // "bluetooth_address" are not seen here.
        if (StringUtils.isTrimEmpty(cachedBluetoothAddress)) {
            cachedBluetoothAddress = getBluetoothAddress();
        }
        return cachedBluetoothAddress;
    }

    public static String getBluetoothAddress() {
        return SaveKeyValues
                .getStringValues("bluetooth_address", "");
    }

    public static boolean isSkip() {
        // The flag is kept as an int: setSkip writes 1 or 0, and any value other than 1 reads as
        // false.
        return SaveKeyValues.getIntValues("login_kip", 0) == 1;
    }

    public static void setSkip(boolean isSkip) {
        SaveKeyValues.putIntValues("login_kip", isSkip ? 1 : 0);
    }

    /**
     * 是否开启AI同传翻译切换功能开关
     */
    public static void setAISimultaneousTranslationSwitch(
            boolean isSimultaenousTranslationSwitch) {
        // This switch is kept under its own key, apart from "aiSimultaneousTranslation", so each
        // of the two is set and read on its own.
        SPUtils.getInstance()
                .put("aiSimultaneousTranslationSwitch", isSimultaenousTranslationSwitch, false);
    }

    /**
     * 是否开启AI同传翻译切换功能开关
     */
    public static boolean isAISimultaneousTranslationSwitch() {
        return SPUtils.getInstance().getBoolean("aiSimultaneousTranslationSwitch", false);
    }

    /**
     * 是否开启AI同传翻译功能开关
     */
    public static void setAISimultaneousTranslation(boolean isSimultaenousTranslation) {
        SPUtils.getInstance()
                .put("aiSimultaneousTranslation", isSimultaenousTranslation, false);
    }

    /**
     * 是否开启AI同传翻译功能开关
     */
    public static boolean isAISimultaneousTranslation() {
        return SPUtils.getInstance().getBoolean("aiSimultaneousTranslation", false);
    }

    /**
     * 是否开启直播数据统计
     */
    public static void setLiveVideoStatsEnabled(boolean isLiveVideoStatsEnabled) {
        // Unlike the SPUtils flags around it, this one is written through SaveKeyValues, so read
        // it back with isLiveVideoStatsEnabled.
        SaveKeyValues.putBooleanValues("sp_key_live_video_stats_enabled", isLiveVideoStatsEnabled);
    }

    /**
     * 获得是否开启直播数据统计
     */
    public static boolean isLiveVideoStatsEnabled() {
        return SaveKeyValues.getBooleanValues("sp_key_live_video_stats_enabled", false);
    }

    /**
     * 是否开启同声传译输出到手机功能
     */
    public static void setSimultaneousTranslationOutputPhone(
            boolean isSimuentouasTranslaionOutputPhoneMicrophone) {
        SPUtils.getInstance()
                .put("simultaneousTranslationOutputPhone", isSimuentouasTranslaionOutputPhoneMicrophone, false);
    }

    /**
     * 同声传译输出到手机功能
     */
    public static boolean isSimultaneousTranslationOutputPhone() {
        // Returns false until setSimultaneousTranslationOutputPhone has stored a value.
        return SPUtils.getInstance().getBoolean("simultaneousTranslationOutputPhone", false);
    }
}
