/*
 * Every method works through one WifiManager of the application context. CreateWifiInfo builds the
 * settings that addNetwork saves, and the quoted SSID it writes is what addNetwork compares with
 * saved networks.
 */
package com.tutk.P2PCam264.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * The phone's Wi-Fi as the add-camera screens use it: turn it on, make a network's settings,
 * join a network, and tell the network in use and the security a scanned network offers.
 */
public class WifiAdmin {

	/**
	 * Any type other than 2 or 3 is set up as open.
	 */
	public static final int TYPE_OPEN = 1;
	public static final int TYPE_WEP = 2;
	public static final int TYPE_WPA = 3;

	private final WifiManager wifiManager;

	public WifiAdmin(Context context) {
		// The application context, so the manager holds no activity.
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public void openWifi() {
		if (!wifiManager.isWifiEnabled()) {
			// Enabling runs in the background; Wi-Fi may still be off when this returns.
			wifiManager.setWifiEnabled(true);
		}
	}

	/**
	 * Settings for the network ssid: type 1 open, 2 WEP, 3 WPA/WPA2 with a pre-shared key.
	 */
	public WifiConfiguration CreateWifiInfo(String ssid, String password, int type) {
		WifiConfiguration config = new WifiConfiguration();
		// Saved networks name a text SSID in quotes.
		config.SSID = "\"" + ssid + "\"";
		if (type == TYPE_WEP) {
			// Quoted keys are taken as text, not hex.
			config.wepKeys[0] = "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		} else if (type == TYPE_WPA) {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		return config;
	}

	/**
	 * Saves the network in place of any earlier settings of the same name and joins it; connect
	 * true leaves every other network aside. False when the phone refused it.
	 */
	public boolean addNetwork(WifiConfiguration config, boolean connect) {
		List<WifiConfiguration> saved = wifiManager.getConfiguredNetworks();
		if (saved != null) {
			for (WifiConfiguration old : saved) {
				// Exact match of the quoted names, so the caller's case must match.
				if (config.SSID.equals(old.SSID)) {
					wifiManager.removeNetwork(old.networkId);
				}
			}
		}
		int netId = wifiManager.addNetwork(config);
		// A negative id means the phone refused the settings.
		if (netId < 0) {
			return false;
		}
		// connect is passed as disableOthers.
		return wifiManager.enableNetwork(netId, connect);
	}

	/**
	 * The security of the scanned network ssid as the scan tells it (e.g. "[WPA2-PSK-CCMP][ESS]"),
	 * or an empty string when the last scan did not see it.
	 */
	public String getEncType(String ssid) {
		List<ScanResult> results = wifiManager.getScanResults();
		if (results != null) {
			for (ScanResult result : results) {
				// Scan results carry the bare name, not the quoted form; the first access point
				// with that name wins.
				if (ssid.equals(result.SSID)) {
					return result.capabilities;
				}
			}
		}
		return "";
	}

	/**
	 * The network the phone is on, as WifiInfo reports it (in quotes), or an empty string.
	 */
	public String getSSID() {
		WifiInfo info = wifiManager.getConnectionInfo();
		// The quotes stay, so compare it with a quoted name.
		return info == null || info.getSSID() == null ? "" : info.getSSID();
	}
}
