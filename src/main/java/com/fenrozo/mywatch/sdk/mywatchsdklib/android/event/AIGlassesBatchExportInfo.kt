package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

/**
 * 批量导出信息
 */
class AIGlassesBatchExportInfo(val fileType: Int, val fileCount: Int)
