package com.tutk.IOTC;

/**
 * Stand-in for the second LAN search result of the IOTC native library: like st_LanSearchInfo,
 * plus the device's name as NUL-padded bytes.
 */
public class st_LanSearchInfo2 {
	public byte[] UID = new byte[21];
	public byte[] IP = new byte[47];
	public byte[] DeviceName = new byte[132];
	public int port;
}
