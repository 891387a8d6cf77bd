/*
 * Action names for local broadcasts that make MusicControl refresh its session snapshot.
 */
package com.fenrozo.smartwatch.app.utils.music;

public class ConstData {

    public interface BroadCastMsg {
        String NOTIFY_POSTED = "notify_posted";
        String NOTIFY_REMOVED = "notify_removed";

    }
}
