/*
 * Forwards each call to the wrapped producer and returns the owner it yields.
 */
package com.midarix.keepnotes

import androidx.lifecycle.ViewModelStoreOwner

private class OwnerProducer(private val ownerProducer: () -> ViewModelStoreOwner) :
    () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = ownerProducer()
}
