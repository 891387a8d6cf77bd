package standin.cloudai;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The realtime speech-translation socket of the stand-in (the simultaneous-translation screen's service):
 * START {from, to, sampling_rate, return_target_tts}, then 16-bit PCM, then FINISH. Voice is found by level;
 * while it lasts MID results carry the partial "asr", a pause ends the sentence with a FIN result ("sentence",
 * "sentence_trans") and, when asked, the translation's speech as a 0x01-prefixed MP3 frame run. A START whose from
 * or to is no language code is refused with an error message.
 */
final class BaiduSpeechTranslation implements StandInServer.WsListener {
    private static final double VOICE_RMS = 500;
    private static final long PAUSE_MS = 400;
    private int sampleRate = 16000;
    private String from = "zh";
    private String to = "en";
    private boolean tts;
    private boolean started;
    private long clockMs;
    private long sentenceStartMs = -1;
    private long lastVoiceMs;
    private int framesSinceMid;

    @Override
    public synchronized void onText(StandInServer.WsPeer peer, String text) {
        JsonObject msg = JsonParser.parseString(text).getAsJsonObject();
        String type = Http.str(msg, "type");
        if ("START".equals(type)) {
            started = true;
            if (msg.has("sampling_rate")) {
                sampleRate = msg.get("sampling_rate").getAsInt();
            }
            from = msg.has("from") ? msg.get("from").getAsString() : from;
            to = msg.has("to") ? msg.get("to").getAsString() : to;
            tts = msg.has("return_target_tts") && msg.get("return_target_tts").getAsBoolean();
            if (!from.matches("[a-z]{2,3}") || !to.matches("[a-z]{2,3}")) {
                started = false;
                peer.send("{\"code\":3001,\"msg\":\"unsupported language " + from + " -> " + to + "\"}");
            }
        } else if ("FINISH".equals(type) && sentenceStartMs >= 0) {
            result(peer, true);
        }
    }

    @Override
    public synchronized void onBinary(StandInServer.WsPeer peer, byte[] data) {
        if (!started) {
            return;
        }
        int frame = sampleRate / 50 * 2;
        for (int off = 0; off + frame <= data.length; off += frame) {
            clockMs += 20;
            if (CloudAiModels.rms(data, off, frame) > VOICE_RMS) {
                lastVoiceMs = clockMs;
                if (sentenceStartMs < 0) {
                    sentenceStartMs = clockMs - 20;
                }
                if (++framesSinceMid >= 25) {
                    framesSinceMid = 0;
                    result(peer, false);
                }
            } else if (sentenceStartMs >= 0 && clockMs - lastVoiceMs >= PAUSE_MS) {
                result(peer, true);
            }
        }
    }

    private void result(StandInServer.WsPeer peer, boolean fin) {
        long end = fin ? lastVoiceMs : clockMs;
        String heard = CloudAiModels.recognise((end - sentenceStartMs) / 1000.0);
        String translated = CloudAiModels.translate(heard, from, to);
        JsonObject result = new JsonObject();
        result.addProperty("type", fin ? "FIN" : "MID");
        result.addProperty("asr", heard);
        result.addProperty("sentence", fin ? heard : "");
        result.addProperty("sentence_trans", translated);
        JsonObject data = new JsonObject();
        data.add("result", result);
        JsonObject msg = new JsonObject();
        msg.addProperty("code", 0);
        msg.add("data", data);
        peer.send(msg.toString());
        if (fin) {
            if (tts) {
                byte[] mp3 = silentMp3(translated.length() * 2);
                byte[] out = new byte[mp3.length + 1];
                out[0] = 0x01;
                System.arraycopy(mp3, 0, out, 1, mp3.length);
                peer.send(out, 0, out.length);
            }
            sentenceStartMs = -1;
            framesSinceMid = 0;
        }
    }

    /** MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono) of silence, about 26 ms each. */
    static byte[] silentMp3(int frames) {
        int frameLen = 417;
        byte[] out = new byte[frames * frameLen];
        for (int i = 0; i < frames; i++) {
            int o = i * frameLen;
            out[o] = (byte) 0xFF;
            out[o + 1] = (byte) 0xFB;
            out[o + 2] = (byte) 0x90;
            out[o + 3] = (byte) 0xC4;
        }
        return out;
    }

    @Override
    public void onClosed(StandInServer.WsPeer peer) {
    }
}
