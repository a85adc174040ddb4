package com.tutk.IOTC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the IOTC P2P native library (sessions to devices by UID, LAN search). The devices
 * are the simulated cameras of SimCamera, set up from the settings file that the system property
 * simcam.settings names; a session is an in-process link to one of them.
 */
public class IOTCAPIs {

	public static final int IOTC_ER_NoERROR = 0;
	public static final int IOTC_ER_UNLICENSE = -10;
	public static final int IOTC_ER_NOT_INITIALIZED = -12;
	public static final int IOTC_ER_TIMEOUT = -13;
	public static final int IOTC_ER_INVALID_SID = -14;
	public static final int IOTC_ER_EXCEED_MAX_SESSION = -18;
	public static final int IOTC_ER_CAN_NOT_FIND_DEVICE = -19;
	public static final int IOTC_ER_SESSION_CLOSE_BY_REMOTE = -22;
	public static final int IOTC_ER_REMOTE_TIMEOUT_DISCONNECT = -23;
	public static final int IOTC_ER_CONNECT_IS_CALLING = -25;

	/** How long connecting to a camera that is switched off takes before it times out. */
	private static final int OFFLINE_TIMEOUT_MS = 500;

	private static boolean initialized = false;
	private static int maxSessions = 4;
	private static int nextSid = 0;
	private static final Map<Integer, SimCamera.Session> sessions = new HashMap<Integer, SimCamera.Session>();

	public static synchronized int IOTC_Initialize2(int udpPort) {
		// udpPort is ignored; the library binds its UDP socket to it.
		initialized = true;
		return IOTC_ER_NoERROR;
	}

	public static synchronized int IOTC_DeInitialize() {
		for (SimCamera.Session session : sessions.values()) {
			if (session != null) {
				session.close();
			}
		}
		sessions.clear();
		initialized = false;
		return IOTC_ER_NoERROR;
	}

	public static synchronized void IOTC_Set_Max_Session_Number(int max) {
		maxSessions = max;
	}

	public static synchronized int IOTC_Get_SessionID() {
		if (!initialized) {
			return IOTC_ER_NOT_INITIALIZED;
		}
		if (sessions.size() >= maxSessions) {
			return IOTC_ER_EXCEED_MAX_SESSION;
		}
		int sid = nextSid++;
		sessions.put(sid, null);
		return sid;
	}

	/**
	 * Connects the reserved session id to the camera with this UID: the sid on success, UNLICENSE
	 * for a UID no camera has, TIMEOUT for a camera that is switched off or restarting.
	 */
	public static int IOTC_Connect_ByUID_Parallel(String uid, int sid) {
		synchronized (IOTCAPIs.class) {
			if (!initialized) {
				return IOTC_ER_NOT_INITIALIZED;
			}
			if (!sessions.containsKey(sid)) {
				return IOTC_ER_INVALID_SID;
			}
			if (sessions.get(sid) != null) {
				return IOTC_ER_CONNECT_IS_CALLING;
			}
		}
		SimCamera camera = SimCamera.find(uid);
		if (camera == null || !camera.isUp()) {
			if (camera != null) {
				try {
					// IOTC_Connect_Stop_BySID does not cut this wait short, unlike the library,
					// where stopping makes a pending connect return.
					Thread.sleep(OFFLINE_TIMEOUT_MS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			synchronized (IOTCAPIs.class) {
				sessions.remove(sid);
			}
			return camera == null ? IOTC_ER_UNLICENSE : IOTC_ER_TIMEOUT;
		}
		synchronized (IOTCAPIs.class) {
			if (!sessions.containsKey(sid)) {
				return IOTC_ER_INVALID_SID;
			}
			sessions.put(sid, new SimCamera.Session(sid, camera));
		}
		return sid;
	}

	public static synchronized int IOTC_Connect_Stop_BySID(int sid) {
		if (sessions.containsKey(sid) && sessions.get(sid) == null) {
			sessions.remove(sid);
		}
		return IOTC_ER_NoERROR;
	}

	public static int IOTC_Session_Check(int sid, St_SInfo info) {
		SimCamera.Session session = session(sid);
		if (session == null) {
			return IOTC_ER_INVALID_SID;
		}
		if (session.isClosed()) {
			return IOTC_ER_SESSION_CLOSE_BY_REMOTE;
		}
		// Mode and NAT type are fixed here; the library reports the session's own values.
		info.Mode = 2;
		info.NatType = (byte) IOTC_Get_Nat_Type();
		return IOTC_ER_NoERROR;
	}

	public static void IOTC_Session_Close(int sid) {
		SimCamera.Session session;
		synchronized (IOTCAPIs.class) {
			session = sessions.remove(sid);
		}
		if (session != null) {
			session.close();
		}
	}

	/** Drops every session to the camera, as when it restarts; the phone finds them closed by the camera. */
	static void dropSessions(SimCamera camera) {
		List<SimCamera.Session> dropped = new ArrayList<SimCamera.Session>();
		synchronized (IOTCAPIs.class) {
			for (SimCamera.Session session : sessions.values()) {
				if (session != null && session.camera == camera) {
					dropped.add(session);
				}
			}
		}
		for (SimCamera.Session session : dropped) {
			session.close();
		}
	}

	/** Everything runs on this machine, so the phone's NAT type is that of a plain LAN. */
	public static int IOTC_Get_Nat_Type() {
		return 1;
	}

	public static st_LanSearchInfo[] IOTC_Lan_Search(int[] num, int timeoutMs) {
		// timeoutMs is ignored and the answer comes at once; the library listens for replies for
		// up to that long.
		List<SimCamera> found = lanCameras(num);
		if (found == null) {
			return null;
		}
		st_LanSearchInfo[] result = new st_LanSearchInfo[found.size()];
		for (int i = 0; i < result.length; i++) {
			SimCamera camera = found.get(i);
			result[i] = new st_LanSearchInfo();
			copy(camera.uid, result[i].UID);
			copy(SimCamera.HOST, result[i].IP);
			result[i].port = camera.port;
		}
		return result;
	}

	public static st_LanSearchInfo2[] IOTC_Lan_Search2(int[] num, int timeoutMs) {
		List<SimCamera> found = lanCameras(num);
		if (found == null) {
			return null;
		}
		st_LanSearchInfo2[] result = new st_LanSearchInfo2[found.size()];
		for (int i = 0; i < result.length; i++) {
			SimCamera camera = found.get(i);
			result[i] = new st_LanSearchInfo2();
			copy(camera.uid, result[i].UID);
			copy(SimCamera.HOST, result[i].IP);
			copy(camera.getName(), result[i].DeviceName);
			result[i].port = camera.port;
		}
		return result;
	}

	static synchronized SimCamera.Session session(int sid) {
		return sessions.get(sid);
	}

	private static List<SimCamera> lanCameras(int[] num) {
		synchronized (IOTCAPIs.class) {
			if (!initialized) {
				num[0] = IOTC_ER_NOT_INITIALIZED;
				return null;
			}
		}
		List<SimCamera> found = new ArrayList<SimCamera>();
		for (SimCamera camera : SimCamera.all()) {
			if (camera.isUp() && camera.onPhoneNetwork()) {
				found.add(camera);
			}
		}
		num[0] = found.size();
		return found;
	}

	private static void copy(String text, byte[] field) {
		byte[] bytes = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		System.arraycopy(bytes, 0, field, 0, Math.min(bytes.length, field.length - 1));
	}
}
