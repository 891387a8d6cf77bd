package com.fenrozo.smartwatch.app.event

/** 图片去噪完成事件，携带被替换的文件路径。 */
data class ImageDenoiseCompletedEvent(val replacedPaths: List<String>)
