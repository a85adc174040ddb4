/*
 * startSetWiFi runs setWiFi on a worker thread, which takes the steps in order and returns 0 or
 * the first negative code that stops it. Camera callbacks arrive on other threads and become
 * entries in the events queue. connect and reply wait on that queue against a deadline through
 * next. The running flag is shared with quit: clearing it ends every wait at once, and the worker
 * then reports nothing. Each connect replaces the camera field with a new connection.
 */
package general;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.st_LanSearchInfo;
import com.tutk.P2PCam264.object.MyCamera;
import com.tutk.P2PCam264.utils.WifiAdmin;
import com.tutk.customized.command.CustomCommand;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Puts a camera on the home network from the phone: joins the camera's own access point,
 * connects to the camera with its password, hands it the home network's name and password,
 * joins the home network again and finds the camera there by its UID. The outcome goes to the
 * CheckDevListener (codes as it lists them), from a thread of its own.
 */
public class EasyWiFiSetting implements IRegisterIOTCListener {

	private static final String TAG = "EasyWiFiSetting";
	/**
	 * Timeouts are in milliseconds: 20 s for the phone to appear on a network and for the camera
	 * channel, and 10 s for each IO-control reply.
	 */
	private static final long JOIN_TIMEOUT = 20 * 1000;
	private static final long CAMERA_TIMEOUT = 20 * 1000;
	private static final long REPLY_TIMEOUT = 10 * 1000;
	private static final int SEARCH_TIMES = 10;

	private final CheckDevListener listener;
	private final WifiAdmin wifiAdmin;
	private final String name, uid, password, ap, apPassword, ssid, wifiPassword;
	/**
	 * IO-control replies by type, session states as -state and channel states as -100 - state
	 * (so they don't meet reply types).
	 */
	private final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();
	/**
	 * The worker and the caller of quit both read and clear this flag, so it is volatile;
	 * whichever clears it first decides whether a report is made.
	 */
	private volatile boolean running = false;
	private MyCamera camera = null;

	public EasyWiFiSetting(Context context, CheckDevListener listener, String name, String uid, String password,
			String ap, String apPassword, String ssid, String wifiPassword) {
		this.listener = listener;
		this.wifiAdmin = new WifiAdmin(context);
		this.name = name;
		this.uid = uid;
		this.password = password;
		this.ap = ap;
		this.apPassword = apPassword;
		this.ssid = ssid;
		this.wifiPassword = wifiPassword;
	}

	public void startSetWiFi() {
		running = true;
		new Thread(TAG) {
			@Override
			public void run() {
				int result;
				try {
					result = setWiFi();
				} catch (RuntimeException e) {
					Log.i(TAG, "setWiFi failed: " + e);
					result = -1;
				}
				// After quit(true) the camera is already released, and no callback is made.
				if (!running) {
					return;
				}
				running = false;
				if (result == 0) {
					listener.getConnected(camera);
				} else {
					release();
					listener.getCheckingErr(result);
				}
			}
		}.start();
	}

	/**
	 * The screen leaves the front: with stop the setting ends here and its camera is let go, else
	 * it goes on and reports when done.
	 */
	public void quit(boolean stop) {
		if (stop && running) {
			running = false;
			release();
		}
	}

	private int setWiFi() {
		wifiAdmin.openWifi();
		if (!join(ap, apPassword)) {
			return -6;
		}
		int state = connect();
		if (state != 0) {
			return state;
		}

		// mode and enctype stay 0 when no entry in the list is named ssid; when several match, the
		// last one wins.
		byte mode = 0, enctype = 0;
		camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ, AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq.parseContent());
		byte[] list = reply(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP);
		if (list == null) {
			return -8;
		}
		// The reply holds a little-endian count in its first 4 bytes, then entries of fixed size.
		// Entry i starts at 4 + i * size, so the third starts at 4 + 2 * size. Each entry holds a
		// name of up to 32 bytes ended by a zero byte, then mode at offset 32 and enctype at 33.
		// The loop stops at the count or at the first entry that would run past the array.
		int size = AVIOCTRLDEFs.SWifiAp.getTotalSize();
		for (int i = 0; i < Packet.byteArrayToInt_Little(list, 0) && list.length >= 4 + (i + 1) * size; i++) {
			int at = 4 + i * size;
			int end = at;
			while (end < at + 32 && list[end] != 0) {
				end++;
			}
			if (ssid.equals(new String(list, at, end - at, StandardCharsets.UTF_8))) {
				mode = list[at + 32];
				enctype = list[at + 33];
			}
		}

		camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.parseContent(
				ssid.getBytes(StandardCharsets.UTF_8), wifiPassword.getBytes(StandardCharsets.UTF_8), mode, enctype));
		byte[] set = reply(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP, CustomCommand.IOTYPE_USER_IPCAM_SET_WIFI_RESP3);
		// Either reply type counts. Its first byte must be 0, and a missing or empty reply also
		// gives -4.
		if (set == null || set.length < 1 || set[0] != 0) {
			return -4;
		}
		// The camera reached over its own access point is let go before the phone leaves that
		// network.
		release();

		if (!join(ssid, wifiPassword)) {
			return -9;
		}
		// The phone searches the LAN up to SEARCH_TIMES times, one second apart. The comparison
		// ignores case and trims padding from the found UID, and the first match is connected to
		// again, now over the home network.
		for (int i = 0; i < SEARCH_TIMES && running; i++) {
			st_LanSearchInfo[] found = Camera.SearchLAN();
			if (found != null) {
				for (st_LanSearchInfo info : found) {
					if (uid.equalsIgnoreCase(new String(info.UID).trim())) {
						return connect();
					}
				}
			}
			pause(1000);
		}
		return -2;
	}

	/** Joins the network and waits until the phone is on it. */
	private boolean join(String network, String key) {
		// A null or empty key joins as an open network and any other as WPA; if the network can't
		// be added, the loop is skipped and false is returned.
		boolean added = wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(network, key,
				key == null || key.isEmpty() ? WifiAdmin.TYPE_OPEN : WifiAdmin.TYPE_WPA), true);
		long end = System.currentTimeMillis() + JOIN_TIMEOUT;
		while (added && running && System.currentTimeMillis() < end) {
			// The phone's network is polled every 200 ms, with quotes dropped from the reported
			// name before the exact comparison.
			if (wifiAdmin.getSSID().replace("\"", "").equals(network)) {
				return true;
			}
			pause(200);
		}
		return false;
	}

	/** Connects to the camera: 0 when its channel is up, -3 wrong password, -5 no session, -7 no channel. */
	private int connect() {
		// Old events are dropped so that states or replies left over from an earlier attempt don't
		// decide this one.
		events.clear();
		camera = new MyCamera(name, uid, "admin", password);
		camera.registerIOTCListener(this);
		camera.connect(uid);
		camera.start(0, "admin", password);
		long end = System.currentTimeMillis() + CAMERA_TIMEOUT;
		Object[] event;
		// When the channel connects the result is 0, and on a wrong password it is -3. Any other
		// channel state except connecting gives -7, and any session state except connecting gives
		// -5. IO-control replies are skipped, and running out of time also gives -5.
		while ((event = next(end)) != null) {
			int type = (Integer) event[0];
			if (type == -100 - Camera.CONNECTION_STATE_CONNECTED) {
				return 0;
			} else if (type == -100 - Camera.CONNECTION_STATE_WRONG_PASSWORD) {
				return -3;
			} else if (type < -100 && type != -100 - Camera.CONNECTION_STATE_CONNECTING) {
				return -7;
			} else if (type < 0 && type > -100 && type != -Camera.CONNECTION_STATE_CONNECTING) {
				return -5;
			}
		}
		return -5;
	}

	/** The first reply of one of these types, or null when none came in time. */
	private byte[] reply(int... types) {
		long end = System.currentTimeMillis() + REPLY_TIMEOUT;
		Object[] event;
		while ((event = next(end)) != null) {
			for (int type : types) {
				if (type == (Integer) event[0]) {
					return (byte[]) event[1];
				}
			}
		}
		return null;
	}

	private Object[] next(long end) {
		try {
			long wait = end - System.currentTimeMillis();
			// Returns null without waiting once running is cleared or the deadline has passed,
			// which is how quit ends every wait; an interrupt also ends it with null.
			return running && wait > 0 ? events.poll(wait, TimeUnit.MILLISECONDS) : null;
		} catch (InterruptedException e) {
			return null;
		}
	}

	/**
	 * The worker and the caller of quit can both call this, so it is synchronized.
	 */
	private synchronized void release() {
		if (camera != null) {
			camera.unregisterIOTCListener(this);
			camera.disconnect();
		}
	}

	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		// A connected session is not queued, because connect waits for the channel and only
		// failing session states end that wait.
		if (camera == this.camera && resultCode != Camera.CONNECTION_STATE_CONNECTED) {
			events.offer(new Object[] { -resultCode, null });
		}
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		if (camera == this.camera) {
			// A channel state s is queued as -100 - s; for example, 2 becomes -102.
			events.offer(new Object[] { -100 - resultCode, null });
		}
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int type, byte[] data) {
		if (camera == this.camera) {
			events.offer(new Object[] { type, data });
		}
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int frameNo,
			byte[] frameInfo, boolean isIFrame, int codecId) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
			int frameCount, int incompleteFrameCount) {
	}
}
