package com.fenrozo.mywatch.sdk.mywatchsdklib.android.sdk;

import android.bluetooth.BluetoothDevice;

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.Constant;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.BleCore;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.ByteUtil;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.Profile;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.SendData;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.BluetoothStatusEnum;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.CallStatusEnm;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.LangEnm;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.NotifyMsgTypeEnm;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.DrinkConfigEvent;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.GestureControlConfigEvent;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.MessageStatusEvent;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.excepion.InitSDKException;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.model.Alarm;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.model.WeatherModel;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.proxy.WeatherProxy;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.sp.WatchSDKSPUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.utils.NotifyMsgHelper;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.utils.NumberUtils;

import java.util.List;

/**
 * Command center of all the watch bluetooth command
 */
public class SDKCmdManager {

    /**
     * connect the watch
     */
    public static void connectWatch(String mac) {
        // This runs whatever the connection state is, and it still throws InitSDKException if the
        // service is not set.
        getCoreService().startConnect(mac);
    }

    /**
     * send custom order to watch
     *
     * @param cmd cmd
     */
    public static byte[] sendCustomOrder(byte[] cmd) {
        // This is the same as the two-argument form, with a fixed log label. All the no-label
        // command methods in this class go through here.
        return sendCustomOrder(cmd, "自定义命令");
    }

    /**
     * send Notify Push
     */
    public static byte[] sendNotifyPush(NotifyMsgTypeEnm type,
                                        String content, CallStatusEnm call_state) {
        // This path goes through NotifyMsgHelper rather than sendCustomOrder in this class.
        // call_state must not be null, because getValue() is called on it directly.
        return NotifyMsgHelper.sendNotifyPush(type, content,
                call_state.getValue());
    }

    /**
     * connect the watch
     */
    public static void connectWatch(BluetoothDevice bluetoothDevice) {
        getCoreService().startConnect(bluetoothDevice);
    }

    /**
     * send instruction to watch and print logs
     *
     * @param cmd
     * @param logInfo
     */
    public static byte[] sendCustomOrder(byte[] cmd, String logInfo) {
        // Commands are queued only while isConnected() holds. Otherwise the command is dropped
        // without an error.
        if (isConnected()) {
            getCoreService().commandPoolWrite(cmd, logInfo);
        }
        // The bytes are returned whether or not they were queued, so the return value never proves
        // the command reached the watch.
        return cmd;
    }

    /**
     * send Notify Push
     */
    public static byte[] sendNotifyPush(NotifyMsgTypeEnm type, String content) {
        // Pushes that carry no call state are sent with CALL_STATE_DEFAULT.
        return NotifyMsgHelper.sendNotifyPush(type, content,
                CallStatusEnm.CALL_STATE_DEFAULT.getValue());
    }

    /**
     * turn off camera
     */
    public static byte[] closeCamera() {
        return sendCustomOrder(SendData.getSetCaremaValue(false), "关闭拍照功能");
    }

    /**
     * delete emergency contact
     *
     * @param phone phone
     */
    public static byte[] deleteContract(String phone) {
        // The phone string is converted to bytes by ConvertUtils.string2Bytes before encoding. The
        // same conversion is used in setSOSContract and synContract.
        return sendCustomOrder(SendData.getDeleteContractValue(ConvertUtils.string2Bytes(phone)));
    }

    /**
     * delete watch dial
     */
    public static byte[] deleteWatch(int dialIndex) {
        return sendCustomOrder(SendData.getDialUpdateDeleteValue(dialIndex), "删除表盘");
    }

    /**
     * disconnect the watch
     */
    public static void disconnectWatch() {
        // Like connectWatch, this skips the connection check and throws if the service is not set.
        getCoreService().close();
    }

    /**
     * find the watch
     */
    public static byte[] findWatch() {
        return sendCustomOrder(SendData.getSetFindMeValue(true), "寻找手环");
    }

    /**
     * game begin
     */
    public static byte[] gameOfBegin() {
        return sendCustomOrder(SendData.getGameOfBegin());
    }

