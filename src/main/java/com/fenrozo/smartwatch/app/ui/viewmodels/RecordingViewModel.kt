/*
 * Lists locally stored audio recordings in pages, plays them, supports multi-select deletion, and
 * drives importing recordings from a connected device over FTP. Local files in the app's FileAudio
 * folder are read 25 at a time into recordingList, while files that need conversion to standard
 * WAV are transcoded in the background and the list is reloaded afterwards. Playback prefers a
 * standard WAV sibling of the chosen file and uses MediaPlayer for most files. It switches to a
 * coroutine-driven PCM decoder for MPEG Layer I/II files or when MediaPlayer fails, and stopAudio
 * runs before each fresh start. Import runs through the inherited FTP connection flow, with
 * hotspot, WiFi-fallback and retry branches, then lists device files, downloads them, transcodes
 * each one and refreshes counts and status text. The device audio count comes from a Bluetooth
 * query, a global observable count and import results, and feeds deviceFileStatus.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.SendData
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesAudioCountEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesLanInfoEvent
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.audio.AppPcmAudioPlayer
import com.fenrozo.smartwatch.app.audio.AudioTranscodeManager
import com.fenrozo.smartwatch.app.audio.MpegAudioDecoder
import com.fenrozo.smartwatch.app.eum.FtpException
import com.fenrozo.smartwatch.app.global.GlobalStateManager
import com.fenrozo.smartwatch.app.manager.filetransfer.ImportStateCoordinator
import com.fenrozo.smartwatch.app.model.home.RecordingItem
import com.fenrozo.smartwatch.app.utils.MySPUtils
import com.fenrozo.smartwatch.app.utils.UIHelper
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.apache.commons.net.ftp.FTPFile

/**
 * 录音管理ViewModel
 */
class RecordingViewModel : FtpViewModel() {

    // 录音列表数据
    // MutableLiveData允许在ViewModel内部修改数据，通过postValue()更新
    val recordingList = MutableLiveData<List<RecordingItem>>()
    
    // 录音操作状态管理
    private val _isSelectionMode = MutableLiveData<Boolean>(false)
    /**
     * Public view of the backing field; it is the same MutableLiveData object, not a read-only
     * wrapper, so writes through either name reach the same observers.
     */
    val isSelectionMode: MutableLiveData<Boolean> = _isSelectionMode
    
    /**
     * Reset to 0 by both enterSelectionMode and exitSelectionMode.
     */
    private val _selectedCount = MutableLiveData<Int>(0)
    val selectedCount: MutableLiveData<Int> = _selectedCount
    /**
     * Set to false on entering and on leaving selection mode.
     */
    private val _isConfirmEnabled = MutableLiveData<Boolean>(false)
    val isConfirmEnabled: MutableLiveData<Boolean> = _isConfirmEnabled
    
    /**
     * Index of the playing row, with -1 meaning none; updatePlayingState writes it, and pauseAudio
     * reads it to know which row to mark as paused.
     */
    private val _currentPlayingPosition = MutableLiveData<Int>(-1)
    val currentPlayingPosition: MutableLiveData<Int> = _currentPlayingPosition
    
    private val _hasSelectedItems = MutableLiveData<Boolean>(false)
    val hasSelectedItems: MutableLiveData<Boolean> = _hasSelectedItems
    
    /**
     * Id of the playing row, or null after a pause, completion, error or clear; it has no initial
     * value, so it starts out null.
     */
    private val _currentPlayingId = MutableLiveData<String>()
    val currentPlayingId: MutableLiveData<String> = _currentPlayingId
    
    // 分页加载相关状态
    val hasMoreRecordings = MutableLiveData<Boolean>(false)
    /**
     * Set to true by loadMoreRecordings before the background load starts and back to false when
     * that load ends, so a second load-more request is refused while one is running.
     */
    val isLoadingMoreRecordings = MutableLiveData<Boolean>(false)
    /**
     * Total number of matching audio files in the folder, not the number of rows loaded so far.
     */
    val totalRecordingsCount = MutableLiveData<Int>(0)
    /**
     * Only toggled when loadLocalMedia is called with showLoadingOverlay set to true.
     */
    val isLoadingLocalMedia = MutableLiveData<Boolean>(false)

    /**
     * Posted by showWifiConnectDialog with the SSID and password that the device reported.
     */
    val wifiDialogInfo = MutableLiveData<WifiDialogInfo>()
    /**
     * Last connection or import failure handed to the UI, for example IMPORT_TIMEOUT when a
     * Bluetooth import stalls.
     */
    val ftpException = MutableLiveData<FtpException>()
    /**
     * Number of pages already shown: a fresh load sets it to 1 and each load-more adds one, so the
     * next page starts at currentPage * PAGE_SIZE.
     */
    private var currentPage = 0

    // MediaPlayer相关
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Item last handed to a player; playRecording compares its id to choose between resuming and
     * restarting, and stopAudio clears it.
     */
    private var currentAudioItem: RecordingItem? = null
    /**
     * Internal so code outside this class that receives this view model can reach it; in this
     * class it is only paused, resumed, stopped, released and nulled.
     */
    internal var pcmPlayer: AppPcmAudioPlayer? = null
    /**
     * Coroutine running the blocking PCM decode; it is cancelled before a new decode starts and in
     * stopAudio.
     */
    private var pcmDecodeJob: kotlinx.coroutines.Job? = null
    
    // 存量音频统一后台转码守护状态（避免重复启动）
    @Volatile
    private var isLegacyTranscodingRunning = false

    // 观察者引用，用于正确移除
    private var audioListObserver: Observer<List<FTPFile>>? = null
    /**
     * Kept so onCleared can remove it; it is registered with observeForever and so is not tied to
     * any lifecycle.
     */
    private var globalAudioCountObserver: Observer<Int>? = null
    
    // 记录是否已经观察了GlobalStateManager
    private var hasObservedGlobalState = false

    // 录音设备数量
    var deviceRecordCount: Int = 0

    /**
     * 从全局状态缓存中读取设备的录音数量
     * 在主线程中执行
     */
    fun loadDeviceRecordCountsFromCache() {
        // Posted to the main looper because observeForever must be called on the main thread; this
        // lets the method be called from any thread.
        Handler(Looper.getMainLooper()).post {
            // If GlobalStateManager throws, the count falls back to 0 and the status text is
            // refreshed with that value.
            try {
                // 从GlobalStateManager获取当前值
                deviceRecordCount = GlobalStateManager.getInstance().getCurrentAudioCount()
                // Shows the cached count at once, before any change arrives through the observer.
                updateDeviceFileStatus()
                
                // 观察GlobalStateManager的变化，实时更新UI（只观察一次）
                if (!hasObservedGlobalState) {
                    // Changes that arrive while an import is running are ignored so the import
                    // status text is not overwritten; onImportComplete reads the current count
                    // again afterwards.
                    globalAudioCountObserver = Observer { count ->
                        // 仅在非导入状态下刷新录音计数（避免打断导入UI）
                        if (importProgress.value?.isImporting != true) {
                            deviceRecordCount = count
                            updateDeviceFileStatus()
                        }
                    }
                    // observeForever also delivers the current value straight away if one is set,
                    // so the same count may be applied a second time.
                    GlobalStateManager.getInstance().getAudioCount().observeForever(globalAudioCountObserver!!)
                    // The flag is set only after registration succeeds; if an exception occurs
                    // before this point, a later call tries to register again.
                    hasObservedGlobalState = true
                }
            } catch (e: Exception) {
                // The catch also covers a failure inside the observer setup, not only the initial
                // read.
                logE("loadDeviceRecordCountsFromCache", "使用默认值: 0")
                deviceRecordCount = 0
                updateDeviceFileStatus()
            }
        }
    }

