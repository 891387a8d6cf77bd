/*
 * Replaces the view model's audio record list with the given list when records are cleared.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.ui.activities.debug.DeviceVoiceRecordItem

/**
 * [DebugAiGlassesViewModel.clearAudioRecords]：将给定列表写入 [DebugAiGlassesViewModel.audioRecords]。
 */
fun publishClearedAudioRecords(viewModel: DebugAiGlassesViewModel, list: List<DeviceVoiceRecordItem>) {
    viewModel.audioRecords.value = list
}
