/*
 * Collects the fixed values a Bluetooth LE link to a watch or band relies on: GATT service,
 * characteristic and descriptor UUIDs, byte lengths of the packet frame, and byte command IDs with
 * the key IDs that qualify them. Most members are compile-time constants on nested inner classes.
 * The UUIDs are the exception, built once at class load, one of them from the SDK's runtime
 * config. mainServiceUUID is the one mutable field, and setCommonServiceUUID replaces it for every
 * caller. Key IDs are scoped by the command ID named in each group's leading comment, so equal
 * byte values in different groups do not clash.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth;

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.sdk.WatchSDK;

import java.util.UUID;

/**
 * 说明：
 *
 * 主要是包含了
 * service
 * characteristics
 * 这些UUID
 *
 *
 */
public class Profile {


    /**
     * Value 0x26 is 38, inside the signed byte range, so it needs no cast and compares the same
     * whether an incoming byte is read signed or after masking with 0xFF.
     */
    public final static byte PROTOCOL_PRODUCT_ID_AI_GADGETS = 0x26;

    /**
     * Initialized once, when Profile is first loaded, from the main service UUID string the SDK
     * config holds at that moment; later changes to that config reach neither this field nor
     * mainServiceUUID's default. UUID.fromString rejects a string not in 8-4-4-4-12 hex form, and
     * an exception here fails initialization of the whole class, so none of the constants below
     * can then be reached.
     */
    public static final UUID uartServiceUUID = UUID.fromString(WatchSDK.getSDK().getConfig().getMainServiceUUID());//uart service uuid

    /**
     * The write, notify and log characteristics share one 128-bit pattern and differ only in the
     * last digit of the first group: ...02 for writing, ...03 for notify, ...04 for log data.
     */
    public static final UUID uartWriteCharacteristicUUID = UUID.fromString("7E400002-B5A3-F393-E0A9-E50E24DCCA9D");//uart 数据写入

    public static final UUID uartNotifyCharacteristicUUID = UUID.fromString("7E400003-B5A3-F393-E0A9-E50E24DCCA9D");//notify
    /**
     * 0x2902 on the Bluetooth base UUID is the standard Client Characteristic Configuration
     * descriptor; notifications on a characteristic are enabled by writing to this descriptor, not
     * to the characteristic itself.
     */
    public static final UUID notificationDesUUID = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    public static final UUID uartNotifyCharacteristicUUIDOfLog = UUID.fromString("7E400004-B5A3-F393-E0A9-E50E24DCCA9D");//log接收

    /**
     * These are standard 16-bit Bluetooth SIG numbers expanded onto the base UUID
     * 0000xxxx-0000-1000-8000-00805f9b34fb; for example device info 0x180A becomes
     * 0000180a-0000-1000-8000-00805f9b34fb. Letter case in these strings does not matter, because
     * fromString parses the hex digits into numbers.
     */
    public static final UUID deviceServiceUUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");//device info service
    public static final UUID deviceVersionUUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public static final UUID deviceFunctionUUID = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");
    public final static UUID deviceNameCharacteristicUUID = UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb");

    public final static UUID batteryServiceUUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");//battery service
    /**
     * 0x2A19 is the standard Battery Level characteristic, a single byte holding a percentage from
     * 0 to 100.
     */
    public static final UUID batteryCharacteristicUUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    /**
     * This value and SHB_OTA_SERVICE_UUID are full 128-bit values, unlike the base-UUID entries
     * around them; LYOTAServiceUUID (0xffff) and JIE_LI_OTA_SERVICE_UUID (0xae00) are 16-bit
     * numbers on the Bluetooth base UUID, which is why their tails end in 00805f9b34fb.
     */
    public static final UUID tlinkOTAServiceCharacUUID = UUID.fromString("00010203-0405-0607-0809-0a0b0c0d1912");

    public static final UUID LYOTAServiceUUID = UUID.fromString("0000ffff-0000-1000-8000-00805f9b34fb");

    public static final UUID SHB_OTA_SERVICE_UUID = UUID.fromString("5833FF01-9B8B-5191-6142-22A4536EF123"); //上海百

    public static final UUID JIE_LI_OTA_SERVICE_UUID = UUID.fromString("0000ae00-0000-1000-8000-00805F9B34FB"); //杰理

    /**
     * The one mutable UUID: it starts equal to uartServiceUUID and is the value getMainServiceUUID
     * hands out. Because it is static, a change through setCommonServiceUUID is seen by every
     * later reader in the process, while uartServiceUUID itself stays fixed.
     */
    public static UUID mainServiceUUID = uartServiceUUID;//默认是uart，但有的不是

