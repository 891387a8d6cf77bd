/*
 * Holds one process-wide import ownership slot. A single flow object at a time claims it with
 * acquireForFlow and gives it up with release, and the owner is matched by reference identity.
 * Every read and write of the fields goes through one lock, and snapshot returns them all from a
 * single lock hold so they agree with each other. markActuallyImporting records that data is
 * flowing, which is separate from merely owning the slot. Acquiring or marking adds the
 * keep-screen-on flag to the top activity, a matching release clears it, and both happen outside
 * the lock.
 */
package com.fenrozo.smartwatch.app.manager.filetransfer

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ThreadUtils
import com.fenrozo.smartwatch.app.ui.viewmodels.FtpViewModel.Companion.ImportType

object ImportStateCoordinator {

    data class Snapshot(
        val running: Boolean,
        val importType: ImportType?,
        val owner: Any?,
        val actuallyImporting: Boolean,
        val isBluetoothTransport: Boolean = false
    )

    sealed class AcquireOutcome {
        object Acquired : AcquireOutcome()
        object AlreadyOwned : AcquireOutcome()
        object Rejected : AcquireOutcome()
    }

    private val lock = Any()

    @Volatile
    private var running: Boolean = false
    @Volatile
    private var owner: Any? = null
    @Volatile
    private var importType: ImportType? = null
    @Volatile
    private var actuallyImporting: Boolean = false
    @Volatile
    private var bluetoothTransport: Boolean = false

    /**
     * 尝试以 [candidate] 身份获取导入运行权。新传输类型由 [typeProvider] 仅在获取成功时提供，
     * 避免拒绝请求覆盖当前类型。
     */
    fun acquireForFlow(
        candidate: Any,
        isRetry: Boolean,
        isDownloading: Boolean,
        typeProvider: () -> ImportType,
        isBluetooth: Boolean = false
    ): AcquireOutcome {
        // Worked cases, with owner A running: candidate A gives AlreadyOwned; candidate B without
        // isRetry gives Rejected; candidate B with isRetry gives Acquired and replaces A. With
        // nothing running but isDownloading true and no isRetry, the result is Rejected.
        val outcome = synchronized(lock) {
            val isOwnerReconnect = running && owner === candidate
            val hasRunningConflict = !isRetry && !isOwnerReconnect && (running || isDownloading)

            when {
                hasRunningConflict -> AcquireOutcome.Rejected
                isOwnerReconnect -> {
                    // 同一调用者重连：保留 owner 与 actuallyImporting，但按新链路同步传输标志。
                    bluetoothTransport = isBluetooth
                    AcquireOutcome.AlreadyOwned
                }
                else -> {
                    running = true
                    owner = candidate
                    actuallyImporting = false
                    importType = typeProvider()
                    bluetoothTransport = isBluetooth
                    AcquireOutcome.Acquired
                }
            }
        }
        // The screen flag is updated after the lock is left, and AlreadyOwned re-adds it too.
        if (outcome is AcquireOutcome.Acquired || outcome is AcquireOutcome.AlreadyOwned) {
            updateKeepScreenOn(shouldKeepOn = true)
        }
        return outcome
    }

    /**
     * After release, owner is null, so isOwner(null) returns true whenever no flow holds the slot.
     */
    fun isOwner(candidate: Any?): Boolean = synchronized(lock) { owner === candidate }

    /** 当前是否有任一传输链路占住导入运行权（WiFi 或蓝牙）。 */
    fun isRunning(): Boolean = synchronized(lock) { running }

    fun isActuallyImporting(): Boolean = synchronized(lock) { actuallyImporting }

    fun currentImportType(): ImportType? = synchronized(lock) { importType }

    fun currentOwner(): Any? = synchronized(lock) { owner }

    fun isWifiImportRunning(): Boolean = synchronized(lock) { running && !bluetoothTransport }

    fun isBluetoothImportRunning(): Boolean = synchronized(lock) { running && bluetoothTransport }

    fun markActuallyImporting() {
        synchronized(lock) { actuallyImporting = true }
        updateKeepScreenOn(shouldKeepOn = true)
    }

    /**
     * 仅在持有者匹配时释放。
     *
     * @param beforeClear 在持锁清除状态之前运行。
     */
    fun release(
        candidate: Any,
        alsoClearActuallyImporting: Boolean = true,
        beforeClear: () -> Unit = {}
    ): Boolean {
        val matched = synchronized(lock) {
            if (owner !== candidate) {
                false
            } else {
                // beforeClear runs with the lock held and still sees the old field values. Other
                // threads calling any accessor block until it returns.
                beforeClear()
                running = false
                owner = null
                importType = null
                bluetoothTransport = false
                // Passing false leaves actuallyImporting true after release, so
                // isActuallyImporting can report true while isRunning reports false.
                if (alsoClearActuallyImporting) {
                    actuallyImporting = false
                }
                true
            }
        }
        if (matched) {
            updateKeepScreenOn(shouldKeepOn = false)
        }
        return matched
    }

    fun snapshot(): Snapshot = synchronized(lock) {
        Snapshot(
            running = running,
            importType = importType,
            owner = owner,
            actuallyImporting = actuallyImporting,
            isBluetoothTransport = bluetoothTransport
        )
    }

    private fun updateKeepScreenOn(shouldKeepOn: Boolean) {
        // Posted to the UI thread, and only the top activity is touched. Nothing happens if there
        // is none or it is finishing or destroyed, and any exception is swallowed.
        ThreadUtils.runOnUiThread {
            try {
                val currentActivity = ActivityUtils.getTopActivity()
                if (currentActivity != null && !currentActivity.isFinishing && !currentActivity.isDestroyed) {
                    if (shouldKeepOn) {
                        currentActivity.window?.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    } else {
                        currentActivity.window?.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    }
                }
            } catch (_: Throwable) {
            }
        }
    }
}
