package standin;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;
import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Header;

/**
 * Stand-in for the phone's media decoder: Robolectric's MediaPlayer plays a data source only when it is told the
 * source's length, so each source (a file path or URL) is read for it: WAV and other PCM files through javax.sound,
 * MPEG audio frame by frame (JLayer). A source that holds no audio that can be read fails in playback, as on the
 * phone. Robolectric is reached by name: the stand-ins are compiled with the app, without it.
 */
final class MediaDecoder {
    private static final int MEDIA_ERROR_UNKNOWN = 1;
    private static final int MEDIA_ERROR_IO = -1004;

    private MediaDecoder() {
    }

    /** Gives Robolectric's MediaPlayer the length of any data source. */
    static void start() {
        try {
            Class<?> player = Class.forName("org.robolectric.shadows.ShadowMediaPlayer");
            Class<?> provider = Class.forName("org.robolectric.shadows.ShadowMediaPlayer$MediaInfoProvider");
            Class<?> info = Class.forName("org.robolectric.shadows.ShadowMediaPlayer$MediaInfo");
            Field source = Class.forName("org.robolectric.shadows.util.DataSource").getDeclaredField("dataSource");
            source.setAccessible(true);
            Object lengths = Proxy.newProxyInstance(provider.getClassLoader(), new Class<?>[] {provider}, (proxy, method, args) -> {
                int ms = lengthMs((String) source.get(args[0]));
                Object media = info.getConstructor(int.class, int.class).newInstance(Math.max(ms, 0), 0);
                if (ms < 0) {
                    info.getMethod("scheduleErrorAtOffset", int.class, int.class, int.class)
                            .invoke(media, 0, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                }
                return media;
            });
            player.getMethod("setMediaInfoProvider", provider).invoke(null, lengths);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Robolectric's MediaPlayer shadow not reached", e);
        }
    }

    /** The audio's length in ms, or -1 where the source holds none that can be read. */
    static int lengthMs(String src) {
        try (AudioInputStream pcm = AudioSystem.getAudioInputStream(new BufferedInputStream(open(src)))) {
            return (int) (pcm.getFrameLength() * 1000 / pcm.getFormat().getFrameRate());
        } catch (IOException | UnsupportedAudioFileException e) {
            // not a PCM file: MPEG audio is tried
        }
        float ms = 0;
        try (InputStream in = open(src)) {
            Bitstream mpeg = new Bitstream(in);
            for (Header frame; (frame = mpeg.readFrame()) != null; mpeg.closeFrame()) {
                ms += frame.ms_per_frame();
            }
        } catch (IOException | BitstreamException e) {
            return -1;
        }
        return ms > 0 ? Math.round(ms) : -1;
    }

    private static InputStream open(String src) throws IOException {
        return src.matches("[a-z]+://.*") ? new URL(src).openStream() : new FileInputStream(src);
    }
}
