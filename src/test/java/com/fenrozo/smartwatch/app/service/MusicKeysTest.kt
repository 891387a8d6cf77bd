/*
 * Lists NotifyService in the enabled notification listeners setting, creates it with Robolectric,
 * and posts DeviceControlAppEvent on the default EventBus as the glasses would. The result is read
 * from the shadow AudioManager's dispatched media key events. Only ACTION_DOWN events are kept, so
 * each press counts once.
 */
package com.fenrozo.smartwatch.app.service

import android.app.Application
import android.content.Context
import android.media.AudioManager
import android.provider.Settings
import android.view.KeyEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.DeviceControlAppEnum
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.DeviceControlAppEvent
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The glasses' music keys, through NotifyService to MusicControl (its own test JVM: one app per process). */
@RunWith(RobolectricTestRunner::class)
class MusicKeysTest {
    /**
     * A getter, so each access returns the current test's application.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Test
    fun glassesMusicKeysGoToTheMediaKeysWhenNoSessionPlays() {
        // The entry has the form "package/class"; it is written before the service is created.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            "${app.packageName}/${NotifyService::class.java.name}")
        // The service is created here and stays alive for the rest of the test.
        Robolectric.buildService(NotifyService::class.java).create()
        EventBus.getDefault().post(DeviceControlAppEvent(DeviceControlAppEnum.SWITCH_DOWN))
        EventBus.getDefault().post(DeviceControlAppEvent(DeviceControlAppEnum.SWITCH_UP))
        val keys = shadowOf(app.getSystemService(Context.AUDIO_SERVICE) as AudioManager).dispatchedMediaKeyEvents
            .filter { it.action == KeyEvent.ACTION_DOWN }.map { it.keyCode }
        // SWITCH_DOWN maps to next and SWITCH_UP to previous, in the order they were posted.
        assertEquals(listOf(KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PREVIOUS), keys)
    }

    @Test
    fun glassesPauseKeyPausesPlayingMusicOnTheFirstPress() {
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            "${app.packageName}/${NotifyService::class.java.name}")
        val audio = shadowOf(app.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
        // Reports music as playing, so the pause key has something to pause.
        audio.setIsMusicActive(true)
        val service = Robolectric.buildService(NotifyService::class.java).create()
        EventBus.getDefault().post(DeviceControlAppEvent(DeviceControlAppEnum.SWITCH_PAUSE))
        // The service is destroyed after the post and before the keys are read.
        service.destroy()
        val keys = audio.dispatchedMediaKeyEvents.filter { it.action == KeyEvent.ACTION_DOWN }.map { it.keyCode }
        // Only the first key is checked: it must be a pause, not a play/pause toggle.
        assertEquals(KeyEvent.KEYCODE_MEDIA_PAUSE, keys.first())
    }
}
