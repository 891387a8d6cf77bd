/*
 * Debug view model whose only behavior is showing a short toast with the caller's message.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.smartwatch.app.base.viewmodel.BaseViewModel

class DebugMainViewModel : BaseViewModel() {
    
    fun showToast(message: String) {
        ToastUtils.showShort(message)
    }
}
