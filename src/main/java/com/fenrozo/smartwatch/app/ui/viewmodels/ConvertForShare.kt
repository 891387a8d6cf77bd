/*
 * Suspends on AviToMp4Converter.convert for targetVideo with mp4File as output and returns its
 * nullable result unchanged.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.media.AviToMp4Converter
import java.io.File

internal suspend fun convertForShare(targetVideo: File, mp4File: File): File? =
    AviToMp4Converter.convert(targetVideo, mp4File)
