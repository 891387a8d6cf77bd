/*
 * Holds the app's skin choice, dark or light, as a StateFlow and persists it under "skin_id" in
 * the "skin_prefs" SharedPreferences. init must run first: until it does, prefs is null, changes
 * are not saved, and the flow starts dark. applyIfChanged and reset update the flow and the
 * preference, and toggle suppressRecreate. Theme, image and attribute lookups read the current
 * value.
 */
package com.fenrozo.smartwatch.app.skin

import android.content.Context
import android.content.SharedPreferences
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.logging.AppLog
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object SkinManager {

    const val SKIN_DARK = 0

    const val SKIN_LIGHT = 1

    @Volatile
    var suppressRecreate: Boolean = false
        private set

    private var prefs: SharedPreferences? = null

    private val _skinId = MutableStateFlow(SKIN_DARK)

    val skinId: StateFlow<Int> = _skinId

    @JvmStatic
    fun img(@DrawableRes resId: Int): Int = if (isLight()) SkinImages.lightMap[resId] ?: resId else resId

    @StyleRes
    fun themeResOf(skinId: Int): Int = when (skinId) {
        SKIN_LIGHT -> R.style.Theme_Skin_Light
        else       -> R.style.Theme_Skin_Dark
    }

    /**
     * Anything other than SKIN_LIGHT, including null or 2, becomes SKIN_DARK.
     */
    fun resolve(raw: Int?): Int = if (raw == SKIN_LIGHT) SKIN_LIGHT else SKIN_DARK

    fun init(context: Context) {
        val preferences = context.applicationContext.getSharedPreferences("skin_prefs", Context.MODE_PRIVATE)
        prefs = preferences
        _skinId.value = resolve(preferences.getInt("skin_id", SKIN_DARK))
    }

    fun applyIfChanged(raw: Int?): Boolean {
        suppressRecreate = false
        val next = resolve(raw)
        val current = _skinId.value
        // Returns true only on a real change, so callers can skip work when the skin is unchanged.
        if (next == current) return false
        AppLog.i("SkinManager", "皮肤切换: $current -> $next")
        _skinId.value = next
        prefs?.edit()?.putInt("skin_id", next)?.apply()
        return true
    }

    @StyleRes
    fun currentThemeRes(): Int = themeResOf(_skinId.value)

    fun isLight(): Boolean = _skinId.value == SKIN_LIGHT

    /**
     * Forces dark and raises suppressRecreate. It writes the preference even when the skin is
     * already dark.
     */
    fun reset() {
        suppressRecreate = true
        if (_skinId.value != SKIN_DARK) {
            AppLog.i("SkinManager", "解绑重置皮肤(静默): ${_skinId.value} -> $SKIN_DARK")
            _skinId.value = SKIN_DARK
        }
        prefs?.edit()?.putInt("skin_id", SKIN_DARK)?.apply()
    }

    fun resolveColor(context: Context, @AttrRes attr: Int): Int {
        val tv = TypedValue()
        context.theme.resolveAttribute(attr, tv, true)
        // data holds the resolved value, such as a color for a color attribute.
        return tv.data
    }

    fun resolveResId(context: Context, @AttrRes attr: Int): Int {
        val tv = TypedValue()
        context.theme.resolveAttribute(attr, tv, true)
        // resourceId is 0 when the attribute does not resolve to a resource reference.
        return tv.resourceId
    }
}
