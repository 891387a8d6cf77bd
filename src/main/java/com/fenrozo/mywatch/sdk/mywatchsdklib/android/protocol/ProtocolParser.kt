/*
 * Decodes binary payloads from AI glasses into typed event objects and broadcasts each result
 * through WatchSDK, along with an optional device MAC address. parse picks a handler by major key.
 * Only major 0x15 with minor 0x1A reaches parseEvent, which switches on the payload's first byte
 * and either decodes the body inline or hands the whole payload to one of the public
 * parseAiGlasses…Payload methods. Multi-byte numbers are read big-endian through
 * parseShortFromBytes and parseIntFromBytes. The touch-mapping decoder passes an offset, a
 * validity flag and one shared FaultCollector down through parseGroups and parseMappings. Several
 * structured decoders return an event marked invalid, with a rejection note, rather than null.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.protocol

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.AiGlassesMediaCapturePhase
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesAiVoiceSwitchEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesAiVolumeEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesAudioCountEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesBRConnectionStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesBatchExportEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesBatchExportInfo
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesControlMethodEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesDeviceConfigEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesFtpEnableEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesGeneralDeviceParamsEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesHomeFeaturesEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesLanInfoEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesLanStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesLanguageEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesMediaCaptureStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesOtaStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesOtherVolumeEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesPassthroughResultEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesPhotoCountEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesPhotoPostProcessingCapabilityEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesQualityEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesRecordingParamsCapabilityEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesRemoveSleepEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesResolutionEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesScannedWifiHotspotsEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesStorageSpaceEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesTouchMappingEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesVideoCountEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesVideoDurationEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesVoiceLinkPriorityEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesVoiceToneEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanDeleteFailureInfo
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanDeleteStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanListEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanSwitchStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanWifiInfo
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanWifiInfoEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWifiHotspot
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWifiSwitchEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BaseEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.noteRejectedPayload
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.sdk.WatchSDK

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * 协议解析
 */
class ProtocolParser {


    /**
     * Holds the lazily created process-wide parser. Callers obtain it through getInstance rather
     * than constructing their own.
     */
    companion object {


        @Volatile
        private var instance: ProtocolParser? = null


        /**
         * Double-checked locking. The first read skips the lock once the instance exists. The
         * second read, made under the lock, ensures that two racing threads still create only one
         * ProtocolParser.
         */
        fun getInstance(): ProtocolParser {
            return instance ?: synchronized(this){
                instance ?: ProtocolParser().also { instance = it }
            }
        }
    }

    /**
     * Carries the mappings decoded so far, the offset just past the last consumed byte, and the
     * accumulated validity. parseGroups resumes reading from that offset and adopts that validity.
     */
    private data class TouchMappingMappingsParseResult(
        val mappings: List<AIGlassesTouchMappingEvent.Mapping>,
        val offset: Int,
        val valid: Boolean,
    )

    /**
     * Same role as the mappings result, one level up. parseAiGlassesTouchMappingPayload continues
     * from offset and takes over valid after each module's groups.
     */
    private data class TouchMappingGroupsParseResult(
        val groups: List<AIGlassesTouchMappingEvent.Group>,
        val offset: Int,
        val valid: Boolean,
    )

    /**
     * Shared by one touch-mapping decode across every nesting level. It keeps only the first fault
     * message, so the rejection note names the earliest problem even when later checks also fail.
     */
    private class FaultCollector {
        var message: String? = null
            private set

        /**
         * Later calls are ignored once a message is stored. For example, a version fault followed
         * by a truncation fault keeps the version text.
         */
        fun setMessageIfAbsent(message: String) {
            if (this.message == null) {
                this.message = message
            }
        }
    }

    private fun parseLegacyEvent(minorKey: Byte, payload: ByteArray): BaseEvent? {

        return null
    }

    /**
     * Only minor key 0x1A is decoded here. Any other minor key yields null, so parse broadcasts
     * nothing.
     */
    private fun parseMajor21Event(minorKey: Byte, payload: ByteArray): BaseEvent? {
        return when (minorKey.toInt()) {
            0x1A -> parseEvent(payload)
            else -> null
        }
    }

