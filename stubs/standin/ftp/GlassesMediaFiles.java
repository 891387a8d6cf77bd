package standin.ftp;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Stand-in for the media the glasses keep on their storage (photos, a short video, an audio recording), made
 * with code as small valid files: JPEG photos, an AVI of MJPEG frames with PCM audio (the container the
 * glasses record to), an MP4 of Motion-JPEG frames (the form the album's import takes, with the .jpeg photo),
 * and an MPEG-1 Layer I recording under the .mp3 name the glasses give it.
 */
public final class GlassesMediaFiles {
    private GlassesMediaFiles() {
    }

    /** Fills {@code dir} with a fresh set of media files and returns their names. */
    public static List<String> fill(File dir) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        List<String> names = new ArrayList<>();
        names.add(write(dir, "IMG_20250101_100000.jpg", jpeg(320, 240, new Color(0x2E7D32), "1")));
        names.add(write(dir, "IMG_20250101_100500.jpeg", jpeg(320, 240, new Color(0x1565C0), "2")));
        names.add(write(dir, "VID_20250101_101000.avi", avi(160, 120, 6, 8000)));
        names.add(write(dir, "VID_20250101_101500.mp4", mp4(160, 120, 6)));
        names.add(write(dir, "REC_20250101_102000.mp3", mpegLayer1Tone(2)));
        return names;
    }

    /**
     * Writes a video of {@code size} bytes: a short clip followed by a 'free' box (space the container leaves
     * unused), large enough that its download over the glasses' Wi-Fi can be paused midway.
     */
    public static void writeLongVideo(File dir, String name, int size) throws IOException {
        byte[] clip = mp4(160, 120, 6);
        byte[] free = new byte[size - clip.length];
        for (int i = 8; i < free.length; i++) free[i] = (byte) i;
        ByteBuffer.wrap(free).putInt(free.length).put("free".getBytes(StandardCharsets.US_ASCII));
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(clip);
            out.write(free);
        }
    }

    private static String write(File dir, String name, byte[] data) throws IOException {
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(data);
        }
        return name;
    }

    /** A solid-colour JPEG with a lighter band whose place depends on {@code label}. */
    static byte[] jpeg(int w, int h, Color color, String label) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.setColor(color.brighter());
        int band = Math.abs(label.hashCode()) % 4;
        g.fillRect(0, band * h / 4, w, h / 4);
        g.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (!ImageIO.write(img, "jpg", bos)) throw new IOException("no JPEG writer");
        return bos.toByteArray();
    }

    /** RIFF AVI: MJPEG stream 00dc, 16-bit mono PCM stream 01wb, idx1 index. */
    static byte[] avi(int w, int h, int frames, int sampleRate) throws IOException {
        int fps = 6;
        List<byte[]> jpegs = new ArrayList<>();
        for (int i = 0; i < frames; i++) {
            jpegs.add(jpeg(w, h, Color.getHSBColor(i / (float) frames, 0.7f, 0.8f), "f" + i));
        }
        int samplesPerFrame = sampleRate / fps;
        byte[] pcm = new byte[samplesPerFrame * 2];
        ByteBuffer pb = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < samplesPerFrame; i++) {
            pb.putShort((short) (6000 * Math.sin(2 * Math.PI * 440 * i / sampleRate)));
        }
        Riff movi = new Riff();
        Riff idx = new Riff();
        int offset = 4;
        for (byte[] j : jpegs) {
            offset = chunk(movi, idx, "00dc", j, offset);
            offset = chunk(movi, idx, "01wb", pcm, offset);
        }
        Riff avih = new Riff().i32(1_000_000 / fps).i32(0).i32(0).i32(0x10).i32(frames).i32(0).i32(2).i32(0)
                .i32(w).i32(h).i32(0).i32(0).i32(0).i32(0);
        Riff vstrh = new Riff().tag("vids").tag("MJPG").i32(0).i32(0).i32(0).i32(1).i32(fps).i32(0).i32(frames)
                .i32(0).i32(-1).i32(0).i32(0).i32(0).i32(0);
        Riff vstrf = new Riff().i32(40).i32(w).i32(h).i16(1).i16(24).tag("MJPG").i32(w * h * 3).i32(0).i32(0)
                .i32(0).i32(0);
        Riff astrh = new Riff().tag("auds").i32(0).i32(0).i32(0).i32(0).i32(1).i32(sampleRate).i32(0)
                .i32(samplesPerFrame * frames).i32(0).i32(-1).i32(2).i32(0).i32(0);
        Riff astrf = new Riff().i16(1).i16(1).i32(sampleRate).i32(sampleRate * 2).i16(2).i16(16);
        Riff hdrl = new Riff().tag("hdrl").sub("avih", avih)
                .list("strl", new Riff().sub("strh", vstrh).sub("strf", vstrf))
                .list("strl", new Riff().sub("strh", astrh).sub("strf", astrf));
        Riff body = new Riff().tag("AVI ").sub("LIST", hdrl).list("movi", movi).sub("idx1", idx);
        return new Riff().sub("RIFF", body).bytes();
    }

    /** ISO BMFF: ftyp, mdat of JPEG frames, moov with one video track ('mp4v', object type 0x6C = JPEG). */
    public static byte[] mp4(int w, int h, int frames) throws IOException {
        int fps = 6;
        Box mdat = new Box();
        Box sizes = new Box().i32(0).i32(0).i32(frames);
        for (int i = 0; i < frames; i++) {
            byte[] j = jpeg(w, h, Color.getHSBColor(i / (float) frames, 0.7f, 0.8f), "m" + i);
            mdat.raw(j);
            sizes.i32(j.length);
        }
        Box ftyp = new Box().tag("isom").i32(0x200).tag("isom").tag("mp41");
        int firstSample = 8 + ftyp.size() + 8;
        int[] unity = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
        Box mvhd = new Box().i32(0).i32(0).i32(0).i32(fps).i32(frames).i32(0x10000).i16(0x100).i16(0).i32(0).i32(0)
                .ints(unity).ints(new int[6]).i32(2);
        Box tkhd = new Box().i32(3).i32(0).i32(0).i32(1).i32(0).i32(frames).i32(0).i32(0).i16(0).i16(0).i16(0)
                .i16(0).ints(unity).i32(w << 16).i32(h << 16);
        Box mdhd = new Box().i32(0).i32(0).i32(0).i32(fps).i32(frames).i16(0x55C4).i16(0);
        Box hdlr = new Box().i32(0).i32(0).tag("vide").ints(new int[3]).raw("Video\0".getBytes(StandardCharsets.US_ASCII));
        Box esds = new Box().i32(0).raw(new byte[] {3, 21, 0, 1, 0, 4, 13, 0x6C, 0x11, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                6, 1, 2});
        Box mp4v = new Box().raw(new byte[6]).i16(1).i16(0).i16(0).ints(new int[3]).i16(w).i16(h).i32(0x480000)
                .i32(0x480000).i32(0).i16(1).raw(new byte[32]).i16(0x18).i16(-1).sub("esds", esds);
        Box stbl = new Box().sub("stsd", new Box().i32(0).i32(1).sub("mp4v", mp4v))
                .sub("stts", new Box().i32(0).i32(1).i32(frames).i32(1))
                .sub("stsc", new Box().i32(0).i32(1).i32(1).i32(frames).i32(1))
                .sub("stsz", sizes)
                .sub("stco", new Box().i32(0).i32(1).i32(firstSample));
        Box minf = new Box().sub("vmhd", new Box().i32(1).i16(0).i16(0).i16(0).i16(0))
                .sub("dinf", new Box().sub("dref", new Box().i32(0).i32(1).sub("url ", new Box().i32(1))))
                .sub("stbl", stbl);
        Box trak = new Box().sub("tkhd", tkhd)
                .sub("mdia", new Box().sub("mdhd", mdhd).sub("hdlr", hdlr).sub("minf", minf));
        Box moov = new Box().sub("mvhd", mvhd).sub("trak", trak);
        return new Box().sub("ftyp", ftyp).sub("mdat", mdat).sub("moov", moov).bytes();
    }

    private static int chunk(Riff movi, Riff idx, String id, byte[] data, int offset) {
        movi.sub(id, new Riff().raw(data));
        idx.tag(id).i32(0x10).i32(offset).i32(data.length);
        return offset + 8 + data.length + (data.length % 2);
    }

    /**
     * MPEG-1 Layer I, 48 kHz mono, 64 kbit/s (64-byte frames): subband 1 carries a steady value, which the
     * synthesis filter turns into a tone near 1.1 kHz.
     */
    public static byte[] mpegLayer1Tone(int seconds) {
        int frames = seconds * 48000 / 384;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int f = 0; f < frames; f++) {
            Bits b = new Bits(64);
            b.put(0xFFFF, 16);   // sync, MPEG-1, Layer I, no CRC
            b.put(0x24, 8);      // 64 kbit/s, 48 kHz, no padding
            b.put(0xC0, 8);      // single channel
            for (int sb = 0; sb < 32; sb++) b.put(sb == 1 ? 3 : 0, 4);   // 4 bits a sample in subband 1
            b.put(8, 6);         // scale factor
            for (int s = 0; s < 12; s++) b.put(0xF, 4);
            out.write(b.buf, 0, b.buf.length);
        }
        return out.toByteArray();
    }

    private static final class Bits {
        final byte[] buf;
        int pos;

        Bits(int size) {
            buf = new byte[size];
        }

        void put(int value, int n) {
            for (int i = n - 1; i >= 0; i--, pos++) {
                if (((value >> i) & 1) != 0) buf[pos >> 3] |= (byte) (0x80 >> (pos & 7));
            }
        }
    }

    /** Big-endian ISO BMFF box writer. */
    private static final class Box {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Box tag(String fourcc) {
            return raw(fourcc.getBytes(StandardCharsets.US_ASCII));
        }

        Box i32(int v) {
            return raw(ByteBuffer.allocate(4).putInt(v).array());
        }

        Box i16(int v) {
            return raw(new byte[] {(byte) (v >> 8), (byte) v});
        }

        Box ints(int[] values) {
            for (int v : values) i32(v);
            return this;
        }

        Box raw(byte[] data) {
            out.write(data, 0, data.length);
            return this;
        }

        Box sub(String type, Box content) {
            return i32(8 + content.size()).tag(type).raw(content.bytes());
        }

        int size() {
            return out.size();
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }

    /** Little-endian RIFF writer. */
    private static final class Riff {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Riff tag(String fourcc) {
            out.write(fourcc.getBytes(StandardCharsets.US_ASCII), 0, 4);
            return this;
        }

        Riff i32(int v) {
            out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array(), 0, 4);
            return this;
        }

        Riff i16(int v) {
            out.write(v & 0xFF);
            out.write((v >> 8) & 0xFF);
            return this;
        }

        Riff raw(byte[] data) {
            out.write(data, 0, data.length);
            return this;
        }

        Riff sub(String id, Riff content) {
            byte[] data = content.bytes();
            tag(id).i32(data.length).raw(data);
            if (data.length % 2 == 1) out.write(0);
            return this;
        }

        Riff list(String type, Riff content) {
            return sub("LIST", new Riff().tag(type).raw(content.bytes()));
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }
}