    /**
     * 更新统一设备文件状态文案（按当前音频数量拼接可导入提示）
     */
    fun updateDeviceFileStatus() {
        // 如果正在导入，不要更新UI文本，避免打断用户感知
        if (importProgress.value?.isImporting == true) {
            // Callers have already stored the new deviceRecordCount; only the text is held back
            // until the import ends.
            logD("updateDeviceFileStatus", "正在导入中，跳过UI更新")
            return
        }
        
        // With a count of 3 the importable-status string is formatted with 3; with 0 or a negative
        // count an empty string is posted.
        if (deviceRecordCount > 0) {
            deviceFileStatus.postValue(UIHelper.getString(
                R.string.device_audio_importable_status,
                deviceRecordCount
            ))
        } else {
            deviceFileStatus.postValue("")
        }
    }

    /**
     * 设备音频数量事件更新
     */
    fun handleAudioCountEvent(event: AIGlassesAudioCountEvent) {
        // A count pushed by the device replaces the stored value directly.
        deviceRecordCount = event.count
        logI("handleAudioCountEvent", "音频数量更新: $deviceRecordCount")
        updateDeviceFileStatus()
    }

    /**
     * 查询设备文件数量
     */
    override fun queryDeviceFileCounts() {
        // Returns without sending the query while an import runs, so deviceRecordCount keeps its
        // last value.
        if (ImportStateCoordinator.isRunning()) {
            logD("queryDeviceFileCounts", "导入进行中，跳过以免占用蓝牙")
            return
        }
        // The !! throws if SendData returns no command, before any callback is set up.
        val queryAudioCmd = SendData.getQueryAiGlassesAudioCount()
        // Sends the query and waits for an AIGlassesAudioCountEvent; on timeout or error the base
        // failure hook runs first, and the count then falls back to GlobalStateManager's cached
        // value.
        writeDataWithEvent(
            queryAudioCmd!!,
            AIGlassesAudioCountEvent::class.java,
            onSuccess = { event ->
                deviceRecordCount = event.count
                updateDeviceFileStatus()
                logI("queryDeviceFileCounts", "设备文件数量 - 音频: $deviceRecordCount")
            },
            onTimeout = {
                logW("queryDeviceFileCounts", "查询设备文件数量超时")
                onQueryDeviceFileCountsFailed()
                deviceRecordCount = GlobalStateManager.getInstance().getCurrentAudioCount()
                updateDeviceFileStatus()
            },
            onError = { errorMessage ->
                logE("queryDeviceFileCounts", "查询设备文件数量失败: $errorMessage")
                onQueryDeviceFileCountsFailed()
                deviceRecordCount = GlobalStateManager.getInstance().getCurrentAudioCount()
                updateDeviceFileStatus()
            }
        )
    }

    /**
     * 关闭设备WiFi
     */
    private fun setDeviceWifi() {
        val wifiSwitchCmd = SendData.getAiGlassesWifiSwitchControl(0)
        // On failure the reason is inserted into the status string, with an empty string used when
        // no message comes back.
        writeData(wifiSwitchCmd!!) { success, message ->
            if (success) {
                deviceFileStatus.postValue(UIHelper.getString(R.string.device_wifi_disabled))
            } else {
                deviceFileStatus.postValue(
                    UIHelper.getString(R.string.disable_device_wifi_failed_with_reason, message ?: "")
                )
            }
        }
    }

    /**
     * 加载本地媒体文件（录音）
     */
    fun loadLocalMedia(loadMore: Boolean = false, showLoadingOverlay: Boolean = false) {
        // The whole load runs on a background coroutine, because listing the folder and probing
        // each file's duration with MediaPlayer both block.
        launchIO {
            try {
                // The overlay flag is cleared again in the finally block, so it cannot stay on
                // after an exception.
                if (showLoadingOverlay) {
                    isLoadingLocalMedia.postValue(true)
                }
                
                // Holds only the rows of the page being loaded, not the whole folder.
                val list = mutableListOf<RecordingItem>()
                
                // 获取录音目录
                val appPrivateDir = UIHelper.getContext().getExternalFilesDir(null)!!
                // If getExternalFilesDir returns null, the !! throws; the catch below logs it and
                // the list keeps its previous contents.
                val audioDir = File(appPrivateDir, "FileAudio")
                
                // 确保目录存在
                if (!audioDir.exists()) {
                    // The mkdirs result is not checked; if the folder is still missing, listFiles
                    // returns null and the list comes out empty.
                    audioDir.mkdirs()
                }
                
                // 只查找音频文件
                val existingLocalFiles = audioDir.listFiles()?.toList()?.filter {
                    // Only regular files whose names end in lowercase .mp3, .wav or .pcm are kept,
                    // so a name ending in .WAV is skipped. listFiles has no guaranteed order, so
                    // page boundaries assume the order is the same between calls.
                    it.isFile && (it.name.endsWith(".mp3") || it.name.endsWith(".wav") || it.name.endsWith(".pcm"))
                } ?: emptyList()

                // 先立即显示媒体库，再异步统一转码存量文件
                checkAndTranscodeLegacyFilesAsync(existingLocalFiles)
                
                // 分页处理
                val startIndex = if (loadMore) currentPage * PAGE_SIZE else 0
                // With 60 files: the first load takes 0 until 25 and sets currentPage to 1;
                // load-more takes 25 until 50, then 50 until 60, and hasMoreRecordings becomes
                // false. If the start is past the end, for example 75 with 60 files, the range is
                // empty.
                val endIndex = minOf(startIndex + PAGE_SIZE, existingLocalFiles.size)

                for (i in startIndex until endIndex) {
                    val audioFile = existingLocalFiles[i]
                    val audioName = audioFile.name
                    
                    // The id joins the directory path and the file name with no separator, so it
                    // is unique as long as names are unique in the folder. The duration is probed
                    // for every row on this thread.
                    val recordingItem = RecordingItem(
                        id = "${appPrivateDir}$audioName",
                        fileName = audioName,
                        filePath = audioFile.absolutePath,
                        isPlaying = false,
                        duration = getAudioDuration(audioFile.absolutePath)
                    )
                    list.add(recordingItem)
                }
                
                // 更新分页状态
                hasMoreRecordings.postValue(endIndex < existingLocalFiles.size)
                isLoadingMoreRecordings.postValue(false)
                
                // Load-more appends to a snapshot of the current list taken on this background
                // thread, and the merged list is assigned on the UI thread.
                if (loadMore) {
                    val currentList = recordingList.value?.toMutableList() ?: mutableListOf()
                    currentList.addAll(list)
                    launchUI {
                        recordingList.value = currentList
                    }
                    // Incremented right after the UI update is scheduled, so a later load-more
                    // starts at the following page.
                    currentPage++
                } else {
                    launchUI {
                        recordingList.value = list
                    }
                    // A fresh load replaces the whole list, so rows added by earlier load-more
                    // calls are dropped and paging starts again.
                    currentPage = 1 // 下次加载第2页
                }
                
                // Posts the folder total, whichever page was loaded.
                totalRecordingsCount.postValue(existingLocalFiles.size)
                logI("loadLocalMediaAsync", "加载媒体文件完成[${if (loadMore) "加载更多" else "首次加载"}]，总数: ${existingLocalFiles.size}，当前页: ${list.size}")
                
            } catch (e: Exception) {
                // An exception before the list is assigned leaves recordingList and currentPage as
                // they were; the finally block still clears the loading flags.
                logE("loadLocalMediaAsync", "加载媒体文件失败", e)
            } finally {
                // Cleared under the same condition that set it at the start.
                if (showLoadingOverlay) {
                    isLoadingLocalMedia.postValue(false)
                }
                if (loadMore) {
                    isLoadingMoreRecordings.postValue(false)
                }
            }
        }
    }