    /**
     * Byte 0 is the sub-command and the remaining bytes are its body. Inline cases check a minimum
     * size before indexing. Cases with variable-length fields are wrapped in runCatching, so an
     * out-of-range read turns into null. Delegated cases pass the full payload, tag included, to
     * their decoder.
     */
    private fun parseEvent(payload: ByteArray): BaseEvent? {
        return when (payload[0].toInt()) {
            // Big-endian unsigned 16-bit value from bytes 1–2. parseShortFromBytes gives 0 when
            // fewer than three bytes are present.
            0 -> AIGlassesVideoDurationEvent(
                parseShortFromBytes(payload, 1)
            )
            // Masking with 0xff reads the byte as unsigned, so 0xC8 becomes 200 rather than -56.
            1 -> if (payload.size < 2) null else AIGlassesControlMethodEvent(
                payload[1].toInt() and 0xff
            )
            // Only the exact value 1 means on. Both 0 and any other byte decode as false.
            2 -> if (payload.size < 2) null else AIGlassesWifiSwitchEvent(
                (payload[1].toInt() and 0xff) == 1
            )
            3 -> if (payload.size < 2) null else AIGlassesRemoveSleepEvent(
                ((payload[1].toInt() and 0xff) == 1)
            )
            // Needs the tag plus two 4-byte fields. Two big-endian signed ints are read at offsets
            // 1 and 5, so a field of 0x80000000 or above comes out negative.
            4 -> if (payload.size < 9) {
                null
            } else {
                AIGlassesStorageSpaceEvent(
                    parseIntFromBytes(payload, 1),
                    parseIntFromBytes(payload, 5)
                )
            }
            5 -> if (payload.size < 2) {
                null
            } else {
                // No mask is applied here. The comparison still holds, because only byte 0x01
                // sign-extends to the Int 1.
                AIGlassesWanSwitchStatusEvent(payload[1].toInt() == 1)
            }
            // Case order inside this when has no effect, because every branch is a distinct
            // constant. The status byte is mapped by WanConnectionStatus.fromByte.
            14 -> if (payload.size < 2) {
                null
            } else {
                AIGlassesWanStatusEvent(
                    AIGlassesWanStatusEvent.WanConnectionStatus.fromByte(payload[1])
                )
            }
            6 -> if (payload.size < 2) {
                null
            } else {
                AIGlassesLanStatusEvent(payload[1].toInt() == 1)
            }
            // Layout is [7][nameLen][name][pwdLen][pwd], decoded with the platform default
            // charset. Example: 07 02 'a' 'b' 01 'c' gives ssid "ab" and password "c". A length
            // that runs past the end throws, and runCatching turns that into null.
            7 -> runCatching {
                val wifiNameLength = payload[1].toInt() and 0xff
                val wifiName = String(payload, 2, wifiNameLength)
                val wifiPsdLength = payload[2 + wifiNameLength].toInt() and 0xff
                val wifiPsd = String(payload, 3 + wifiNameLength, wifiPsdLength)
                AIGlassesLanInfoEvent(
                    ssid = wifiName,
                    password = wifiPsd
                )
            }.getOrNull()
            // Count cases 8–10 need three bytes: the tag plus one unsigned big-endian 16-bit
            // count.
            8 -> if (payload.size < 3) {
                null
            } else {
                AIGlassesPhotoCountEvent(
                    parseShortFromBytes(payload, 1)
                )
            }
            9 -> if (payload.size < 3) {
                null
            } else {
                AIGlassesVideoCountEvent(
                    parseShortFromBytes(payload, 1)
                )
            }
            10 -> if (payload.size < 3) {
                null
            } else {
                AIGlassesAudioCountEvent(
                    parseShortFromBytes(payload, 1)
                )
            }
            // Layout is [11][count] followed by count entries of three bytes each.
            11 -> {
                if (payload.size < 2) {
                    null
                } else {
                    // count comes from the payload, so it can promise more entries than are
                    // actually present.
                    val count = payload[1].toInt() and 0xff
                    val batchExportInfos = mutableListOf<AIGlassesBatchExportInfo>()
                    var offset = 2
                    repeat(count) {
                        // Each entry is a type byte plus a 16-bit file count. For example, 01 00
                        // 05 means type 1 with 5 files.
                        if (offset + 3 <= payload.size) {
                            val dataType = payload[offset].toInt() and 0xff
                            val size = parseShortFromBytes(payload, offset + 1)
                            batchExportInfos.add(
                                AIGlassesBatchExportInfo(
                                    fileType = dataType,
                                    fileCount = size
                                )
                            )
                            offset += 3
                        } else {
                            // return@repeat skips only this iteration. Because offset no longer
                            // advances, every later iteration skips as well, so a short tail
                            // leaves just the complete entries.
                            return@repeat
                        }
                    }
                    AIGlassesBatchExportEvent(infoList = batchExportInfos)
                }
            }

            // Each entry is [encryMode][nameLen][UTF-8 name][pwdLen][UTF-8 pwd]. Any bounds
            // failure breaks out of the loop and keeps the entries already added, dropping the
            // partly read one. A payload shorter than 2 throws on payload[1], and runCatching
            // catches that as null.
            12 -> runCatching {
                val infos = mutableListOf<AIGlassesWanWifiInfo>()
                val count = payload[1].toInt() and 0xff
                var offset = 2
                for (index in 0 until count) {
                    if (offset + 2 > payload.size) break
                    val encryMode = payload[offset].toInt() and 0xff
                    val nameLength = payload[offset + 1].toInt() and 0xff
                    offset += 2
                    if (offset + nameLength > payload.size) break
                    val ssid = String(payload, offset, nameLength, Charsets.UTF_8)
                    offset += nameLength
                    if (offset >= payload.size) break
                    val pwdLength = payload[offset].toInt() and 0xff
                    offset += 1
                    if (offset + pwdLength > payload.size) break
                    val pwd = String(payload, offset, pwdLength, Charsets.UTF_8)
                    offset += pwdLength
                    // The first entry byte is stored as id, so a receiver identifies networks by
                    // that byte.
                    infos.add(
                        AIGlassesWanWifiInfo(
                            id = encryMode,
                            name = ssid,
                            password = pwd
                        )
                    )
                }
                AIGlassesWanListEvent(wifiList = infos)
            }.getOrNull()

            13 -> runCatching {
                if (payload.size < 2) {
                    null
                } else {
                    // An error byte of 0 means success, whatever follows it.
                    val errorCode = payload[1].toInt() and 0xff
                    if (errorCode == 0) {
                        AIGlassesWanDeleteStatusEvent(
                            isSuccess = true
                        )
                    } else if (payload.size >= 3) {
                        // Failures follow as count pairs of [encryMode][itemError]. Pairs cut off
                        // at the end are skipped, as in case 11.
                        val count = payload[2].toInt() and 0xff
                        val failureInfos = mutableListOf<AIGlassesWanDeleteFailureInfo>()
                        var offset = 3
                        repeat(count) {
                            if (offset + 2 > payload.size) return@repeat
                            val encryMode = payload[offset].toInt() and 0xff
                            offset += 1
                            val itemErrorCode = payload[offset].toInt() and 0xff
                            offset += 1
                            failureInfos.add(
                                AIGlassesWanDeleteFailureInfo(
                                    failureReason = itemErrorCode,
                                    wifiId = encryMode
                                )
                            )
                        }
                        AIGlassesWanDeleteStatusEvent(
                            isSuccess = false,
                            failureList = failureInfos
                        )
                    } else {
                        // A nonzero error with no count byte still reports failure, just with no
                        // per-network details.
                        AIGlassesWanDeleteStatusEvent(
                            isSuccess = false
                        )
                    }
                }
            }.getOrNull()

            15 -> runCatching {
                if (payload.size < 2) {
                    null
                } else {
                    // Length-prefixed string decoded with the platform default charset. A declared
                    // length longer than the body yields null instead of a truncated string.
                    val voiceToneLength = payload[1].toInt() and 0xff
                    if (payload.size < 2 + voiceToneLength) {
                        null
                    } else {
                        val voiceToneString = String(payload, 2, voiceToneLength)
                        AIGlassesVoiceToneEvent(
                            voiceTone = voiceToneString
                        )
                    }
                }
            }.getOrNull()

            16 -> if (payload.size < 2) {
                null
            } else {
                // Volume and switch bytes are read unsigned, giving 0–255 with no range check.
                AIGlassesAiVolumeEvent(payload[1].toInt() and 0xff)
            }

            17 -> if (payload.size < 2) {
                null
            } else {
                AIGlassesOtherVolumeEvent(payload[1].toInt() and 0xff)
            }

            18 -> if (payload.size < 2) {
                null
            } else {
                // The infix and binds tighter than ==, so this evaluates (byte & 0xFF) == 1.
                AIGlassesAiVoiceSwitchEvent(payload[1].toInt() and 0xff == 1)
            }

            // Layout is [19][ssidLen][ssid][pwdLen][pwd]. Three bytes is the smallest valid form:
            // 13 00 00 decodes to an empty ssid and an empty password.
            19 -> runCatching {
                if (payload.size < 3) {
                    null
                } else {
                    val ssidSize = payload[1].toInt() and 0xff
                    val pwdSizeOffset = ssidSize + 2
                    val pwdOffset = 3 + ssidSize
                    // Because pwdOffset is pwdSizeOffset + 1, this check also guarantees the
                    // password-length byte exists.
                    if (payload.size < pwdOffset) {
                        null
                    } else {
                        val ssid = if (ssidSize > 0) {
                            String(payload, 2, ssidSize)
                        } else {
                            ""
                        }
                        // Zero lengths are mapped directly to empty strings.
                        val pwdSize = payload[pwdSizeOffset].toInt() and 0xff
                        if (payload.size < pwdOffset + pwdSize) {
                            null
                        } else {
                            val pwd = if (pwdSize > 0) {
                                String(payload, pwdOffset, pwdSize)
                            } else {
                                ""
                            }
                            AIGlassesWanWifiInfoEvent(
                                ssid = ssid,
                                password = pwd
                            )
                        }
                    }
                }
            }.getOrNull()

            // Layout is [20][count] followed by length-prefixed UTF-8 SSIDs. A bounds failure
            // stops the loop and keeps the hotspots read so far.
            20 -> runCatching {
                if (payload.size < 2) {
                    null
                } else {
                    val numHomes = payload[1].toInt() and 0xff
                    val hotspots = mutableListOf<AIGlassesWifiHotspot>()
                    var offset = 2
                    for (index in 0 until numHomes) {
                        if (offset + 1 > payload.size) break
                        val ssidLength = payload[offset].toInt() and 0xff
                        offset += 1
                        if (offset + ssidLength > payload.size) break
                        val ssid = String(payload, offset, ssidLength, Charsets.UTF_8)
                        offset += ssidLength

                        // The payload carries no signal level, so every hotspot gets 0.
                        hotspots.add(
                            AIGlassesWifiHotspot(
                                ssid = ssid,
                                signalStrength = 0
                            )
                        )
                    }
                    AIGlassesScannedWifiHotspotsEvent(
                        wifiHotspots = hotspots
                    )
                }
            }.getOrNull()
            // AI眼镜 - 22 - 蓝牙连接状态

            22 -> if (payload.size < 2) {
                null
            } else {
                // Only byte value 1 decodes as connected.
                AIGlassesBRConnectionStatusEvent(
                    (payload[1].toInt() and 0xff) == 1
                )
            }

            // AI眼镜 - 23 - OTA状态
            23 -> if (payload.size < 2) {
                null
            } else {


                // The raw status byte is mapped by OtaStatus.fromByte.
                AIGlassesOtaStatusEvent(
                    status = AIGlassesOtaStatusEvent.OtaStatus.fromByte(payload[1])
                )
            }
            // AI眼镜 - 29 - 语音链路优先级状态
            29 -> if (payload.size < 2) {
                null
            } else {
                // Only 0x01 selects Bluetooth. Every other value decodes as false.
                AIGlassesVoiceLinkPriorityEvent(
                    preferBluetooth = (payload[1].toInt() and 0xFF) == 0x01
                )
            }

            25 -> if (payload.size < 5) {
                null
            } else {
                // Two unsigned big-endian 16-bit values at offsets 1 and 3. For example, 07 80 04
                // 38 gives 1920 × 1080.
                AIGlassesResolutionEvent(
                    width = parseShortFromBytes(payload, 1),
                    height = parseShortFromBytes(payload, 3)
                )
            }
            26 -> if (payload.size < 2) {
                null
            } else {
                // The quality byte is passed through unsigned, with no range check.
                AIGlassesQualityEvent((payload[1].toInt() and 0xff))
            }
            // Decimal 27 equals 0x1B, so the tag check inside the delegate passes for payloads
            // routed here.
            27 -> parseAiGlassesDeviceConfigPayload(payload)

            // Decimal 28 equals 0x1C, one of the two tags the language decoder accepts.
            28 -> parseAiGlassesLanguagePayload(payload)

            // AI眼镜 - 30 - 透传操作结果
            30 -> if (payload.size < 2) {
                null
            } else {
                // The status byte is passed through as an Int and is not reduced to a boolean.
                val success = (payload[1].toInt() and 0xFF)
                // The message is optional. A missing length byte, a zero length or a truncated
                // body all give a null message without rejecting the event.
                val message = if (payload.size >= 3) {
                    val messageSize = payload[2].toInt() and 0xFF
                    if (messageSize > 0 && payload.size >= 3 + messageSize) {
                        String(payload, 3, messageSize, Charsets.UTF_8)
                    } else null
                } else null

                AIGlassesPassthroughResultEvent(
                    status = success,
                    message = message
                )
            }
            31 -> {
                if (payload.size < 3) {
                    null
                } else {
                    // Byte 1 goes to ppVer and byte 2 to mode.
                    val photoChannel = payload[1].toInt() and 0xFF
                    val dynamicIrEnabled = payload[2].toInt() and 0xFF
                    // The 32-bit value at offset 3 is read only when mode is 1 and bytes 3–6
                    // exist. Otherwise targetPixels is 0.
                    val dynamicIrEnv = if (dynamicIrEnabled == 1 && payload.size >= 7) {
                        parseIntFromBytes(payload, 3)
                    } else {
                        0
                    }
                    AIGlassesPhotoPostProcessingCapabilityEvent(
                        ppVer = photoChannel,
                        mode = dynamicIrEnabled,
                        targetPixels = dynamicIrEnv
                    )
                }
            }
            // Decimal 32–36 are 0x20–0x24, matching the tag each delegated decoder checks in
            // payload[0].
            32 -> parseAiGlassesGeneralDeviceParamsPayload(payload)
            33 -> parseAiGlassesMediaCaptureStatusPayload(payload)
            34 -> parseAiGlassesRecordingParamsCapabilityPayload(payload)
            35 -> parseAiGlassesTouchMappingPayload(payload)
            36 -> parseAiGlassesHomeFeaturesPayload(payload)
            // FTP case: [21][len][UTF-8 text]. A declared length longer than the payload gives
            // null.
            21 ->runCatching {
                if (payload.size < 2) {
                    null
                } else {
                    val nameLen = payload[1].toInt() and 0xff
                    if (payload.size < 2 + nameLen) {
                        null
                    } else {
                        AIGlassesFtpEnableEvent(String(payload, 2, nameLen, Charsets.UTF_8))
                    }
                }
            }.getOrNull()
            else -> null
        }
    }

