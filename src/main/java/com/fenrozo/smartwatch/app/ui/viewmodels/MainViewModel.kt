/*
 * Main-screen state holder that delegates binding and paging work to the shared MainRepository and
 * republishes its LiveData for the UI. It adds two flags of its own: one marks initialization
 * done, the other asks HomeFragment to refresh. Construction checks binding status at once, while
 * observeDeviceBindingChanges must be called to react to later binding changes, each of which
 * raises the refresh flag until the UI calls resetHomeFragmentUpdateFlag.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.fenrozo.smartwatch.app.base.viewmodel.BaseViewModel
import com.fenrozo.smartwatch.app.ui.repositories.MainRepository

import kotlinx.coroutines.launch

/**
 * 主页面ViewModel
 */
class MainViewModel : BaseViewModel() {

    private val repository = MainRepository.getInstance()

    // 直接从仓库获取的数据
    val isDeviceBound = repository.isDeviceBound()
    val currentPagePosition = repository.currentPagePosition
    val pageChangeEvent = repository.pageChangeEvent
    val deviceBindingEvent = repository.deviceBindingEvent

    // HomeFragment更新标志LiveData
    private val _shouldUpdateHomeFragment = MutableLiveData<Boolean>()
    val shouldUpdateHomeFragment: LiveData<Boolean> = _shouldUpdateHomeFragment

    // 初始化状态LiveData
    private val _isInitialized = MutableLiveData<Boolean>()
    val isInitialized: LiveData<Boolean> = _isInitialized

    /**
     * The value is false only briefly, because checkDeviceBindingStatus sets it to true before
     * construction finishes, so observers attached afterwards first see true.
     */
    init {
        // 初始状态设为未初始化
        _isInitialized.value = false

        // 使用MainRepository检查设备绑定状态
        checkDeviceBindingStatus()
    }

    /**
     * 检查设备绑定状态
     */
    fun checkDeviceBindingStatus() {
        repository.checkDeviceBindingStatus()
        // 设置为初始化完成
        _isInitialized.value = true
    }

    /**
     * 观察设备绑定状态变化
     */
    fun observeDeviceBindingChanges() {
        // Collection starts only when this is called and is cancelled with the ViewModel;
        // viewModelScope runs on the main dispatcher, so the handlers may set LiveData values
        // directly. Each call starts another collector.
        viewModelScope.launch {
            repository.getDeviceBindingFlow().collect { isBound ->
                if (isBound) {
                    handleDeviceBound()
                } else {
                    handleDeviceUnbound()
                }
            }
        }
    }

    /**
     * 处理设备绑定成功
     */
    fun handleDeviceBound() {
        repository.handleDeviceBound()
        // Stays true until resetHomeFragmentUpdateFlag clears it.
        _shouldUpdateHomeFragment.value = true
    }

    /**
     * 处理设备解绑
     */
    fun handleDeviceUnbound() {
        repository.handleDeviceUnbound()
        _shouldUpdateHomeFragment.value = true
    }

    /**
     * 获取当前页面索引
     */
    fun getCurrentPagePosition(): Int {
        return repository.getCurrentPagePosition()
    }
    
    /**
     * 重置HomeFragment更新标志
     */
    fun resetHomeFragmentUpdateFlag() {
        _shouldUpdateHomeFragment.value = false
    }

    /**
     * 设置设备绑定状态
     */
    fun setDeviceBindingStatus(isBound: Boolean) {
        repository.setDeviceBindingStatus(isBound)
        // 设置为初始化完成
        _isInitialized.value = true
    }

    /**
     * 判断是否需要更新HomeFragment
     */
    fun shouldUpdateHomeFragment(): Boolean {
        // This reads the repository and does not read the shouldUpdateHomeFragment LiveData flag
        // of the same name.
        return repository.shouldUpdateHomeFragment()
    }

    /**
     * 切换到指定页面
     */
    fun switchToPage(position: Int) {
        repository.switchToPage(position)
    }
}
