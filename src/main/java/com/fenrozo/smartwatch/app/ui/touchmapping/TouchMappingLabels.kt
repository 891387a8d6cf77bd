/*
 * Turns a parsed touch mapping event into display text, resource ids and list rows; the event
 * holds modules per input, groups per context, mappings per gesture, and for branch mappings a
 * list of options that each carry action ids. buildListItems walks one module to make section
 * headers and gesture rows, using branchSummary to choose which option to describe; for swipes
 * with a legacy volume/song mode, the option is matched against that mode. resolveFooterHintRes
 * picks a hint that callers can attach with withFooterHint. formatDebugText dumps the whole tree
 * through the debug lookups, which mirror the resource-based titles. Unmapped ids fall back to an
 * unknown string or label instead of failing.
 */
package com.fenrozo.smartwatch.app.ui.touchmapping

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesTouchMappingEvent
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.skin.SkinManager

/**
 * When [hint] is blank, returns the same [List] instance (including zero rows);
 * otherwise returns a new list with a [TouchMappingListItem.FooterHint] appended.
 */
fun List<TouchMappingListItem>.withFooterHint(hint: String): List<TouchMappingListItem> {
    if (hint.isBlank()) return this
    return this + TouchMappingListItem.FooterHint(hint)
}

/**
 * Input ids are compared only with inputId and GESTURE_SWIPE only with gestureId, so
 * INPUT_VOLUME_DOWN and GESTURE_SWIPE sharing the value 5 never collide.
 */
object TouchMappingLabels {

    const val CONTEXT_NONE = 0
    const val GESTURE_SWIPE = 5
    const val INPUT_BUTTON = 2
    const val INPUT_CENTER_BUTTON = 6
    const val INPUT_FRONT_BUTTON = 7
    const val INPUT_LEFT_BUTTON = 9
    const val INPUT_REAR_BUTTON = 8
    const val INPUT_RIGHT_BUTTON = 10
    const val INPUT_TOGGLE_SWITCH = 3
    const val INPUT_TOUCHPAD = 1
    const val INPUT_VOLUME_DOWN = 5
    const val INPUT_VOLUME_UP = 4

    // 拍照相关动作：17 拍照/AI对话中退出AI，25 拍照
    private val takePhotoActionIds = setOf(17, 25)

