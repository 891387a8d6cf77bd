/*
 * Backs an image detail screen that shows a local photo alongside AI-edited versions of it. Edited
 * results are cached as JPEGs in an app folder, keyed by the source file's base name, and the
 * companion functions choose which cached version to show by modification time. initImageData
 * seeds the original file, the cached results and the display file. startEnhance fetches and
 * decrypts an access credential, then hands the input file and prompt to executeAiOptimizationTask
 * on the IO dispatcher. The display, original and preview files and the compare flags change
 * together through publishDisplayFile, while save and delete run on IO and report back through
 * saveResult and deleteResult.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.Utils
import com.fenrozo.smartwatch.app.base.viewmodel.BaseViewModel
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.security.AiAccessConfigDecryptor
import com.fenrozo.smartwatch.app.security.AiAccessDecryptedConfig
import com.fenrozo.smartwatch.app.service.AiAccessUserLangResolver
import com.fenrozo.smartwatch.app.service.DashScopeWanxImageEditClient
import com.fenrozo.smartwatch.app.service.vision.VisionApiKeyResolver
import com.fenrozo.smartwatch.network.manager.AuthManager
import com.fenrozo.smartwatch.network.model.auth.AiImageEditConfigData
import com.fenrozo.smartwatch.network.model.auth.AiImageStyleItem
import com.fenrozo.smartwatch.network.model.auth.AiImageStyleName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The class mixes setValue and postValue. Entry points that call setValue, such as initImageData,
 * selectMode, startEnhance and cancelEnhance, must run on the main thread. The IO work and network
 * callbacks only post.
 */
class ImageDetailViewModel : BaseViewModel() {

    companion object {
        internal const val TAG = "ImageDetailViewModel"

        /**
         * Built-in last-resort prompt for one-click optimization. oneClickPrompt uses it only when
         * neither the server value nor the cached config supplies a non-blank prompt.
         */
        private const val QWEN_IMAGE_OPTIMIZE_PROMPT =
            "画质超清重塑与图像优化：去除画面雾感泛白与暗部噪点，增强清晰度、细节纹理与色彩层次；在严格保持原图所有主体结构、空间构图、人物面部与文字标识完全一致的前提下，输出通透真实的摄影质感照片。"

        /** 获取优化后的缓存文件（基于原图路径） */
        fun getEnhancedCacheFile(srcFile: File): File {
            // The root is the app-specific external folder, or the internal cache dir when
            // getExternalFilesDir returns null. Every companion helper builds its path the same
            // way, so they all resolve to the same files.
            val context = Utils.getApp()
            val optimizedDir = File(
                context.getExternalFilesDir("ai_enhanced") ?: context.cacheDir,
                "optimized"
            )
            // Creates the folder as a side effect so the returned file can be written to directly.
            if (!optimizedDir.exists()) optimizedDir.mkdirs()
            // Keyed only by base name: IMG_01.jpg maps to optimized/IMG_01_enhanced.jpg, always
            // JPEG whatever the source extension.
            val enhancedName = "${srcFile.nameWithoutExtension}_enhanced.jpg"
            return File(optimizedDir, enhancedName)
        }

        fun hasEnhancedCache(srcFile: File): Boolean {
            // 只检查是否存在，不创建缓存目录
            val context = Utils.getApp()
            val optimizedDir = File(
                context.getExternalFilesDir("ai_enhanced") ?: context.cacheDir,
                "optimized"
            )
            // A zero-length file counts as no cache. The result is true when either the optimized
            // file or the newest non-empty style file exists.
            return File(optimizedDir, "${srcFile.nameWithoutExtension}_enhanced.jpg").let {
                it.exists() && it.length() > 0
            } || getLatestStyleFile(srcFile)?.first?.let {
                it.exists() && it.length() > 0
            } == true
        }

        /**
         * 获取风格化图的缓存文件
         */
        fun getStyleCacheFile(srcFile: File, styleKey: String): File {
            val context = Utils.getApp()
            val stylesDir = File(
                context.getExternalFilesDir("ai_enhanced") ?: context.cacheDir,
                "styles"
            )
            if (!stylesDir.exists()) stylesDir.mkdirs()
            // Every character other than an ASCII letter, digit or underscore becomes an
            // underscore, then the key is lowercased. "Retro film" gives retro_film, and "Black &
            // White" gives black___white (space, ampersand and space become three underscores).
            // dynamicDepthPrompt applies the same rule to style names to match a key back to its
            // prompt.
            val safeKey = styleKey.replace("[^a-zA-Z0-9_]".toRegex(), "_").lowercase()
            return File(stylesDir, "${srcFile.nameWithoutExtension}_style_$safeKey.jpg")
        }

        /**
         * 在存在多个风格底图时，找出最近修改的那个（最新修改的）及其 styleKey
         */
        fun getLatestStyleFile(srcFile: File): Pair<File, String>? {
            val context = Utils.getApp()
            val stylesDir = File(
                context.getExternalFilesDir("ai_enhanced") ?: context.cacheDir,
                "styles"
            )
            // Returns null without creating the folder when no style result has ever been saved.
            if (!stylesDir.exists()) return null
            val prefix = "${srcFile.nameWithoutExtension}_style_"
            val files = stylesDir.listFiles { _, name ->
                name.startsWith(prefix) && name.endsWith(".jpg")
            } ?: return null
            // Empty files are dropped before the newest is chosen by lastModified, so a
            // zero-length newer file never hides an older valid one. Returns null when no file
            // remains.
            val newest = files.filter { it.length() > 0 }.maxByOrNull { it.lastModified() } ?: return null
            // 提取 styleKey：文件名 = {prefix}{safeKey}.jpg，恢复出 safeKey
            val nameNoExt = newest.name.removePrefix(prefix).removeSuffix(".jpg")
            // For IMG_01_style_retro_film.jpg the prefix is IMG_01_style_, which yields the key
            // retro_film. That is the sanitized form, not the style's display name.
            return Pair(newest, nameNoExt)
        }

        /** 按文件修改时间选择展示图：风格图不旧于一键优化图时优先，其次一键优化图，最后原图 */
        fun getLatestDisplayFile(srcFile: File): File {
            // A missing source is returned unchanged, so callers get the non-existent path rather
            // than a cached result.
            if (!srcFile.exists()) return srcFile
            val optimizedFile = getEnhancedCacheFile(srcFile)
            val hasOptimized = optimizedFile.exists() && optimizedFile.length() > 0
            
            val latestStylePair = getLatestStyleFile(srcFile)
            val styleFile = latestStylePair?.first
            val hasStyle = styleFile != null && styleFile.exists() && styleFile.length() > 0
            
            // An absent result gets time 0, so it loses every comparison. A style at 900 ms and an
            // optimized file at 1000 ms picks the optimized file; with no optimized file, any
            // positive style time wins.
            val optimizedTime = if (hasOptimized) optimizedFile.lastModified() else 0L
            val styleTime = if (styleFile != null && hasStyle) styleFile.lastModified() else 0L
            
            // Ties go to the style image, so equal timestamps still show it. styleTime > 0 keeps a
            // style file whose modification time reads as 0 from being chosen; selection then
            // falls through to the optimized image or the original.
            return if (styleFile != null && hasStyle && styleTime >= optimizedTime && styleTime > 0) {
                styleFile
            } else if (hasOptimized) {
                optimizedFile
            } else {
                srcFile
            }
        }

        /** 清除某个原图的所有风格底图 */
        fun clearAllStylesForImage(srcFile: File) {
            val context = Utils.getApp()
            val stylesDir = File(
                context.getExternalFilesDir("ai_enhanced") ?: context.cacheDir,
                "styles"
            )
            if (!stylesDir.exists()) return
            val prefix = "${srcFile.nameWithoutExtension}_style_"
            // Matches on the prefix alone, so any file starting with <name>_style_ is deleted
            // whatever its extension. The results of delete are ignored.
            stylesDir.listFiles { _, name -> name.startsWith(prefix) }?.forEach { it.delete() }
        }
    }

