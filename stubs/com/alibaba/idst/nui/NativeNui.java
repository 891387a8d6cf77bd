package com.alibaba.idst.nui;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Alibaba's NUI speech engine (a vendor AAR with a native library, no registry serves it). It checks
 * its parameters as the engine would, opens the app's audio and pulls 16-bit PCM frames from it, reporting their
 * level (RMS), and streams it to the recognition service at the url given to initialize (a duplex WebSocket task:
 * run-task, binary audio, finish-task). The service's results come back as the engine's events: interim text
 * EVENT_ASR_PARTIAL_RESULT / EVENT_RESULT_TRANSLATED, a finished sentence EVENT_SENTENCE_END. An unreachable or
 * failing service ends the dialog with EVENT_ASR_ERROR {@link #ERROR_NO_SERVICE}; a failing microphone with
 * EVENT_MIC_ERROR; stopDialog with EVENT_TRANSCRIBER_COMPLETE.
 */
public class NativeNui {
    /** Returned for missing or malformed parameters. */
    public static final int ERROR_INVALID_PARAMS = 240001;
    /** Returned when a dialog is started before initialize. */
    public static final int ERROR_NOT_INITIALIZED = 240002;
    /** Reported when the recognition service is not reachable. */
    public static final int ERROR_NO_SERVICE = 240070;
    private static final int FRAME_MS = 40;

    private INativeNuiCallback callback;
    private int sampleRate = 16000;
    private String url;
    private JSONObject nlsConfig = new JSONObject();
    private volatile Thread dialog;

    /**
     * The level and saveLog arguments are not used by this stub, whereas the NUI SDK sets its log
     * level from them and, when saveLog is true, writes its log files.
     */
    public int initialize(INativeNuiCallback callback, String params, Constants.LogLevel level, boolean saveLog) {
        if (callback == null) {
            return ERROR_INVALID_PARAMS;
        }
        try {
            url = new JSONObject(params).optString("url");
            if (url.isEmpty()) {
                return ERROR_INVALID_PARAMS;
            }
        } catch (JSONException e) {
            return ERROR_INVALID_PARAMS;
        }
        this.callback = callback;
        return 0;
    }

    public int setParams(String params) {
        try {
            JSONObject config = new JSONObject(params).optJSONObject("nls_config");
            if (config != null) {
                sampleRate = config.optInt("sample_rate", sampleRate);
                nlsConfig = config;
            }
            return 0;
        } catch (JSONException e) {
            return ERROR_INVALID_PARAMS;
        }
    }

    /**
     * The mode argument is not used here, so a dialog runs until stopDialog or a failure; the NUI
     * SDK uses the VAD mode to choose between push-to-talk and voice-activity-detected dialogs.
     */
    public synchronized int startDialog(Constants.VadMode mode, String params) {
        if (callback == null) {
            return ERROR_NOT_INITIALIZED;
        }
        String apiKey;
        try {
            apiKey = new JSONObject(params).optString("apikey").trim();
            if (apiKey.isEmpty()) {
                return ERROR_INVALID_PARAMS;
            }
        } catch (JSONException e) {
            return ERROR_INVALID_PARAMS;
        }
        stopDialog();
        Thread t = new Thread(() -> runDialog(apiKey), "NativeNui");
        t.setDaemon(true);
        dialog = t;
        t.start();
        return 0;
    }

    public synchronized int stopDialog() {
        Thread t = dialog;
        dialog = null;
        if (t != null) {
            t.interrupt();
        }
        return 0;
    }

    private void runDialog(String apiKey) {
        Thread self = Thread.currentThread();
        INativeNuiCallback cb = callback;
        cb.onNuiAudioStateChanged(Constants.AudioState.STATE_OPEN);
        Session session = new Session(URI.create(url), apiKey, cb);
        try {
            if (!session.connectBlocking(5, TimeUnit.SECONDS)) {
                throw new IllegalStateException("no connection");
            }
            session.send(runTask(session.taskId));
            if (!session.started.await(5, TimeUnit.SECONDS) || session.failed) {
                throw new IllegalStateException("task not started");
            }
        } catch (Exception e) {
            session.close();
            end(cb, Constants.NuiEvent.EVENT_ASR_ERROR, ERROR_NO_SERVICE);
            return;
        }
        cb.onNuiEventCallback(Constants.NuiEvent.EVENT_TRANSCRIBER_STARTED, 0, 0, null, null);
        byte[] frame = new byte[sampleRate * FRAME_MS / 1000 * 2];
        try {
            while (dialog == self && !session.failed) {
                int n = cb.onNuiNeedAudioData(frame, frame.length);
                if (n < 0) {
                    session.close();
                    end(cb, Constants.NuiEvent.EVENT_MIC_ERROR, n);
                    return;
                }
                cb.onNuiAudioRMSChanged(rms(frame, n));
                session.send(java.util.Arrays.copyOf(frame, n));
                Thread.sleep(FRAME_MS); // the microphone's pace
            }
        } catch (Exception e) {
            // stopped (interrupted) or the connection closed
        }
        if (!session.failed && session.isOpen()) {
            session.send(frame("finish-task", session.taskId, new JSONObject()).toString());
            try {
                session.finished.await(3, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
                // fall through and close
            }
        }
        session.close();
        if (dialog == self) {
            dialog = null;
        }
        end(cb, session.failed ? Constants.NuiEvent.EVENT_ASR_ERROR : Constants.NuiEvent.EVENT_TRANSCRIBER_COMPLETE,
                session.failed ? ERROR_NO_SERVICE : 0);
    }

    private String runTask(String taskId) throws JSONException {
        JSONObject parameters = new JSONObject()
                .put("format", nlsConfig.optString("sr_format", "pcm"))
                .put("sample_rate", sampleRate);
        if (nlsConfig.has("source_language")) {
            parameters.put("source_language", nlsConfig.getString("source_language"));
        }
        String targets = nlsConfig.optString("translation_target_languages", "");
        if (!targets.isEmpty()) {
            parameters.put("translation_enabled", true).put("translation_target_languages", new JSONArray(targets));
        }
        JSONObject payload = new JSONObject().put("task_group", "audio").put("task", "asr")
                .put("function", "recognition").put("model", nlsConfig.optString("model"))
                .put("parameters", parameters).put("input", new JSONObject());
        return frame("run-task", taskId, payload).toString();
    }

    private static JSONObject frame(String action, String taskId, JSONObject payload) {
        try {
            JSONObject header = new JSONObject().put("action", action).put("task_id", taskId).put("streaming", "duplex");
            return new JSONObject().put("header", header).put("payload", payload);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One dialog's connection: the service's events turned into the engine's. */
    private static final class Session extends WebSocketClient {
        final String taskId = UUID.randomUUID().toString().replace("-", "");
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch finished = new CountDownLatch(1);
        final INativeNuiCallback cb;
        volatile boolean failed;

        Session(URI uri, String apiKey, INativeNuiCallback cb) {
            super(uri, Collections.singletonMap("Authorization", "bearer " + apiKey));
            this.cb = cb;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            try {
                JSONObject frame = new JSONObject(message);
                String event = frame.getJSONObject("header").optString("event");
                JSONObject output = frame.optJSONObject("payload") == null ? null
                        : frame.getJSONObject("payload").optJSONObject("output");
                if ("task-started".equals(event)) {
                    started.countDown();
                } else if ("task-finished".equals(event)) {
                    finished.countDown();
                } else if ("task-failed".equals(event)) {
                    failed = true;
                    started.countDown();
                    finished.countDown();
                } else if ("result-generated".equals(event) && output != null) {
                    JSONArray translations = output.optJSONArray("translations");
                    JSONObject translation = translations == null ? null : translations.optJSONObject(0);
                    if (translation != null) {
                        emit(Constants.NuiEvent.EVENT_RESULT_TRANSLATED, "text", translation.optString("text"));
                    }
                    JSONObject transcription = output.optJSONObject("transcription");
                    if (transcription != null) {
                        boolean end = transcription.optBoolean("sentence_end");
                        emit(end ? Constants.NuiEvent.EVENT_SENTENCE_END : Constants.NuiEvent.EVENT_ASR_PARTIAL_RESULT,
                                end ? "transcript" : "text", transcription.optString("text"));
                    }
                }
            } catch (JSONException e) {
                failed = true;
            }
        }

        private void emit(Constants.NuiEvent event, String key, String text) throws JSONException {
            cb.onNuiEventCallback(event, 0, 0, null, new AsrResult(new JSONObject().put(key, text).toString()));
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            if (remote && finished.getCount() > 0) {
                failed = true;
            }
            started.countDown();
            finished.countDown();
        }

        @Override
        public void onError(Exception ex) {
            failed = true;
        }
    }

    private void end(INativeNuiCallback cb, Constants.NuiEvent event, int code) {
        cb.onNuiAudioStateChanged(Constants.AudioState.STATE_CLOSE);
        cb.onNuiEventCallback(event, code, 0, null, null);
    }

    /** Level of 16-bit little-endian PCM, 0..1. */
    private static float rms(byte[] pcm, int length) {
        long sum = 0;
        int samples = length / 2;
        for (int i = 0; i + 1 < length; i += 2) {
            int s = (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8));
            sum += (long) s * s;
        }
        return samples == 0 ? 0f : (float) (Math.sqrt(sum / (double) samples) / 32768.0);
    }
}
