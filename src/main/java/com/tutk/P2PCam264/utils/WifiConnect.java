/*
 * Only holds the enum; nothing here maps its values to WifiAdmin's type numbers.
 */
package com.tutk.P2PCam264.utils;

/**
 * Kinds of Wi-Fi security the add-camera screens tell apart.
 */
public class WifiConnect {

	public enum WifiCipherType {
		WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS
	}
}
