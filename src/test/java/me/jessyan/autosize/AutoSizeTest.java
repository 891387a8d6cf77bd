/*
 * Calls AutoSize.autoConvertDensity on a started activity and compares the activity's metrics with
 * the system's. Fitting 411 dp to the width should set density to the screen width / 411 and
 * densityDpi to density × 160. It should keep the font scale in scaledDensity and give the
 * application's resources the same density. A second call with false fits 731 dp to the height
 * instead.
 */
package me.jessyan.autosize;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The base classes' call scales the density so the screen measures the design size in dp. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AutoSizeTest {
    @Test
    public void densityFitsTheDesignWidthOrHeight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DisplayMetrics screen = Resources.getSystem().getDisplayMetrics();
        // The font scale is the ratio of scaled to plain density, read before the call.
        float fontScale = screen.scaledDensity / screen.density;

        AutoSize.autoConvertDensity(activity, 411f, true);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertEquals(screen.widthPixels / 411f, metrics.density, 1e-4f);
        // The cast truncates, so a density of 2.625 gives 420.
        assertEquals((int) (metrics.density * 160), metrics.densityDpi);
        assertEquals(metrics.density * fontScale, metrics.scaledDensity, 1e-4f);
        assertEquals(metrics.density, activity.getApplication().getResources().getDisplayMetrics().density, 1e-4f);

        AutoSize.autoConvertDensity(activity, 731f, false);
        assertEquals(screen.heightPixels / 731f, activity.getResources().getDisplayMetrics().density, 1e-4f);
    }
}
