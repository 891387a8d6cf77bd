package com.alibaba.idst.nui;

/** Stand-in for the constants of Alibaba's NUI speech SDK (a vendor AAR no registry serves). */
public final class Constants {
    private Constants() {
    }

    public enum NuiEvent {
        EVENT_TRANSCRIBER_STARTED,
        EVENT_ASR_PARTIAL_RESULT,
        EVENT_SENTENCE_END,
        EVENT_RESULT_TRANSLATED,
        EVENT_RESULT_TRANSLATED_END,
        EVENT_TRANSCRIBER_COMPLETE,
        EVENT_ASR_ERROR,
        EVENT_MIC_ERROR
    }

    public enum AudioState {
        STATE_OPEN,
        STATE_PAUSE,
        STATE_CLOSE
    }

    public enum NuiVprEvent {
        VPR_REGISTER,
        VPR_RECOGNIZE
    }

    /** Push-to-talk (TYPE_P2T) or voice-activity (TYPE_VAD) dialogs. */
    public enum VadMode {
        TYPE_P2T,
        TYPE_VAD
    }

    public enum LogLevel {
        LOG_LEVEL_VERBOSE,
        LOG_LEVEL_DEBUG,
        LOG_LEVEL_INFO,
        LOG_LEVEL_WARNING,
        LOG_LEVEL_ERROR,
        LOG_LEVEL_NONE;

        public static int toInt(LogLevel level) {
            return level.ordinal();
        }
    }
}
