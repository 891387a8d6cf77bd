/*
 * Shows one row for each DebugFeature constant, in enum declaration order, with its name,
 * description, icon, enabled status and an optional line of debug data. Row state comes from two
 * maps that the host replaces through updateDebugStates and updateDebugData, and each replacement
 * redraws every row. Tapping a row always calls onFeatureClick. Tapping the switch calls
 * onFeatureToggle only for AI_GUIDE_PREVIEW when DebugManager.aiGuidePreviewBaseUrl is non-blank;
 * in every other case it calls onFeatureClick. The holder remembers the feature it last bound, so
 * its single switch listener, set once at creation, acts on whichever row it currently shows.
 */
package com.fenrozo.smartwatch.app.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.manager.DebugManager
import com.fenrozo.smartwatch.app.manager.DebugManager.DebugFeature

/**
 * Debug功能列表适配器
 */
class DebugFeatureAdapter(
    private val onFeatureToggle: (DebugFeature, Boolean) -> Unit,
    private val onFeatureClick: (DebugFeature) -> Unit
) : RecyclerView.Adapter<DebugFeatureAdapter.DebugFeatureViewHolder>() {

    /**
     * A feature with no entry renders as disabled. The map is replaced as a whole, never merged.
     */
    private var featureStates: Map<DebugFeature, Boolean> = emptyMap()
    /**
     * Values are untyped and read per feature in onBindViewHolder: an Int for MAP_TRANSFER_MODE, a
     * String for AI_GUIDE_PREVIEW, and string templating for every other feature.
     */
    private var debugData: Map<DebugFeature, Any> = emptyMap()

    /**
     * The adapter passes the callbacks in, so the switch listener is wired once in init rather
     * than on every bind.
     */
    class DebugFeatureViewHolder(
        itemView: View,
        private val onFeatureToggle: (DebugFeature, Boolean) -> Unit,
        private val onFeatureClick: (DebugFeature) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {

        val ivFeatureIcon: ImageView = itemView.findViewById(R.id.ivFeatureIcon)
        val tvFeatureName: TextView = itemView.findViewById(R.id.tvFeatureName)
        val tvFeatureDescription: TextView = itemView.findViewById(R.id.tvFeatureDescription)
        val tvFeatureStatus: TextView = itemView.findViewById(R.id.tvFeatureStatus)
        val switchFeatureToggle: Switch = itemView.findViewById(R.id.switchFeatureToggle)
        val layoutDebugData: LinearLayout = itemView.findViewById(R.id.layoutDebugData)
        val tvDebugData: TextView = itemView.findViewById(R.id.tvDebugData)

        // Set by bindFeature. While it is still null, before the first bind, a switch tap is
        // ignored.
        private var boundFeature: DebugFeature? = null
        // The enabled value at bind time, used to put the switch back when an AI_GUIDE_PREVIEW
        // toggle is refused.
        private var boundEnabled = false

        init {
            // This is a click listener, not a checked-change listener, so setting isChecked in
            // code (on bind, or the revert below) does not re-enter it. By the time it runs, the
            // switch already shows the flipped state.
            switchFeatureToggle.setOnClickListener {
                val feature = boundFeature ?: return@setOnClickListener
                if (feature == DebugFeature.AI_GUIDE_PREVIEW) {
                    // Example: if the preview URL is blank and the row is disabled, tapping flips
                    // the switch on, the else branch sets it back to false, and onFeatureClick
                    // handles the tap instead of writing the state.
                    if (DebugManager.aiGuidePreviewBaseUrl.isNotBlank()) {
                        onFeatureToggle(feature, switchFeatureToggle.isChecked)
                    } else {
                        // 无预览地址时不写入开关：恢复原状态并交给点击回调处理
                        switchFeatureToggle.isChecked = boundEnabled
                        onFeatureClick(feature)
                    }
                } else {
                    // Other features never write state from the switch. The switch keeps its
                    // flipped position until the next updateDebugStates redraw resets it.
                    onFeatureClick(feature)
                }
            }
        }

        // onBindViewHolder calls this first on every bind, so the listener always sees the current
        // row's feature and state.
        fun bindFeature(feature: DebugFeature, enabled: Boolean) {
            boundFeature = feature
            boundEnabled = enabled
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DebugFeatureViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_debug_feature, parent, false)
        return DebugFeatureViewHolder(view, onFeatureToggle, onFeatureClick)
    }

    override fun onBindViewHolder(holder: DebugFeatureViewHolder, position: Int) {
        // The position is used directly as the enum ordinal, which works because getItemCount
        // returns values().size.
        val feature = DebugFeature.values()[position]
        val enabled = (featureStates[feature] ?: false)
        val data = debugData[feature]

        holder.bindFeature(feature, enabled)

        // 设置基本信息
        holder.tvFeatureName.text = feature.displayName
        holder.tvFeatureDescription.text = getFeatureDescription(feature)
        holder.tvFeatureStatus.text = "状态: ${if (enabled) "已启用" else "已禁用"}"
        holder.tvFeatureStatus.setTextColor(
            if (enabled) holder.itemView.context.getColor(android.R.color.holo_green_dark)
            else holder.itemView.context.getColor(android.R.color.holo_red_dark)
        )
        holder.ivFeatureIcon.setImageResource(getFeatureIconRes(feature))

        // 设置开关状态
        holder.switchFeatureToggle.isChecked = enabled

        // 显示调试数据（如果有）
        when (feature) {
            // This row always shows the data area, even with no entry, and falls to the default
            // text in that case.
            DebugManager.DebugFeature.MAP_TRANSFER_MODE -> {
                holder.layoutDebugData.visibility = View.VISIBLE
                // 1：仅热点，2：仅WiFi，其他：默认自适应
                val modeDesc = when (data) {
                    1 -> "仅热点导图"
                    2 -> "仅WiFi导图"
                    else -> "默认自适应 (自动降级)"
                }
                holder.tvDebugData.text = "当前配置: $modeDesc"
            }
            DebugManager.DebugFeature.AI_GUIDE_PREVIEW -> {
                holder.layoutDebugData.visibility = View.VISIBLE
                // A non-blank String from the data wins; otherwise the current DebugManager URL is
                // used. Example: disabled with a URL shows the production line, and enabled with
                // both blank also shows it.
                val url = (data as? String)?.takeIf { it.isNotBlank() }
                    ?: DebugManager.aiGuidePreviewBaseUrl
                val line = if (enabled && url.isNotBlank()) {
                    "当前: 预览 $url"
                } else {
                    "当前: 正式站"
                }
                holder.tvDebugData.text = line
            }
            else -> {
                // GONE must be set explicitly, because a recycled holder may still show the data
                // area from an earlier row.
                if (data != null) {
                    holder.layoutDebugData.visibility = View.VISIBLE
                    holder.tvDebugData.text = "调试数据: $data"
                } else {
                    holder.layoutDebugData.visibility = View.GONE
                }
            }
        }

        // 设置点击事件
        holder.itemView.setOnClickListener {
            onFeatureClick(feature)
        }
    }

    /**
     * Every constant gets a row, whether or not it appears in either map.
     */
    override fun getItemCount(): Int = DebugFeature.values().size

    /**
     * 获取功能描述
     */
    private fun getFeatureDescription(feature: DebugFeature): String {
        // This when is exhaustive with no else, so adding a DebugFeature constant will not compile
        // until it has a description here and an icon in getFeatureIconRes.
        return when (feature) {
            DebugFeature.BATTERY_DEBUG -> "监控设备电量状态，记录电量变化历史"
            DebugFeature.NETWORK_DEBUG -> "监控网络连接状态，记录网络请求日志"
            DebugFeature.BLUETOOTH_DEBUG ->
                "Release 下打开线级协议 hex 与 WatchSDK 事件全量 JSON；落盘与 Logcat 量显著增加，可能含协议敏感信息。"
            DebugFeature.UI_DEBUG -> "监控UI渲染性能，记录界面操作日志"
            DebugFeature.LOG_DEBUG ->
                "Release 下将全局日志降到 VERBOSE（含 d/v 落盘）；体积与敏感信息风险增加，用完请关。"
            DebugFeature.PERFORMANCE_DEBUG -> "监控应用性能指标，记录内存和CPU使用情况"
            DebugFeature.SENSOR_DEBUG -> "监控传感器数据，记录传感器状态变化"
            DebugFeature.CAMERA_DEBUG -> "监控相机功能，记录相机操作日志"
            DebugFeature.AUDIO_DEBUG -> "监控音频功能，记录音频播放状态"
            DebugFeature.STORAGE_DEBUG -> "监控存储空间，记录文件操作日志"
            DebugFeature.OPUS_UPLINK_RAW_DUMP ->
                "（已废弃）原 .lgop 外置落盘已移除；语音诊断请用主机日志 gadgets_host.log"
            DebugFeature.VOICE_SESSION_BLOCKING_DIALOG ->
                "开启后，AI语音对话进行中会弹出阻塞弹窗，防止误触其他界面。默认关闭。"
            DebugFeature.IMAGE_SR_ORIGINAL_BACKUP ->
                "超分前自动备份一份未处理的低清原图（文件名带 _org 后缀），方便进行效果对比"
            DebugFeature.SKIP_IMAGE_POST_PROCESSING ->
                "开启后，导入的照片不做云端降噪、本地超分和色彩调节；点大图、保存系统相册都直接使用设备原图，便于设备端画质调试"
            DebugFeature.MAP_TRANSFER_MODE -> "指定导图时所使用的连接方式：默认自适应、仅热点、仅WiFi"
            DebugFeature.OTA_TEST_MODE -> "开启后，OTA 检测升级时会在固件版本号后拼接“TEST”（如 2.2.13TEST），用于在测试环境隔离验证"
            DebugFeature.AI_GUIDE_PREVIEW -> "Debug 下将操作说明 WebView 指向 GitHub Pages 预览地址（需以 / 结尾），关闭则回正式域名"
            DebugFeature.ALWAYS_SHOW_HOME_GUIDE -> "开启后，每次进入首页均强制播放新手引导，无需反复卸载 App 即可测试引导流程"
            DebugFeature.MOCK_FOREIGN_VERSION -> "开启后，可强制模拟国外或国内版本环境（网络域名、登录组件及全局配置），设置后提示重启 App 生效"
            DebugFeature.BYPASS_LOCAL_FEATURE_DEVICE_CHECK -> "开启后，首页本地功能入口在设备未连接时也允许进入页面，用于调试同声翻译、对话翻译等本机侧流程；关闭后恢复必须连接设备的正式流程"
            DebugFeature.LIVE_AUDIO_ONLY_MODE -> "开启后，进入视频直播时不建立视频通道（画面将无内容），仅启动音频通道；用于排查双通道网络兼容性问题"
        }
    }

    /**
     * 获取功能图标资源
     */
    private fun getFeatureIconRes(feature: DebugFeature): Int {
        // Several features share one platform drawable, so the icon alone does not tell rows
        // apart.
        return when (feature) {
            DebugFeature.BATTERY_DEBUG -> android.R.drawable.ic_lock_idle_low_battery
            DebugFeature.NETWORK_DEBUG -> android.R.drawable.ic_menu_share
            DebugFeature.BLUETOOTH_DEBUG -> android.R.drawable.ic_menu_myplaces
            DebugFeature.UI_DEBUG -> android.R.drawable.ic_menu_edit
            DebugFeature.LOG_DEBUG -> android.R.drawable.ic_menu_info_details
            DebugFeature.PERFORMANCE_DEBUG -> android.R.drawable.ic_menu_manage
            DebugFeature.SENSOR_DEBUG -> android.R.drawable.ic_menu_compass
            DebugFeature.CAMERA_DEBUG -> android.R.drawable.ic_menu_camera
            DebugFeature.AUDIO_DEBUG -> android.R.drawable.ic_menu_myplaces
            DebugFeature.STORAGE_DEBUG -> android.R.drawable.ic_menu_save
            DebugFeature.OPUS_UPLINK_RAW_DUMP -> android.R.drawable.ic_btn_speak_now
            DebugFeature.VOICE_SESSION_BLOCKING_DIALOG -> android.R.drawable.ic_menu_info_details
            DebugFeature.IMAGE_SR_ORIGINAL_BACKUP,
            DebugFeature.SKIP_IMAGE_POST_PROCESSING -> android.R.drawable.ic_menu_gallery
            DebugFeature.MAP_TRANSFER_MODE -> android.R.drawable.ic_menu_directions
            DebugFeature.OTA_TEST_MODE -> android.R.drawable.ic_menu_upload
            DebugFeature.AI_GUIDE_PREVIEW -> android.R.drawable.ic_menu_view
            DebugFeature.ALWAYS_SHOW_HOME_GUIDE -> android.R.drawable.ic_menu_help
            DebugFeature.MOCK_FOREIGN_VERSION -> android.R.drawable.ic_menu_mapmode
            DebugFeature.BYPASS_LOCAL_FEATURE_DEVICE_CHECK -> android.R.drawable.ic_menu_upload
            DebugFeature.LIVE_AUDIO_ONLY_MODE -> android.R.drawable.ic_btn_speak_now
        }
    }

    /**
     * 更新调试数据
     */
    fun updateDebugData(data: Map<DebugFeature, Any>) {
        // Swaps the reference and rebinds every row through notifyDataSetChanged, with no per-item
        // diff.
        this.debugData = data
        notifyDataSetChanged()
    }

    /**
     * 更新调试状态
     */
    fun updateDebugStates(states: Map<DebugFeature, Boolean>) {
        // On rebind, each switch is reset from these states, which discards any flipped position
        // that was not written back.
        this.featureStates = states
        notifyDataSetChanged()
    }
}