    /**
     * Decodes mappingCount mappings, each [gestureId][optionCount]. A count of 0 marks a leaf
     * followed by one actionId. Otherwise a defaultIndex byte follows, then optionCount options of
     * [behaviorCount][action bytes]. Example: 06 02 01 01 0A 02 0B 0C is gesture 6 with default 1
     * and options [0A] and [0B, 0C], consuming 8 bytes. Any fault clears valid.
     */
    private fun parseMappings(
        payload: ByteArray,
        initialOffset: Int,
        mappingCount: Int,
        initialValid: Boolean,
        fault: FaultCollector,
    ): TouchMappingMappingsParseResult {
        var offset = initialOffset
        var valid = initialValid
        val mappings = mutableListOf<AIGlassesTouchMappingEvent.Mapping>()

        // repeat is inline, so the return inside the lambda below exits parseMappings with the
        // mappings decoded so far.
        repeat(mappingCount) {
            if (offset + 2 > payload.size) {
                fault.setMessageIfAbsent("映射头不足 offset=$offset size=${payload.size}")
                valid = false
                // A truncated header stops all remaining mappings in this group, because there is
                // no reliable offset to continue from.
                return TouchMappingMappingsParseResult(mappings.toList(), offset, valid)
            }

            val gestureId = payload[offset].toInt() and 0xFF
            val optionDefinitionCount = payload[offset + 1].toInt() and 0xFF
            offset += 2

            // Leaf example: bytes 05 00 07 give gesture 5 with action 7 and advance the offset by
            // three.
            if (optionDefinitionCount == 0) {
                if (offset >= payload.size) {
                    fault.setMessageIfAbsent("叶子缺少 ActionId offset=$offset gesture=0x%02X".format(gestureId))
                    valid = false
                    return TouchMappingMappingsParseResult(mappings.toList(), offset, valid)
                }
                val actionId = payload[offset].toInt() and 0xFF
                offset += 1
                mappings.add(
                    AIGlassesTouchMappingEvent.Mapping(
                        gestureId = gestureId,
                        optionCount = 0,
                        actionId = actionId,
                    )
                )
                // Moves on to the next mapping, skipping the branch decoding below.
                return@repeat
            }

            if (offset >= payload.size) {
                fault.setMessageIfAbsent("分支缺少 DefaultIndex offset=$offset gesture=0x%02X".format(gestureId))
                valid = false
                return TouchMappingMappingsParseResult(mappings.toList(), offset, valid)
            }
            val defaultIndex = payload[offset].toInt() and 0xFF
            offset += 1
            // An out-of-range default is recorded as a fault, but decoding continues so the offset
            // still tracks the following bytes.
            if (defaultIndex >= optionDefinitionCount) {
                fault.setMessageIfAbsent(
                    "DefaultIndex=$defaultIndex >= OptionCount=$optionDefinitionCount offset=$offset gesture=0x%02X".format(gestureId)
                )
                valid = false
            }

            // 截断时保留已解析的选项与行为，继续后续映射
            val options = mutableListOf<AIGlassesTouchMappingEvent.Option>()
            // A truncation inside an option or behavior keeps the partial data and still adds this
            // mapping. The outer repeat then hits the header check and returns.
            for (optionIndex in 0 until optionDefinitionCount) {
                if (offset >= payload.size) {
                    fault.setMessageIfAbsent("选项被截断 offset=$offset")
                    valid = false
                    break
                }
                val behaviorCount = payload[offset].toInt() and 0xFF
                offset += 1
                // A zero behavior count is flagged, but the option is still added with an empty
                // action list.
                if (behaviorCount < 1) {
                    fault.setMessageIfAbsent("BehaviorCount=0 offset=$offset")
                    valid = false
                }

                val actions = mutableListOf<Int>()
                // Breaking here leaves offset at the end of the payload, so the option loop's next
                // check also breaks.
                for (actionIndex in 0 until behaviorCount) {
                    if (offset >= payload.size) {
                        fault.setMessageIfAbsent("行为被截断 offset=$offset")
                        valid = false
                        break
                    }
                    actions.add(payload[offset].toInt() and 0xFF)
                    offset += 1
                }
                options.add(
                    AIGlassesTouchMappingEvent.Option(
                        behaviorCount = behaviorCount,
                        actionIds = actions.toList(),
                    )
                )
            }

            mappings.add(
                AIGlassesTouchMappingEvent.Mapping(
                    gestureId = gestureId,
                    optionCount = optionDefinitionCount,
                    defaultIndex = defaultIndex,
                    options = options.toList(),
                )
            )
        }

        // The final offset lets the caller confirm that the whole payload was consumed.
        return TouchMappingMappingsParseResult(mappings.toList(), offset, valid)
    }

