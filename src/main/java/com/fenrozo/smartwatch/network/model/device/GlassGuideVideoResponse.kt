/*
 * Old guide-video name kept as a deprecated alias for GlassUrlConfigResponse.
 */
package com.fenrozo.smartwatch.network.model.device

@Deprecated("Use GlassUrlConfigResponse instead", ReplaceWith("GlassUrlConfigResponse"))
typealias GlassGuideVideoResponse = GlassUrlConfigResponse
