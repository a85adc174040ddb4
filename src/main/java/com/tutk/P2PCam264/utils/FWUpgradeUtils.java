/*
 * checkUpgrade reads the model and packed firmware from a device-info reply and asks the server on
 * OkHttp's thread. On a valid reply it sets the camera's flag, version and URL, then notifies
 * every observer from that same thread. toNumber packs the server's dotted version the way the
 * camera packs its own, so the two compare as plain numbers.
 */
package com.tutk.P2PCam264.utils;

import android.util.Log;

import com.SelvoVo.VS3API;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.object.MyCamera;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Firmware news for the cameras: compares the firmware a camera reports with the newest one the
 * firmware server has for its model, marks the cameras that need an upgrade (isNeedUpGrade, with
 * the version and URL to send them) and tells its observers.
 */
public class FWUpgradeUtils {
	private static final String TAG = "FWUpgradeUtils";

	public interface FWUpgradeInfoObserver {
		/** A camera's upgrade state was checked; called off the UI thread. */
		void FWUpgradeChange();
	}

	/**
	 * Copy-on-write, so observers may be added or removed while a network thread walks the list;
	 * addObserver skips duplicates, so each observer hears a check once.
	 */
	private static final List<FWUpgradeInfoObserver> observers = new CopyOnWriteArrayList<FWUpgradeInfoObserver>();

	public static void addObserver(FWUpgradeInfoObserver observer) {
		if (!observers.contains(observer))
			observers.add(observer);
	}

	public static void removeObserver(FWUpgradeInfoObserver observer) {
		observers.remove(observer);
	}

	/**
	 * Checks one camera from its device-info reply (817: model in bytes 0-15, firmware int at 32,
	 * one byte per dotted part, the first part highest). The server answers
	 * {code:1, result:{version:"a.b.c.d", url}} for a model it has firmware for. The request runs
	 * off the calling thread.
	 */
	public static void checkUpgrade(final MyCamera camera, byte[] deviceInfo) {
		// The firmware int fills bytes 32 to 35, hence at least 36 bytes.
		if (camera == null || deviceInfo == null || deviceInfo.length < 36)
			return;
		int end = 0;
		while (end < 16 && deviceInfo[end] != 0)
			end++;
		String model = new String(deviceInfo, 0, end);
		// Masked to unsigned: a first part of 128 or more makes the int negative, which would
		// otherwise compare below every server version.
		final long current = Packet.byteArrayToInt_Little(deviceInfo, 32) & 0xFFFFFFFFL;
		Request request;
		try {
			request = new Request.Builder().url(VS3API.FIRMWARE_LATEST + URLEncoder.encode(model, "UTF-8"))
					.addHeader("Accept", "application/json").build();
		} catch (IOException e) {
			return;
		}
		new OkHttpClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.i(TAG, "firmware check of " + camera.getUID() + " failed: " + e);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String body = response.body().string();
				try {
					JSONObject reply = new JSONObject(body);
					// A refused model changes no flag and tells no observer.
					if (reply.getInt("code") != VS3API.SUCCESS) {
						// no firmware for this model
						return;
					}
					JSONObject result = reply.getJSONObject("result");
					String version = result.getString("version");
					if (toNumber(version) > current) {
						camera.DWONLOAD_VERSION = version;
						camera.DWONLOAD_URL = result.getString("url");
						camera.isNeedUpGrade = true;
					} else {
						// The version and URL of an earlier check are left as they were.
						camera.isNeedUpGrade = false;
					}
				} catch (JSONException e) {
					Log.i(TAG, "firmware reply: " + body);
					return;
				}
				// Observers are told for both outcomes, on the network thread.
				for (FWUpgradeInfoObserver observer : observers) {
					observer.FWUpgradeChange();
				}
			}
		});
	}

	/** "1.0.2.3" as the camera packs it: one byte per part, the first part highest. */
	private static long toNumber(String version) {
		String[] parts = version.trim().split("\\.");
		long value = 0;
		for (int i = 0; i < 4; i++) {
			int part = 0;
			if (i < parts.length) {
				try {
					part = Integer.parseInt(parts[i]);
				} catch (NumberFormatException e) {
					part = 0;
				}
			}
			// Missing parts count as 0, parts after the fourth are ignored, text counts as 0, and
			// a part keeps only its low byte; so "2.1" packs to 0x02010000.
			value = (value << 8) | (part & 0xFF);
		}
		return value;
	}
}
