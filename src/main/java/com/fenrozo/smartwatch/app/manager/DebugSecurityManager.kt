/*
 * Gates an advanced debug mode behind either a challenge-response code or a backup pass whose
 * SHA-256 hex digest must be in a fixed set. generateChallenge stores a challenge made of four
 * random characters and four characters derived from the device ID. verifyAndUnlock compares the
 * input with the six-digit code that calculateExpectedResponse derives from that stored challenge,
 * and sets the mode flag on a match. requireAdvancedAccess reads the flag to keep a screen open or
 * finish it, and lockSession clears both the flag and the challenge. Methods that change state are
 * synchronized on the object, while the readers rely on @Volatile fields.
 */
package com.fenrozo.smartwatch.app.manager

import android.app.Activity
import android.content.Context
import android.provider.Settings
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.smartwatch.app.logging.AppLog
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Debug 高级模式防误操作与调试授权管理器
 * 采用挑战-应答码(Challenge-Response)动态验证。
 */
object DebugSecurityManager {

    /**
     * 备用超级口令的 SHA-256 哈希值
     */
    private val SUPER_PASS_HASHES = setOf(
        "d0345b6ca5a1b25411e6b0961bb98e43ebac4a83e924e3a0b8acf261be80a68d"
    )

    /**
     * Read without locking by isAdvancedModeEnabled() and requireAdvancedAccess; written only
     * inside synchronized methods.
     */
    @Volatile
    private var isAdvancedModeEnabled = false

    /**
     * Null means no challenge is pending, and verification then can only succeed through the
     * backup pass. It is cleared by lockSession, invalidateCurrentChallenge and any successful
     * verification.
     */
    @Volatile
    private var activeChallenge: String? = null

    private val random = java.security.SecureRandom()

    // easy-to-read characters (excluding ambiguous ones like I, 1, O, 0)
    private val CHAR_POOL = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ"

    /**
     * Each character is drawn independently from the 32-character pool, so four characters give
     * 32^4 = 1,048,576 combinations.
     */
    private fun generateCode(length: Int): String {
        val sb = StringBuilder(length)
        for (i in 0 until length) {
            sb.append(CHAR_POOL[random.nextInt(CHAR_POOL.length)])
        }
        return sb.toString()
    }

    /**
     * Tries DeviceUtils first, then Settings.Secure. Because sha256Hex yields lowercase hex, the
     * result uses 0-9 and A-F; for example, a digest starting "3fa1" gives "3FA1".
     */
    private fun deviceShortId(context: Context): String {
        return try {
            val androidId = runCatching { DeviceUtils.getAndroidID() }.getOrNull()
                ?: Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                ?: "UNKNOWN_DEV"
            // 将长串 ID 进行 SHA-256 哈希后取前 4 位
            val hash = sha256Hex(androidId)
            hash.take(4).uppercase()
        } catch (e: Exception) {
            "A8C2"
        }
    }

    /**
     * 计算 SHA-256 哈希 hex
     */
    private fun sha256Hex(input: String): String {
        // Each byte is formatted as two lowercase hex digits, giving 64 characters in the same
        // form as the SUPER_PASS_HASHES entries.
        return try {
            val digest = MessageDigest.getInstance("SHA-256")
            digest.digest(input.toByteArray(Charsets.UTF_8))
                .joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            AppLog.e("DebugSecurityManager", "sha256 digest error: ${e.message}")
            ""
        }
    }

    /**
     * 判断当前 Debug 模式是否已经通过高级鉴权
     */
    fun isAdvancedModeEnabled(): Boolean = isAdvancedModeEnabled

    /**
     * 强制锁定高级调试会话
     */
    @Synchronized
    fun lockSession() {
        isAdvancedModeEnabled = false
        activeChallenge = null
        AppLog.i("DebugSecurityManager", "Advanced debug session locked")
    }

