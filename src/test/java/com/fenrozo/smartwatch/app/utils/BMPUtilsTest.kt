/*
 * Checks the two bitmap writers of BMPUtils by reading back the single file each one writes into
 * the directory from PathUtils.getOtherDir(). setUp initialises the utility library and empties
 * that directory, so written() can demand exactly one file. Both tests then read the header fields
 * little-endian at their fixed byte offsets and check a few pixel bytes.
 */
package com.fenrozo.smartwatch.app.utils

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BMPUtilsTest {
    private lateinit var dir: File

    @Before
    fun setUp() {
        Utils.init(ApplicationProvider.getApplicationContext<Application>())
        dir = File(PathUtils.getOtherDir())
        // A file left by an earlier test would make single() in written() throw, so the directory
        // is cleared before each test.
        dir.listFiles()?.forEach { it.delete() }
    }

    /** The one file written, read as little-endian. */
    private fun written(): ByteBuffer =
        ByteBuffer.wrap(dir.listFiles()!!.single().readBytes()).order(ByteOrder.LITTLE_ENDIAN)

    @Test
    fun saveBmpWritesA24BitHeaderBeforeThePixels() {
        val bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888)
        bitmap.setPixel(0, 0, Color.rgb(10, 20, 30))
        BMPUtils.saveBmp(bitmap)
        val b = written()
        // type, file size, data offset, info size, width, height, planes, bits, compression
        assertEquals(listOf(0x4D42, 62, 54, 40, 2, 1, 1, 24, 0),
            listOf(b.getShort(0).toInt(), b.getInt(2), b.getInt(10), b.getInt(14), b.getInt(18), b.getInt(22),
                b.getShort(26).toInt(), b.getShort(28).toInt(), b.getInt(30)))
        // 62 bytes is the 54 header bytes plus one row of 2 pixels × 3 bytes = 6, padded to 8. The
        // first pixel comes out as 30, 20, 10, which is the set colour in blue, green, red order.
        assertEquals(listOf(62, 30, 20, 10), listOf(b.limit(), b.get(54).toInt(), b.get(55).toInt(), b.get(56).toInt()))
    }

    @Test
    fun bit24To8WritesAGreyBitmapOfPaddedRows() {
        // two pixels of a row: a bright one (240, 120, 0) and a dark one (0, 0, 30)
        BMPUtils().Bit24To8(byteArrayOf(240.toByte(), 120, 0, 0, 0, 30), 2, 1)
        val b = written()
        // type, file size (14 + 40 + 1024 palette + 4), data offset, width, height, bits, compression, image size
        assertEquals(listOf(0x4D42, 1082, 1078, 2, 1, 8, 0, 4),
            listOf(b.getShort(0).toInt(), b.getInt(2), b.getInt(10), b.getInt(18), b.getInt(22),
                b.getShort(28).toInt(), b.getInt(30), b.getInt(34)))
        // A grey row of 2 bytes pads to 4, so the data runs from 1078 to 1081: the two pixels,
        // then two zero padding bytes. The expected 120 and 10 equal the mean of each pixel's
        // three bytes: (240 + 120 + 0) / 3 = 120 and 30 / 3 = 10.
        assertEquals(listOf(1082, 120, 10, 0, 0), listOf(b.limit()) + (1078..1081).map { b.get(it).toInt() and 0xFF })
    }
}
