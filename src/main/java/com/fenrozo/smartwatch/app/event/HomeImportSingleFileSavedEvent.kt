package com.fenrozo.smartwatch.app.event

/** 首页导入的单个文件保存完成后发出的事件。 */
object HomeImportSingleFileSavedEvent
