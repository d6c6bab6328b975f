/*
 * Supplies CreationExtras on demand: a given producer wins, otherwise the owner's default extras,
 * or CreationExtras.Empty when the owner offers no default factory.
 */
package com.midarix.keepnotes

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

private class CreationExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {
    override fun invoke(): CreationExtras = extrasProducer?.invoke() ?: let {
        // The lazy owner is read only when no producer was given.
        val owner = ownerDelegate.value
        if (owner is HasDefaultViewModelProviderFactory) {
            owner.defaultViewModelCreationExtras
        } else {
            CreationExtras.Empty
        }
    }
}
