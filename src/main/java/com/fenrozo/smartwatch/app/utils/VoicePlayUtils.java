/*
 * Plays one voice clip at a time through a single shared MediaPlayer, from a file path or an
 * asset, with an optional listener. Each play call stops a clip marked as playing, then creates or
 * resets the player, sets its source and prepares it asynchronously. The prepared callback sets
 * isPlaying and starts playback. On completion, or on stopPlayVoice, the player is released and
 * set to null, so the next call builds a new one.
 */
package com.fenrozo.smartwatch.app.utils;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.fenrozo.smartwatch.app.application.AiGadgetsApp;
import com.fenrozo.smartwatch.app.logging.AppLog;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * 播放语音工具类，防止多次进入播放语音
 */

public class VoicePlayUtils {
    /**
     * Shared by both play paths. It is null after stopPlayVoice until the next play call creates
     * it again.
     */
    static MediaPlayer player;
    /**
     * True only from onPrepared until stopPlayVoice. While a clip is still preparing, a new call
     * therefore skips stopping and reuses the same player through reset.
     */
    public static boolean isPlaying;

    /**
     * 播放本地语音
     *
     * @param filePath filePath
     */
    public static void playLocalVoice(String filePath) {
        playLocalVoice(filePath, null);
    }

    /**
     * 播放语音
     *
     * @param fileName 目录assets下的语音名称
     */
    public static void playVoice(String fileName) {
        playVoice(fileName, null);
    }

    /**
     * 播放本地语音
     *
     * @param filePath           filePath
     * @param playCompleteListener playCompleteListener
     */
    public static void playLocalVoice(String filePath, PlayCompleteListener playCompleteListener) {
        // Stopping releases the player, so the null check below then creates a fresh one.
        if (isPlaying) { //如果正在播放音频，则停止播放
            stopPlayVoice();
        }
        AppLog.i("VoicePlayUtils", "filePath=" + filePath);
        try {
            //语音初始化
            if (player == null) {
                player = new MediaPlayer();
            }

            //设置播放音频属性
            player.reset();
            //设置音频文件的相关属性（音源的文件路径）
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // An IOException from setup skips playback and, through the catch below, reports
            // completion to the listener.
            player.setDataSource(filePath);
            player.prepareAsync();
            //音频播放结束的回调事件监听
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (playCompleteListener != null) {
                        playCompleteListener.onPlayComplete();
                    }
                    // The listener is notified before the player is released, and stopPlayVoice
                    // then clears isPlaying.
                    stopPlayVoice();
                }
            });

            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (playCompleteListener != null) {
                        playCompleteListener.onPlayPrepare();
                    }
                    // isPlaying is set only here, after preparation, and onPlayPrepare fires just
                    // before playback starts.
                    isPlaying = true;
                    player.start();
                }

            });
        } catch (IOException e) {
            e.printStackTrace();
            // On failure the listener gets onPlayComplete without onPlayPrepare, so callers
            // waiting for the end still receive it.
            if (playCompleteListener != null) {
                playCompleteListener.onPlayComplete();
            }
        }
    }

    /**
     * 播放语音
     *
     * @param fileName           目录assets下的语音名称
     * @param playCompleteListener playCompleteListener
     */
    public static void playVoice(String fileName, PlayCompleteListener playCompleteListener) {
        if (isPlaying) { //如果正在播放音频，则停止播放
            stopPlayVoice();
        }
        AppLog.i("VoicePlayUtils", "fileName=" + fileName);
        try {
            //获取assets目录下的语音的资源
            //语音初始化
            AssetFileDescriptor fileDescriptor = AiGadgetsApp.getContext().getAssets().openFd(fileName);
            FileDescriptor fd = fileDescriptor.getFileDescriptor();
            if (player == null) {
                player = new MediaPlayer();
            }

            //设置播放音频属性
            player.reset();
            //设置音频文件的相关属性（音源的文件路径）
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                // The offset and length limit reading to this asset's region of the package file.
                // The descriptor is closed in finally whether or not setDataSource throws.
                player.setDataSource(fd, fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            } finally {
                fileDescriptor.close();
            }
            //准备播放（异步）
            player.prepareAsync();
            //音频播放结束的回调事件监听
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (playCompleteListener != null) {
                        playCompleteListener.onPlayComplete();
                    }
                    stopPlayVoice();
                }
            });

            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (playCompleteListener != null) {
                        playCompleteListener.onPlayPrepare();
                    }
                    isPlaying = true;
                    player.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            if (playCompleteListener != null) {
                playCompleteListener.onPlayComplete();
            }
        }
    }

    /**
     * 停止播放音频
     */
    public static void stopPlayVoice() {
        AppLog.i("VoicePlayUtils", "mMediaPlayer=" + player);
        if (player != null) {
            // stop runs before release, and the field is then nulled so later calls never reach a
            // released player.
            player.stop();
            player.release();
            player = null;
        }
        // Cleared even when no player exists, so the flag is reset in every case.
        isPlaying = false;
    }

    /**
     * onPlayPrepare fires once preparation finishes, just before start. onPlayComplete fires at
     * the end of playback or after an IOException during setup.
     */
    public interface PlayCompleteListener {
        void onPlayComplete();

        void onPlayPrepare();
    }



}
