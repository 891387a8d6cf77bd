/*
 * Converts an Android Bitmap into the bytes of an uncompressed BMP file: a 14-byte file header, a
 * 40-byte info header, an optional 256-entry grayscale palette, then the pixel rows bottom-up,
 * each padded to a multiple of four bytes. convert first fills every size field (format
 * parameters, row size, padding, image and file size). The write methods then append, in a fixed
 * order, into one ByteBuffer allocated to exactly fileSize. All of this is held in instance fields
 * that each convert call overwrites, so two concurrent calls on one instance would corrupt each
 * other's output.
 */
package com.fenrozo.smartwatch.app.utils.bmp;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

/**
 * 功能:图片转为bmp格式
 */
public class BitmapConverter {
    /**
     * Used by the one-argument convert, giving 3 bytes per pixel and no palette.
     */
    private static final BitmapFormat defaultFormat = BitmapFormat.BITMAP_24_BIT_COLOR;
    private int width;
    private int height;
    private int rowSize;
    private int imageSize;
    private int[] pixels;
    private int fileSize;
    private int paletteSize;
    private int dataOffset;
    private ByteBuffer buffer;
    private int bytesPerPixel;
    private boolean hasPadding;
    private byte[] padding;

    public byte[] convert(@NonNull Bitmap bitmap) {
        return convert(bitmap, defaultFormat);
    }

    public byte[] convert(@NonNull Bitmap bitmap, @NonNull BitmapFormat format) {
        initFormatParams(format);
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        pixels = new int[width * height];
        rowSize = bytesPerPixel * width;
        computePadding();
        // Each row is rowSize plus its padding; e.g. width 3 at 24-bit gives rowSize 9 plus 3
        // padding bytes, so height 2 yields imageSize 24.
        imageSize = this.height * (rowSize + (hasPadding ? padding.length : 0));
        // With the 54-byte header offset of 24-bit, the example above gives a 78-byte file.
        fileSize = dataOffset + imageSize;
        // Fills pixels with ARGB ints in row-major order, top row first, which writePixels
        // reverses.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The buffer has no spare room: the header, palette and pixel writes must add up exactly
        // to fileSize, or a put overflows.
        buffer = ByteBuffer.allocate(fileSize);
        writeFileHeader();
        writeInfoHeader(format);
        if (paletteSize != 0) {
            writePalette();
        }
        writePixels(format);
        // Returns the buffer's backing array, which is exactly fileSize bytes long.
        return buffer.array();
    }

    private void initFormatParams(@NonNull BitmapFormat format) {
        // Only depths of 8 bits or less get a palette: 8-bit gives 2^8 = 256 entries, while 16 and
        // 24 give 0.
        paletteSize = format.getValue() > 8 ? 0 : (int) Math.pow(2, format.getValue());
        // 54 is the 14-byte file header plus the 40-byte info header, and each palette entry takes
        // 4 bytes; 8-bit gives 54 + 1024 = 1078.
        dataOffset = 54 + paletteSize * 4;
        // Gives 1, 2 or 3 bytes per pixel for the three formats.
        bytesPerPixel = format.getValue() / 8;
    }

    /**
     * BMP rows must end on a 4-byte boundary; e.g. rowSize 9 leaves 9 % 4 = 1, so 3 padding bytes
     * are added.
     */
    private void computePadding() {
        // Reset on every call, because padding from an earlier convert would otherwise carry over.
        hasPadding = false;
        if (rowSize % 4 != 0) {
            hasPadding = true;
            padding = new byte[4 - (rowSize % 4)];
            for (int i = 0; i < padding.length; i++) {
                padding[i] = (byte) 0xFF;
            }
        }
    }

    /**
     * 添加调色板数据
     */
    private void writePalette() {
        // Writes a gray ramp: entry i holds blue, green and red all equal to i, followed by a zero
        // reserved byte.
        for (int i = 0; i < paletteSize; i++) {
            buffer.put((byte) i);
            buffer.put((byte) i);
            buffer.put((byte) i);
            buffer.put(((byte) 0));
        }
    }

