package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Play services' InstanceID (GCM registration): the push token of this app
 * install for a sender and scope, made once and kept in the app's preferences.
 */
public class InstanceID {

	private final SharedPreferences store;

	private InstanceID(Context context) {
		store = context.getApplicationContext().getSharedPreferences("InstanceID", Context.MODE_PRIVATE);
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID(context);
	}

	public synchronized String getToken(String authorizedEntity, String scope) throws IOException {
		String key = authorizedEntity + "|" + scope;
		String token = store.getString(key, null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			store.edit().putString(key, token).commit();
		}
		return token;
	}
}
