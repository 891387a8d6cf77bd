/*
 * Dialog listener whose confirm builds the find-me value switched off and writes it through the
 * home fragment's view model; cancel does nothing, and the write result is ignored.
 */
package com.fenrozo.smartwatch.app.ui.fragments

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.SendData
import com.fenrozo.smartwatch.app.utils.DialogHelper

internal class FindMeStopListener(
    private val fragment: HomeDeterminationFragment
) : DialogHelper.OnDialogActionListener {
    override fun onConfirm() {
        val data = SendData.getSetFindMeValue(false)
        fragment.mViewModel.writeData(data, description = "停止寻找眼镜") { ok, msg ->
            // 写入完成回调
        }
    }

    override fun onCancel() {
        // 取消时什么都不做
    }
}
