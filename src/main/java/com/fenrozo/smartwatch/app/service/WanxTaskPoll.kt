package com.fenrozo.smartwatch.app.service

/**
 * 单次任务轮询结果。
 */
data class WanxTaskPoll(
    val taskStatus: String,
    val resultUrl: String?,
    val code: String?,
    val message: String?,
)
