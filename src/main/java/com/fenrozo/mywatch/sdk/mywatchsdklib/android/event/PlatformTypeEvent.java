/*
 * Wraps a PlatformTypeEnum, given directly or resolved from a numeric value with a name fallback,
 * and reports its value and name with defaults when it is null.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event;

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.PlatformTypeEnum;

public class PlatformTypeEvent extends BaseEvent {

	private PlatformTypeEnum platformType;
	
	public PlatformTypeEvent(PlatformTypeEnum platformType) {
		this.platformType = platformType;
	}
	
	public PlatformTypeEvent(int platformTypeValue, String platformTypeName) {
		// Value lookup takes priority; the name is tried only when it returns null, and the field
		// may still end up null.
		platformType = PlatformTypeEnum.fromValue(platformTypeValue);
		if(platformType == null) {
			platformType = PlatformTypeEnum.fromName(platformTypeName);
		}
	}

	public PlatformTypeEnum getPlatformType() {
		return platformType;
	}
	
	public int getPlatformTypeValue() {
		// Returns -1 when no type is set.
		return platformType != null ? platformType.getValue() : -1;
	}
	
	public String getPlatformName() {
		return platformType != null ? platformType.getName() : "未知平台";
	}

	public void setPlatformType(PlatformTypeEnum platformType) {
		this.platformType = platformType;
	}

	@Override
	public String toString() {
		return "PlatformTypeEvent{" +
				"platformType=" + platformType +
				'}';
	}
}
