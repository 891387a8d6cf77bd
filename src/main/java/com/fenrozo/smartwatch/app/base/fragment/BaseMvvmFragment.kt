/*
 * Adds a ViewModel to BaseFragment, created by reflection in onCreate before super so it already
 * exists when onCreateView runs initData.
 */
package com.fenrozo.smartwatch.app.base.fragment

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider
import com.fenrozo.smartwatch.app.base.viewmodel.BaseViewModel
import java.lang.reflect.ParameterizedType

abstract class BaseMvvmFragment<VB : ViewDataBinding, VM : BaseViewModel>(@LayoutRes layoutId: Int) : BaseFragment<VB>(layoutId) {
    lateinit var mViewModel: VM protected set
    private val layoutResId: Int

    private fun createViewModel() {
        val type = javaClass.genericSuperclass
        if (type is ParameterizedType) {
            // Reads the second type argument of the immediate superclass, so a subclass must
            // extend BaseMvvmFragment directly with concrete types; otherwise this cast or the
            // exception below fails.
            val cls = type.actualTypeArguments[1] as Class<VM>
            mViewModel = ViewModelProvider(this).get(cls)
        } else {
            throw IllegalStateException("must extend BaseMvvmFragment with generic type arguments")
        }
    }

    init {
        layoutResId = layoutId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        createViewModel()
        super.onCreate(savedInstanceState)
    }
}