    /**
     * Decodes groupCount groups, each [contextId][mappingCount] followed by its mappings. The
     * current validity is passed into parseMappings and taken back from it, so it can only go from
     * true to false across the whole decode.
     */
    private fun parseGroups(
        payload: ByteArray,
        initialOffset: Int,
        groupCount: Int,
        initialValid: Boolean,
        fault: FaultCollector,
    ): TouchMappingGroupsParseResult {
        var offset = initialOffset
        var valid = initialValid
        val groups = mutableListOf<AIGlassesTouchMappingEvent.Group>()

        repeat(groupCount) {
            if (offset + 2 > payload.size) {
                fault.setMessageIfAbsent("分组头不足 offset=$offset size=${payload.size}")
                valid = false
                return TouchMappingGroupsParseResult(groups.toList(), offset, valid)
            }

            val branchTouchId = payload[offset].toInt() and 0xFF
            val mappingCount = payload[offset + 1].toInt() and 0xFF
            offset += 2

            // Zero mappings is flagged. parseMappings then reads nothing and the group is added
            // empty.
            if (mappingCount < 1) {
                fault.setMessageIfAbsent("MappingCount=0 offset=$offset context=0x%02X".format(branchTouchId))
                valid = false
            }

            // The returned offset and validity replace the local ones before the next group is
            // read.
            val mappingResult = parseMappings(payload, offset, mappingCount, valid, fault)
            offset = mappingResult.offset
            valid = mappingResult.valid
            groups.add(
                AIGlassesTouchMappingEvent.Group(
                    contextId = branchTouchId,
                    mappings = mappingResult.mappings,
                )
            )
            if (!valid && offset > payload.size) {
                return TouchMappingGroupsParseResult(groups.toList(), offset, valid)
            }
        }

        return TouchMappingGroupsParseResult(groups.toList(), offset, valid)
    }

