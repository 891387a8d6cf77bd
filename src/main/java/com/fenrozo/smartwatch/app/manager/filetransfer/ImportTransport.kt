/*
 * Common start and cancel contract for import transports; cancel defaults to doing nothing.
 */
package com.fenrozo.smartwatch.app.manager.filetransfer

import com.fenrozo.smartwatch.app.ui.viewmodels.FtpViewModel

interface ImportTransport {
    fun start(callback: FtpViewModel.ConnectionStatusCallback)

    fun cancel() {}
}
