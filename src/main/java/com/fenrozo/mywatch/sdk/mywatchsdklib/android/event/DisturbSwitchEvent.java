/*
 * Mutable event with an on/off flag and start and end integers, set through setters; before any
 * set they are false and zero.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event;

import androidx.annotation.NonNull;

public class DisturbSwitchEvent extends BaseEvent {
	private boolean isOpen;
	private int startTime;
	private int endTime;

	public int getEndTime() {
		return endTime;
	}

	public int getStartTime() {
		return startTime;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public void setOpen(boolean open) {
		isOpen = open;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	@NonNull
	@Override
	public String toString() {
		// Output is the base class text only, without these three fields.
		return super.toString();
	}
}