    /**
     * These two strings match the start and end of the custom UUIDs above:
     * 7E400002-B5A3-F393-E0A9-E50E24DCCA9D begins with 7E4 and ends with F393-E0A9-E50E24DCCA9D.
     * They are uppercase, while UUID.toString() yields lowercase hex, so matching them against a
     * UUID's text needs a case-insensitive comparison.
     */
    public static final String myUUIDHeaderFlag = "7E4";
    public static final String myUUIDTrailFlag = "F393-E0A9-E50E24DCCA9D";
    /**
     * Shares the tail F393-E0A9-E50E24DCCA9D with the UART UUIDs but starts at the B5A4 group
     * where they have B5A3, so a text match on this string does not hit the UART characteristics.
     */
    public static final String FEATURE_RING = "B5A4-F393-E0A9-E50E24DCCA9D";


    /**
     * Returns whatever was last passed to setCommonServiceUUID, or uartServiceUUID if it was never
     * called.
     */
    public static final UUID getMainServiceUUID() {
        return mainServiceUUID;
    }

    /**
     * Overwrites the shared main service UUID for all callers; the argument is stored as given, so
     * passing null makes getMainServiceUUID return null.
     */
    public static void setCommonServiceUUID(UUID serviceUUID) {
        mainServiceUUID = serviceUUID;
    }


    /**
     * Every field here is a compile-time constant, so it is read by class name and inlined into
     * the code that uses it; changing a value means recompiling those users. Added up, the length
     * fields come to 3 + 1 + 1 + 1 + 2 = 8 bytes.
     */
    public class ProtocolFormat {

        /**
         * 220 is 0xDC and 205 is 0xCD; both exceed 127, so as Java bytes they are -36 and -51, and
         * a received byte must be masked with 0xFF before it compares equal to these ints.
         */
        public static final int DataPackagAck = 220;
        public static final int DataPackageHead = 205;

        /**
         * Written as the int 1, so a version byte compares equal to it whether it is read signed
         * or unsigned.
         */
        public static final int DataPackageVersion = 1;

        /*
         
        数据包头 两字节
        命令标志 一字节
         */
        public static final int DataPackageHeadLength = 3;


        /*
         
        协议版本 一字节
         */
        public static final int DataPackageVersionLength = 1;


        /*
         
        命令词ID 一字节
         */
        public static final int DataPackageCommandIDLength = 1;

        /*
         
        命令字Key 一字节
         */
        public static final int DataPackageCommandKeyLength = 1;

        /*
         
        包长度 两字节
        包号 两字节
        包个数 两字节
         */
        public static final int DataPackageCommandKeyValueLength = 2;

    }


    /**
     * The eighteen command IDs fill 0x11 through 0x22 with no gap and no repeat, though they are
     * declared out of order; the key-ID classes below give the second-level byte under one of
     * these commands.
     */
    public class PBSmartBandCommandId {

        public static final byte PBSmartBandCommandIdBinding = 0x13; //绑定
        public static final byte PBSmartBandCommandIdSetting = 0x12; //设置
        public static final byte PBSmartBandCommandIdFirmwareUpgrade = 0x11;//固件升级相关
        public static final byte PBSmartBandCommandIdResetDevice = 0x16;//重置
        public static final byte PBSmartBandCommandIdMsgPushSwitch = 0x17;//消息推送
        public static final byte PBSmartBandCommandIdAlarmLists = 0x18;//闹铃
        public static final byte PBSmartBandCommandIdSport = 0x15;//获取历史查某一天的数据

        public static final byte PBSmartBandCommandIdOtherSetInfo = 0x19;//其他非定义定义的TLV结构
        public static final byte PBSmartBandCommandIdSetInfoByKey = 0x1A;//手环TLV结构设置

        public static final byte PBSmartBandCommandIdTestMode = 0x1B;//手环设置产测模式

        public static final byte PBSmartBandCommandIdStrappedEquipment = 0x14; //绑定环境检测

        public static final byte PBSmartBandCommandIdDeviceControlApp = 0x1C;//对手环控制品控app需要的命令

        public static final byte PBSmartBandCommandIdDeviceReset = 0x1D;//恢复出厂设置

        public static final byte PBSmartBandCommandIdDeviceFactoryMode = 0x1E;//手环设置产测模式-v2

        public static final byte PBSmartBandCommandIdDialUpdate = 0x1F;//手环表盘升级相关
        public static final byte PBSmartBandCommandIdDialUpdateRead = 0x20;//读取相关

        public static final byte PBSmartBandCommandIdGame = 0x21;//游戏相关 (蓝牙贪吃蛇)

