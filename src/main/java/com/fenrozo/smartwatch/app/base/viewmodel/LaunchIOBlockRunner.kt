package com.fenrozo.smartwatch.app.base.viewmodel

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

// Inline block: run coroutine and report errors to serverStatus
internal class LaunchIOBlockRunner(
    private val block: suspend CoroutineScope.() -> Unit,
    private val viewModel: BaseViewModel
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Any Throwable other than cancellation becomes a posted ServerStatus.Error and does not
        // reach the caller; cancellation propagates.
        try {
            scope.block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            viewModel.serverStatus.postValue(BaseViewModel.ServerStatus.Error(e))
        }
    }
}
