package standin.cloudai;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * Stand-in for the cloud AI models (chat, vision, translation, speech recognition, speech synthesis, image edit):
 * no model runs here, each answer is worked out from its input (the text it was given, the image's size and colour,
 * the length of the speech, the characters to speak), so that the app's clients get real, input-dependent data.
 */
final class CloudAiModels {
    private CloudAiModels() {
    }

    /** A chat reply to the user's last turn. */
    static String chat(String userText) {
        String t = userText == null ? "" : userText.trim();
        if (t.isEmpty()) {
            return "";
        }
        return "You said: " + t;
    }

    /** A "translation": the text marked with its target language (the stand-in knows no languages). */
    static String translate(String text, String sourceLang, String targetLang) {
        return "[" + (targetLang == null || targetLang.isEmpty() ? "en" : targetLang) + "] " + text;
    }

    /** A description of an image from its pixels, answering the prompt. */
    static String describe(byte[] image, String prompt) {
        String what;
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(image));
            if (img == null) {
                what = "an image of " + image.length + " bytes that could not be decoded";
            } else {
                what = "a " + img.getWidth() + "x" + img.getHeight() + " image, mostly " + colourName(meanRgb(img));
            }
        } catch (IOException e) {
            what = "an unreadable image";
        }
        String p = prompt == null ? "" : prompt.trim();
        return "This is " + what + "." + (p.isEmpty() ? "" : " Question: " + p);
    }

    /** Speech "recognition": the stand-in tells how much speech it heard. */
    static String recognise(double seconds) {
        return String.format(Locale.ROOT, "Speech of %.1f seconds", seconds);
    }

    /** Speech synthesis: one short tone per character (pitch from the character), 16-bit mono PCM. */
    static byte[] synthesise(String text, int sampleRate) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int toneSamples = sampleRate * 60 / 1000;
        int gapSamples = sampleRate * 15 / 1000;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                writeSilence(out, toneSamples);
                continue;
            }
            double freq = 220 + (c % 48) * 12;
            for (int n = 0; n < toneSamples; n++) {
                double env = Math.min(1.0, Math.min(n, toneSamples - n) / (sampleRate * 0.005));
                short s = (short) (Math.sin(2 * Math.PI * freq * n / sampleRate) * 9000 * env);
                out.write(s & 0xFF);
                out.write((s >> 8) & 0xFF);
            }
            writeSilence(out, gapSamples);
        }
        return out.toByteArray();
    }

    /** Image edit: super resolution scales the image up; the other functions lift contrast and brightness. */
    static byte[] editImage(byte[] image, String function, double strength, int upscaleFactor) throws IOException {
        BufferedImage src = ImageIO.read(new ByteArrayInputStream(image));
        if (src == null) {
            throw new IOException("image could not be decoded");
        }
        BufferedImage dst;
        if ("super_resolution".equals(function)) {
            int f = Math.max(1, Math.min(4, upscaleFactor));
            dst = new BufferedImage(src.getWidth() * f, src.getHeight() * f, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = dst.createGraphics();
            g.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION,
                    java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(src, 0, 0, dst.getWidth(), dst.getHeight(), null);
            g.dispose();
        } else {
            double k = 1.0 + Math.max(0.05, Math.min(1.0, strength));
            dst = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < src.getHeight(); y++) {
                for (int x = 0; x < src.getWidth(); x++) {
                    int rgb = src.getRGB(x, y);
                    int r = clamp(((rgb >> 16 & 0xFF) - 128) * k + 138);
                    int gr = clamp(((rgb >> 8 & 0xFF) - 128) * k + 138);
                    int b = clamp(((rgb & 0xFF) - 128) * k + 138);
                    dst.setRGB(x, y, r << 16 | gr << 8 | b);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(dst, "png", out);
        return out.toByteArray();
    }

    /** The bytes of a data URL ("data:image/jpeg;base64,...") or of plain base64. */
    static byte[] decodeDataUrl(String url) {
        if (url == null) {
            return new byte[0];
        }
        int comma = url.indexOf(',');
        String b64 = url.startsWith("data:") && comma > 0 ? url.substring(comma + 1) : url;
        try {
            return Base64.getDecoder().decode(b64.trim());
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    private static void writeSilence(ByteArrayOutputStream out, int samples) {
        for (int n = 0; n < samples * 2; n++) {
            out.write(0);
        }
    }

    private static int clamp(double v) {
        return (int) Math.max(0, Math.min(255, Math.round(v)));
    }

    private static int[] meanRgb(BufferedImage img) {
        long r = 0, g = 0, b = 0, n = 0;
        int step = Math.max(1, Math.max(img.getWidth(), img.getHeight()) / 64);
        for (int y = 0; y < img.getHeight(); y += step) {
            for (int x = 0; x < img.getWidth(); x += step) {
                int rgb = img.getRGB(x, y);
                r += rgb >> 16 & 0xFF;
                g += rgb >> 8 & 0xFF;
                b += rgb & 0xFF;
                n++;
            }
        }
        return new int[]{(int) (r / n), (int) (g / n), (int) (b / n)};
    }

    private static String colourName(int[] c) {
        int max = Math.max(c[0], Math.max(c[1], c[2]));
        int min = Math.min(c[0], Math.min(c[1], c[2]));
        if (max - min < 30) {
            return max > 200 ? "white" : max < 60 ? "black" : "grey";
        }
        if (max == c[0]) {
            return c[1] > 150 && c[1] > c[2] ? "yellow" : "red";
        }
        return max == c[1] ? "green" : "blue";
    }

    /** Level of 16-bit little-endian PCM: RMS of the samples. */
    static double rms(byte[] pcm, int off, int len) {
        long sum = 0;
        int n = len / 2;
        for (int i = 0; i < n; i++) {
            int s = (short) ((pcm[off + 2 * i] & 0xFF) | (pcm[off + 2 * i + 1] << 8));
            sum += (long) s * s;
        }
        return n == 0 ? 0 : Math.sqrt((double) sum / n);
    }
}
