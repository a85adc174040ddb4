package standin.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands for Google Cloud Messaging, which can't be had here: its connection server, to which an
 * app's push server sends a message for a push token, and Play services on the phone, which hands
 * the message to the app by starting its GCM listener service (the one that takes
 * com.google.android.c2dm.intent.RECEIVE) with the message's data as extras and the sender under
 * "from", on the main thread. InstanceID registers each token it makes here, with its sender and
 * the app it was made for.
 */
public final class GcmServer {

	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private static final class Registration {
		final String sender;
		final Context app;

		Registration(String sender, Context app) {
			this.sender = sender;
			this.app = app;
		}
	}

	private static final Map<String, Registration> tokens = new HashMap<String, Registration>();

	private GcmServer() {
	}

	public static synchronized void register(String token, String sender, Context context) {
		tokens.put(token, new Registration(sender, context.getApplicationContext()));
	}

	/** Sends data to the app that holds token; false when no app holds it. */
	public static boolean send(String token, Map<String, String> data) {
		final Registration to;
		synchronized (GcmServer.class) {
			to = tokens.get(token);
		}
		// Real GCM answers an unknown token with an error from its server, such as NotRegistered.
		// Here send just returns false, and it reaches only apps registered through register in
		// this process.
		if (to == null) {
			return false;
		}
		final Intent intent = new Intent(ACTION_RECEIVE).setPackage(to.app.getPackageName());
		for (Map.Entry<String, String> e : data.entrySet()) {
			intent.putExtra(e.getKey(), e.getValue());
		}
		intent.putExtra("from", to.sender);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				to.app.startService(intent);
			}
		});
		return true;
	}
}
