/*
 * Receives Qiniu's completion callback for an avatar upload and reports the outcome to
 * MineProfileViewModel. On success it joins the domain and upload key into the image URL and
 * passes it to updateAvatar. On failure it posts a localized toast and logs the error.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.utils.UIHelper
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.UpCompletionHandler

import org.json.JSONObject

class UploadToQiNiuHandler(
    private val domain: String,
    private val model: MineProfileViewModel,
) : UpCompletionHandler {
    override fun complete(key: String?, info: ResponseInfo?, response: JSONObject?) {
        // A null info counts as failure.
        if (info?.isOK == true) {
            // A domain d and key k become d/k, and a null key appears as the text null.
            val imageUrl = "$domain/$key"
            model.updateAvatar(imageUrl)
            model.logD("uploadToQiNiu", "头像上传成功: $imageUrl")
        } else {
            // postValue can be called from any thread, so this works whichever thread delivers the
            // callback.
            model._showToast.postValue(UIHelper.getString(R.string.upload_avatar_failed))
            model.logE("uploadToQiNiu", "头像上传失败: ${info?.error}")
        }
    }

}
