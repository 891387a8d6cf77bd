/*
 * Runs on-demand denoising for preview image paths in the given coroutine scope, with at most two
 * jobs active at a time. update() cancels jobs whose paths are no longer requested, then starts
 * jobs for requested paths in list order until that cap is reached. Paths in finishedPaths are
 * never restarted. A path becomes non-cancellable once the pipeline calls the lambda passed as its
 * third argument, which adds it to pendingPaths. Each job reports through Listener and removes its
 * own jobs entry on completion.
 */
package com.fenrozo.smartwatch.app.ui.activities.album

import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.model.home.DevicePostProcessingConfig
import com.fenrozo.smartwatch.app.service.ImageDenoisePipeline
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 预览全屏内的图片降噪调度：受限并发，可整体取消。
 */
class AlbumPreviewDenoiseScheduler(
    private val scope: CoroutineScope,
    private val listener: Listener,
) {
    interface Listener {
        fun onPathRunning(path: String, running: Boolean)
        fun onPathFinished(path: String, success: Boolean)
    }

    /**
     * Entries are removed with remove(path, job), so an older job's cleanup cannot drop a newer
     * job stored for the same path.
     */
    private val jobs = ConcurrentHashMap<String, Job>()

    // 已进入降噪管线队列的路径，不会被取消
    private val pendingPaths = ConcurrentHashMap.newKeySet<String>()
    /**
     * Holds paths that completed or were marked externally; nothing in this class removes them.
     */
    private val finishedPaths = ConcurrentHashMap.newKeySet<String>()

    fun cancelAll() {
        // Jobs in pendingPaths keep running and stay in jobs until they complete; toList()
        // iterates over a copy while removing.
        jobs.entries.toList().forEach { (path, job) ->
            if (path !in pendingPaths) {
                job.cancel()
                jobs.remove(path, job)
            }
        }
    }

    /**
     * @param targets 需要降噪的图片路径
     */
    fun update(targets: List<String>) {
        // distinct keeps first-occurrence order, so earlier targets get free slots first; with [a,
        // b, a, c] and two started jobs still active, c waits.
        val unique = targets.distinct()
        val keepActive = unique.toSet()
        cancelStaleJobs(keepActive)
        for (path in unique) {
            if (path in finishedPaths) continue
            if (jobs[path]?.isActive == true) continue
            // break rather than continue, so later paths wait for a later update call.
            if (countActiveJobs() >= MAX_CONCURRENT_JOBS) break
            startDenoise(path)
        }
    }

    fun markFinishedExternally(paths: Set<String>) {
        finishedPaths.addAll(paths)
    }

    private fun cancelStaleJobs(keepPaths: Set<String>) {
        jobs.entries.toList().forEach { (path, job) ->
            if (path !in keepPaths && path !in pendingPaths) {
                job.cancel()
                jobs.remove(path, job)
            }
        }
    }

    private fun countActiveJobs(): Int =
        jobs.values.count { it.isActive }

    private fun startDenoise(path: String) {
        // Read before launch, so the job uses the value taken when it was started.
        val config = DevicePostProcessingConfig.captureCurrent()
        val job = scope.launch {
            listener.onPathRunning(path, true)
            try {
                val success = ImageDenoisePipeline.denoiseAndEnhanceOnDemand(
                    path,
                    config,
                    { pendingPaths.add(path) },
                )
                // Marked finished even when success is false, so update will not retry the path.
                finishedPaths.add(path)
                listener.onPathFinished(path, success)
            } catch (e: CancellationException) {
                // A cancelled job whose path is already denoised still counts as a success;
                // rethrowing keeps the coroutine cancelled.
                if (ImageDenoisePipeline.isDenoised(path)) {
                    finishedPaths.add(path)
                    listener.onPathFinished(path, true)
                }
                throw e
            } finally {
                // Runs after success, failure and cancellation alike.
                pendingPaths.remove(path)
                listener.onPathRunning(path, false)
            }
        }
        jobs[path] = job
        job.invokeOnCompletion { onJobCompleted(path, job) }
        AppLog.i(
            TAG,
            "start denoise $path inFlight=${countActiveJobs()}",
        )
    }

    private fun onJobCompleted(path: String, job: Job) {
        jobs.remove(path, job)
    }

    private companion object {
        const val TAG = "AlbumPreviewDenoise"
        const val MAX_CONCURRENT_JOBS = 2
    }
}
