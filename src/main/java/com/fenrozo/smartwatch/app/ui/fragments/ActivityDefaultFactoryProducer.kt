/*
 * Gives a fragment's ViewModel lookups the host activity's default factory instead of the
 * fragment's own.
 */
package com.fenrozo.smartwatch.app.ui.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityDefaultFactoryProducer(
    private val fragment: Fragment,
) : () -> ViewModelProvider.Factory {
    /**
     * requireActivity throws while the fragment is detached, so this works only after attach.
     */
    override fun invoke(): ViewModelProvider.Factory = fragment.requireActivity().defaultViewModelProviderFactory
}
