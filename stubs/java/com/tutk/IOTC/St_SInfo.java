package com.tutk.IOTC;

/**
 * Stand-in for the session information struct of the IOTC native library, filled by
 * IOTCAPIs.IOTC_Session_Check: connection mode (0 P2P, 1 relay, 2 LAN) and the device's NAT type.
 */
public class St_SInfo {
	/**
	 * Only Mode and NatType are kept here, where the library's session info struct carries more
	 * fields, such as the remote IP and port.
	 */
	public byte Mode;
	public byte NatType;
}
