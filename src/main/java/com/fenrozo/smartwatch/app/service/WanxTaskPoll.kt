package com.fenrozo.smartwatch.app.service

/**
 * 单次任务轮询结果。
 */
data class WanxTaskPoll(
    val status: String,
    val resultUrl: String?,
    val errorCode: String?,
    val errorMessage: String?,
)
