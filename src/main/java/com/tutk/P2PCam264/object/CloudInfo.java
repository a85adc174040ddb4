/*
 * An immutable pair carried between screens as a Parcelable; the Parcel holds the category and
 * then the start time, and the Creator reads them back in that order.
 */
package com.tutk.P2PCam264.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A camera's cloud recording plan as the timeline needs it: its category (2 event recording, any
 * other full-time, as NewEventListActivity's parseCloudType gives) and the time its recordings
 * start, in UTC milliseconds.
 */
public class CloudInfo implements Parcelable {

	private final int category;
	private final long startTime;

	public CloudInfo(int category, long startTime) {
		this.category = category;
		this.startTime = startTime;
	}

	public int getCategory() {
		return category;
	}

	public long getStartTime() {
		return startTime;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(category);
		out.writeLong(startTime);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<CloudInfo> CREATOR = new Creator<CloudInfo>() {
		@Override
		public CloudInfo createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so readInt runs before readLong, matching
			// writeToParcel; swapping the two would misread both fields.
			return new CloudInfo(in.readInt(), in.readLong());
		}

		@Override
		public CloudInfo[] newArray(int size) {
			return new CloudInfo[size];
		}
	};
}
