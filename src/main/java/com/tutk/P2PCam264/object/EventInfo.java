/*
 * A mutable event record that goes between screens as a Parcelable. Each of the two public
 * constructors fills the fields of its kind and leaves the rest at Java defaults. The Parcel
 * constructor and writeToParcel keep one field order, which FullTimeRecInfo extends.
 */
package com.tutk.P2PCam264.object;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One event of a list: an SD-card event of a camera (with its status) or a cloud recording (with
 * its id and thumbnail URL). EventTime is in UTC milliseconds. dateVisible tells the list to show
 * the day header above the row; mBitmap is a loaded thumbnail and does not travel in a Parcel.
 */
public class EventInfo implements Parcelable {

	public int mChannel;
	public int EventType;
	public long EventTime;
	public int EventID;
	public String EventThumbnail;
	public int EventStatus;
	public boolean dateVisible = true;
	public Bitmap mBitmap;

	/** A cloud recording. */
	public EventInfo(int channel, int eventType, long eventTime, int eventId, String thumbnail) {
		mChannel = channel;
		EventType = eventType;
		EventTime = eventTime;
		EventID = eventId;
		EventThumbnail = thumbnail;
	}

	/** An SD-card event as the camera lists it. */
	public EventInfo(int channel, int eventType, long eventTime, int eventStatus) {
		mChannel = channel;
		EventType = eventType;
		EventTime = eventTime;
		EventStatus = eventStatus;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; mBitmap is not read and
	 * stays null. It is protected so that FullTimeRecInfo can read these fields first and its own
	 * field after them.
	 */
	protected EventInfo(Parcel in) {
		mChannel = in.readInt();
		EventType = in.readInt();
		EventTime = in.readLong();
		EventID = in.readInt();
		EventThumbnail = in.readString();
		EventStatus = in.readInt();
		dateVisible = in.readInt() != 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mChannel);
		out.writeInt(EventType);
		out.writeLong(EventTime);
		out.writeInt(EventID);
		out.writeString(EventThumbnail);
		out.writeInt(EventStatus);
		// The boolean goes over as 1 or 0, and any non-zero int reads back as true.
		out.writeInt(dateVisible ? 1 : 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<EventInfo> CREATOR = new Creator<EventInfo>() {
		@Override
		public EventInfo createFromParcel(Parcel in) {
			return new EventInfo(in);
		}

		@Override
		public EventInfo[] newArray(int size) {
			return new EventInfo[size];
		}
	};
}
