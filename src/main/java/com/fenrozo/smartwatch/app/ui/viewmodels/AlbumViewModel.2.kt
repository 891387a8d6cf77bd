package com.fenrozo.smartwatch.app.ui.viewmodels

import android.media.MediaMetadataRetriever
import com.fenrozo.smartwatch.app.media.AviMjpegParser
import com.fenrozo.smartwatch.app.media.Mp4FastDurationParser
import com.fenrozo.smartwatch.app.model.home.AlbumFile
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun buildAlbumFilesForImportedPaths(paths: List<String>): List<AlbumFile> {
    if (paths.isEmpty()) return emptyList()
    val videoExtensions = setOf("mp4", "avi", "mov", "3gp", "mkv")
    val imageExtensions = setOf("jpg", "jpeg", "png", "bmp", "gif", "webp")
    val audioExtensions = setOf("wav", "mp3", "aac", "m4a", "flac")

    return paths.map { path ->
        val file = File(path)
        // Text after the last dot, lowercased; a path with no dot gets an empty extension, so all
        // three type flags stay false.
        val ext = path.substringAfterLast('.', "").lowercase()
        val isVideoFile = ext in videoExtensions
        val isPhotoFile = ext in imageExtensions
        val isAudioFile = ext in audioExtensions
        // Only existing video files are probed for duration; images, audio and missing files get
        // 0.
        val durationMs = if (isVideoFile && file.exists()) {
            readAlbumVideoDurationMs(file)
        } else {
            0L
        }

        AlbumFile(
            filePath = path,
            isPhotoFile = isPhotoFile,
            isVideoFile = isVideoFile,
            isAudioFile = isAudioFile,
            fileModifiedTime = if (file.exists()) file.lastModified() else System.currentTimeMillis(),
            durationMs = durationMs
        )
    }
}

fun buildAlbumDisplayName(sourceFile: File, targetExtension: String): String {
    val sourceBaseName = sourceFile.nameWithoutExtension
    // Accepts both ".jpg" and "jpg".
    val ext = targetExtension.trimStart('.')
    // Names already starting with an 8_6-digit or 14-digit stamp keep their base name; only the
    // extension changes.
    if (sourceBaseName.matches(Regex("^(\\d{8}_\\d{6}|\\d{14}).*"))) {
        return "$sourceBaseName.$ext"
    }
    val timestamp = if (sourceFile.exists()) sourceFile.lastModified() else System.currentTimeMillis()
    val timeStr = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date(timestamp))
    // For example, "clip" becomes "clip_<yyyyMMdd_HHmmss of its mtime>.mp4".
    return "${sourceBaseName}_${timeStr}.$ext"
}

fun readAlbumVideoDurationMs(file: File): Long {
    val lowerName = file.name
    val aviDuration = when {
        lowerName.endsWith(".avi", ignoreCase = true) -> AviMjpegParser.readDurationMs(file)
        lowerName.endsWith(".mp4", ignoreCase = true) ||
            lowerName.endsWith(".mov", ignoreCase = true) -> Mp4FastDurationParser.readDurationMs(file)
        else -> 0L
    }
    // A parser result is used only when positive; zero falls through to MediaMetadataRetriever.
    if (aviDuration > 0L) return aviDuration

    return try {
        MediaMetadataRetriever().run {
            setDataSource(file.absolutePath)
            extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                ?.toLongOrNull()
                .also { release() }
        } ?: 0L
    } catch (_: Exception) {
        0L
    }
}
