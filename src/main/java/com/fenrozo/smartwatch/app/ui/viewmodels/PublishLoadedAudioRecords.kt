/*
 * Publishes a freshly loaded list of device voice records as the view model's audio record list.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.ui.activities.debug.DeviceVoiceRecordItem

/**
 * [DebugAiGlassesViewModel.loadAudioRecords]：将加载到的 [DeviceVoiceRecordItem] 列表发布到
 * [DebugAiGlassesViewModel.audioRecords]。
 */
fun publishLoadedAudioRecords(viewModel: DebugAiGlassesViewModel, list: List<DeviceVoiceRecordItem>) {
    viewModel.audioRecords.value = list
}
