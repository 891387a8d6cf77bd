/*
 * States a transfer can be in, reported through TransferStatusCallback.
 */
package com.fenrozo.filetransfer.model

enum class TransferStatus {
    IDLE,
    PREPARING,
    TRANSFERRING,
    COMPLETED,
    ERROR,
    CANCELLED
}
