/*
 * Returns the host activity's ViewModelStore, so ViewModels are shared across fragments.
 * requireActivity throws if the fragment is detached.
 */
package com.midarix.keepnotes

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore
import kotlin.jvm.internal.Lambda

class ActivityViewModelStoreLambda(
    private val fragment: Fragment
) : Lambda<ViewModelStore>(0), () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
