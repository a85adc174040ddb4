/*
 * Every method opens the database, runs one statement and closes it again, so no connection is
 * held between calls and callers never open or close it themselves. Device and snapshot rows are
 * keyed by dev_uid and removed per UID. remove_list holds at most one row per uid because
 * add_remove_list deletes the uid before inserting it.
 */
package general;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The phone's store of the device list: the cameras (device), the snapshot files taken of them
 * (snapshot) and the cameras whose push unmapping has still to reach the push server
 * (remove_list).
 */
public class DatabaseManager extends SQLiteOpenHelper {

	private static final String DB_NAME = "device.db";
	private static final int DB_VERSION = 1;

	/** 1 while the device list is started, 0 otherwise. */
	public static int n_mainActivity_Status = 0;
	/** This phone's push token; ThreadTPNS registers it at the push server. */
	public static String s_GCM_token = null;

	public DatabaseManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// time_zone is not set by addDevice; saveTimeZone fills it in later.
		db.execSQL("CREATE TABLE device (_id INTEGER PRIMARY KEY AUTOINCREMENT, dev_nickname TEXT, dev_uid TEXT, dev_name TEXT, dev_pwd TEXT, "
				+ "view_acc TEXT, view_pwd TEXT, event_notification INTEGER, camera_channel INTEGER, time_zone TEXT)");
		db.execSQL("CREATE TABLE snapshot (_id INTEGER PRIMARY KEY AUTOINCREMENT, dev_uid TEXT, file_path TEXT, time INTEGER)");
		db.execSQL("CREATE TABLE remove_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public long addDevice(String nickName, String uid, String devName, String devPwd, String viewAccount, String viewPassword,
			int eventNotification, int channel) {
		ContentValues values = new ContentValues();
		values.put("dev_nickname", nickName);
		values.put("dev_uid", uid);
		values.put("dev_name", devName);
		values.put("dev_pwd", devPwd);
		values.put("view_acc", viewAccount);
		values.put("view_pwd", viewPassword);
		values.put("event_notification", eventNotification);
		values.put("camera_channel", channel);
		SQLiteDatabase db = getWritableDatabase();
		// insert returns the new _id, or -1 when the row could not be written.
		long id = db.insert("device", null, values);
		db.close();
		return id;
	}

	public void removeDeviceByUID(String uid) {
		delete("device", "dev_uid = ?", uid);
	}

	public void removeSnapshotByUID(String uid) {
		delete("snapshot", "dev_uid = ?", uid);
	}

	/** The file of the newest snapshot taken of the camera, or null when there is none. */
	public String getLatestSnapshot(String uid) {
		SQLiteDatabase db = getReadableDatabase();
		// Sorted by time in descending order and limited to one row, so among several snapshots
		// the one with the largest time is returned.
		Cursor cursor = db.query("snapshot", new String[] { "file_path" }, "dev_uid = ?", new String[] { uid }, null, null, "time DESC", "1");
		String path = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		db.close();
		return path;
	}

	/** Empties the device table; the list is then rebuilt from the server's. */
	public void delete_database() {
		// A null where clause deletes every device row. The snapshot and remove_list tables are
		// left as they are.
		delete("device", null);
	}

	/** Keeps a camera whose unmapping failed, so that the next start retries it. */
	public void add_remove_list(String uid) {
		// Deleting first keeps one row per uid, so a repeated failure for the same camera does not
		// queue it twice.
		delete("remove_list", "uid = ?", uid);
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		SQLiteDatabase db = getWritableDatabase();
		db.insert("remove_list", null, values);
		db.close();
	}

	public void delete_remove_list(String uid) {
		delete("remove_list", "uid = ?", uid);
	}

	public static void saveTimeZone(Context context, String uid, String timeZone) {
		ContentValues values = new ContentValues();
		values.put("time_zone", timeZone);
		// Static so that callers without an instance can use it. A UID that matches no row changes
		// nothing.
		SQLiteDatabase db = new DatabaseManager(context).getWritableDatabase();
		db.update("device", values, "dev_uid = ?", new String[] { uid });
		db.close();
	}

	private void delete(String table, String where, String... args) {
		SQLiteDatabase db = getWritableDatabase();
		// With a null where clause, null is passed for the arguments too, since there are no
		// placeholders to bind.
		db.delete(table, where, where == null ? null : args);
		db.close();
	}
}
