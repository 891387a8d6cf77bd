/*
 * Lists BLE scan results and lets the user start or stop scanning, connect to a tapped device, or
 * send a test write. Results flow from the view model's scanResults LiveData into the lazily
 * created adapter. A tap stops scanning before calling GadgetsBleManager.connectDevice, and
 * scanning is also stopped in onDestroy.
 */
package com.fenrozo.smartwatch.app.ui.activities.scan

import android.os.Bundle
import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseMvvmActivity
import com.fenrozo.smartwatch.app.databinding.ActivityBluetoothScanBinding
import com.fenrozo.smartwatch.app.ui.adapter.BluetoothDeviceAdapter
import com.fenrozo.smartwatch.app.ui.viewmodels.BluetoothScanViewModel

class BluetoothScanActivity :
    BaseMvvmActivity<ActivityBluetoothScanBinding, BluetoothScanViewModel>(R.layout.activity_bluetooth_scan) {
    private val adapter by lazy {
        BluetoothDeviceAdapter(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        mBinding.lvDevices.adapter = adapter

        // The activity is the lifecycle owner, so updates arrive only while it is active.
        // toMutableList hands the adapter a new list instance on every emission.
        mViewModel.scanResults.observe(this) { devices ->
            adapter.submitList(devices.toMutableList())
        }

    }

    override fun initListener() {
        super.initListener()
        mBinding.btnStartScan.setOnClickListener {
            mViewModel.startScan()
        }
        mBinding.btnStopScan.setOnClickListener {
            mViewModel.stopScan()
        }
        adapter.onItemClick = { item ->
            mViewModel.stopScan()
            GadgetsBleManager.connectDevice(item.device)
        }
        mBinding.btnTestCommand.setOnClickListener {

            // A 1000-byte zero-filled payload. The callback logs the returned command key and
            // shows a success or failure toast based on the Boolean flag.
            val command = ByteArray(1000)
            mViewModel.writeData(command, description = "模拟大数据发送测试") { commandSuccess, commandKey ->
                mViewModel.logD("writeDataToBleWarn: $commandKey")
                if (commandSuccess) {
                    ToastUtils.showShort(getString(R.string.setting_success))
                } else {
                    ToastUtils.showShort(getString(R.string.setting_failed))
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.stopScan()
    }


}
