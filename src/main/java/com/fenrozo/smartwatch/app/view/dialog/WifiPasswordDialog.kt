/*
 * Shows a title-less dialog, 90% of the screen wide, where the user types a password for the
 * network name passed to the constructor. The connect button is enabled only while the field holds
 * at least 8 characters. Tapping connect passes the typed text to the registered connect listener
 * and then closes the dialog, while cancel only closes it. A tap on the field's end-side icon
 * switches the text between hidden and shown, swaps the icon and keeps the cursor where it was.
 * The view fields are looked up in onCreate, so they stay null until the dialog is first shown.
 */
package com.fenrozo.smartwatch.app.view.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.fenrozo.smartwatch.app.R

/**
 * Wifi密码对话框
 */
class WifiPasswordDialog(
    context: Context,
    private val name: String
) : Dialog(context) {
    /**
     * These stay null until onCreate inflates the layout, which is why each access goes through a
     * safe call.
     */
    private var passwordEditText: EditText? = null
    private var connectButton: Button? = null
    private var cancelButton: Button? = null
    private var wifiNameTextView: TextView? = null

    /**
     * Set through the public setters and read only when a button is clicked, so it can be set
     * before or after the dialog is shown.
     */
    private var connectClickListener: OnConnectClickListener? = null
    private var cancelClickListener: OnCancelClickListener? = null

    /**
     * Receives the field's text at the moment connect is tapped; the dialog dismisses itself right
     * after this call.
     */
    interface OnConnectClickListener {
        fun onConnectClick(password: String?)
    }

    interface OnCancelClickListener {
        fun onCancelClick()
    }

    /**
     * Suppresses the lint warning raised because the touch listener below can consume events
     * without calling performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_wifi_password)
        // 设置宽度为屏幕宽度的90%
        val window = window
        if (window != null) {
            val displayMetrics = context.resources.displayMetrics
            // For example, a screen 1080 px wide gives a dialog 972 px wide, while the height
            // wraps the content.
            val width = (displayMetrics.widthPixels * 0.9).toInt()
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        // 初始化视图
        passwordEditText = findViewById(R.id.etPassword)
        connectButton = findViewById(R.id.btnConnect)
        cancelButton = findViewById(R.id.btnCancel)
        wifiNameTextView = findViewById(R.id.wifiName)

        // 设置WiFi名称
        wifiNameTextView?.text = name

        passwordEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (connectButton != null) {
                    // The threshold is 8 characters, so 7 characters leave the button disabled and
                    // 8 enable it; until the first edit, the button keeps the state set in the
                    // layout.
                    connectButton?.isEnabled = s.length >= 8
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        // 密码切换可见性
        passwordEditText?.setOnTouchListener { v: View?, event: MotionEvent ->
            if (event.action == MotionEvent.ACTION_UP) {
                // compoundDrawables is ordered left, top, right, bottom, so index 2 is the icon at
                // the end of the field.
                val drawableEnd: Drawable? = passwordEditText?.compoundDrawables?.get(2)
                // A touch counts as hitting the icon when x falls in the rightmost strip as wide
                // as the icon; for example, a field 600 px wide with a 48 px icon accepts x from
                // 552 upward.
                if (drawableEnd != null && event.x >= passwordEditText!!.width - drawableEnd.bounds.width()) {
                    togglePasswordVisibility()
                    // Returning true consumes the up event so it is not also handled as a normal
                    // tap; all other touches return false and behave as usual.
                    return@setOnTouchListener true
                }
            }
            false
        }
        // 连接按钮点击事件
        connectButton?.setOnClickListener {
            if (connectClickListener != null) {
                if (connectClickListener != null) {
                    connectClickListener?.onConnectClick(passwordEditText!!.text.toString())
                }
            }
            // The dialog closes after connect whether or not a listener is set.
            dismiss()
        }

        // 取消按钮点击事件
        cancelButton?.setOnClickListener {
            dismiss()
        }
    }

    // 切换密码显示与隐藏
    private fun togglePasswordVisibility() {
        // The cursor position is read before the input type changes so it can be put back once the
        // change is done.
        val selection = passwordEditText!!.selectionStart
        // Only the exact TEXT plus PASSWORD combination counts as hidden; any other input type is
        // treated as shown and is switched to hidden.
        if (passwordEditText != null && passwordEditText?.inputType == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            // 已经隐藏，切换为显示
            passwordEditText?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            // The new icon reflects the new state, and its intrinsic bounds give the width that
            // the touch hit test measures.
            passwordEditText?.setCompoundDrawablesWithIntrinsicBounds(null, null, 
                ContextCompat.getDrawable(context, R.mipmap.password_visible), null)
        } else {
            // 已经显示，切换为隐藏
            passwordEditText?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            passwordEditText?.setCompoundDrawablesWithIntrinsicBounds(null, null, 
                ContextCompat.getDrawable(context, R.mipmap.password_invisible), null)
        }
        // 恢复光标位置
        passwordEditText?.setSelection(selection)
    }

    /**
     * 设置连接按钮点击监听器
     */
    fun setOnConnectClickListener(listener: OnConnectClickListener?) {
        // Replaces any earlier listener; passing null means connect simply closes the dialog.
        this.connectClickListener = listener
    }

    /**
     * 设置取消按钮点击监听器
     */
    fun setOnCancelClickListener(listener: OnCancelClickListener?) {
        this.cancelClickListener = listener
    }
}
