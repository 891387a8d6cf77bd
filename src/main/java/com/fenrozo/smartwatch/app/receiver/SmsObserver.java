/*
 * Forwards incoming SMS text to the watch as a push notification. On a change to any SMS URI other
 * than the raw table, onChange reads the first row of the inbox and turns it into "name:body"
 * text, using the contact name when one is found and the sender address otherwise. It then hands
 * that text to NotifyService under the "app.mms" tag, unless NoFastClickUtils reports the call as
 * too quick.
 */
package com.fenrozo.smartwatch.app.receiver;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.blankj.utilcode.util.Utils;
import com.fenrozo.smartwatch.app.logging.AppLog;
import com.fenrozo.smartwatch.app.service.NotifyService;
import com.fenrozo.smartwatch.app.utils.NoFastClickUtils;
import com.fenrozo.smartwatch.app.utils.NotifiUtils;

public class SmsObserver extends ContentObserver {

    private final String logTag = SmsObserver.class.getSimpleName();
    Context context;
    String lastSms;


    public SmsObserver(Handler handler, Context context) {
        super(handler);
        this.context = context;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onChange(boolean selfChange, Uri uri) {
        //每当有新短信到来时，使用我们获取短消息的方法
        super.onChange(selfChange, uri);
        AppLog.i(logTag, "=========uri:" + uri + ";selfChange:" + selfChange);
        // A null URI or a change on the raw table returns before any query, so only other SMS URIs
        // lead to an inbox read.
        if (null == uri || uri.toString().contains("content://sms/raw")) {
            return;
        }
        Cursor cursor = null;
        try {
            // There is no selection or sort order, so the row read below is whatever the provider
            // returns first.
            cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"), null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                String address = cursor.getString(cursor.getColumnIndex("address"));
                String body = cursor.getString(cursor.getColumnIndex("body"));
                String date = cursor.getString(cursor.getColumnIndex("date"));
                StringBuilder sb = new StringBuilder();


                sb.append("address=" + address);
                sb.append(", body=" + body);
                sb.append(", date=" + date);
                AppLog.i(logTag, "短信内容:" + sb+";disSecond:");
                // When no contact name is found the address is used, so sender "12345" with body
                // "hi" yields "12345:hi".
                String contactName = NotifiUtils.getContactName(Utils.getApp(), address);
                if (contactName == null) {
                    contactName = address;
                }

                String packName = "app.mms";
                if (body == null) {
                    body = "";
                }
                String mesage = contactName + ":" + body;

                if (mesage != null) {
                    // A message that arrives while isFastClick reports true is dropped and only
                    // logged.
                    if (!NoFastClickUtils.isFastClick()) {
                        AppLog.i(logTag, "发送短信到手环!");
                        // lastSms is updated before the instance check, so it also holds messages
                        // that were not pushed because the service was absent.
                        lastSms=mesage;
                        if (null != NotifyService.Companion.getInstance()) {
                            NotifyService.sendNotifyPush(packName, mesage, 0);
                        }
                    } else {
                        AppLog.i(logTag, "短信发送过快!");
                    }
                }

                cursor.close();
            }
        } catch (SecurityException e) {
            AppLog.e(logTag, "获取短信权限失败",e);
        } catch (Exception e) {
            AppLog.file(logTag, "获取短信出现异常:" + e.toString());
            e.printStackTrace();
        } finally {
            // This closes the cursor when an exception skipped the close in the try block.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
}
