/*
 * Tracks whether the long-press-3S UI should be shown, keeping a LiveData value and the device
 * preferences in step. The cached preference is loaded at construction. Device config events,
 * whether pushed to onMessageEvent or returned for queryDeviceConfigInfo, then update the stored
 * preferences and the LiveData.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import androidx.lifecycle.MutableLiveData
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.SendData
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesDeviceConfigEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BaseEvent
import com.fenrozo.smartwatch.app.base.viewmodel.AiGlassesBaseViewModel
import com.fenrozo.smartwatch.app.sp.CurrentDevicePreferenceHelper
import com.fenrozo.smartwatch.bluetoothlib.DataSendPriority

class ButtonGestureViewModel : AiGlassesBaseViewModel() {

    val longPress3SUIVisible = MutableLiveData<Boolean?>()


    init {
        loadCachedDeviceConfig()
    }


    /** 从 SharedPreferences 缓存加载设备配置 */
    private fun loadCachedDeviceConfig() {
        val cachedLongPressUiVisible = CurrentDevicePreferenceHelper.getLongPress3SUIVisible()
        longPress3SUIVisible.value = cachedLongPressUiVisible
    }


    override fun onMessageEvent(event: BaseEvent?) {
        // The base handler runs first, and config events are saved to preferences before the UI
        // value changes.
        super.onMessageEvent(event)
        if (event is AIGlassesDeviceConfigEvent) {
            CurrentDevicePreferenceHelper.apply {
                setLongPress3SUIVisible(event.longPress3SUIVisible)
                setUseBluetoothForTransfer(event.useBluetoothForTransfer)
                // Only this pushed path stores the voice link priority flag; the query response
                // below leaves it unchanged.
                setVoiceLinkPrioritySettingVisible(event.voiceLinkPrioritySettingVisible)

            }
            // postValue is used because LiveData allows postValue from any thread, while assigning
            // value requires the main thread.
            longPress3SUIVisible.postValue(event.longPress3SUIVisible)
        }
    }

    fun queryDeviceConfigInfo() {
        writeDataWithEvent(SendData.getQueryAiGlassesDeviceConfigInfo(),
            AIGlassesDeviceConfigEvent::class.java,
            10000,
            2,
            1000,
            DataSendPriority.NORMAL,
            null,
            { event->
                CurrentDevicePreferenceHelper.apply {
                    setLongPress3SUIVisible(event.longPress3SUIVisible)
                    setUseBluetoothForTransfer(event.useBluetoothForTransfer)
                }
                longPress3SUIVisible.value = event.longPress3SUIVisible

            },
            {
                // Both later callbacks set the value to visible only when no value exists yet, so
                // a cached or earlier received value is kept.
                if (longPress3SUIVisible.value == null) {
                    longPress3SUIVisible.value = true
                }
            },
            {
                if (longPress3SUIVisible.value == null) {
                    longPress3SUIVisible.value = true
                }
            },
            null)

    }


}
