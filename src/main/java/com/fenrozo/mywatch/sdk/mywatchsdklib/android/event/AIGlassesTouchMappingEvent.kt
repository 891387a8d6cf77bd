/*
 * Carries a touch mapping report as a read-only tree: modules hold groups, groups hold gesture
 * mappings, and each mapping lists options of action ids, alongside tmVer and the valid flag.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

/**
 * 触控映射能力上报。
 */
class AIGlassesTouchMappingEvent(
    /**
     * 大版本号
     */
    val tmVer: Int,
    val modules: List<Module>,
    val valid: Boolean
) : BaseEvent() {
    /**
     * inputId: s-module id，moduleFlags: s-module flags
     */
    data class Module(val inputId: Int, val moduleFlags: Int, val groups: List<Group>)

    /**
     * contextId 表示一个 touch mapping 配置集
     */
    data class Group(val contextId: Int, val mappings: List<Mapping>)

    /**
     * 手势与其可选 option 的映射
     */
    data class Mapping(
        val gestureId: Int,
        val optionCount: Int,
        val actionId: Int? = null,
        val defaultIndex: Int? = null,
        val options: List<Option> = emptyList()
    )

    /**
     * behaviorCount is kept exactly as given, and nothing here checks it against actionIds.size.
     */
    data class Option(val behaviorCount: Int, val actionIds: List<Int>)
}
