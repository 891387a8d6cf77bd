/*
 * Lists the failure reasons for the glasses hotspot connection flow, including NONE.
 */
package com.fenrozo.smartwatch.app.utils.wifi

enum class GlassesHotspotFailReason {
  NONE,
  BLUETOOTH_DISCONNECTED,
  ENABLE_AP_FAILED,
  QUERY_INFO_FAILED,
  WIFI_CONNECT_FAILED,
  PROCESS_BINDING_FAILED,
  USER_REJECTED,
}
