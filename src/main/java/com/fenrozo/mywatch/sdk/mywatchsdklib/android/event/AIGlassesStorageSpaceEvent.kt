package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

/**
 * 存储空间事件。
 *
 * @constructor 构造一个 [AIGlassesStorageSpaceEvent]。
 * @param usedSpace 已经使用的存储空间。
 * @param totalSpace 总的存储空间。
 */
class AIGlassesStorageSpaceEvent(
    /** 已经使用的存储空间。*/
    val usedSpace: Int,
    /** 总的存储空间。*/
    val totalSpace: Int
) : BaseEvent()
