/*
 * Captures List<AIGlassesRecordingParamsCapabilityEvent.ResolutionEntry> as a TypeToken so Gson
 * can rebuild typed resolution entries from a JSON array.
 */
package com.fenrozo.smartwatch.app.db.repository

import com.google.gson.reflect.TypeToken
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesRecordingParamsCapabilityEvent

internal class AiGlassesDeviceRecordingResolutionsTypeToken :
    TypeToken<List<AIGlassesRecordingParamsCapabilityEvent.ResolutionEntry>>()
