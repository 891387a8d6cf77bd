/*
 * Builds Windows BMP images from Android bitmaps and does simple greyscale and compositing work on
 * them. saveBmp writes a 24-bit BMP file and returns its pixel bytes. Bit24To8 turns packed 24-bit
 * bytes into one grey byte per pixel and hands them to write8BitBmp, which writes an 8-bit BMP
 * with a grey palette. Every header field goes out in little-endian order through writeWord and
 * writeDword. Both file writers name their output by joining PathUtils.getOtherDir(),
 * TimeUtils.getNowString and a suffix.
 */
package com.fenrozo.smartwatch.app.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;

import com.blankj.utilcode.util.TimeUtils;
import com.fenrozo.smartwatch.app.logging.AppLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

public class BMPUtils {

    /**
     * Writes ptr8 as an 8-bit palettised BMP laid out as file header, info header, 256-entry
     * palette, then padded rows. ptr8 must hold at least width*height values in row order.
     */
    private void write8BitBmp(int[] ptr8, int width, int height) {
        BitmapFileHeader header = new BitmapFileHeader();
        BitmapInfoHeader info = new BitmapInfoHeader();
        final int bfHeadLen = 14;
        final int biHeadLen = 40;
        final int rgbQLen = 256;
        final int rgbQuadLen = 4;
        int paletteSize = rgbQuadLen * rgbQLen;
        // The pixel data starts after 14 + 40 + 1024 = 1078 header and palette bytes.
        int fileHeadAndInfoHeadLen = bfHeadLen + biHeadLen + paletteSize;
        header.dataOffset = fileHeadAndInfoHeadLen;
        header.reserved1 = 0;
        header.reserved2 = 0;
        // Each row is padded up to a multiple of 4 bytes. For width 10 that is ((80 + 31) / 32) *
        // 4 = 12 bytes, so a 10x2 image gives 1078 + 24 = 1102 bytes.
        header.fileSize = fileHeadAndInfoHeadLen + height * (((width * 8 + 31) / 32) * 4);
        header.fileType = 0x4D42;

        info.bitCount = 8;
        info.colorsImportant = 0;
        info.colorsUsed = 0;
        info.compression = 0;
        info.height = height;
        info.planes = 1;
        info.headerSize = biHeadLen;

        info.imageSize = height * (((width * info.bitCount + 31) / 32) * 4);
        info.width = width;
        info.xPelsPerMeter = 0;
        info.yPelsPerMeter = 0;


        RgbQuad[] palette = new RgbQuad[256];
        for (int k = rgbQLen - 1; k >= 0; k--) {
            palette[k] = new RgbQuad();
        }

        // Entry k maps to grey level k, with all three channels equal, so a pixel byte is its own
        // brightness.
        for (int k = 0; k < rgbQLen; k++) {
            palette[k].red = (byte) k;
            palette[k].green = (byte) k;
            palette[k].blue = (byte) k;
            palette[k].reserved = (byte) 0;
        }

        String out_file = PathUtils.getOtherDir() + TimeUtils.getNowString(new SimpleDateFormat("")) + "_8bit.bmp";
        File file = new File(out_file);
        FileOutputStream fos = null;
        try {
            if (!file.exists())
                file.createNewFile();

            fos = new FileOutputStream(out_file);
            writeWord(fos, header.fileType);
            writeDword(fos, header.fileSize);
            writeWord(fos, header.reserved1);
            writeWord(fos, header.reserved2);
            writeDword(fos, header.dataOffset);


            writeDword(fos, info.headerSize);
            writeLong(fos, info.width);
            writeLong(fos, info.height);
            writeWord(fos, info.planes);
            writeWord(fos, info.bitCount);
            writeDword(fos, info.compression);
            writeDword(fos, info.imageSize);
            writeLong(fos, info.xPelsPerMeter);
            writeLong(fos, info.yPelsPerMeter);
            writeDword(fos, info.colorsUsed);
            writeDword(fos, info.colorsImportant);

            for (int k = 0; k < rgbQLen; k++) {
                fos.write(palette[k].red);
                fos.write(palette[k].green);
                fos.write(palette[k].blue);
                fos.write(palette[k].reserved);
            }
            int rowLen = ((width * info.bitCount + 31) / 32) * 4;
            for (int j = 0; j < info.imageSize; j++) {
                // Byte j falls in row j / rowLen and column j % rowLen. Columns at or past width
                // are padding and are written as 0. With width 10 and rowLen 12, j = 13 reads
                // ptr8[1 * 10 + 1]. fos.write keeps only the low 8 bits of each int.
                fos.write(j % rowLen < width ? ptr8[j / rowLen * width + j % rowLen] : 0);
            }
            fos.flush();
            fos.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns each pixel to grey using weights 0.3, 0.59 and 0.11, so pure red 255 becomes 76. Alpha
     * is forced opaque. The result is an RGB_565 bitmap, which ThumbnailUtils scales and
     * centre-crops to 380x460.
     */
    public static Bitmap convertToBlackWhite(Bitmap bmp) {
        int width = bmp.getWidth(); // 获取位图的宽
        int height = bmp.getHeight(); // 获取位图的高
        int[] pixels = new int[width * height]; // 通过位图的大小创建像素点数组
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        int alpha = 0xFF << 24;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int grey = pixels[width * i + j];
                int red = ((grey & 0x00FF0000) >> 16);
                int green = ((grey & 0x0000FF00) >> 8);
                int blue = (grey & 0x000000FF);
                grey = (int) (red * 0.3 + green * 0.59 + blue * 0.11);
                grey = alpha | (grey << 16) | (grey << 8) | grey;
                pixels[width * i + j] = grey;
            }
        }

        Bitmap newBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        newBmp.setPixels(pixels, 0, width, 0, 0, width, height);
        return ThumbnailUtils.extractThumbnail(newBmp, 380, 460);
    }

