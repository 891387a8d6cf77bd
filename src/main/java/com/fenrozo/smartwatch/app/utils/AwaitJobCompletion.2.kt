package com.fenrozo.smartwatch.app.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class AwaitJobCompletion(
    private val job: Job?,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Suspends until the job completes; with no job it returns at once.
        job?.join()
    }
}
