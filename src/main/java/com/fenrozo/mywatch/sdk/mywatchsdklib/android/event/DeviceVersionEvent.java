/*
 * Event carrying a software version string, set once in the constructor and then only read.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event;

public class DeviceVersionEvent extends BaseEvent {
	private String softwareVersion;

	public DeviceVersionEvent(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}

	public String getSoftwareVersion() {
		return softwareVersion;
	}
}