        public static final byte PBSmartBandCommandIdPrivateCommands = 0x22;//厂商私有命令类型,用于厂商定制的不公开的私有协议结构体
    }

    /**
     * Keys under PBSmartBandCommandIdSport. Values 0x01 to 0x1A are used except 0x09, 0x0A, 0x0F
     * and 0x10. The same numbers also appear in other key classes with unrelated meanings, so a
     * key byte only makes sense together with its command ID.
     */
    public class PBSmartBandCommandIdSportKeyId {

        //PBSmartBandCommandIdSport

        public static final byte PBSmartBandCommandIdSportKeyGet = 0x01;//获取某一天的睡眠或者运动数据//
        public static final byte PBSmartBandCommandIdSportKeySportDataRecive = 0x02;//同步运动数据//
        public static final byte PBSmartBandCommandIdSportKeySleepDataRecive = 0x03;//同步睡眠数据//
        public static final byte PBSmartBandCommandIdSportKeyHeartRateRecive = 0x04;//同步心率数据//
        public static final byte PBSmartBandCommandIdSportKeyBloodDataRecive = 0x05;//同步血压数据//
        public static final byte PBSmartBandCommandIdSportKeyDataTransferOnTimeSwitch = 0x06;//同步实时数据相关//
        public static final byte PBSmartBandCommandIdSportKeyHistoryDataStart = 0x07;//同步历史数据实时数据相关//
        public static final byte PBSmartBandCommandIdSportKeyHistoryDataEnd = 0x08;//同步历史记录相关//
        public static final byte PBSmartBandCommandIdMeasureKeyDayDataRecive = 0x0E;//同步单次计步的记录
        public static final byte PBSmartBandCommandIdSportKeyDataTransferOnTimeRecive = 0x0B;//同步实时数据
        public static final byte PBSmartBandCommandIdSportKeyDayDataRecive = 0x0C;//每日运动数据
        public static final byte XFSmartBandCommandIdSportKeyGetDayDatas = 0x0D;//读取设备每日运动数据

        public static final byte PBSmartBandCommandIdSportKeySportsDataRecive = 0x15;//实时运动时的运动数据
        public static final byte PBSmartBandCommandIdSportKeySpoDataRecive = 0x14;//血氧数据
        public static final byte PBSmartBandCommandIdSportKeyRealExcerciseDataRecive = 0x16;//实时运动模式数据
        public static final byte PBSmartBandCommandIdSportKeyHistoryExcerciseDataRecive = 0x17;//历史运动
        public static final byte PBSmartBandCommandIdSportKeyRealStandDataRecive = 0x18;//实时站立
        public static final byte PBSmartBandCommandIdSportKeyHistoryStandDataRecive = 0x19;//历史站立

        public static final byte PBSmartBandCommandIdMeasreTmpDataRecive = 0x11;//闹钟温测相关
        public static final byte PBSmartBandCommandIdECGBegin = 0x12;//心电测量开始
        public static final byte PBSmartBandCommandIdECGEnd = 0x13;//心电测量结束


        //手表AI数据 同步
        public static final byte PBSmartBandCommandIdSportKeyAIKeyDataRecive = 0x1A;


    }

    /**
     * Keys under PBSmartBandCommandIdSetting. Most sit in 0x01 to 0x2E, with 0x1C to 0x1F and 0x29
     * unassigned; three more (0xFD to 0xFF) are placed at the top of the byte range.
     */
    public class PBSmartBandCommandIdSettingKeyId {
        //PBSmartBandCommandIdSetting

        /*
         
        固件升级指令复用
         arg1:涉及升级的包数
         arg2:0 普通升级 1:mcu升级	2:unigroup升级	3:自定义升级	4:白名单升级
         arg3:升级包二级包格式 目前0x00为原始格式（默认），0x01为AB升级，0x02为多级升级

         ps：手环升级 arg2:0 普通升级;1 Bes的bin文件;新大陆手环升级 ：0 普通升级 1:mcu升级
         */
        public static final byte PBSmartBandCommandIdSettingKeySycTime = 0x01; //同步时间
        public static final byte PBSmartBandCommandIdSettingKeyAlarmClock = 0x02; //设置闹钟
        public static final byte PBSmartBandCommandIdSettingKeySetStepTarget = 0x03; //设置运动目标
        public static final byte PBSmartBandCommandIdSettingKeySetUserInfo = 0x04;//设置用户信息
        public static final byte PBSmartBandCommandIdSettingKeySetLongSitRemind = 0x05;//久坐提醒
        public static final byte PBSmartBandCommandIdSettingKeySetHandSide = 0x06; //设置佩戴在左手还是右手
        public static final byte PBSmartBandCommandIdSettingKeySetCallRemind = 0x07;//设置来电提醒经典蓝牙用的
        public static final byte PBSmartBandCommandIdSettingKeyTaishou = 0x08; //抬手亮屏
        public static final byte PBSmartBandCommandIdSettingKeyBrightScreen = 0x09; //亮屏时间
        public static final byte PBSmartBandCommandIdSettingKeyIsPair = 0x0A; //是否配对
        public static final byte PBSmartBandCommandIdSettingKeyFindMe = 0x0B; //查找手环
        public static final byte PBSmartBandCommandIdSettingKeyTakePhoto = 0x0C; //开启拍照模式

