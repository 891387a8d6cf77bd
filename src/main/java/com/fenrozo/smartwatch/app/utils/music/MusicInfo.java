/*
 * Plain holder for one active media session as read by MusicControl.updateSessions: the app's
 * display label, its package name, whether it was playing at the last refresh, and the track
 * title, which is empty rather than null when unknown.
 */
package com.fenrozo.smartwatch.app.utils.music;

public class MusicInfo {
    private String appName;
    private String pkgName;
    private boolean musicState;
    private String title;

    public String getAppName() {
        return appName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public boolean isMusicState() {
        return musicState;
    }

    public String getTitle() {
        return title;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setMusicState(boolean musicState) {
        this.musicState = musicState;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
