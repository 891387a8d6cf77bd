/*
 * Mutable event holding a heart value, a status byte and a timestamp, all settable after
 * construction.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event;

import com.blankj.utilcode.util.TimeUtils;

import java.util.Date;

public class MeasureHeartEvent extends BaseEvent {
	public Date getDate() {
		return date;
	}

	public int getHeart() {
		return heart;
	}

	public byte getStatus() {
		return status;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setHeart(int heart) {
		this.heart = heart;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	Date date;
	int heart;
	byte status;

	public MeasureHeartEvent() {
		// Defaults the timestamp to creation time; setDate can replace it.
		this.date = TimeUtils.getNowDate();
	}
}
