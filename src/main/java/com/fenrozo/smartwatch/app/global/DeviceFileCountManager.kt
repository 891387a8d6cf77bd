/*
 * Holds the photo, video and audio counts as LiveData and derives their sum in totalCount. Writers
 * post new counts from any thread. Each delivered change runs updateTotalCount on the main thread,
 * which adds up all three stored values and treats null as 0. The plain getters read the stored
 * values directly, so right after a post they can still return the old numbers.
 */
package com.fenrozo.smartwatch.app.global

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

/**
 * 设备文件数量管理器
 * 管理照片、视频、录音等文件数量
 */
class DeviceFileCountManager {
    private val photoCountSource: MutableLiveData<Int?> = MutableLiveData<Int?>()
    val photoCount: LiveData<Int?> = photoCountSource

    private val videoCountSource: MutableLiveData<Int?> = MutableLiveData<Int?>()
    val videoCount: LiveData<Int?> = videoCountSource

    private val audioCountSource: MutableLiveData<Int?> = MutableLiveData<Int?>()
    val audioCount: LiveData<Int?> = audioCountSource

    // 总数计算（派生状态）
    val totalCount: MediatorLiveData<Int?> = MediatorLiveData<Int?>()

    /**
     * The mediator listens to these sources only while totalCount has an active observer; without
     * one, totalCount is not recomputed.
     */
    init {
        // 总数依赖于各个类型的数量
        totalCount.addSource(photoCount) { this.onPhotoCountChanged(it) }
        totalCount.addSource(videoCount) { this.onVideoCountChanged(it) }
        totalCount.addSource(audioCount) { this.onAudioCountChanged(it) }
    }

    // 数量变化时更新总数
    private fun onPhotoCountChanged(photoCount: Int?) = this.updateTotalCount()

    private fun onVideoCountChanged(videoCount: Int?) = this.updateTotalCount()

    private fun onAudioCountChanged(audioCount: Int?) = this.updateTotalCount()


    // 更新总数
    private fun updateTotalCount() {
        // For example, photo 3, video never set and audio 2 give 3 + 0 + 2 = 5.
        val photo = this.photoCountSource.getValue() ?: 0
        val video = this.videoCountSource.getValue() ?: 0
        val audio = this.audioCountSource.getValue() ?: 0

        totalCount.postValue(photo + video + audio)
    }

    // ==================== 更新方法 ====================
    fun updateAudioCount(count: Int) = this.audioCountSource.postValue(count)

    fun updatePhotoCount(count: Int) = this.photoCountSource.postValue(count)

    fun updateVideoCount(count: Int) = this.videoCountSource.postValue(count)

    /**
     * Each of the three posts reaches its observers separately, so totalCount can be recomputed
     * once per count.
     */
    fun updateAllCounts(photoCount: Int, videoCount: Int, audioCount: Int) {
        this.photoCountSource.postValue(photoCount)
        this.videoCountSource.postValue(videoCount)
        this.audioCountSource.postValue(audioCount)
        // totalCount 会自动更新
    }

    fun clearAll() {
        this.photoCountSource.postValue(0)
        this.videoCountSource.postValue(0)
        this.audioCountSource.postValue(0)
        // totalCount 会自动更新为 0
    }

    // ==================== 获取当前值 ====================
    fun getVideoCount(): Int = this.videoCountSource.value ?: 0

    fun getPhotoCount(): Int = this.photoCountSource.value ?: 0

    /**
     * Sums the stored values directly rather than reading totalCount, so it works even when
     * totalCount has no observer.
     */
    fun getTotalCount(): Int = getPhotoCount() + getVideoCount() + getAudioCount()

    fun getAudioCount(): Int = this.audioCountSource.value ?: 0
}
