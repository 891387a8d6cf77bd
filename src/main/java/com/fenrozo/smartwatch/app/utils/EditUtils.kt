/*
 * Toggles an EditText between hidden and visible password input when a touch ends on its end-side
 * drawable. showPassword is meant to receive each MotionEvent from a touch listener. It hit-tests
 * where the finger lifted and, on a hit, calls togglePasswordVisibility, which flips inputType,
 * swaps the end icon and puts the cursor back. A true result tells the caller the event was
 * consumed.
 */
package com.fenrozo.smartwatch.app.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.InputType
import android.view.MotionEvent
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.fenrozo.smartwatch.app.R

class EditUtils {

    /**
     * 密码显示
     */
    private fun togglePasswordVisibility(passwordEditText: EditText, context: Context) {
        // The cursor position is saved before inputType changes so it can be put back afterwards.
        val textCursor = passwordEditText.getSelectionStart()
        // Only this exact hidden-password combination counts as hidden; any other inputType,
        // visible password included, takes the else branch and becomes hidden.
        if (passwordEditText.inputType == (InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT)) {
            // 如果密码当前是隐藏的，则显示密码
            passwordEditText.inputType =
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
            passwordEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null, null,
                ContextCompat.getDrawable(context, R.mipmap.password_visible),
                null
            )
        } else {
            // 如果密码当前是显示的，则隐藏密码
            passwordEditText.inputType =
                InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
            passwordEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null, null,
                ContextCompat.getDrawable(context, R.mipmap.password_invisible),
                null
            )
        }
        // 移动光标到原来位置
        passwordEditText.setSelection(textCursor)
    }

    fun showPassword(event: MotionEvent, editText: EditText, context: Context): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            // Relative drawables come in the order start, top, end, bottom, so index 2 is the
            // end-side icon that acts as the toggle.
            val drawables: Array<Drawable?> = editText.compoundDrawablesRelative
            if (drawables[2] != null) {
                val eventX = event.x
                val drawableWidth = drawables[2]!!.intrinsicWidth
                val editTextWidth = editText.width
                // In RTL the end side is on the left, so the hit band is measured from the left
                // edge: from paddingEnd to paddingEnd plus the icon width.
                if (ViewCompat.getLayoutDirection(editText) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                    if (eventX >= editText.paddingEnd && eventX <= editText.paddingEnd + drawableWidth) {
                        togglePasswordVisibility(editText, context)
                        return true
                    }
                } else {
                    // LTR example: a width of 600, paddingEnd of 20 and icon width of 48 give a
                    // hit band from x 532 to 580.
                    if (eventX >= editTextWidth - editText.paddingEnd - drawableWidth && eventX <= editTextWidth - editText.paddingEnd) {
                        togglePasswordVisibility(editText, context)
                        return true
                    }
                }
            }
        }
        // Events other than ACTION_UP, a missing end drawable, or a lift outside the band return
        // false so the caller can let the event proceed.
        return false
    }

}
