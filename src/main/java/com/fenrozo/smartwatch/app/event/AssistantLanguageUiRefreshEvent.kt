/*
 * Event carrying one device MAC address, without extending BaseEvent.
 */
package com.fenrozo.smartwatch.app.event

data class AssistantLanguageUiRefreshEvent(val macAddress: String)
