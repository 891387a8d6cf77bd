package com.fenrozo.smartwatch.app.ui.activities.home

import com.google.gson.reflect.TypeToken
import com.fenrozo.smartwatch.app.model.sever.reponse.GlassTone

/** Gson 解析眼镜 AI 音色列表的类型。 */
class GlassToneListType : TypeToken<List<GlassTone>>()