        /**
         * 0xFF is the int 255, outside the byte range, so it needs the cast and is stored as -1;
         * likewise 0xFE becomes -2 and 0xFD becomes -3. A switch on a byte value matches them
         * directly, but code that masks the incoming byte with 0xFF must mask these constants too.
         */
        public static final byte PBSmartBandCommandIdPhoneType = (byte) 0xFF; //手机类型

        public static final byte PBSmartBandCommandIdSettingHeartRate = (byte) 0xFE; //设置心率阈值
        public static final byte PBSmartBandCommandIdSettingShutdown = (byte) 0xFD; //手环关机

        public static final byte PBSmartBandCommandIdSettingKeyBloodPressureSwitch = 0x0E; //关闭血压模块
        public static final byte PBSmartBandCommandIdSettingKeyHeartRateSwitch = 0x0D; //关闭心率检测
        public static final byte PBSmartBandCommandIdSettingKeySleepSwitch = 0x0F; //关闭睡眠检测
        public static final byte PBSmartBandCommandIdSettingKeyTestDataSwitch = 0x10; //关闭半小时自试数据检测
        public static final byte PBSmartBandCommandIdSettingKeyPhoneCallPush = 0x11; //经典蓝牙来电推送
        public static final byte PBSmartBandCommandIdSettingKeyNotifyMsgPush = 0x12; //经典蓝牙消息推送
        public static final byte PBSmartBandCommandIdSettingKeyDisturbSwitch = 0x14; //请勿打扰设置
        public static final byte PBSmartBandCommandIdSettingKeySycContracts = 0x13; // 同步联系人
        public static final byte PBSmartBandCommandIdSettingKeyDelteContract = 0x17; // 删除联系人
        public static final byte PBSmartBandCommandIdSettingKeyHeartAuto = 0x16; // 自动心率开关

        public static final byte PBSmartBandCommandIdSettingKeyLanguage = 0x15; //手环设置语言
        public static final byte PBSmartBandCommandIdSettingKeyEnterOtaMode = 0x19; //通知进入OTA模式
        public static final byte PBSmartBandCommandIdSettingKeyMeasure = 0x18; //设备端检测

        public static final byte PBSmartBandCommandIdSettingMeasureECG = 0x1A; //测心电
        public static final byte PBSmartBandCommandIdSettingSpoSwitch = 0x1B; //关闭spo2
        public static final byte PBSmartBandCommandIdSettingKeyAI = 0x2E;    //控制AI能力开关

        public static final byte PBSmartBandCommandIdSettingKeyWeather = 0x20; //天气
        public static final byte PBSmartBandCommandIdSettingKeyTempUnite = 0x21; //摄氏度华氏度
        public static final byte PBSmartBandCommandIdSettingKeySetGetHistoryCal = 0x24; //获取历史运动概要
        public static final byte PBSmartBandCommandIdSettingKeySetTartSportTime = 0x22; //获取每天运动时间
        public static final byte PBSmartBandCommandIdSettingKeySetTartStandTime = 0x23; //获取每小时站立时间

        public static final byte PBSmartBandCommandIdSettingKeySetTimerHeart = 0x25;
        public static final byte PBSmartBandCommandIdSettingKeySetSleepWarn = 0x26; //设置睡眠质量提醒起始结束时间
        public static final byte PBSmartBandCommandIdSettingKeySetTargetKcal = 0x27; //目标消耗Kcal
        public static final byte PBSmartBandCommandIdSettingKeySetDrinkWarn = 0x28;//喝水提醒间隔时间

        public static final byte PBSmartBandCommandIdSettingKeyPay = 0x2D; // 支付类应用，强实时推送数据给手表，实时指令发送给手机。
        public static final byte PBSmartBandCommandIdSettingKeySetGestureControl = 0x2A; //使能手势控制
        public static final byte PBSmartBandCommandIdSettingKeySetPhoneImei = 0x2B; //设置手机IMEI
        public static final byte PBSmartBandCommandIdSettingKeySetNumOfOTA = 0x2C; //短信or来电(数字1-5)
    }


