/*
 * Generic base for the app's screens. onCreate applies the current skin theme before
 * super.onCreate, sets the density, inflates the DataBinding layout and wires the shared title
 * bar. It then runs initView, initData and initListener in that order. It registers with EventBus,
 * passing BaseEvent instances to onMessageEvents. Two flows are collected in lifecycleScope: skin
 * changes, which recreate the activity, and device connection changes, which go to
 * onDeviceConnectionChanged. Messages sent to mHandler reach handleMsg. onDestroy unregisters from
 * EventBus and drops pending messages.
 */
package com.fenrozo.smartwatch.app.base.acitivity

import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.lifecycleScope
import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BaseEvent
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.imp.LogImp
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.skin.SkinManager
import com.fenrozo.smartwatch.app.utils.CommonUtils
import com.fenrozo.smartwatch.app.utils.DialogHelper
import com.fenrozo.smartwatch.app.utils.EventBusUtils
import com.gyf.immersionbar.ImmersionBar
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import me.jessyan.autosize.AutoSize
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Activity 基类：DataBinding 布局、皮肤主题、沉浸式状态栏、标题栏（include_title）、EventBus 与蓝牙状态回调。
 * 创建顺序：[initView] → [initData] → [initListener]。
 */
abstract class BaseActivity<VB : ViewDataBinding>(@LayoutRes private val layoutResId: Int) : AppCompatActivity(), LogImp {

    /**
     * Set once in onCreate. Reading it from a constructor or field initialiser throws because it
     * is lateinit.
     */
    lateinit var mBinding: VB
        protected set

    protected lateinit var mContext: Context

    /**
     * javaClass is the runtime subclass, so each screen logs under its own class name.
     */
    val TAG: String = javaClass.simpleName

