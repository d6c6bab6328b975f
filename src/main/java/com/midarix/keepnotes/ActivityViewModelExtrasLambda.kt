/*
 * Supplies CreationExtras for an activity-scoped ViewModel. A non-null result from extrasProducer
 * is used first, and otherwise the activity's default extras are used. requireActivity throws if
 * the fragment is detached.
 */
package com.midarix.keepnotes

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.internal.Lambda

class ActivityViewModelExtrasLambda(
    private val extrasProducer: (() -> CreationExtras?)?,
    private val fragment: Fragment
) : Lambda<CreationExtras>(0), () -> CreationExtras {
    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke()
            ?: fragment.requireActivity().defaultViewModelCreationExtras
    }
}