    /**
     * Display strings built by loadMetadata. The enhanced size and resolution describe whichever
     * file is displayed, which may be the original itself.
     */
    data class ImageMetadata(
        val dateStr: String,
        val timeStr: String,
        val originalFileSizeStr: String,
        val enhancedFileSizeStr: String,
        val originalResolutionStr: String,
        val enhancedResolutionStr: String,
        val deviceName: String
    )

    /**
     * Pipeline state observed by the UI. startEnhance refuses to start while the state is
     * Processing, cancelEnhance resets it to Idle, and initImageData sets Succeeded when it shows
     * a cached result.
     */
    sealed class EnhanceState {
        object Idle : EnhanceState()
        /**
         * startEnhance seeds this with SUBMITTING at 10 percent before any network call is made.
         */
        data class Processing(
            val stage: DashScopeWanxImageEditClient.Stage,
            val progressPercent: Int = 0
        ) : EnhanceState()

        object Succeeded : EnhanceState()
        data class Error(val errorMsg: String) : EnhanceState()
    }

    // 图片优化状态
    internal val _enhanceState = MutableLiveData<EnhanceState>(EnhanceState.Idle)
    val enhanceState: LiveData<EnhanceState> = _enhanceState

    // 图片优化 Job
    private var enhanceJob: Job? = null
    internal val _metadata = MutableLiveData<ImageMetadata>()
    val metadata: LiveData<ImageMetadata> = _metadata

    // 优化后的文件引用（可能在 cache 目录）
    internal val _enhancedFile = MutableLiveData<File?>()
    val enhancedFile: LiveData<File?> = _enhancedFile

    /** 风格化结果文件 */
    internal val _styledFile = MutableLiveData<File?>()
    val styledFile: LiveData<File?> = _styledFile
    /**
     * Sanitized key of the cached style result, recovered from its file name by initImageData. The
     * setter is internal, so only code in this module can change it.
     */
    var currentStyleKey: String? = null
        internal set

    /** 用户上次使用的深度优化提示词，供 dynamicDepthPrompt 复用 */
    private var lastDepthPrompt: String? = null

    /** 当前展示的图 */
    private val _displayFile = MutableLiveData<File?>()
    val displayFile: LiveData<File?> = _displayFile

    /** 原始文件引用（优化前，用于对比和兜底展示） */
    private val _originalFile = MutableLiveData<File?>()
    val originalFile: LiveData<File?> = _originalFile

    /**
     * 当前告知页面实际要渲染的文件。
     */
    private val _previewFile = MutableLiveData<File?>()
    val previewFile: LiveData<File?> = _previewFile

    /**
     * True while the preview temporarily shows the original for comparison. publishDisplayFile
     * resets it to false whenever the display file changes.
     */
    private val _showingOriginal = MutableLiveData(false)
    val showingOriginal: LiveData<Boolean> = _showingOriginal

    /**
     * True only when the display file exists and its absolute path differs from the original's.
     * showOriginalPreview does nothing while this is false.
     */
    private val _compareAvailable = MutableLiveData(false)
    val compareAvailable: LiveData<Boolean> = _compareAvailable

    /** 风格列表 */
    private val _styleList = MutableLiveData<List<AiImageStyleItem>>()
    val styleList: LiveData<List<AiImageStyleItem>> = _styleList

    /**
     * Drives a loading indicator. It is raised only when no style list is held yet and the fetch
     * is not silent, and either network callback clears it.
     */
    private val _isFetchingStyles = MutableLiveData(false)
    val isFetchingStyles: LiveData<Boolean> = _isFetchingStyles

    /** 后台保存结果 */
    private val _saveResult = MutableLiveData<Pair<Boolean, String>>()
    /**
     * The first value is success and the second a user-facing message. Delete failures are
     * reported here as well as save results.
     */
    val saveResult: LiveData<Pair<Boolean, String>> = _saveResult

    /** 删除结果 */
    private val _deleteResult = MutableLiveData<Boolean>()
    val deleteResult: LiveData<Boolean> = _deleteResult

    /**
     * Set by initImageData even when the file turns out to be missing.
     */
    private var currentFilePath: String = ""

    /** 动态下发的模型编码 */
    internal var currentServerModel: String = "qwen-image-3.0"

    /** 动态下发的默认优化提示词 */
    private var currentServerDefaultPrompt: String? = null

    /** 动态下发的 URL */
    internal var currentServerUrl: String? = null

