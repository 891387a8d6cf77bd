package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

/**
 * 产品信息 (0x1A/0x15): product code and model.
 */
class ProductInfoEvent(val productInfo: String?, val productType: String?) : BaseEvent()
