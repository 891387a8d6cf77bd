package com.fenrozo.smartwatch.app.ui.activities.home

import com.google.gson.reflect.TypeToken
import com.fenrozo.smartwatch.network.model.auth.GlassLanguageResponse

/** Gson 解析眼镜语言列表的类型。 */
class GlassLanguageResponseListType : TypeToken<List<GlassLanguageResponse>>()