    /** 是否已有有效的一键优化结果 */
    val isOptimized: Boolean
        get() = _enhancedFile.value?.let {
            // Checks the disk on every read, so a cache file deleted elsewhere makes this false
            // even though enhancedFile still holds it.
            it.exists() && it.length() > 0
        } ?: false

    /**
     * 初始化图片数据：加载原图 + 检查缓存
     */
    fun initImageData(path: String, dateAdded: Long) {
        currentFilePath = path
        val origFile = File(path)
        // A missing file is logged and the method returns, leaving every LiveData as an earlier
        // call left it.
        if (!origFile.exists()) {
            AppLog.e(TAG, "File not found: $path")
            return
        }
        // Set synchronously before publishDisplayFile, because its comparison check reads
        // _originalFile.value. Posting it instead would let that check see a stale or null
        // original.
        _originalFile.value = origFile

        // 检查优化缓存 & 风格化缓存
        val optimizedFile = getEnhancedCacheFile(origFile)
        val hasOptimized = (optimizedFile.exists() && optimizedFile.length() > 0)
        
        if (hasOptimized) {
            _enhancedFile.value = optimizedFile
        } else {
            _enhancedFile.value = null 
        }

        // 风格化缓存
        val styleFileWithKey = getLatestStyleFile(origFile)
        val styleFile = styleFileWithKey?.first
        val hasStyle = styleFile != null && styleFile.exists() && styleFile.length() > 0
        
        if (hasStyle && styleFile != null) {
            _styledFile.value = styleFile
            currentStyleKey = styleFileWithKey?.second
        } else {
            _styledFile.value = null
            currentStyleKey = null
        }

        // 比较修改时间，较新的结果优先展示
        val styleTime = if (hasStyle && styleFile != null) styleFile.lastModified() else 0L 
        val optimizedTime = if (hasOptimized) optimizedFile.lastModified() else 0L
        
        // Same selection rule as getLatestDisplayFile, repeated so mode and state can be set per
        // branch. A style result selects STYLE and an optimized result selects ONE_CLICK, and both
        // mark the state Succeeded. With neither, the mode is ONE_CLICK and the state Idle.
        val displayFile = if (hasStyle && styleFile != null && styleTime >= optimizedTime && styleTime > 0) {
            _selectedMode.value = OptimizeMode.STYLE
            _enhanceState.value = EnhanceState.Succeeded
            styleFile
        } else if (hasOptimized) {
            _selectedMode.value = OptimizeMode.ONE_CLICK
            _enhanceState.value = EnhanceState.Succeeded
            optimizedFile
        } else {
            _selectedMode.value = OptimizeMode.ONE_CLICK
            _enhanceState.value = EnhanceState.Idle
            origFile
        }
        
        publishDisplayFile(displayFile)
        // Metadata is computed for the display file chosen here; later mode switches do not
        // refresh it.
        loadMetadata(origFile, displayFile, dateAdded)
    }

    /**
     * Posts rather than sets, so it can be called from any thread. Posting all four values
     * together means every new display file also clears compare mode and recomputes whether
     * comparison is possible.
     */
    internal fun publishDisplayFile(file: File?) {
        _displayFile.postValue(file)
        _showingOriginal.postValue(false)
        _compareAvailable.postValue(isComparableWithOriginal(file))
        _previewFile.postValue(file)
    }

    private fun isComparableWithOriginal(file: File?): Boolean {
        if (file == null || !file.exists()) return false
        val originalFile = _originalFile.value ?: return false
        // Returns false when the display file is the original, so comparison stays unavailable
        // until an edited version is shown.
        return file.absolutePath != originalFile.absolutePath
    }

    /**
     * Instance alias for the companion function, so module code holding the view model can resolve
     * the optimized cache path.
     */
    internal fun getEnhancedCacheFile(srcFile: File): File = Companion.getEnhancedCacheFile(srcFile)

