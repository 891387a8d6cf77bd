/*
 * Builds and shows the app's dialogs from one singleton: text input, single choice,
 * confirm/cancel, version-number input and several loading dialogs. The input, choice and confirm
 * dialogs are each a fresh AppCompatDialog inflated from a layout. Parts whose text is null or
 * empty are hidden. Each button reports to the caller's listener and then dismisses. The progress
 * and custom waiting dialogs share the single waitingDialog slot, and waitingMessageView lets a
 * repeat waiting call update the text instead of rebuilding. The showDialog and showLoadDialog
 * overloads all end in one method that keeps its dialog in Constants.dialog, which hideDialog and
 * isShown read.
 */
package com.fenrozo.smartwatch.app.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ScreenUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.contants.Constants
import com.fenrozo.smartwatch.app.skin.SkinManager

/**
 * 对话框辅助工具类
 * 提供统一的等待对话框、确认框、取消框等对话框显示功能
 */
object DialogHelper {

    /**
     * 等待对话框与进度对话框共用的实例
     */
    private var waitingDialog: AlertDialog? = null

    /**
     * 等待对话框的消息TextView
     */
    private var waitingMessageView: TextView? = null

    /**
     * 确认/取消对话框回调接口
     */
    interface OnDialogActionListener {
        /**
         * Each button handler calls one of these before dismissing. Closing by back press or
         * outside touch calls none of them, because no cancel listener is attached to the dialog.
         * onNeutral has an empty default, so callers that show no neutral button need not
         * implement it.
         */
        fun onConfirm()
        fun onCancel()
        fun onNeutral() {}
    }

    /**
     * 输入对话框回调接口
     */
    interface OnTextInputListener {
        /**
         * onConfirm and onNeutral receive the field's current text as typed, without trimming, or
         * an empty string if the layout has no input field.
         */
        fun onConfirm(text: String)
        fun onCancel()
        fun onNeutral(text: String) {}
    }

    /**
     * 单选对话框回调接口
     */
    interface OnSingleChoiceListener {
        /**
         * onItemSelected gets a zero-based index into the items array. With dismissOnSelect it
         * fires on the tap itself; otherwise it fires only from the confirm button, and only when
         * the recorded index is valid.
         */
        fun onItemSelected(selectedIndex: Int)
        fun onCancel()
        fun onNeutral() {}
    }

