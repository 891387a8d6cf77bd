/*
 * Sends playback commands to media apps on the phone by reading their active media sessions
 * through the notification-listener permission. A single lazily created instance keeps musicInfos,
 * a snapshot of the active sessions that updateSessions rebuilds. Broadcasts, session-list changes
 * and per-controller callbacks all lead back to that rebuild, some after a 500 ms delay. The
 * public commands read the first snapshot entry to choose a path: key events through AudioManager,
 * or media-button events to that app's controller with transport controls as fallback. Session
 * access works only while the app's listener component is enabled in system settings.
 */
package com.fenrozo.smartwatch.app.utils.music;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.provider.Settings;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.Utils;
import com.fenrozo.smartwatch.app.contants.Constants;
import com.fenrozo.smartwatch.app.logging.AppLog;
import com.fenrozo.smartwatch.app.service.NotifyService;
import com.fenrozo.smartwatch.app.utils.RegisterReceiverHelper;

import java.util.ArrayList;
import java.util.List;

public class MusicControl {
    private final String tag = "MusicControl";
    private static MusicControl instance;
    private NotifyReceiver notifyReceiver;
    private MusicActionReceiver musicReceiver;
    private MediaSessionManager sessionManager;
    /**
     * Names NotifyService; getActiveSessions requires it to be an enabled notification listener,
     * otherwise the platform throws a SecurityException, which each caller here catches.
     */
    private ComponentName notifyComponent;
    /**
     * Snapshot of active sessions in the order getActiveSessions returned them; index 0 drives
     * every control decision. Null until the first refresh that finds at least one session.
     */
    private ArrayList<MusicInfo> musicInfos;
    /**
     * Cached by getAudioManager; lastMusic and nexMusic fetch their own instead.
     */
    private AudioManager audioManager;

