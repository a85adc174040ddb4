/*
 * Setup helpers for host tests. settings() writes the cameras file into a temporary folder.
 * start() points the simulated cameras at that file through simcam.settings and loads the cloud
 * gateway with the account's devices. newProcess() wipes the app's static state to stand for a
 * restart. Call start() before the app first reaches a camera or the cloud, and call newProcess()
 * between two simulated launches.
 */
package host;

import com.SelvoVo.login.Login;
import com.tutk.P2PCam264.object.MyCamera;
import com.tutk.P2PCam264.vtech.InitCamActivity;
import com.tutk.general.MyApplication;

import org.json.JSONObject;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import general.DatabaseManager;
import general.ThreadTPNS;
import standin.cloud.CloudGateway;

/**
 * Brings up what the app reaches outside the phone: the simulated cameras of a settings file and
 * the cloud gateway, holding the account's cameras that the file's account.devices names (each
 * with its uid, name and view account, and the password stored in the cloud: key.cloudPassword,
 * else the camera's own).
 */
public final class StandIns {

	private StandIns() {
	}

	/** A settings file of these lines (the format SimCamera's top tells) in folder. */
	public static File settings(TemporaryFolder folder, String lines) throws IOException {
		File settings = folder.newFile("cameras.properties");
		try (FileWriter out = new FileWriter(settings)) {
			out.write(lines);
		}
		return settings;
	}

	public static void start(File settings) throws IOException {
		System.setProperty("simcam.settings", settings.getAbsolutePath());
		CloudGateway.start();
		CloudGateway.reset();
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(settings)) {
			p.load(in);
		}
		// Blank entries are skipped, so a missing or empty account.devices adds no device.
		for (String key : p.getProperty("account.devices", "").split(",")) {
			if (key.trim().isEmpty())
				continue;
			key = key.trim();
			JSONObject info = new JSONObject();
			try {
				info.put("nickname", p.getProperty(key + ".name", key));
				info.put("channel", 0);
				info.put("username", p.getProperty(key + ".account", "admin"));
				// With neither password set the value is null, and JSONObject.put with null
				// removes the key, so the device goes up without a password.
				info.put("password", p.getProperty(key + ".cloudPassword", p.getProperty(key + ".password")));
				JSONObject device = new JSONObject();
				device.put("uuid", p.getProperty(key + ".uid"));
				device.put("device_type", 1);
				device.put("info", info);
				CloudGateway.add("devices", device);
			} catch (org.json.JSONException e) {
				throw new IOException(e);
			}
		}
	}

	/**
	 * What a new process of the app starts from: no sign-in in memory, no cameras in the lists,
	 * no push token yet. What the app stored on the phone stays.
	 */
	public static void newProcess() {
		// Each camera is disconnected before the list is cleared, while it can still be reached.
		for (MyCamera camera : InitCamActivity.CameraList)
			camera.disconnect();
		InitCamActivity.CameraList.clear();
		InitCamActivity.DeviceList.clear();
		MyApplication.login = new Login();
		DatabaseManager.s_GCM_token = null;
		InitCamActivity.mSupportBaidu = false;
		ThreadTPNS.mSupportBaidu = false;
	}
}