    /**
     * Every decoded event leaves the parser through WatchSDK.doSendBroadcast, tagged with the
     * source MAC address, which may be null.
     */
    private fun broadcast(event: BaseEvent, macAddress: String?){
        WatchSDK.doSendBroadcast(event, macAddress)
    }


    /**
     * Public entry point. Major key 0x15 is decimal 21 and is routed to parseMajor21Event; 0x1C
     * goes to parseLegacyEvent; any other major key gives no event.
     */
    fun parse(majorKey: Byte, minorKey: Byte, payload: ByteArray, macAddress: String? = null){

        val event= when(majorKey.toInt()){

            0x15 -> parseMajor21Event(minorKey, payload)
            0x1C -> parseLegacyEvent(minorKey, payload)

            else -> null

        }

        // A null event means nothing is broadcast.
        if(event == null){
            return
        }
        broadcast(event, macAddress)

    }

    /** 设备配置开关位（0x1B）。 */
    fun parseAiGlassesDeviceConfigPayload(payload: ByteArray): AIGlassesDeviceConfigEvent? {
        // Needs the 0x1B tag plus four flag bytes. Bytes past offset 4 are ignored.
        if(payload.size < 5){
            return null
        }

        if((payload[0].toInt() and 0xFF) != 0x1B){
            return null
        }

        // ByteBuffer.wrap with an offset starts reading at byte 1, so bytes 1–4 form a big-endian
        // Int and bit 0 is the low bit of byte 4. Example: 1B 00 00 01 00 gives flags 0x100, which
        // sets touchMappingSupported.
        val flags = ByteBuffer.wrap(payload, 1, 4)
            .order(ByteOrder.BIG_ENDIAN)
            .int

        // Polarity differs per bit. For bits 0, 4, 12-15, 17 and 18 a cleared bit gives true; for
        // the rest a set bit gives true. Example: flags 0 gives longPress3SUIVisible true and
        // useBluetoothForTransfer false.
        return AIGlassesDeviceConfigEvent(
            longPress3SUIVisible = flags and 0x01 == 0,
            useBluetoothForTransfer = flags and 0x02 != 0,
            voiceLinkPrioritySettingVisible = flags and 0x04 != 0,
            photoPostProcessingCapabilitySupported = flags and 0x08 != 0,
            wearDetectionSupported = flags and 0x10 == 0,
            generalDeviceParamsSupported = flags and 0x20 != 0,
            mediaCaptureSupported = flags and 0x40 != 0,
            recordingParamsSupported = flags and 0x80 != 0,
            touchMappingSupported = flags and 0x100 != 0,
            homeFeaturesSupported = flags and 0x200 != 0,
            simultaneousTranslationHandsFree = flags and 0x400 != 0,
            voiceTonePureLocal = flags and 0x800 != 0,
            glassesWifiSettingVisible = flags and 0x1000 == 0,
            videoResolutionSettingVisible = flags and 0x2000 == 0,
            videoQualitySettingVisible = flags and 0x4000 == 0,
            voiceWakeSettingVisible = flags and 0x8000 == 0,
            appActiveSupported = flags and 0x10000 != 0,
            voiceActionSupported = flags and 0x20000 == 0,
            videoDurationSettingVisible = flags and 0x40000 == 0
        )
    }

