package com.alibaba.idst.nui;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Alibaba's NUI speech engine (a vendor AAR with a native library, no registry serves it). It checks
 * its parameters as the engine would, opens the app's audio and pulls 16-bit PCM frames from it, reporting their
 * level (RMS). The engine's recogniser and translator are a cloud service this stand-in does not reach: after
 * {@link #LISTEN_MS} of audio the dialog ends with EVENT_ASR_ERROR {@link #ERROR_NO_SERVICE}, as a dialog does
 * when its service is unreachable. A failing microphone ends it with EVENT_MIC_ERROR; stopDialog with
 * EVENT_TRANSCRIBER_COMPLETE.
 */
public class NativeNui {
    /** Returned for missing or malformed parameters. */
    public static final int ERROR_INVALID_PARAMS = 240001;
    /** Returned when a dialog is started before initialize. */
    public static final int ERROR_NOT_INITIALIZED = 240002;
    /** Reported when the recognition service is not reachable. */
    public static final int ERROR_NO_SERVICE = 240070;
    /** Audio pulled before the missing service is reported. */
    static final int LISTEN_MS = 1000;
    private static final int FRAME_MS = 40;

    private INativeNuiCallback callback;
    private int sampleRate = 16000;
    private volatile Thread dialog;

    public int initialize(INativeNuiCallback callback, String params, Constants.LogLevel level, boolean saveLog) {
        if (callback == null) {
            return ERROR_INVALID_PARAMS;
        }
        try {
            if (new JSONObject(params).optString("url").isEmpty()) {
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
            }
            return 0;
        } catch (JSONException e) {
            return ERROR_INVALID_PARAMS;
        }
    }

    public synchronized int startDialog(Constants.VadMode mode, String params) {
        if (callback == null) {
            return ERROR_NOT_INITIALIZED;
        }
        try {
            if (new JSONObject(params).optString("apikey").trim().isEmpty()) {
                return ERROR_INVALID_PARAMS;
            }
        } catch (JSONException e) {
            return ERROR_INVALID_PARAMS;
        }
        stopDialog();
        Thread t = new Thread(this::runDialog, "NativeNui");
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

    private void runDialog() {
        Thread self = Thread.currentThread();
        INativeNuiCallback cb = callback;
        cb.onNuiAudioStateChanged(Constants.AudioState.STATE_OPEN);
        cb.onNuiEventCallback(Constants.NuiEvent.EVENT_TRANSCRIBER_STARTED, 0, 0, null, null);
        byte[] frame = new byte[sampleRate * FRAME_MS / 1000 * 2];
        int pulledMs = 0;
        while (dialog == self && pulledMs < LISTEN_MS) {
            int n = cb.onNuiNeedAudioData(frame, frame.length);
            if (n < 0) {
                end(cb, Constants.NuiEvent.EVENT_MIC_ERROR, n);
                return;
            }
            cb.onNuiAudioRMSChanged(rms(frame, n));
            pulledMs += FRAME_MS;
        }
        if (dialog == self) {
            dialog = null;
            end(cb, Constants.NuiEvent.EVENT_ASR_ERROR, ERROR_NO_SERVICE);
        } else {
            end(cb, Constants.NuiEvent.EVENT_TRANSCRIBER_COMPLETE, 0);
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
