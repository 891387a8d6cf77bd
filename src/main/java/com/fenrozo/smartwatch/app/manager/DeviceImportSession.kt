/*
 * Derives two LiveData flags from ImportStateCoordinator snapshots, and they change only when
 * syncWithGlobalImportLock is called. isOtherModuleImporting answers from a fresh snapshot
 * instead.
 */
package com.fenrozo.smartwatch.app.manager

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenrozo.smartwatch.app.manager.filetransfer.ImportStateCoordinator
import com.fenrozo.smartwatch.app.ui.viewmodels.HomeDeviceImportViewModel

/**
 * Mirrors the global import lock state as LiveData.
 */
object DeviceImportSession {

    private val homeFullImportActiveMutable = MutableLiveData(false)
    val homeFullImportActive: LiveData<Boolean> = homeFullImportActiveMutable

    private val globalImportRunningMutable = MutableLiveData(false)
    val globalImportRunning: LiveData<Boolean> = globalImportRunningMutable

    /**
     * Owner is compared by identity, so an equal but distinct object counts as another module.
     * While nothing is running, the result is false.
     */
    fun isOtherModuleImporting(candidate: Any?): Boolean {
        val snap = ImportStateCoordinator.snapshot()
        return snap.running && snap.owner !== candidate
    }

    fun syncWithGlobalImportLock() {
        val snap = ImportStateCoordinator.snapshot()
        val isAny = snap.running
        // The home flag is true only while an import is running and its owner is a
        // HomeDeviceImportViewModel.
        val isHome = isAny && (snap.owner is HomeDeviceImportViewModel)
        // postValue allows calls from any thread; values reach observers later on the main thread,
        // and rapid calls may deliver only the last value.
        homeFullImportActiveMutable.postValue(isHome)
        globalImportRunningMutable.postValue(isAny)
    }
}