    /**
     * game exit
     */
    public static byte[] gameOfExit() {
        return sendCustomOrder(SendData.getGameOfExit());
    }

    /**
     * Query whether the AI Glasses BR are connected
     */
    public static byte[] getAIGlassesBRConnectionStatus() {
        return sendCustomOrder(SendData.getAIGlassesBRConnectionStatus(), "获取AI眼镜BR连接状态");
    }

    /**
     * Query current AI glasses recording quality.
     *
     * @return command bytes
     */
    public static byte[] getAiGlassesQuality() {
        return sendCustomOrder(SendData.getQueryAiGlassesQuality(), "查询AI眼镜当前录像画质");
    }

    /**
     * Query current AI glasses recording resolution.
     *
     * @return command bytes
     */
    public static byte[] getAiGlassesResolution() {
        return sendCustomOrder(SendData.getQueryAiGlassesResolution(), "查询AI眼镜当前录像分辨率");
    }

    /**
     * get alarm data from device
     * <p>
     * 读取设备上面的闹钟数据
     */
    public static byte[] getAlarms() {
        // Alarms are read through getDeviceSetInfo with 1, not through getSetInfoByKey like the
        // other setting reads.
        return sendCustomOrder(SendData.getDeviceSetInfo(1),
                "读取设备上面的闹钟数据");
    }

    /**
     * get clock dial info
     */
    public static byte[] getClockDialInfo() {
        return sendCustomOrder(SendData.getDialClockInfo(), "获取表盘信息");
    }

    /**
     * get ble core services
     */
    public static BleCore getCoreService() {
        // Constant.mService is read once into a local, so the null check and the return see the
        // same reference.
        BleCore mService = Constant.mService;
        // Every command path calls this, so any command issued before the SDK has set the service
        // throws InitSDKException instead of failing silently.
        if (mService == null) throw new InitSDKException();
        return mService;
    }

    /**
     * read dial list
     * <p>
     * 读取表盘列表
     */
    public static byte[] getDialWatchList() {
        return sendCustomOrder(SendData.getDialWatchList());
    }

    /**
     * get not disturbing mode info
     */
    public static byte[] getDisturbModeInfo() {
        // Setting keys are written in decimal in some getters and in hex in others. Key 9 here is
        // 0x09, 15 in getTempUnit is 0x0F, and 16 in getHardwareInfo is 0x10.
        return sendCustomOrder(SendData.getSetInfoByKey((byte) 9), "获取勿扰模式信息");
    }

    /**
     * C:0x00->0x10 get hardware info
     */
    public static byte[] getHardwareInfo() {
        return sendCustomOrder(SendData.getSetInfoByKey((byte) 16), "获取硬件信息");
    }

    /**
     * get set heart rate timer
     */
    public static byte[] getHeartRateTimer() {
        return sendCustomOrder(SendData.getSetInfoByKey((byte) 0x14), "获取定时测量心率");
    }

    /**
     * get flip wrist to turn on the switch information
     */
    public static byte[] getInfoOfWristInfo() {
        return sendCustomOrder(SendData.getSetInfoByKey((byte) 7), "获取翻腕亮屏信息");
    }

    /**
     * get long sit reminder
     */
    public static byte[] getLongSitWarnInfo() {
        return sendCustomOrder(SendData.getSetInfoByKey((byte) 3), "获取久坐提醒");
    }

    /**
     * get product information
     */
    public static byte[] getProductInfo() {
        return sendCustomOrder(SendData.getSetInfoByKey((byte) 0x15), "获取产品信息");
    }

    /**
     * get sleep reminder
     */
    public static byte[] getSleepReminder() {
        return sendCustomOrder(SendData.getSetInfoByKey((byte) 0x13), "获取睡眠提醒");
    }

    /**
     * enquiry sport time
     */
    public static byte[] getSportTargetTime() {
        return sendCustomOrder(SendData.getSetInfoByKey((byte) 0x11), "询问运动目标时间");
    }

