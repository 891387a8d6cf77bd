/*
 * Pairs a device file name with the local absolute path it is saved to.
 */
package com.fenrozo.smartwatch.app.manager.filetransfer

data class BatchImportItem(val fileName: String, val savePath: String)
