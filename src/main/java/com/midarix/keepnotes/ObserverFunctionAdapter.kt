/*
 * Wraps a Kotlin function as a LiveData Observer. Its equality and hash come from the wrapped
 * function, so two adapters around the same function compare equal.
 */
package com.midarix.keepnotes

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class ObserverFunctionAdapter(
    private val function: (Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        function(value)
    }

    override fun equals(other: Any?): Boolean {
        return other is Observer<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun getFunctionDelegate(): Function<*> { return function }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