    /**
     * 通用设备参数（0x20）。
     */
    fun parseAiGlassesGeneralDeviceParamsPayload(payload: ByteArray): AIGlassesGeneralDeviceParamsEvent? {
        // Needs the 0x20 tag, version, brightness and saturation. Each later field is read only
        // when the payload reaches it.
        if(payload.size < 4){
            return null
        }

        if((payload[0].toInt() and 0xFF) != 0x20){
            return null
        }

        val version = payload[1].toInt() and 0xFF
        val mainBrightness = payload[2].toInt() and 0xFF
        val mainSaturation = payload[3].toInt() and 0xFF
        // Missing optional bytes become null for some fields and 0 for others, so receivers must
        // handle both.
        val lightSensing = if(payload.size >= 5) payload[4].toInt() and 0xFF else null
        // Only 1 and 2 are kept. Any other value, or a missing byte 5, becomes 0; for example, 7
        // becomes 0.
        val recordingAutoLightMode = when(if(payload.size >= 6) payload[5].toInt() and 0xFF else 0){
            0x01 -> 0x01
            0x02 -> 0x02
            else -> 0x00
        }
        val autoLightBrightness = if(payload.size >= 7) payload[6].toInt() and 0xFF else null
        val autoLightSaturation = if(payload.size >= 8) payload[7].toInt() and 0xFF else null
        val recordingTorch = if(payload.size >= 9) payload[8].toInt() and 0xFF else null
        // Values 101–255 collapse to 0 rather than being clamped, so 150 becomes 0, not 100.
        val standaloneAudioLamp = if(payload.size >= 10){
            (payload[9].toInt() and 0xFF).takeIf { it in 0..100 } ?: 0
        } else {
            0
        }
        val lampAutoBrightnessValue = if(payload.size >= 11){
            (payload[10].toInt() and 0xFF).takeIf { it in 0..100 } ?: 0
        } else {
            0
        }
        // Unlike the two fields above, byte 11 is passed through without a range check.
        val lampIntensityValue = if(payload.size >= 12) payload[11].toInt() and 0xFF else 0
        // Validity depends only on version 1 and both percentages being within 0..100. Optional
        // fields never affect it.
        val isValidVersion = version == 0x01 &&
            mainBrightness in 0..100 &&
            mainSaturation in 0..100

        // Only the first failing rule is reported. For example, version 2 with brightness 120
        // reports only the version.
        val rejection = when {
            version != 0x01 -> "GP-Ver=0x%02X 不是 0x01".format(version)
            mainBrightness !in 0..100 -> "Brightness=$mainBrightness 超出 0..100"
            mainSaturation !in 0..100 -> "Saturation=$mainSaturation 超出 0..100"
            else -> null
        }

        val event = AIGlassesGeneralDeviceParamsEvent(
            gpVer = version,
            brightnessPct = mainBrightness,
            saturationPct = mainSaturation,
            liveCodec = lightSensing,
            otaXfer = recordingAutoLightMode,
            liveCap = autoLightBrightness,
            liveTrans = autoLightSaturation,
            liveProtoVer = recordingTorch,
            sharpnessPct = standaloneAudioLamp,
            contrastPct = lampAutoBrightnessValue,
            skinId = lampIntensityValue,
            valid = isValidVersion
        )

        // An invalid event is still returned and broadcast, carrying the raw payload and the
        // reason.
        if(!isValidVersion){
            event.noteRejectedPayload(payload, rejection ?: "结构非法")
        }

        return event
    }

    /**
     * 首页功能列表（0x24）。
     */
    fun parseAiGlassesHomeFeaturesPayload(payload: ByteArray): AIGlassesHomeFeaturesEvent? {
        // Layout is [0x24][version][count][count feature bytes], and the total length must be
        // exactly 3 + count.
        if(payload.size < 3){
            return null
        }

        if((payload[0].toInt() and 0xFF) != 0x24){
            return null
        }

        val version = payload[1].toInt() and 0xFF
        val count = payload[2].toInt() and 0xFF
        val expectedTotalSize = 3 + count

        // Version 1 or 2, at most 64 features, and an exact length are all required. For example,
        // count 2 needs a 5-byte payload.
        var isValid = version in 0x01..0x02 && count <= 64 && payload.size == expectedTotalSize
        var rejection: String? = null

        // The first failing rule sets the reason. A 0xFF feature can only supply the reason when
        // all of these pass.
        rejection = when {
            version !in 0x01..0x02 -> "HF-Ver=0x%02X 不在 0x01..0x02".format(version)
            count > 64 -> "FeatureCount=$count 超过 64"
            payload.size != expectedTotalSize -> "长度不符 offset=$expectedTotalSize size=${payload.size}"
            else -> null
        }

        val featureIds = mutableListOf<Int>()
        val seenFeatureIds = mutableSetOf<Int>()

        // Features are read only when enough bytes exist. A longer-than-expected payload is still
        // read but stays invalid.
        if(payload.size >= expectedTotalSize){
            repeat(count){
                val featureId = payload[3 + it].toInt() and 0xFF

                // 0xFF marks the event invalid and is left out of the list, while the remaining
                // IDs are still read.
                if(featureId == 0xFF){
                    if(rejection == null){
                        rejection = "FeatureId=0xFF"
                    }
                    isValid = false
                    return@repeat
                }

                // Duplicates are dropped, keeping first-seen order. For example, 03 05 03 gives
                // [3, 5].
                if(seenFeatureIds.add(featureId)){
                    featureIds.add(featureId)
                }
            }
        } else {
            isValid = false
        }

        if(payload.size != expectedTotalSize && rejection == null){
            rejection = "长度不符 offset=$expectedTotalSize size=${payload.size}"
        }

        // valid repeats the exact-length rule, so a payload with extra trailing bytes can never be
        // valid.
        val event = AIGlassesHomeFeaturesEvent(
            hfVer = version,
            featureIds = featureIds.toList(),
            valid = isValid && payload.size == expectedTotalSize
        )

        if(!event.valid){
            event.noteRejectedPayload(payload, rejection ?: "结构非法")
        }

        return event
    }

