/*
 * Checks the repository singletons of the app's database. Values are written through a repository
 * and read back either through the repository or directly through DBHelper's DAO. MACs carry a
 * System.nanoTime() suffix where rows left from other tests or runs could match. Fixed MACs are
 * used where case handling or the migration is under test. The last test seeds SPManager values
 * and calls DatabaseManager.init to drive the move of per-device settings into the database.
 */
package com.fenrozo.smartwatch.app.db

import com.fenrozo.smartwatch.app.db.repository.AiGlassesDeviceConfigRepository
import com.fenrozo.smartwatch.app.db.repository.AiVoiceChatRepository
import com.fenrozo.smartwatch.app.db.repository.DialogTranslationRepository
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanWifiInfo
import com.fenrozo.smartwatch.app.db.repository.AIGlassesWanWifiListInfoRepository
import com.fenrozo.smartwatch.app.db.repository.NetworkConnectionInfoRepository
import androidx.test.core.app.ApplicationProvider
import com.fenrozo.smartwatch.app.sp.SPKeyHelper
import com.fenrozo.smartwatch.app.sp.SPManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataStoreTest {
    @Test
    fun deviceConfigIsKeptPerMacAndSurvivesTheCache() = runBlocking {
        val repo = AiGlassesDeviceConfigRepository.getInstance()
        // The lower-case write here and the upper-case write below must land on one row, which is
        // then read by the upper-case MAC; both quality and resolution are found there.
        repo.setDeviceQuality("aa:bb:cc:dd:ee:ff", 2)
        repo.setDeviceResolution("AA:BB:CC:DD:EE:FF", 1920, 1080)
        val row = DBHelper.getDatabase().aiGlassesDeviceConfigDao().getByMac("AA:BB:CC:DD:EE:FF")!!
        assertEquals(2, row.quality)
        assertEquals(1920, row.resolutionWidth)
        // A MAC with no row yields a video duration of 30 from the repository.
        assertEquals(30, repo.getDeviceVideoDuration("11:22:33:44:55:66"))
    }

    @Test
    fun chatHistoryIsListedPerMacInOrder() = runBlocking {
        val repo = AiVoiceChatRepository.getInstance()
        // The unique MAC keeps this history empty at the start, so the list holds exactly the two
        // messages.
        val mac = "CHAT-${System.nanoTime()}"
        repo.appendUserUtterance(mac, "hello")
        repo.appendAssistantReply(mac, "hi there")
        // "$mac-2" is a different MAC, so "other" must not appear in the list for mac.
        repo.appendUserUtterance("$mac-2", "other")
        // first() takes the flow's current emission and stops collecting.
        val list = repo.observeByMac(mac).first()
        assertEquals(listOf("hello", "hi there"), list.map { it.content })
        val t = DialogTranslationRepository.getInstance()
        val tag = System.nanoTime().toString()
        // The original text is passed with surrounding spaces; the assertion below expects it
        // stored trimmed.
        val id = t.insertRecord(" 你好$tag ", "hello", true)
        assertTrue(id > 0)
        assertEquals("你好$tag", t.getAllRecords().single { it.id == id }.originalText)
    }

    @Test
    fun wifiEntriesTheGlassesReportAreKeptPerMac() = runBlocking {
        val mac = "WIFI-${System.nanoTime()}"
        val wan = AIGlassesWanWifiListInfoRepository.getInstance()
        wan.handleWanWifiListEventSync(listOf(AIGlassesWanWifiInfo(1, "Home", "pw1"), AIGlassesWanWifiInfo(2, "Office", "pw2")), mac)
        // The second report for the same MAC replaces the first list rather than merging with it,
        // so only "Cafe" remains.
        wan.handleWanWifiListEventSync(listOf(AIGlassesWanWifiInfo(1, "Cafe", "pw3")), mac)
        wan.updateLastConnectedSsid(mac, "Cafe")
        assertEquals(listOf("Cafe"), wan.getWifiListByMacAddress(mac)!!.map { it.name })
        assertEquals("Cafe", wan.getLastConnectedSsid(mac))
        val lan = NetworkConnectionInfoRepository.getInstance()
        lan.saveNetworkInfoSync(mac, "Home", "secret")
        // The second save for the same MAC overwrites that MAC's entry, so it is no longer found
        // under "Home".
        lan.saveNetworkInfoSync(mac, "Office", "secret2")
        assertEquals("Office", lan.getByMacAddress(mac)!!.networkName)
        assertTrue(lan.getByNetworkName("Home").none { it.macAddress == mac })
    }

    @Test
    fun startupMovesOldPerDeviceSettingsIntoTheDatabaseOnce() = runBlocking {
        val mac = "12:34:56:78:9A:BC"
        // Clearing the flag makes init run the migration even if an earlier init already set it.
        SPManager.putBoolean("device_config_sp_migrated_v1", false)
        SPManager.putInt(SPKeyHelper.getDeviceKey("ai_glasses_quality", mac), 3)
        SPManager.putInt(SPKeyHelper.getDeviceKey("ai_glasses_video_duration", mac), 60)
        // init copies the two SP values into the database row and removes the SP key, as the
        // checks below require.
        DatabaseManager.getInstance().init(ApplicationProvider.getApplicationContext())
        val row = DBHelper.getDatabase().aiGlassesDeviceConfigDao().getByMac(mac)!!
        assertEquals(3, row.quality)
        assertEquals(60, row.videoDuration)
        assertEquals(false, SPManager.contains(SPKeyHelper.getDeviceKey("ai_glasses_quality", mac)))
        // After migration the repository returns the migrated 60, not its default.
        assertEquals(60, AiGlassesDeviceConfigRepository.getInstance().getDeviceVideoDuration(mac))
    }
}
