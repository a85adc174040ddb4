/*
 * Hands a camera's raw event record, with the camera it came from, to one handler.
 */
package com.tutk.IOTC;

/**
 * Receives the camera's unsolicited event reports: an 8-byte STimeDay, then the event type as a
 * little-endian int at offset 16.
 */
public interface EventListener {

	void onEventExecute(Camera camera, byte[] data);
}