    /**
     * enquiry stand time
     */
    public static byte[] getStandTargetTime() {
        return sendCustomOrder(SendData.getSetInfoByKey((byte) 0x12), "询问站立目标时间");
    }

    /**
     * enquiry target calories
     */
    public static byte[] getTargetCalories() {
        return sendCustomOrder(SendData.getSetInfoByKey((byte) 0x16), "询问目标卡路里");
    }

    /**
     * get target steps quantity
     * <p>
     * (0x02) target steps
     */
    public static byte[] getTargetSteps() {
        return sendCustomOrder(SendData.getSetInfoByKey((byte) 2), "获取目标步数");
    }

    /**
     * get temperature unit
     */
    public static byte[] getTempUnit() {
        return sendCustomOrder(SendData.getSetInfoByKey((byte) 15), "获取温度单位");
    }

    /**
     * request total sport data
     */
    public static byte[] getTotalSportData() {
        return sendCustomOrder(SendData.getSportKeyDayGet(true), "app请求获取天总结实时数据");
    }

    /**
     * get personal info
     */
    public static byte[] gtPersonalInfo() {
        return sendCustomOrder(SendData.getSetInfoByKey((byte) 1), "获取个人信息");
    }

    /**
     * check watch is connected?
     */
    public static boolean isConnected() {
        // Only the CONNECTED value counts as connected. Every other Bluetooth state, including
        // states in progress, makes sendCustomOrder drop commands.
        return Constant.BleState == BluetoothStatusEnum.CONNECTED.getValue();
    }

    /**
     * turn on camera
     */
    public static byte[] openCamera() {
        return sendCustomOrder(SendData.getSetCaremaValue(true), "开启拍照功能");
    }

    /**
     * pair
     */
    public static byte[] pair() {
        return sendCustomOrder(SendData.getPair(), "配对");
    }

    /**
     * Query current AI glasses language setting.
     *
     * @return command bytes
     */
    public static byte[] queryAiGlassesLanguage() {
        return sendCustomOrder(SendData.getQueryAiGlassesLanguage(), "查询AI眼镜当前语言");
    }

    /**
     * Query current AI voice priority setting.
     *
     * @return command bytes
     */
    public static byte[] queryAiGlassesVoiceLinkPriority() {
        return sendCustomOrder(SendData.getQueryAiGlassesVoiceLinkPriority(), "查询AI语音通话链路优先");
    }

    /**
     * Read the custom function status from the watch, only when connected.
     */
    public static void readCustomFunction() {
        // There is no return value. When disconnected, nothing is read and the caller gets no
        // signal.
        if (isConnected()) getCoreService().readCustomFunction();
    }

    /**
     * Read the device feature status from the watch, only when connected.
     */
    public static void readDeviceFeature() {
        // Same rule as readCustomFunction: this is a no-op while disconnected.
        if (isConnected()) getCoreService().readDeviceFeature();
    }

    /**
     * read dial watch preset list
     */
    public static byte[] readDialWatchPresetList() {
        return sendCustomOrder(SendData.getDialWatchPresetList());
    }

    /**
     * read dial watch remain space
     * <p>
     * 获取表盘剩余空间
     */
    public static byte[] readDialWatchRemainSpace() {
        return sendCustomOrder(SendData.getDialWatchRemainSpace());
    }

    /**
     * read watch theme details
     *
     * @param phoneCode int
     */
    public static byte[] readReadWatchThemeDetails(int phoneCode) {
        return sendCustomOrder(SendData.getReadWatchThemeDetails(phoneCode));
    }

    /**
     * apps can inquiry watch software version
     */
    public static void readWatchVersion() {
        // Same rule: the version is read only while connected.
        if (isConnected()) getCoreService().readSoftVersion();
    }