    /**
     * 语言 UTF-8（长度前缀字符串 + sourceFlag）。
     */
    fun parseAiGlassesLanguagePayload(payload: ByteArray): AIGlassesLanguageEvent? {
        // Layout is [tag][len][UTF-8 language][optional sourceFlag]. The tag must be 0x1C or 0x13.
        if(payload.size < 2){
            return null
        }

        val majorKey = payload[0].toInt() and 0xFF
        if(majorKey != 0x1C && majorKey != 0x13){
            return null
        }

        val languageLength = payload[1].toInt() and 0xFF
        // A declared length longer than the payload yields null rather than a partial string.
        if(payload.size < 2 + languageLength){
            return null
        }

        val language = String(payload, 2, languageLength, Charsets.UTF_8)
        val sourceFlagOffset = 2 + languageLength
        // A missing flag byte defaults to 0.
        val sourceFlag = if(payload.size >= sourceFlagOffset + 1){
            payload[sourceFlagOffset].toInt() and 0xFF
        } else {
            0
        }

        return AIGlassesLanguageEvent(
            languageCode = language,
            sourceFlag = normalizeAiGlassesLanguageSourceFlag(sourceFlag)
        )
    }

    /**
     * Only 0x01 is kept. Every other value, such as 0x02 or 0xFF, becomes 0x00.
     */
    fun normalizeAiGlassesLanguageSourceFlag(rawFlag: Int): Int {
        return if(rawFlag == 0x01) 0x01 else 0x00
    }

    /**
     * 拍照/录像过程中状态回调（0x21）。
     */
    fun parseAiGlassesMediaCaptureStatusPayload(payload: ByteArray): AIGlassesMediaCaptureStatusEvent? {
        // Needs the 0x21 tag, phase, state and a big-endian 16-bit detail at bytes 3–4.
        if(payload.size < 5){
            return null
        }

        if((payload[0].toInt() and 0xFF) != 0x21){
            return null
        }

        val phase = payload[1].toInt() and 0xFF
        val captureState = payload[2].toInt() and 0xFF
        val detail = parseShortFromBytes(payload, 3)

        var errorCode: Int? = null
        var errorMessage: String? = null
        // An unknown phase still produces an event, but with valid false and a rejection note.
        val isKnownPhase = AiGlassesMediaCapturePhase.fromCode(phase) != null
        var invalidReason: String? = null

        // The error code at byte 5 and the message after it are read only for the FAILED phase.
        // For other phases, both stay null.
        if(phase == AiGlassesMediaCapturePhase.FAILED.code && payload.size >= 6){
            errorCode = payload[5].toInt() and 0xFF

            if(payload.size >= 7){
                val messageLength = payload[6].toInt() and 0xFF
                // The length is an unsigned byte, so the range only excludes 0. A truncated
                // message is dropped and does not invalidate the event.
                if(messageLength in 1..0xFF && payload.size >= 7 + messageLength){
                    errorMessage = String(payload, 7, messageLength, Charsets.UTF_8)
                }
            }
        }

        if(!isKnownPhase){
            invalidReason = "Phase=0x%02X 未知".format(phase)
        }

        val event = AIGlassesMediaCaptureStatusEvent(
            phase = phase,
            action = captureState,
            elapsedSeconds = detail,
            reason = errorCode,
            message = errorMessage,
            valid = isKnownPhase
        )

        if(!isKnownPhase){
            event.noteRejectedPayload(payload, invalidReason ?: "结构非法")
        }

        return event
    }

