package com.fenrozo.smartwatch.app.event

import com.fenrozo.filetransfer.model.TransferPurpose

/**
 * 图片描述（Vision）任务完成事件。
 */
data class VisionDescribeCompletedEvent(
    val imagePath: String,
    val descriptionText: String,
    val success: Boolean,
    val errorMessage: String? = null,
    val transferPurpose: TransferPurpose? = null
)
