package com.fenrozo.smartwatch.app.db

import com.fenrozo.smartwatch.app.db.repository.AiGlassesDeviceConfigRepository
import com.fenrozo.smartwatch.app.db.repository.AiVoiceChatRepository
import com.fenrozo.smartwatch.app.db.repository.DialogTranslationRepository
import com.fenrozo.smartwatch.app.db.repository.DeviceStatusRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(application = android.app.Application::class)
class DataStoreTest {
    @Test
    fun deviceConfigIsKeptPerMacAndSurvivesTheCache() = runBlocking {
        val repo = AiGlassesDeviceConfigRepository.getInstance()
        repo.setDeviceQuality("aa:bb:cc:dd:ee:ff", 2)
        repo.setDeviceResolution("AA:BB:CC:DD:EE:FF", 1920, 1080)
        val row = DBHelper.getDatabase().aiGlassesDeviceConfigDao().getByMac("AA:BB:CC:DD:EE:FF")!!
        assertEquals(2, row.quality)
        assertEquals(1920, row.resolutionWidth)
        assertEquals(30, repo.getDeviceVideoDuration("11:22:33:44:55:66"))
    }

    @Test
    fun chatHistoryIsListedPerMacInOrder() = runBlocking {
        val repo = AiVoiceChatRepository.getInstance()
        repo.appendUserUtterance("AA", "hello")
        repo.appendAssistantReply("AA", "hi there")
        repo.appendUserUtterance("BB", "other")
        val list = repo.observeByMac("AA").first()
        assertEquals(listOf("hello", "hi there"), list.map { it.content })
        val t = DialogTranslationRepository.getInstance()
        val id = t.insertRecord(" 你好 ", "hello", true)
        assertTrue(id > 0)
        assertEquals("你好", t.getAllRecords().single().originalText)
    }
}
