/*
 * Tests the client side of the live view. LiveVideoImageManager reassembles chunked video packets
 * into JPEG bitmaps. TcpClientManager, TcpLiveAudioManager and TcpSignalClientManager connect to a
 * GlassesLiveStream listening on localhost. LiveSignalProtocol parses the signal channel. Packets
 * are built by hand as a 16-byte little-endian outer header followed by a command payload. The
 * end-to-end test runs the main looper while it waits, so work posted there gets done, and
 * tearDown stops the stream after every test.
 */
package com.fenrozo.smartwatch.app.live

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.live.GlassesLiveStream

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveStreamTest {

    /**
     * Runs after every test, including those that never start the stream.
     */
    @After
    fun tearDown() = GlassesLiveStream.stop()

    /**
     * Polls done() until it is true or ms have passed, idling the paused main looper each round.
     * It never fails on timeout itself; the asserts that follow do.
     */
    private fun idleUntil(ms: Long, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10)
        }
    }

    @Test
    fun showsFramesAudioAndShutterFromTheGlassesStream() {
        Utils.init(ApplicationProvider.getApplicationContext<Application>())
        val stream = GlassesLiveStream.start()
        val frames = mutableListOf<Bitmap>()
        // The frame callback can run off the test thread, so frames is guarded both here and in
        // the wait condition.
        val images = LiveVideoImageManager { bmp, _ -> synchronized(frames) { frames += bmp } }
        val video = TcpClientManager(images)
        var pcmBytes = 0
        val audio = TcpLiveAudioManager { _, n -> pcmBytes += n }
        var shutters = 0
        val signal = TcpSignalClientManager()
        signal.setListeners(onShutterTriggered = { shutters++ })
        try {
            video.connect("127.0.0.1")
            audio.connect("127.0.0.1")
            signal.connect("127.0.0.1")
            // Waits for at least three frames and some audio before triggering the shutter.
            idleUntil(10_000) { synchronized(frames) { frames.size } >= 3 && pcmBytes > 0 }
            stream.triggerShutter()
            idleUntil(5_000) { shutters > 0 }
        } finally {
            // Disconnecting in finally closes the sockets even when waiting throws.
            video.disconnect(); audio.disconnect(); signal.disconnect()
        }
        assertTrue("frames: ${frames.size}", frames.size >= 3)
        assertEquals(0, images.droppedFrameCount)
        assertTrue(pcmBytes > 0)
        // One triggerShutter must give exactly one shutter callback.
        assertEquals(1, shutters)
    }

    /**
     * Builds one video chunk: a 16-byte outer header whose length field is 5 + data size, then
     * five single bytes (zero, frameId, eof flag, index, count) and the data. For example, 2 data
     * bytes give 23 bytes in all with a length field of 7. Each value is truncated to one byte.
     */
    private fun videoPacket(frameId: Int, index: Int, count: Int, eof: Int, data: ByteArray): ByteArray {
        val p = ByteBuffer.allocate(16 + 5 + data.size).order(ByteOrder.LITTLE_ENDIAN)
        p.putShort(0xF0D5.toShort()).putShort(0).putInt(0).putShort(1).putShort((5 + data.size).toShort()).putInt(0)
        p.put(0).put(frameId.toByte()).put(eof.toByte()).put(index.toByte()).put(count.toByte()).put(data)
        return p.array()
    }

    @Test
    fun reassemblesChunksAcrossReadsAndDropsIncompleteOrNonJpegFrames() {
        var decoded = 0
        val images = LiveVideoImageManager { _, _ -> decoded++ }
        val jpegHead = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 1, 2)
        // Frame 7 comes as chunks 1 and 2 of 2. The first starts with FF D8, the JPEG start
        // marker, and the second sets eof. Only completeness and the marker are counted as drops;
        // whether the bytes decode is not asserted.
        val whole = videoPacket(7, 1, 2, 0, jpegHead) + videoPacket(7, 2, 2, 1, byteArrayOf(3, 4))
        // garbage before the marker and a split in the middle of a header
        images.feedData(byteArrayOf(9, 9, 9) + whole.copyOfRange(0, 20))
        // The remainder completes the frame. This only yields no drop if the parser skipped the
        // three noise bytes and buffered the partial header.
        images.feedData(whole.copyOfRange(20, whole.size))
        assertEquals(0, images.droppedFrameCount)
        // end flag with a chunk missing: the frame is dropped
        images.feedData(videoPacket(8, 2, 2, 1, byteArrayOf(5)))
        // Frame 8 reaches eof with only chunk 2 of 2 present, so it counts as one drop.
        assertEquals(1, images.droppedFrameCount)
        // complete frame without the JPEG start marker
        images.feedData(videoPacket(9, 1, 1, 1, byteArrayOf(1, 2, 3)))
        // Frame 9 is complete but its data starts with 1 rather than FF D8, so the drop count
        // reaches 2.
        assertEquals(2, images.droppedFrameCount)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aShownFrameKeepsItsPictureWhenTheNextFrameArrives() {
        val frames = mutableListOf<Bitmap>()
        val images = LiveVideoImageManager { bmp, _ -> frames += bmp }
        // Encodes a 16x16 single-colour bitmap at JPEG quality 90.
        fun jpeg(color: Int): ByteArray {
            val picture = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
            return ByteArrayOutputStream().also { picture.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        }
        // two frames of the same size in a row, a red one and then a blue one
        images.feedData(videoPacket(1, 1, 1, 1, jpeg(Color.RED)))
        images.feedData(videoPacket(2, 1, 1, 1, jpeg(Color.BLUE)))
        assertEquals(2, frames.size)
        // The first bitmap must still be red after the blue frame is decoded, so a handed-out
        // bitmap is not overwritten by the next frame of equal size.
        assertTrue(Color.red(frames[0].getPixel(8, 8)) > 200 && Color.blue(frames[0].getPixel(8, 8)) < 50)
        assertTrue(Color.blue(frames[1].getPixel(8, 8)) > 200)
    }

    @Test
    fun signalStreamKeepsPartialFramesAndSkipsNoise() {
        // 25 bytes: the outer header, whose short at offset 8 (here 3) parseStream reports as the
        // sequence, with payload length 9, followed by a 9-byte command.
        val shutter = ByteBuffer.allocate(16 + 9).order(ByteOrder.LITTLE_ENDIAN)
            .putShort(0xF0D5.toShort()).putShort(0).putInt(5).putShort(3).putShort(9).putInt(0)
            .putInt(101).put(0).putShort(0).putShort(0).array()
        // Two noise bytes, then 20 of the 25 frame bytes: no event yet, and the rest starts at the
        // header's first byte, 0xD5 in little-endian order, so the noise was dropped and the
        // partial frame kept.
        val (none, rest) = LiveSignalProtocol.parseStream(byteArrayOf(1, 2) + shutter.copyOfRange(0, 20))
        assertTrue(none.isEmpty())
        assertEquals(0xD5.toByte(), rest[0])
        // Adding the last 5 bytes completes the frame: one shutter event with sequence 3 and
        // nothing left over.
        val (events, tail) = LiveSignalProtocol.parseStream(rest + shutter.copyOfRange(20, shutter.size))
        assertEquals(1, events.size)
        assertTrue(events[0].isShutterTrigger())
        assertEquals(3, events[0].sequence)
        assertEquals(0, tail.size)
        val keepAlive = LiveSignalProtocol.buildKeepAlivePacket(4)
        // A keep-alive is the two headers only, with no further payload.
        assertEquals(LiveSignalProtocol.OUTER_HEADER_SIZE + LiveSignalProtocol.CMD_HEADER_SIZE, keepAlive.size)
    }
}
