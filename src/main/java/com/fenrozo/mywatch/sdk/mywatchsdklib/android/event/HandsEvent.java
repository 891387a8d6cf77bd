/*
 * Event carrying one immutable flag for whether the right hand is selected.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event;

public class HandsEvent extends BaseEvent {
	private boolean isRightHand;

	public HandsEvent(boolean isRightHand) {
		this.isRightHand = isRightHand;
	}

	public boolean isRightHand() {
		return isRightHand;
	}
}