    /**
     * Request the watch's device capability bitmap
     */
    public static byte[] requestDeviceCapability1C() {
        // This asks for capability bitmap key 0x1C through the generic setting query.
        return sendCustomOrder(SendData.getSetInfoByKey(Profile.PBSmartBandCommandIdSetInfoByKeyId.PBSmartBandCommandIdSetInfoByKeyIdDeviceCapability), "获取设备能力位图(0x1C)");
    }

    /**
     * Request General Device Parameters
     */
    public static byte[] requestGeneralDeviceParams20() {
        return sendCustomOrder(SendData.getQueryAiGlassesGeneralDeviceParams(), "获取通用设备参数(0x20)");
    }

    /**
     * Request Home features
     */
    public static byte[] requestHomeFeatures24() {
        return sendCustomOrder(SendData.getQueryAiGlassesHomeFeatures(), "获取首页功能能力(0x24)");
    }

    /**
     * Request Capture Status
     */
    public static byte[] requestMediaCaptureStatus21() {
        return sendCustomOrder(SendData.getQueryAiGlassesMediaCaptureStatus(), "获取媒体采集状态(0x21)");
    }

    /**
     * Request Photo Post-Processing Capability
     */
    public static byte[] requestPhotoPostProcessingCapability1F() {
        return sendCustomOrder(SendData.getQueryAiGlassesPhotoPostProcessingCapability(), "获取照片导出后处理能力(0x1F)");
    }

    /**
     * Request ring App extension config
     */
    public static byte[] requestRingAppExtConfig1B() {
        // This reads the ring app extension config under setting key 0x1B.
        return sendCustomOrder(SendData.getSetInfoByKey(Profile.PBSmartBandCommandIdSetInfoByKeyId.PBSmartBandCommandIdSetInfoByKeyIdRingAppExt), "获取戒指App扩展配置(0x1B)");
    }

    /**
     * Request State Machine + Custom mapping
     */
    public static byte[] requestTouchMapping23() {
        return sendCustomOrder(SendData.getQueryAiGlassesTouchMapping(), "获取触控映射树(0x23)");
    }

    /**
     * reset watch
     */
    public static byte[] resetWatch() {
        return sendCustomOrder(SendData.getResetDevice(), "重置手环");
    }
    /**
     * Sync payment code: each string is sent as its length followed by its bytes
     *
     * @param originValue       Original payment code string
     * @param abbreviationValue Abbreviation payment code string
     */
    public static byte[] sendPaymentCode(String originValue, String abbreviationValue) {
        // The payload is laid out as length, bytes, length, bytes, in that order, and sent with
        // pay type 0x03. Each length is cast to short, so a string that encodes to 70000 bytes is
        // announced as 4464 while all 70000 bytes follow. For "abc" the first part is the two-byte
        // encoding of 3 and the second part is its three bytes.
        byte[][] parts = new byte[4][];
        byte[] originBytes = ConvertUtils.string2Bytes(originValue);
        // The length is taken from the converted bytes, not from the string's char count, so
        // multi-byte characters count by their encoded size.
        parts[0] = ByteUtil.shortToByte((short) originBytes.length);
        parts[1] = originBytes;
        byte[] abbreviationBytes = ConvertUtils.string2Bytes(abbreviationValue);
        parts[2] = ByteUtil.shortToByte((short) abbreviationBytes.length);
        parts[3] = abbreviationBytes;
        return sendCustomOrder(SendData.getPayValueBytes((byte) 0x03, NumberUtils.combineBytes(parts)), "同步收款码");
    }

    /**
     * Send APP session activation status SET command to the watch
     *
     * @param active true=active, false=inactive
     * @param reason activation reason
     * @return command bytes
     */
    public static byte[] setAiGlassesAppActive(boolean active, byte reason) {
        // The reason byte is concatenated as a signed value, so (byte) 0xFF appears in the log as
        // -1.
        return sendCustomOrder(SendData.getAiGlassesAppActiveSetting(active, reason),
                "App 会话激活态 SET 0x17: active=" + (active ? "1" : "0") + ", reason=" + reason);
    }

