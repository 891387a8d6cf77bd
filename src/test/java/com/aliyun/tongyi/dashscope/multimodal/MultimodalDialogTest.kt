/*
 * Tests MultimodalDialog in two ways. The first test holds a full dialog against the service that
 * setUp starts through StandIns.startCloudAi: audio in, a recognised question, a text reply with
 * synthesized speech, then a text request, stop and destroy. The second test skips the network and
 * feeds JSON strings straight into ConnectionImpl to check how service events become state and
 * error callbacks. The shared callback object records into thread-safe lists and latches, so the
 * test thread can wait on callbacks that may arrive on other threads.
 */
package com.aliyun.tongyi.dashscope.multimodal

import android.app.Application
import com.aliyun.tongyi.dashscope.multimodal.params.MultiModalRequestParam
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.StandIns
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The multimodal dialog as DeviceMultimodalVoiceAssistant drives it, against the cloud AI stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MultimodalDialogTest {
    private val events = CopyOnWriteArrayList<String>()
    private val states = CopyOnWriteArrayList<State.DialogState>()
    /**
     * Running total of synthesized audio bytes across all chunks.
     */
    private var speechBytes = 0
    /**
     * A var, because it is replaced with a fresh latch before the second request once the first
     * has reached zero.
     */
    private var responded = CountDownLatch(1)
    private val started = CountDownLatch(1)
    private val stopped = CountDownLatch(1)
    private var reply = ""
    private var errorCode = 0

    private val callback = object : IDialogCallback {
        // Records only whether a dialog id was given, not the id itself.
        override fun onStarted(dialogId: String) { events += "started:${dialogId.isNotEmpty()}"; started.countDown() }
        override fun onConnected() { events += "connected" }
        override fun onClosed(closeCode: Int, reason: String) { events += "closed" }
        override fun onRequestAccepted() { events += "accepted" }
        override fun onRespondingStarted() { events += "respondingStarted" }
        override fun onRespondingContent(output: Map<String, Any>) {}
        // toString on a missing "text" key yields "null" rather than throwing, so a missing field
        // shows up as a failed comparison.
        override fun onRespondingEnded(output: Map<String, Any>) { reply = output["text"].toString(); responded.countDown() }
        override fun onSynthesizedSpeech(bytes: ByteArray) { speechBytes += bytes.size }
        override fun onSpeechStarted() { events += "speechStarted" }
        override fun onSpeechContent(output: Map<String, Any>) { events += "heard:${output["text"]}" }
        override fun onSpeechEnded() { events += "speechEnded" }
        override fun onSpeechTimeout(timeout: Long) {}
        // Keeps every state change in order; the duplex test checks only the first three.
        override fun onConvStateChangedCallback(state: State.DialogState) { states += state }
        override fun onStopped() { events += "stopped"; stopped.countDown() }
        override fun onErrorReceived(errorCode: Int, errorMessage: String) { this@MultimodalDialogTest.errorCode = errorCode }
    }

    @Before
    fun setUp() {
        StandIns.startCloudAi(RuntimeEnvironment.getApplication())
    }

    private fun param() = MultiModalRequestParam.builder()
        .upStream(MultiModalRequestParam.UpStream.builder().mode(Constant.DialogMode.DUPLEX.value).type("AudioOnly").audioFormat("raw-opus").build())
        .downStream(MultiModalRequestParam.DownStream.builder().voice("longxiaochun_v2").sampleRate(16000).audioFormat("pcm").build())
        .build()

    @Test
    fun spokenQuestionIsAnsweredAndSpokenBack() {
        val dialog = MultimodalDialog(RuntimeEnvironment.getApplication(), "", "ws", "app", Constant.DialogMode.DUPLEX)
        dialog.createConversation(param(), callback)
        dialog.sendAudioData(ByteArray(40)) // before the start is confirmed: dropped
        dialog.start("key", "")
        assertTrue(started.await(10, TimeUnit.SECONDS))
        Thread.sleep(300)
        // 25 frames of 20 ms are 500 ms of audio, which is what the expected "Speech of 0.5
        // seconds" transcript reflects.
        repeat(25) { dialog.sendAudioData(ByteArray(40) { 0x78 }) } // 25 Opus frames of 20 ms
        assertTrue(responded.await(10, TimeUnit.SECONDS))
        assertTrue(events.toString(), events.contains("heard:Speech of 0.5 seconds"))
        assertEquals("You said: Speech of 0.5 seconds", reply)
        assertTrue(speechBytes > 16000)
        // take(3) leaves any later state changes unchecked.
        assertEquals(listOf(State.DialogState.LISTENING, State.DialogState.THINKING, State.DialogState.RESPONDING), states.take(3))
        assertTrue(dialog.currentDialogId.isNotEmpty())

        responded = CountDownLatch(1)
        dialog.requestToRespond("prompt", "what time is it", null)
        assertTrue(responded.await(10, TimeUnit.SECONDS))
        assertEquals("You said: what time is it", reply)

        dialog.stop()
        assertTrue(stopped.await(10, TimeUnit.SECONDS))
        dialog.destroy()
    }

    @Test
    fun serviceEventsMapToCallbacks() {
        // This dialog is never started; ConnectionImpl is built on it directly, so only message
        // parsing is exercised.
        val dialog = MultimodalDialog(RuntimeEnvironment.getApplication(), "", "ws", "app", Constant.DialogMode.TAP2TALK)
        val conn = ConnectionImpl(dialog, callback)
        conn.onMessage("""{"header":{"event":"result-generated"},"payload":{"output":{"event":"DialogStateChanged","state":"Thinking"}}}""")
        // An unknown state name produces no state callback, which is why states holds only
        // THINKING afterwards.
        conn.onMessage("""{"header":{"event":"result-generated"},"payload":{"output":{"event":"DialogStateChanged","state":"NoSuchState"}}}""")
        // A named error code such as InvalidApiKey maps to a gateway error constant.
        conn.onMessage("""{"header":{"event":"task-failed","error_code":"InvalidApiKey","error_message":"bad key"}}""")
        assertEquals(listOf(State.DialogState.THINKING), states)
        assertEquals(Constant.TYErrorKey.Gateway.ERROR_UNAUTHORIZED_USER, errorCode)
        // A numeric error code maps to a voice chat error constant.
        conn.onMessage("""{"header":{"event":"task-failed","error_code":"40020000","error_message":"green net"}}""")
        assertEquals(Constant.TYErrorKey.VoiceChat.ERROR_CODE_GREEN_NET_FAILED, errorCode)
        // A non-JSON message must not throw; the test only needs to reach destroy.
        conn.onMessage("not json")
        dialog.destroy()
    }
}
