/*
 * Provides a base fragment that inflates a data-binding layout, runs the subclass's initData and
 * initListener, then registers with EventBus; onDestroyView undoes the registration, pending
 * timeouts and acknowledgement registrations. Timeouts go through mHandler: startTimeOut records a
 * message code in delayWhats and posts an empty delayed message, and when that message arrives
 * handleMessage runs the acknowledgement check before dropping one matching entry. The fragment
 * also switches AutoSize's design width by orientation and colours the status bar from the current
 * skin.
 */
package com.fenrozo.smartwatch.app.base.fragment

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.components.SimpleImmersionFragment
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.skin.SkinManager
import com.fenrozo.smartwatch.app.utils.EventBusUtils
import me.jessyan.autosize.AutoSize
import me.jessyan.autosize.AutoSizeConfig
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseFragment<T : ViewDataBinding>(@LayoutRes private val layoutId: Int) : SimpleImmersionFragment() {

    /**
     * Assigned in onCreateView; isBindingInitialized lets callers check before the first view is
     * created.
     */
    lateinit var binding: T
        protected set

    private var created = false
    protected var rootView: View? = null
    var TAG = javaClass.simpleName
        protected set

    protected lateinit var mContext: Context

    abstract fun initData(savedInstanceState: Bundle?)
    abstract fun initListener()

    /**
     * Keeps ackWhats free of duplicates; registering the same code twice leaves one entry.
     */
    protected fun registerAckCallback(msgWhat: Int) {
        if (ackWhats.indexOf(msgWhat) == -1) {
            ackWhats.add(msgWhat)
        }
    }

    protected fun registerAckCallback(vararg msgWhat: Int) {
        for (what in msgWhat) {
            registerAckCallback(what)
        }
    }

    /**
     * mContext is set before initData so subclasses can use it there; rootView is assigned only
     * after this returns, so findViewById must not be called from initData or initListener.
     */
    private fun initialize(savedInstanceState: Bundle?) {
        mContext = requireActivity()
        initData(savedInstanceState)
        initListener()
        created = true
        EventBusUtils.register(this)
    }

    protected fun findViewById(id: Int): View {
        return rootView!!.findViewById(id)
    }

    fun isBindingInitialized(): Boolean {
        return ::binding.isInitialized
    }

    val isCreate: Boolean
        get() = created

    protected fun localHandleMessage(msg: Message) {
        val what = msg.what
        // Only registered codes reach onAckCallback. Success is true when the "Datas" map is
        // absent or its "is_ok" is "1": {is_ok="0"} gives false, and an empty timeout message
        // gives true.
        if (ackWhats.contains(what)) {
            val datas = msg.data.getSerializable("Datas") as Map<String, String>?
            onAckCallback(what, null == datas || datas["is_ok"] != null && datas["is_ok"] == "1")
        }
    }

    fun logD(message: String) {
        AppLog.d(TAG, message)
    }

    fun logE(message: String) {
        AppLog.e(TAG, message)
    }

    fun logI(message: String) {
        AppLog.i(TAG, message)
    }

    fun logW(message: String) {
        AppLog.w(TAG, message)
    }

    fun notifyDataChange() {}
    protected fun onAckCallback(msgWhat: Int, isSuccess: Boolean) {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val isVertical = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        activity?.let {
            // Portrait and landscape pass different design widths, with true meaning the
            // conversion is based on width.
            AutoSize.autoConvertDensity(it, if (isVertical) 411f else 731f, true)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val isVertical = (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        activity?.let {
            AutoSize.autoConvertDensity(it, if (isVertical) 411f else 731f, true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(layoutInflater, layoutId, container, false)
        initialize(savedInstanceState)
        rootView = binding.root
        return rootView
    }

    override fun onDestroyView() {
        EventBusUtils.unregister(this)
        super.onDestroyView()
        created = false
        // Removing queued messages here keeps a late timeout from reaching onAckCallback after the
        // view is gone.
        stopAllTimeOut()
        ackWhats.clear()
    }

    override fun onDetach() {
        super.onDetach()
        activity?.let {
            // Restores the global design width from AutoSizeConfig once the fragment leaves its
            // activity.
            AutoSize.autoConvertDensity(it, AutoSizeConfig.getInstance().designWidthInDp.toFloat(), true)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(event: Any?) {
    }

    /**
     * Codes of pending timeouts; startTimeOut adds without checking, so one code can appear more
     * than once.
     */
    val delayWhats: MutableList<Int> = ArrayList()
    fun setData(obj: Any?) {

    }

    @JvmField
    protected val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            localHandleMessage(msg)
            delayWhats.let {
                if (it.contains(msg.what)) {
                    // Removes a single occurrence of the code, not every entry with that value.
                    it.remove(msg.what)
                }
            }
        }
    }
    private val ackWhats: MutableList<Int> = ArrayList()

    /**
     * Example: startTimeOut(5, 3000) adds 5 to delayWhats and delivers message 5 after three
     * seconds unless stopTimeOut(5) runs first.
     */
    protected fun startTimeOut(what: Int, time: Long) {
        delayWhats.let {
            it.add(what)
            mHandler.sendEmptyMessageDelayed(what, time)
        }
    }

    protected fun stopAllTimeOut() {
        delayWhats.let {
            if (!it.isEmpty()) {
                // iterate over a copy, stopTimeOut removes from the list
                for (what in it.toList()) {
                    stopTimeOut(what)
                }
            }
        }
    }

    protected fun stopTimeOut(what: Int) {
        delayWhats.let {
            it.remove(what)
            // Removes every queued message with this code from the handler.
            mHandler.removeMessages(what)
        }
    }

    protected fun unRegisterAckCallback(msgWhat: Int) {
        if (ackWhats.contains(msgWhat)) {
            ackWhats.remove(msgWhat)
        }
    }

    override fun initImmersionBar() {
        // Status bar colour comes from the skin's page background attribute, and dark icons are
        // used when the skin is light.
        ImmersionBar
                .with(this)
                .keyboardEnable(true)
                .statusBarColorInt(SkinManager.resolveColor(requireActivity(), R.attr.skinBgPage))
                .statusBarDarkFont(SkinManager.isLight())
                .fitsSystemWindows(true)
                .init()
    }
}