    /**
     * 后台扫描并统一转码存量音频
     * - 范围：录音媒体库全部音频文件
     * - 判定：仅对需要转换为标准 WAV 的文件执行转码
     * - 异步启动，不阻塞主线程和播放链路
     */
    private fun checkAndTranscodeLegacyFilesAsync(files: List<File>) {
        // Test-and-set under the lock, so two overlapping loads cannot both start a transcoding
        // pass; the second caller returns at once.
        synchronized(this) {
            if (isLegacyTranscodingRunning) return
            isLegacyTranscodingRunning = true
        }

        // Runs apart from the listing coroutine, so the first page appears before any conversion
        // finishes.
        launchIO {
            try {
                // Existence is checked again because files may have been deleted since they were
                // listed.
                val legacyFiles = files.filter { file ->
                    file.exists() && AudioTranscodeManager.needsConversionToWav(file)
                }
                if (legacyFiles.isEmpty()) {
                    // Returning from the coroutine still runs the finally block, which clears the
                    // running flag.
                    return@launchIO
                }

                logI("checkAndTranscodeLegacyFiles", "发现 ${legacyFiles.size} 个待统一转为 WAV 的存量音频，启动后台自愈转码")
                // hasTranscoded decides whether to reload the list; failedCount decides whether to
                // show a toast.
                var hasTranscoded = false
                var failedCount = 0
                for (legacyFile in legacyFiles) {
                    // Files are converted one after another; each call returns a Kotlin Result, so
                    // a failure is counted and the loop goes on.
                    val result = AudioTranscodeManager.transcodeToStandardWav(legacyFile)
                    result.onSuccess { output ->
                        hasTranscoded = true
                        logI("checkAndTranscodeLegacyFiles", "音频统一转码为 WAV 成功: ${legacyFile.name} -> ${output.name}")
                    }.onFailure { throwable ->
                        failedCount++
                        logE("checkAndTranscodeLegacyFiles", "存量转码失败: ${legacyFile.name}, reason=${throwable.message}", throwable)
                    }
                }

                // The toast is built on the UI thread through launchUI, since Toast needs a Looper
                // thread.
                if (failedCount > 0) {
                    launchUI {
                        Toast.makeText(UIHelper.getContext(), "$failedCount 个存量音频转码失败", Toast.LENGTH_SHORT).show()
                    }
                }

                // The list is reloaded from the first page without the overlay so the converted
                // files show. That reload calls this method again, which returns at once if this
                // pass's flag is still set.
                if (hasTranscoded) {
                    loadLocalMedia(loadMore = false, showLoadingOverlay = false)
                }
            } catch (e: Exception) {
                logE("checkAndTranscodeLegacyFiles", "后台存量转码异常", e)
            } finally {
                // Cleared without the lock; @Volatile makes the write visible to the check inside
                // the synchronized block.
                isLegacyTranscodingRunning = false
            }
        }
    }

    /**
     * 获取音频文件时长
     * 
     * @param filePath 音频文件路径
     * @return 时长（毫秒）
     */
    private fun getAudioDuration(filePath: String): Long {
        // MediaPlayer is tried first; any exception, or a duration that is zero or negative, falls
        // through to an estimate from the MPEG headers. prepare() blocks the calling thread.
        try {
            // This local player is separate from the playback field and is released in the finally
            // block, even when prepare throws.
            val mediaPlayer = MediaPlayer()
            val duration = try {
                mediaPlayer.setDataSource(filePath)
                mediaPlayer.prepare()
                mediaPlayer.duration.toLong()
            } finally {
                mediaPlayer.release()
            }
            if (duration > 0) return duration
        } catch (e: Exception) {
            // MediaPlayer 无法解析 MPEG-1 Layer II (MP2) 文件时抛出异常
        }
        // 降级按 MPEG 文件头估算时长
        return MpegAudioDecoder.estimateMpegDurationMs(java.io.File(filePath))
    }

    /**
     * 开始播放录音
     */
    fun playRecording(recordingId: String) {
        // Works on a mutable copy of the current list; it returns if the list is null or no row
        // has this id.
        val recordings = recordingList.value?.toMutableList() ?: return
        val recordingItem = recordings.find { it.id == recordingId } ?: return
        val recordingIndex = recordings.indexOfFirst { it.id == recordingId }
        
        // Guard on the index taken from the same snapshot used by find.
        if (recordingIndex == -1) return
        
        // 如果当前暂停的是同一首音频，恢复播放
        if (currentAudioItem?.id == recordingId) {
            if (pcmPlayer != null && !pcmPlayer!!.isPlaying) {
                // 恢复PCM播放
                pcmPlayer?.resume()
                updatePlayingState(recordingIndex, true)
                logI("playRecording", "恢复PCM软解播放: $recordingId")
                return
            } else if (mediaPlayer != null && !mediaPlayer!!.isPlaying) {
                // 恢复MediaPlayer播放
                mediaPlayer?.start()
                updatePlayingState(recordingIndex, true)
                logI("playRecording", "恢复MediaPlayer播放: $recordingId")
                return
            }
        }
        
        // The fresh start runs on the main thread, since it sets LiveData values directly and
        // creates the MediaPlayer whose events go to that thread.
        launchUI {
            try {
                // 停止其他正在播放的音频
                stopAudio()
                
                // 更新播放状态
                for (i in recordings.indices) {
                    // The chosen row is marked as playing before playback has actually begun; a
                    // later prepare or decode failure clears it through updatePlayingState(-1,
                    // false).
                    recordings[i] = recordings[i].copy(isPlaying = i == recordingIndex)
                }
                recordingList.value = recordings
                
                // 更新播放位置和ID
                _currentPlayingId.value = recordingId
                // Same object as _currentPlayingPosition, set here before any player callback
                // fires.
                currentPlayingPosition.value = recordingIndex
                
                val originalFile = java.io.File(recordingItem.filePath)
                // May swap in a standard WAV sibling; the row itself keeps its original path.
                val playableFile = resolvePlayableAudioFile(originalFile)
                // When a sibling is chosen, the row is copied with the new path and name but keeps
                // its id, so state updates still match the row in the list.
                val playItem = if (playableFile.absolutePath == originalFile.absolutePath) {
                    recordingItem
                } else {
                    recordingItem.copy(
                        filePath = playableFile.absolutePath,
                        fileName = playableFile.name
                    )
                }

                // 检查是否是 MP2 格式音频，是则使用 PCM 软解播放
                // MediaPlayer 无法处理 MPEG-1 Layer II，改用 PCM 软解播放
                val isMp2 = !MpegAudioDecoder.isStandardWav(playableFile) && 
                            MpegAudioDecoder.isMpegLayer2Or1(playableFile)
                
                // Layer I/II files that are not standard WAV go straight to the PCM decoder;
                // MediaPlayer is used for everything else.
                if (isMp2) {
                    logI("playRecording", "检测到 MP2/Layer II 格式音频，启动原生 PCM 软解播放: ${playItem.fileName}")
                    startPlayingWithPcmDecoder(playItem, recordingIndex)
                } else {
                    // 其他格式使用 MediaPlayer 直接播放
                    if (playableFile.absolutePath != originalFile.absolutePath) {
                        logI("playRecording", "优先播放转码文件: ${originalFile.name} -> ${playableFile.name}")
                    }
                    // MediaPlayer can itself fall back to the PCM decoder if it fails.
                    startPlayingAudio(playItem, recordingIndex)
                }
                
                logI("playRecording", "开始播放录音: $recordingId")
                
            } catch (e: Exception) {
                logE("playRecording", "播放录音失败", e)
                // Any exception from stopAudio or player setup clears every row's playing flag and
                // resets the position to -1.
                updatePlayingState(-1, false)
            }
        }
    }

