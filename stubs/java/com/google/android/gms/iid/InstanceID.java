package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

import standin.gcm.GcmServer;

/**
 * Stand-in for Google Play services' InstanceID (GCM registration): the push token of this app
 * install for a sender and scope, made once and kept in the app's preferences, and registered with
 * the GCM stand-in (standin.gcm.GcmServer) so that messages to it reach this app.
 */
public class InstanceID {

	private final Context context;
	private final SharedPreferences store;

	private InstanceID(Context context) {
		this.context = context.getApplicationContext();
		store = this.context.getSharedPreferences("InstanceID", Context.MODE_PRIVATE);
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID(context);
	}

	public synchronized String getToken(String authorizedEntity, String scope) throws IOException {
		String key = authorizedEntity + "|" + scope;
		String token = store.getString(key, null);
		if (token == null) {
			// Made locally and never fails; Play services fetches the token from the GCM server.
			token = UUID.randomUUID().toString();
			store.edit().putString(key, token).commit();
		}
		GcmServer.register(token, authorizedEntity, context);
		return token;
	}
}
