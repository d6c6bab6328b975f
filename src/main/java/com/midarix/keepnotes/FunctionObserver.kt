/*
 * Wraps a function as an Observer whose equality and hash follow the wrapped function, so two
 * wrappers of one function match, for example when removing an observer.
 */
package com.midarix.keepnotes

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

private class FunctionObserver(private val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        function(value)
    }
    override fun equals(other: Any?): Boolean {
        return other is Observer<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()
    }
    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
    override fun getFunctionDelegate(): Function<*> = function
}