    /**
     * 添加文件头
     */
    private void writeFileHeader() {
        // The two-byte "BM" signature; the header totals 2 + 4 + 2 + 2 + 4 = 14 bytes.
        buffer.put((byte) 'B');      // ID field
        buffer.put((byte) 'M');
        buffer.put(intToBytes(fileSize));                     // Size of the file
        buffer.put(shortToBytes((short) 0));             // Reserved
        buffer.put(shortToBytes((short) 0));             // Reserved
        buffer.put(intToBytes(dataOffset));                   // Offset
    }

    /**
     * 添加点的argb颜色数据
     */
    private void writePixel(int pixel, @NonNull BitmapFormat format) {
        // 16-bit keeps the top 5 bits of each channel, with red in bits 10 to 14, green in bits 5
        // to 9 and blue in bits 0 to 4; e.g. pure red 255 becomes 31 << 10 = 0x7C00.
        if (format.getValue() == 16) {
            int packed = ((Color.red(pixel) >> 3) << 10)
                    | ((Color.green(pixel) >> 3) << 5)
                    | (Color.blue(pixel) >> 3);
            buffer.put(shortToBytes((short) packed));
            return;
        }
        // Writes channels in blue, green, red order and drops alpha; at 8 bits the loop runs once,
        // so only the blue value is written.
        for (int b = 0; b < format.getValue() / 8; b++) {
            if (b == 0)
                buffer.put((byte) (Color.blue(pixel)));
            else if (b == 1)
                buffer.put((byte) (Color.green(pixel)));
            else
                buffer.put((byte) (Color.red(pixel)));
        }
    }

    /**
     * 添加图片数据
     */
    private void writePixels(@NonNull BitmapFormat format) {
        // BMP rows with a positive height run bottom-up, so i counts from height down to 1 and k
        // is the start index of row i - 1; with width 3 and height 2, pixels 3 to 5 are written
        // first, then pixels 0 to 2.
        for (int i = height, k = (i - 1) * width; i > 0; i--, k = (i - 1) * width) {
            for (int j = k; j < k + width; j++) {
                writePixel(pixels[j], format);
            }
            if (hasPadding) {
                buffer.put(padding);
            }
        }
    }

    /**
     * 添加文件信息头
     */
    private void writeInfoHeader(@NonNull BitmapFormat format) {
        buffer.put(intToBytes(40));                            // Info Header size
        // The width field gains one only when the padding is 3 bytes; e.g. width 3 at 24-bit
        // (rowSize 9, padding 3) writes 4.
        buffer.put(intToBytes(width + (hasPadding &&
                padding.length == 3 ? 1 : 0)));    // Width of the image
        buffer.put(intToBytes(height));                       // Height of the image
        buffer.put(shortToBytes((short) 1));               // Number of color planes
        buffer.put(shortToBytes((short) format.getValue()));// Bits per pixel
        buffer.put(intToBytes(0));                            // Compression type
        buffer.put(intToBytes(imageSize));                    // Image Size field
        buffer.put(intToBytes(2835));                         // Horizontal Resolution
        buffer.put(intToBytes(2835));                         // Vertical Resolution
        buffer.put(intToBytes(paletteSize));                  // Number of colors in the palette
        buffer.put(intToBytes(0));                            // 0 means all colors are important
    }

    /**
     * 整型转字节(小端)
     */
    private byte[] intToBytes(int val) {
        // Little-endian: 0x12345678 becomes the bytes 78 56 34 12; the cast keeps only the low 8
        // bits of each shifted value.
        return new byte[]{
                (byte) (val & 0x000000FF),
                (byte) ((val & 0x0000FF00) >> 8),
                (byte) ((val & 0x00FF0000) >> 16),
                (byte) ((val & 0xFF000000) >> 24)
        };
    }

    /**
     * short转字节(小端)
     */
    private byte[] shortToBytes(short val) {
        // Little-endian two-byte form; e.g. 0x7C00 becomes the bytes 00 7C.
        return new byte[]{
                (byte) (val & 0x00FF),
                (byte) ((val & 0xFF00) >> 8)
        };
    }
}
