package com.alibaba.idst.nui;

/** Stand-in for the NUI SDK's callback: events of a dialog, and the audio the engine pulls from the app. */
public interface INativeNuiCallback {
    void onNuiEventCallback(Constants.NuiEvent event, int resultCode, int arg2, KwsResult kwsResult,
            AsrResult asrResult);

    /** Fills the buffer with up to len bytes of 16-bit PCM; returns the count, or a negative error. */
    int onNuiNeedAudioData(byte[] buffer, int len);

    void onNuiAudioStateChanged(Constants.AudioState state);

    void onNuiAudioRMSChanged(float vol);

    void onNuiVprEventCallback(Constants.NuiVprEvent event);
}
