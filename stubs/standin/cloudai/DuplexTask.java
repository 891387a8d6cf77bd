package standin.cloudai;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;


/**
 * One duplex task of the stand-in's WebSocket API: run-task starts it, binary frames carry audio in,
 * continue-task carries directives, finish-task ends it. Two kinds: the multimodal dialog ({@link Dialog}: speech
 * in, a spoken reply out) and realtime recognition/translation ({@link Recognition}).
 */
abstract class DuplexTask {
    private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "cloudai-standin-timer");
        t.setDaemon(true);
        return t;
    });

    final StandInServer.WsPeer ws;
    final String taskId;
    final JsonObject parameters;

    DuplexTask(StandInServer.WsPeer ws, String taskId, JsonObject parameters) {
        this.ws = ws;
        this.taskId = taskId;
        this.parameters = parameters == null ? new JsonObject() : parameters;
    }

    abstract void start(JsonObject input);

    abstract void directive(JsonObject input);

    abstract void audio(byte[] data);

    abstract void finish();

    void send(String event, JsonObject output) {
        JsonObject header = new JsonObject();
        header.addProperty("task_id", taskId);
        header.addProperty("event", event);
        header.add("attributes", new JsonObject());
        JsonObject payload = new JsonObject();
        if (output != null) {
            payload.add("output", output);
        }
        JsonObject frame = new JsonObject();
        frame.add("header", header);
        frame.add("payload", payload);
        ws.send(frame.toString());
    }

    void failed(String code, String message) {
        JsonObject header = new JsonObject();
        header.addProperty("task_id", taskId);
        header.addProperty("event", "task-failed");
        header.addProperty("error_code", code);
        header.addProperty("error_message", message);
        JsonObject frame = new JsonObject();
        frame.add("header", header);
        frame.add("payload", new JsonObject());
        ws.send(frame.toString());
    }

    static ScheduledFuture<?> later(long ms, Runnable r) {
        return timer.schedule(r, ms, TimeUnit.MILLISECONDS);
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty((String) kv[i], (Boolean) v);
            } else if (v != null) {
                o.addProperty((String) kv[i], v.toString());
            }
        }
        return o;
    }

    /** The socket: routes frames to its task. */
    static final class Socket implements StandInServer.WsListener {
        private volatile DuplexTask task;

        @Override
        public void onText(StandInServer.WsPeer ws, String text) {
            JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
            JsonObject header = frame.getAsJsonObject("header");
            JsonObject payload = frame.has("payload") ? frame.getAsJsonObject("payload") : new JsonObject();
            String action = Http.str(header, "action");
            JsonObject input = payload.has("input") && payload.get("input").isJsonObject()
                    ? payload.getAsJsonObject("input") : new JsonObject();
            synchronized (this) {
                if ("run-task".equals(action)) {
                    String id = Http.str(header, "task_id");
                    JsonObject params = payload.has("parameters") && payload.get("parameters").isJsonObject()
                            ? payload.getAsJsonObject("parameters") : null;
                    task = "multimodal-generation".equals(Http.str(payload, "task"))
                            ? new Dialog(ws, id, params) : new Recognition(ws, id, params);
                    task.start(input);
                } else if (task == null) {
                    JsonObject h = obj("event", "task-failed", "error_code", "InvalidParameter",
                            "error_message", "no task started");
                    ws.send(obj("header", h, "payload", new JsonObject()).toString());
                } else if ("continue-task".equals(action)) {
                    task.directive(input);
                } else if ("finish-task".equals(action)) {
                    task.finish();
                }
            }
        }

        @Override
        public void onBinary(StandInServer.WsPeer ws, byte[] bytes) {
            DuplexTask t = task;
            if (t != null) {
                synchronized (this) {
                    t.audio(bytes);
                }
            }
        }

        @Override
        public void onClosed(StandInServer.WsPeer ws) {
            task = null;
        }
    }

    /**
     * The multimodal dialog: Started, then Listening; audio starts a turn (SpeechStarted); the turn ends on
     * StopSpeech or after a pause in the audio; then the recognised text (SpeechContent, SpeechEnded), Thinking,
     * RequestAccepted, Responding with RespondingContent and the reply's speech as binary PCM, RespondingEnded.
     * The client's LocalRespondingEnded (or RequestToSpeak, an interruption) returns the dialog to Listening.
     */
    static final class Dialog extends DuplexTask {
        private static final long END_OF_SPEECH_MS = 800;
        private String dialogId;
        private boolean speaking;
        private int frames;
        private long bytes;
        private ScheduledFuture<?> endOfSpeech;
        private volatile boolean responding;

        Dialog(StandInServer.WsPeer ws, String taskId, JsonObject parameters) {
            super(ws, taskId, parameters);
        }

        private JsonObject upstream() {
            return parameters.has("upstream") ? parameters.getAsJsonObject("upstream") : new JsonObject();
        }

        private int sampleRate() {
            JsonObject down = parameters.has("downstream") ? parameters.getAsJsonObject("downstream") : null;
            return down != null && down.has("sample_rate") ? down.get("sample_rate").getAsInt() : 16000;
        }

        private void event(String name, Object... kv) {
            JsonObject out = obj(kv);
            out.addProperty("event", name);
            out.addProperty("dialog_id", dialogId);
            send("result-generated", out);
        }

        private void state(String s) {
            event("DialogStateChanged", "state", s);
        }

        @Override
        void start(JsonObject input) {
            String given = Http.str(input, "dialog_id");
            dialogId = given == null || given.isEmpty() ? UUID.randomUUID().toString().replace("-", "") : given;
            send("task-started", null);
            event("Started");
            state("Listening");
        }

        @Override
        void directive(JsonObject input) {
            String d = Http.str(input, "directive");
            if (d == null) {
                return;
            }
            switch (d) {
                case "SendSpeech":
                    beginSpeech();
                    break;
                case "StopSpeech":
                    endSpeech();
                    break;
                case "RequestToRespond": {
                    String text = Http.str(input, "text");
                    String type = Http.str(input, "type");
                    // The real dialog answers with a language model's reply; this stub's reply
                    // only echoes the user's text after "You said: ".
                    respond("transcript".equals(type) ? text : CloudAiModels.chat(text));
                    break;
                }
                case "RequestToSpeak":
                    responding = false;
                    state("Listening");
                    break;
                case "LocalRespondingEnded":
                    if (!responding) {
                        state("Listening");
                    }
                    break;
                default:
                    break; // HeartBeat, UpdateInfo, LocalRespondingStarted: nothing to answer
            }
        }

        private void beginSpeech() {
            if (!speaking) {
                speaking = true;
                frames = 0;
                bytes = 0;
                event("SpeechStarted");
            }
        }

        @Override
        void audio(byte[] data) {
            beginSpeech();
            frames++;
            bytes += data.length;
            if (endOfSpeech != null) {
                endOfSpeech.cancel(false);
            }
            endOfSpeech = later(END_OF_SPEECH_MS, () -> {
                synchronized (Dialog.this) {
                    endSpeech();
                }
            });
        }

        private synchronized void endSpeech() {
            if (!speaking) {
                return;
            }
            speaking = false;
            if (endOfSpeech != null) {
                endOfSpeech.cancel(false);
            }
            String format = Http.str(upstream(), "audio_format");
            // The real service transcribes the speech; this stub's text only states how long the
            // speech lasted, counted as 20 ms per frame for opus and as 32000 bytes per second
            // otherwise.
            double seconds = format != null && format.contains("opus") ? frames * 0.02 : bytes / 32000.0;
            String text = CloudAiModels.recognise(seconds);
            event("SpeechContent", "text", text, "finished", true);
            event("SpeechEnded");
            respond(CloudAiModels.chat(text));
        }

        private void respond(String reply) {
            if (reply == null || reply.isEmpty()) {
                state("Listening");
                return;
            }
            responding = true;
            state("Thinking");
            event("RequestAccepted");
            event("RespondingStarted");
            state("Responding");
            event("RespondingContent", "text", reply, "spoken", reply, "finished", false);
            byte[] pcm = CloudAiModels.synthesise(reply, sampleRate());
            int block = sampleRate() / 5 * 2;
            for (int off = 0; off < pcm.length && responding; off += block) {
                ws.send(pcm, off, Math.min(block, pcm.length - off));
            }
            event("RespondingContent", "text", "", "spoken", "", "finished", true); // texts are deltas: nothing new
            event("RespondingEnded", "text", reply, "spoken", reply);
            responding = false;
        }

        @Override
        void finish() {
            speaking = false;
            if (endOfSpeech != null) {
                endOfSpeech.cancel(false);
            }
            event("Stopped");
            send("task-finished", null);
        }
    }

    /**
     * Realtime recognition (+ translation): 16-bit PCM in; a sentence starts at voice and ends after a pause;
     * interim and final results carry "transcription" and, when asked, "translations" for each target language.
     * Audio of another format (e.g. opus) counts as voice, 20 ms a frame.
     */
    static final class Recognition extends DuplexTask {
        private static final double VOICE_RMS = 500;
        private static final long PAUSE_MS = 400;
        private final boolean pcm;
        private long clockMs;
        private long sentenceStartMs = -1;
        private long lastVoiceMs;
        private int sentenceId;
        private int framesSinceInterim;

        Recognition(StandInServer.WsPeer ws, String taskId, JsonObject parameters) {
            super(ws, taskId, parameters);
            String format = Http.str(this.parameters, "format");
            pcm = format == null || format.equals("pcm") || format.equals("wav");
        }

        private int sampleRate() {
            return parameters.has("sample_rate") ? parameters.get("sample_rate").getAsInt() : 16000;
        }

        @Override
        void start(JsonObject input) {
            send("task-started", null);
        }

        @Override
        void directive(JsonObject input) {
        }

        @Override
        void audio(byte[] data) {
            int frameBytes = pcm ? sampleRate() / 50 * 2 : data.length;
            for (int off = 0; off + frameBytes <= data.length || (!pcm && off == 0); off += frameBytes) {
                boolean voice = !pcm || CloudAiModels.rms(data, off, frameBytes) > VOICE_RMS;
                clockMs += 20;
                if (voice) {
                    lastVoiceMs = clockMs;
                    if (sentenceStartMs < 0) {
                        sentenceStartMs = clockMs - 20;
                    }
                    if (++framesSinceInterim >= 25) {
                        framesSinceInterim = 0;
                        result(false);
                    }
                } else if (sentenceStartMs >= 0 && clockMs - lastVoiceMs >= PAUSE_MS) {
                    result(true);
                }
                if (!pcm) {
                    break;
                }
            }
        }

        private void result(boolean end) {
            long endMs = end ? lastVoiceMs : clockMs;
            // The real service returns the recognised words; this stub's text only gives the
            // sentence's length in seconds, and a sentence is found by an RMS level above 500
            // rather than by the service's own voice detection.
            String text = CloudAiModels.recognise((endMs - sentenceStartMs) / 1000.0);
            JsonObject output = new JsonObject();
            if (!parameters.has("transcription_enabled") || parameters.get("transcription_enabled").getAsBoolean()) {
                output.add("transcription", sentence(text, endMs, end, null));
            }
            if (parameters.has("translation_enabled") && parameters.get("translation_enabled").getAsBoolean()) {
                JsonArray translations = new JsonArray();
                JsonArray langs = parameters.has("translation_target_languages")
                        ? parameters.getAsJsonArray("translation_target_languages") : new JsonArray();
                for (JsonElement lang : langs) {
                    String l = lang.getAsString();
                    translations.add(sentence(CloudAiModels.translate(text, null, l), endMs, end, l));
                }
                output.add("translations", translations);
            }
            // paraformer-style recognition reads "sentence"
            output.add("sentence", sentence(text, endMs, end, null));
            send("result-generated", output);
            if (end) {
                sentenceId++;
                sentenceStartMs = -1;
                framesSinceInterim = 0;
            }
        }

        private JsonObject sentence(String text, long endMs, boolean end, String lang) {
            JsonObject s = obj("sentence_id", sentenceId, "begin_time", sentenceStartMs, "end_time", endMs,
                    "text", text, "sentence_end", end, "lang", lang);
            // The real service fills words with per-word timings; this stub always sends an empty
            // array.
            s.add("words", new JsonArray());
            return s;
        }

        @Override
        void finish() {
            if (sentenceStartMs >= 0) {
                result(true);
            }
            send("task-finished", null);
        }
    }
}
