/*
 * Shows up to two swipe behaviours loaded by the view model as radio buttons and sends the chosen
 * one to the watch as a volume control mode. initData registers the observers before asking the
 * view model to load, so the first emitted options and selection are not missed. The `options`
 * list drives visibility and labels, and `selectedIndex` drives which button is checked. User
 * checks flow back through `selectOption`. The confirm button needs a connected device, and a
 * reconnect triggers a fresh query of the current mode.
 */
package com.fenrozo.smartwatch.app.ui.activities.home

import android.os.Bundle
import android.view.KeyEvent
import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseMvvmActivity
import com.fenrozo.smartwatch.app.databinding.ActivityVolumeAdjustmentBinding
import com.fenrozo.smartwatch.app.ui.viewmodels.VolumeAdjustmentViewModel
import com.fenrozo.smartwatch.app.utils.MySPUtils

class VolumeAdjustmentActivity: BaseMvvmActivity<ActivityVolumeAdjustmentBinding, VolumeAdjustmentViewModel>(R.layout.activity_volume_adjustment) {

    /**
     * Tracks the checked button for the confirm handler; it is updated both when the view model
     * selects and when the user taps.
     */
    private var selectedRadioId = R.id.rb_modify_volume

    private fun observeViewModel() {
        mViewModel.options.observe(this) { options ->
            if (options.isEmpty()) {
                mBinding.cardVolumeAdjustment.visibility = android.view.View.GONE
                mBinding.tvSwipeEmpty.visibility = android.view.View.VISIBLE
                return@observe
            }
            mBinding.cardVolumeAdjustment.visibility = android.view.View.VISIBLE
            mBinding.tvSwipeEmpty.visibility = android.view.View.GONE

            options.getOrNull(0)?.let { mBinding.rbModifyVolume.text = it.behaviorSummary }
            // A single option hides the second button, so only the first can be chosen.
            if (options.size > 1) {
                mBinding.rbSongSwitching.visibility = android.view.View.VISIBLE
                mBinding.rbSongSwitching.text = options[1].behaviorSummary
            } else {
                mBinding.rbSongSwitching.visibility = android.view.View.GONE
            }
        }

        mViewModel.selectedIndex.observe(this) { index ->
            val targetId = if (index == 0) {
                R.id.rb_modify_volume
            } else {
                R.id.rb_song_switching
            }
            checkRadio(targetId)
        }
    }

    private fun checkRadio(radioId: Int) {
        selectedRadioId = radioId
        // RadioGroup.check fires the checked-change listener from initListener when the id
        // changes, so the index is also reported back through selectOption.
        mBinding.rgVolume.check(radioId)
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        observeViewModel()
        mViewModel.loadPageData()
    }

    override fun initListener() {
        super.initListener()
        mBinding.rgVolume.setOnCheckedChangeListener { _, checkedId ->
            selectedRadioId = checkedId
            mViewModel.selectOption(
                if (checkedId == R.id.rb_modify_volume) {
                    0
                } else {
                    1
                }
            )
        }
        mBinding.swipeConfirm.setOnClickListener {
            // Connection is checked against the stored device MAC before anything is sent.
            val isConnected = GadgetsBleManager.isDeviceConnected(MySPUtils.getDeviceMac())
            if (!isConnected) {
                ToastUtils.showShort(getString(R.string.please_connect_device))
                return@setOnClickListener
            }
            val index = if (selectedRadioId == R.id.rb_modify_volume) 0 else 1
            // Falls back to the radio index when options are not loaded or have no entry at that
            // index; for example, index 1 with only one option gives legacyMode 1.
            val legacyMode = mViewModel.options.value?.getOrNull(index)?.legacyMode ?: index
            // Any non-zero legacyMode is sent as 1, so only 0 and 1 reach the device; the screen
            // closes only on success.
            mViewModel.setVolumeControlMode(if (legacyMode == 0) 0 else 1) { result, message ->
                if (result) {
                    ToastUtils.showShort(getString(R.string.set_volume_control_mode_success))
                    finish()
                } else {
                    com.fenrozo.smartwatch.app.logging.AppLog.i(TAG, "setVolumeControlMode failed, errorMessage: $message")
                    ToastUtils.showShort(getString(R.string.set_volume_control_mode_failed))
                }
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        setTitle(getString(R.string.swipe_back_and_forth))

    }
    override fun onDeviceConnectionChanged(isConnected: Boolean, macAddress: String?, status: Int) {
        super.onDeviceConnectionChanged(isConnected, macAddress, status)
        // Re-queries the device's mode after reconnecting so the selection reflects what the watch
        // holds.
        if (isConnected) {
            mViewModel.queryVolumeControlMode()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back closes the screen directly and consumes the event; other keys are reported as not
        // handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
       return false
    }

}
