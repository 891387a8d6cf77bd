package standin.appserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app server stand-in's fixed tables: the languages the glasses speak, the assistant's voices (tone codes as the
 * app's VoiceTone enum numbers them; AppServer serves each one's voiceUrl sample, an MPEG audio tone, and its
 * imageUrl picture, a solid colour) and the
 * image-edit configuration. Part of {@link AppServer}.
 */
final class Catalog {
    private Catalog() {
    }

    static List<Map<String, Object>> languages() {
        String[][] rows = {
                {"English", "en", "英文"}, {"Français", "fr", "法语"}, {"Deutsch", "de", "德语"},
                {"español", "es", "西班牙语"}, {"italiano", "it", "意大利语"}, {"русский", "ru", "俄语"},
                {"português", "pt", "葡萄牙语"}, {"한국어", "ko", "韩语"}, {"日本語", "ja", "日语"},
                {"ภาษาไทย", "th", "泰语"}, {"Bahasa", "id", "印度尼西亚语"}, {"中文", "zh", "中文"}};
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] r : rows) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("name", r[0]);
            m.put("value", r[1]);
            m.put("nameZh", r[2]);
            list.add(m);
        }
        return list;
    }

    static List<Map<String, Object>> tones(String baseUrl) {
        String[][] rows = {{"Standard female", "标准女声", "0"}, {"Kind male", "亲切男声", "1"},
                {"Emotional male", "情感男声", "3"}, {"Child", "童声", "4"}};
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] r : rows) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("name", r[1]);
            m.put("nameLocale", r[1]);
            m.put("nameEn", r[0]);
            m.put("value", r[2]);
            m.put("code", r[2]);
            m.put("voiceUrl", baseUrl + "files/tone/" + r[2] + ".mp3");
            m.put("imageUrl", baseUrl + "files/tone/" + r[2] + ".png");
            list.add(m);
        }
        return list;
    }

    /** A voice's picture (its imageUrl): a plain placeholder, one solid colour per voice code. */
    static byte[] picture(String code) {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(96, 96, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.getHSBColor(Integer.parseInt(code) / 5f, 0.5f, 0.8f));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static Map<String, Object> imageEditConfig(String baseUrl) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("url", "https://dashscope.aliyuncs.com/api/v1/services/aigc/image2image/image-synthesis");
        c.put("model", "wanx2.1-imageedit");
        c.put("defaultPrompt", "Enhance the photo");
        List<Map<String, Object>> styles = new ArrayList<>();
        String[][] rows = {{"水彩", "Watercolor"}, {"油画", "Oil painting"}, {"素描", "Sketch"}};
        for (String[] r : rows) {
            Map<String, Object> name = new LinkedHashMap<>();
            name.put("zh", r[0]);
            name.put("en", r[1]);
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("name", name);
            s.put("prompt", "Turn the photo into a " + r[1].toLowerCase(java.util.Locale.ROOT) + " picture");
            styles.add(s);
        }
        c.put("stylization", styles);
        return c;
    }
}
