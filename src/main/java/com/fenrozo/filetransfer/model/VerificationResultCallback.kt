/*
 * Receives the outcome of a verification: success, or the VerificationResult that failed.
 */
package com.fenrozo.filetransfer.model

interface VerificationResultCallback {
    fun onVerificationSuccess()
    fun onVerificationFailed(result: VerificationResult)
}