    /**
     * Set AI Glasses language.
     *
     * @param code language code
     */
    public static byte[] setAiGlassesLanguage(String code) {
        return sendCustomOrder(SendData.getAiGlassesLanguageSetting(code), "设置AI眼镜语言: " + code);
    }

    /**
     * SET 0x16: Notify AI Glasses of media capture control actions
     *
     * @param action 1=AI识图, 2=拍照, 3=录音, 4=录像, 5=拍图答题, 6=拍照翻译, 0=停止
     * @return command bytes
     */
    public static byte[] setAiGlassesMediaCapture(byte action) {

        // 将字节值转换为无符号整数（0-255）
        int value = action & 0xff;

        // The name only labels the log line. The original action byte is sent unchanged, so a
        // value outside 0-6 is still sent and logged in hex, for example (byte) 0x80 logs as
        // "0x80".
        String actionName;
        switch (value) {
            case 0:
                actionName = "停止";
                break;
            case 1:
                actionName = "AI识图";
                break;
            case 2:
                actionName = "拍照";
                break;
            case 3:
                actionName = "录音";
                break;
            case 4:
                actionName = "录像";
                break;
            case 5:
                actionName = "拍图答题";
                break;
            case 6:
                actionName = "拍照翻译";
                break;
            default:
                actionName = "0x" + Integer.toHexString(value);
                break;
        }

        // This builds the same command as setMediaCaptureAction16, which differs only by omitting
        // the action name from its log.
        return sendCustomOrder(SendData.getAiGlassesMediaCaptureSetting(action), "媒体采集 SET 0x16: " + actionName);
    }

    /**
     * Set AI Glasses recording quality.
     *
     * @param quality 0=高画质, 1=中画质, other=低画质
     * @return command bytes
     */
    public static byte[] setAiGlassesQuality(byte quality) {
        // This label only affects logging. Any value other than 0 or 1, such as 5 or -1, is logged
        // as low quality, while the raw byte is sent as given.
        String qualityDesc;
        if (quality == 0) {
            qualityDesc = "高画质";
        } else if (quality == 1) {
            qualityDesc = "中画质";
        } else {
            qualityDesc = "低画质";
        }
        return sendCustomOrder(SendData.getAiGlassesQualitySetting(quality), "设置AI眼镜画质: " + qualityDesc);
    }

    /**
     * Set AI Glasses recording resolution.
     *
     * @param width  分辨率宽度，如 1920
     * @param height 分辨率高度，如 1080
     * @return command bytes
     */
    public static byte[] setAiGlassesResolution(int width, int height) {
        return sendCustomOrder(SendData.getAiGlassesResolutionSetting(width, height), "设置AI眼镜分辨率: " + width + "x" + height);
    }

    /**
     * Set AI Glasses user login information.
     *
     * @param infoCode user info code
     * @return command bytes
     */
    public static byte[] setAiGlassesUserLoginInfo(long infoCode) {
        // infoCode is written to the log in decimal along with the command.
        return sendCustomOrder(SendData.getAiGlassesUserLoginInfo(infoCode), "设置AI眼镜用户登录信息: " + infoCode);
    }

    /**
     * Set AI voice priority setting on AI Glasses.
     *
     * @param useBluetoothPriority true=Bluetooth priority, false=WiFi priority
     * @return command bytes
     */
    public static byte[] setAiGlassesVoiceLinkPriority(boolean useBluetoothPriority) {
        return sendCustomOrder(SendData.getAiGlassesVoiceLinkPrioritySetting(useBluetoothPriority),
                "设置AI语音通话链路优先: " + (useBluetoothPriority ? "蓝牙" : "WiFi"));
    }

    /**
     * set the alarm clock data
     * <p>
     * 设置闹钟数据
     */
    public static byte[] setAlarms(List<Alarm> alarms) {
        return sendCustomOrder(SendData.getSetAlarmValue(alarms), "设置闹钟");
    }

    /**
     * set call remind switch
     */
    public static byte[] setCallRemindValue(MessageStatusEvent settings) {
        return sendCustomOrder(SendData.getSetCallRemindValue(settings), "设置马达开关");
    }

