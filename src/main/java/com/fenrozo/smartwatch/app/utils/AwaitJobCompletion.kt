/*
 * Suspends until the given job finishes, then always returns true.
 */
package com.fenrozo.smartwatch.app.utils

import kotlinx.coroutines.Job

suspend fun AwaitJobCompletion(job: Job): Boolean {
    job.join()
    return true
}
