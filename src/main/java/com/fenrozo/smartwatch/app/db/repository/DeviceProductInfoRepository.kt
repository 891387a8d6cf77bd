package com.fenrozo.smartwatch.app.db.repository

import com.fenrozo.smartwatch.app.db.DBHelper
import com.fenrozo.smartwatch.app.db.dao.DeviceProductInfoDao
import com.fenrozo.smartwatch.app.db.entity.DeviceProductInfo
import com.fenrozo.smartwatch.app.logging.AppLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * 设备产品图存储库
 *
 * 使用单例模式，通过 [getInstance] 获取实例
 * 负责管理 DeviceProductInfo 表
 */
class DeviceProductInfoRepository private constructor(
    private val dao: DeviceProductInfoDao
) {
    private val mutex = Mutex()
    companion object {
        @Volatile
        private var instance: DeviceProductInfoRepository? = null

        @JvmStatic
        fun getInstance(): DeviceProductInfoRepository {
            return instance ?: synchronized(this) {
                instance ?: DeviceProductInfoRepository(DBHelper.getDatabase().deviceProductInfoDao()).also {
                    instance = it
                }
            }
        }
    }

    /**
     * 根据 mac 地址查询产品图缓存
     *
     * @param mac 设备 MAC 地址
     * @return 产品图缓存信息，不存在返回 null
     */
    suspend fun getByMac(mac: String): DeviceProductInfo? {
        // A blank MAC counts as having no record and never reaches the DAO.
        if (mac.isBlank()) return null
        return withContext(Dispatchers.IO) {
            dao.getByMac(mac)
        }
    }

    /**
     * 插入或更新产品图缓存
     *
     * @param info 产品图缓存信息
     */
    suspend fun insertOrUpdate(info: DeviceProductInfo) {
        // Unlike the save helpers, DAO errors here are not caught and reach the caller.
        withContext(Dispatchers.IO) {
            dao.insertOrUpdate(info)
        }
    }

    /**
     * 保存 BLE 端上报的产品型号（customerCode + customerModel）
     *
     * 与 [saveZipUrl] 共用同一份 DeviceProductInfo 记录：若当前 mac 没有任何记录，
     * 会先创建一条默认的空记录再回写字段。
     *
     * @param mac 设备 MAC 地址
     * @param customerCode 客户代码
     * @param customerModel 客户型号
     */
    suspend fun saveBleProductCodes(mac: String, customerCode: String, customerModel: String) {
        if (mac.isBlank()) return
        withContext(Dispatchers.IO) {
            try {
                // Reading the existing row first keeps the image URL fields written by saveZipUrl;
                // only the two code fields are replaced.
                mutex.withLock {
                    val existing = dao.getByMac(mac)
                    val target = existing ?: DeviceProductInfo(macAddress = mac)
                    target.customerCode = customerCode
                    target.customerModel = customerModel
                    dao.insertOrUpdate(target)
                }
                AppLog.d("DeviceProductInfoRepository", "保存 BLE 产品型号: mac=$mac code=$customerCode model=$customerModel")
            } catch (e: Exception) {
                AppLog.e("DeviceProductInfoRepository", "保存 BLE 产品型号失败: ${e.message}")
            }
        }
    }

    /**
     * 保存在线产品图 zip 下载地址
     *
     * 与 [saveBleProductCodes] 共用同一份 DeviceProductInfo 记录：若当前 mac 没有任何记录，
     * 会先创建一条默认的空记录再回写字段。
     *
     * @param mac 设备 MAC 地址
     * @param imageUrl 产品图 zip 下载地址
     * @param queryVersion 查询版本（可为 null）
     * @param fetchedAt 获取时间戳（毫秒）
     */
    suspend fun saveZipUrl(
        mac: String,
        imageUrl: String,
        queryVersion: String? = null,
        fetchedAt: Long = System.currentTimeMillis()
    ) {
        if (mac.isBlank()) return
        withContext(Dispatchers.IO) {
            try {
                mutex.withLock {
                    val existing = dao.getByMac(mac)
                    // This is the same merge as saveBleProductCodes, so customerCode and customerModel
                    // on an existing row survive.
                    val target = existing ?: DeviceProductInfo(macAddress = mac)
                    target.imageUrl = imageUrl
                    // A null queryVersion is written as it is and clears any earlier stored value.
                    target.queryVersion = queryVersion
                    target.fetchedAt = fetchedAt
                    dao.insertOrUpdate(target)
                }
                AppLog.d("DeviceProductInfoRepository", "保存产品图 zip URL: mac=$mac url=$imageUrl version=$queryVersion")
            } catch (e: Exception) {
                AppLog.e("DeviceProductInfoRepository", "保存产品图 URL 失败: ${e.message}")
            }
        }
    }

    /**
     * 根据 mac 地址删除产品图缓存记录
     *
     * @param mac 设备 MAC 地址
     */
    suspend fun deleteByMac(mac: String) {
        // A blank MAC deletes nothing and logs nothing.
        if (mac.isBlank()) return
        withContext(Dispatchers.IO) {
            try {
                dao.deleteByMac(mac)
                AppLog.d("DeviceProductInfoRepository", "删除产品图缓存记录: mac=$mac")
            } catch (e: Exception) {
                AppLog.e("DeviceProductInfoRepository", "删除产品图缓存记录失败: ${e.message}")
            }
        }
    }
}