    /**
     * the setting of the watch is not disturbing mode
     */
    public static byte[] setDisturbMode(boolean is_open, int start_time, int end_time) {
        return sendCustomOrder(SendData.getDisturbSwitchValue(is_open, start_time, end_time),
                "设置务扰模式");
    }

    /**
     * set up drink reminder
     */
    public static byte[] setDrinkWarnValue(DrinkConfigEvent drinkEvent) {
        return sendCustomOrder(SendData.getDrinkWarnValue(drinkEvent), "设置喝水提醒");
    }

    /**
     * enter the foreground
     */
    public static byte[] setForegroundSwitch(boolean isOpen) {
        // "Foreground" is sent as the real-time step switch, so turning it off also sends the step
        // command with false.
        return sendCustomOrder(SendData.getTurnOnRealTimeStep(isOpen), "进入前台:" + isOpen);
    }

    /**
     * gesture control settings
     */
    public static byte[] setGestureControl(GestureControlConfigEvent gestureEvent) {
        return sendCustomOrder(SendData.getGestureControlValue(gestureEvent));
    }

    /**
     * set raise wrist to light the screen
     */
    public static byte[] setHandLight(boolean is_open, int start_time, int end_time) {


        return sendCustomOrder(SendData.getBrightScreenValue(is_open, start_time, end_time),
                "设置抬腕亮屏");
    }

    /**
     * set heartbeat timer value
     */
    public static byte[] setHeartTimerValue(short time) {
        return sendCustomOrder(SendData.getHeartTimerValue(time));
    }

    /**
     * set up imei
     */
    public static byte[] setImei(String code) {
        return sendCustomOrder(SendData.getImeiBytes(code));
    }

    /**
     * set language and print logs
     */
    public static byte[] setLanguage(LangEnm lang) {
        return sendCustomOrder(SendData.getSetLanguage(lang.getValue()), "设置语言");
    }

    /**
     * long sit reminder setting
     */
    public static byte[] setLongSitValue(boolean isOpen, int begin, int end, int times) {


        return sendCustomOrder(SendData.getSetLongSitValue(isOpen, begin, end, times),
                "设置用户个人信息");
    }

    /**
     * Send Media Capture SET command (0x16)
     * 用于控制拍照、录像等媒体采集功能
     *
     * @param action 媒体采集动作：0=停止, 1=AI识图, 2=拍照, 3=录音, 4=录像, 5=拍图答题, 6=拍照翻译
     * @return 命令字节数组
     */
    public static byte[] setMediaCaptureAction16(byte action) {
        // The command bytes match setAiGlassesMediaCapture for the same action. Only the log text
        // differs.
        return sendCustomOrder(SendData.getAiGlassesMediaCaptureSetting(action), "媒体采集 SET 0x16");
    }

    /**
     * Synchronized product code
     * <p>
     * 同步商品码
     *
     * @param type        byte
     * @param dataContent String
     */
    public static byte[] setPayQrCode(byte type, String dataContent) {
        return sendCustomOrder(SendData.getPayValue(type, dataContent));
    }

    /**
     * set SOS contact at the watch
     */
    public static byte[] setSOSContract(String phone) {
        return sendCustomOrder(SendData.getSOSContractValue(ConvertUtils.string2Bytes(phone)));
    }

    /**
     * set left/right hand
     */
    public static byte[] setSetHandSideValue(int hand) {
        return sendCustomOrder(SendData.getSetHandSideValue(hand), "设置左右手佩戴");
    }

    /**
     * set vibration
     */
    public static byte[] setSetShock(boolean isOpen) {
        // Only the second flag carries isOpen. The other three are always passed as false.
        return sendCustomOrder(SendData.getSetWatchRemindValue(false, isOpen, false, false), "设置马达开关");
    }

