/*
 * Holds the LiveData an album screen observes (grouped files, empty state, Wi-Fi dialog info, FTP
 * errors and save results) and leaves loading, export, save, share, delete and device count
 * handling to subclasses. Subclasses can use formatDateToGroupKey to label files by day.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import androidx.lifecycle.MutableLiveData
import com.fenrozo.smartwatch.app.eum.FtpException
import com.fenrozo.smartwatch.app.model.home.AlbumFile
import com.fenrozo.smartwatch.app.model.home.AlbumGroup
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

abstract class BaseAlbumViewModel : FtpViewModel() {
    val albumGroups = MutableLiveData<List<AlbumGroup>>()
    val showEmptyView = MutableLiveData<Boolean>()
    val wifiDialogInfo = MutableLiveData<WifiDialogInfo?>()
    val ftpException = MutableLiveData<FtpException?>()
    val saveToAlbumStatus = MutableLiveData<String>()
    val saveToFavorites = MutableLiveData<String?>()
    abstract fun loadLocalMedia()
    abstract fun triggerBatchExport()

    abstract fun saveFavorite(selectedFiles: List<AlbumFile>)

    abstract fun saveSelectedFilesToAlbum(selectedFiles: List<AlbumFile>)

    abstract fun shareSelectedFiles(selectedFiles: List<AlbumFile>)

    abstract fun deleteSelectedFiles(selectedFiles: List<AlbumFile>)

    abstract override fun queryDeviceFileCounts()

    abstract fun handlePhotoCountEvent(event: Any)

    abstract fun handleVideoCountEvent(event: Any)
    var devicePhotoCount: Int = 0
    var deviceVideoCount: Int = 0

    /**
     * Both the year and the day of the year are compared, so the same calendar day in another year
     * gets a dated label. Yesterday is found with Calendar.add, which moves to the last day of the
     * previous year when today is the first day of the year.
     */
    protected fun formatDateToGroupKey(timestamp: Long): String {
        val fileCal = Calendar.getInstance()
        fileCal.setTimeInMillis(timestamp)

        val todayCal = Calendar.getInstance()
        val yesterdayCal = Calendar.getInstance()
        yesterdayCal.add(Calendar.DATE, -1)

        return when {
            fileCal[Calendar.YEAR] == todayCal[Calendar.YEAR] &&
                    fileCal[Calendar.DAY_OF_YEAR] == todayCal[Calendar.DAY_OF_YEAR] -> "今天"

            fileCal[Calendar.YEAR] == yesterdayCal[Calendar.YEAR] &&
                    fileCal[Calendar.DAY_OF_YEAR] == yesterdayCal[Calendar.DAY_OF_YEAR] -> "昨天"

            else -> SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(fileCal.time)
        }
    }

    data class WifiDialogInfo(val ssid: String, val password: String)
}
