/*
 * Helpers for compacting the ring log: findUtf8Boundary and findLineStart pick a cut point inside
 * one open RandomAccessFile, and replaceFile swaps the trimmed temp file over the log.
 */
package com.fenrozo.gadgets.log

import android.util.Log
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.file.Files
import java.nio.file.StandardCopyOption

internal fun findLineStart(raf: RandomAccessFile, beforePos: Long): Long {
    var pos = beforePos.coerceAtMost(raf.length()).coerceAtLeast(0L)
    while (pos > 0L) {
        val chunkStart = maxOf(0L, pos - 8192)
        raf.seek(chunkStart)
        val toRead = (pos - chunkStart).toInt()
        if (toRead <= 0) break
        val buf = ByteArray(toRead)
        raf.readFully(buf)
        // Scans each chunk backward, so the first newline found is the last one before the
        // position.
        for (i in toRead - 1 downTo 0) {
            if (buf[i] == '\n'.code.toByte()) {
                return chunkStart + i + 1L
            }
        }
        pos = chunkStart
    }
    // No newline before the position gives 0, which compact treats as no usable cut.
    return 0L
}

internal fun replaceFile(temp: File, target: File) {
    val tp = temp.toPath()
    val tgt = target.toPath()
    try {
        Files.move(tp, tgt, StandardCopyOption.REPLACE_EXISTING)
    } catch (e: IOException) {
        Log.w("RingBoundedFileWriter", "replace failed temp=${temp.absolutePath} target=${target.absolutePath}", e)
        // On a failed move the temp file is removed and the log keeps its old contents.
        try {
            Files.deleteIfExists(tp)
        } catch (_: IOException) {
            // ignore
        }
    }
}

internal fun findUtf8Boundary(raf: RandomAccessFile, pos: Long): Long {
    var p = pos.coerceAtMost(raf.length()).coerceAtLeast(0L)
    while (p > 0L) {
        raf.seek(p - 1L)
        val b = raf.read() and 0xFF
        // Continuation bytes match 10xxxxxx; for example, 0xA9 and 0xC0 give 0x80, so the cut
        // steps back one byte.
        if (b and 0xC0 != 0x80) break
        p--
    }
    return p
}
