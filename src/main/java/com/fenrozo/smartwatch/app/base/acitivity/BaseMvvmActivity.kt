package com.fenrozo.smartwatch.app.base.acitivity

import android.content.res.Configuration
import android.os.Bundle
import android.os.PersistableBundle
import androidx.annotation.LayoutRes
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider
import com.fenrozo.smartwatch.app.base.viewmodel.BaseViewModel
import java.lang.reflect.ParameterizedType
import me.jessyan.autosize.AutoSize
import me.jessyan.autosize.AutoSizeConfig

/**
 * Base activity that wires up an activity-scoped ViewModel derived from the
 * second generic type parameter.
 *
 * @param VM the [BaseViewModel] type resolved from the subclass generics.
 */
abstract class BaseMvvmActivity<VB : ViewDataBinding, VM : BaseViewModel>(
        /** Layout resource id passed in at construction. */
        @LayoutRes private val layoutResId: Int
) : BaseActivity<VB>(layoutResId) {

    /**
     * Activity-scoped ViewModel instance.  Populated in [onCreate] before the
     * superclass [onCreate] runs.
     */
    lateinit var mViewModel: VM
        protected set

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so mViewModel is set before any base-class setup;
        // ViewModelProvider returns the same instance after a configuration change.
        initViewModel()
        val isPortrait = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        AutoSizeConfig.getInstance().isBaseOnWidth = isPortrait
        super.onCreate(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
        val isPortrait = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        AutoSizeConfig.getInstance().isBaseOnWidth = isPortrait
    }

    /**
     * Resolves the [VM] type argument from the subclass generics and obtains the
     * corresponding ViewModel from the Activity's ViewModelStore.
     */
    private fun initViewModel() {
        val superClass = javaClass.genericSuperclass
        check(superClass is ParameterizedType) { "must extend BaseMvvmActivity with generic type arguments" }
        // Index 1 is VM. The direct superclass must be BaseMvvmActivity with concrete type
        // arguments; an intermediate generic subclass leaves it unparameterized or VM as a type
        // variable, and the check or cast fails.
        val vmType = superClass.actualTypeArguments[1] as Class<VM>
        mViewModel = ViewModelProvider(this)[vmType]
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        val isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT

        // 重新设置 AutoSize
        AutoSize.autoConvertDensity(
                this,
                if (isPortrait) 411f else 731f, // 竖屏时以宽度为基准
                true
        )

        // 更新配置
        AutoSizeConfig.getInstance().isBaseOnWidth = isPortrait
    }
}