    /**
     * The result takes the background's size and config. The background is drawn first with an
     * identity matrix, then the foreground at the origin on top, so anything past the background's
     * edges is cut off.
     */
    public static Bitmap mergeBitmap(Bitmap background, Bitmap foreground) {

        Bitmap result = Bitmap.createBitmap(background.getWidth(), background.getHeight(), background.getConfig());

        Canvas canvas = new Canvas(result);
        Matrix m = new Matrix();
        canvas.drawBitmap(background, m,null);
        canvas.drawBitmap(foreground, 0f, 0f,null);

        return result;
    }

    /**
     * Writes the bitmap as a 24-bit BMP file and returns only the pixel bytes, without the
     * headers. Returns null for a null bitmap or when an IOException is caught.
     */
    public static byte[] saveBmp(Bitmap bitmap) {
        if (bitmap == null)
            return null;

        int mWidth = bitmap.getWidth();
        int mHeight = bitmap.getHeight();
        int bfType = 0x4d42;
        long bfSize = 14 + 40 + (mWidth % 4 + mWidth * 3) * mHeight;
        int bfReserved1 = 0;
        int bfReserved2 = 0;
        long bfOffBits = 14 + 40;
        long biSize = 40L;
        long biWidth = mWidth;
        long biHeight = mHeight;
        int biPlanes = 1;
        int biBitCount = 24;
        long biCompression = 0L;
        long biSizeImage = 0L;
        long biXPelsPerMeter = 0L;
        long biYPelsPerMeter = 0L;
        long biClrUsed = 0L;
        long biClrImportant = 0L;

        String out_file = "";
        byte[] data = null;
        try {
            out_file = PathUtils.getOtherDir() + TimeUtils.getNowString(new SimpleDateFormat("")) + ".bmp";
            File file = new File(out_file);
            FileOutputStream fos;
            if (!file.exists())
                file.createNewFile();
            fos = new FileOutputStream(out_file);
            writeWord(fos, bfType);
            writeDword(fos, bfSize);
            writeWord(fos, bfReserved1);
            writeWord(fos, bfReserved2);
            writeDword(fos, bfOffBits);
            writeDword(fos, biSize);
            writeLong(fos, biWidth);
            writeLong(fos, biHeight);
            writeWord(fos, biPlanes);
            writeWord(fos, biBitCount);
            writeDword(fos, biCompression);
            writeDword(fos, biSizeImage);
            writeLong(fos, biXPelsPerMeter);
            writeLong(fos, biYPelsPerMeter);
            writeDword(fos, biClrUsed);
            writeDword(fos, biClrImportant);
            int pixColor;
            int offset;
            // Bytes per stored row are width * 3 + width % 4. For width 5 that is 15 + 1 = 16.
            int realPixWidth = mWidth % 4 + mWidth * 3;
            int realPixLen = realPixWidth * mHeight;
            data = new byte[realPixLen];
            // Rows are stored bottom-up: the top bitmap row goes into the last data row
            for (int y = mHeight - 1; y >= 0; y--) {
                offset = 0;
                for (int x = 0; x < mWidth; x++) {
                    pixColor = bitmap.getPixel(x, mHeight - 1 - y);
                    // Each pixel is stored as blue, green, red. offset moves 3 bytes per pixel
                    // within the row.
                    data[offset + y * realPixWidth] = (byte) Color.blue(pixColor);
                    data[offset + y * realPixWidth + 1] = (byte) Color.green(pixColor);
                    data[offset + y * realPixWidth + 2] = (byte) Color.red(pixColor);
                    offset += 3;
                }
            }

            fos.write(data);
            fos.flush();
            fos.close();
            return data;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Writes the low 16 bits of value, low byte first. 0x4D42 goes out as 0x42 then 0x4D.
     */
    public static void writeWord(FileOutputStream stream, int value)
            throws IOException {
        stream.write(new byte[]{(byte) value, (byte) (value >> 8)});
    }

    /**
     * Writes the low 32 bits of value, least significant byte first. Any higher bits are dropped.
     */
    public static void writeDword(FileOutputStream stream, long value)
            throws IOException {
        stream.write(new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)});
    }

