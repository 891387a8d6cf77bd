/*
 * Wraps an image-capture callback so it can be detached: each event is passed to the delegate in
 * an atomic reference until clear() empties it. After that, events are dropped.
 */
package androidx.camera.core

import android.graphics.Bitmap
import androidx.camera.core.ImageCapture.OnImageSavedCallback
import androidx.camera.core.ImageCapture.OutputFileResults
import java.util.concurrent.atomic.AtomicReference

internal class ClearableOnImageSavedCallback(delegate: OnImageSavedCallback) :
    OnImageSavedCallback {
    /**
     * Reads and clears go through one AtomicReference, so a clear() on one thread is seen by the
     * next event on another without locking.
     */
    private val callbackRef: AtomicReference<OnImageSavedCallback?> = AtomicReference(delegate)

    override fun onCaptureProcessProgressed(progress: Int) {
        currentCallback?.onCaptureProcessProgressed(progress)
    }

    override fun onCaptureStarted() {
        currentCallback?.onCaptureStarted()
    }

    override fun onError(exception: ImageCaptureException) {
        currentCallback?.onError(exception)
    }

    override fun onImageSaved(outputFileResults: OutputFileResults) {
        currentCallback?.onImageSaved(outputFileResults)
    }

    override fun onPostviewBitmapAvailable(bitmap: Bitmap) {
        currentCallback?.onPostviewBitmapAvailable(bitmap)
    }

    /**
     * Clears the wrapped callback and stops all callbacks.
     */
    fun clear() {
        callbackRef.set(null)
    }

    /**
     * Read once per event, so an event that has already fetched the delegate still reaches it even
     * if clear() runs meanwhile.
     */
    private val currentCallback: OnImageSavedCallback?
        get() = callbackRef.get()
}
