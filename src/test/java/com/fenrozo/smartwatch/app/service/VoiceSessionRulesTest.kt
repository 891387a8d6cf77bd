/*
 * Checks two voice-session rules on their own, under Robolectric with a plain Application. The
 * credential half round-trips one snapshot through encode and decode, then probes isUsable at the
 * edges of language, expiry, missing fields and age. The ack half wraps a recording TransportHook
 * in VoiceDialogStatusAckCoordinator and moves the main looper's clock with idleFor. Resends are
 * counted only as that clock moves, so each block clears the list and idles long enough for every
 * retry to have fired.
 */
package com.fenrozo.smartwatch.app.service

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.fenrozo.filetransfer.transport.TransportHook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The rules the voice session rests on: the saved credential's reuse and expiry, the dialog-status ack retries. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VoiceSessionRulesTest {
    /**
     * The credential holds a newline, so the round trip at 146 shows that a field containing the
     * separator survives encoding.
     */
    private val snapshot = AiVoiceCredentialSnapshot(
        userLang = "zh", credential = "cred\nwith newline", wsUrl = "wss://h/ws", workspaceId = "w", appId = "a",
        expiresAtEpochSeconds = 1_000, savedAtEpochSeconds = 100,
    )

    @Test
    fun savedCredentialIsReusedOnlyForItsLanguageUntilShortlyBeforeExpiry() {
        val restored = AiVoiceCredentialCache.decode(AiVoiceCredentialCache.encode(snapshot))
        assertEquals(snapshot, restored)
        // With expiry at 1000 the credential is usable up to 60 s before it: 939 passes, 940
        // fails; the language is matched after trimming " zh ".
        assertTrue(AiVoiceCredentialCache.isUsable(snapshot, " zh ", 939))
        assertFalse(AiVoiceCredentialCache.isUsable(snapshot, "zh", 940))
        assertFalse(AiVoiceCredentialCache.isUsable(snapshot, "en", 500))
        // An empty appId makes the snapshot unusable even though it is fresh and in the right
        // language.
        assertFalse(AiVoiceCredentialCache.isUsable(snapshot.copy(appId = ""), "zh", 500))
        val noExpiry = snapshot.copy(expiresAtEpochSeconds = null)
        // Without an expiry, age is counted from savedAt 100, and the limit is exclusive: 100 +
        // MAX − 1 passes, 100 + MAX fails.
        assertTrue(AiVoiceCredentialCache.isUsable(noExpiry, "zh", 100 + AiVoiceCredentialCache.MAX_AGE_WITHOUT_EXPIRY_SECONDS - 1))
        assertFalse(AiVoiceCredentialCache.isUsable(noExpiry, "zh", 100 + AiVoiceCredentialCache.MAX_AGE_WITHOUT_EXPIRY_SECONDS))
        // Malformed text decodes to null rather than throwing.
        assertNull(AiVoiceCredentialCache.decode("2\nx"))
        // The saved time sits on its own line as "100"; a non-number there also decodes to null.
        assertNull(AiVoiceCredentialCache.decode(AiVoiceCredentialCache.encode(snapshot).replace("\n100\n", "\nabc\n")))
    }

    private val dialogStatus = byteArrayOf(0xCD.toByte(), 0, 0, 0x26, 0x01, 0x02, 0, 0, 0x0A, 3)

    @Test
    fun dialogStatusIsResentUntilTheDeviceAcksAndNotWhileBusy() {
        val sent = mutableListOf<ByteArray>()
        val main = Handler(Looper.getMainLooper())
        // The coordinator is keyed by "AA:BB", yet the ack at 180 names "aa:bb", so the address
        // match ignores case.
        val coordinator = VoiceDialogStatusAckCoordinator("AA:BB", main, TransportHook { sent += it })
        val hook = coordinator.wrappedTransport()

        hook.send(byteArrayOf(1, 2, 3))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(1, sent.size) // other frames go out once

        sent.clear()
        hook.send(dialogStatus)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        // Two retries fit in 20 s at a 3 s spacing and no more follow, so retries are capped.
        assertEquals(3, sent.size) // first send + 2 retries at 3 s

        sent.clear()
        hook.send(dialogStatus)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The ack lands at 2 s, before the first retry is due at 3 s.
        coordinator.onDeviceAckSuccessFromEventBus("aa:bb")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        assertEquals(1, sent.size) // acked: no retry

        sent.clear()
        // Any busy reason, here "ftp", stops the retries; the first send still goes out.
        coordinator.setBusy("ftp", true)
        hook.send(dialogStatus)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals(1, sent.size) // busy: no retry
    }
}
