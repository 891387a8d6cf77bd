/*
 * Image view that plays a single 2000 ms scale animation about its own center as soon as it is
 * constructed, from scaleFrom to scaleTo, read from XML attributes with defaults 0.5 and 1.0. The
 * animation is not restarted; fillAfter keeps the final scale until detaching clears it.
 */
package com.fenrozo.smartwatch.app.view

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import androidx.appcompat.widget.AppCompatImageView
import com.fenrozo.smartwatch.app.R

class ScalableImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : androidx.appcompat.widget.AppCompatImageView(context, attrs, defStyleAttr) {

    // 可配置的缩放属性
    private var scaleFrom = 0.5f
    private var scaleTo = 1.0f
    private val animationDuration = 2000L

    init {
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.ScalableImageView)
            // A resource id of 0 means the attribute is absent, so no image is set.
            typedArray.getResourceId(R.styleable.ScalableImageView_src, 0).takeIf { it != 0 }?.let { setImageResource(it) }
            scaleFrom = typedArray.getFloat(R.styleable.ScalableImageView_scaleFrom, 0.5f)
            scaleTo = typedArray.getFloat(R.styleable.ScalableImageView_scaleTo, 1.0f)
            typedArray.recycle()
        }

        // Runs after the attributes are read so the configured scales are used; without attrs the
        // defaults apply.
        playScaleAnimation()
    }

    private fun playScaleAnimation() {
        val scaleAnimation = ScaleAnimation(
            scaleFrom, scaleTo, scaleFrom, scaleTo,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            duration = animationDuration
            fillAfter = true // 保持动画结束后的状态
        }

        startAnimation(scaleAnimation)
    }

    // 脱离窗口时清除动画
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        clearAnimation()
    }
}
