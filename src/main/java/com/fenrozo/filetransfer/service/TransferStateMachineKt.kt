package com.fenrozo.filetransfer.service

/** 状态机日志标签 */
internal const val TAG = "StateMachine"
