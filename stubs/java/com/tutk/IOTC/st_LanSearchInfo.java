package com.tutk.IOTC;

/**
 * Stand-in for the LAN search result of the IOTC native library: one answering device's UID and
 * IP address as NUL-padded bytes, and its port.
 */
public class st_LanSearchInfo {
	public byte[] UID = new byte[21];
	public byte[] IP = new byte[47];
	public int port;
}