    /**
     * 优先返回可播放的音频文件：
     * - 原文件本身是标准 WAV：直接使用原文件
     * - 非标准 WAV/MP3：优先命中同名 .wav 文件（使用 MediaPlayer 直接播放）
     */
    private fun resolvePlayableAudioFile(file: java.io.File): java.io.File {
        // A missing file is returned unchanged, and the player fails on it later.
        if (!file.exists()) return file
        // A file that is already a standard WAV is never replaced by a sibling.
        if (MpegAudioDecoder.isStandardWav(file)) return file  // 标准 WAV 优先播放原文件

        // parentFile is null for a bare relative name, in which case the original file is used.
        val parent = file.parentFile ?: return file
        // 提取不带扩展名的原始文件名
        val nameWithoutExt = file.name.substringBeforeLast('.', file.name)
        
        // For rec_01.mp3, rec_01.wav and then rec_01.WAV in the same folder are checked, and the
        // first that exists and is a standard WAV wins. For a non-standard x.wav the candidate is
        // the file itself, which fails the check, so the original is returned.
        val converted = listOf(
            java.io.File(parent, "$nameWithoutExt.wav"),
            java.io.File(parent, "$nameWithoutExt.WAV")
        ).firstOrNull { candidate ->
            candidate.exists() && MpegAudioDecoder.isStandardWav(candidate)
        }

        // Falls back to the original file when no candidate passes.
        return converted ?: file
    }

    /**
     * 使用MediaPlayer开始播放音频
     */
    private fun startPlayingAudio(recordingItem: RecordingItem, recordingIndex: Int) {
        logI("startPlayingAudio", "MediaPlayer播放音频文件: ${recordingItem.filePath}")
        
        try {
            // Assigned to the field before preparing, so stopAudio can release it even while
            // preparation is still running.
            mediaPlayer = MediaPlayer()
            mediaPlayer?.apply {
                setDataSource(recordingItem.filePath)
                // prepareAsync returns at once. The listeners are attached right after it on this
                // main thread, and MediaPlayer delivers its events through that thread's Looper,
                // so they are in place before the prepared event is handled.
                prepareAsync()
                
                setOnPreparedListener {
                    start()
                    // The position and playing flag are set only once preparation has finished.
                    updatePlayingState(recordingIndex, true)
                    logI("playAudio", "MediaPlayer开始播放: ${recordingItem.fileName}")
                }
                
                setOnCompletionListener {
                    // Completion clears every row's playing flag and sets the position to -1.
                    updatePlayingState(-1, false)
                    logI("playAudio", "MediaPlayer播放完成: ${recordingItem.fileName}")
                }
                
                // Releases this player, clears the field and retries the same item with the PCM
                // decoder. Returning true marks the error as handled, so MediaPlayer does not also
                // call the completion listener.
                setOnErrorListener { _, what, extra ->
                    logE("playAudio", "MediaPlayer播放错误: what=$what, extra=$extra，尝试降级到PCM软解播放")
                    try {
                        mediaPlayer?.release()
                    } catch (_: Exception) {
                    }
                    mediaPlayer = null
                    // 回退到PCM软解播放
                    startPlayingWithPcmDecoder(recordingItem, recordingIndex)
                    true
                }
            }
            
            // Set before preparation finishes, so pausing and then playing the same id can take
            // the resume path.
            currentAudioItem = recordingItem
            
        } catch (e: IOException) {
            logE("playAudio", "MediaPlayer启动失败，尝试降级到PCM软解: ${recordingItem.fileName}", e)
            mediaPlayer?.release()
            mediaPlayer = null
            // 降级到 PCM 软解播放
            startPlayingWithPcmDecoder(recordingItem, recordingIndex)
        }
    }

