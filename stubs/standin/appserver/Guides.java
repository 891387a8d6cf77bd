package standin.appserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the guide pages that the app server's glass URL config points at (the real ones are remote H5 pages):
 * the AI guide (hash routes #/, #/awake, #/control-device, ... with the items the app passes) and the beginner guide
 * video page, whose button asks the app to play the guide video through its JS bridge (window.playVideo). The video
 * is a short MP4 made like the glasses' own ({@link standin.ftp.GlassesMediaFiles}). Part of {@link AppServer}.
 */
final class Guides {
    /** The product that the glasses stand-in reports (customer code, model). */
    static final String GLASSES_PRODUCT = "AG26|AG26-Pro";
    static final String VIDEO_FILE = "guide/intro.mp4";

    private Guides() {
    }

    /** The glass URL config of the glasses stand-in's product: the guide video page, the AI guide page, live video on. */
    static Map<String, Object> config(String baseUrl) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("videoUrl", baseUrl + "guide/video/");
        c.put("aiGuideUrl", baseUrl + "guide/ai/");
        c.put("enableLiveVideo", true); // the glasses stand-in streams live video (standin.live)
        return c;
    }

    static byte[] video() {
        try {
            return standin.ftp.GlassesMediaFiles.mp4(160, 120, 12);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The page under /guide/ai/ or /guide/video/, or null. */
    static byte[] page(String path) {
        String html;
        if (path.equals("/guide/ai/")) {
            html = "<!doctype html><html><head><meta charset=\"utf-8\"><title>AI guide</title></head><body>"
                    + "<div id=\"page\"></div><script>\n"
                    + "var tips = {'awake': 'Say the wake word, then ask.',"
                    + " 'control-device': 'Take a photo, record a video, change the volume by voice.',"
                    + " 'any-question': 'Ask anything: the assistant answers through the glasses.',"
                    + " 'let-ai-describe': 'Ask what you see: the glasses take a photo and the AI describes it.',"
                    + " 'control-phone-command': 'Call a contact or start navigation by voice.'};\n"
                    + "function show() {\n"
                    + "  var h = location.hash.replace(/^#/, '') || '/', route = h.split('?')[0].replace(/^\\//, '');\n"
                    + "  var q = new URLSearchParams(h.split('?')[1] || location.search.substring(1));\n"
                    + "  var out = '';\n"
                    + "  if (route) { out = '<h1>' + route + '</h1><p>' + (tips[route] || '') + '</p>'; }\n"
                    + "  else { (q.get('items') || '').split(',').forEach(function (i) {\n"
                    + "    if (tips[i]) out += '<p><a href=\"#/' + i + '?lang=' + q.get('lang') + '\">' + tips[i] + '</a></p>'; }); }\n"
                    + "  document.getElementById('page').innerHTML = out;\n"
                    + "}\n"
                    + "window.addEventListener('hashchange', show); show();\n"
                    + "</script></body></html>";
        } else if (path.equals("/guide/video/")) {
            html = "<!doctype html><html><head><meta charset=\"utf-8\"><title>Beginner guide</title></head><body>"
                    + "<p>Wear the glasses, then press the button to take a photo.</p>"
                    + "<button id=\"play\" data-video=\"/files/" + VIDEO_FILE + "\" onclick=\"window.playVideo("
                    + "{videoUrl: location.origin + this.dataset.video, title: 'Beginner guide'})\">Play the guide video"
                    + "</button></body></html>";
        } else {
            return null;
        }
        return html.getBytes(StandardCharsets.UTF_8);
    }
}
