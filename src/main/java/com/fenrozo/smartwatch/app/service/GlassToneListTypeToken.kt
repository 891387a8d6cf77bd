/*
 * Gives Gson the generic List<GlassTone> type for deserializing cached tones.
 */
package com.fenrozo.smartwatch.app.service

import com.google.gson.reflect.TypeToken
import com.fenrozo.smartwatch.app.model.sever.reponse.GlassTone

internal class GlassToneListTypeToken : TypeToken<List<GlassTone>?>()
