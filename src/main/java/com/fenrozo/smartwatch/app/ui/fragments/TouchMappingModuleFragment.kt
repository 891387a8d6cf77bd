/*
 * Shows the gesture list for one touch input module as a single tab. newInstance stores input_id
 * and tab_index in the arguments, and initData copies them into the ViewModel, starts the device
 * image observation, hides the static and empty views, then attaches the adapter. initListener
 * renders each listState emission. onResume asks the ViewModel to reload, and touch mapping events
 * are forwarded to it, so the list changes only through listState. A Ready state builds rows from
 * its module and appends a footer hint when one resolves.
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
import com.fenrozo.smartwatch.app.manager.BluetoothManager
import com.fenrozo.smartwatch.app.ui.activities.home.VolumeAdjustmentActivity
import com.fenrozo.smartwatch.app.ui.adapters.TouchMappingGestureAdapter
import com.fenrozo.smartwatch.app.ui.touchmapping.TouchMappingLabels
import com.fenrozo.smartwatch.app.ui.touchmapping.withFooterHint
import com.fenrozo.smartwatch.app.ui.viewmodels.TouchMappingModuleListState
import com.fenrozo.smartwatch.app.ui.viewmodels.TouchMappingModuleViewModel
import com.fenrozo.smartwatch.app.utils.ProductImageScene
import com.fenrozo.smartwatch.app.utils.ProductImageUiHelper

/**
 * 单个 touch 模块 tab。
 *
 * 每个模块独立 ViewModel（TouchMappingModuleViewModel），
 * 按 input_id 加载该模块的动态手势列表。
 */
class TouchMappingModuleFragment :
    BaseMvvmFragment<FragmentTouchpadGestureBinding, TouchMappingModuleViewModel>(
        R.layout.fragment_touchpad_gesture
    ) {

    companion object {
        /**
         * Values go into the arguments bundle rather than constructor fields because Android
         * rebuilds fragments with the no-arg constructor and restores only the arguments.
         */
        fun newInstance(inputId: Int, tabIndex: Int) = TouchMappingModuleFragment().apply {
            arguments = bundleOf(
                "input_id" to inputId,
                "tab_index" to tabIndex
            )
        }
    }

    private lateinit var dynamicAdapter: TouchMappingGestureAdapter
    private var tabIndex: Int = 0

    override fun immersionBarEnabled() = false

    override fun initData(savedInstanceState: Bundle?) {
        // requireArguments throws if the fragment was not created with its arguments set, and
        // getInt yields 0 if input_id is absent.
        val inputId = requireArguments().getInt("input_id")
        tabIndex = requireArguments().getInt("tab_index", 0)
        mViewModel.moduleInputId = inputId
        mViewModel.moduleIndex = tabIndex

        // Must run after tabIndex is assigned, because observeDeviceImage builds its scene from
        // the field and would otherwise use tab 0.
        observeDeviceImage(inputId)

        // 默认隐藏静态内容和空状态，等待 ViewModel 加载
        binding.staticGestureContent.visibility = View.GONE
        // renderState never touches staticGestureContent, so this is the only place it is hidden
        // for this tab.
        binding.tvTouchMappingEmpty.visibility = View.GONE

        // 设置适配器
        setupRecyclerView()
    }

    override fun initListener() {
        // 只订阅该模块自己的 LiveData
        mViewModel.listState.observe(viewLifecycleOwner) { state ->
            renderState(state)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, including after returning from VolumeAdjustmentActivity; the
        // result arrives through listState and renderState.
        mViewModel.loadFromRepository()
    }

    /**
     * Only AIGlassesTouchMappingEvent messages are handled; any other message, including null, is
     * ignored.
     */
    override fun onMessageEvent(message: Any?) {
        if (message is AIGlassesTouchMappingEvent) {
            onTouchMappingEvent(message)
        }
    }

    /**
     * 把 touch mapping 事件交给 ViewModel 处理。
     */
    fun onTouchMappingEvent(event: AIGlassesTouchMappingEvent) {
        mViewModel.onTouchMappingEvent(event)
    }

    private fun setupRecyclerView() {
        // The lambda is the adapter's callback, and here it only opens volume settings.
        dynamicAdapter = TouchMappingGestureAdapter {
            openVolumeSettings()
        }
        binding.rvDynamicGestures.layoutManager = LinearLayoutManager(requireContext())
        binding.rvDynamicGestures.adapter = dynamicAdapter
    }

    private fun renderState(state: TouchMappingModuleListState) {
        when (state) {
            // Loading hides both the list and the empty text, leaving the device image as the
            // visible content.
            TouchMappingModuleListState.Loading -> {
                binding.rvDynamicGestures.visibility = View.GONE
                binding.tvTouchMappingEmpty.visibility = View.GONE
            }

            TouchMappingModuleListState.Empty -> {
                binding.rvDynamicGestures.visibility = View.GONE
                binding.tvTouchMappingEmpty.visibility = View.VISIBLE
            }

            is TouchMappingModuleListState.Ready -> {
                binding.rvDynamicGestures.visibility = View.VISIBLE
                binding.tvTouchMappingEmpty.visibility = View.GONE
                val items = mViewModel.buildListItems(requireContext(), state.module)
                // 模块级提示追加到列表尾部
                val hintRes = TouchMappingLabels.resolveFooterHintRes(state.module)
                // When resolveFooterHintRes returns null the built items are submitted unchanged;
                // otherwise the string resource is resolved and appended as a trailing hint row.
                val finalItems = hintRes?.let { items.withFooterHint(getString(it)) } ?: items
                dynamicAdapter.submitList(finalItems)
            }
        }
    }

    private fun observeDeviceImage(inputId: Int) {
        // The scene key comes from tabIndex, while the placeholder image is chosen by inputId
        // through TouchMappingLabels.
        ProductImageUiHelper.observeSceneImage(
            owner = viewLifecycleOwner,
            imageView = binding.deviceImage,
            scene = ProductImageScene.GestureTab(tabIndex),
            macProvider = { BluetoothManager.getInstance().getCurrentDeviceMacAddress() },
            placeholder = TouchMappingLabels.inputIdHeroImageRes(inputId)
        )
    }

    private fun openVolumeSettings() {
        ActivityUtils.startActivity(VolumeAdjustmentActivity::class.java)
    }
}
