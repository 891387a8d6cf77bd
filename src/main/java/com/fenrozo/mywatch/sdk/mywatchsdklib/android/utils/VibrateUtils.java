package com.fenrozo.mywatch.sdk.mywatchsdklib.android.utils;

import android.Manifest;
import android.content.Context;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.Vibrator;

import com.blankj.utilcode.util.Utils;

import androidx.annotation.RequiresApi;
import androidx.annotation.RequiresPermission;

/**
 * Static helpers around the system Vibrator. Every method quietly does nothing when no Vibrator
 * service is available.
 */
public final class VibrateUtils {

    /**
     * Looked up once and then shared by every method in this class.
     */
    private static Vibrator vibrator;

    private VibrateUtils() {
        // Throwing here also stops creation through reflection, not just through normal calls.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Vibrate.
     *
     * In time units, how long the vibration should last.
     */
    @RequiresPermission(Manifest.permission.VIBRATE)
    public static void vibrate(final long milliseconds) {
        Vibrator vibrator = getVibrator();
        // getSystemService returns null when the service is missing. Returning early avoids a
        // NullPointerException.
        if (vibrator == null) return;
        vibrator.vibrate(milliseconds);
    }

    /**
     * Vibrate for compat.
     *
     * In time units, how long the vibration should last.
     */
    @RequiresPermission(Manifest.permission.VIBRATE)
    public static void vibrateCompat(final long milliseconds) {
        // Same as vibrate(long), but tagged with alarm usage through getAudioAttributes().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            vibrate(milliseconds, getAudioAttributes());
        } else {
            vibrate(milliseconds);
        }
    }

    /**
     * Vibrate.
     *
     * 振动
     * @param pattern An array of longs of times for which to turn the vibrator on or off.
     * @param repeat  The index into pattern at which to repeat, or -1 if you don't want to repeat.
     */
    @RequiresPermission(Manifest.permission.VIBRATE)
    public static void vibrate(final long[] pattern, final int repeat) {
        Vibrator vibrator = getVibrator();
        if (vibrator == null) return;
        // Pattern entries alternate wait and buzz times, starting with a wait. For example, {0,
        // 200, 100, 200} buzzes twice over 500 ms. A repeat of 0 loops until cancel() is called.
        vibrator.vibrate(pattern, repeat);
    }

    /**
     * Vibrate for compat.
     *
     * @param pattern An array of longs of times for which to turn the vibrator on or off.
     * @param repeat  The index into pattern at which to repeat, or -1 if you don't want to repeat.
     */
    @RequiresPermission(Manifest.permission.VIBRATE)
    public static void vibrateCompat(final long[] pattern, final int repeat) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            vibrate(pattern, repeat, getAudioAttributes());
        } else {
            vibrate(pattern, repeat);
        }
    }

    /**
     * Vibrate.
     *
     * @param milliseconds The number of milliseconds to vibrate.
     * @param attributes   {@link AudioAttributes}
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @RequiresPermission(Manifest.permission.VIBRATE)
    public static void vibrate(final long milliseconds, final AudioAttributes attributes) {
        Vibrator vibrator = getVibrator();
        if (vibrator == null) return;
        vibrator.vibrate(milliseconds, attributes);
    }

    /**
     * Vibrate.
     *
     * @param pattern    An array of longs of times for which to turn the vibrator on or off.
     * @param repeat     The index into pattern at which to repeat, or -1 if you don't want to repeat.
     * @param attributes {@link AudioAttributes}
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @RequiresPermission(Manifest.permission.VIBRATE)
    public static void vibrate(final long[] pattern, final int repeat, final AudioAttributes attributes) {
        Vibrator vibrator = getVibrator();
        if (vibrator == null) return;
        vibrator.vibrate(pattern, repeat, attributes);
    }

    /**
     * Cancel vibrate.
     */
    @RequiresPermission(Manifest.permission.VIBRATE)
    public static void cancel() {
        Vibrator vibrator = getVibrator();
        if (vibrator == null) return;
        vibrator.cancel();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static AudioAttributes getAudioAttributes() {
        // Every compat call uses alarm usage.
        return new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build();
    }

    private static Vibrator getVibrator() {
        // A null lookup result is not stored, so the lookup runs again on the next call.
        if (vibrator == null) {
            vibrator = (Vibrator) Utils.getApp().getSystemService(Context.VIBRATOR_SERVICE);
        }
        return vibrator;
    }

}
