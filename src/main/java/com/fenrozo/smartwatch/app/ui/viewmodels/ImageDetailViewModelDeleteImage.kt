/*
 * Deletes the source and enhanced files, clearing the source's style caches only when the source
 * existed.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import java.io.File

/** 删除原图 + 增强图（及其各风格缓存），并通知调用方。 */
internal fun ImageDetailViewModel.deleteImage(src: File?, enh: File?) {
    var sourceDeleted = false

    if (src != null && src.exists()) {
        sourceDeleted = src.delete()
        // 顺手清理原图所有生成的风格缓存文件
        ImageDetailViewModel.clearAllStylesForImage(src)
    }

    if (enh != null && enh.exists()) {
        enh.delete()
    }

    // Posts false when src was null or missing.
    _deleteResult.postValue(sourceDeleted)
}
