/*
 * Function object that resolves multimodal dialog endpoints from AiVoiceManager on every
 * invocation.
 */
package com.fenrozo.smartwatch.app.service

import com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant.MultimodalDialogEndpoint

internal class ResolveMultimodalEndpointsRef : () -> MultimodalDialogEndpoint {
    override fun invoke(): MultimodalDialogEndpoint = AiVoiceManager.resolveMultimodalEndpoints()
}
