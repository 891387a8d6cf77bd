package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

/**
 * 批量导出事件
 */
class AIGlassesBatchExportEvent(val infoList: List<AIGlassesBatchExportInfo>) : BaseEvent()