    /**
     * set sleep reminder
     */
    public static byte[] setSleepWarn(boolean is_open, byte[] days, short min) {
        // The days array is collapsed into a single number by NumberUtils.binaryToDecimal before
        // it is encoded with the switch and minutes.
        return sendCustomOrder(SendData.getSleepWarnValue(is_open, NumberUtils.binaryToDecimal(days), min));
    }

    /**
     * set the target stand time
     */
    public static byte[] setStandTime(byte time) {
        return sendCustomOrder(SendData.getSetStandTimeValue(time), "设置目标站立时间");
    }

    /**
     * set target calories
     */
    public static byte[] setTargetCalValue(short value) {
        return sendCustomOrder(SendData.getTargetCalValue(value), "设置目标卡路里");
    }

    /**
     * set sport target time
     */
    public static byte[] setTargetSportTime(short time) {
        return sendCustomOrder(SendData.getSetSportTimeValue(time), "设置目标运动时间");
    }

    /**
     * set target step
     */
    public static byte[] setTargetStep(int stepValue) {
        return sendCustomOrder(SendData.getSetStepValue(stepValue), "设置目标步数");
    }

    /**
     * set temperature unit
     */
    public static byte[] setTempUnite(byte unit) {
        // The single unit byte is wrapped in a one-element array, because getTempUniteValue takes
        // a byte array.
        return sendCustomOrder(SendData.getTempUniteValue(new byte[]{unit}), "同步温度单位");
    }

    /**
     * set user info at the watch
     */
    public static byte[] setUInfoValue(int genda, int age, int height, int weight, int steps) {
        return sendCustomOrder(SendData.getSetUinfoValue(genda, age, height, weight, steps),
                "设置用户个人信息");

    }

    /**
     * shutdown watch
     */
    public static byte[] shutdown() {
        return sendCustomOrder(SendData.getShutdownCmd());
    }

    /**
     * switch dial
     * <p>
     * 切换表盘
     */
    public static byte[] switchWatch(int dialListIndex) {
        return sendCustomOrder(SendData.getDialUpdateSwitchValue(dialListIndex), "切换表盘");

    }

    /**
     * sync emergency contact
     */
    public static byte[] synContract(String phone) {
        return sendCustomOrder(SendData.getSynContractValue(ConvertUtils.string2Bytes(phone)),
                "同步联系人");
    }

    /**
     * sync weather info
     * <p>
     * 同步天气信息
     *
     * @param weather WeatherModel
     * @param type    weather type
     */
    public static byte[] syncWeatherInfo(WeatherModel weather, int type) {
        // Weather goes through WeatherProxy, not through sendCustomOrder in this class.
        return WeatherProxy.syncWeatherInfo(weather, type);
    }

    /**
     * synchron time
     */
    public static byte[] synchronTime() {
        return sendCustomOrder(SendData.getSetTimesValue(), "设置系统时间");
    }

    /**
     * open sport mode to test blood oxygen
     */
    public static byte[] testBloodOxygen(boolean isOpen) {
        return sendCustomOrder(SendData.getSportMeasureSpoRecive(isOpen), "测试血氧");
    }

    /**
     * test blood pressure
     */
    public static byte[] testBloodPressure(boolean openDetect) {
        return sendCustomOrder(SendData.getSportMeasureBloodRecive(openDetect), "测试血压");
    }

    /**
     * electrocardiogram test
     */
    public static byte[] testECG(boolean openFlag) {
        return sendCustomOrder(SendData.getSportECGRecive(openFlag), "测试心电");
    }

    /**
     * open sport mode to test heart rate
     */
    public static byte[] testHeartRate(boolean isOpen) {
        return sendCustomOrder(SendData.getSportMeasureHeartRecive(isOpen), "测试心率:" + isOpen);
    }

    /**
     * unbinding watch
     */
    public static byte[] unbindWatch() {
        // Saved key values are cleared before the unbind command is queued. They are cleared even
        // when the watch is disconnected and the command is dropped.
        WatchSDKSPUtils.clearSaveKeyValues();
        return sendCustomOrder(SendData.getIsBingding(false), "解绑手环");
    }


}