    /**
     * Keys under PBSmartBandCommandIdDeviceControlApp: sixteen values filling 0x01 through 0x10
     * with no gap.
     */
    public class PBSmartBandCommandIdDeviceControlAppKeyId {
        //PBSmartBandCommandIdDeviceControlApp
        public static final byte PBSmartBandCommandIdDeviceControlAppKeyFindPhone = 0x01;//查找手机
        public static final byte PBSmartBandCommandIdDeviceControlAppKeyTakePhoto = 0x02;//拍照
        public static final byte PBSmartBandCommandIdDeviceControlAppKeyOpenCamera = 0x03;//开启拍照模式
        public static final byte PBSmartBandCommandIdDeviceControlAppKeyExitCamera = 0x04;//退出拍照模式
        public static final byte PBSmartBandCommandIdDeviceControlAppKeyExitHeart = 0x05;//退出心率
        public static final byte PBSmartBandCommandIdDeviceControlAppKeyExitBlood = 0x06;//退出血压测量
        public static final byte PBSmartBandCommandIdDeviceControlHangUp = 0x07;//设置手机电话挂断；
        public static final byte PBSmartBandCommandIdDeviceControlAppKeyExitMeasure = 0x08;//退出单次检测模式
        public static final byte PBSmartBandCommandIdDeviceControlAppKeyAnswerPhone = 0x09;//手机接电话
        public static final byte PBSmartBandCommandIdDeviceControlAppKeySwitchUp = 0x0A;//向上切换
        public static final byte PBSmartBandCommandIdDeviceControlAppKeySwitchPause = 0x0B;//进入暂停或者取消暂停
        public static final byte PBSmartBandCommandIdDeviceControlAppKeySwitchDown = 0x0C;//向下切换
        public static final byte PBSmartBandCommandIdDeviceControlAppKeyExitSPO = 0x0D;//退出动态血氧监测
        public static final byte PBSmartBandCommandIdDeviceControlAppKeyStopFindPhone = 0x0E;//停止查找手机

        public static final byte PBSmartBandCommandIdDeviceControlAppKeySyncTime = 0x0F;//同步手表时间

        public static final byte PBSmartBandCommandIdDeviceControlGetImei = 0x10;//获取手机IMEI号
    }


    /**
     * Each of these single-key classes holds one key for the command named in its comment. Its
     * value, 0x11 here and 0x10 in the alarm class, also appears in the sport and setting sets
     * without conflict, because the command ID differs.
     */
    public class PBSmartBandCommandIdUserInfoAndRemindKeyId {
        // PBSmartBandCommandIdOtherSetInfo

        public static final byte PBSmartBandCommandIdUserInfoAndRemindKeyDataRecive = 0x11; //额外的用户信息
    }


    public class PBSmartBandCommandIdAlarmListKeyId {
        //PBSmartBandCommandIdAlarmLists

        public static final byte PBSmartBandCommandIdAlarmListKeyDataRecive = 0x10; //闹铃个数
    }


    /**
     * Three keys under PBSmartBandCommandIdSetInfoByKey; 0x1A between them has no constant here.
     */
    public class PBSmartBandCommandIdSetInfoByKeyId {
        //PBSmartBandCommandIdSetInfoByKey

        public static final byte PBSmartBandCommandIdSetInfoByKeyIdAppKey = 0x19; //app同步appkey给手环
        public static final byte PBSmartBandCommandIdSetInfoByKeyIdRingAppExt = 0x1B; //app给设备发送透传数据
        public static final byte PBSmartBandCommandIdSetInfoByKeyIdDeviceCapability = 0x1C; //设备上报能力给APP；使用说明：与普通STLV命令字一样；
    }

    /**
     * Keys under PBSmartBandCommandIdDialUpdateRead, 0x01 to 0x08 in order; the keys under
     * PBSmartBandCommandIdDialUpdate follow in the next class.
     */
    public class PBSmartBandCommandIdDialReadKeyId {
        //PBSmartBandCommandIdDialUpdateRead

        public static final byte PBSmartBandCommandIdDialReadStaus = 0x01;//读取表盘当前状态
        public static final byte PBSmartBandCommandIdDialReadInfo = 0x02;//读取玩当前表盘情况
        public static final byte PBSmartBandCommandIdDialReadWatchList = 0x03;//读取表盘列表
        public static final byte PBSmartBandCommandIdDialReadRemainSpace = 0x04;//表盘剩余多少空间
        public static final byte PBSmartBandCommandIdDialReadWatchPresetList = 0x05;//读取预置表盘列表
        public static final byte PBSmartBandCommandIdDialDeviceGet = 0x06;//读取设备状态为切换表盘做准备
        public static final byte PBSmartBandCommandIdDialWatchThemeConfig = 0x07;//app推送带UI风格业统一，手表端表盘的提示和字体颜色需跟随推送数据修改。
        public static final byte PBSmartBandCommandIdDialWatchThemeReturn = 0x08;//手表主动读取ui风格，(固件差异化:部分可读取，部分不支持)
    }

