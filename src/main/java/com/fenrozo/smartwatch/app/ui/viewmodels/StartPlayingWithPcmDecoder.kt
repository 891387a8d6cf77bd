/*
 * Plays a recording by decoding its file to PCM as a stream and feeding the chunks into an
 * AppPcmAudioPlayer. The player is created only once the decoder reports sample rate and channel
 * count; it is then stored on the view model and started. Later chunks are enqueued with
 * back-pressure on the player's queued bytes. A successful decode closes the queue. A missing
 * file, a failed decode or an exception resets the playing state to none, and the last two also
 * show a toast. Coroutine cancellation is rethrown.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import android.media.AudioFormat
import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.audio.AppPcmAudioPlayer
import com.fenrozo.smartwatch.app.audio.MpegAudioDecoder
import com.fenrozo.smartwatch.app.model.home.RecordingItem
import com.fenrozo.smartwatch.app.utils.UIHelper
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * PCM 软解播放：流式解码音频文件并入队 [AppPcmAudioPlayer]
 */
suspend fun startPlayingWithPcmDecoder(
    scope: CoroutineScope,
    viewModel: RecordingViewModel,
    item: RecordingItem,
    position: Int
) {
    // Stays null until onHeader runs, so chunks arriving before a header are dropped, and
    // finishEnqueue is skipped if no header ever came.
    var appPcmPlayer: AppPcmAudioPlayer? = null
    try {
        val file = File(item.filePath)
        if (!file.exists()) {
            viewModel.logE(
                "startPlayingWithPcmDecoder",
                "音频文件不存在: ${item.filePath}"
            )
            viewModel.updatePlayingState(-1, false)
            return
        }

        // Decoding stops early once the scope is no longer active; a false result covers both a
        // failed and an aborted decode.
        val ok = MpegAudioDecoder.decodeToPcmStream(
            file = file,
            isActive = { scope.isActive },
            onHeader = { sampleRate, channels ->
                val channelConfig = if (channels == 2) AudioFormat.CHANNEL_OUT_STEREO else AudioFormat.CHANNEL_OUT_MONO
                viewModel.logI(
                    "startPlayingWithPcmDecoder",
                    "音频流参数: 采样率=$sampleRate, 声道数=$channels, 启动AppPcmAudioPlayer"
                )
                appPcmPlayer = AppPcmAudioPlayer(
                    sampleRate = sampleRate,
                    channelConfig = channelConfig,
                    audioFormat = AudioFormat.ENCODING_PCM_16BIT,
                    onPlaybackStart = {
                        viewModel.updatePlayingState(position, true)
                        viewModel.logI(
                            "startPlayingWithPcmDecoder",
                            "PCM播放器开始发声: ${item.fileName}"
                        )
                    },
                    onPlaybackComplete = {
                        viewModel.updatePlayingState(-1, false)
                        viewModel.logI(
                            "startPlayingWithPcmDecoder",
                            "PCM播放完成: ${item.fileName}"
                        )
                    }
                ).also {
                    // Stored on the view model, so the running player can be reached outside this
                    // function.
                    viewModel.pcmPlayer = it
                    // The playing state is not set here; onPlaybackStart marks this position as
                    // playing once sound actually starts.
                    it.play()
                }
            },
            onPcmChunk = { data ->
                appPcmPlayer?.let { p ->
                    // 播放队列积压过多时，等待播放消耗后再入队
                    while (scope.isActive && p.getQueuedBytes() > 264_600) {
                        // Holds the decoder while more than 264,600 bytes are queued, polling
                        // every 100 ms. If the scope is cancelled, the loop exits and the chunk is
                        // still enqueued.
                        delay(100L)
                    }
                    p.enqueue(data)
                }
            }
        )

        if (ok) {
            // Signals that no more chunks will follow, after the whole file has been decoded.
            appPcmPlayer?.finishEnqueue()
        } else {
            viewModel.logE(
                "startPlayingWithPcmDecoder",
                "解码失败或中止: ${item.fileName}（眼镜侧多为 MPEG-2 Layer II/MP2，JLayer 读帧失败时无声音且无提示）"
            )
            // Resets to no item playing (-1), then shows the toast through launchUI.
            viewModel.updatePlayingState(-1, false)
            viewModel.launchUI {
                ToastUtils.showShort(
                    UIHelper.getString(
                        R.string.record_decode_failed_retry_import
                    )
                )
            }
        }
    } catch (e: CancellationException) {
        // Rethrown, so cancellation reaches the caller instead of being reported as a playback
        // error by the generic handler below.
        throw e
    } catch (e: Exception) {
        viewModel.logE(
            "startPlayingWithPcmDecoder",
            "PCM软解播放异常: ${item.fileName}",
            e
        )
        // The toast falls back to the unknown-error string when the exception carries no message.
        viewModel.updatePlayingState(-1, false)
        viewModel.launchUI {
            ToastUtils.showShort(
                UIHelper.getString(
                    R.string.record_play_failed,
                    e.message ?: UIHelper.getString(R.string.unknown_error)
                )
            )
        }
    }
}