    /**
     * Registered only on controllers that exist when registerListener runs; sessions started later
     * are picked up by ActiveSessionsListener's refresh but get no callback.
     */
    private MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            // A null metadata change is ignored, while every playback-state change refreshes at
            // once; onSessionReady goes through the delayed path instead.
            if (metadata != null) {
                refreshSessions();
            }
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            refreshSessions();
        }

        @Override
        public void onSessionReady() {
            AppLog.i(tag, "onSessionReady");
            postDelayedRefresh();
        }
    };

    /**
     * Wires up session access only when the app's listener is enabled; otherwise sessionManager,
     * notifyComponent and both receivers stay null, registerListener is not called and only an
     * error is logged.
     */
    private MusicControl() {
        if (isListenerEnabled()) {
            sessionManager = (MediaSessionManager) Utils.getApp().getSystemService(Context.MEDIA_SESSION_SERVICE);
            notifyComponent = new ComponentName(Utils.getApp(), NotifyService.class);
            notifyReceiver = new NotifyReceiver();
            musicReceiver = new MusicActionReceiver();
            // Both receivers must exist before registerListener runs, and listeners are registered
            // before the first updateSessions so a change during that first read still causes a
            // refresh.
            registerListener();
            updateSessions();
        } else {
            instance = null;
            AppLog.e(tag, "notifi no open");
        }
    }

    /**
     * Parses the secure setting, a colon-separated list of flattened component names, and compares
     * only the package part with this app's package. Example: with app package p.two, the value
     * p.one/.Svc:p.two/.Svc yields true at the second entry. A null or empty value yields false,
     * and entries that fail to parse are skipped.
     */
    private boolean isListenerEnabled() {
        String servicename = Utils.getApp().getPackageName();
        String enabled = Settings.Secure.getString(Utils.getApp().getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(enabled)) {
            String[] names = enabled.split(":");
            boolean enable = false;
            for (int i = 0; i < names.length; ++i) {
                ComponentName component = ComponentName.unflattenFromString(names[i]);
                if (component != null && TextUtils.equals(servicename, component.getPackageName())) {
                    enable = true;
                }
            }
            return enable;
        } else {
            return false;
        }
    }

    private AudioManager getAudioManager() {
        if (audioManager == null) {
            audioManager = (AudioManager) Utils.getApp().getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }

    // Without any known session, media keys go through the AudioManager as well.
    private boolean usesAudioManager() {
        if (!CollectionUtils.isEmpty(musicInfos)) {
            String pkgName = musicInfos.get(0).getPkgName();
            // Only the first session's package decides: a match with the one hard-coded package
            // takes the AudioManager path, and any other package uses its own controller.
            switch (pkgName) {
                case "com.tencent.qqmusic":
                    return true;
                default:
                    return false;
            }
        }
        return true;
    }

    /**
     * Single entry point for every listener and delayed refresh; it only delegates to
     * updateSessions.
     */
    private void refreshSessions() {
        updateSessions();
    }

    public static MusicControl getInstance() {
        if (instance == null) {
            instance = new MusicControl();
        }
        return instance;
    }

    /**
     * Rebuilds musicInfos from the current active sessions, reusing the list object. An empty
     * session list leaves the previous snapshot in place. Any exception, for example a package
     * whose label lookup fails, ends the loop with only the entries added so far.
     */
    private void updateSessions() {
        try {
            List<MediaController> controllers = sessionManager.getActiveSessions(notifyComponent);
            if (controllers.size() > 0) {
                if (musicInfos == null) {
                    musicInfos = new ArrayList<>();
                } else {
                    musicInfos.clear();
                }
                for (MediaController m : controllers) {
                    MediaControllerCompat mediaController = new MediaControllerCompat(Utils.getApp(), MediaSessionCompat.Token.fromToken(m.getSessionToken()));
                    MusicInfo musicInfo = new MusicInfo();
                    String pkgName = mediaController.getPackageName();
                    musicInfo.setAppName(Utils.getApp().getPackageManager().getApplicationInfo(pkgName, 0)
                            .loadLabel(Utils.getApp().getPackageManager()).toString());
                    musicInfo.setPkgName(pkgName);
                    PlaybackStateCompat state = mediaController.getPlaybackState();
                    // Only STATE_PLAYING counts as playing; buffering, paused or a missing state
                    // all give false. playOrPause reads this flag for its fallback.
                    musicInfo.setMusicState(state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING);
                    // The title defaults to an empty string, so it is never null, even when
                    // metadata is missing or the title is empty.
                    musicInfo.setTitle("");
                    MediaMetadataCompat mediaMetadata = mediaController.getMetadata();
                    if (mediaMetadata != null) {
                        MediaDescriptionCompat description = mediaMetadata.getDescription();
                        if (description != null) {
                            CharSequence title = description.getTitle();
                            if (!TextUtils.isEmpty(title)) {
                                musicInfo.setTitle(title.toString());
                            }
                        }
                    }
                    musicInfos.add(musicInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Never assigned in this class, so registerListener passes a new listener each time it runs.
     */
    ActiveSessionsListener sessionListener;

    @RequiresApi(21)
    class ActiveSessionsListener implements MediaSessionManager.OnActiveSessionsChangedListener {

        @Override
        public void onActiveSessionsChanged(@Nullable List<MediaController> controllers) {
            refreshSessions();
        }
    }


    /**
     * Receives the local NOTIFY_POSTED and NOTIFY_REMOVED broadcasts registered in
     * registerListener; the intent's action is only logged.
     */
    class NotifyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.i(tag, "NotifyReceiver->收到广播:" + intent.getAction());
            postDelayedRefresh();
        }
    }

    /**
     * Receives the player broadcasts listed in registerListener; like NotifyReceiver it ignores
     * extras and only schedules a refresh.
     */
    class MusicActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.i(tag, "MusicActionReceiver->收到广播:" + intent.getAction());
            postDelayedRefresh();
        }
    }

    /**
     * The play state is read from the AudioManager before each toggle. Active music sends PAUSE,
     * otherwise PLAY.
     */
    private void togglePlayPause() {
        if (getAudioManager().isMusicActive()) {
            dispatchMediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
        } else {
            dispatchMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
        }
    }

    /**
     * Schedules a refresh 500 ms later on the shared Constants.mHandler; if that handler is null,
     * no refresh happens. Several events within that window each post their own refresh.
     */
    private void postDelayedRefresh() {
        if (Constants.mHandler != null) {
            Constants.mHandler.postDelayed(() -> refreshSessions(), 500);
        }
    }

    /**
     * Sends one full press as a down event followed by an up event, both with the same timestamp
     * and a repeat count of zero, through the cached AudioManager.
     */
    private void dispatchMediaKey(int key) {
        long eventTime = System.currentTimeMillis();
        KeyEvent downEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, key, 0);
        getAudioManager().dispatchMediaKeyEvent(downEvent);
        KeyEvent upEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, key, 0);
        getAudioManager().dispatchMediaKeyEvent(upEvent);
    }

    /**
     * Matches each active session's package against musicInfos entry 0 and returns the first
     * match, querying sessions afresh rather than using the snapshot. Returns null when no session
     * matches, or when musicInfos is null or empty or the session query fails, since those cases
     * throw inside the try.
     */
    public MediaControllerCompat findMediaControl() {
        try {
            List<MediaController> mediaControllers = sessionManager.getActiveSessions(notifyComponent);
            for (MediaController m : mediaControllers) {
                MediaControllerCompat mediaController = new MediaControllerCompat(Utils.getApp(), MediaSessionCompat.Token.fromToken(m.getSessionToken()));
                if (musicInfos.get(0).getPkgName().equals(mediaController.getPackageName())) {
                    return mediaController;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Previous-track command. The AudioManager path builds its events with the two-argument
     * KeyEvent constructor and a freshly fetched AudioManager. The controller path sends a down/up
     * pair and falls back to skipToPrevious if either dispatch reports it was not handled. A null
     * controller means nothing is sent.
     */
    public void lastMusic() {
        if (usesAudioManager()) {
            AudioManager am = (AudioManager) Utils.getApp().getSystemService(Context.AUDIO_SERVICE);
            KeyEvent keyDownEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
            am.dispatchMediaKeyEvent(keyDownEvent);
            KeyEvent keyUpEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
            am.dispatchMediaKeyEvent(keyUpEvent);
        } else {
            MediaControllerCompat mediaController = findMediaControl();
            if (mediaController != null) {
                AppLog.i(tag, "lastMusic->pkgName:" + mediaController.getPackageName());
                boolean downHandled = mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
                boolean upHandled = mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
                if (!downHandled || !upHandled) {
                    MediaControllerCompat.TransportControls transportControls = mediaController.getTransportControls();
                    if (transportControls != null) {
                        transportControls.skipToPrevious();
                    }
                }
            }
        }
    }

    /**
     * Same flow as lastMusic, with the next-track key and skipToNext as the fallback.
     */
    public void nexMusic() {
        if (usesAudioManager()) {
            AppLog.i(tag, "使用audioManger key方式");
            AudioManager am = (AudioManager) Utils.getApp().getSystemService(Context.AUDIO_SERVICE);
            KeyEvent keyDownEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT);
            am.dispatchMediaKeyEvent(keyDownEvent);
            KeyEvent keyUpEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT);
            am.dispatchMediaKeyEvent(keyUpEvent);
        } else {
            MediaControllerCompat mediaController = findMediaControl();
            if (mediaController != null) {
                AppLog.i(tag, "nextMusic->pkgName:" + mediaController.getPackageName());
                boolean downHandled = mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
                boolean upHandled = mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
                if (!downHandled || !upHandled) {
                    MediaControllerCompat.TransportControls transportControls = mediaController.getTransportControls();
                    if (transportControls != null) {
                        transportControls.skipToNext();
                    }
                }
            }
        }
    }

    /**
     * Toggle command. The AudioManager path picks PLAY or PAUSE from isMusicActive. The controller
     * path sends PLAY_PAUSE and, if that goes unhandled, picks pause or play from the cached
     * playing flag.
     */
    public void playOrPause() {
        if (usesAudioManager()) {
            togglePlayPause();
        } else {
            MediaControllerCompat mediaController = findMediaControl();
            // Indexing cannot fail here: usesAudioManager returned false, which only happens with
            // a non-empty list. The flag comes from the last refresh and can lag behind the
            // player's real state.
            boolean isPlay = musicInfos.get(0).isMusicState();
            if (mediaController != null) {
                AppLog.i(tag, "playOrPause->pkgName:" + mediaController.getPackageName());
                boolean downHandled = mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
                boolean upHandled = mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
                if (!downHandled || !upHandled) {
                    MediaControllerCompat.TransportControls transportControls = mediaController.getTransportControls();
                    if (transportControls != null) {
                        if (isPlay) {
                            transportControls.pause();
                        } else {
                            transportControls.play();
                        }
                    }
                }
            }
        }
    }


    /**
     * Wires every refresh source: local notification broadcasts, the active-session listener, a
     * callback on each current controller, and global player broadcasts. notifyReceiver and
     * musicReceiver must already exist, as the constructor ensures, and each call registers them
     * again.
     */
    public void registerListener() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConstData.BroadCastMsg.NOTIFY_POSTED);
        intentFilter.addAction(ConstData.BroadCastMsg.NOTIFY_REMOVED);
        LocalBroadcastManager.getInstance(Utils.getApp()).registerReceiver(notifyReceiver,intentFilter);
        // The session calls fail without listener access; catching the failure here still lets the
        // player broadcast receiver below be registered.
        try {
            sessionManager.addOnActiveSessionsChangedListener(sessionListener == null ? new ActiveSessionsListener() : sessionListener, notifyComponent);
            List<MediaController> controllers = sessionManager.getActiveSessions(notifyComponent);
            for (MediaController m : controllers) {
                MediaControllerCompat mediaController = new MediaControllerCompat(Utils.getApp(), MediaSessionCompat.Token.fromToken(m.getSessionToken()));
                mediaController.registerCallback(controllerCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Player apps that announce track or play-state changes with these broadcast actions
        // trigger a delayed refresh through musicReceiver.
        IntentFilter musicFilter = new IntentFilter();
        musicFilter.addAction("com.android.music.metachanged");
        musicFilter.addAction("com.android.music.playstatechanged");
        musicFilter.addAction("com.android.mediacenter.metachanged");
        musicFilter.addAction("com.android.mediacenter.playstatechanged");
        musicFilter.addAction("com.oppo.music.service.meta_changed");
        musicFilter.addAction("com.oppo.music.service.playstate_changed");
        musicFilter.addAction("com.miui.player.metachanged");
        musicFilter.addAction("com.miui.player.queuechanged");
        RegisterReceiverHelper.registerReceiver(Utils.getApp(), musicReceiver, musicFilter);
    }
}