    /**
     * Values 0x01 to 0x05 in order: the same low numbers as the read keys above, told apart only
     * by the command byte, 0x1F here versus 0x20 there.
     */
    public class PBSmartBandCommandIdDialUpdateKeyId {
        //PBSmartBandCommandIdDialUpdate

        public static final byte PBSmartBandCommandIdDialUpdateFile = 0x01;//升级文件
        public static final byte PBSmartBandCommandIdDialUpdateStart = 0x02;//操作表盘升级启动指令
        public static final byte PBSmartBandCommandIdDialUpdateFinish = 0x03;//表盘升级完成
        public static final byte PBSmartBandCommandIdDialDelete = 0x04;//删除表盘
        public static final byte PBSmartBandCommandIdDialSwitch = 0x05;//切换表盘
    }


    /**
     * Keys under PBSmartBandCommandIdGame (0x21), 0x01 to 0x03.
     */
    public class PBSmartBandCommandIdGameId {
        //PBSmartBandCommandIdGame

        public static final byte PBSmartBandCommandIdGameBegin = 0x01;//开始游戏
        public static final byte PBSmartBandCommandIdGameExit = 0x02;//退出游戏
        public static final byte PBSmartBandCommandIdGameXYZ = 0x03;//设置移动方向
    }

    public class PBSmartBandCommandIdDeviceFactoryModeKeyId {
        //PBSmartBandCommandIdDeviceFactoryMode

        public static final byte PBSmartBandCommandIdFactoryCheck = 0x01;//校验
        public static final byte PBSmartBandCommandIdFactoryLightLeakage = 0x02;//漏光测试

        /**
         * begin, exit and testData take 1 to 3 inside this nested class, the same numbers as keys
         * in other sets, so their meaning comes only from the enclosing class they are read
         * through.
         */
        public class LightLeakageCommand {
            public static final byte begin = 0x1;                     //开始漏光
            public static final byte exit = 0x2;                      //退出漏光
            public static final byte testData = 0x3;                  //测试数据，供参考对比
        }

    }

    //厂商私有类型控制口，接口为通用TLV结构，数据内容由APP和硬件厂商负责约定
    public class PBSmartBandCommandIdPrivateKeyId {
        /**
         * Keys under PBSmartBandCommandIdPrivateCommands (0x22), numbered 0x01 to 0x03.
         */
        public static final byte PBSmartBandCommandIdPrivateKeyTempDataHistory = 0x01; //体温历史数据
        public static final byte PBSmartBandCommandIdPrivateKeyTempDataReal = 0x02; //实时测量体温
        public static final byte PBSmartBandCommandIdPrivateKeyTempDataTest = 0x03; //体温测试命令
    }

    /**
     * Keys sent from the app. 0x00 is a real key here, so a zero byte can't be treated as absent.
     * Values run 0x00 to 0x17 except 0x0F, plus 0x20, 0xFE and 0xFF.
     */
    public class PBSmartBandCommandIdAIKeyId {
        //PBSmartBandCommandIdAIKey - APP控制AI眼镜的协议命令

        public static final byte AI_GLASSES_VIDEO_RECORDING_DURATION_SETTING = 0x00; //视频录制时间设置
        public static final byte AI_GLASSES_VOLUME_CONTROL_METHOD_SETTING = 0x01; //音量控制方式设置
        public static final byte AI_GLASSES_WIFI_SWITCH_CONTROL_SETTING = 0x02; //WIFI开关控制设置
        /**
         * The receive table below reuses these names with other values:
         * AI_GLASSES_REMOVE_SLEEP_SWITCH is 0x04 here but 0x03 there, and 0x04 there is
         * AI_GLASSES_STORAGE_SPACE, so always qualify the constant with its class.
         */
        public static final byte AI_GLASSES_REMOVE_SLEEP_SWITCH = 0x04; //眠开关设置
        public static final byte AI_GLASSES_GLOBAL_NETWORK_SETTING = 0x05; //全局网络设置
        public static final byte AI_GLASSES_DELETE_WAN_WIFI = 0x06; //删除WAN网络WiFi
        public static final byte AI_GLASSES_VOICE_TONE_SETTING = 0x07; //语气设置
        public static final byte AI_GLASSES_AI_VOLUME_SETTING = 0x08; //AI音量设置
        public static final byte AI_GLASSES_OTHER_VOLUME_SETTING = 0x09; //其他音量设置
        public static final byte AI_GLASSES_FTP_ENABLE = 0x0b; //开启FTP控制
        public static final byte AI_GLASSES_FTP_DISABLE = 0x0c; //关闭FTP控制
        public static final byte AI_GLASSES_BR_CONNECT_NOTIFY = 0x0d; //经典蓝牙连接状态通知
        public static final byte AI_GLASSES_OTA_UPGRADE_NOTIFY = 0x0e; //OTA升级状态通知
        /**
         * Declared after 0x0E but valued 0x0A, and 0x03 is declared after it, so declaration order
         * here is not numeric order.
         */
        public static final byte AI_GLASSES_AI_VOICE_SWITCH_SETTING = 0x0a; //AI语音开关设置

