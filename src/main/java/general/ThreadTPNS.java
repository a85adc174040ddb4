/*
 * run builds one query for the mode, appends the phone's push token and sends it as a GET through
 * send; only HTTP 200 counts as done. With no token stored, nothing is sent and the request counts
 * as failed. Only an unmapping records its outcome in the database.
 */
package general;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * One request to the push server, on its own thread: register this phone's push token
 * (ThreadTPNS(context)), unmap a camera from it (mode 1), map a camera to it (mode 2, with the
 * camera's notification interval in seconds, from its index in the "Interval" preferences) or drop
 * the phone with all its mappings (mode 3, at log-out). An unmapping that fails is kept in
 * remove_list, and InitCamActivity.check_remove_list sends it again.
 */
public class ThreadTPNS extends Thread {

	private static final String TAG = "Vtech-TPNS";
	public static final String TPNS_URL = "https://push.example/tpns";

	public static final int MODE_REGISTER = 0;
	public static final int MODE_UNMAPPING = 1;
	public static final int MODE_MAPPING = 2;
	public static final int MODE_UNREGISTER = 3;

	/** Events go out through the Baidu path instead of GCM while this is true. */
	public static boolean mSupportBaidu = false;

	/** The seconds of each choice of R.array.event_interval before Off (0: every event). */
	private static final int[] INTERVAL_SECONDS = { 0, 60, 180, 300, 600, 1800 };

	private final Context context;
	private final String uid;
	private final String name;
	private final int mode;

	public ThreadTPNS(Context context) {
		this(context, null, null, MODE_REGISTER);
	}

	public ThreadTPNS(Context context, int mode) {
		this(context, null, null, mode);
	}

	public ThreadTPNS(Context context, String uid, int mode) {
		// The uid doubles as the name sent with a mapping.
		this(context, uid, uid, mode);
	}

	public ThreadTPNS(Context context, String uid, String name, int mode) {
		// The application context is kept when there is one, so the thread holds no activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.uid = uid;
		this.name = name;
		this.mode = mode;
	}

	@Override
	public void run() {
		String token = DatabaseManager.s_GCM_token;
		String query;
		switch (mode) {
		case MODE_REGISTER:
			query = "cmd=reg_client&appid=" + encode(context.getPackageName()) + "&push=" + (mSupportBaidu ? "baidu" : "gcm");
			break;
		case MODE_UNMAPPING:
			query = "cmd=rm_mapping&uid=" + encode(uid);
			break;
		case MODE_MAPPING:
			// The stored index picks the seconds; for example, 2 gives 180. A missing entry reads
			// as index 0, and an index past the table, such as Off, sends 0.
			int index = context.getSharedPreferences("Interval", Context.MODE_PRIVATE).getInt(uid, 0);
			query = "cmd=reg_mapping&uid=" + encode(uid) + "&name=" + encode(name)
					+ "&interval=" + (index < INTERVAL_SECONDS.length ? INTERVAL_SECONDS[index] : 0);
			break;
		case MODE_UNREGISTER:
			query = "cmd=unreg_client";
			break;
		// An unknown mode sends nothing and leaves the database alone.
		default:
			return;
		}
		// Without a token no request is made and ok is false, so an unmapping still goes to
		// remove_list to be sent again.
		boolean ok = token != null && send(query + "&token=" + encode(token));
		Log.i(TAG, "mode " + mode + " uid " + uid + (ok ? " done" : " failed"));

		if (mode == MODE_UNMAPPING) {
			DatabaseManager databaseManager = new DatabaseManager(context);
			if (ok)
				databaseManager.delete_remove_list(uid);
			else
				databaseManager.add_remove_list(uid);
		}
	}

	private boolean send(String query) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(TPNS_URL + "?" + query).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// Reading the response code is what sends the request. Connecting and reading are each
			// capped at 10 s, and any code but 200, or any IO error, counts as failed.
			return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			Log.e(TAG, "push server: " + e.getMessage());
			return false;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	private static String encode(String value) {
		try {
			// null becomes an empty parameter; UTF-8 is always supported, so the catch isn't
			// reached in practice.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}
}
