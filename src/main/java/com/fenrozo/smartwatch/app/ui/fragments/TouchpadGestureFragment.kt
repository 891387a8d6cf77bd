/*
 * Renders the touchpad gesture page from TouchpadGestureViewModel.gesturePageState, which can be
 * Loading, StaticFallback, Empty or DynamicTree. initData reads tab_index, wires the adapter, sets
 * the swipe label and starts the device image observation. initListener binds the volume-slide
 * click and the state observer, and onResume refreshes the label and reloads the data. Touch
 * mapping events reach the ViewModel through onMessageEvent or the EventBus @Subscribe method.
 * DynamicTree shows a list ending with the touchpad module's footer hint, and StaticFallback shows
 * fixed content whose swipe label follows the global volume control setting.
 */
package com.fenrozo.smartwatch.app.ui.fragments

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesTouchMappingEvent
import com.blankj.utilcode.util.ActivityUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.fragment.BaseMvvmFragment
import com.fenrozo.smartwatch.app.databinding.FragmentTouchpadGestureBinding
import com.fenrozo.smartwatch.app.global.GlobalStateManager
import com.fenrozo.smartwatch.app.manager.BluetoothManager
import com.fenrozo.smartwatch.app.skin.SkinManager
import com.fenrozo.smartwatch.app.ui.activities.home.VolumeAdjustmentActivity
import com.fenrozo.smartwatch.app.ui.adapters.TouchMappingGestureAdapter
import com.fenrozo.smartwatch.app.ui.touchmapping.TouchMappingLabels
import com.fenrozo.smartwatch.app.ui.touchmapping.withFooterHint
import com.fenrozo.smartwatch.app.ui.viewmodels.GesturePageState
import com.fenrozo.smartwatch.app.ui.viewmodels.TouchpadGestureViewModel
import com.fenrozo.smartwatch.app.utils.ProductImageScene
import com.fenrozo.smartwatch.app.utils.ProductImageUiHelper
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** 触摸手势 fragment —— 根据 [TouchpadGestureViewModel.gesturePageState] 渲染静态或动态内容 */
class TouchpadGestureFragment :
    BaseMvvmFragment<FragmentTouchpadGestureBinding, TouchpadGestureViewModel>(
        R.layout.fragment_touchpad_gesture
    ) {

    companion object {
        fun newInstance(tabIndex: Int): TouchpadGestureFragment {
            return TouchpadGestureFragment().apply {
                // Only tab_index is stored, because this fragment needs no input_id.
                arguments = bundleOf("tab_index" to tabIndex)
            }
        }
    }

    private lateinit var dynamicAdapter: TouchMappingGestureAdapter
    private var tabIndex: Int = 0

    override fun immersionBarEnabled() = false

    override fun initData(savedInstanceState: Bundle?) {
        // Tolerates missing arguments: both a null bundle and an absent key give tab 0.
        tabIndex = arguments?.getInt("tab_index", 0) ?: 0
        setupRecyclerView()

        // Sets the swipe label before the first state arrives, so the static content is correct if
        // StaticFallback is rendered.
        updateSwipeText()

        // 按 arguments 传入的 tab 订阅设备图
        observeDeviceImage()
    }

    override fun initListener() {
        // Tapping the static volume-slide row opens the same screen as the dynamic adapter's
        // callback.
        binding.slideVolumeControl.setOnClickListener { openVolumeSettings() }

        mViewModel.gesturePageState.observe(viewLifecycleOwner) { state -> renderState(state) }
    }

    override fun onResume() {
        super.onResume()
        // The label is recomputed before reloading because the global volume control method may
        // have changed while another screen was open.
        updateSwipeText()
        mViewModel.loadFromRepository()
    }

    override fun onMessageEvent(message: Any?) {
        if (message is AIGlassesTouchMappingEvent) {
            onTouchMappingEvent(message)
        }
    }

    /** 把 touch mapping 事件交给 ViewModel 处理 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTouchMappingEvent(event: AIGlassesTouchMappingEvent) {
        mViewModel.onTouchMappingEvent(event)
    }

    private fun setupRecyclerView() {
        dynamicAdapter = TouchMappingGestureAdapter {
            openVolumeSettings()
        }
        binding.rvDynamicGestures.layoutManager = LinearLayoutManager(requireContext())
        binding.rvDynamicGestures.adapter = dynamicAdapter
    }

    private fun renderState(state: GesturePageState) {
        when (state) {
            GesturePageState.Loading -> {
                // Loading hides all three content areas.
                binding.staticGestureContent.visibility = View.GONE
                binding.rvDynamicGestures.visibility = View.GONE
                binding.tvTouchMappingEmpty.visibility = View.GONE
            }

            GesturePageState.StaticFallback -> {
                binding.staticGestureContent.visibility = View.VISIBLE
                binding.rvDynamicGestures.visibility = View.GONE
                binding.tvTouchMappingEmpty.visibility = View.GONE
                // Refreshes the label whenever the static content becomes visible, so it reflects
                // the current global setting.
                updateSwipeText()
            }

            GesturePageState.Empty -> {
                // 没有 touchpad 配置时显示空状态提示
                binding.staticGestureContent.visibility = View.GONE
                binding.rvDynamicGestures.visibility = View.GONE
                binding.tvTouchMappingEmpty.visibility = View.VISIBLE
            }

            is GesturePageState.DynamicTree -> {
                binding.staticGestureContent.visibility = View.GONE
                binding.rvDynamicGestures.visibility = View.VISIBLE
                binding.tvTouchMappingEmpty.visibility = View.GONE
                val items = mViewModel.buildListItems(requireContext(), state.tree)
                // touchpad 整模块级提示追加到列表尾部
                val touchpadModule = TouchMappingLabels.findTouchpadModule(state.tree)
                val hintRes = touchpadModule?.let {
                    TouchMappingLabels.resolveFooterHintRes(it)
                }
                val finalItems = hintRes?.let { items.withFooterHint(getString(it)) } ?: items
                dynamicAdapter.submitList(finalItems)
            }
        }
    }

    private fun updateSwipeText() {
        val globalState = GlobalStateManager.getInstance()
        // A status of 0 shows volume_control, and any other value shows switch_song.
        binding.swipeText.text = if (globalState.getVolumeControlMethodStatus() == 0) getString(R.string.volume_control) else getString(R.string.switch_song)
    }

    private fun openVolumeSettings() {
        ActivityUtils.startActivity(VolumeAdjustmentActivity::class.java)
    }

    /**
     * 订阅手势 Hero 图。
     *
     * tabIndex 由 arguments 注入。
     */
    private fun observeDeviceImage() {
        // Unlike the per-input placeholder in TouchMappingModuleFragment, this placeholder is a
        // fixed skinned image; the scene uses tabIndex, which initData assigns before calling this
        // method.
        ProductImageUiHelper.observeSceneImage(
            owner = viewLifecycleOwner,
            imageView = binding.deviceImage,
            scene = ProductImageScene.GestureTab(tabIndex),
            macProvider = { BluetoothManager.getInstance().getCurrentDeviceMacAddress() },
            placeholder = SkinManager.img(R.mipmap.home_gestures_touch)
        )
    }
}