    /**
     * An invalid event gives a short message with TM-Ver, the rejection reason and hex, each
     * falling back when null. A valid one gives an indented module, group, mapping tree. trimEnd
     * drops the trailing newline left by the last appendLine.
     */
    fun formatDebugText(event: AIGlassesTouchMappingEvent, prefix: String): String {
        if (!event.valid) {
            return "$prefix: 非法触控映射数据包 " +
                "(TM-Ver=${event.tmVer}, valid=false, reason=${event.rejectedReason ?: "未知"})\n" +
                "hex=${event.rejectedPayloadHex ?: ""}"
        }
        return buildString {
            appendLine("$prefix:")
            appendLine("TM-Ver: ${event.tmVer}")
            appendLine("ModuleCount: ${event.modules.size}")
            event.modules.forEachIndexed { moduleIndex, module ->
                appendLine()
                appendLine("[模块 $moduleIndex] ${debugInputId(module.inputId)}")
                appendLine("  ModuleFlags: 0x${Integer.toHexString(module.moduleFlags)}")
                appendLine("  GroupCount: ${module.groups.size}")
                module.groups.forEachIndexed { groupIndex, group ->
                    appendLine("  [组 $groupIndex] ContextId: ${debugContextId(group.contextId)}")
                    appendLine("    MappingCount: ${group.mappings.size}")
                    group.mappings.forEachIndexed { mappingIndex, mapping ->
                        appendLine(
                            "    [映射 $mappingIndex] Gesture: ${debugGestureId(module.inputId, mapping.gestureId)}" +
                                " (0x${Integer.toHexString(mapping.gestureId)})",
                        )
                        // optionCount 0 marks a leaf with a single actionId; a null actionId
                        // prints as the unknown label with 0x0.
                        if (mapping.optionCount == 0) {
                            appendLine(
                                "      叶子 ActionId: ${debugActionId(mapping.actionId)}" +
                                    " (0x${Integer.toHexString(mapping.actionId ?: 0)})",
                            )
                        } else {
                            appendLine(
                                "      分支 OptionCount: ${mapping.optionCount}, DefaultIndex: ${mapping.defaultIndex}",
                            )
                            mapping.options.forEachIndexed { optionIndex, option ->
                                appendLine("      [选项 $optionIndex] BehaviorCount: ${option.behaviorCount}")
                                option.actionIds.forEachIndexed { behaviorIndex, actionId ->
                                    appendLine(
                                        "        [$behaviorIndex] ${debugBehaviorLabel(mapping.gestureId, behaviorIndex, actionId)} " +
                                            "(0x${Integer.toHexString(actionId)})",
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }.trimEnd()
    }

    fun actionTitle(context: Context, actionId: Int): String =
        context.getString(actionTitleRes(actionId))

    @StringRes
    fun actionTitleRes(actionId: Int): Int = when (actionId) {
        1 -> R.string.play_pause
        2 -> R.string.next_track
        3 -> R.string.touch_mapping_previous_track
        4 -> R.string.answer_call
        5 -> R.string.reject_call
        6 -> R.string.end_call
        7 -> R.string.wake_ai
        8 -> R.string.touch_mapping_volume_increase
        9 -> R.string.touch_mapping_volume_decrease
        10 -> R.string.touch_mapping_long_press_volume_up
        11 -> R.string.touch_mapping_long_press_volume_down
        16 -> R.string.power_toggle
        17 -> R.string.touch_mapping_take_photo_exit_ai
        18 -> R.string.record_video
        19 -> R.string.record_audio
        20 -> R.string.factory_reset
        21 -> R.string.reset
        22 -> R.string.touch_mapping_ai_answer
        23 -> R.string.touch_mapping_enter_ota_prep
        24 -> R.string.touch_mapping_start_exit_ai
        25 -> R.string.take_photo
        else -> R.string.touch_mapping_unknown
    }

    fun contextTitle(context: Context, contextId: Int): String =
        context.getString(contextTitleRes(contextId))

    @StringRes
    fun contextTitleRes(contextId: Int): Int = when (contextId) {
        CONTEXT_NONE -> R.string.touch_mapping_context_none
        1 -> R.string.incoming_call
        2 -> R.string.call_status
        3 -> R.string.media_control
        else -> R.string.touch_mapping_unknown
    }

    /**
     * For a swipe, the behavior index picks the prefix: gesture 5, index 1, action 9 gives the
     * backward label, then a colon, then the volume-decrease title. For any other gesture the
     * index is ignored and only the action title is returned.
     */
    fun behaviorLabel(
        context: Context,
        gestureId: Int,
        behaviorIndex: Int,
        actionId: Int,
    ): String {
        val actionTitle = actionTitle(context, actionId)
        if (gestureId == GESTURE_SWIPE) {
            val prefix = when (behaviorIndex) {
                0 -> context.getString(R.string.touch_mapping_swipe_forward)
                1 -> context.getString(R.string.touch_mapping_swipe_backward)
                else -> context.getString(R.string.touch_mapping_behavior_index, behaviorIndex)
            }
            return "$prefix: $actionTitle"
        }
        return actionTitle
    }

    fun gestureTitle(context: Context, inputId: Int, gestureId: Int): String =
        context.getString(gestureTitleRes(inputId, gestureId))

    @StringRes
    fun gestureTitleRes(inputId: Int, gestureId: Int): Int = when {
        inputId == INPUT_TOUCHPAD -> when (gestureId) {
            1 -> R.string.touch_mapping_single_click
            2 -> R.string.double_click
            3 -> R.string.triple_click
            4 -> R.string.long_press
            GESTURE_SWIPE -> R.string.slide
            else -> R.string.touch_mapping_unknown
        }
        isButtonInput(inputId) -> when (gestureId) {
            16 -> R.string.long_press_3s
            17 -> R.string.short_press_1
            18 -> R.string.short_press_2
            19 -> R.string.short_press_3
            20 -> R.string.touch_mapping_short_press_5
            21 -> R.string.long_press_10s
            22 -> R.string.complex_gesture
            23 -> R.string.touch_mapping_long_press_2s
            24 -> R.string.touch_mapping_short_press_6
            25 -> R.string.long_press
            26 -> R.string.touch_mapping_short_press_4
            else -> R.string.touch_mapping_unknown
        }
        inputId == INPUT_TOGGLE_SWITCH ->
            when (gestureId) {
                32 -> R.string.touch_mapping_input_toggle_switch
                else -> R.string.touch_mapping_unknown
            }
        else -> R.string.touch_mapping_unknown
    }

    @DrawableRes
    fun gestureIconRes(inputId: Int, gestureId: Int): Int = when {
        inputId == INPUT_TOUCHPAD -> when (gestureId) {
            1 -> SkinManager.img(R.mipmap.home_gestures_shortpress)
            2 -> SkinManager.img(R.mipmap.home_gestures_dbclick)
            3 -> SkinManager.img(R.mipmap.home_gestures_threestrikes)
            4 -> SkinManager.img(R.mipmap.home_gestures_longpress)
            GESTURE_SWIPE -> SkinManager.img(R.mipmap.home_gestures_slide)
            else -> SkinManager.img(R.mipmap.home_gestures_dbclick)
        }
        isButtonInput(inputId) -> when (gestureId) {
            17,
            18,
            19,
            20,
            24,
            26,
            -> SkinManager.img(R.mipmap.home_gestures_shortpress)
            16,
            21,
            22,
            23,
            25,
            -> SkinManager.img(R.mipmap.home_gestures_longpress)
            else -> SkinManager.img(R.mipmap.home_gestures_shortpress)
        }
        inputId == INPUT_TOGGLE_SWITCH ->
            SkinManager.img(R.mipmap.home_gestures_toggle)
        else -> SkinManager.img(R.mipmap.home_gestures_dbclick)
    }

    /**
     * 根据模块内容返回底部提示文案，无提示时返回 null。
     */
    @StringRes
    fun resolveFooterHintRes(module: AIGlassesTouchMappingEvent.Module): Int? =
        when {
            module.inputId == INPUT_TOUCHPAD ->
                if (module.groups.any { group ->
                        group.mappings.any { mapping -> mapping.gestureId == GESTURE_SWIPE }
                    }
                ) R.string.volume_hint else null
            isButtonInput(module.inputId) -> {
                // Both leaf action ids and every option's ids are scanned, so a photo action in an
                // unselected option still triggers the tip. A null leaf actionId is never in the
                // set.
                val hasTakePhotoAction = module.groups.any { group ->
                    group.mappings.any { mapping ->
                        mapping.actionId in takePhotoActionIds ||
                            mapping.options.any { option -> option.actionIds.any { it in takePhotoActionIds } }
                    }
                }
                if (hasTakePhotoAction) R.string.take_photo_tips else null
            }
            module.inputId == INPUT_TOGGLE_SWITCH -> R.string.touch_mapping_input_toggle_switch_hint
            else -> null
        }

    @StringRes
    fun inputIdTitleRes(inputId: Int): Int = when (inputId) {
        INPUT_TOUCHPAD -> R.string.touchpad_gesture
        INPUT_BUTTON -> R.string.button_gesture
        INPUT_TOGGLE_SWITCH -> R.string.touch_mapping_input_toggle_switch
        INPUT_VOLUME_UP -> R.string.touch_mapping_input_volume_up
        INPUT_VOLUME_DOWN -> R.string.touch_mapping_input_volume_down
        INPUT_CENTER_BUTTON -> R.string.touch_mapping_input_center_button
        INPUT_FRONT_BUTTON -> R.string.touch_mapping_input_front_button
        INPUT_REAR_BUTTON -> R.string.touch_mapping_input_rear_button
        INPUT_LEFT_BUTTON -> R.string.touch_mapping_input_left_button
        INPUT_RIGHT_BUTTON -> R.string.touch_mapping_input_right_button
        else -> R.string.touch_mapping_unknown
    }

    fun inputIdTitle(context: Context, inputId: Int): String =
        context.getString(inputIdTitleRes(inputId))

    @DrawableRes
    fun inputIdHeroImageRes(inputId: Int): Int = when (inputId) {
        INPUT_BUTTON -> SkinManager.img(R.mipmap.home_gestures_button)
        INPUT_TOGGLE_SWITCH -> SkinManager.img(R.mipmap.home_gestures_toggleswitch)
        INPUT_VOLUME_UP,
        INPUT_VOLUME_DOWN,
        INPUT_CENTER_BUTTON,
        INPUT_FRONT_BUTTON,
        INPUT_REAR_BUTTON,
        INPUT_LEFT_BUTTON,
        INPUT_RIGHT_BUTTON,
            -> SkinManager.img(R.mipmap.home_gestures_button)
        else -> SkinManager.img(R.mipmap.home_gestures_touch)
    }

    /**
     * Rows follow group and mapping order, with a header before each group whose context is not 0.
     * rowId joins input, context and the mapping's index within its group: touchpad (1), context
     * 3, first mapping gives "1_3_0". It is unique only while each context appears in one group of
     * the module.
     */
    fun buildListItems(
        context: Context,
        module: AIGlassesTouchMappingEvent.Module,
        volumeControlMethod: Int?,
    ): List<TouchMappingListItem> {
        val items = ArrayList<TouchMappingListItem>()
        module.groups.forEach { group ->
            if (shouldShowContextHeader(group.contextId)) {
                val contextId = group.contextId
                items += TouchMappingListItem.SectionHeader(
                    contextId,
                    contextTitle(context, contextId),
                )
            }
            group.mappings.forEachIndexed { mappingIndex, mapping ->
                val rowId = "${module.inputId}_${group.contextId}_$mappingIndex"
                val gestureTitle = gestureTitle(context, module.inputId, mapping.gestureId)
                if (mapping.optionCount == 0) {
                    // A leaf without an actionId produces no row at all.
                    val actionId = mapping.actionId ?: return@forEachIndexed
                    items += TouchMappingListItem.GestureRow(
                        rowId,
                        module.inputId,
                        mapping.gestureId,
                        gestureTitle,
                        actionTitle(context, actionId),
                        false,
                        false,
                    )
                } else {
                    // Branch rows are always marked as branches, but the chevron is shown only for
                    // a touchpad swipe with more than one option.
                    val swipeBranchNavigable = isSwipeBranchNavigable(module.inputId, mapping)
                    items += TouchMappingListItem.GestureRow(
                        rowId,
                        module.inputId,
                        mapping.gestureId,
                        gestureTitle,
                        branchSummary(context, mapping, volumeControlMethod),
                        true,
                        swipeBranchNavigable,
                    )
                }
            }
        }
        return items
    }

    /**
     * Example: a touchpad swipe with 2 options gives true; with 1 option, or on a button input, it
     * gives false.
     */
    fun isSwipeBranchNavigable(inputId: Int, mapping: AIGlassesTouchMappingEvent.Mapping): Boolean =
        inputId == INPUT_TOUCHPAD &&
            mapping.gestureId == GESTURE_SWIPE &&
            mapping.optionCount > 1

    /**
     * A swipe with a known volumeControlMethod picks its option by legacy mode; otherwise
     * defaultIndex is used, with null read as 0 and clamped to the option range. Example: default
     * 5 with 3 options gives 2. With no options the range is 0..0 and getOrNull returns null, so
     * the unknown string is shown.
     */
    fun branchSummary(
        context: Context,
        mapping: AIGlassesTouchMappingEvent.Mapping,
        volumeControlMethod: Int? = null,
    ): String {
        val selectedIndex = if (mapping.gestureId == GESTURE_SWIPE && volumeControlMethod != null) {
            resolveSwipeSelectedIndex(mapping, volumeControlMethod)
        } else {
            (mapping.defaultIndex ?: 0).coerceIn(0, mapping.options.lastIndex.coerceAtLeast(0))
        }
        val option = mapping.options.getOrNull(selectedIndex)
            ?: return context.getString(R.string.touch_mapping_unknown)
        // Swipe options collapse to a volume-control or switch-song label when they hold only one
        // kind of action; other mappings list every action title joined by " / ".
        if (mapping.gestureId == GESTURE_SWIPE) {
            return actionIdsSummary(context, option.actionIds)
        }
        return option.actionIds.joinToString(" / ") { actionId ->
            actionTitle(context, actionId)
        }
    }

    /**
     * Returns the first option whose derived mode equals volumeControlMethod. Example: options [8,
     * 9] and [2, 3] with method 1 give index 1. If nothing matches, for instance because every
     * option mixes both kinds, the clamped default index is used.
     */
    fun resolveSwipeSelectedIndex(
        mapping: AIGlassesTouchMappingEvent.Mapping,
        volumeControlMethod: Int,
    ): Int {
        mapping.options.forEachIndexed { index, option ->
            if (deriveSwipeLegacyMode(option.actionIds) == volumeControlMethod) {
                return index
            }
        }
        return (mapping.defaultIndex ?: 0).coerceIn(0, mapping.options.lastIndex.coerceAtLeast(0))
    }

    // 0: 音量控制（8/9），1: 切换歌曲（2/3），两者都有或都没有时返回 null
    fun deriveSwipeLegacyMode(actionIds: List<Int>): Int? {
        val hasVolume = actionIds.contains(8) || actionIds.contains(9)
        val hasSongSwitch = actionIds.contains(2) || actionIds.contains(3)
        if (hasVolume && !hasSongSwitch) return 0
        if (hasSongSwitch && !hasVolume) return 1
        return null
    }

    /**
     * Shared by branchSummary for swipes and by optionTitle; any mixed or unrelated list falls
     * back to joined titles.
     */
    private fun actionIdsSummary(context: Context, actionIds: List<Int>): String {
        val hasVolume = actionIds.contains(8) || actionIds.contains(9)
        val hasSongSwitch = actionIds.contains(2) || actionIds.contains(3)
        return when {
            hasVolume && !hasSongSwitch -> context.getString(R.string.volume_control)
            hasSongSwitch && !hasVolume -> context.getString(R.string.switch_song)
            else -> actionIds.joinToString(" / ") { actionId ->
                actionTitle(context, actionId)
            }
        }
    }

    /**
     * Two fixed entries whose modes 0 and 1 use the same numbering as deriveSwipeLegacyMode, so
     * resolveSwipeSelectedIndex can match either against an option.
     */
    fun buildLegacySwipeOptions(context: Context): List<SwipeOptionItem> = listOf(
        SwipeOptionItem(
            context.getString(R.string.volume_control),
            context.getString(R.string.modify_the_volume),
            0,
        ),
        SwipeOptionItem(
            context.getString(R.string.switch_song),
            context.getString(R.string.song_switching),
            1,
        ),
    )

    /**
     * One item per option, in order, so a list position equals the option index. The summary lists
     * every action title without collapsing, and legacyMode is null for mixed options.
     */
    fun buildTouchMappingSwipeOptions(
        context: Context,
        mapping: AIGlassesTouchMappingEvent.Mapping,
    ): List<SwipeOptionItem> = mapping.options.mapIndexed { index, option ->
        SwipeOptionItem(
            optionTitle(context, index, option),
            swipeBehaviorSummary(context, option.actionIds),
            deriveSwipeLegacyMode(option.actionIds),
        )
    }

    /**
     * Any value other than 0 is shown as switch song.
     */
    fun legacyHeaderSummary(context: Context, legacyMode: Int): String =
        if (legacyMode == 0) {
            context.getString(R.string.volume_control)
        } else {
            context.getString(R.string.switch_song)
        }

    // 有旧版模式时按模式展示；否则取标题中冒号（全角优先）之后的部分
    fun optionHeaderSummary(context: Context, item: SwipeOptionItem): String {
        item.legacyMode?.let { legacyMode ->
            return legacyHeaderSummary(context, legacyMode)
        }
        val fullWidthColonIndex = item.title.indexOf('：')
        if (fullWidthColonIndex >= 0 && fullWidthColonIndex < item.title.length - 1) {
            return item.title.substring(fullWidthColonIndex + 1)
        }
        val colonIndex = item.title.indexOf(':')
        if (colonIndex >= 0 && colonIndex < item.title.length - 1) {
            return item.title.substring(colonIndex + 1).trim()
        }
        return item.title
    }

    /**
     * Fixed-language labels, used only by formatDebugText.
     */
    fun debugContextId(contextId: Int): String = when (contextId) {
        CONTEXT_NONE -> "无场景 (0x00)"
        1 -> "来电"
        2 -> "通话中"
        3 -> "媒体控制"
        else -> "预留/未知"
    }

    /**
     * Unknown inputs keep their raw id in hex so malformed packets stay readable.
     */
    fun debugInputId(inputId: Int): String = when (inputId) {
        INPUT_TOUCHPAD -> "触控板 (0x01)"
        INPUT_BUTTON -> "物理按键 (0x02)"
        INPUT_TOGGLE_SWITCH -> "拨动开关 (0x03)"
        INPUT_VOLUME_UP -> "音量加键 (0x04)"
        INPUT_VOLUME_DOWN -> "音量减键 (0x05)"
        INPUT_CENTER_BUTTON -> "中间键 (0x06)"
        INPUT_FRONT_BUTTON -> "前按键 (0x07)"
        INPUT_REAR_BUTTON -> "后按键 (0x08)"
        INPUT_LEFT_BUTTON -> "左按键 (0x09)"
        INPUT_RIGHT_BUTTON -> "右按键 (0x0A)"
        else -> "预留/未知 (0x${Integer.toHexString(inputId)})"
    }

    /**
     * Same per-input gesture ranges as gestureTitleRes.
     */
    fun debugGestureId(inputId: Int, gestureId: Int): String = when {
        inputId == INPUT_TOUCHPAD -> when (gestureId) {
            1 -> "单击"
            2 -> "双击"
            3 -> "三击"
            4 -> "长按"
            GESTURE_SWIPE -> "前后滑动"
            else -> "预留/未知"
        }
        isButtonInput(inputId) -> when (gestureId) {
            16 -> "长按 3 秒"
            17 -> "短按 1 次"
            18 -> "连续短按 2 次"
            19 -> "连续短按 3 次"
            20 -> "连续短按 5 次"
            21 -> "长按 10 秒"
            22 -> "连按 5 次 + 长按 3 秒"
            23 -> "长按 2 秒"
            24 -> "连续短按 6 次"
            25 -> "长按"
            26 -> "连续短按 4 次"
            else -> "预留/未知"
        }
        inputId == INPUT_TOGGLE_SWITCH ->
            when (gestureId) {
                32 -> "拨动开关"
                else -> "预留/未知"
            }
        else -> "预留/未知"
    }

    /**
     * Nullable because leaf mappings may lack an actionId; null gets the unknown label.
     */
    fun debugActionId(actionId: Int?): String = when (actionId) {
        1 -> "播放/暂停"
        2 -> "下一曲"
        3 -> "上一曲"
        4 -> "接听"
        5 -> "拒绝"
        6 -> "挂断"
        7 -> "唤醒 AI"
        8 -> "往前滑音量+"
        9 -> "往后滑音量-"
        10 -> "长按音量加"
        11 -> "音量递减"
        16 -> "开机/关机"
        17 -> "拍照/AI对话中退出AI"
        18 -> "录像"
        19 -> "录音"
        20 -> "恢复出厂设置"
        21 -> "复位"
        22 -> "AI 答题"
        23 -> "进入 OTA 准备态（非 SET 0x0E）"
        24 -> "启动/退出AI"
        25 -> "拍照"
        else -> "预留/未知"
    }

    /**
     * Same prefix rule as behaviorLabel, joined with an arrow instead of a colon.
     */
    fun debugBehaviorLabel(gestureId: Int, behaviorIndex: Int, actionId: Int): String {
        val action = debugActionId(actionId)
        if (gestureId == GESTURE_SWIPE) {
            val prefix = when (behaviorIndex) {
                0 -> "前滑"
                1 -> "后滑"
                else -> "行为$behaviorIndex"
            }
            return "$prefix → $action"
        }
        return action
    }

    /**
     * Every title is joined by "/" with no volume/song collapsing, unlike actionIdsSummary; an
     * empty list gives an empty string.
     */
    fun swipeBehaviorSummary(context: Context, actionIds: List<Int>): String =
        actionIds.joinToString("/") { actionId ->
            actionTitle(context, actionId)
        }

    /**
     * The option number is 1-based; the summary uses the collapsing rule of actionIdsSummary.
     */
    fun optionTitle(
        context: Context,
        optionIndex: Int,
        option: AIGlassesTouchMappingEvent.Option,
    ): String {
        val summary = actionIdsSummary(context, option.actionIds)
        return context.getString(R.string.touch_mapping_option_title, optionIndex + 1, summary)
    }

    fun shouldShowContextHeader(contextId: Int): Boolean =
        contextId != CONTEXT_NONE

    /**
     * Follows the first touchpad module, then its first context 3 (media control) group, then the
     * first swipe mapping with at least one option. A null at any step gives null, and later
     * groups with the same context are not searched.
     */
    fun findSwipeMapping(tree: AIGlassesTouchMappingEvent): AIGlassesTouchMappingEvent.Mapping? {
        val touchpad = findTouchpadModule(tree) ?: return null
        val mediaControl = touchpad.groups.firstOrNull { group ->
            group.contextId == 3
        } ?: return null
        return mediaControl.mappings.firstOrNull { mapping ->
            mapping.gestureId == GESTURE_SWIPE && mapping.optionCount > 0
        }
    }

    /**
     * Only the first touchpad module is considered.
     */
    fun findTouchpadModule(tree: AIGlassesTouchMappingEvent): AIGlassesTouchMappingEvent.Module? =
        tree.modules.firstOrNull { module ->
            module.inputId == INPUT_TOUCHPAD
        }

    /**
     * True for 2 and for 4 through 10 inclusive; the touchpad (1) and the toggle switch (3) are
     * excluded, e.g. INPUT_LEFT_BUTTON (9) is true.
     */
    private fun isButtonInput(inputId: Int): Boolean =
        inputId == INPUT_BUTTON ||
            (inputId >= INPUT_VOLUME_UP &&
                inputId <= INPUT_RIGHT_BUTTON)
}
