package com.baidu.android.pushservice;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Baidu push's PushManager: keeps the API key the app started the push work with and
 * the notification builders it set, by id.
 */
public class PushManager {

	private static String apiKey;
	private static final Map<Integer, CustomPushNotificationBuilder> builders = new HashMap<Integer, CustomPushNotificationBuilder>();

	public static synchronized void startWork(Context context, int loginType, String key) {
		// Only keeps the key; Baidu push would bind to its server here.
		apiKey = key;
	}

	public static synchronized void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
		builders.put(id, builder);
	}
}
