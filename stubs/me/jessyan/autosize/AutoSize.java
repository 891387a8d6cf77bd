package me.jessyan.autosize;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Replacement for AndroidAutoSize's density adapter (not served by any registry here). It rescales the display
 * metrics of an Activity (and of its Application) so that the screen's width, or height, measures the given number
 * of dp: density = screen pixels / design dp, with the font scale the user chose kept.
 */
public final class AutoSize {
    private static float systemDensity;
    private static float systemScaledDensity;

    private AutoSize() {
    }

    /**
     * @param sizeInDp      the design size in dp that the screen's base side must measure
     * @param isBaseOnWidth true to fit the width, false to fit the height
     */
    public static void autoConvertDensity(Activity activity, float sizeInDp, boolean isBaseOnWidth) {
        if (activity == null || sizeInDp <= 0) {
            return;
        }
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        if (systemDensity == 0) {
            systemDensity = system.density;
            systemScaledDensity = system.scaledDensity;
        }
        // The screen's own size in pixels, independent of any density set before.
        int screenPx = isBaseOnWidth ? system.widthPixels : system.heightPixels;
        float fontScale = systemScaledDensity / systemDensity;
        float density = screenPx / sizeInDp;
        int densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        apply(activity.getResources().getDisplayMetrics(), density, densityDpi, density * fontScale);
        apply(activity.getApplication().getResources().getDisplayMetrics(), density, densityDpi, density * fontScale);
    }

    private static void apply(DisplayMetrics metrics, float density, int densityDpi, float scaledDensity) {
        metrics.density = density;
        metrics.densityDpi = densityDpi;
        metrics.scaledDensity = scaledDensity;
    }
}
