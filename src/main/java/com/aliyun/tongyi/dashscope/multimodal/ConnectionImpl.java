/*
 * Listens on the dialog's socket and decodes each JSON text frame into callback calls. Header
 * events task-failed and task-finished end the task via markComplete. Otherwise the event in
 * payload.output chooses the callback, and Started also stores the dialog id and calls markReady.
 * Binary frames are passed on as synthesized audio, and socket closes and errors become onClosed
 * and onErrorReceived.
 */
package com.aliyun.tongyi.dashscope.multimodal;

import android.accounts.NetworkErrorException;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.tongyi.dashscope.common.transport.ConnectionListener;

import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * Listens on the dialog's socket: turns the service's events (run-task replies with payload.output.event) into
 * {@link IDialogCallback} calls and releases the dialog's ready/complete waits.
 */
public class ConnectionImpl implements ConnectionListener {
    private static final String TAG = "ConnectionImpl";

    private final MultimodalDialog dialog;
    private final IDialogCallback callback;

    public ConnectionImpl(MultimodalDialog dialog, IDialogCallback callback) {
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onOpen() {
        callback.onConnected();
    }

    @Override
    public void onMessage(String text) {
        JSONObject frame;
        try {
            // An unparsable frame is logged and dropped, so one bad message doesn't stop later
            // ones.
            frame = JSON.parseObject(text);
        } catch (Exception e) {
            Log.e(TAG, "bad frame: " + text, e);
            return;
        }
        JSONObject header = frame.getJSONObject("header");
        String event = header == null ? null : header.getString("event");
        if ("task-failed".equals(event)) {
            // A null error_message reaches the callback as the text "null" because of
            // String.valueOf.
            callback.onErrorReceived(errorCode(header.getString("error_code")),
                    String.valueOf(header.getString("error_message")));
            dialog.markComplete();
            return;
        }
        if ("task-finished".equals(event)) {
            dialog.markComplete();
            return;
        }
        JSONObject payload = frame.getJSONObject("payload");
        JSONObject output = payload == null ? null : payload.getJSONObject("output");
        // Frames without payload.output or without an event in it are ignored.
        if (output == null) {
            return;
        }
        String outEvent = output.getString("event");
        if (outEvent == null) {
            return;
        }
        switch (outEvent) {
            case "Started": {
                String dialogId = output.getString("dialog_id");
                // The id is stored on the dialog before onStarted and markReady are called, so it
                // is already set when they run.
                dialog.currentDialogId = dialogId;
                callback.onStarted(dialogId == null ? "" : dialogId);
                dialog.markReady();
                break;
            }
            case "DialogStateChanged": {
                State.DialogState state = dialogState(output.getString("state"));
                // Unknown or missing state names map to null and are skipped, so no callback fires
                // for them.
                if (state != null) {
                    callback.onConvStateChangedCallback(state);
                }
                break;
            }
            case "SpeechStarted":
                callback.onSpeechStarted();
                break;
            case "SpeechContent":
                callback.onSpeechContent(output);
                break;
            case "SpeechEnded":
                callback.onSpeechEnded();
                break;
            case "SpeechTimeout":
                callback.onSpeechTimeout(output.getLongValue("timeout"));
                break;
            case "RequestAccepted":
                callback.onRequestAccepted();
                break;
            case "RespondingStarted":
                callback.onRespondingStarted();
                break;
            case "RespondingContent":
                callback.onRespondingContent(output);
                break;
            case "RespondingEnded":
                callback.onRespondingEnded(output);
                break;
            case "Stopped":
                callback.onStopped();
                // Unlike the Error event below, Stopped also ends the task.
                dialog.markComplete();
                break;
            case "Error":
                callback.onErrorReceived(errorCode(output.getString("error_code")),
                        String.valueOf(output.getString("error_message")));
                break;
            default:
                Log.d(TAG, "unhandled event " + outEvent);
        }
    }

    @Override
    public void onMessage(ByteBuffer bytes) {
        // Copies only the bytes between position and limit, and the get advances the buffer's
        // position to its limit.
        byte[] data = new byte[bytes.remaining()];
        bytes.get(data);
        callback.onSynthesizedSpeech(data);
    }

    @Override
    public void onClose(int code, String reason) {
        // The dialog is marked stopped before the callback hears of the close.
        dialog.setStopTag();
        callback.onClosed(code, reason == null ? "" : reason);
    }

    @Override
    public void onError(Exception e) {
        // Network and I/O failures report the connect-failed code. Any other exception reports the
        // unknown code.
        int code = e instanceof NetworkErrorException || e instanceof java.io.IOException
                ? Constant.TYErrorKey.VoiceChat.ERROR_CODE_CONNECT_FAILED
                : Constant.TYErrorKey.System.ERROR_CODE_UNKNOWN;
        callback.onErrorReceived(code, String.valueOf(e.getMessage()));
    }

    private static State.DialogState dialogState(String name) {
        if (name == null) {
            return null;
        }
        try {
            // Locale.ROOT keeps upper-casing independent of the device language. For example,
            // "Listening" becomes LISTENING, while "Speaking" throws and returns null.
            return State.DialogState.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static int errorCode(String code) {
        if (code == null) {
            return Constant.TYErrorKey.System.ERROR_CODE_UNKNOWN;
        }
        try {
            // A numeric code such as "401" is passed on as 401. Text codes fall to the catch
            // below.
            return Integer.parseInt(code);
        } catch (NumberFormatException e) {
            // For example, "InvalidApiKey" maps to the unauthorized-user code, and "Throttling"
            // maps to the unknown code.
            return code.contains("ApiKey") || code.contains("Unauthorized") || code.contains("AccessDenied")
                    ? Constant.TYErrorKey.Gateway.ERROR_UNAUTHORIZED_USER
                    : Constant.TYErrorKey.System.ERROR_CODE_UNKNOWN;
        }
    }
}