    /**
     * 显示进度对话框（原生AlertDialog）
     */
    @JvmStatic
    fun showProgressDialog(context: Context, message: String) {
        // A dialog is built only when the shared slot is empty. If one already exists, including
        // one left by showCustomWaitingDialog, it is shown again unchanged and the new message is
        // ignored.
        if (waitingDialog == null) {
            // The progress layout's text view is not kept for reuse, so the shared reference is
            // dropped. This keeps showCustomWaitingDialog from treating this dialog as its own and
            // only updating its text.
            waitingMessageView = null
            val layout = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null)
            val builder = AlertDialog.Builder(context)
            val textView = layout.findViewById<TextView>(R.id.progress_text)
            // An empty message leaves the text view at the visibility and text the layout
            // declares.
            if (message.isNotEmpty()) {
                textView.text = message
                textView.visibility = View.VISIBLE
            }
            builder.setView(layout)
            // Back press and outside touch cannot close it; only dismissProgressDialog or one of
            // the hide methods can.
            builder.setCancelable(false)
            waitingDialog = builder.create()
        }
        waitingDialog?.show()
    }

    /**
     * 关闭进度对话框
     */
    @JvmStatic
    fun dismissProgressDialog() {
        waitingDialog?.dismiss()
        // The reference is cleared even when the dialog was not showing, so the next call builds a
        // fresh one. waitingMessageView may stay set; showProgressDialog clears it when it builds
        // that fresh dialog.
        waitingDialog = null
    }

    // ==================== 统一对话框方法 ====================

    /**
     * 显示文本输入对话框（使用自定义布局）
     * @param context 上下文
     * @param title 标题
     * @param message 提示信息（可选）
     * @param hint 输入框提示文本
     * @param inputType 输入类型
     * @param initialText 初始文本（可选）
     * @param confirmText 确认按钮文字
     * @param cancelText 取消按钮文字
     * @param listener 回调监听器
     * @param cancelable 是否可取消
     */
    @JvmStatic
    @JvmOverloads
    fun showTextInputDialog(
        context: Context?,
        title: String?,
        message: String?,
        hint: String?,
        inputType: Int = InputType.TYPE_CLASS_TEXT,
        initialText: String? = null,
        confirmText: String? = null,
        cancelText: String? = null,
        neutralText: String? = null,
        cancelable: Boolean = false,
        listener: OnTextInputListener?
    ) {
        // Returns silently, without calling the listener, for a null context or a destroyed
        // Activity. Any other context, Activity or not, goes on to build the dialog.
        if (context == null || (context is Activity && context.isDestroyed)) return
        val dialog = AppCompatDialog(context)
        dialog.setContentView(R.layout.dialog_text_input)
        // When cancelable is true, back press closes the dialog without any listener call.
        dialog.setCancelable(cancelable)

        val tvTitle = dialog.findViewById<TextView>(R.id.dialog_title)
        if (title != null && title.isNotEmpty()) {
            tvTitle?.text = title
            tvTitle?.visibility = View.VISIBLE
        } else {
            tvTitle?.visibility = View.GONE
        }

        val tvMessage = dialog.findViewById<TextView>(R.id.dialog_message)
        if (message != null && message.isNotEmpty()) {
            tvMessage?.text = message
            tvMessage?.visibility = View.VISIBLE
        } else {
            tvMessage?.visibility = View.GONE
        }

        val etContent = dialog.findViewById<EditText>(R.id.et_dialog_input)
        // A null hint becomes an empty string, so the layout's own hint is replaced in every case.
        etContent?.hint = hint ?: ""
        etContent?.inputType = inputType
        if (!initialText.isNullOrEmpty()) {
            etContent?.setText(initialText)
            // Moves the cursor to the end of the initial text, e.g. position 5 for "hello", so
            // typing appends to it.
            etContent?.setSelection(initialText.length)
        }

        val btnCancel = dialog.findViewById<AppCompatButton>(R.id.dialog_cancel)
        // The cancel button is optional: null or empty cancelText hides it, while the confirm
        // button always shows.
        if (!cancelText.isNullOrEmpty()) {
            btnCancel?.text = cancelText
            btnCancel?.setOnClickListener {
                listener?.onCancel()
                dialog.dismiss()
            }
        } else {
            btnCancel?.visibility = View.GONE
        }

        // 设置中立按钮（可选）
        val btnNeutral = dialog.findViewById<AppCompatButton>(R.id.dialog_neutral)
        if (!neutralText.isNullOrEmpty()) {
            btnNeutral?.visibility = View.VISIBLE
            btnNeutral?.text = neutralText
            btnNeutral?.setOnClickListener {
                // The neutral button also passes the current text, so the caller can act on the
                // typed value without confirming.
                listener?.onNeutral(etContent?.text?.toString() ?: "")
                dialog.dismiss()
            }
        } else {
            btnNeutral?.visibility = View.GONE
        }

        // 设置确认按钮
        val btnConfirm = dialog.findViewById<AppCompatButton>(R.id.dialog_confirm)
        // Only a null confirmText falls back to the shared confirm string; an empty string is used
        // as given and leaves a blank label.
        btnConfirm?.text = confirmText ?: context.getString(R.string.dialog_confirm_button)
        btnConfirm?.setOnClickListener {
            listener?.onConfirm(etContent?.text?.toString() ?: "")
            dialog.dismiss()
        }

        // The window is sized after show(). Width becomes 85% of the display width in pixels (e.g.
        // 1080 px gives 918), height wraps the content, and the rounded background replaces the
        // default one.
        dialog.show()

        // 设置弹窗宽度和背景
        dialog.window?.setLayout((context.resources.displayMetrics.widthPixels * 0.85).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window?.setBackgroundDrawableResource(R.drawable.dialog_bg)
    }

    /**
     * 显示单选对话框（使用自定义布局）
     * @param context 上下文
     * @param title 标题
     * @param items 选项列表
     * @param selectedIndex 初始选中项索引
     * @param confirmText 确认按钮文字
     * @param cancelText 取消按钮文字
     * @param listener 回调监听器
     * @param dismissOnSelect 选择后是否立即关闭
     * @param neutralText 中立按钮文字
     * @param cancelable 是否可取消
     */
    @JvmStatic
    @JvmOverloads
    @SuppressLint("UseKtx")
    fun showSingleChoiceDialog(
        context: Context?,
        title: String?,
        items: Array<String>,
        selectedIndex: Int = -1,
        confirmText: String? = null,
        cancelText: String? = null,
        listener: OnSingleChoiceListener?,
        dismissOnSelect: Boolean = false,
        neutralText: String? = null,
        cancelable: Boolean = true
    ) {
        if (context == null || (context is Activity && context.isDestroyed)) return
        val dialog = AppCompatDialog(context)
        dialog.setContentView(R.layout.dialog_single_choice)
        // Unlike the other dialogs, this one is cancelable by default; back press then closes it
        // with no listener call.
        dialog.setCancelable(cancelable)

        // 设置标题
        val tvTitle = dialog.findViewById<TextView>(R.id.dialog_title)
        if (title != null && title.isNotEmpty()) {
            tvTitle?.text = title
            tvTitle?.visibility = View.VISIBLE
        } else {
            tvTitle?.visibility = View.GONE
        }

        val radioGroup = dialog.findViewById<RadioGroup>(R.id.rg_single_choice)
        // Clears any children the layout declares inside the group, leaving only the generated
        // buttons in item order. This is what makes a child's index equal its item index.
        radioGroup?.removeAllViews()

        // 用于记录选中项
        var selectedItem = selectedIndex
        // selectedItem starts at the caller's index (-1 by default, meaning none). The click,
        // check-change and confirm lambdas below all capture it, so they read and write one shared
        // value.
        items.forEachIndexed { index, item ->
            val radioButton = RadioButton(context).apply {
                text = item
                textSize = 16f
                // The text colour is resolved from the current skin theme attribute, so it follows
                // the active skin rather than a fixed colour.
                setTextColor(SkinManager.resolveColor(context, R.attr.skinTextPrimary))
                // 设置RadioButton的按钮颜色
                buttonTintList = ContextCompat.getColorStateList(context, R.color.radio_button_tint)
                // Horizontal padding is 16 dp converted to pixels, e.g. density 2.75 gives 44 px
                // on each side; vertical padding is zero.
                setPadding(
                    (16 * context.resources.displayMetrics.density).toInt(),
                    0,
                    (16 * context.resources.displayMetrics.density).toInt(),
                    0
                )
                // 设置点击反馈背景
                val ta = context.obtainStyledAttributes(
                    intArrayOf(android.R.attr.selectableItemBackground)
                )
                // The TypedArray is read once and recycled straight away, as the framework
                // requires for arrays from obtainStyledAttributes.
                background = ta.getDrawable(0)
                ta.recycle()
                // A unique id is needed because RadioGroup tracks its checked child by view id.
                id = View.generateViewId()
                // The button is checked before being added. An index outside the items, such as
                // the default -1, leaves every button unchecked.
                isChecked = index == selectedIndex
                setOnClickListener {
                    // A tap always records the index. Only in dismissOnSelect mode does the tap
                    // also report and close, skipping the confirm button.
                    selectedItem = index
                    if (dismissOnSelect) {
                        listener?.onItemSelected(index)
                        dialog.dismiss()
                    }
                }
            }
            radioGroup?.addView(radioButton)
        }

        // 选中项变化时记录其索引
        radioGroup?.setOnCheckedChangeListener { group, checkedId ->
            val checkedIndex = group.indexOfChild(group.findViewById<RadioButton>(checkedId))
            // Records the checked child's position, which equals the item index because the group
            // holds only these buttons. A checkedId with no matching child gives -1, which the
            // confirm button ignores.
            selectedItem = checkedIndex
        }

        // 取消按钮
        val btnCancel = dialog.findViewById<AppCompatButton>(R.id.dialog_cancel)
        // Here the cancel button always shows. A null cancelText falls back to the shared cancel
        // string instead of hiding the button.
        btnCancel?.text = cancelText ?: context.getString(R.string.dialog_cancel_button)
        btnCancel?.setOnClickListener {
            listener?.onCancel()
            dialog.dismiss()
        }

        // 设置中立按钮（可选）
        val btnNeutral = dialog.findViewById<AppCompatButton>(R.id.dialog_neutral)
        if (!neutralText.isNullOrEmpty()) {
            btnNeutral?.visibility = View.VISIBLE
            btnNeutral?.text = neutralText
            btnNeutral?.setOnClickListener {
                listener?.onNeutral()
                dialog.dismiss()
            }
        } else {
            btnNeutral?.visibility = View.GONE
        }

        // 确认按钮（当不立即关闭时显示）
        val btnConfirm = dialog.findViewById<AppCompatButton>(R.id.dialog_confirm)
        // In dismissOnSelect mode a tap on an item already reports and closes, so the confirm
        // button is hidden.
        if (dismissOnSelect) {
            btnConfirm?.visibility = View.GONE
        } else {
            btnConfirm?.text = confirmText ?: context.getString(R.string.dialog_confirm_button)
            btnConfirm?.setOnClickListener {
                // An index of -1, or any out-of-range value, closes the dialog with no callback at
                // all: neither onItemSelected nor onCancel.
                if (selectedItem in items.indices) {
                    listener?.onItemSelected(selectedItem)
                }
                dialog.dismiss()
            }
        }

        // Sized after show() to 85% of display width with wrapped height, as in the input dialog.
        dialog.show()

        // 设置弹窗宽度和背景
        dialog.window?.setLayout((context.resources.displayMetrics.widthPixels * 0.85).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window?.setBackgroundDrawableResource(R.drawable.dialog_bg)
    }

    /**
     * 显示确认/取消对话框（支持可选按钮）
     * @param context 上下文
     * @param title 标题
     * @param message 消息内容
     * @param confirmText 确认按钮文字
     * @param cancelText 取消按钮文字
     * @param listener 回调监听器
     * @param neutralText 中立按钮文字
     * @param cancelable 是否可取消
     */
    @JvmStatic
    @JvmOverloads
    fun showConfirmCancelDialog(
        context: Context?,
        title: String?,
        message: String?,
        confirmText: String?,
        cancelText: String?,
        listener: OnDialogActionListener?,
        neutralText: String? = null,
        cancelable: Boolean = false
    ) {
        // Same guard: a null context or destroyed Activity returns with no dialog and no callback.
        if (context == null || (context is Activity && context.isDestroyed)) return
        val dialog = AppCompatDialog(context)
        dialog.setContentView(R.layout.dialog_confirm_cancel)
        dialog.setCancelable(cancelable)

        // 设置标题（可选）
        val tvTitle = dialog.findViewById<TextView>(R.id.dialog_title)
        if (title != null && title.isNotEmpty()) {
            tvTitle?.text = title
            tvTitle?.visibility = View.VISIBLE
        } else {
            tvTitle?.visibility = View.GONE
        }

        // 设置消息内容
        val tvMessage = dialog.findViewById<TextView>(R.id.dialog_message)
        if (message != null && message.isNotEmpty()) {
            tvMessage?.text = message
            tvMessage?.visibility = View.VISIBLE
        } else {
            tvMessage?.visibility = View.GONE
        }

        // 设置取消按钮（可选）
        val btnCancel = dialog.findViewById<AppCompatButton>(R.id.dialog_cancel)
        // Null or empty cancelText gives a dialog with only the confirm button (plus neutral, if
        // given).
        if (!cancelText.isNullOrEmpty()) {
            btnCancel?.text = cancelText
            btnCancel?.setOnClickListener {
                listener?.onCancel()
                dialog.dismiss()
            }
        } else {
            btnCancel?.visibility = View.GONE
        }

        // 设置中立按钮（可选）
        val btnNeutral = dialog.findViewById<AppCompatButton>(R.id.dialog_neutral)
        if (!neutralText.isNullOrEmpty()) {
            btnNeutral?.visibility = View.VISIBLE
            btnNeutral?.text = neutralText
            btnNeutral?.setOnClickListener {
                listener?.onNeutral()
                dialog.dismiss()
            }
        } else {
            btnNeutral?.visibility = View.GONE
        }

        // 设置确认按钮
        val btnConfirm = dialog.findViewById<AppCompatButton>(R.id.dialog_confirm)
        // A null confirmText uses the shared confirm string; the confirm button is never hidden.
        btnConfirm?.text = confirmText ?: context.getString(R.string.dialog_confirm_button)
        btnConfirm?.setOnClickListener {
            listener?.onConfirm()
            dialog.dismiss()
        }

        dialog.show()

        // 设置弹窗宽度和背景
        dialog.window?.setLayout((context.resources.displayMetrics.widthPixels * 0.85).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window?.setBackgroundDrawableResource(R.drawable.dialog_bg)
    }

    /**
     * 版本号输入对话框
     */
    interface OnVersionInputListener {
        /**
         * onVersionInput receives trimmed, non-empty text of at most 20 characters.
         */
        fun onVersionInput(version: String)
        fun onCancel()
    }

    /**
     * 显示版本号输入对话框
     * @param context 上下文
     * @param title 标题
     * @param message 提示信息
     * @param listener 回调监听器
     */
    @JvmStatic
    fun showVersionInputDialog(
        context: Context?,
        title: String?,
        message: String?,
        listener: OnVersionInputListener?
    ) {
        if (context == null || (context is Activity && context.isDestroyed)) return
        val dialog = AppCompatDialog(context)
        dialog.setContentView(R.layout.dialog_version_input)
        // Always cancelable: back press closes the dialog without calling onCancel.
        dialog.setCancelable(true)

        // 设置标题
        val tvTitle = dialog.findViewById<TextView>(R.id.dialog_title)
        if (title != null && title.isNotEmpty()) {
            tvTitle?.text = title
            tvTitle?.visibility = View.VISIBLE
        } else {
            tvTitle?.visibility = View.GONE
        }

        // 设置提示信息
        val tvMessage = dialog.findViewById<TextView>(R.id.dialog_message)
        if (message != null && message.isNotEmpty()) {
            tvMessage?.text = message
            tvMessage?.visibility = View.VISIBLE
        } else {
            tvMessage?.visibility = View.GONE
        }

        // 设置输入框
        val etVersion = dialog.findViewById<EditText>(R.id.et_version_input)
        etVersion?.hint = "请输入版本号（20个字符以内）"
        // The length filter caps typed or pasted input at 20 characters, matching the hint text.
        etVersion?.filters = arrayOf(InputFilter.LengthFilter(20))

        // 设置确认按钮
        val btnConfirm = dialog.findViewById<AppCompatButton>(R.id.dialog_confirm)
        btnConfirm?.text = context.getString(R.string.dialog_confirm_button)
        btnConfirm?.setOnClickListener {
            // Surrounding whitespace is trimmed before the check, so input made only of spaces
            // counts as empty.
            val version = etVersion?.text?.toString()?.trim() ?: ""
            if (version.isNotEmpty()) {
                listener?.onVersionInput(version)
                dialog.dismiss()
            } else {
                // On empty input the dialog stays open and only a toast appears; the listener is
                // not called.
                Toast.makeText(context, "请输入版本号", Toast.LENGTH_SHORT).show()
            }
        }

        // 设置取消按钮
        val btnCancel = dialog.findViewById<AppCompatButton>(R.id.dialog_cancel)
        btnCancel?.text = context.getString(R.string.dialog_cancel_button)
        btnCancel?.setOnClickListener {
            listener?.onCancel()
            dialog.dismiss()
        }

        // Sized after show() to 85% of display width, the same as the other custom dialogs.
        dialog.show()

        // 设置弹窗宽度和背景
        dialog.window?.setLayout((context.resources.displayMetrics.widthPixels * 0.85).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window?.setBackgroundDrawableResource(R.drawable.dialog_bg)
    }

    /**
     * 将对话框宽度调整为屏幕宽度的95%并居中
     */
    @JvmStatic
    fun correctDialog(dialog: AlertDialog) {
        // Does nothing if the dialog has no window.
        val window = dialog.getWindow() ?: return
        val params = window.getAttributes()
        // Width is 95% of the screen width reported by ScreenUtils, e.g. 1080 px gives 1026, with
        // the window centred. A later setLayout call, as in showCustomWaitingDialog, overrides
        // this width.
        val widthPx = (ScreenUtils.getScreenWidth() * 0.95).toInt()
        params.width = widthPx
        params.gravity = Gravity.CENTER
        window.setAttributes(params)
    }

    /**
     * 显示等待中对话框（自定义动画，默认文本）
     */
    @JvmStatic
    fun showCustomWaitingDialog(context: Context) {
        // The default message comes from the loading string resource.
        showCustomWaitingDialog(context, context.getString(R.string.dialog_loading))
    }

    /**
     * 显示等待中对话框（使用自定义动画）
     *
     * @param context 上下文
     * @param message 等待信息
     */
    @JvmStatic
    fun showWaitingDialog(context: Context, message: String) {
        // Same as showCustomWaitingDialog, but takes a non-null context and message.
        showCustomWaitingDialog(context, message)
    }

    /**
     * 关闭等待中对话框
     */
    @JvmStatic
    fun hideWaitingDialog() {
        // Clears the slot only while the dialog is showing. A dialog already closed some other way
        // stays referenced. waitingMessageView is kept in both cases, unlike in
        // hideCustomWaitingDialog.
        val dialog = waitingDialog
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
            waitingDialog = null
        }
    }

    /**
     * 显示等待中对话框（自定义动画，带消息）
     */
    @JvmStatic
    fun showCustomWaitingDialog(context: Context?, message: String?) {
        if (context == null) return
        // 如果已经显示，只更新消息内容
        if (waitingDialog != null && waitingDialog?.isShowing == true && waitingMessageView != null) {
            // Reached only while a dialog built by this method is showing, because only this
            // method leaves waitingMessageView non-null alongside a showing dialog. A null message
            // keeps the current text, but an empty one blanks it, unlike at build time.
            if (message != null) {
                waitingMessageView?.setText(message)
            }
            return
        }

        // 关闭之前的对话框
        waitingDialog?.takeIf { it.isShowing }?.dismiss()
        // Any showing dialog in the slot, such as a progress dialog, was dismissed just above, so
        // only one waiting dialog is ever up. Its stale text reference is dropped before the new
        // one is stored.
        waitingMessageView = null

        // 创建新对话框
        val layout = LayoutInflater.from(context).inflate(R.layout.dialog_waiting_custom, null)
        val ivLoading = layout.findViewById<ImageView>(R.id.iv_loading)
        val tvMessage = layout.findViewById<TextView>(R.id.tv_message)

        // 保存消息TextView引用（用于复用）
        waitingMessageView = tvMessage

        // A null or empty message keeps the text the layout declares.
        if (message != null && message.isNotEmpty()) {
            tvMessage.text = message
        }

        val builder = AlertDialog.Builder(context)
        builder.setView(layout)
        builder.setCancelable(false) // 等待对话框不可取消

        waitingDialog = builder.create()

        // Shown before sizing. correctDialog sets a 95% width and centre gravity, then setLayout
        // narrows the width to 75% of display pixels (e.g. 1080 px gives 810). The net effect is a
        // 75% width, centred.
        waitingDialog?.show()
        // 设置对话框宽度为屏幕宽度的75%
        waitingDialog?.let { dialog ->
            correctDialog(dialog)
            dialog.window?.setBackgroundDrawableResource(R.drawable.dialog_bg)
            dialog.window?.setLayout(
                (context.resources.displayMetrics.widthPixels * 0.75).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    /**
     * 隐藏等待中对话框（自定义动画）
     */
    @JvmStatic
    fun hideCustomWaitingDialog() {
        // Unlike hideWaitingDialog, this also clears the text reference. It does nothing, and
        // keeps both references, when the dialog is not showing.
        val dialog = waitingDialog
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
            waitingDialog = null
            waitingMessageView = null
        }
    }

    /**
     * 显示确认/取消对话框（简化版）
     *
     * @param context 上下文
     * @param message 消息
     * @param listener 回调监听器
     */
    @JvmStatic
    fun showConfirmCancelDialog(
        context: Context,
        message: String,
        listener: OnDialogActionListener
    ) {
        // Uses the tips title and the shared confirm and cancel strings. Both buttons therefore
        // show, there is no neutral button, and the dialog is not cancelable.
        showConfirmCancelDialog(
            context,
            context.getString(R.string.dialog_tips_title),
            message,
            context.getString(R.string.dialog_confirm_button),
            context.getString(R.string.dialog_cancel_button),
            listener
        )
    }

    /**
     * 显示确认/取消对话框（标准版）
     *
     * @param context 上下文
     * @param title 标题
     * @param message 消息
     * @param listener 回调监听器
     */
    @JvmStatic
    fun showConfirmCancelDialog(
        context: Context,
        title: String,
        message: String,
        listener: OnDialogActionListener
    ) {
        // Same as the simplified version, but with a caller-supplied title.
        showConfirmCancelDialog(
            context,
            title,
            message,
            context.getString(R.string.dialog_confirm_button),
            context.getString(R.string.dialog_cancel_button),
            listener
        )
    }

    /**
     * 显示确认退出对话框
     *
     * @param context 上下文
     * @param listener 回调监听器
     */
    @JvmStatic
    fun showExitConfirmDialog(context: Context, listener: OnDialogActionListener) {
        // The confirm button carries the exit label; onConfirm fires when it is tapped.
        showConfirmCancelDialog(
            context,
            context.getString(R.string.dialog_exit_confirm_title),
            context.getString(R.string.dialog_exit_confirm_message),
            context.getString(R.string.exit),
            context.getString(R.string.dialog_cancel_button),
            listener
        )
    }

    /**
     * 显示确认删除对话框
     *
     * @param context 上下文
     * @param itemName 要删除的项名称（可选）
     * @param listener 回调监听器
     */
    @JvmStatic
    fun showDeleteConfirmDialog(context: Context, itemName: String?, listener: OnDialogActionListener) {
        // A null or empty name selects the generic message. Otherwise the name fills the format
        // argument of the named-item message.
        val message = if (itemName.isNullOrEmpty()) {
            context.getString(R.string.dialog_delete_confirm_message_default)
        } else {
            context.getString(R.string.dialog_delete_confirm_message, itemName)
        }
        showConfirmCancelDialog(
            context,
            context.getString(R.string.dialog_delete_confirm_title),
            message,
            context.getString(R.string.delete),
            context.getString(R.string.dialog_cancel_button),
            listener
        )
    }
    /**
     * Resource-string overload with showTime 30000, not cancelable.
     */
    @JvmStatic
    fun showDialog(context: Context?, resid: Int) {
        if (context != null) {
            showDialog(context, context.getString(resid), 30000, false)
        }
    }
    /**
     * Plain-message overload with showTime 30000, not cancelable.
     */
    @JvmStatic
    fun showDialog(context: Context?, message: String?) {
        if (context != null) {
            showDialog(context, message, 30000, false)
        }
    }

    /**
     * loadTime is passed through as showTime, together with the loading-data message.
     */
    @JvmStatic
    fun showLoadDialog(context: Context?, loadTime: Int) {
        if (context != null) {
            showDialog(context, context.getString(R.string.loadding_data), loadTime,false)
        }
    }
    /**
     * Loading-data message with showTime 30000, not cancelable.
     */
    @JvmStatic
    fun showLoadDialog(context: Context?) {
        if (context != null) {
            showDialog(context, context.getString(R.string.loadding_data),30000,false)
        }
    }

    /**
     * Resolves the string resource and forwards every argument unchanged.
     */
    @JvmStatic
    fun showDialog(context: Context?, resid: Int, showTime: Int, isCancel: Boolean) {
        if (context != null) {
            showDialog(context, context.getString(resid), showTime, isCancel)
        }
    }

    /**
     * Resource overload with the shorter showTime of 8000.
     */
    @JvmStatic
    fun showDialog(context: Context?, resid: Int, isCancel: Boolean) {
        if (context != null) {
            showDialog(context, context.getString(resid), 8000, isCancel)
        }
    }

    /**
     * Message overload with showTime 8000.
     */
    @JvmStatic
    fun showDialog(context: Context?, message: String?, isCancel: Boolean) {
        if (context != null) {
            showDialog(context, message, 8000, isCancel)
        }
    }

    // 显示加载对话框，showTime 后自动关闭
    @JvmStatic
    fun showDialog(context: Context?, message: String?, showTime: Int, isCancel: Boolean) {
        // Only an Activity context shows anything. A null, application or other non-Activity
        // context returns without a dialog or an error.
        if (context is Activity) {
            if (context.isDestroyed) return
            // A showing loading dialog is closed first. The slot is then overwritten, so new calls
            // replace rather than stack.
            hideDialog()
            val dailog = LoadingDailog.Builder(context)
                .setMessage(message)
                .setCancelable(isCancel)
                .create(true, showTime)
            // Stored in the shared Constants.dialog field, so that hideDialog and isShown can
            // reach it.
            Constants.dialog = dailog
            dailog?.show()
        }
    }

    @JvmStatic
    fun hideDialog() {
        // Dismisses and clears only while showing. A dialog closed some other way stays referenced
        // until the next showDialog call overwrites it.
        if (isShown()) {
            Constants.dialog?.dismiss()
            Constants.dialog = null
        }
    }

    @JvmStatic
    fun isShown(): Boolean {
        // True only when a dialog is stored and is currently showing.
        return Constants.dialog != null && Constants.dialog?.isShowing() == true
    }
}
