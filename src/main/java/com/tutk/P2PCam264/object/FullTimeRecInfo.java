/*
 * Adds an end time to an event, reusing EventInfo's start time and Parcel layout and writing
 * EndTime after the inherited fields.
 */
package com.tutk.P2PCam264.object;

import android.os.Parcel;

/**
 * One full-time cloud recording, from EventTime (its start) to EndTime, in UTC milliseconds. It
 * is an EventInfo so that a list of them can go wherever a list of events goes.
 */
public class FullTimeRecInfo extends EventInfo {

	public long EndTime;

	public FullTimeRecInfo(long startTime, long endTime) {
		// Channel, type and status are 0; only the time span matters here.
		super(0, 0, startTime, 0);
		EndTime = endTime;
	}

	private FullTimeRecInfo(Parcel in) {
		super(in);
		EndTime = in.readLong();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeLong(EndTime);
	}

	/**
	 * Has its own Creator, so unparcelling builds this subclass and reads EndTime.
	 */
	public static final Creator<FullTimeRecInfo> CREATOR = new Creator<FullTimeRecInfo>() {
		@Override
		public FullTimeRecInfo createFromParcel(Parcel in) {
			return new FullTimeRecInfo(in);
		}

		@Override
		public FullTimeRecInfo[] newArray(int size) {
			return new FullTimeRecInfo[size];
		}
	};
}
