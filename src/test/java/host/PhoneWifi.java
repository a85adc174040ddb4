/*
 * Gives the phone under test a Wi-Fi world built from the cameras' settings file. The constructor
 * loads the file, fills Robolectric's shadow scan list and clears the phone-network property.
 * After that, step() turns the app's latest enableNetwork call into a joined network. Tests
 * construct it before the app scans and call step() after any action that may enable a network,
 * because nothing joins between calls. The shadow WifiManager and that system property are the
 * only state it shares.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Pair;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * The host's part of the phone's Wi-Fi under Robolectric. What the phone sees around it comes
 * from the simulated cameras' settings file: the access point of each camera being set up
 * (key.ap) and the networks the cameras see (key.wifi), each with WPA2 if the file gives it a
 * key (wifiKey.SSID=key), else open. When the app enables a network that is in range, with its
 * key, the phone joins it as Android does: the connection info names it, the connectivity
 * broadcast tells it, and the simulated cameras learn it (simcam.phone.network: a LAN search
 * finds those on it).
 */
public class PhoneWifi {

	private static final String PHONE_NETWORK = "simcam.phone.network";

	private final Context app = RuntimeEnvironment.getApplication();
	private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	private final Set<String> aps = new LinkedHashSet<>();
	private final Set<String> homes = new LinkedHashSet<>();
	private final Properties settings = new Properties();
	/**
	 * The enable pair that step() last acted on, kept so that each enable is handled only once;
	 * null until the first one.
	 */
	private Pair<Integer, Boolean> joined = null;

	public PhoneWifi(File settings) throws IOException {
		Properties p = this.settings;
		try (InputStream in = new FileInputStream(settings)) {
			p.load(in);
		}
		for (String key : p.getProperty("cameras", "").split(",")) {
			key = key.trim();
			if (p.getProperty(key + ".ap") != null)
				aps.add(p.getProperty(key + ".ap").trim());
			for (String ssid : p.getProperty(key + ".wifi", "").split(","))
				if (!ssid.trim().isEmpty())
					homes.add(ssid.trim());
		}
		// Camera access points come first, then the networks. Each set keeps file order and drops
		// repeats, so two cameras naming HomeNet give one result, while an SSID that is both an AP
		// and a network is listed twice.
		List<ScanResult> seen = new ArrayList<>();
		for (String ssid : aps)
			seen.add(ShadowScanResult.newInstance(ssid, "02:00:00:00:00:01", security(ssid), -40, 2437));
		for (String ssid : homes)
			seen.add(ShadowScanResult.newInstance(ssid, "02:00:00:00:00:02", security(ssid), -50, 2412));
		shadowOf(wifi).setScanResults(seen);
		// Until step() joins a network the property stays unset, and a LAN search then finds every
		// camera that is up; clearing it stops a join made by an earlier test from carrying over.
		System.clearProperty(PHONE_NETWORK);
	}

	/** The network's key, "" for an open one. */
	private String key(String ssid) {
		return settings.getProperty("wifiKey." + ssid, "");
	}

	private String security(String ssid) {
		return key(ssid).isEmpty() ? "[ESS]" : "[WPA2-PSK-CCMP][ESS]";
	}

	/** Joins the network the app enabled last, once, if the phone sees it and the app gave its key. */
	public void step() {
		Pair<Integer, Boolean> last = shadowOf(wifi).getLastEnabledNetwork();
		if (last == null || last.equals(joined))
			return;
		// Recorded before the checks below, so an enable that fails on range or key is not retried
		// until getLastEnabledNetwork gives a different pair.
		joined = last;
		WifiConfiguration config = shadowOf(wifi).getWifiConfiguration(last.first);
		String ssid = config == null ? "" : config.SSID.replace("\"", "");
		String given = config == null ? null : config.preSharedKey != null ? config.preSharedKey : config.wepKeys[0];
		// The SSID must have been scanned, and the given key (the PSK, else WEP key 0) must equal
		// the file's once one quote is stripped from each end. So a quoted home-secret matches
		// wifiKey.HomeNet=home-secret, and no key at all matches an open network's empty key.
		if (!aps.contains(ssid) && !homes.contains(ssid) || !key(ssid).equals(given == null ? "" : given.replaceAll("^\"|\"$", "")))
			return;
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("\"" + ssid + "\"");
		shadowOf(info).setNetworkId(last.first);
		shadowOf(wifi).setConnectionInfo(info);
		// Set before the broadcast, so a LAN search started by a receiver of it already finds the
		// cameras on the new network.
		System.setProperty(PHONE_NETWORK, ssid);
		NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
				0, true, NetworkInfo.State.CONNECTED);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
	}

	/** The network the phone is on, without quotes. */
	public String network() {
		WifiInfo info = wifi.getConnectionInfo();
		return info == null || info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
	}
}