    private fun loadMetadata(origFile: File, displayFile: File, dateAdded: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // 先尝试读取 EXIF 信息获取真实拍摄时间
                var finalDateStr = ""
                var finalTimeStr = ""
                var origWidth = 0
                var origHeight = 0

                // 使用 BitmapFactory 只解析尺寸，不加载图片内容
                val options = BitmapFactory.Options().apply {
                    // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
                    // For an undecodable file both are -1, which gives "-1*-1".
                    inJustDecodeBounds = true
                }
                BitmapFactory.decodeFile(origFile.absolutePath, options)
                origWidth = options.outWidth
                origHeight = options.outHeight

                try {
                    // Any failure opening the file or reading its tags is only logged. The date
                    // stays empty, so the MediaStore fallback runs.
                    val exif = ExifInterface(origFile.absolutePath)
                    // 尝试获取 EXIF 中的拍摄时间
                    val dateTimeStr = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL)
                        ?: exif.getAttribute(ExifInterface.TAG_DATETIME_DIGITIZED)
                        ?: exif.getAttribute(ExifInterface.TAG_DATETIME)

                    if (!dateTimeStr.isNullOrEmpty()) {
                        // EXIF DateTime 格式: "yyyy:MM:dd HH:mm:ss"
                        try {
                            // Parsed with the device locale. A malformed value throws
                            // ParseException, which is caught below, and the date stays empty.
                            val inputFormat = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault())
                            val date = inputFormat.parse(dateTimeStr)
                            if (date != null) {
                                finalDateStr = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date)
                                finalTimeStr = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(date)
                            }
                        } catch (e: Exception) {
                            AppLog.w(TAG, "EXIF date parse error: ${e.message}")
                        }
                    }
                } catch (e: Exception) {
                    AppLog.w(TAG, "EXIF read error: ${e.message}")
                }

                // EXIF 获取失败时，fallback 到 MediaStore 时间
                if (finalDateStr.isEmpty()) {
                    // dateAdded is treated as seconds and multiplied by 1000 to get Date's
                    // milliseconds. A value of 0 gives the epoch in the device's time zone.
                    val date = Date(dateAdded * 1000)
                    finalDateStr = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date)
                    finalTimeStr = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(date)
                }

                // Sizes go through formatFileSize, and the enhanced resolution repeats the
                // bounds-only decode on the display file. deviceName is a fixed label, not read
                // from EXIF.
                val data = ImageMetadata(
                    dateStr = finalDateStr,
                    timeStr = finalTimeStr,
                    originalFileSizeStr = formatFileSize(origFile.length()),
                    enhancedFileSizeStr = formatFileSize(displayFile.length()),
                    originalResolutionStr = "${origWidth}*${origHeight}",
                    enhancedResolutionStr = BitmapFactory.Options().apply { inJustDecodeBounds = true }.also { BitmapFactory.decodeFile(displayFile.absolutePath, it) }.let { "${it.outWidth}*${it.outHeight}" },
                    deviceName = "Real-time Result"
                )
                _metadata.postValue(data)
            } catch (e: Exception) {
                // Any other failure is only logged, so metadata keeps its previous value or stays
                // unset.
                AppLog.e(TAG, "loadMetadata error: ${e.message}", e)
            }
        }
    }

    /**
     * 1023 gives "1023B", 1536 gives "1.5KB" (1536/1024) and 2621440 gives "2.5MB". The decimal
     * separator follows the device locale, so some locales show "1,5KB".
     */
    internal fun formatFileSize(size: Long): String {
        return when {
            size < 1024 -> "${size}B"
            size < 1024 * 1024 -> String.format(Locale.getDefault(), "%.1fKB", size / 1024.0)
            else -> String.format(Locale.getDefault(), "%.1fMB", size / (1024.0 * 1024.0))
        }
    }

    /**
     * Acts only while the original is being compared. Falls back to the original when the display
     * file is missing.
     */
    fun showOptimizedPreview() {
        if (_showingOriginal.value != true) return
        _showingOriginal.value = false
        _previewFile.value = _displayFile.value?.takeIf { it.exists() }
            ?: _originalFile.value
    }

    fun showOriginalPreview() {
        // Does nothing unless a comparable edited file exists and the original is not already
        // shown.
        if (_compareAvailable.value != true || _showingOriginal.value == true) return
        _showingOriginal.value = true
        _previewFile.value = _originalFile.value
    }

    /** 当前应预览的文件：对比原图时为原图，否则为展示图 */
    fun resolvePreviewFile(): File? {
        return if (_showingOriginal.value == true) {
            _originalFile.value
        } else {
            // Computed from the current files rather than read from previewFile, so a display file
            // deleted since it was published falls back to the original.
            _displayFile.value?.takeIf { it.exists() } ?: _originalFile.value
        }
    }

    /**
     * ONE_CLICK edits the original with the one-click prompt. DEPTH edits the current display
     * image with a user prompt. STYLE edits the optimized result, or the original when there is
     * none, with a style. See startEnhance.
     */
    enum class OptimizeMode {
        ONE_CLICK,
        DEPTH,
        STYLE
    }


    /**
     * Written with setValue by initImageData, selectMode and startEnhance, so those must run on
     * the main thread.
     */
    internal val _selectedMode = MutableLiveData<OptimizeMode>(OptimizeMode.ONE_CLICK)
    val selectedMode: LiveData<OptimizeMode> = _selectedMode

    /** 当前结果对应的提示词：深度提示词 > 风格提示词 > 一键优化提示词 */
    val dynamicDepthPrompt: String
        get() {
            // 优先使用最近一次的深度提示词
            if (!lastDepthPrompt.isNullOrBlank()) {
                // A remembered depth prompt wins even after the user switches to a style or
                // one-click result.
                return lastDepthPrompt!!.trim()
            }
            val context = Utils.getApp()
            // The style branch below is taken when the existing display file is the styled file,
            // or when STYLE mode is selected with a non-blank key. Because && binds tighter than
            // ||, these are two independent alternatives.
            val baseFile = _displayFile.value?.takeIf { it.exists() }
                
            val lang = java.util.Locale.getDefault().language
            val isZh = lang.startsWith("zh")

            // 当前展示的是风格图，或处于风格模式且有风格 key
            return if (baseFile != null && baseFile == _styledFile.value || currentStyleKey?.isNotBlank() == true && _selectedMode.value == OptimizeMode.STYLE) {
                val useStyleKey = currentStyleKey ?: ""
                // 尝试在列表中找到文案 
                val promptItem = _styleList.value?.firstOrNull { 
                    // Each style's English and Chinese names are sanitized the same way as
                    // getStyleCacheFile keys, so the key retro_film matches a style named "Retro
                    // film".
                    val safeEn = it.name?.en?.replace("[^a-zA-Z0-9_]".toRegex(), "_")?.lowercase(java.util.Locale.ROOT) ?: ""
                    val safeZh = it.name?.zh?.replace("[^a-zA-Z0-9_]".toRegex(), "_")?.lowercase(java.util.Locale.ROOT) ?: ""
                    val targetKey = useStyleKey.replace("[^a-zA-Z0-9_]".toRegex(), "_").lowercase(java.util.Locale.ROOT)
                    safeEn == targetKey || safeZh == targetKey
                }

                // A matching style without a usable prompt, or no match at all (for example before
                // the style list has loaded), falls back to the one-click prompt.
                val rawPrompt = promptItem?.prompt?.trim()
                if (!rawPrompt.isNullOrBlank()) {
                    rawPrompt
                } else {
                    // 未找到风格指令时，使用一键优化提示词
                    oneClickPrompt
                }
            } else {
                oneClickPrompt
            }
        }

    /** 一键优化提示词：服务端下发 > 缓存配置 > 内置默认 */
    val oneClickPrompt: String
        get() {
            val serverPrompt = currentServerDefaultPrompt
            if (!serverPrompt.isNullOrBlank()) {
                return serverPrompt
            }
            // 缓存配置
            val cached = com.fenrozo.smartwatch.app.repository.AiImageEditConfigCache.getCachedConfig()?.defaultPrompt
            // Reads the persisted config on every access, so a cached default applies even before
            // fetchStyleList has run.
            if (!cached.isNullOrBlank()) {
                return cached
            }
            return QWEN_IMAGE_OPTIMIZE_PROMPT
        }

    fun selectMode(mode: OptimizeMode) {
        // Changes only what is displayed; switching mode never starts an edit.
        _selectedMode.value = mode
        
        // 根据模式选择展示文件
        when (mode) {
            OptimizeMode.ONE_CLICK -> {
                // A missing enhanced file falls back to the original.
                val active = _enhancedFile.value?.takeIf { it.exists() } ?: _originalFile.value
                publishDisplayFile(active)
            }
            OptimizeMode.DEPTH -> {
                // 已有可用展示图时保持不变
                if (_displayFile.value == null || !_displayFile.value!!.exists()) {
                    // Only when nothing valid is displayed does this pick the newest cached result
                    // by modification time, or the original when no result exists.
                    val latestDisplayFile = _originalFile.value?.let { getLatestDisplayFile(it) }
                    publishDisplayFile(latestDisplayFile)
                }
            }
            OptimizeMode.STYLE -> {
                // 风格图 > 一键优化图 > 原图
                val selected = if (_styledFile.value?.exists() == true) {
                    _styledFile.value
                } else if (_enhancedFile.value?.exists() == true) {
                    _enhancedFile.value
                } else {
                    _originalFile.value
                }
                publishDisplayFile(selected)
            }
        }
    }

    /**
     * 启动 AI 增强 / 优化管线
     */
    fun startEnhance(customPrompt: String? = null, styleKey: String? = null) {
        val baseFile = _originalFile.value ?: return
        // A call made while Processing is ignored. Because the state is set to Processing
        // synchronously below, a double tap cannot start two runs.
        if (!baseFile.exists() || _enhanceState.value is EnhanceState.Processing) return

        // A blank style key is treated as none here, but the raw styleKey argument is still
        // forwarded to the pipeline.
        val safeStyleKey = if (styleKey.isNullOrBlank()) null else styleKey
        // DEPTH needs a non-blank prompt and no style. A prompt passed together with a style key
        // keeps STYLE mode and is sent as the prompt.
        val isDepth = !customPrompt.isNullOrBlank() && safeStyleKey == null

        // 选择本次优化的输入图
        val enhanceInput = when {
            safeStyleKey != null -> {
                // 风格化基于一键优化结果，缺失时使用原图
                _enhancedFile.value?.takeIf { it.exists() } ?: baseFile
            }
            isDepth -> {
                // 深度优化基于当前展示图
                _displayFile.value?.takeIf { it.exists() }
                    ?: _styledFile.value?.takeIf { it.exists() }
                    ?: _enhancedFile.value?.takeIf { it.exists() }
                    ?: baseFile
            }
            else -> {
                // 一键优化始终基于原图
                baseFile
            }
        }

        // 深度优化时记录提示词
        if (isDepth) {
            // Stored trimmed so dynamicDepthPrompt can return it later. One-click and style runs
            // leave the previous value in place.
            lastDepthPrompt = customPrompt?.trim()
        }

        // 同步选中的模式
        val currentMode = when {
            safeStyleKey != null -> OptimizeMode.STYLE
            isDepth -> OptimizeMode.DEPTH
            else -> OptimizeMode.ONE_CLICK
        }
        _selectedMode.value = currentMode
        // Leaves compare mode before the run so the preview returns to the display file.
        showOptimizedPreview()

        // 自定义提示词为空时使用一键优化提示词
        val prompt = customPrompt?.trim()?.takeIf { it.isNotBlank() } ?: oneClickPrompt
        _enhanceState.value =
            EnhanceState.Processing(DashScopeWanxImageEditClient.Stage.SUBMITTING, 10)

        // The previous job is cancelled and replaced before the new launch. fetchTokenAndRun
        // compares its own Job with enhanceJob to drop credential answers meant for a superseded
        // run.
        enhanceJob?.cancel()
        enhanceJob = viewModelScope.launch {
            fetchTokenAndRun(enhanceInput, baseFile, prompt, styleKey, currentMode)
        }
    }

    private suspend fun fetchTokenAndRun(
        enhanceInput: File,
        baseFile: File,
        prompt: String,
        styleKey: String?,
        currentMode: OptimizeMode
    ) {
        val context = Utils.getApp()
        // Any Throwable while resolving the user's language falls back to the configuration-based
        // language.
        val lang = try {
            AiAccessUserLangResolver.resolveUserLang(context)
        } catch (e: Throwable) {
            AiAccessUserLangResolver.configurationFallbackUserLang(context)
        }

        // Captured so the success callback, which runs outside this coroutine, can tell whether
        // this run is still current. After cancelEnhance, enhanceJob is null, so that callback
        // returns silently.
        val launcherJob = currentCoroutineContext()[Job]
        // 获取 AI 访问配置（凭证）
        AuthManager.getInstance().getAiAccessConfig(lang, null, { response ->
            if (enhanceJob !== launcherJob) return@getAiAccessConfig
            var decryptedConfig: AiAccessDecryptedConfig? = null
            try {
                // Decryption is attempted only for a successful response that carries both key and
                // data. Any Throwable it raises is swallowed and ends in the credential error
                // state.
                if (response.success && !response.key.isNullOrBlank() && !response.data.isNullOrBlank()) {
                    decryptedConfig = AiAccessConfigDecryptor.decryptToAccessConfig(response)
                }
            } catch (_: Throwable) {}

            if (decryptedConfig != null && decryptedConfig.credential.isNotBlank()) {
                VisionApiKeyResolver.updateHttpToken(decryptedConfig.credential)
                executeAiOptimization(enhanceInput, baseFile, decryptedConfig.credential, prompt, styleKey, currentMode)
            } else {
                // Uses postValue because the callback thread is not guaranteed to be the main
                // thread.
                _enhanceState.postValue(EnhanceState.Error("获取优化服务凭证失败"))
            }
        }, { error ->
            _enhanceState.postValue(EnhanceState.Error(error.errorMessage ?: "获取凭证网络异常"))
        })
    }

    /** 停止当前的 AI 优化管线任务 */
    fun cancelEnhance() {
        // Cancels whichever job enhanceJob holds at this moment: the credential job before its
        // callback fires, or the IO edit job once executeAiOptimization has replaced it.
        enhanceJob?.cancel()
        enhanceJob = null
        _enhanceState.value = EnhanceState.Idle
    }

    private fun executeAiOptimization(
        enhanceInput: File,
        baseFile: File,
        token: String,
        prompt: String,
        styleKey: String?,
        currentMode: OptimizeMode
    ) {
        // Overwrites enhanceJob with the IO job, so cancelEnhance and the next startEnhance reach
        // the running edit. The view model is passed in, and the internal visibility of its
        // LiveData fields and of publishDisplayFile lets module code update them.
        enhanceJob = viewModelScope.launch(Dispatchers.IO) {
            executeAiOptimizationTask(
                currentMode = currentMode,
                baseFile = baseFile,
                enhanceInput = enhanceInput,
                vm = this@ImageDetailViewModel,
                token = token,
                prompt = prompt,
                styleKey = styleKey
            )
        }
    }

    /** 保存当前显示的图片（根据当前状态决定存原始版本还是编辑版本） */
    fun saveCurrentImageToAlbum() {
        // 优先保存当前预览图
        val targetFile = resolvePreviewFile()?.takeIf { it.exists() }
            ?: _enhancedFile.value?.takeIf { it.exists() }
            ?: _originalFile.value
        // While compare mode is on, resolvePreviewFile returns the original, so the original is
        // what gets saved.
        if (targetFile == null || !targetFile.exists()) {
            // This failure is reported synchronously with setValue, unlike the IO path, which
            // posts.
            _saveResult.value = Pair(false, "文件不存在")
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            saveImageToAlbumTask(targetFile, this@ImageDetailViewModel)
        }
    }

    /** 删除图片（原始文件 + 所有缓存版本） */
    fun deleteImage() {
        val orig = _originalFile.value
        val enhanced = _enhancedFile.value
        viewModelScope.launch(Dispatchers.IO) {
            deleteImageTask(orig, enhanced, this@ImageDetailViewModel)
        }
    }

    /**
     * 将文件解码后保存到 DCIM/AIGadgets/ 相册目录
     */
    private fun saveImageToAlbumTask(file: File, vm: ImageDetailViewModel) {
        try {
            // The image is decoded and re-encoded as JPEG at quality 100, so the saved file is a
            // new encode without the source's EXIF data.
            val bitmap = BitmapFactory.decodeFile(file.absolutePath) ?: run {
                vm._saveResult.postValue(Pair(false, "图片读取失败"))
                return
            }
            // Names have one-second resolution. Two saves within the same second produce the same
            // name, and the existence checks in both writers then report success without writing
            // again.
            val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            val fileName = "AI_REAL_$timestamp.jpg"

            // API 29 (Q) and later write through MediaStore with a relative path; older releases
            // write to the public DCIM folder directly.
            val success = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                vm.saveImageModern(bitmap, fileName)
            } else {
                vm.saveImageLegacy(bitmap, fileName)
            }
            // Recycled only after the chosen writer has finished compressing it.
            bitmap.recycle()
            vm._saveResult.postValue(Pair(success, if (success) "图片已保存到相册" else "保存失败"))
        } catch (e: Exception) {
            AppLog.e(TAG, "saveImageToAlbum error: ${e.message}", e)
            vm._saveResult.postValue(Pair(false, "保存异常: ${e.message}"))
        }
    }

    /** 直接写入公共 DCIM/AIGadgets 目录，并通知媒体库扫描 */
    private fun saveImageLegacy(bitmap: Bitmap, fileName: String): Boolean {
        return try {
            val dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            val albumDir = File(dcimDir, "AIGadgets")
            if (!albumDir.exists()) albumDir.mkdirs()
            val file = File(albumDir, fileName)
            // An existing non-empty file with this name counts as already saved, so the method
            // returns true.
            if (file.exists() && file.length() > 0) {
                AppLog.i(TAG, "saveImageLegacy: 文件已存在，跳过保存: ${file.absolutePath}")
                return true
            }
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
            // Asks the media scanner to index the new file so gallery apps can see it.
            Utils.getApp().sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
            true
        } catch (e: Exception) {
            AppLog.e(TAG, "saveImageLegacy error: ${e.message}", e)
            false
        }
    }

    /** 通过 MediaStore 写入 DCIM/AIGadgets，已存在同名文件时跳过 */
    private fun saveImageModern(bitmap: Bitmap, fileName: String): Boolean {
        try {
            val resolver = Utils.getApp().contentResolver
            val relativeDir = Environment.DIRECTORY_DCIM + "/AIGadgets"
            val relativePath = "$relativeDir/"
            try {
                // Checks the physical path first. Any exception here is only logged, and the code
                // falls through to the MediaStore query.
                val dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                val file = File(File(dcimDir, "AIGadgets"), fileName)
                if (file.exists() && file.length() > 0) {
                    AppLog.i(TAG, "saveImageModern: 物理文件已存在，跳过保存: ${file.absolutePath}")
                    return true
                }
            } catch (e: Exception) {
                AppLog.w(TAG, "saveImageModern: 物理文件检查异常: ${e.message}")
            }
            val collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            // Matches the name under DCIM/AIGadgets with or without a trailing slash, because a
            // stored relative path may carry either form.
            resolver.query(
                collection,
                arrayOf("_id"),
                "_display_name = ? AND (relative_path = ? OR relative_path = ?)",
                arrayOf(fileName, relativeDir, relativePath),
                null
            )?.use { cursor ->
                if (cursor.count > 0) {
                    AppLog.i(TAG, "saveImageModern: MediaStore已存在该文件，跳过保存: $fileName")
                    return true
                }
            }
            val values = ContentValues()
            values.put("_display_name", fileName)
            values.put("mime_type", "image/jpeg")
            values.put("relative_path", relativePath)
            // is_pending 1 keeps the entry pending while the bytes are written; the update below
            // sets it back to 0 to publish it.
            values.put("is_pending", 1)
            val uri = resolver.insert(collection, values) ?: return false
            resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
            values.clear()
            values.put("is_pending", 0)
            resolver.update(uri, values, null, null)
            return true
        } catch (e: Exception) {
            AppLog.e(TAG, "saveImageModern error: ${e.message}", e)
            return false
        }
    }

    private fun deleteImageTask(orig: File?, enhanced: File?, vm: ImageDetailViewModel) {
        try {
            var originalDeleted = false
            var resultFile = enhanced
            
            // Falls back to the styled file when no enhanced file exists, so at most one result
            // file is targeted directly below.
            if (resultFile == null || !resultFile.exists()) {
                resultFile = vm._styledFile.value
            }

            orig?.let {
                if (it.exists()) {
                    // originalDeleted becomes true only when the original was actually removed.
                    originalDeleted = it.delete()
                }
                // If the original still exists, the cached results are kept, so a failed delete
                // leaves the edited versions intact.
                if (it.exists()) return@let
                // 同时删除所有风格图与一键优化缓存
                clearAllStylesForImage(it)
                getEnhancedCacheFile(it).takeIf { f -> f.exists() }?.delete()
            }
            // 删除传入的优化图或风格图
            resultFile?.let {
                // The result file is removed only once the original is gone and it is not the
                // original itself. For a cache file this may already have happened above.
                if (it != orig && it.exists() && orig?.exists() != true) it.delete()
            }

            // Reported success reflects the original alone. With a null or missing original it is
            // false, and a failure message is also posted.
            vm._deleteResult.postValue(originalDeleted)
            if (!originalDeleted) {
                vm._saveResult.postValue(Pair(false, "删除失败"))
            }
        } catch (e: Exception) {
            AppLog.e(TAG, "deleteImage error: ${e.message}", e)
            vm._saveResult.postValue(Pair(false, "删除异常: ${e.message}"))
        }
    }

    /**
     * 拉取 AI 编辑图片配置
     */
    fun fetchStyleList(silent: Boolean = false) {
        // 先加载缓存
        val cachedConfig = com.fenrozo.smartwatch.app.repository.AiImageEditConfigCache.getCachedConfig()
        // The cached config is applied first, so model, URL, default prompt and a style list are
        // available before the network answers. The list is posted only when none is held yet.
        if (cachedConfig != null) {
            cachedConfig.model?.takeIf { it.isNotBlank() }?.let {
                currentServerModel = it
            }
            cachedConfig.url?.takeIf { it.isNotBlank() }?.let {
                currentServerUrl = it
            }
            cachedConfig.defaultPrompt?.takeIf { it.isNotBlank() }?.let {
                currentServerDefaultPrompt = it
            }
            cachedConfig.stylization?.takeIf { it.isNotEmpty() }?.let {
                if (_styleList.value.isNullOrEmpty()) {
                    _styleList.postValue(it)
                }
            }
        }

        // Silent calls never raise the fetching flag.
        if (_styleList.value.isNullOrEmpty() && !silent) {
            _isFetchingStyles.value = true
        }

        // The success and error callbacks both clear the flag with postValue, since they may run
        // off the main thread.
        AuthManager.getInstance().getAiImageEditConfig({ response ->
            _isFetchingStyles.postValue(false)
            val jsonStr = response.data
            if (response.success && !jsonStr.isNullOrBlank()) {
                try {
                    val gson = com.google.gson.Gson()
                    // Any parse or cache-save failure is caught below and treated like an empty
                    // response.
                    val config = gson.fromJson(jsonStr, AiImageEditConfigData::class.java)
                    // 持久化缓存
                    com.fenrozo.smartwatch.app.repository.AiImageEditConfigCache.saveConfig(jsonStr, config)
                    
                    config.model?.takeIf { it.isNotBlank() }?.let { 
                        currentServerModel = it 
                        AppLog.i(TAG, "Updated server image edit model: $it")
                    }
                    config.url?.takeIf { it.isNotBlank() }?.let { 
                        currentServerUrl = it 
                        AppLog.i(TAG, "Updated server image edit url: $it")
                    }
                    config.defaultPrompt?.takeIf { it.isNotBlank() }?.let { 
                        currentServerDefaultPrompt = it 
                        AppLog.i(TAG, "Updated server image edit defaultPrompt: $it")
                    }
                    // A non-empty server list replaces the current one and returns. An empty list
                    // leaves any list already held in place.
                    val typeData = config.stylization ?: emptyList()
                    if (typeData.isNotEmpty()) {
                        _styleList.postValue(typeData)
                        return@getAiImageEditConfig
                    }
                } catch (e: Exception) {
                    AppLog.e(TAG, "Failed to parse style config json: ${e.message}", e)
                }
            }

            // 如果没缓存且解析失败，则使用本地兜底
            if (_styleList.value.isNullOrEmpty()) {
                // The built-in list is used only when nothing has been loaded, so a cached list
                // survives failed or empty responses.
                _styleList.postValue(getFallbackStyleList())
            }
        }, { error ->
            _isFetchingStyles.postValue(false)
            AppLog.w(TAG, "getAiImageEditConfig failed: ${error.errorMessage}, use fallback or cache")
            if (_styleList.value.isNullOrEmpty()) {
                _styleList.postValue(getFallbackStyleList())
            }
        })
    }

    /**
     * Twelve built-in styles, each with a Chinese and an English name, a preview image and a
     * prompt. dynamicDepthPrompt sanitizes these names to match them against stored style keys.
     */
    private fun getFallbackStyleList(): List<AiImageStyleItem> {
        return listOf(
                AiImageStyleItem(
                    name = AiImageStyleName("卡通", "Cartoon"),
                    imageUrl = "https://cdn.example/image/ai/edit/album_cartoon.png",
                    prompt = "将这张图片转换为卡通插画风格：完整保留原图的主体、人物、姿态、构图与场景关系不变，仅改变绘制风格。用简洁流畅的黑色描边勾勒轮廓，色彩明快高饱和，光影过渡处理为干净的平涂色块与少量二分阴影，五官与细节做适度夸张简化，去除真实照片的皮肤纹理、毛孔与噪点，背景同样处理为手绘卡通场景，整体呈现欧美动画电影的精致角色设计感。"
                ),
                AiImageStyleItem(
                    name = AiImageStyleName("3D", "3D"),
                    imageUrl = "https://cdn.example/image/ai/edit/album_3D.png",
                    prompt = "将这张图片转换为 3D 渲染风格：保持原图主体、姿态、构图与视角不变，将其重塑为高质量 CG 形象。具备圆润立体的体积感与次表面散射带来的柔滑肌肤/材质表现，使用柔和的三点影棚布光与全局光照，加入细腻的高光反射与环境遮蔽（AO）阴影，材质呈现皮克斯/黏土动画电影般的细腻质感，背景配合轻微景深虚化，画面干净通透、无噪点，物理渲染写实。"
                ),
                AiImageStyleItem(
                    name = AiImageStyleName("漫画", "Comic"),
                    imageUrl = "https://cdn.example/image/ai/edit/album_comics.png",
                    prompt = "将这张图片转换为日式漫画风格：保留原图人物、动作、神态与构图不变，改用粗细变化的墨线描边与清晰的黑色轮廓线，用漫画网点（screentone）表现阴影与渐变过渡，上色采用高对比的赛璐璐平涂分色，可添加速度线、集中线等动感元素与戏剧性高光，画面带有纸质印刷的微颗粒质感，整体呈现连载漫画单页的观感。"
                ),
                AiImageStyleItem(
                    name = AiImageStyleName("涂鸦", "Graffiti"),
                    imageUrl = "https://cdn.example/image/ai/edit/album_graffiti.png",
                    prompt = "将这张图片转换为街头涂鸦风格：保留原图主体的辨识度与整体构图，用粗犷的喷漆线条、马克笔涂色和不规则手绘轮廓重新绘制，色彩使用高饱和的荧光色与撞色搭配，表面带喷漆飞溅、颜料滴落与颗粒肌理，局部可叠加签名式涂鸦字体与网格稿线，背景呈现混凝土墙面的粗糙质感，整体传达街头墙绘的自由随性。"
                ),
                AiImageStyleItem(
                    name = AiImageStyleName("简笔画", "Stick Figure"),
                    imageUrl = "https://cdn.example/image/ai/edit/album_stickfigure.png",
                    prompt = "将这张图片转换为极简简笔画风格：仅提取最核心的轮廓信息，用粗细均匀的细黑线在干净的白底上勾勒主体外形与关键特征，去除全部明暗、材质与色彩细节，最多保留极少量的单色淡填充用于区分层次，线条干净利落、无杂乱交叉，画面留白充足，整体呈现手绘本插画与图标般的极简视觉。"
                ),
                AiImageStyleItem(
                    name = AiImageStyleName("电影", "Movie"),
                    imageUrl = "https://cdn.example/image/ai/edit/album_movie.png",
                    prompt = "将这张图片转换为电影级画面：保留原图主体、构图与视角不变，采用电影感的青橙对比配色，加入戏剧性的侧逆光与体积光/镜头光斑，画面层次分明、暗部保留丰富细节，肤质与材质呈现真实胶片般的细腻颗粒，景深虚实过渡自然柔和，整体如专业电影摄影机拍摄的宽银幕剧照，色调沉稳、富有故事感与氛围张力。"
                ),
                AiImageStyleItem(
                    name = AiImageStyleName("水彩", "Watercolor"),
                    imageUrl = "https://cdn.example/image/ai/edit/album_watercolor.png",
                    prompt = "将这张图片转换为水彩画风格：保留原图主体与构图不变，用通透的水彩颜料层层叠加晕染，颜色边缘自然渗开、呈现湿画法的交融痕迹与干笔的颗粒质感，画面留白透气，局部可见水彩纸纹理与颜料沉淀的边界线，笔触轻快流动，色彩清透柔和，整体呈现手绘水彩插画轻盈通透的质感。"
                ),
                AiImageStyleItem(
                    name = AiImageStyleName("油画", "Oil Painting"),
                    imageUrl = "https://cdn.example/image/ai/edit/album_oilpainting.png",
                    prompt = "将这张图片转换为古典油画风格：保留原图主体与构图不变，用厚涂（impasto）的油彩笔触塑造形体，可见清晰的画笔走向与堆叠的颜料肌理，色彩浓郁厚重、明暗对比强烈，运用古典罩染技法让肤色与光影过渡柔和通透，画布经纬纹理清晰可见，画面带有轻微色层龟裂的岁月感，整体呈现美术馆藏肖像/风景油画般的质感。"
                ),
                AiImageStyleItem(
                    name = AiImageStyleName("素描", "Sketch"),
                    imageUrl = "https://cdn.example/image/ai/edit/album_sketch.png",
                    prompt = "将这张图片转换为铅笔素描风格：保留原图主体与构图不变，用石墨铅笔的排线与交叉排线塑造明暗体积，线条有轻重、快慢的手绘痕迹，暗部可辅以擦笔晕染形成柔和灰调过渡，明暗层次丰富、高光处留白处理，画面呈现粗糙素描纸的纹理与铅笔石墨的颗粒感，整体为写实手绘素描稿。"
                ),
                AiImageStyleItem(
                    name = AiImageStyleName("水墨画", "Wash Painting"),
                    imageUrl = "https://cdn.example/image/ai/edit/album_washpainting.png",
                    prompt = "将这张图片转换为中国传统水墨画风格：保留原图主体的神态与构图关系，用墨色的浓淡干湿（焦、浓、重、淡、清）表现体积与空间层次，采用书法性用笔，线条有顿挫与飞白，大面积留白配合淡墨晕染营造虚实相生的意境，可点缀极少量朱红、石青等传统颜料，宣纸纹理与墨韵洇染清晰可见，整体呈现空灵写意的东方美学。"
                ),
                AiImageStyleItem(
                    name = AiImageStyleName("黑白", "Black & White"),
                    imageUrl = "https://cdn.example/image/ai/edit/album_blackandwhite.png",
                    prompt = "将这张图片转换为经典黑白摄影风格：完整保留原图主体、构图与全部细节，彻底去除彩色信息，用丰富的灰阶层次表现明暗关系与材质质感，强化黑白对比与局部高光，暗部通透而不死黑、亮部保留细节，加入适度的胶片颗粒感，整体呈现经典黑白摄影作品的干净与张力。"
                ),
                AiImageStyleItem(
                    name = AiImageStyleName("复古胶片", "Retro film"),
                    imageUrl = "https://cdn.example/image/ai/edit/album_retrofilm.png",
                    prompt = "将这张图片转换为复古胶片风格：保留原图主体与构图不变，模拟上世纪 70-80 年代胶片摄影的成像特征，整体偏暖黄与青棕色调，暗部微微发灰泛青、高光柔和泛黄，带有明显的胶片颗粒、轻微漏光、暗角与色彩晕影，饱和度降低并伴随轻微色偏，画面边缘锐度柔和，整体呈现老照片冲洗后泛旧的怀旧氛围。"
                ),
        )
    }
}
