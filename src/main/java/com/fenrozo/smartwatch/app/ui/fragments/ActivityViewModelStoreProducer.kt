/*
 * Returns the host activity's ViewModelStore on each call, so ViewModels obtained through it live
 * as long as the activity and are shared by everyone using that store.
 */
package com.fenrozo.smartwatch.app.ui.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

/**
 * 提供宿主 Activity 的 ViewModelStore，供 activityViewModels 使用。
 */
class ActivityViewModelStoreProducer(
    private val fragment: Fragment,
) : () -> ViewModelStore {
    /**
     * Looked up on every call, not cached; requireActivity throws while the fragment is detached.
     */
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