    /**
     * 计算动态应答码 (Response)
     * 使用 HMAC-SHA256 由挑战码计算六位数应答码
     */
    fun calculateExpectedResponse(challengeCode: String): String {
        return try {
            // Dashes and spaces are removed and the text upper-cased, so "ab12-3FA1" becomes
            // "AB123FA1". Any length other than 8 yields an empty result, which verifyAndUnlock
            // treats as no match.
            val normalized = challengeCode.replace("-", "").replace(" ", "").trim().uppercase()
            if (normalized.length != 8) return ""

            val secretKeyStr = "DEBUG_HMAC_KEY_PLACEHOLDER"
            val macKey = javax.crypto.spec.SecretKeySpec(secretKeyStr.toByteArray(Charsets.UTF_8), "HmacSHA256")
            val mac = javax.crypto.Mac.getInstance("HmacSHA256")
            mac.init(macKey)

            val hmac = mac.doFinal(normalized.toByteArray(Charsets.UTF_8))
            // The low four bits of the last byte pick an offset from 0 to 15. The 32-byte HMAC
            // keeps offset+3 at most 18, so it always stays in bounds.
            val offset = hmac[hmac.size - 1].toInt() and 0x0F

            // Masking the top byte with 0x7F keeps the assembled 31-bit value non-negative before
            // the modulo.
            var truncatedHash = ((hmac[offset].toInt() and 0x7F) shl 24) or
                                ((hmac[offset + 1].toInt() and 0xFF) shl 16) or
                                ((hmac[offset + 2].toInt() and 0xFF) shl 8) or
                                (hmac[offset + 3].toInt() and 0xFF)

            // Reduces the value to 0..999999, and %06d pads it; for example, 4321 becomes
            // "004321".
            truncatedHash %= 1000000
            String.format("%06d", truncatedHash)
        } catch (e: Exception) {
            AppLog.e("DebugSecurityManager", "calculateExpectedResponse error: ${e.message}")
            ""
        }
    }

    /**
     * 动态生成 8 字符挑战码 (Challenge)
     */
    @Synchronized
    fun generateChallenge(context: Context): String {
        // Each call replaces the stored challenge, so a response computed for an earlier challenge
        // no longer matches.
        val rand = generateCode(4) // 4 random characters
        val devId = deviceShortId(context) // 4 characters hash
        val challenge = "$rand-$devId"
        activeChallenge = challenge
        AppLog.d("DebugSecurityManager", "Generated active debug challenge: $challenge")
        return challenge
    }

    /**
     * 获取当前活跃的动态挑战码
     */
    fun getCurrentActiveChallenge(): String? = activeChallenge

    /**
     * 作废当前动态挑战码
     */
    @Synchronized
    fun invalidateCurrentChallenge() {
        activeChallenge = null
    }

    /**
     * 校验用户输入的调试 Token
     * @param context Context
     * @param inputToken 用户输入的数字或明文
     */
    @Synchronized
    fun verifyAndUnlock(context: Context, inputToken: String): Boolean {
        // Only surrounding whitespace is removed, and the response is compared exactly, so leading
        // zeros such as in "004321" must be typed.
        val cleanToken = inputToken.trim()
        if (cleanToken.isEmpty()) return false

        // 1. 匹配动态应答码 (Response = HMAC(Challenge))
        val challenge = activeChallenge
        // With no pending challenge, the dynamic check is skipped and only the backup pass can
        // unlock.
        if (challenge != null) {
            val expectedResponse = calculateExpectedResponse(challenge)
            if (expectedResponse.isNotEmpty() && expectedResponse == cleanToken) {
                isAdvancedModeEnabled = true
                // Clearing the challenge means the same response cannot unlock again after
                // lockSession until a new challenge is generated.
                activeChallenge = null // consume challenge on success
                AppLog.i("DebugSecurityManager", "Dynamic challenge-response verified successfully for $challenge")
                return true
            }
        }

        // 2. 匹配备用静态口令的哈希值
        val inputHash = sha256Hex(cleanToken)
        // Only the digest of the input is compared with the stored set; a match also discards any
        // pending challenge.
        if (SUPER_PASS_HASHES.contains(inputHash)) {
            isAdvancedModeEnabled = true
            activeChallenge = null
            AppLog.i("DebugSecurityManager", "Backup super pass verified successfully")
            return true
        }

        AppLog.w("DebugSecurityManager", "Debug token verification failed (active challenge: $challenge)")
        return false
    }

    /**
     * 判断当前请求进入高级界面时的身份校验。
     * 如果用户未经授权直接访问，拦截并关闭页面，返回 false。
     */
    fun requireAdvancedAccess(activity: Activity): Boolean {
        // Not synchronized; it reads the volatile flag. On denial it shows a toast and finishes
        // the activity, so the caller should stop its setup when this returns false.
        if (isAdvancedModeEnabled) {
            return true
        }
        AppLog.w("DebugSecurityManager", "Unauthorized access to ${activity.javaClass.simpleName}, finishing activity")
        ToastUtils.showShort("大模型调试未授权访问，操作已拦截")
        activity.finish()
        return false
    }
}
