/*
 * Event with no data; its type alone is the signal.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event;

public class EnterWatchThemeEvent extends BaseEvent {
	
	public EnterWatchThemeEvent() {
	}
}
