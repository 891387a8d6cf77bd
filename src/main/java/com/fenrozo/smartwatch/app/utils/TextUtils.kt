/*
 * Sets text on a TextView and then, in a task posted to the view, picks a style by comparing the
 * text's measured paint width with the view's maxWidth. The two setters differ only in how
 * overflowing text is shown: a scrolling marquee or an end ellipsis. toggleMarquee later switches
 * an overflowing view between those two. getCurrentLanguage reads the language of the first
 * configured locale.
 */
package com.fenrozo.smartwatch.app.utils

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import java.util.Locale

object TextUtils {

    fun setTextWithMarquee(textView: TextView, text: String?) {
        val safeText = text ?: ""
        textView.text = safeText
        // The check is deferred to the view's message queue, after the new text is set; a null
        // text counts as empty and ends in the wrapping style.
        textView.post {
            applyMarqueeIfOverflow(textView, safeText)
        }
    }

    @JvmStatic
    fun setTextWithEllipsisAndClickableMarquee(textView: TextView, text: String?) {
        val safeText = text ?: ""
        textView.text = safeText
        textView.post {
            // Unlike the marquee setter, text that fits stays single-line here, with no ellipsis.
            applyEllipsisIfOverflow(textView, safeText)
        }
    }

    @JvmStatic
    fun toggleMarquee(textView: TextView) {
        val maxWidth = textView.maxWidth
        val currentText = textView.text?.toString() ?: ""

        // Does nothing when maxWidth is not positive, the text is empty, or the text fits; e.g.
        // with maxWidth 200, text measuring 250 toggles and text measuring 180 does not.
        if (maxWidth > 0 && currentText.isNotEmpty()) {
            val textWidth = textView.paint.measureText(currentText)
            if (textWidth > maxWidth) {
                // A selected view counts as scrolling, so it reverts to an end ellipsis;
                // deselecting the view stops the marquee.
                if (textView.isSelected) {
                    textView.isSingleLine = true
                    textView.ellipsize = android.text.TextUtils.TruncateAt.END
                    textView.isSelected = false
                } else {
                    applyMarqueeStyle(textView)
                }
            }
        }
    }

    private fun applyMarqueeIfOverflow(textView: TextView, text: String?) {
        val maxWidth = textView.maxWidth
        val safeText = text ?: ""

        if (maxWidth > 0 && safeText.isNotEmpty()) {
            val textWidth = textView.paint.measureText(safeText)
            if (textWidth > maxWidth) {
                applyMarqueeStyle(textView)
                return
            }
        }
        // Reached for empty text, a non-positive maxWidth or text that fits, and all of these
        // allow wrapping onto several lines.
        applyNormalStyle(textView)
    }

    private fun applyEllipsisIfOverflow(textView: TextView, text: String?) {
        val maxWidth = textView.maxWidth
        val safeText = text ?: ""

        if (maxWidth > 0 && safeText.isNotEmpty()) {
            val textWidth = textView.paint.measureText(safeText)
            if (textWidth > maxWidth) {
                textView.isSingleLine = true
                textView.ellipsize = android.text.TextUtils.TruncateAt.END
                textView.marqueeRepeatLimit = -1
                textView.isSelected = false
            } else {
                textView.isSingleLine = true
                textView.ellipsize = null
                textView.isSelected = false
            }
        } else {
            textView.isSingleLine = true
            textView.ellipsize = null
            textView.isSelected = false
        }
    }

    private fun applyMarqueeStyle(textView: TextView) {
        textView.isSingleLine = true
        textView.ellipsize = android.text.TextUtils.TruncateAt.MARQUEE
        textView.marqueeRepeatLimit = -1
        // Selecting the view starts the marquee scroll; the repeat limit of -1 above makes it
        // repeat without end.
        textView.isSelected = true
    }

    private fun applyNormalStyle(textView: TextView) {
        textView.isSingleLine = false
        textView.ellipsize = null
        textView.isSelected = false
    }

    @SuppressLint("ObsoleteSdkInt")
    fun getCurrentLanguage(context: Context): String? {
        val config = context.resources.configuration
        // Takes the first locale of the app's configuration and falls back to the default locale's
        // language if that is null.
        val locale = config.locales[0]
        return locale?.language ?: Locale.getDefault().language
    }
}
