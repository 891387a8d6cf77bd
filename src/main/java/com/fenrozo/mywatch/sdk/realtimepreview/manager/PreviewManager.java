/*
 * Eager singleton with a volatile real-time preview flag, so a read on any thread sees the latest
 * written value.
 */
package com.fenrozo.mywatch.sdk.realtimepreview.manager;

/**
 * 实时预览状态
 */
public class PreviewManager {

    private static final PreviewManager INSTANCE = new PreviewManager();

    private volatile boolean previewing;

    public static PreviewManager getInstance() {
        return INSTANCE;
    }

    public boolean isPreviewing() {
        return previewing;
    }
}
