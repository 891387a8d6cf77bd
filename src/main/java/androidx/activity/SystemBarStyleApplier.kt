package androidx.activity

import android.view.View
import android.view.Window

/**
 * Responsible for applying [SystemBarStyle]s objects
 */
internal interface SystemBarStyleApplier {
    /**
     * Applies the given [statusBarStyle] and [navigationBarStyle] to the given [window].
     *
     * @param statusBarStyle the [SystemBarStyle] for the status bar.
     * @param navigationBarStyle the [SystemBarStyle] for the navigation bar.
     * @param window the window to apply the style to.
     * @param view the view being used to draw the window.
     * @param statusBarIsDark the current dark value for the status bar.
     * @param navigationBarIsDark the current dark value for the navigation bar.
     */
    fun apply(
        statusBarStyle: SystemBarStyle,
        navigationBarStyle: SystemBarStyle,
        window: Window,
        view: View,
        statusBarIsDark: Boolean,
        navigationBarIsDark: Boolean
    )
}
