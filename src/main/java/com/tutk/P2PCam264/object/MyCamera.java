/*
 * Replies are parsed and stored in onIOCtrlReceived and read back through the getters. Both maps
 * share the object's own lock, which the synchronized getters take and each write takes as well.
 * The time-zone fields are volatile and are replaced whole, never changed in place. Until a reply
 * arrives, every feature query answers false.
 */
package com.tutk.P2PCam264.object;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Packet;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A camera of the device list: its name, UID and view account, an id of its own (getUUID), and
 * what the camera told about itself: the features of each channel (reply 809: a channel count
 * at 0, then one int of feature bits per channel, bit 0 Wi-Fi settings, bit 1 event settings),
 * whether it answers the device-info request (817), and its time zone (929: four ints, size,
 * time zone supported, GMT offset in minutes, list index, then the zone's name). The firmware
 * fields are filled by whoever checks for upgrades.
 */
public class MyCamera extends Camera {

	private static final int FEATURE_WIFI_SETTING = 1;
	private static final int FEATURE_EVENT_SETTING = 2;

	public int LastAudioMode = 0;
	public boolean isNeedUpGrade = false;
	public String DWONLOAD_VERSION = "";
	public String DWONLOAD_URL = "";

	/**
	 * A new random id for each MyCamera built, even for the same UID, so it identifies this object
	 * rather than the camera.
	 */
	private final String uuid = UUID.randomUUID().toString();
	private String name;
	private final String uid;
	private String password;
	private final Map<Integer, Integer> channelFeatures = new HashMap<Integer, Integer>();
	private final Map<Integer, Boolean> deviceInfoChannels = new HashMap<Integer, Boolean>();
	private volatile int isSupportTimeZone = 0;
	private volatile byte[] timeZoneString = new byte[0];

	public MyCamera(String name, String uid, String account, String password) {
		this.name = name;
		this.uid = uid;
		this.password = password;
	}

	public String getUUID() {
		return uuid;
	}

	public String getUID() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * A channel missing from the map has features 0, so both checks answer false until reply 809
	 * lists that channel.
	 */
	public boolean getWiFiSettingSupported(int avChannel) {
		return (getFeatures(avChannel) & FEATURE_WIFI_SETTING) != 0;
	}

	public boolean getEventSettingSupported(int avChannel) {
		return (getFeatures(avChannel) & FEATURE_EVENT_SETTING) != 0;
	}

	/**
	 * Any 817 reply on the channel counts; its contents are not read.
	 */
	public synchronized boolean getDeviceInfoSupport(int avChannel) {
		return deviceInfoChannels.containsKey(avChannel);
	}

	/**
	 * Whether the camera takes a time zone; known once it answered 928.
	 */
	public boolean getTimeZone(int avChannel) {
		return isSupportTimeZone != 0;
	}

	public int getIsSupportTimeZone() {
		return isSupportTimeZone;
	}

	/**
	 * Returns the held array itself, holding the bytes from offset 16 up to the first zero,
	 * without that zero.
	 */
	public byte[] getTimeZoneString() {
		return timeZoneString;
	}

	private synchronized int getFeatures(int avChannel) {
		Integer features = channelFeatures.get(avChannel);
		return features == null ? 0 : features;
	}

	@Override
	protected void onIOCtrlReceived(int avChannel, int type, byte[] data) {
		switch (type) {
		case 809:
			if (data.length >= 4) {
				int count = Packet.byteArrayToInt_Little(data, 0);
				synchronized (this) {
					// Channel i's bits sit at 4 + 4i, so reading them needs bytes up to 8 + 4i.
					// With count 2 and 12 bytes, both channels are read; with 10 bytes, only
					// channel 0 is. The keys are list positions, not avChannel.
					for (int i = 0; i < count && 8 + 4 * i <= data.length; i++) {
						channelFeatures.put(i, Packet.byteArrayToInt_Little(data, 4 + 4 * i));
					}
				}
			}
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP:
			synchronized (this) {
				deviceInfoChannels.put(avChannel, true);
			}
			break;
		case 929:
			if (data.length >= 16) {
				isSupportTimeZone = Packet.byteArrayToInt_Little(data, 4);
				int end = 16;
				// Scans for the terminating zero; if there is none, the name runs to the end, and
				// a 16-byte reply gives a zero-length name.
				while (end < data.length && data[end] != 0) {
					end++;
				}
				timeZoneString = Arrays.copyOfRange(data, 16, end);
			}
			break;
		}
	}
}
