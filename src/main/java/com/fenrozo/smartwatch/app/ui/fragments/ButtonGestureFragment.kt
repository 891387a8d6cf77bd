/*
 * Shows the button gesture screen for one tab. It reads the tab index from the arguments, shows
 * the device image for that tab, and shows or hides the long-press-3s row as the view model
 * reports. initData registers the observer and asks the view model to query the device
 * configuration. initListener applies any value that is already present and makes three labels
 * toggle their marquee when tapped.
 */
package com.fenrozo.smartwatch.app.ui.fragments

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.fragment.BaseMvvmFragment
import com.fenrozo.smartwatch.app.databinding.FragmentButtonGestureBinding
import com.fenrozo.smartwatch.app.manager.BluetoothManager
import com.fenrozo.smartwatch.app.skin.SkinManager
import com.fenrozo.smartwatch.app.ui.viewmodels.ButtonGestureViewModel
import com.fenrozo.smartwatch.app.utils.ProductImageScene
import com.fenrozo.smartwatch.app.utils.ProductImageUiHelper
import com.fenrozo.smartwatch.app.utils.TextUtils

class ButtonGestureFragment : BaseMvvmFragment<FragmentButtonGestureBinding, ButtonGestureViewModel>(R.layout.fragment_button_gesture) {

    /**
     * Defaults to 1 when no argument is given. initData sets it before bindDeviceImage reads it.
     */
    private var tabIndex = 1

    companion object {
        /**
         * Stores the index under tab_index, the key that initData reads back.
         */
        fun newInstance(tabIndex: Int): ButtonGestureFragment {
            return ButtonGestureFragment().apply {
                arguments = bundleOf("tab_index" to tabIndex)
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // 获取传入的 tabIndex
        tabIndex = arguments?.getInt("tab_index", 1) ?: 1

        mViewModel.longPress3SUIVisible.observe(this) { visible ->
            setLongPress3sVisible(visible ?: true)
        }

        mViewModel.queryDeviceConfigInfo()
        bindDeviceImage()

        TextUtils.setTextWithEllipsisAndClickableMarquee(binding.complexGestureReset, getString(R.string.factory_reset))
        TextUtils.setTextWithEllipsisAndClickableMarquee(binding.complexGestureLabel, getString(R.string.complex_gesture2))
        TextUtils.setTextWithEllipsisAndClickableMarquee(binding.longPress3sText, getString(R.string.power_toggle))
    }

    override fun initListener() {
        // 初始状态
        mViewModel.longPress3SUIVisible.value?.let {
            setLongPress3sVisible(it)
        }

        binding.longPress3sText.setOnClickListener {
            TextUtils.toggleMarquee(binding.longPress3sText)
        }

        binding.complexGestureReset.setOnClickListener {
            TextUtils.toggleMarquee(binding.complexGestureReset)
        }

        binding.complexGestureLabel.setOnClickListener {
            TextUtils.toggleMarquee(binding.complexGestureLabel)
        }
    }

    /**
     * No events are handled here.
     */
    override fun onMessageEvent(event: Any?) {}

    override fun immersionBarEnabled(): Boolean = false

    private fun bindDeviceImage() {
        ProductImageUiHelper.observeSceneImage(
            viewLifecycleOwner,
            binding.deviceImage,
            ProductImageScene.GestureTab(tabIndex),
            { BluetoothManager.instance.currentDeviceMacAddress },
            SkinManager.img(R.mipmap.home_gestures_button)
        )
    }

    private fun setLongPress3sVisible(visible: Boolean) {
        binding.longPress3s.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
