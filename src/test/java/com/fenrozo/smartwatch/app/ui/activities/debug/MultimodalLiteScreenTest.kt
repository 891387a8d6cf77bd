/*
 * Runs DebugMultimodalLiteActivity end to end with Robolectric's media codec shadows standing in
 * for the phone's encoder. An Opus encoder is registered and configured to copy each input buffer
 * to output. DashScopeScreens supplies the microphone and the token, and one button starts and
 * stops the session. Every text set on the responding hint is collected, so an answer shown only
 * briefly is still seen.
 */
package com.fenrozo.smartwatch.app.ui.activities.debug

import android.media.MediaFormat
import androidx.core.widget.doAfterTextChanged
import com.fenrozo.smartwatch.app.TestJobs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList

/** The multimodal lite debug screen: the microphone's speech, Opus-encoded, is heard, answered, shown and spoken. */
@RunWith(RobolectricTestRunner::class)
class MultimodalLiteScreenTest {
    @Test
    fun speechIsAnsweredShownAndSpoken() {
        // Must run before the activity is built, since gated screens finish at once without the
        // gate.
        DashScopeScreens.behindTheGate()
        // The phone's Opus encoder (a hardware codec): Robolectric's codec, each buffer passed on as it comes.
        val opus = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_OPUS, 16000, 1)
        // Listing the codec lets lookups for an Opus encoder find one; the addEncoder call below
        // then gives it behaviour.
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName("c2.test.opus.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(opus).setIsEncoder(true).build())
                .build(),
        )
        // CodecConfig(8192, 8192) sets the input and output buffer sizes, and the lambda copies
        // each input buffer straight into the output.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_OPUS, ShadowMediaCodec.CodecConfig(8192, 8192) { input, output -> output.put(input) })
        DashScopeScreens.microphone(1.0, thenMute = true)
        val b = Robolectric.buildActivity(DebugMultimodalLiteActivity::class.java).setup().get().mBinding
        DashScopeScreens.token(b.tvApiStatus)
        // A CopyOnWriteArrayList lets the waits read the hints while the text listener keeps
        // appending to it.
        val hints = java.util.concurrent.CopyOnWriteArrayList<String>()
        b.tvRespondingHint.doAfterTextChanged { hints += it.toString() }
        b.btnToggleSession.performClick()
        assertEquals("停止对话", b.btnToggleSession.text)
        TestJobs.waitFor("speech heard", 40) { b.tvFinalLog.text.startsWith("Speech of ") }
        // The answer is expected as "You said: " followed by the final log text, and it is looked
        // for among every hint ever set.
        TestJobs.waitFor("answer shown") { "You said: " + b.tvFinalLog.text in hints }
        // Waits up to 30 for DashScopeScreens' spoken counter to pass 16000.
        TestJobs.waitFor("answer spoken", 30) { DashScopeScreens.spoken.get() > 16000 }
        b.btnToggleSession.performClick()
        assertEquals("开始对话", b.btnToggleSession.text)
    }
}
