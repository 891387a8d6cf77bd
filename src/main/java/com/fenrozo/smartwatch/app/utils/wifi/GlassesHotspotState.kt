/*
 * Stages of the glasses hotspot connection flow, declared from IDLE through CONNECTED and FAILED.
 */
package com.fenrozo.smartwatch.app.utils.wifi

enum class GlassesHotspotState {
  IDLE,
  ENABLING_AP,
  QUERYING_INFO,
  CONNECTING_WIFI,
  CONNECTED,
  FAILED,
}
