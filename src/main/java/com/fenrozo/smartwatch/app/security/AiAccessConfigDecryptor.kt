/*
 * Turns the server's key/data pair into an AiAccessDecryptedConfig in three layers. decrypt
 * Base64-decodes both strings and runs AES/GCM, using the leading bytes as the IV. The string
 * overload parses the resulting JSON into fields. The response overload checks its inputs and
 * fills missing model names from the response's own fields. Nothing here catches exceptions; each
 * failure is thrown to the caller.
 */
package com.fenrozo.smartwatch.app.security

import android.util.Base64
import com.fenrozo.smartwatch.network.model.auth.AiAccessConfigApiResponse
import org.json.JSONObject
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * 解密服务端 /api/v1/ai/access/config2 下发的 AI 接入配置
 *
 * 协议：key = Base64(AES 密钥)，data = Base64(12 字节 IV + AES/GCM 密文与 128 位校验)，
 * 明文为 JSON：credential、translateUrl、wsUrl、workspaceId、appId、expires_at（Unix 秒）及各模型名称。
 */
object AiAccessConfigDecryptor {
    private const val TRANSFORMATION = "AES/GCM/NoPadding"
    private const val IV_LENGTH = 12
    private const val TAG_BITS = 128

    /** 解密 key/data，模型名称缺省时取响应体中的明文字段 */
    @JvmStatic
    fun decryptToAccessConfig(response: AiAccessConfigApiResponse): AiAccessDecryptedConfig {
        // A null or blank key or data fails with IllegalArgumentException before any decryption.
        val key = requireNotNull(response.key?.takeIf { it.isNotBlank() }) { "key is empty" }
        val data = requireNotNull(response.data?.takeIf { it.isNotBlank() }) { "data is empty" }
        val config = decryptToAccessConfig(key, data)
        // Decrypted names win; a response field is used only when the decrypted one is null.
        return config.copy(
            vlModelName = config.vlModelName ?: response.vlModelName,
            translateModelName = config.translateModelName ?: response.translateModelName,
            asrModelName = config.asrModelName ?: response.asrModelName,
            ttsModelName = config.ttsModelName ?: response.ttsModelName,
            llmModelName = config.llmModelName ?: response.llmModelName
        )
    }

    @JvmStatic
    fun decryptToAccessConfig(key: String, data: String): AiAccessDecryptedConfig {
        val json = JSONObject(decrypt(key, data))
        // A missing field, or one made only of whitespace, becomes null.
        fun str(name: String): String? = json.optString(name, "").trim().takeIf { it.isNotEmpty() }
        return AiAccessDecryptedConfig(
            credential = str("credential").orEmpty(),
            translateUrl = str("translateUrl"),
            multimodalWsUrl = str("wsUrl"),
            workspaceId = str("workspaceId"),
            appId = str("appId"),
            expiresAtEpochSeconds = if (json.has("expires_at")) json.optLong("expires_at") else null,
            vlModelName = str("vlModelName"),
            translateModelName = str("translateModelName"),
            asrModelName = str("asrModelName"),
            ttsModelName = str("ttsModelName"),
            llmModelName = str("llmModelName")
        )
    }

    /** 返回明文 */
    @JvmStatic
    fun decrypt(key: String, data: String): String {
        val keyBytes = Base64.decode(key, Base64.NO_WRAP)
        val payload = Base64.decode(data, Base64.NO_WRAP)
        // At least one byte must follow the 12-byte IV, so a 12-byte payload is rejected here.
        require(payload.size > IV_LENGTH) { "data too short" }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(keyBytes, "AES"), GCMParameterSpec(TAG_BITS, payload, 0, IV_LENGTH))
        // The input after the IV holds the ciphertext plus the 16-byte tag. For example, a 40-byte
        // payload leaves 28 bytes, which yield 12 bytes of text. A tag mismatch makes doFinal
        // throw.
        return String(cipher.doFinal(payload, IV_LENGTH, payload.size - IV_LENGTH), Charsets.UTF_8)
    }
}
