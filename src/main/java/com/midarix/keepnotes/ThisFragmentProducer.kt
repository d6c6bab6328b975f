/*
 * Returns the fragment given at construction on every call.
 */
package com.midarix.keepnotes

import androidx.fragment.app.Fragment

private class ThisFragmentProducer(private val thisFragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = thisFragment
}
