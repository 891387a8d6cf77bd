/*
 * Decodes H.264 Annex B buffers into Bitmaps on one worker thread and hands each to the callback
 * on the main thread. decodeFrame queues a buffer. processFrame splits it into NAL units, caches
 * any changed SPS or PPS, rebuilds the MediaCodec from them and drops buffers until one holds an
 * IDR slice. feedAndDrain then queues the whole buffer and drains every ready output image through
 * NV21 and JPEG into a Bitmap. The codec, cached parameter sets, needIdr and the timestamp are
 * changed only by tasks on decodeExecutor, so reset and release run after frames already queued.
 */
package com.fenrozo.smartwatch.app.live

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.media.Image
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import com.fenrozo.smartwatch.app.logging.AppLog
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class H264MediaCodecDecoder(
    private var onFrameDecoded: ((bitmap: Bitmap, isCapture: Boolean) -> Unit)? = null
) {
    private var codec: MediaCodec? = null
    private var sps: ByteArray? = null
    private var pps: ByteArray? = null
    private var initialized = false
    /**
     * Advanced by 40000 µs for every buffer queued to the codec, giving frames 40 ms spacing;
     * resetInternal returns it to 0.
     */
    private var presentationTimeUs = 0L
    /**
     * One thread runs every frame and reset task in submission order, so the codec is never used
     * by two threads at once.
     */
    private val decodeExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    
    private val scope = CoroutineScope(Dispatchers.Main)

    // 记录是否需要等待 IDR 帧（关键帧）
    @Volatile private var needIdr = true

    /**
     * Offsets index the buffer given to splitNalUnits: startOffset is where the start code begins,
     * payloadOffset is the NAL header byte right after it, and endOffset is exclusive, at the next
     * start code or the buffer end.
     */
    data class NalUnit(
        val type: Int,
        val startOffset: Int,
        val payloadOffset: Int,
        val endOffset: Int
    )

    /**
     * 将包含多个 NALU 的 H.264 字节流进行切割
     */
    private fun splitNalUnits(data: ByteArray): List<NalUnit> {
        /**
         * Each start code closes the unit begun by the previous one. Example: 00 00 00 01 67 AA 00
         * 00 01 68 BB gives (7, 0, 4, 6) and then (8, 6, 9, 11).
         */
        val units = mutableListOf<NalUnit>()
        var i = 0
        val len = data.size
        var prevStartCode = -1
        var prevPayloadOffset = -1

        /**
         * Scanning stops three bytes before the end, so a start code in the last three bytes is
         * not recognised and stays inside the previous unit.
         */
        while (i < len - 3) {
            var startCodeLen = 0
            if (data[i].toInt() == 0 && data[i + 1].toInt() == 0) {
                // The 3-byte pattern is tested first; for 00 00 00 01, data[i + 2] is 0, so the
                // 4-byte branch matches at the first zero.
                if (data[i + 2].toInt() == 1) {
                    startCodeLen = 3
                } else if (i < len - 3 && data[i + 2].toInt() == 0 && data[i + 3].toInt() == 1) {
                    startCodeLen = 4
                }
            }

            if (startCodeLen > 0) {
                if (prevStartCode >= 0) {
                    // The NAL type is the low five bits of the header byte, e.g. 0x65 gives 5 (IDR
                    // slice) and 0x41 gives 1.
                    val nalUnitType = data[prevPayloadOffset].toInt() and 0x1F
                    units.add(NalUnit(nalUnitType, prevStartCode, prevPayloadOffset, i))
                }
                prevStartCode = i
                prevPayloadOffset = i + startCodeLen
                i += startCodeLen
            } else {
                i++
            }
        }

        /**
         * A start code that ends the buffer has no header byte, so no unit is added for it.
         */
        if (prevStartCode >= 0 && prevPayloadOffset < len) {
            val nalUnitType = data[prevPayloadOffset].toInt() and 0x1F
            units.add(NalUnit(nalUnitType, prevStartCode, prevPayloadOffset, len))
        }

        return units
    }

    /**
     * Releases any current codec first, so a failure here leaves no decoder and initialized false;
     * processFrame then retries on the next buffer through its !initialized check.
     */
    private fun initCodec(sps: ByteArray, pps: ByteArray) {
        try {
            releaseCodec()
            AppLog.i("H264MediaCodecDecoder", "Initializing MediaCodec with SPS(${sps.size}B) and PPS(${pps.size}B)...")

            val decoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
            val format = MediaFormat.createVideoFormat(
                MediaFormat.MIMETYPE_VIDEO_AVC,
                1280,
                720
            )

            // The cached SPS and PPS still include their start codes, because processFrame copies
            // them from startOffset.
            format.setByteBuffer("csd-0", ByteBuffer.wrap(sps))
            format.setByteBuffer("csd-1", ByteBuffer.wrap(pps))
            
            format.setInteger(
                MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible
            )
            
            // The new decoder is not yet stored in codec, so it is released here if configure or
            // start fails, and the exception goes on to the outer catch.
            try {
                decoder.configure(format, null, null, 0)
                decoder.start()
            } catch (e: Exception) {
                decoder.release()
                throw e
            }

            codec = decoder
            initialized = true
            // A freshly configured decoder must start from a keyframe, so delta slices are dropped
            // until an IDR arrives.
            needIdr = true
            AppLog.i("H264MediaCodecDecoder", "MediaCodec initialized and started successfully!")
        } catch (e: Exception) {
            AppLog.e("H264MediaCodecDecoder", "Failed to init MediaCodec: ${e.message}", e)
            initialized = false
            codec = null
        }
    }

    /**
     * Example: a first buffer holding SPS, PPS and IDR caches both sets and builds the codec,
     * which sets needIdr. It then sees the IDR, clears needIdr and feeds the whole buffer,
     * parameter sets included.
     */
    private fun processFrame(frameData: ByteArray, isCapture: Boolean) {
        val nalUnits = splitNalUnits(frameData)
        if (nalUnits.isEmpty()) return

        var hasSps = false
        var hasPps = false
        var hasIdr = false
        var hasSlice = false

        for (nalu in nalUnits) {
            when (nalu.type) {
                7 -> {
                    val spsData = frameData.copyOfRange(nalu.startOffset, nalu.endOffset)
                    // The comparison covers the whole unit with its start code; a repeated
                    // identical SPS leaves hasSps false and causes no rebuild.
                    if (this@H264MediaCodecDecoder.sps == null || !spsData.contentEquals(this@H264MediaCodecDecoder.sps)) {
                        this@H264MediaCodecDecoder.sps = spsData
                        AppLog.i("H264MediaCodecDecoder", "Found new SPS (len=${spsData.size})")
                        hasSps = true
                    }
                }
                8 -> {
                    val ppsData = frameData.copyOfRange(nalu.startOffset, nalu.endOffset)
                    if (this@H264MediaCodecDecoder.pps == null || !ppsData.contentEquals(this@H264MediaCodecDecoder.pps)) {
                        this@H264MediaCodecDecoder.pps = ppsData
                        AppLog.i("H264MediaCodecDecoder", "Found new PPS (len=${ppsData.size})")
                        hasPps = true
                    }
                }
                5 -> {
                    hasIdr = true
                    hasSlice = true
                }
                1 -> {
                    hasSlice = true
                }
            }
        }

        // Uses the cached sets, so SPS and PPS may arrive in different buffers; the codec is built
        // once both are known.
        if (hasSps || hasPps || !initialized) {
            val localSps = this@H264MediaCodecDecoder.sps
            val localPps = this@H264MediaCodecDecoder.pps
            if (localSps != null && localPps != null) {
                initCodec(localSps, localPps)
            }
        }

        if (!initialized || codec == null) return

        // After a rebuild or an error, buffers without an IDR slice are dropped whole.
        if (needIdr) {
            if (hasIdr) {
                needIdr = false
                AppLog.i("H264MediaCodecDecoder", "Received first IDR keyframe! needIDR cleared, start decoding video frames.")
            } else {
                return // 丢弃非关键帧
            }
        }

        // Buffers holding only parameter sets or other NAL types are not fed to the codec.
        if (hasSlice) {
            feedAndDrain(frameData, isCapture)
        }
    }

    /**
     * Waits up to 10 ms for an input buffer; if none frees up, the frame is skipped but the drain
     * still runs. The first output dequeue also waits 10 ms and later ones do not wait. Any
     * negative index, meaning no output yet or a format or buffer change, ends the loop.
     */
    private fun feedAndDrain(frameData: ByteArray, isCapture: Boolean) {
        val decoder = codec ?: return

        val inputIndex = decoder.dequeueInputBuffer(10000L)
        if (inputIndex >= 0) {
            val inputBuffer = decoder.getInputBuffer(inputIndex)
            inputBuffer?.apply {
                clear()
                put(frameData)
            }
            presentationTimeUs += 40000L 
            // The whole buffer, with every NAL unit in it, is queued as one input with no flags.
            decoder.queueInputBuffer(inputIndex, 0, frameData.size, presentationTimeUs, 0)
        }

        val bufferInfo = MediaCodec.BufferInfo()
        var outputIndex = decoder.dequeueOutputBuffer(bufferInfo, 10000L)
        
        while (outputIndex >= 0) {
            var image: Image? = null
            // A failure to get the image is ignored; the buffer is still released below.
            try {
                image = decoder.getOutputImage(outputIndex)
            } catch (e: Exception) {
            }
            
            if (image != null) {
                val bitmap = imageToBitmap(image)
                // The Image is converted and closed before releaseOutputBuffer hands its memory
                // back to the codec.
                image.close()
                if (bitmap != null) {
                    // 回调到主线程
                    scope.launch {
                        onFrameDecoded?.invoke(bitmap, isCapture)
                    }
                }
            }
            decoder.releaseOutputBuffer(outputIndex, false)
            outputIndex = decoder.dequeueOutputBuffer(bufferInfo, 0L)
        }
    }

    /**
     * Converts through a quality-90 JPEG, so the output is lossy; any exception is logged and the
     * frame is skipped by returning null.
     */
    private fun imageToBitmap(image: Image): Bitmap? {
        return try {
            val width = image.width
            val height = image.height
            val nv21Data = imageToNv21(image)
            val yuvImage = YuvImage(nv21Data, ImageFormat.NV21, width, height, null)
            val outputStream = ByteArrayOutputStream()
            yuvImage.compressToJpeg(Rect(0, 0, width, height), 90, outputStream)
            val jpegData = outputStream.toByteArray()
            BitmapFactory.decodeByteArray(jpegData, 0, jpegData.size)
        } catch (e: Exception) {
            AppLog.w("H264MediaCodecDecoder", "convertYuvImageToBitmap failed: ${e.message}")
            null
        }
    }

    private fun releaseCodec() {
        try {
            // stop and release are guarded separately, so release still runs when stop throws.
            codec?.stop()
        } catch (_: Exception) {}
        try {
            codec?.release()
        } catch (_: Exception) {}
        codec = null
        initialized = false
    }

    // 解码出错后释放解码器，保留 SPS/PPS 以便重新初始化
    private fun resetAfterError() {
        releaseCodec()
        // With initialized false and the cached sets kept, the next buffer rebuilds the codec and
        // then waits for an IDR.
        needIdr = true
        initialized = false
    }

    private fun resetInternal() {
        // Also clears the cached parameter sets, so nothing is decoded until the stream sends SPS
        // and PPS again.
        releaseCodec()
        sps = null
        pps = null
        needIdr = true
        presentationTimeUs = 0L
    }

    /**
     * Builds NV21 of width*height*3/2 bytes; for example, 1280x720 gives 921600 luma and 460800
     * chroma bytes. Chroma is read by absolute index using each plane's row and pixel stride, so
     * both planar and interleaved codec layouts yield V then U pairs.
     */
    private fun imageToNv21(image: Image): ByteArray {
        val width = image.width
        val height = image.height
        val ySize = width * height
        val uvSize = width * height / 2
        val nv21 = ByteArray(ySize + uvSize)

        val planes = image.planes
        val yBuffer = planes[0].buffer
        val uBuffer = planes[1].buffer
        val vBuffer = planes[2].buffer

        var pos = 0
        val yRowStride = planes[0].rowStride
        val yPixelStride = planes[0].pixelStride
        // Without row padding the luma plane is copied in one bulk read; otherwise each row is
        // read from its own stride offset, which skips the padding.
        if (yRowStride == width) {
            yBuffer.get(nv21, 0, ySize)
            pos = ySize
        } else {
            for (i in 0 until height) {
                yBuffer.position(i * yRowStride)
                yBuffer.get(nv21, pos, width)
                pos += width
            }
        }

        val vRowStride = planes[2].rowStride
        val vPixelStride = planes[2].pixelStride
        val uRowStride = planes[1].rowStride
        val uPixelStride = planes[1].pixelStride

        // V is written before U, the order NV21 needs; each chroma pair covers a 2x2 block of
        // pixels.
        for (row in 0 until height / 2) {
            for (col in 0 until width / 2) {
                nv21[pos++] = vBuffer.get(row * vRowStride + col * vPixelStride)
                nv21[pos++] = uBuffer.get(row * uRowStride + col * uPixelStride)
            }
        }
        return nv21
    }

    /**
     * Empty arrays are ignored. The array is read later on the worker thread, so the caller must
     * not change it after this call.
     */
    fun decodeFrame(frameData: ByteArray, isCapture: Boolean) {
        if (frameData.isEmpty()) return
        decodeExecutor.execute {
            try {
                processFrame(frameData, isCapture)
            } catch (e: Exception) {
                AppLog.e("H264MediaCodecDecoder", "H.264 decodeFrame error: ${e.message}", e)
                // Any failure drops the codec but keeps the parameter sets.
                resetAfterError()
            }
        }
    }

    /**
     * This queues the reset, then shuts the worker down once queued work finishes; it returns
     * before the codec is released.
     */
    fun release() {
        reset()
        // After shutdown the executor rejects any later decodeFrame or reset with
        // RejectedExecutionException.
        decodeExecutor.shutdown()
    }

    fun reset() {
        // The reset is queued like a frame, so buffers submitted before it are still decoded
        // first.
        decodeExecutor.execute {
            resetInternal()
        }
    }

    fun setOnFrameDecodedListener(listener: (bitmap: Bitmap, isCapture: Boolean) -> Unit) {
        // Replaces any earlier callback; it is invoked on the main thread.
        onFrameDecoded = listener
    }
}