    /**
     * Writes the same 4 little-endian bytes as writeDword.
     */
    public static void writeLong(FileOutputStream stream, long value)
            throws IOException {
        writeDword(stream, value);
    }


    /**
     * One palette entry. write8BitBmp fills it with equal grey values.
     */
    class RgbQuad {
        public byte blue;
        public byte green;
        public byte red;
        public byte reserved;
    }

    /**
     * Holds the 14-byte BMP file header. fileType carries the BMP signature, and dataOffset is the
     * byte position where pixel data begins.
     */
    class BitmapFileHeader {
        public short fileType;
        public int fileSize;
        public short reserved1;
        public short reserved2;
        public int dataOffset;
    }

    class BitmapInfoHeader {
        public int headerSize;
        public int width;
        public int height;
        public short planes;
        public short bitCount;
        public int compression;
        public int imageSize;
        public int xPelsPerMeter;
        public int yPelsPerMeter;
        public int colorsUsed;
        public int colorsImportant;
    }

    /**
     * Reads ptr24 as tightly packed 3-byte pixels with no row padding, so it needs at least
     * width*height*3 bytes. Each pixel becomes the plain average of its three bytes, for example
     * (30, 60, 90) gives 60.
     */
    public void Bit24To8(byte[] ptr24, int width, int height) {
        int[] ptr8 = new int[ptr24.length];
        int index24 = 0;
        int index8 = 0;

        byte r;
        byte g;
        byte b;

        for (int h = 0; h < height; h++) {
            for (int w = 0; w < width; w++) {
                byte value;
                AppLog.e("TAG", "==============>>ptr8 length:" + ptr8.length
                        + ";index24:" + index24 + ";index8:" + index8
                        + ";ptr24 lenght:" + ptr24.length);
                r = ptr24[index24++];
                g = ptr24[index24++];
                b = ptr24[index24++];
                int avg = ((r & 0xFF) + (g & 0xFF) + (b & 0xFF)) / 3;
                // Averages above 127 turn negative in the byte cast, for example 200 becomes -56.
                // write8BitBmp writes only the low 8 bits, so 200 comes back out.
                value = (byte) avg;
                ptr8[index8++] = value;
            }
        }

        write8BitBmp(ptr8, width, height);
    }
}
