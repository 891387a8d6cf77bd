/*
 * Wraps a Kotlin lambda as a LiveData Observer and implements FunctionAdapter. Two wrappers around
 * the same lambda therefore compare equal and hash alike, so equality-based lookups such as
 * observer removal match either wrapper.
 */
package com.fenrozo.smartwatch.app.ui.activities.debug

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * 使用函数直接观察LiveData
 */
internal class LiveDataFunctionObserver<T>(
    private val onChanged: (T) -> Unit
) : Observer<T>, FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> = onChanged

    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter) {
            return getFunctionDelegate() == other.getFunctionDelegate()
        }
        return false
    }

    override fun hashCode(): Int = getFunctionDelegate().hashCode()

    override fun onChanged(value: T) {
        onChanged.invoke(value)
    }
}