    /**
     * Bound to the main looper, so handleMsg always runs on the main thread. onDestroy clears
     * pending messages so none reach a destroyed activity.
     */
    protected val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            handleMsg(msg)
        }
    }

    /** 为 false 的页面不套用皮肤主题，也不随皮肤切换重建。 */
    open val skinEnabled: Boolean = true

    /** 创建时套用的皮肤，皮肤变化时据此决定是否重建。 */
    private var appliedSkin = SkinManager.SKIN_DARK

    override fun onCreate(savedInstanceState: Bundle?) {
        // setTheme runs before super.onCreate and setContentView so the inflated views use it.
        // appliedSkin records the skin used, so the skin collector can tell a real change from the
        // current value.
        if (skinEnabled) {
            appliedSkin = SkinManager.skinId.value
            setTheme(SkinManager.currentThemeRes())
        }
        super.onCreate(savedInstanceState)
        mContext = this
        // Chooses one of two base sizes by orientation. Any orientation other than landscape,
        // including undefined, uses the portrait value.
        AutoSize.autoConvertDensity(this, if (isPortrait(resources.configuration)) 411f else 731f, true)
        mBinding = DataBindingUtil.setContentView(this, layoutResId)
        // Lets LiveData expressions in the layout observe with this activity's lifecycle.
        mBinding.lifecycleOwner = this
        // The ?. skips layouts that do not include the shared title bar.
        findViewById<View>(R.id.toolbar_back)?.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        initImmersionBar()
        initView(savedInstanceState)
        initData(savedInstanceState)
        initListener()
        // Registered after the init hooks, so no event is delivered before the views are set up.
        EventBusUtils.register(this)
        lifecycleScope.launch {
            // If skinId emits its current value on collection, that value equals appliedSkin and
            // causes no recreate. While suppressRecreate is true, changes are ignored.
            SkinManager.skinId.collect { skin ->
                if (skinEnabled && skin != appliedSkin && !SkinManager.suppressRecreate) recreate()
            }
        }
        // Both collectors run in lifecycleScope and stop when the activity is destroyed. The
        // boolean is mapped to BluetoothProfile.STATE_CONNECTED or STATE_DISCONNECTED for the
        // status argument.
        lifecycleScope.launch {
            // 当前设备连接状态（与 BaseViewModel 同源）；创建时的当前值不算变化。
            GadgetsBleManager.getCurrentDeviceConnectionFlow().drop(1).collect { isConnected ->
                onDeviceConnectionChanged(isConnected, GadgetsBleManager.getCurrentDevice()?.macAddress,
                    if (isConnected) BluetoothProfile.STATE_CONNECTED else BluetoothProfile.STATE_DISCONNECTED)
            }
        }
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy stops EventBus from delivering to a finishing
        // activity. removeCallbacksAndMessages(null) clears every pending message and runnable.
        EventBusUtils.unregister(this)
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * ORIENTATION_UNDEFINED also counts as portrait.
     */
    private fun isPortrait(config: Configuration) = config.orientation != Configuration.ORIENTATION_LANDSCAPE

    open fun initView(savedInstanceState: Bundle?) {}

    open fun initData(savedInstanceState: Bundle?) {}

    open fun initListener() {}

    /** 默认：状态栏取页面背景色，浅色皮肤时用深色图标。 */
    open fun initImmersionBar() {
        // The status bar takes the page background colour from the skin attribute. Dark icons are
        // used only when the skin is light and skinning is enabled, so unskinned pages keep light
        // icons.
        ImmersionBar.with(this)
            .keyboardEnable(true)
            .statusBarColorInt(SkinManager.resolveColor(this, R.attr.skinBgPage))
            .statusBarDarkFont(SkinManager.isLight() && skinEnabled)
            .fitsSystemWindows(true)
            .init()
    }

    /** [mHandler] 收到的消息。 */
    open fun handleMsg(msg: Message?) {}

    /** EventBus 上发送的任何事件（主线程）。 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(event: Any?) {
        // Other event types posted on EventBus are ignored here. A subclass that overrides
        // onMessageEvent must keep this check if it still wants onMessageEvents.
        if (event is BaseEvent) onMessageEvents(event)
    }

    /** 蓝牙 SDK 上报的设备事件（主线程）。 */
    open fun onMessageEvents(event: BaseEvent?) {}

    /** 设备连接状态变化（主线程）；status 为 BluetoothProfile.STATE_CONNECTED / STATE_DISCONNECTED。 */
    open fun onDeviceConnectionChanged(isConnected: Boolean, macAddress: String?, status: Int) {}

    /** 设备数据同步期间是否显示等待框。 */
    open fun shouldShowSyncWaitingDialog(): Boolean = true

    fun showWaitingDialog(message: String) {
        // Shows the dialog through DialogHelper with this activity as host. hideWaitingDialog
        // takes no activity.
        DialogHelper.showWaitingDialog(this, message)
    }

    fun hideWaitingDialog() {
        DialogHelper.hideWaitingDialog()
    }

    fun isForeignVersion(): Boolean = CommonUtils.isForeign()

    /** 标题写入标题栏（include_title 的 toolbar_title）。 */
    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        // The activity title is always set. The ?. skips updating the text view when the layout
        // has no toolbar_title.
        findViewById<TextView>(R.id.toolbar_title)?.text = title
    }

    /** 标题栏右侧文字按钮。 */
    fun setRightText(text: String, onClick: () -> Unit) {
        // Does nothing when the layout has no btn_right. Otherwise the button becomes visible with
        // the given text and click action.
        findViewById<Button>(R.id.btn_right)?.apply {
            this.text = text
            visibility = View.VISIBLE
            setOnClickListener { onClick() }
        }
    }

    /** 标题栏右侧图片按钮。 */
    fun setRightImageButton(@DrawableRes resId: Int, onClick: (View) -> Unit) {
        // Does nothing when the layout has no img_btn_right. The click lambda receives the clicked
        // view.
        findViewById<ImageButton>(R.id.img_btn_right)?.apply {
            setImageResource(resId)
            visibility = View.VISIBLE
            setOnClickListener(onClick)
        }
    }

    /**
     * The LogImp methods route through AppLog under this screen's TAG.
     */
    override fun logi(info: String) = AppLog.i(TAG, info)

    override fun logd(info: String) = AppLog.d(TAG, info)

    override fun loge(info: String) = AppLog.e(TAG, info)
}
