/*
 * Returns the ViewModelStore of the lazily held owner, forcing that owner when called.
 */
package com.midarix.keepnotes

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

private class ViewModelStoreProducer(private val ownerDelegate: Lazy<ViewModelStoreOwner>) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore  = ownerDelegate.value.viewModelStore
}