    /**
     * 硬件录制参数能力列表（0x22）。
     */
    fun parseAiGlassesRecordingParamsCapabilityPayload(payload: ByteArray): AIGlassesRecordingParamsCapabilityEvent? {
        // Layout: [0x22][ver][n][n × u16][u16 current][m][m resolution entries][u16][u16].
        // Example: 22 01 01 00 1E 00 1E 00 00 00 00 00 gives durations [30], default 30 and no
        // resolutions.
        if(payload.size < 2){
            return null
        }

        if((payload[0].toInt() and 0xFF) != 0x22){
            return null
        }

        // Every truncation returns null from inside repeat, which is a non-local return because
        // repeat is inline. Any exception is also caught as null.
        return try {
            var offset = 1

            if(offset >= payload.size) return null
            val version = payload[offset].toInt() and 0xFF
            offset += 1

            if(offset >= payload.size) return null
            val fpsCount = payload[offset].toInt() and 0xFF
            offset += 1

            val fpsList = mutableListOf<Int>()
            repeat(fpsCount){
                if(offset + 2 > payload.size) return null
                fpsList.add(parseShortFromBytes(payload, offset))
                offset += 2
            }

            if(offset + 2 > payload.size) return null
            val currentFps = parseShortFromBytes(payload, offset)
            offset += 2

            if(offset >= payload.size) return null
            val resCount = payload[offset].toInt() and 0xFF
            offset += 1

            val resolutionList = mutableListOf<AIGlassesRecordingParamsCapabilityEvent.ResolutionEntry>()
            repeat(resCount){
                if(offset + 5 > payload.size) return null

                val width = parseShortFromBytes(payload, offset)
                offset += 2

                val height = parseShortFromBytes(payload, offset)
                offset += 2

                val sections = payload[offset].toInt() and 0xFF
                offset += 1

                var maxFps = 0
                var longVideoMaxSeconds = 0

                // Each entry is u16 width, u16 height, then a flag byte. Only flag 0x01 brings
                // four more bytes (two u16); any other flag leaves both at 0 and consumes nothing
                // more.
                if(sections == 0x01){
                    if(offset + 4 > payload.size) return null
                    maxFps = parseShortFromBytes(payload, offset)
                    offset += 2

                    longVideoMaxSeconds = parseShortFromBytes(payload, offset)
                    offset += 2
                }

                resolutionList.add(
                    AIGlassesRecordingParamsCapabilityEvent.ResolutionEntry(
                        targetWidth = width,
                        targetHeight = height,
                        ppMode = sections,
                        captureWidth = maxFps,
                        captureHeight = longVideoMaxSeconds
                    )
                )
            }

            // Bytes after these final two fields are not checked and are ignored.
            if(offset + 4 > payload.size) return null
            val photoMaxPixels = parseShortFromBytes(payload, offset)
            offset += 2

            val photoMaxSizeKb = parseShortFromBytes(payload, offset)

            // A wrong version still yields an event, marked invalid, whereas structural truncation
            // gives null.
            val isValidVersion = version == 0x01
            val event = AIGlassesRecordingParamsCapabilityEvent(
                rcVer = version,
                durations = fpsList,
                defaultDurationSec = currentFps,
                resolutions = resolutionList,
                defaultTargetWidth = photoMaxPixels,
                defaultTargetHeight = photoMaxSizeKb,
                valid = isValidVersion
            )

            if(!isValidVersion){
                event.noteRejectedPayload(payload, "RC-Ver=0x%02X 不是 0x01".format(version))
            }

            event
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 触控手势映射表（0x23）。
     */
    fun parseAiGlassesTouchMappingPayload(payload: ByteArray): AIGlassesTouchMappingEvent? {
        // Layout: [0x23][version][moduleCount], then modules of
        // [screenId][flag][groupCount][groups]. Unlike most decoders here, faults after the tag
        // check produce an invalid event rather than null.
        if(payload.size < 3){
            return null
        }

        if((payload[0].toInt() and 0xFF) != 0x23){
            return null
        }

        val faultCollector = FaultCollector()
        var isValid = true
        val version = payload[1].toInt() and 0xFF
        val moduleCount = payload[2].toInt() and 0xFF

        // A bad version is recorded first and becomes the reported reason, but decoding still
        // continues.
        if(version != 0x01){
            isValid = false
            faultCollector.setMessageIfAbsent("TM-Ver=0x%02X 不是 0x01".format(version))
        }

        var offset = 3
        val modules = mutableListOf<AIGlassesTouchMappingEvent.Module>()

        // Any exception during decoding becomes an invalid event, named by its exception class.
        try {
            repeat(moduleCount){
                // A short module header skips this iteration. Because offset stays put, every
                // later module skips too.
                if(offset + 3 > payload.size){
                    isValid = false
                    faultCollector.setMessageIfAbsent("模块头不足 offset=$offset size=${payload.size}")
                    return@repeat
                }

                val screenId = payload[offset].toInt() and 0xFF
                offset += 1

                val validFlag = payload[offset].toInt() and 0xFF
                offset += 1

                val groupCount = payload[offset].toInt() and 0xFF
                offset += 1

                // Passing isValid in means a module can never restore validity that an earlier
                // fault cleared.
                val groupResult = parseGroups(payload, offset, groupCount, isValid, faultCollector)
                offset = groupResult.offset
                isValid = groupResult.valid

                modules.add(
                    AIGlassesTouchMappingEvent.Module(
                        inputId = screenId,
                        moduleFlags = validFlag,
                        groups = groupResult.groups
                    )
                )

                if(!isValid && offset > payload.size){
                    return@repeat
                }
            }

            // All bytes must be consumed exactly. Trailing bytes make the event invalid even when
            // every module decoded cleanly.
            if(offset != payload.size){
                isValid = false
                faultCollector.setMessageIfAbsent("长度不符 offset=$offset size=${payload.size}")
            }
        } catch (e: Exception) {
            isValid = false
            faultCollector.setMessageIfAbsent("解析异常 ${e.javaClass.simpleName}")
        }

        // Modules decoded before a fault are kept, so an invalid event can still carry partial
        // data.
        val event = AIGlassesTouchMappingEvent(
            tmVer = version,
            modules = modules.toList(),
            valid = isValid
        )

        if(!isValid){
            event.noteRejectedPayload(payload, faultCollector.message ?: "结构非法")
        }

        return event
    }


    /**
     * Reads four bytes big-endian as a signed Int. For example, 00 00 01 00 gives 256 and FF FF FF
     * FF gives -1. It returns 0 when fewer than four bytes remain from offset, which looks the
     * same as a genuine zero.
     */
    fun parseIntFromBytes(bytes: ByteArray, offset: Int): Int {
        if (offset + 3 < bytes.size) {
            val byteBuffer = ByteBuffer.wrap(bytes, offset, 4)
            byteBuffer.order(ByteOrder.BIG_ENDIAN)
            return byteBuffer.int
        }
        return 0
    }

    /**
     * Masking with 0xFFFF gives an unsigned 0–65535, so FF FE gives 65534 rather than -2. It
     * returns 0 when fewer than two bytes remain.
     */
    fun parseShortFromBytes(bytes: ByteArray, offset: Int): Int {
        if (offset + 1 < bytes.size) {
            val byteBuffer = ByteBuffer.wrap(bytes, offset, 2)
            byteBuffer.order(ByteOrder.BIG_ENDIAN)
            return byteBuffer.short.toInt() and 0xFFFF
        }
        return 0
    }
}
