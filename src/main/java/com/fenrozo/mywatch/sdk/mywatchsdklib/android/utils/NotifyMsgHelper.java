/*
 * Turns a phone notification into a watch push frame and sends it. The notification type picks a
 * fixed header: two bytes of call state for a call, or three bytes whose first byte identifies the
 * app. The content is trimmed, UTF-8 encoded and appended to that header, wrapped by SendData and
 * handed to SDKCmdManager. The static sendVal holds the hex form of the last frame sent, so a
 * byte-identical frame sent again within 20 seconds is skipped. An empty array comes back whenever
 * nothing is sent; otherwise the caller gets what sendCustomOrder returns.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.utils;

import android.util.Log;

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.Constant;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.ByteUtil;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.SendData;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.NotifyMsgTypeEnm;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.sdk.SDKCmdManager;

import java.io.UnsupportedEncodingException;

/**
 * @desc: 推送助手
 */
public class NotifyMsgHelper {
    private static String TAG = NotifyMsgHelper.class.getSimpleName();
    /**
     * Stores the hex string of the last frame sent, or "" when no frame is being held. The delayed
     * task in sendNotifyPush resets it to "".
     */
    private static String sendVal = "";

    /**
     * 支持中英文截取
     *
     * @param str
     * @param budget
     * @return
     */
    public static String getSubString(String str, int budget) {
        // The budget is not a character count. A char whose default-charset encoding is longer
        // than one byte costs 2, any other char costs 1, and a char that would overdraw the budget
        // is left out. Budget 3 over "a" plus two Chinese chars keeps "a" and one Chinese char. A
        // null str throws.
        char ch;
        char[] chars = str.toCharArray();
        StringBuilder sb = new StringBuilder(budget);
        for (int i = 0; i < chars.length; i++) {
            if (budget > 0) {
                ch = chars[i];
                String charText = String.valueOf(ch);
                // getBytes() here uses the platform default charset, so it only decides whether a
                // char is wide. A wide char still costs 2 even when UTF-8 encodes it as 3 bytes.
                byte[] charBytes = charText.getBytes();
                if (charBytes.length > 1) {
                    budget--;
                    budget--;
                    // With 1 left, a wide char drops below zero and ends the scan, so narrow chars
                    // after it are also dropped even though they would fit.
                    if (budget < 0) {
                        break;
                    }
                } else {
                    budget--;
                }
                sb.append(ch);
            } else {
                // Budget 0 stops the scan, so the result holds at most the original budget in
                // chars.
                break;
            }
        }
        return sb.toString();
    }