    /**
     * 启动基于 PCM 软解引擎的原生播放（适用于 MP2/LII 格式）
     */
    private fun startPlayingWithPcmDecoder(recordingItem: RecordingItem, recordingIndex: Int) {
        logI("startPlayingWithPcmDecoder", "启动PCM流式软解播放: ${recordingItem.fileName}")
        // Also set on this path, so a paused PCM playback can be resumed by playRecording.
        currentAudioItem = recordingItem
        // Any earlier decode is cancelled so two decoders never run at the same time.
        pcmDecodeJob?.cancel()
        // Decoding blocks until the file ends or the job is cancelled, so it runs on the IO
        // dispatcher. The player's completion callback clears the playing state.
        pcmDecodeJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                // 解码并播放，直到播放结束或任务被取消
                startPlayingWithPcmDecoder(this, this@RecordingViewModel, recordingItem, recordingIndex)
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that a cancel from stopAudio or a new decode ends
                // the coroutine quietly, instead of being logged and clearing the playing state.
                throw e
            } catch (e: Exception) {
                logE("startPlayingWithPcmDecoder", "PCM软解播放失败: ${recordingItem.fileName}", e)
                // A decode failure clears the playing state; updatePlayingState moves the change
                // to the UI thread because this runs on IO.
                updatePlayingState(-1, false)
            }
        }
    }

    /**
     * 停止播放音频
     */
    private fun stopAudio() {
        // Order matters: the decode job is cancelled first so it stops feeding audio, then the PCM
        // player is stopped and released, then MediaPlayer. An exception skips the remaining
        // steps. LiveData state is left for the caller to update.
        try {
            // 取消异步PCM解码任务
            pcmDecodeJob?.cancel()
            pcmDecodeJob = null

            // 停止原生PCM播放引擎
            pcmPlayer?.stop()
            pcmPlayer?.release()
            pcmPlayer = null

            // 停止MediaPlayer
            mediaPlayer?.apply {
                // stop() is called only while playing; release() runs in every state.
                if (isPlaying) {
                    stop()
                }
                release()
            }
            mediaPlayer = null
            
            // Clearing the item means the next playRecording for any id starts fresh instead of
            // resuming.
            currentAudioItem = null
            logI("stopAudio", "停止播放并释放资源")
            
        } catch (e: Exception) {
            logE("stopAudio", "停止失败", e)
        }
    }

    /**
     * 暂停播放音频
     */
    private fun pauseAudio() {
        // Pauses whichever player is playing and keeps both players and currentAudioItem, so
        // playRecording can resume later.
        logI("stopPlayingAudio", "暂停播放音频")
        
        try {
            if (pcmPlayer != null && pcmPlayer!!.isPlaying) {
                pcmPlayer?.pause()
                // With isPlaying false, updatePlayingState keeps the position index but clears
                // every row's playing flag and sets the playing id to null.
                updatePlayingState(_currentPlayingPosition.value ?: -1, false)
                logI("pauseAudio", "PCM播放器已暂停")
            }
            mediaPlayer?.apply {
                if (isPlaying) {
                    pause()
                    updatePlayingState(_currentPlayingPosition.value ?: -1, false)
                    logI("pauseAudio", "MediaPlayer已暂停")
                }
            }
        } catch (e: Exception) {
            logE("pauseAudio", "暂停失败", e)
        }
    }

    /**
     * 暂停录音播放
     */
    fun pauseRecording(recordingId: String) {
        // The index comes from a snapshot; pauseAudio pauses whatever is playing, whether or not
        // it matches this id.
        val recordings = recordingList.value?.toMutableList() ?: return
        val recordingIndex = recordings.indexOfFirst { it.id == recordingId }
        
        launchUI {
            try {
                pauseAudio()
                
                // 更新播放状态
                if (recordingIndex != -1 && recordings[recordingIndex].isPlaying) {
                    recordings[recordingIndex] = recordings[recordingIndex].copy(isPlaying = false)
                    recordingList.value = recordings
                    _currentPlayingId.value = null
                }
                
                logI("pauseRecording", "暂停播放录音: $recordingId")
                
            } catch (e: Exception) {
                logE("pauseRecording", "暂停播放录音失败", e)
            }
        }
    }

    /**
     * 进入选择删除操作
     */
    fun enterSelectionMode() {
        // Only resets the counters; isSelected flags already set on rows are left as they are.
        _isSelectionMode.value = true
        _selectedCount.value = 0
        _hasSelectedItems.value = false
        _isConfirmEnabled.value = false
        
        logI("enterSelectionMode", "进入选择模式")
    }

    /**
     * 退出选择操作
     */
    fun exitSelectionMode() {
        // Resets the counters, then clears isSelected on the existing item objects in place rather
        // than assigning a new list to recordingList.
        _isSelectionMode.value = false
        _selectedCount.value = 0
        _isConfirmEnabled.value = false
        _hasSelectedItems.value = false
        
        // 清除所有选中状态
        recordingList.value?.forEach { recording ->
            recording.isSelected = false
        }
        
        logI("exitSelectionMode", "退出选择模式")
    }

    /**
     * 切换全选状态
     */
    fun toggleSelectAll(selected: Boolean) {
        // Copies every row with the new flag. An empty or null list gives hasSelectedItems false
        // even when selected is true; the .value setters require the main thread.
        val recordings = recordingList.value?.map { it.copy(isSelected = selected) } ?: emptyList()
        recordingList.value = recordings
        _hasSelectedItems.value = selected && recordings.isNotEmpty()
        
        logI("toggleSelectAll", "全选状态: $selected")
    }

    /**
     * 切换单个录音选中状态
     */
    fun toggleItemSelection(recordingId: String, selected: Boolean) {
        // Returns silently for an unknown id. hasSelectedItems is recomputed by counting all rows,
        // so it stays true while any other row is still selected.
        val recordings = recordingList.value?.toMutableList() ?: return
        val index = recordings.indexOfFirst { it.id == recordingId }
        if (index == -1) return
        
        recordings[index] = recordings[index].copy(isSelected = selected)
        recordingList.value = recordings
        
        // 更新选中状态
        val selectedCount = recordings.count { it.isSelected }
        _hasSelectedItems.value = selectedCount > 0
        
        logI("toggleItemSelection", "录音$recordingId 选中状态: ${recordings[index].isSelected}")
    }

    /**
     * 确认删除选中的录音
     */
    fun confirmDeleteSelectedRecordings() {
        // The selection is read from the loaded rows before launching. Deletion then runs inside
        // launchUI, so the file deletes happen on the UI thread.
        val selectedRecordings = getSelectedRecordings()
        if (selectedRecordings.isEmpty()) {
            logW("confirmDeleteSelectedRecordings", "没有选中的录音")
            return
        }
        
        launchUI {
            try {
                var deleted = 0
                for (recording in selectedRecordings) {
                    // Only deletions that report success are counted.
                    if (deleteLocalRecordingFile(recording.filePath)) {
                        deleted++
                        logI("deleteRecordings", "删除录音文件: ${recording.filePath}")
                    }
                }
                // Selection mode is left first; the reload then replaces the list with the first
                // page once the background load finishes.
                exitSelectionMode()
                // 重新加载本地列表
                loadLocalMedia()
                logI("deleteRecordings", "删除操作完成，删除${deleted}个录音")
            } catch (e: Exception) {
                logE("deleteRecordings", "删除录音失败", e)
            }
        }
    }

    /**
     * 获取选中的录音列表
     */
    fun getSelectedRecordings(): List<RecordingItem> {
        // Covers only rows currently in recordingList, that is the pages loaded so far.
        return recordingList.value?.filter { it.isSelected } ?: emptyList()
    }

    /**
     * 重置导入状态
     */
    fun resetImportProgressPublic() {
        // Public wrapper around the base class's resetImportProgress.
        resetImportProgress()
    }

    /**
     * 显示WiFi连接对话框
     */
    fun showWifiConnectDialog(ssid: String, password: String) {
        // Uses postValue so it can be called from connection callbacks on any thread.
        wifiDialogInfo.postValue(WifiDialogInfo(ssid, password))
    }

    /**
     * 同步进行中的导入状态到UI
     */
    fun syncOngoingImportUi() {
        // Passes the importing label to the base class's ongoing-import sync.
        syncOngoingImportStatus(UIHelper.getString(R.string.importing))
    }

    /**
     * 更新播放状态
     */
    internal fun updatePlayingState(position: Int, isPlaying: Boolean) {
        // Moves onto the UI thread, so callers on IO, such as the PCM failure path, can use it.
        // Position 2 with true marks only row 2 and sets its id; position 2 with false keeps
        // position 2, clears every row and sets the id to null. If the list is null, only the
        // position is set.
        launchUI {
            _currentPlayingPosition.value = position
            
            val recordings = recordingList.value?.toMutableList() ?: return@launchUI
            for (i in recordings.indices) {
                recordings[i] = recordings[i].copy(isPlaying = (i == position) && isPlaying)
            }
            recordingList.value = recordings
            
            if (position != -1 && isPlaying) {
                // getOrNull gives a null id if the list has become shorter than the position.
                _currentPlayingId.value = recordings.getOrNull(position)?.id
            } else {
                _currentPlayingId.value = null
            }
        }
    }

    /**
     * 加载更多录音（分页加载）
     */
    fun loadMoreRecordings() {
        // A null hasMoreRecordings counts as more being available. The flag is set synchronously
        // before the load starts, so a repeated call is refused straight away.
        if (isLoadingMoreRecordings.value == true || hasMoreRecordings.value == false) {
            return
        }
        
        isLoadingMoreRecordings.value = true
        loadLocalMedia(loadMore = true)
    }

    /**
     * ViewModel销毁时的清理操作
     */
    override fun onCleared() {
        // Removes the global count observer, which was added with observeForever and would
        // otherwise keep this view model referenced, removes any stored audioList observer, then
        // releases both players.
        super.onCleared()
        // 移除观察者，防止内存泄漏
        audioListObserver?.let {
            this.audioList.removeObserver(it)
        }
        // 移除GlobalStateManager的观察者
        globalAudioCountObserver?.let {
            try {
                // A failure here is logged so that stopAudio below still runs.
                GlobalStateManager.getInstance().getAudioCount().removeObserver(it)
            } catch (e: Exception) {
                logE("onCleared", "移除GlobalStateManager观察者失败: ${e.message}")
            }
        }
        // 停止播放并释放播放资源
        stopAudio()
        logD("RecordingViewModel", "ViewModel已清理，所有观察者已移除")
    }

    /**
     * 触发导入流程
     */
    override fun triggerImportFlow() {
        // 对于录音ViewModel，调用批量导出方法实现录音文件导出
        triggerBatchExport()
    }

    /**
     * 蓝牙导入停滞
     */
    override fun onBluetoothImportStalled() {
        // Posts the failure text and IMPORT_TIMEOUT for the UI to show.
        deviceFileStatus.postValue(UIHelper.getString(R.string.import_failed))
        ftpException.postValue(FtpException.IMPORT_TIMEOUT)
    }

    /**
     * 导入完成后刷新设备数量、列表与状态文案
     */
    override fun onImportComplete(successCount: Int, failCount: Int, downloadedPaths: List<String>?) {
        // The success count is the larger of the reported count and completedFileCount: a report
        // of 3 with 5 files counted per download gives 5. After settling the counts and reloading
        // the list, a full success posts import_completed over the count text and saves true;
        // otherwise false is saved and the count text stays.
        isWaitingForWifiConnection = false
        val actualSuccessCount = maxOf(successCount, completedFileCount)
        val fullImportSuccess = isFullImportSuccess(actualSuccessCount, failCount)
        settleDeviceFileCountsAfterImport(actualSuccessCount)
        deviceRecordCount = GlobalStateManager.getInstance().getCurrentAudioCount()
        updateDeviceFileStatus()
        loadLocalMedia()
        if (fullImportSuccess) {
            deviceFileStatus.postValue(UIHelper.getString(R.string.import_completed))
            saveLoadStatus(true)
            return
        }
        saveLoadStatus(false)
        logW("onImportComplete", "非完整成功 success=$actualSuccessCount fail=$failCount expected=$lastBatchExpectedFileCount，展示剩余数量")
    }

    override fun onSingleFileDownloaded(fileName: String, filePath: String) {
        // Each downloaded file is counted, transcoded if needed and followed by a list reload.
        handleDownloadedAudioFile(fileName, filePath)
    }

    /**
     * 导入超时后查询设备WiFi信息，提示用户手动连接
     */
    override fun onTimeoutShowWifiDialog(callback: ConnectionStatusCallback) {
        // Asks the device for its LAN WiFi details. On success the callback shows the SSID and
        // password; on timeout or error it reports IMPORT_TIMEOUT.
        logW("onTimeoutShowWifiDialog", "导入超时，尝试获取设备WiFi信息显示手动连接对话框")
        val queryLanWifiCmd = SendData.getQueryAiGlassesLanWifiInfo()
        writeDataWithEvent(
            queryLanWifiCmd!!,
            AIGlassesLanInfoEvent::class.java,
            onSuccess = { event ->
                logI("onTimeoutShowWifiDialog", "超时后获取到设备WiFi信息: ${event.ssid}")
                callback.onShowWifiDialog(event.ssid, event.password)
            },
            onTimeout = {
                logW("onTimeoutShowWifiDialog", "超时后获取设备WiFi信息失败，显示默认超时消息")
                callback.onConnectionFailed(FtpException.IMPORT_TIMEOUT)
            },
            onError = { errorMessage ->
                logE("onTimeoutShowWifiDialog", "超时后获取设备WiFi信息异常: $errorMessage")
                callback.onConnectionFailed(FtpException.IMPORT_TIMEOUT)
            }
        )
    }

    /**
     * 保存录音加载状态
     */
    internal fun saveLoadStatus(isLoaded: Boolean) {
        // Saves the flag together with the current time on every call, whether the import
        // succeeded or not.
        MySPUtils.setRecordIsLoad(isLoaded)
        MySPUtils.setRecordLoadTime(System.currentTimeMillis())
        logI("saveLoadStatus", "保存加载状态: $isLoaded")
    }

    /**
     * 恢复已暂停的导入，继续下载剩余文件
     */
    fun resumeImport() {
        // Does nothing unless the state is PAUSED. The first completedFileCount entries of the
        // batch count as finished: with 10 files and 4 done, the remaining 6 are downloaded and
        // progress restarts at 0 of 6.
        launchIO {
            if (currentImportState != ImportState.PAUSED) {
                return@launchIO
            }
            val remainingFiles = currentBatchFiles.drop(completedFileCount)
            // When nothing is left, the progress is reset and no download starts.
            if (remainingFiles.isEmpty()) {
                resetImportProgress()
                return@launchIO
            }
            currentImportState = ImportState.IMPORTING
            importStateLiveData.postValue(ImportState.IMPORTING)
            val progress = importProgress.value ?: ImportProgressInfo()
            importProgress.postValue(progress.copy(true, 0, remainingFiles.size, "", 0f))
            deviceFileStatus.postValue(UIHelper.getString(R.string.importing))
            // 进度由 RecordingFragment 通过观察 importProgress LiveData 统一更新
            downloadFiles(remainingFiles, callback = RecordingViewModelFtpDownloadCallback(this@RecordingViewModel))
        }
    }

    /**
     * 触发批量导出流程
     */
    fun triggerBatchExport() {
        // Clears the fallback flags and the retry counter, marks the import as running straight
        // away, then starts the base connection flow with a callback that handles each outcome.
        isAttemptingWifiFallback = false
        hasFallenBackToWifi = false
        wifiFallbackRetryCount = 0
        deviceFileStatus.postValue(UIHelper.getString(R.string.importing))
        setImportingStateImmediately()
        logI("triggerBatchExport", "开始批量导出流程")
        
        // 调用基类的连接流程，传入回调
        startNewFtpConnectionFlow(object : ConnectionStatusCallback {
            override fun onStatusUpdate(status: String) {
                logI("ConnectionStatusCallback", "连接状态更新: $status")
            }
            
            // Stores the credentials and marks the view model as waiting for WiFi. It also
            // releases the import lock and progress so the UI is not left showing an import while
            // the user connects.
            override fun onShowWifiDialog(ssid: String, password: String) {
                // 显示WiFi连接对话框
                targetWifiSsid = ssid
                targetWifiPassword = password
                isWaitingForWifiConnection = true
                logI("ConnectionStatusCallback", "需要连接WiFi: $ssid")

                releaseImportState()
                resetImportProgress()
                showWifiConnectDialog(ssid, password)
            }

            // An empty SSID keeps the earlier stored credentials. The import lock is released
            // before handing the retry-or-WiFi choice to the UI.
            override fun onHotspotConnectExhausted(ssid: String, password: String) {
                if (ssid.isNotEmpty()) {
                    targetWifiSsid = ssid
                    targetWifiPassword = password
                }
                logI("ConnectionStatusCallback", "热点连接失败，等待用户选择: ssid=$ssid")
                // 释放锁并通知UI等待用户操作
                releaseImportState()
                resetImportProgress()
                showHotspotFallbackChoice(ssid, password)
            }

            // A cancelled import does not fetch or download anything, even though the connection
            // succeeded.
            override fun onConnectionSuccess() {
                // 检查是否已取消，已取消则不启动下载
                if (isImportCancelled()) {
                    logW("ConnectionStatusCallback", "导入已被取消，不执行下载")
                    return
                }
                isWaitingForWifiConnection = false
                // 连接成功，开始获取文件列表
                fetchRecordingsFromFTP()
            }
            
            // The first DISCONNECTED, when the glasses report external WiFi, sets
            // isAttemptingWifiFallback and shows the fallback text without posting an exception. A
            // later DISCONNECTED skips that branch and falls through to the general failure
            // handling.
            override fun onConnectionFailed(exception: FtpException) {
                if (exception == FtpException.DISCONNECTED) {
                    // Once WiFi fallback has started, a late disconnect from the hotspot path is
                    // ignored.
                    if (hasFallenBackToWifi) {
                        logI("ConnectionStatusCallback", "WiFi降级已启动，忽略此次DISCONNECTED通知")
                        return
                    }
                    
                    if (!isAttemptingWifiFallback && glassesHaveExternalWifi()) {
                        isAttemptingWifiFallback = true
                        logI("ConnectionStatusCallback", "热点连接中途断开，眼镜有外部WiFi，标记为待WiFi降级")
                        deviceFileStatus.postValue(UIHelper.getString(R.string.ftp_hotspot_fallback_to_wifi))
                        refreshDeviceFileCountsOnImportFailed()
                        return
                    }
                }
                
                // An ongoing audio import is reused; an import of another type is shown as busy
                // and reported through ftpException.
                if (exception == FtpException.IMPORT_IN_PROGRESS) {
                    if (currentImportType == FtpViewModel.Companion.ImportType.AUDIO) {
                        logW("ConnectionStatusCallback", "已有音频导入任务在进行中，复用当前下载状态")
                        resumeImportProgressFromOngoingDownload()
                        deviceFileStatus.postValue(UIHelper.getString(R.string.importing))
                        return
                    }
                    logW("ConnectionStatusCallback", "检测到其他类型导入任务，显示占用提示")
                    resetImportProgress()
                    deviceFileStatus.postValue(UIHelper.getString(R.string.ftp_import_in_progress))
                    ftpException.postValue(exception)
                    refreshDeviceFileCountsOnImportFailed()
                    return
                }
                
                // These six codes count as WiFi problems: they leave the view model waiting for
                // WiFi and restore the count text instead of showing a failure message.
                val isWifiRelated = exception == FtpException.WIFI_NOT_CONNECTED ||
                        exception == FtpException.WIFI_DISABLED ||
                        exception == FtpException.WIFI_MISMATCH ||
                        exception == FtpException.WAN_SWITCH_DISABLED ||
                        exception == FtpException.WIFI_INFO_INCOMPLETE ||
                        exception == FtpException.WAN_CONNECTION_FAILED

                // Progress is reset on both branches; they differ only in the waiting flag.
                if (!isWifiRelated) {
                    resetImportProgress()
                } else {
                    resetImportProgress()
                    isWaitingForWifiConnection = true
                }
                
                // For WiFi problems the status returns to the importable count, or an empty string
                // when the count is zero or less.
                if (isWifiRelated) {
                    if (deviceRecordCount > 0) {
                        deviceFileStatus.postValue(UIHelper.getString(R.string.device_audio_importable_status, deviceRecordCount))
                    } else {
                        deviceFileStatus.postValue("")
                    }
                } else {
                    // DEVICE_BUSY shows its own message; every other non-WiFi code shows the
                    // generic failure text.
                    if (exception == FtpException.DEVICE_BUSY) {
                        deviceFileStatus.postValue(UIHelper.getString(exception.messageResId))
                    } else {
                        deviceFileStatus.postValue(UIHelper.getString(R.string.import_failed))
                    }
                }
                logE("ConnectionStatusCallback", "连接失败: ${UIHelper.getString(exception.messageResId)}")
                // Non-WiFi failures clear the waiting flag that the WiFi branch set above.
                if (!isWifiRelated) isWaitingForWifiConnection = false
                // Every failure that reaches this point is posted for the UI.
                ftpException.postValue(exception)

                refreshDeviceFileCountsOnImportFailed()
            }
        })
    }

    /**
     * 通过局域网WiFi降级导入音频
     */
    internal fun triggerBatchExportViaWifi() {
        // Runs the WiFi-only connection flow. It does not reset wifiFallbackRetryCount, so the
        // count carries across the delayed re-entries below.
        deviceFileStatus.postValue(UIHelper.getString(R.string.ftp_hotspot_fallback_to_wifi))
        setImportingStateImmediately()
        logI("triggerBatchExportViaWifi", "开始局域网WiFi降级音频导入流程")

        startFtpConnectionFlowViaWifiOnly(object : ConnectionStatusCallback {
            override fun onStatusUpdate(status: String) {
                logI("triggerBatchExportViaWifi", "WiFi降级状态: $status")
            }

            // Same handling as the hotspot path: store the credentials, release the lock and
            // progress, then show the dialog.
            override fun onShowWifiDialog(ssid: String, password: String) {
                targetWifiSsid = ssid
                targetWifiPassword = password
                isWaitingForWifiConnection = true
                releaseImportState()
                resetImportProgress()
                showWifiConnectDialog(ssid, password)
            }

            // The success is logged before the cancellation check, so a cancelled import still
            // logs it.
            override fun onConnectionSuccess() {
                logI("triggerBatchExportViaWifi", "WiFi降级连接成功，开始获取录音列表")
                if (isImportCancelled()) {
                    return
                }
                isWaitingForWifiConnection = false
                fetchRecordingsFromFTP()
            }

            // With WIFI_MISMATCH each time: the first failure sets the count to 1 and retries, the
            // second sets it to 2 and retries, and the third fails for good and resets it to 0, so
            // there are three attempts in all. Any other code fails at once.
            override fun onConnectionFailed(exception: FtpException) {
                // WiFi未连接或不匹配时最多重试2次，其余情况直接失败
                if ((exception != FtpException.WIFI_MISMATCH && exception != FtpException.WIFI_NOT_CONNECTED) ||
                    wifiFallbackRetryCount >= 2
                ) {
                    wifiFallbackRetryCount = 0
                    releaseImportState()
                    resetImportProgress()
                    deviceFileStatus.postValue(UIHelper.getString(exception.messageResId))
                    logE("triggerBatchExportViaWifi", "WiFi降级失败: ${UIHelper.getString(exception.messageResId)}")
                    ftpException.postValue(exception)
                    refreshDeviceFileCountsOnImportFailed()
                    return
                }
                wifiFallbackRetryCount++
                logW("triggerBatchExportViaWifi", "WiFi降级遇到${exception.name}，等待2s后重试(第${wifiFallbackRetryCount}次)")
                // The 2 second wait runs in a coroutine, so the callback thread is not blocked;
                // the re-entry posts the status again and restarts the importing state.
                launchIO {
                    delay(2000)
                    triggerBatchExportViaWifi()
                }
            }
        })
    }

    /**
     * 用户主动选择"使用WiFi重新连接导入"（热点连接失败后）
     * 切换为仅通过局域网WiFi导入
     */
    fun onUserSwitchToWifiImport() {
        // Setting this first makes a late DISCONNECTED from the hotspot flow be ignored.
        hasFallenBackToWifi = true
        triggerBatchExportViaWifi()
    }

    /**
     * 用户选择重试连接设备热点（热点连接失败后）
     */
    fun onUserRetryHotspotImport() {
        // Unlike triggerBatchExport, this leaves the fallback flags and retry counter as they are
        // before retrying the hotspot flow.
        deviceFileStatus.postValue(UIHelper.getString(R.string.importing))
        setImportingStateImmediately()
        logI("onUserRetryHotspotImport", "用户选择重试连接设备热点")
        retryHotspotConnectionFlow()
    }

    /**
     * 用户取消热点降级选择后，恢复设备文件状态文案
     */
    fun onHotspotFallbackCancelled() {
        // Same text rule as updateDeviceFileStatus, but without its check for a running import.
        if (deviceRecordCount > 0) {
            deviceFileStatus.postValue(UIHelper.getString(R.string.device_audio_importable_status, deviceRecordCount))
        } else {
            deviceFileStatus.postValue("")
        }
    }

    /**
     * 处理单个下载完成的音频文件：按需转码为标准 WAV 并刷新列表
     */
    private fun handleDownloadedAudioFile(fileName: String, filePath: String) {
        // The file is counted before transcoding, so completedFileCount includes downloads whose
        // conversion fails; resumeImport and onImportComplete rely on that count.
        completedFileCount++

        // 需要时转码为标准 WAV，失败时保留原文件
        try {
            val rawFile = java.io.File(filePath)
            if (rawFile.exists() && AudioTranscodeManager.needsConversionToWav(rawFile)) {
                logI("handleDownloadedAudioFile", "检测到新录音文件，统一转码为标准 WAV: $fileName")
                // Runs on the calling thread; when it fails the original file is kept and a toast
                // is shown.
                val result = AudioTranscodeManager.transcodeToStandardWav(rawFile)
                result.onSuccess { output ->
                    logI("handleDownloadedAudioFile", "转码成功: $fileName -> ${output.name}, size=${output.length()}")
                }.onFailure { throwable ->
                    logE("handleDownloadedAudioFile", "转码失败，保留原文件继续播放链路: $fileName, reason=${throwable.message}", throwable)
                    // Toasts are built on the UI thread.
                    launchUI {
                        Toast.makeText(UIHelper.getContext(), "音频转码失败: ${throwable.message}", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        } catch (e: Exception) {
            logE("handleDownloadedAudioFile", "音频自动转码为 WAV 异常: $fileName", e)
            // Exceptions outside the Result, such as one from needsConversionToWav, are shown the
            // same way.
            launchUI {
                Toast.makeText(UIHelper.getContext(), "音频转码异常: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
        
        // 重新加载列表
        loadLocalMedia()
    }

    /**
     * 从FTP获取录音列表
     */
    private fun fetchRecordingsFromFTP() {
        // Lists the device's audio files, then starts downloading them with the shared download
        // callback.
        try {
            logI("downloadDeviceFiles", "开始获取文件列表")
            
            // 移除旧的观察者，避免累积
            audioListObserver?.let {
                // Removes any stored observer so repeated imports do not add up observers.
                audioList.removeObserver(it)
                logD("fetchRecordingsFromFTP", "已移除旧的audioList观察者")
            }
            
            // 获取所有音频文件
            listAudioFiles(callback = object : FileListCallback {
                // Stores the batch and resets completedFileCount to 0 before downloading;
                // resumeImport uses both to work out what is left. An empty list resets progress
                // and shows the no-files text.
                override fun onFileListReady(files: List<FTPFile>) {
                    if (files.isNotEmpty()) {
                        logI("downloadDeviceFiles", "找到 ${files.size} 个文件，开始下载")
                        currentBatchFiles = files
                        completedFileCount = 0
                        // 更新 importProgress 的文件总数
                        val progress = importProgress.value ?: ImportProgressInfo()
                        importProgress.postValue(progress.copy(
                            currentFileIndex = 0,
                            totalFiles = files.size
                        ))
                        deviceFileStatus.postValue(UIHelper.getString(R.string.importing))
                        
                        currentImportState = ImportState.IMPORTING
                        importStateLiveData.postValue(ImportState.IMPORTING)
                        
                        // 进度由 RecordingFragment 通过观察 importProgress LiveData 统一更新
                        downloadFiles(files, callback = RecordingViewModelFtpDownloadCallback(this@RecordingViewModel))
                    } else {
                        resetImportProgress()
                        deviceFileStatus.postValue(UIHelper.getString(R.string.no_audio_files_found))
                        logI("downloadDeviceFiles", "设备上没有可导入的文件")
                    }
                }

                // A listing error resets progress and shows the failure text; it does not post
                // ftpException.
                override fun onFileListError(exception: FtpException) {
                    resetImportProgress()
                    deviceFileStatus.postValue(UIHelper.getString(R.string.import_failed))
                    logE("downloadDeviceFiles", "获取文件列表失败: ${UIHelper.getString(exception.messageResId)}")
                    refreshDeviceFileCountsOnImportFailed()
                }
            })
            
        } catch (e: Exception) {
            // Covers exceptions thrown synchronously while starting the listing.
            resetImportProgress()
            deviceFileStatus.postValue(UIHelper.getString(R.string.import_failed))
            logE("downloadDeviceFiles", "下载设备文件异常: ${e.message}")
            refreshDeviceFileCountsOnImportFailed()
        }
    }

    /**
     * Returns false when the file is missing or File.delete fails, and true only when the delete
     * succeeds.
     */
    private fun deleteLocalRecordingFile(filePath: String): Boolean {
        val file = java.io.File(filePath)
        if (!file.exists()) {
            return false
        }
        return if (file.exists()) file.delete() else false
    }

    /**
     * WiFi对话框信息
     */
    data class WifiDialogInfo(
        val ssid: String,
        val password: String
    )

    companion object {
        /**
         * Rows per page; it sets both the start offset and the end bound of each page.
         */
        private const val PAGE_SIZE = 25
    }
}
