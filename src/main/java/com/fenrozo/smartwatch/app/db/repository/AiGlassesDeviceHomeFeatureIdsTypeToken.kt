/*
 * Captures the generic type List<Int> so Gson can deserialize a JSON array into integers despite
 * type erasure.
 */
package com.fenrozo.smartwatch.app.db.repository

import com.google.gson.reflect.TypeToken

internal class AiGlassesDeviceHomeFeatureIdsTypeToken : TypeToken<List<Int>>()