    /**
     * @param notificationResultEnm 枚举
     * @param content               内容
     * @param status                0:来电挂断，1:来电接通 2:通话中
     */
    public static byte[] sendNotifyPush(NotifyMsgTypeEnm notificationResultEnm, String content, int status) {

        byte[] packetBytes = null;
        byte[] commBytes;
        byte[] dataBytes = null;
        // This stays 0 for CALL, and each listed app type sets it to 1.
        // SendData.getSendPushRemindValue receives it along with the frame.
        int notifPkgNameType = 0;

        switch (notificationResultEnm) {

            case CALL:

                // A status other than 0, 1 or 2 leaves packetBytes null, so the call is dropped by
                // the check after the switch.
                if (status == 1) {
                    //来电接通
                    packetBytes = new byte[]{(byte) 0x01, (byte) 0x00};
                } else if (status == 2) {
                    //通话中
                    packetBytes = new byte[]{(byte) 0x02, (byte) 0x00};
                } else if (status == 0) {
                    //挂断电话
                    packetBytes = new byte[]{(byte) 0x00, (byte) 0x00};
                }

                Log2Utils.logDebug(TAG, "电话信息!");
                break;

            case MMS:
                notifPkgNameType = 1;
                packetBytes = new byte[]{(byte) 0x01, (byte) 0x00, (byte) 0x00};
                Log2Utils.logDebug(TAG, "正在发送短信!");

                break;
            case FACEBOOK:
                notifPkgNameType = 1;
                packetBytes = new byte[]{(byte) 0x04, (byte) 0x00, (byte) 0x00};
                Log2Utils.logDebug(TAG, "FaceBook!");
                break;
            case TWITTER:
                notifPkgNameType = 1;
                packetBytes = new byte[]{(byte) 0x05, (byte) 0x00, (byte) 0x00};
                Log2Utils.logDebug(TAG, "Twitter!");
                break;
            case SKYPE:
                notifPkgNameType = 1;
                packetBytes = new byte[]{(byte) 0x06, (byte) 0x00, (byte) 0x00};
                Log2Utils.logDebug(TAG, "Skype!");
                break;
            case LINE:
                notifPkgNameType = 1;
                packetBytes = new byte[]{(byte) 0x07, (byte) 0x00, (byte) 0x00};
                Log2Utils.logDebug(TAG, "Line!");
                break;
            case WATSAPP:
                notifPkgNameType = 1;
                packetBytes = new byte[]{(byte) 0x08, (byte) 0x00, (byte) 0x00};
                Log2Utils.logDebug(TAG, "Watsapp!");
                break;
            case QQ:
                notifPkgNameType = 1;
                packetBytes = new byte[]{(byte) 0x02, (byte) 0x00, (byte) 0x00};
                Log2Utils.logDebug(TAG, "QQ信息!");
                break;
            case KAKAOTALK:
                notifPkgNameType = 1;
                packetBytes = new byte[]{(byte) 0x09, (byte) 0x00, (byte) 0x00};
                Log2Utils.logDebug(TAG, "KakaoTalkState!");
                break;
            case WeChat:
                notifPkgNameType = 1;
                packetBytes = new byte[]{(byte) 0x03, (byte) 0x00, (byte) 0x00};
                Log2Utils.logDebug(TAG, "微信信息!");
                break;
            case INSTAGRAM:
                notifPkgNameType = 1;
                packetBytes = new byte[]{(byte) 0x10, (byte) 0x00, (byte) 0x00};
                Log2Utils.logDebug(TAG, "INSTAGRAM!");
                break;
            case LINKEDIN:
                notifPkgNameType = 1;
                packetBytes = new byte[]{(byte) 0x11, (byte) 0x00, (byte) 0x00};
                Log.i(TAG, "LINKEDIN!");
                break;
            default:
                break;
        }
        // This also catches types the switch does not list, because they fall to default with
        // packetBytes still null.
        if (packetBytes == null || packetBytes.length <= 0) {
            return new byte[0];
        }

        // This check also covers calls, so a call event with empty content is never sent.
        if (content == null || content.isEmpty()) {
            return new byte[0];
        }
        // Budget 300 allows up to 300 narrow chars or 150 wide ones. After UTF-8 encoding, 150
        // Chinese chars take 450 bytes.
        content = getSubString(content, 300);
        Log2Utils.logDebug("NotifyService", "开关状态 --ID : 内容：" + content + "--包名：" + notificationResultEnm.getPkgName());
        try {
            // Every Java platform must support UTF-8, so dataBytes is set here before it is used
            // below.
            dataBytes = content.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The frame is header then text. For example, WeChat with "hi" gives 5 bytes: 03 00 00 68
        // 69.
        commBytes = new byte[packetBytes.length + dataBytes.length];
        //拼接最后的命令
        System.arraycopy(packetBytes, 0, commBytes, 0, packetBytes.length);
        System.arraycopy(dataBytes, 0, commBytes, packetBytes.length, dataBytes.length);

        // When not connected, sendVal is left unchanged, so the same content can be pushed once a
        // connection exists.
        if (SDKCmdManager.isConnected()) {
            byte[] sendValue = SendData.getSendPushRemindValue(notifPkgNameType, commBytes);

            // 转为十六进制字符串，用于20秒内去重
            String syncValue = ByteUtil.bytesToHexString(sendValue);

            // Comparing the full wrapped frame means a match needs the same type, status header
            // and trimmed text as the last send.
            if (sendVal.equals(syncValue) || sendVal == syncValue) {
                Log2Utils.logDebug("NotifyService", "20秒内状态栏收到重复内容---不推送");
                return new byte[0];
            } else {
                sendVal = syncValue;
                // Each send schedules a clear of sendVal 20000 ms (20 s) later, unless a newer
                // send has replaced it, so an identical frame is accepted again once that time passes.
                Constant.mHandler.postDelayed(() -> {
                    if (sendVal == syncValue) {
                        sendVal = "";
                    }
                }, 20000);
            }
            // sendVal is stored before this call, so identical content is held back for 20 s
            // whatever this call returns.
            return SDKCmdManager.sendCustomOrder(sendValue, "发送(" + notificationResultEnm.getPkgName() + ")推送命令");
        } else {
            return new byte[0];
        }
    }
}
