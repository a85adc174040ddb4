/*
 * A settled position arrives with its recording state, a drag sends only positions, and the end
 * arrives once reached; implementers post any view change to the UI thread.
 */
package com.tutk.P2PCam264.ui;

/**
 * What a Timeline reports, off the UI thread: where its pointer came to rest, where it is while
 * being dragged, and that it reached its end (now).
 */
public interface TimelineListener {
	/**
	 * @param time         the pointer's time
	 * @param hasRecording whether a full-time or motion block covers it
	 * @param endTime      the start of the motion block checked last, -1 when none was
	 */
	void onPointTimeChanged(long time, boolean hasRecording, long endTime);

	void onMovingTime(long time);

	void onEndReached(long nowTime);
}