        public static final byte AI_GLASSES_DATA_CLEAR = 0x03; //数据清除控制
        public static final byte AI_GLASSES_RESOLUTION_SETTING = 0x10; //分辨率控制设置

        public static final byte AI_GLASSES_QUALITY_SETTING = 0x11; //画质控制设置
        public static final byte AI_GLASSES_USER_LOGIN_INFO = 0x12; //用户登录信息
        public static final byte AI_GLASSES_LANGUAGE_SETTING = 0x13; //语言设置
        public static final byte AI_GLASSES_VOICE_LINK_PRIORITY_SETTING = 0x14; //声音链路优先级设置
        public static final byte AI_GLASSES_MULTIMODAL_PASSTHROUGH = 0x15; // 多模态透传
        public static final byte AI_GLASSES_MEDIA_CAPTURE = 0x16; //录像录音等控制
        public static final byte AI_GLASSES_APP_ACTIVE = 0x17; //APP激活应答
        public static final byte AI_GLASSES_LIVE_PREF_SETTING = 0x20; //直播请求设置

        /**
         * Stored as -2 and -1, so they carry the same masking caveat as the setting keys at the
         * top of the byte range.
         */
        public static final byte AI_GLASSES_NOTIFY_EXIT_WIFI_SEARCH = (byte) 0xFE; //设置退出当前WiFi周边搜索
        public static final byte AI_GLASSES_GET_ALL_DEVICE_SETTINGS = (byte) 0xFF; //设置获取设备全部设置
    }

    /**
     * Keys for data coming from the glasses. Values run 0x00 to 0x24 with only 0x18 unassigned,
     * and they are declared out of numeric order.
     */
    public class PBSmartBandCommandIdAIKeyDataReciveKeyId {
        //PBSmartBandCommandIdAIKeyDataRecive - APP透传设备收到的协议命令

        public static final byte AI_GLASSES_VIDEO_RECORDING_DURATION_SETTING = 0x00; //视频录制时间设置
        public static final byte AI_GLASSES_VOLUME_CONTROL_METHOD_SETTING = 0x01; //音量控制方式设置
        public static final byte AI_GLASSES_WIFI_SWITCH_CONTROL_SETTING = 0x02; //WIFI开关控制设置
        public static final byte AI_GLASSES_REMOVE_SLEEP_SWITCH = 0x03; //设置自动休眠开关
        public static final byte AI_GLASSES_STORAGE_SPACE = 0x04; //端侧存储空间自动检测设置
        public static final byte AI_GLASSES_WAN_SWITCH_STATUS = 0x05; //WAN网络开关状态
        public static final byte AI_GLASSES_LAN_STATUS = 0x06; //局域网状态
        public static final byte AI_GLASSES_LAN_WIFI_INFO = 0x07; //局域网WiFi信息
        public static final byte AI_GLASSES_PHOTO_COUNT_RETURN = 0x08; //回传拍照数量
        public static final byte AI_GLASSES_VIDEO_COUNT_RETURN = 0x09; //回传录像数量
        public static final byte AI_GLASSES_AUDIO_COUNT_RETURN = 0x0a; //回传录音数量

        public static final byte AI_GLASSES_BATCH_EXPORT = 0x0b; //批量导出回传文件列表

