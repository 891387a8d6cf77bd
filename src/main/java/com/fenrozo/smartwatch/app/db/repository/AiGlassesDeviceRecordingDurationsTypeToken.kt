/*
 * Gives Gson the full List<Int> type, which erasure would otherwise lose, when reading a JSON
 * integer array.
 */
package com.fenrozo.smartwatch.app.db.repository

import com.google.gson.reflect.TypeToken

internal class AiGlassesDeviceRecordingDurationsTypeToken : TypeToken<List<Int>>()
