/*
 * Listens for phone call state changes and pushes each one to the watch through NotifyService. The
 * state is mapped to a code (0 for idle, 1 for ringing, 2 for off-hook), and queryNameByNum looks
 * up a contact name for the number. That lookup matches the raw number and two formatted variants
 * built by formatNumber. The push text is "name/number", or "/number" when no single contact
 * matches.
 */
package com.fenrozo.smartwatch.app.service;

import android.Manifest;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.StringUtils;
import com.fenrozo.smartwatch.app.application.AiGadgetsApp;
import com.fenrozo.smartwatch.app.logging.AppLog;

public class CallService extends PhoneStateListener {
    private final String logTag = "CallService";
    /**
     * Holds 1 or 2 for the last ringing or off-hook state and resets to -1 on unknown states,
     * while idle leaves it unchanged.
     */
    int callState = -1;

    @Override
    public void onCallStateChanged(int state, String phoneNum) {
        super.onCallStateChanged(state, phoneNum);
        // This stays -1 for unknown states, which blocks the push below.
        int tcall = -1;
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE://静止状态
                tcall = 0;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK://接通状态
                tcall = 2;
                callState = 2;
                break;
            case TelephonyManager.CALL_STATE_RINGING://响铃状态
                tcall = 1;
                callState = 1;
                break;
            default:
                callState = -1;
                break;
        }
        // The contact lookup runs on every state change, including idle.
        String contact = queryNameByNum(phoneNum);
        String message = null;
        if (null == contact || StringUtils.isEmpty(contact)) {
            message = phoneNum;
        } else {
            message = contact;
        }


        if (tcall >= 0 && !StringUtils.isEmpty(message)) {
            // Contact "Ann" with number "5551234" gives "Ann/5551234", and no contact gives
            // "/5551234".
            String pushMessage = (StringUtils.isTrimEmpty(contact) ? "" : contact) + "/" + phoneNum;
            pushMessage = pushMessage.trim();
            NotifyService.sendNotifyPush("com.android.incallui_deldel", pushMessage, tcall);
            AppLog.i(logTag, "发送通话状态");
        }

        AiGadgetsApp.logDebug("CallService", "电话监听收到--ID : 内容：" + message + "--包名：com.android.incallui_deldel--号码--" + phoneNum + "---t_call---" + tcall);
    }


    public String queryNameByNum(String phoneNum) {

        String contactInfo = null;
        try {

            // Without READ_CONTACTS, or with an empty number, this returns null, while an
            // exception in these checks is only printed and the lookup continues.
            if (!PermissionUtils.isGranted(Manifest.permission.READ_CONTACTS)) {
                return contactInfo;
            }
            if (null == phoneNum || StringUtils.isEmpty(phoneNum)) {
                return contactInfo;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // "13812345678" becomes "138-12345678" at i=3, then "138-1234-5678" at i=8, and the loop
        // ends at length 13, so the space variant is "138 1234 5678".
        String tel1 = formatNumber(phoneNum, 3, 4, '-');
        String tel2 = formatNumber(phoneNum, 3, 4, ' ');

        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
        String selection = ContactsContract.CommonDataKinds.Phone.NUMBER + "=? or " +
                ContactsContract.CommonDataKinds.Phone.NUMBER + "=? or " +
                ContactsContract.CommonDataKinds.Phone.NUMBER + "=?";
        String[] selectionArgs = {phoneNum, tel1, tel2};
        Cursor cursor = AiGadgetsApp.getContext().getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection,
                selection,
                selectionArgs, null);
        if (cursor == null) {
            return null;
        }
//记得要把cursor关闭掉
        int count = cursor.getCount();
        // When more than one contact matches, the result is null, so the caller shows the bare
        // number.
        if (count > 1) {
            cursor.close();
            return null;
        }
        if (cursor != null && cursor.moveToFirst()) {
            String name = cursor.getString(
                    cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

            contactInfo = name;
        }
        if (cursor != null)
            cursor.close();
        return contactInfo;
    }

    // Inserts the separator after the first firstLen digits and then after every lastLen digits,
    // removing separators found elsewhere
    private String formatNumber(String mobile, int firstLen, int lastLen, char hidenChar) {
        int count = 0;
        StringBuilder sb = new StringBuilder(mobile);
        for (int i = 0; i < sb.length(); i++) {
            // Separators belong at firstLen + count*(lastLen+1), where the added count accounts
            // for the separators already inserted.
            if (i == count * lastLen + firstLen + count) {
                if (hidenChar != sb.charAt(i)) {
                    sb.insert(i, hidenChar);
                }
                count += 1;
            } else {
                if (hidenChar == sb.charAt(i)) {
                    sb.deleteCharAt(i);
                    // A separator in the wrong place is removed and the scan restarts at index 0
                    // with count reset, because the loop increment turns -1 into 0.
                    i = -1;
                    count = 0;
                }
            }
        }
        return sb.toString();
    }
}