        public static final byte AI_GLASSES_WAN_LIST_RETURN = 0x0c; //wan列表返回
        public static final byte AI_GLASSES_WAN_DELETE_STATUS_RETURN = 0x0d; //删除列表返回
        public static final byte AI_GLASSES_WAN_CONNECTION_STATUS = 0x0e; //WAN连接信息
        public static final byte AI_GLASSES_VOICE_TONE_RETURN = 0x0f; //声调回传状态
        public static final byte AI_GLASSES_AI_VOLUME_RETURN = 0x10; //返回语音交互声音级别
        public static final byte AI_GLASSES_OTHER_VOLUME_RETURN = 0x11; //返回其他声音级别
        public static final byte AI_GLASSES_SCANNED_WIFI_HOTSPOTS = 0x14; //返回搜索到的wifi热点
        public static final byte AI_GLASSES_WAN_WIFI_INFO_RETURN = 0x13; //wan WiFi信息返回
        public static final byte AI_GLASSES_FTP_ENABLE_EVENT_RETURN = 0x15; //返回FTP使能情况
        public static final byte AI_GLASSES_BR_CONNECTION_STATUS = 0x16; //经典蓝牙连接状态
        public static final byte AI_GLASSES_OTA_STATUS_NOTIFY = 0x17; //OTA升级状态
        public static final byte AI_GLASSES_AI_VOICE_SWITCH_RETURN = 0x12; //返回语音交互开关状态

        public static final byte AI_GLASSES_LANGUAGE_RETURN = 0x1c; //语言设置回传
        public static final byte AI_GLASSES_DEVICE_CONFIG_INFO = 0x1b; //设备端配置信息
        public static final byte AI_GLASSES_QUALITY_RETURN = 0x1a; //质量返回状态
        public static final byte AI_GLASSES_RESOLUTION_RETURN = 0x19; //分辨率返回

        /**
         * These two are int, unlike the byte keys around them, and their values 0 and 1 equal the
         * key bytes of the first two entries, so a value alone does not say which of the two is
         * meant.
         */
        public static final int AI_GLASSES_LANGUAGE_SOURCE_FLAG_NORMAL = 0x0000;
        public static final int AI_GLASSES_LANGUAGE_SOURCE_FLAG_DEVICE_FACTORY_RESET = 0x0001;
        public static final byte AI_GLASSES_GENERAL_DEVICE_PARAMS = 0x20;
        public static final byte AI_GLASSES_PHOTO_POST_PROCESSING_CAPABILITY = 0x1f;
        public static final byte AI_GLASSES_PASSTHROUGH_RESULT = 0x1e;
        public static final byte AI_GLASSES_VOICE_LINK_PRIORITY_RETURN = 0x1d;

        public static final byte AI_GLASSES_MEDIA_CAPTURE_STATUS = 0x21; //录制状态回传

        public static final byte AI_GLASSES_RECORDING_PARAMS_CAPABILITY = 0x22; //录制的参数回传

        public static final byte AI_GLASSES_TOUCH_MAPPING = 0x23;
        public static final byte AI_GLASSES_HOME_FEATURES = 0x24;
    }


    /**
     * Integer message codes. Every value is distinct, and the suffix of each name equals its value
     * except what2, which is 2121. Gaps such as 15 to 18 and 41 to 63 are unassigned.
     */
    public class MsgWhat {
        public static final int what5 = 5; //绑定成功或者绑定失败
        public static final int what10 = 10; //微信请求
        public static final int what11 = 11; //微信请求失败
        public static final int what12 = 12; //心跳应答
        public static final int what14 = 14; //计步app 应用占内存太多，设置应答
        public static final int what13 = 13; //解绑成功
        /**
         * Named what2 but valued 2121, so code matching on 2 will not hit it.
         */
        public static final int what2 = 2121; //服务刚好连接，还未收到手环上传AppKey回复
        public static final int what19 = 19;
        public static final int what23 = 23;
        public static final int what24 = 24;
        public static final int what25 = 25;
        public static final int what30 = 30;
        public static final int what31 = 31;
        public static final int what32 = 32;
        public static final int what33 = 33;
        public static final int what34 = 34;
        public static final int what35 = 35;
        public static final int what36 = 36;
        public static final int what37 = 37;
        public static final int what38 = 38;         //有版本号的时候
        public static final int what39 = 39;       // 么有固定版本上报的时候
        public static final int what40 = 40;       //抬手检测（开始）
        public static final int what64 = 64;       //从字典库获取字典的
        public static final int what65 = 65;       //手环地址错误
        public static final int what68 = 68;       //获取Mac地址成功
        public static final int what91 = 91;       //错误 & 不能进行OTA升级
        public static final int what92 = 92;       //从字典库获取的值
        public static final int what93 = 93;       //不能进行OTA升级
        public static final int what94 = 94;
        public static final int what97 = 97;       //参数请求
        public static final int what98 = 98;
        public static final int what100 = 100;     //参数请求成功
        public static final int what99 = 99;       //参数请求失败
        public static final int what101 = 101;     //参数请求超时
        public static final int what300 = 300;     //OTA升级更新进度
        public static final int what301 = 301;     //OTA升级完成
        public static final int what302 = 302;     //OTA升级失败
    }


}
