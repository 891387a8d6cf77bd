/*
 * Checks a product info event and then pushes the trimmed product code and model to
 * ProductInfoManager, followed by GlassGuideVideoManager. Both refreshes get the same MAC and
 * values. If the first refresh throws, the second one is skipped and the error is only logged.
 */
package com.fenrozo.smartwatch.app.event.processors

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.ProductInfoEvent
import com.fenrozo.smartwatch.app.event.EventProcessor
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.GlassGuideVideoManager
import com.fenrozo.smartwatch.app.manager.ProductInfoManager

/**
 * 产品信息事件处理器（productInfo 作为产品编码，productType 作为型号）。
 */
class ProductInfoEventProcessor : EventProcessor<ProductInfoEvent> {

    override suspend fun processEvent(event: ProductInfoEvent, macAddress: String?) {
        try {
            // Trimming and then applying orEmpty turns a null, empty or whitespace-only field into
            // "". For example, "  " becomes "", so the check below skips the event.
            val productCode = event.productInfo?.trim().orEmpty()
            val model = event.productType?.trim().orEmpty()
            if (productCode.isEmpty() || model.isEmpty()) {
                AppLog.w(TAG, "产品信息事件字段为空，跳过 mac=$macAddress")
                return
            }
            AppLog.d(TAG, "处理产品信息事件 mac=$macAddress code=$productCode model=$model")
            ProductInfoManager.getInstance().refreshFromBleEvent(
                macAddress = macAddress,
                productCode = productCode,
                model = model,
            )
            GlassGuideVideoManager.getInstance().refreshFromBleEvent(
                macAddress = macAddress,
                productCode = productCode,
                model = model,
            )
        } catch (e: Exception) {
            AppLog.e(TAG, "处理产品信息事件失败: ${e.message}")
        }
    }

    override fun getEventType(): Class<ProductInfoEvent> = ProductInfoEvent::class.java
    /**
     * Unlike the other two processors, this one does not ask for immediate processing, and it has
     * the largest priority number, 50.
     */
    override fun needImmediateProcess(): Boolean = false
    override fun getPriority(): Int = 50

    companion object {
        private const val TAG = "ProductInfoEventProcessor"
    }
}
