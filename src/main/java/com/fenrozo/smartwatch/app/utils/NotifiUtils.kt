/*
 * Finds a caller's display name by running a PhoneLookup query for the phone number.
 */
package com.fenrozo.smartwatch.app.utils

import android.content.Context
import android.net.Uri
import android.provider.ContactsContract
import kotlin.jvm.JvmStatic

object NotifiUtils {
    /** 按号码查通讯录中的联系人名称；查不到或无权限时返回 null。 */
    @JvmStatic
    fun getContactName(context: Context, phoneNumber: String?): String? {
        if (phoneNumber.isNullOrEmpty()) return null
        // The number is URI-encoded so characters such as + or # stay inside one path segment.
        val uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber))
        return try {
            context.contentResolver.query(uri, arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(0) else null
            }
        } catch (e: SecurityException) {
            // Without the contacts permission the query throws SecurityException, which is
            // reported as no name.
            null
        }
    }
}
