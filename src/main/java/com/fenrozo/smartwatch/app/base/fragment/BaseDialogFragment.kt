/*
 * Provides a base dialog fragment that inflates a data-binding layout, passes its root to the
 * subclass's create, and styles the dialog window from a Builder. onAttach asks the overridable
 * builder() for settings; onCreate applies the Builder's style with the DialogStyle theme, and
 * onStart applies the cancel flags, size, gravity, animation, dim and x/y offsets. show and
 * dismiss do nothing while the fragment manager has saved its state, so neither commits a
 * transaction after that point.
 */
package com.fenrozo.smartwatch.app.base.fragment

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.fenrozo.smartwatch.app.R

abstract class BaseDialogFragment<T : ViewDataBinding>(@LayoutRes private val layoutId: Int) : DialogFragment() {
    /**
     * Defaults give a full-width, wrap-height, top-aligned, frameless dialog with half dimming
     * that the back key can cancel but an outside touch cannot; each setter returns this so calls
     * chain.
     */
    class Builder {
        var width = ViewGroup.LayoutParams.MATCH_PARENT
        var height = ViewGroup.LayoutParams.WRAP_CONTENT
        var dimAmount = 0.5f
        var x = 0
        var y = 0
        var gravity = Gravity.TOP
        var isCancel = true
        var animation = R.style.DialogEmptyAnimation
        var canceledOnTouchOutside = false
        var style = DialogFragment.STYLE_NO_FRAME
        fun isCancel(isCancel: Boolean): Builder {
            this.isCancel = isCancel
            return this
        }

        fun animation(animation: Int): Builder {
            this.animation = animation
            return this
        }

        fun canceledOnTouchOutside(canceledOnTouchOutside: Boolean): Builder {
            this.canceledOnTouchOutside = canceledOnTouchOutside
            return this
        }

        fun dimAmount(dimAmount: Float): Builder {
            this.dimAmount = dimAmount
            return this
        }

        fun gravity(gravity: Int): Builder {
            this.gravity = gravity
            return this
        }

        fun height(height: Int): Builder {
            this.height = height
            return this
        }

        fun style(style: Int): Builder {
            this.style = style
            return this
        }

        fun width(width: Int): Builder {
            this.width = width
            return this
        }

        fun x(x: Int): Builder {
            this.x = x
            return this
        }

        fun y(y: Int): Builder {
            this.y = y
            return this
        }
    }

    /**
     * Set in onAttach and read in onCreate and onStart, which the fragment lifecycle runs after
     * attach.
     */
    private lateinit var builder: Builder
    @JvmField
    var binding: T? = null
    @JvmField
    protected var mContext: Context? = null
    protected var rootView: View? = null
    protected var TAG = javaClass.simpleName
    abstract fun create(savedInstanceState: Bundle?, view: View?)
    override fun dismiss() {
        // When state is already saved, the dismiss request is dropped without notice and the
        // dialog stays on screen.
        if (parentFragmentManager.isStateSaved) {
            return
        }
        super.dismiss()
    }

    /**
     * Edits the window's current attributes object, so only dim and the x/y offsets change and
     * every other attribute keeps its value.
     */
    private fun buildLayoutParams(window: Window): WindowManager.LayoutParams {
        val layoutParams = window.attributes
        layoutParams.dimAmount = builder.dimAmount
        layoutParams.x = builder.x
        layoutParams.y = builder.y
        return layoutParams
    }

    /**
     * Subclasses override this to return a configured Builder, for example
     * Builder().gravity(Gravity.CENTER).dimAmount(0.3f); it is called on each attach.
     */
    protected open fun builder(): Builder {
        return Builder()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        builder = builder()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(builder.style, R.style.DialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mContext = activity
        // binding is null when the layout is not a data-binding layout, which leads to the
        // fallback below.
        binding = DataBindingUtil.inflate(layoutInflater, layoutId, container, false)
        if (binding == null) {
            // Fallback: create receives the container, which may be null, and rootView stays null.
            create(savedInstanceState, container)
            return super.onCreateView(inflater, container, savedInstanceState)
        }
        create(savedInstanceState, binding!!.root)
        rootView = binding!!.root
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    override fun onStart() {
        super.onStart()
        // dialog is null when the fragment shows no dialog, and then no setting is applied.
        dialog?.run {
            setCanceledOnTouchOutside(builder.canceledOnTouchOutside)
            setCancelable(builder.isCancel)
            window?.run {
                setLayout(builder.width, builder.height)
                setGravity(builder.gravity)
                setWindowAnimations(builder.animation)
                // Assigning the edited attributes back is what pushes the dim and offset values to
                // the window.
                attributes = buildLayoutParams(this)
            }
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        if (manager.isDestroyed || manager.isStateSaved) {
            return
        }
        try {
            // Removing this fragment first lets a fragment that is still added be shown again; an
            // exception from either step is printed and swallowed, so the caller gets no signal.
            manager.beginTransaction().remove(this).commit()
            super.show(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
