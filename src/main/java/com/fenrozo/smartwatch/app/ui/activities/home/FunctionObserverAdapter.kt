/*
 * Wraps a lambda as an Observer that passes each value to it. Through FunctionAdapter, two such
 * wrappers are equal, and hash alike, when they hold the same function, so a fresh wrapper of that
 * lambda matches the first.
 */
package com.fenrozo.smartwatch.app.ui.activities.home

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserverAdapter(private val function: (Any?) -> Unit) : Observer<Any?>,
    FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function
    override fun onChanged(value: Any?) {
        function(value)
    }

    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter) {
            return functionDelegate == other.functionDelegate
        }
        return false
    }

    override fun hashCode(): Int = functionDelegate.hashCode()
}
