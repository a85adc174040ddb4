package com.tutk.IOTC;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import com.tutk.customized.command.CustomCommand;
import com.tutk.customized.command.VtechIoCtrl;

/**
 * Stand-in for the cameras themselves: simulated devices on this machine, reached through the
 * IOTCAPIs and AVAPIs stand-ins. They are read from the settings file (java.util.Properties)
 * that the system property simcam.settings names:
 *
 * <pre>
 * cameras=front,back                 keys of the cameras, in LAN-search order
 * front.uid=SIMCAMFRONT0000000001    UID (required)
 * front.name=Front door              name (LAN search 2)
 * front.password=secret              view password (required); front.account defaults to admin
 * front.model=VC931                  model in the device-info reply (default VC931)
 * front.online=true                  false: connecting times out
 * front.events=5,30,120              SD-card motion events, minutes before the file was read
 * front.sdcard=/some/dir             files that SingleDownloadManager may fetch by name
 * front.eventReport=60               report a new motion event every N seconds while a
 *                                    channel is open (default 600, 0: never)
 * front.wifi=HomeNet,Neighbour       access points, the first one joined
 * wifiKey.HomeNet=home-secret        the key of a network (as the phone's Wi-Fi reads it too);
 *                                    a network without one is open. A SETWIFI with another
 *                                    key is answered with a failure and changes nothing
 * front.ap=VTECH_931_A1B2            the camera's own access point while it is being set up,
 *                                    until the phone gives it a Wi-Fi (SETWIFI)
 * front.firmware=1.0.0.1             firmware version
 * front.KEY=N                        start value of a setting: sensitivity, recordMode,
 *                                    videoMode, quality, environment, brightness, contrast,
 *                                    led, nightMode, nightLevel, sleep, sleepIndex, dst,
 *                                    tzMinutes, tzIndex, tzSupported, pwdIsDefault, features,
 *                                    totalMB, freeMB
 * </pre>
 *
 * The file is read again when the property names another file. When the system property
 * simcam.phone.network names the network the phone is on, a LAN search finds only the cameras
 * on it: one being set up on its own access point, the others on the first of their networks. Each camera answers the
 * IO-control requests of the app from its own state, sends its picture as JPEG frames (10 per
 * second, codec 78, every tenth an I frame) with a moving square, plays an SD-card event back
 * on a channel of its own (RECORD_PLAYCONTROL 0x031A: channel, command at 4 (16 start, 0 pause,
 * 1 stop), STimeDay at 12; reply 0x031B: command, then the channel to open or -1; command 7
 * when the clip ended), and sends files over a download channel (raw types 0x7F000000..2).
 */
final class SimCamera {

	static final String SETTINGS_PROPERTY = "simcam.settings";
	static final String PHONE_NETWORK_PROPERTY = "simcam.phone.network";
	static final String HOST = "127.0.0.1";

	private static final int IOTYPE_START = 0x01FF;
	private static final int IOTYPE_STOP = 0x02FF;
	private static final int IOTYPE_AUDIOSTART = 0x0300;
	private static final int IOTYPE_AUDIOSTOP = 0x0301;
	private static final int IOTYPE_PLAYCONTROL = 0x031A;
	private static final int IOTYPE_PLAYCONTROL_RESP = 0x031B;
	private static final int IOTYPE_WIFICMD = 0x7F000000;
	private static final int IOTYPE_WIFICMD_RESP = 0x7F000001;
	private static final int IOTYPE_RECV_READY = 0x7F000002;

	private static final int PLAY_PAUSE = 0;
	private static final int PLAY_STOP = 1;
	private static final int PLAY_END = 7;
	private static final int PLAY_START = 16;

	private static final int WIDTH = 320;
	private static final int HEIGHT = 180;
	private static final int FRAME_MS = 100;
	private static final int AUDIO_FRAME_MS = 20;
	private static final int CLIP_FRAMES = 50;
	private static final int EVENTS_PER_REPLY = 30;
	private static final int FILE_CHUNK = 64 * 1024;
	private static final int FIRST_CAMERA_CHANNEL = 16;
	/** How long a camera that took new firmware waits for its reply to go out, then how long it restarts. */
	private static final int REPLY_MS = 500;
	private static final int RESTART_MS = 2000;

	private static String loadedPath = null;
	private static List<SimCamera> cameras = Collections.emptyList();

	final String uid;
	final int port;
	final boolean online;
	private final String ap;
	private boolean settingUp;
	private final int number;
	private final String account;
	private final String model;
	private final File sdcard;
	private final long eventReportMs;
	private final Map<String, Integer> state = new HashMap<String, Integer>();
	private final List<long[]> events = new ArrayList<long[]>();
	private final List<String> wifi = new ArrayList<String>();
	private final Set<Integer> presets = new HashSet<Integer>();
	private final List<Channel> channels = new ArrayList<Channel>();
	private final Properties settings;
	private String name;
	private String password;
	private int firmware;
	private boolean formatted = false;
	private long nextEventAt;
	private int panX = 0;
	private int panY = 0;
	private int nextChannel = FIRST_CAMERA_CHANNEL;
	private volatile long restartEnds = 0;

	static synchronized List<SimCamera> all() {
		String path = System.getProperty(SETTINGS_PROPERTY);
		if (path == null ? loadedPath != null : !path.equals(loadedPath)) {
			cameras = load(path);
			loadedPath = path;
		}
		return cameras;
	}

	static SimCamera find(String uid) {
		for (SimCamera camera : all()) {
			if (camera.uid.equalsIgnoreCase(uid)) {
				return camera;
			}
		}
		return null;
	}

	private static List<SimCamera> load(String path) {
		List<SimCamera> list = new ArrayList<SimCamera>();
		if (path == null) {
			return list;
		}
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(path)) {
			p.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("camera settings " + path + ": " + e);
		}
		for (String key : p.getProperty("cameras", "").split(",")) {
			if (!key.trim().isEmpty()) {
				list.add(new SimCamera(p, key.trim(), list.size()));
			}
		}
		return list;
	}

	private SimCamera(Properties p, String key, int number) {
		this.number = number;
		settings = p;
		uid = required(p, key + ".uid");
		password = required(p, key + ".password");
		name = p.getProperty(key + ".name", key);
		account = p.getProperty(key + ".account", "admin");
		model = p.getProperty(key + ".model", "VC931");
		online = Boolean.parseBoolean(p.getProperty(key + ".online", "true"));
		ap = p.getProperty(key + ".ap");
		settingUp = ap != null;
		port = 10000 + number;
		String dir = p.getProperty(key + ".sdcard");
		sdcard = dir == null ? null : new File(dir);
		eventReportMs = Long.parseLong(p.getProperty(key + ".eventReport", "600")) * 1000;
		nextEventAt = System.currentTimeMillis() + eventReportMs;
		firmware = version(p.getProperty(key + ".firmware", "1.0.0.1"));
		for (String ssid : p.getProperty(key + ".wifi", "SimNet-" + number).split(",")) {
			wifi.add(ssid.trim());
		}
		long now = System.currentTimeMillis() / 1000 * 1000;
		for (String minutes : p.getProperty(key + ".events", "").split(",")) {
			if (!minutes.trim().isEmpty()) {
				events.add(new long[] { now - Long.parseLong(minutes.trim()) * 60000L, 1, 0 });
			}
		}
		String[][] defaults = { { "sensitivity", "50" }, { "recordMode", "1" }, { "videoMode", "0" }, { "quality", "1" },
				{ "environment", "0" }, { "brightness", "3" }, { "contrast", "3" }, { "led", "0" }, { "nightMode", "0" },
				{ "nightLevel", "0" }, { "sleep", "1" }, { "sleepIndex", "0" }, { "dst", "0" }, { "tzMinutes", "0" },
				{ "tzIndex", "0" }, { "tzSupported", "1" }, { "pwdIsDefault", "0" }, { "features", "3" },
				{ "totalMB", "7580" }, { "freeMB", "6120" } };
		for (String[] d : defaults) {
			state.put(d[0], Integer.parseInt(p.getProperty(key + "." + d[0], d[1]).trim()));
		}
	}

	private static String required(Properties p, String key) {
		String value = p.getProperty(key);
		if (value == null) {
			throw new IllegalStateException("camera settings: " + key + " missing");
		}
		return value.trim();
	}

	/** Whether a LAN search from the phone finds this camera (see the top). */
	synchronized boolean onPhoneNetwork() {
		String network = System.getProperty(PHONE_NETWORK_PROPERTY);
		return network == null || network.equals(settingUp ? ap : wifi.get(0));
	}

	synchronized String getName() {
		return name;
	}

	/**
	 * A channel for the phone: the camera's own playback or download channels take no password,
	 * every other channel number shows the live picture after the view account and password are
	 * checked. Null when they don't match.
	 */
	synchronized Channel open(Session session, int avChannel, String viewAccount, String viewPassword) {
		Channel channel;
		Object source = session.opened.get(avChannel);
		if (source != null) {
			channel = new Channel(session, avChannel, source);
		} else if (account.equals(viewAccount) && password.equals(viewPassword)) {
			channel = new Channel(session, avChannel, null);
		} else {
			return null;
		}
		channels.add(channel);
		return channel;
	}

	/**
	 * Answers one request from the phone. Replies and reports go to the channel's queue.
	 */
	synchronized void onIOCtrl(Channel ch, int type, byte[] d) {
		switch (type) {
		case IOTYPE_START:
			ch.startVideo();
			break;
		case IOTYPE_STOP:
			ch.videoOn = false;
			break;
		case IOTYPE_AUDIOSTART:
			ch.audioOn = true;
			ch.audioStart = System.currentTimeMillis();
			ch.audioSent = 0;
			break;
		case IOTYPE_AUDIOSTOP:
			ch.audioOn = false;
			break;
		case 800: // SETSTREAMCTRL: channel, quality byte at 4
			set("quality", d[4]);
			ch.reply(801, ints(0));
			break;
		case 802:
			ch.reply(803, channelAndByte(d, get("quality")));
			break;
		case 804: // SETMOTIONDETECT: channel, sensitivity int at 4
			set("sensitivity", Packet.byteArrayToInt_Little(d, 4));
			ch.reply(805, ints(0));
			break;
		case 806:
			ch.reply(807, ints(Packet.byteArrayToInt_Little(d, 0), get("sensitivity")));
			break;
		case 784: // SETRECORD: channel, record type int at 4
			set("recordMode", Packet.byteArrayToInt_Little(d, 4));
			ch.reply(785, ints(0));
			break;
		case 786:
			ch.reply(787, ints(Packet.byteArrayToInt_Little(d, 0), get("recordMode")));
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ:
			ch.reply(809, ints(1, get("features")));
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ:
			ch.reply(811, ints(Packet.byteArrayToInt_Little(d, 0), AVFrame.MEDIA_CODEC_AUDIO_PCM));
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ:
			ch.reply(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP, deviceInfo());
			break;
		case 864: // SET_ENVIRONMENT: channel, mode byte at 4
			set("environment", d[4]);
			ch.reply(865, channelAndByte(d, 0));
			break;
		case 880: // SET_VIDEOMODE: channel, mode byte at 4
			set("videoMode", d[4]);
			ch.reply(881, channelAndByte(d, 0));
			break;
		case 882:
			ch.reply(883, channelAndByte(d, get("videoMode")));
			break;
		case 928:
			ch.reply(929, timeZone());
			break;
		case 944: // SET_TIMEZONE: size, supported, minutes, list index
			set("tzMinutes", Packet.byteArrayToInt_Little(d, 8));
			set("tzIndex", Packet.byteArrayToInt_Little(d, 12));
			ch.reply(945, timeZone());
			break;
		case 1088: // SETPRESET: channel, index
			presets.add(Packet.byteArrayToInt_Little(d, 4));
			ch.reply(1089, ints(0));
			break;
		case 1090: { // GETPRESET: go to a saved position
			int index = Packet.byteArrayToInt_Little(d, 4);
			boolean saved = presets.contains(index);
			if (saved) {
				// A preset keeps no position: going to preset 3 always sets the pan to (60, 0),
				// wherever the view was when the preset was saved, whereas a camera returns to the
				// saved position.
				panX = index * 20;
				panY = 0;
			}
			ch.reply(1091, ints(saved ? 0 : -1, 0, index));
			break;
		}
		case 1538:
			ch.reply(1539, channelAndByte(d, get("brightness")));
			break;
		case 1540: // SET_BRIGHT: channel, level byte at 4
			set("brightness", d[4]);
			ch.reply(1541, channelAndByte(d, 0));
			break;
		case 1542:
			ch.reply(1543, channelAndByte(d, get("contrast")));
			break;
		case 1544:
			set("contrast", d[4]);
			ch.reply(1545, channelAndByte(d, 0));
			break;
		case VtechIoCtrl.IOTYPE_VTECH_GET_SLEEP_REQ:
			ch.reply(VtechIoCtrl.IOTYPE_VTECH_GET_SLEEP_RESP, resultAndBytes(get("sleep"), get("sleepIndex")));
			break;
		case VtechIoCtrl.IOTYPE_VTECH_SET_SLEEP_REQ: // SET_SLEEP: channel, on byte at 4 (0 = on), time index at 5
			set("sleep", d[4]);
			set("sleepIndex", d[5]);
			ch.reply(VtechIoCtrl.IOTYPE_VTECH_SET_SLEEP_RESP, ints(0, 0));
			break;
		case VtechIoCtrl.IOTYPE_VTECH_UPGRADE_REQ: { // UPGRADE: channel, version[16] at 4, url[150] at 20
			// Only the version is read; the url at 20 is never fetched, whereas a camera downloads
			// its new firmware from it.
			int upgraded = version(text(d, 4, 16));
			ch.reply(VtechIoCtrl.IOTYPE_VTECH_UPGRADE_RESP, ints(0, 0));
			if (upgraded != firmware) {
				firmware = upgraded;
				restart();
			}
			break;
		}
		case VtechIoCtrl.IOTYPE_VTECH_GET_LED_REQ:
			ch.reply(VtechIoCtrl.IOTYPE_VTECH_GET_LED_RESP, resultAndBytes(get("led")));
			break;
		case VtechIoCtrl.IOTYPE_VTECH_SET_LED_REQ: // SET_LED: channel, on byte at 4 (0 = on)
			set("led", d[4]);
			ch.reply(VtechIoCtrl.IOTYPE_VTECH_SET_LED_RESP, ints(0, 0));
			break;
		case VtechIoCtrl.IOTYPE_VTECH_GET_NIGHT_MODE_REQ:
			ch.reply(VtechIoCtrl.IOTYPE_VTECH_GET_NIGHT_MODE_RESP, resultAndBytes(get("nightMode"), get("nightLevel")));
			break;
		case VtechIoCtrl.IOTYPE_VTECH_SET_NIGHT_MODE_REQ: // SET_NIGHT_MODE: channel, mode at 4, level at 5
			set("nightMode", d[4]);
			set("nightLevel", d[5]);
			ch.reply(VtechIoCtrl.IOTYPE_VTECH_SET_NIGHT_MODE_RESP, ints(0, 0));
			break;
		// The time itself is ignored and only the zone is kept, whereas a camera sets its clock
		// from the time.
		case VtechIoCtrl.IOTYPE_VTECH_SETDEVICETIME_REQ: // SETDEVICETIME: time, zone minutes, list index, week day
			set("tzMinutes", Packet.byteArrayToInt_Little(d, 4));
			set("tzIndex", Packet.byteArrayToInt_Little(d, 8));
			ch.reply(VtechIoCtrl.IOTYPE_VTECH_SETDEVICETIME_RESP, ints(0, 0));
			break;
		case VtechIoCtrl.IOTYPE_VTECH_IS_LIVE_SHOW_REQ:
			ch.reply(VtechIoCtrl.IOTYPE_VTECH_IS_LIVE_SHOW_RESP, ints(0, 0));
			break;
		case VtechIoCtrl.IOTYPE_VTECH_PUSH_DEVICENAME_REQ: // PUSH_DEVICENAME: channel, name from 4
			name = text(d, 4, d.length - 4);
			ch.reply(VtechIoCtrl.IOTYPE_VTECH_PUSH_DEVICENAME_RESP, ints(0, 0));
			break;
		case VtechIoCtrl.IOTYPE_VTECH_SET_DEFAULTSSTATUS_REQ:
			ch.reply(VtechIoCtrl.IOTYPE_VTECH_SET_DEFAULTSSTATUS_RESP, ints(0, 0));
			break;
		case VtechIoCtrl.IOTYPE_VTECH_NOTIFY_DEV_PLAYVOICE_REQ:
			ch.reply(VtechIoCtrl.IOTYPE_VTECH_NOTIFY_DEV_PLAYVOICE_RESP, ints(0, 0));
			break;
		case VtechIoCtrl.IOTYPE_VTECH_SET_DAYLIGHTSAVINGTIME_REQ: // SET_DAYLIGHTSAVING: channel, on int at 4
			set("dst", Packet.byteArrayToInt_Little(d, 4));
			ch.reply(VtechIoCtrl.IOTYPE_VTECH_SET_DAYLIGHTSAVINGTIME_RESP, ints(0, 0));
			break;
		case VtechIoCtrl.IOTYPE_VTECH_GET_DAYLIGHTSAVINGTIME_REQ:
			ch.reply(VtechIoCtrl.IOTYPE_VTECH_GET_DAYLIGHTSAVINGTIME_RESP, ints(0, 0, get("dst"), 0));
			break;
		case CustomCommand.IOTYPE_VTECH_CHECK_PWD2_IS_DEFAULT_REQ:
			ch.reply(CustomCommand.IOTYPE_VTECH_CHECK_PWD2_IS_DEFAULT_RESP, ints(0, get("pwdIsDefault")));
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_REQ: { // old password[32], new password[32]
			boolean ok = text(d, 0, 32).equals(password);
			if (ok) {
				password = text(d, 32, 32);
				set("pwdIsDefault", 0);
			}
			ch.reply(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_RESP, ints(ok ? 0 : -1, 0));
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ:
			ch.reply(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP, wifiList());
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ: { // ssid[32], password[32], mode, enctype
			boolean ok = text(d, 32, 32).equals(settings.getProperty("wifiKey." + text(d, 0, 32), ""));
			if (ok) {
				wifi.remove(text(d, 0, 32));
				wifi.add(0, text(d, 0, 32));
				settingUp = false;
			}
			ch.reply(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP, ints(ok ? 0 : -1));
			break;
		}
		case 896: // FORMATEXTSTORAGE: storage index
			// The files in the sdcard folder stay on disk; after a format they are simply no
			// longer served.
			formatted = true;
			events.clear();
			set("freeMB", get("totalMB"));
			ch.reply(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP, ints(Packet.byteArrayToInt_Little(d, 0), 0));
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND: // control byte at 0: 1 down, 2 up, 3 right, 6 left
			// Only the drawn square moves, 10 pixels per step, whereas a camera pans or tilts its
			// lens.
			panX += d[0] == 3 ? 10 : d[0] == 6 ? -10 : 0;
			panY += d[0] == 1 ? 10 : d[0] == 2 ? -10 : 0;
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_REQ:
			listEvents(ch, d);
			break;
		case IOTYPE_PLAYCONTROL:
			playControl(ch, d);
			break;
		case IOTYPE_WIFICMD:
			fileRequest(ch, d);
			break;
		case IOTYPE_RECV_READY: {
			Channel download = ch.session.channel(Packet.byteArrayToInt_Little(d, 0));
			if (download != null) {
				download.sending = true;
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * A camera that took new firmware restarts into it: once its reply has gone out, every session
	 * to it drops, and it can't be reached until the restart ends.
	 */
	private void restart() {
		restartEnds = System.currentTimeMillis() + REPLY_MS + RESTART_MS;
		Thread restart = new Thread(() -> {
			try {
				Thread.sleep(REPLY_MS);
			} catch (InterruptedException e) {
				return;
			}
			IOTCAPIs.dropSessions(this);
		}, "simcam-restart");
		restart.setDaemon(true);
		restart.start();
	}

	/** Switched on and not restarting. */
	boolean isUp() {
		return online && System.currentTimeMillis() >= restartEnds;
	}

	/**
	 * Reports a motion event to every open live channel and to the push server once eventReport
	 * seconds have passed, and keeps it on the SD card.
	 */
	synchronized void reportEvents() {
		long now = System.currentTimeMillis();
		if (eventReportMs <= 0 || now < nextEventAt) {
			return;
		}
		nextEventAt = now + eventReportMs;
		long time = now / 1000 * 1000;
		events.add(new long[] { time, 1, 0 });
		byte[] report = new byte[24];
		System.arraycopy(timeDay(time), 0, report, 0, 8);
		System.arraycopy(Packet.intToByteArray_Little((int) (time / 1000)), 0, report, 8, 4);
		System.arraycopy(Packet.intToByteArray_Little(1), 0, report, 16, 4);
		for (Channel ch : channels) {
			if (ch.source == null) {
				ch.reply(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_EVENT_REPORT, report);
			}
		}
		standin.cloud.CloudGateway.cameraEvent(uid, time / 1000);
	}

	private int get(String key) {
		return state.get(key);
	}

	private void set(String key, int value) {
		state.put(key, value);
	}

	private byte[] deviceInfo() {
		byte[] info = new byte[56];
		put(info, 0, model, 16);
		put(info, 16, "SimCam", 16);
		System.arraycopy(Packet.intToByteArray_Little(firmware), 0, info, 32, 4);
		System.arraycopy(Packet.intToByteArray_Little(1), 0, info, 36, 4);
		System.arraycopy(Packet.intToByteArray_Little(get("totalMB")), 0, info, 40, 4);
		System.arraycopy(Packet.intToByteArray_Little(get("freeMB")), 0, info, 44, 4);
		System.arraycopy(Packet.intToByteArray_Little(firmware), 0, info, 48, 4);
		return info;
	}

	private byte[] timeZone() {
		int minutes = get("tzMinutes");
		byte[] reply = new byte[16 + 64];
		System.arraycopy(ints(16, get("tzSupported"), minutes, get("tzIndex")), 0, reply, 0, 16);
		put(reply, 16, String.format("GMT%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60), 63);
		return reply;
	}

	private byte[] wifiList() {
		// Each network is listed as WPA2 AES with made-up signal levels, even one without a key; a
		// camera reports what it actually finds.
		byte[] reply = new byte[4 + 36 * wifi.size()];
		System.arraycopy(Packet.intToByteArray_Little(wifi.size()), 0, reply, 0, 4);
		for (int i = 0; i < wifi.size(); i++) {
			int at = 4 + 36 * i;
			put(reply, at, wifi.get(i), 32);
			reply[at + 32] = 1; // infrastructure
			reply[at + 33] = 4; // WPA2 AES
			reply[at + 34] = (byte) (90 - 20 * i);
			reply[at + 35] = (byte) (i == 0 ? 1 : 0);
		}
		return reply;
	}

	/**
	 * LISTEVENT: channel, start and end STimeDay at 4 and 12, event type at 20 (0 all). The
	 * matching events go out EVENTS_PER_REPLY at a time; the last reply has the end flag.
	 */
	private void listEvents(Channel ch, byte[] d) {
		long start = timeDayMillis(d, 4);
		long end = timeDayMillis(d, 12);
		int type = d[20];
		List<long[]> found = new ArrayList<long[]>();
		for (long[] e : events) {
			if (e[0] >= start && e[0] <= end && (type == 0 || type == e[1])) {
				found.add(e);
			}
		}
		int packet = 0;
		int i = 0;
		do {
			int count = Math.min(EVENTS_PER_REPLY, found.size() - i);
			byte[] reply = new byte[12 + 12 * count];
			System.arraycopy(d, 0, reply, 0, 4);
			System.arraycopy(Packet.intToByteArray_Little(found.size()), 0, reply, 4, 4);
			reply[8] = (byte) packet++;
			reply[9] = (byte) (i + count >= found.size() ? 1 : 0);
			reply[10] = (byte) count;
			for (int k = 0; k < count; k++, i++) {
				long[] e = found.get(i);
				System.arraycopy(timeDay(e[0]), 0, reply, 12 + 12 * k, 8);
				reply[12 + 12 * k + 8] = (byte) e[1];
				reply[12 + 12 * k + 9] = (byte) e[2];
			}
			ch.reply(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_RESP, reply);
		} while (i < found.size());
	}

	private void playControl(Channel ch, byte[] d) {
		int command = Packet.byteArrayToInt_Little(d, 4);
		int result = -1;
		if (command == PLAY_START) {
			long time = timeDayMillis(d, 12);
			for (long[] e : events) {
				if (e[0] / 1000 == time / 1000) {
					result = nextChannel++;
					ch.session.opened.put(result, e);
					ch.session.player = ch;
					break;
				}
			}
		} else {
			for (Channel playback : channels) {
				if (playback.session == ch.session && playback.source instanceof long[]) {
					if (command == PLAY_PAUSE) {
						playback.paused = !playback.paused;
					} else if (command == PLAY_STOP) {
						playback.videoOn = false;
					}
					result = 0;
				}
			}
		}
		ch.reply(IOTYPE_PLAYCONTROL_RESP, ints(command, result));
	}

	/**
	 * A download request (Wi-Fi command 4001: channel, session, result, cmd at 12, custom,
	 * status, text length at 24, then the text "custom=1&amp;cmd=4001&amp;str=NAME"). The reply carries
	 * the session's download channel (result at 8, command at 12), or -1 when the SD card has no
	 * such file; the file goes out once the phone is ready to receive on that channel.
	 */
	private void fileRequest(Channel ch, byte[] d) {
		int length = Math.min(Packet.byteArrayToInt_Little(d, 24), d.length - 28);
		String text = new String(d, 28, Math.max(length, 0), StandardCharsets.UTF_8);
		int at = text.indexOf("str=");
		if (Packet.byteArrayToInt_Little(d, 12) != 4001 || at < 0) {
			return;
		}
		String fileName = text.substring(at + 4).trim();
		File file = sdcard == null || formatted ? null : new File(sdcard, new File(fileName).getName());
		int result = -1;
		if (file != null && file.isFile()) {
			Integer channel = ch.session.downloadChannel;
			if (channel == null) {
				channel = nextChannel++;
				ch.session.downloadChannel = channel;
				ch.session.opened.put(channel, new LinkedList<File>());
			}
			@SuppressWarnings("unchecked")
			LinkedList<File> queue = (LinkedList<File>) ch.session.opened.get(channel);
			synchronized (queue) {
				queue.add(file);
			}
			result = channel;
		}
		ch.reply(IOTYPE_WIFICMD_RESP, ints(Packet.byteArrayToInt_Little(d, 0), 0, result, 4001));
	}

	/**
	 * Draws one picture: the camera's colour set by brightness, a contrast bar, a square moving
	 * with time and the pan position, turned by the video mode; grey with a progress bar for a
	 * playback clip.
	 */
	private byte[] picture(int frame, boolean playback) {
		int brightness;
		int contrast;
		int videoMode;
		int x;
		int y;
		synchronized (this) {
			brightness = get("brightness");
			contrast = get("contrast");
			videoMode = get("videoMode");
			x = panX;
			y = panY;
		}
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		float level = 0.3f + 0.12f * brightness;
		g.setColor(playback ? Color.getHSBColor(0f, 0f, level) : Color.getHSBColor(number * 0.23f, 0.6f, Math.min(1f, level)));
		g.fillRect(0, 0, WIDTH, HEIGHT);
		if ((videoMode & 1) != 0) {
			g.scale(1, -1);
			g.translate(0, -HEIGHT);
		}
		if ((videoMode & 2) != 0) {
			g.scale(-1, 1);
			g.translate(-WIDTH, 0);
		}
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, WIDTH * contrast / 5, 12);
		g.setColor(Color.BLACK);
		g.fillRect(Math.floorMod(frame * 6 + x, WIDTH - 40), Math.floorMod(60 + y, HEIGHT - 40), 40, 40);
		if (playback) {
			g.setColor(Color.RED);
			g.fillRect(0, HEIGHT - 8, WIDTH * (frame + 1) / CLIP_FRAMES, 8);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.setUseCache(false);
			ImageIO.write(image, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private static byte[] ints(int... values) {
		byte[] out = new byte[4 * values.length];
		for (int i = 0; i < values.length; i++) {
			System.arraycopy(Packet.intToByteArray_Little(values[i]), 0, out, 4 * i, 4);
		}
		return out;
	}

	private static byte[] channelAndByte(byte[] request, int value) {
		byte[] out = new byte[8];
		System.arraycopy(request, 0, out, 0, 4);
		out[4] = (byte) value;
		return out;
	}

	private static byte[] resultAndBytes(int... values) {
		byte[] out = new byte[8];
		for (int i = 0; i < values.length; i++) {
			out[4 + i] = (byte) values[i];
		}
		return out;
	}

	private static void put(byte[] target, int at, String text, int max) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(bytes, 0, target, at, Math.min(bytes.length, max));
	}

	private static String text(byte[] data, int at, int max) {
		int end = at;
		while (end < Math.min(data.length, at + max) && data[end] != 0) {
			end++;
		}
		return new String(data, at, end - at, StandardCharsets.UTF_8);
	}

	private static int version(String dotted) {
		int value = 0;
		String[] parts = dotted.trim().split("\\.");
		for (int i = 0; i < 4; i++) {
			int part = i < parts.length && parts[i].matches("\\d+") ? Integer.parseInt(parts[i]) : 0;
			value = (value << 8) | (part & 0xFF);
		}
		return value;
	}

	/** STimeDay in GMT: year short, month, day, week day, hour, minute, second. */
	private static byte[] timeDay(long millis) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.setTimeInMillis(millis);
		byte[] t = new byte[8];
		System.arraycopy(Packet.shortToByteArray_Little((short) c.get(Calendar.YEAR)), 0, t, 0, 2);
		t[2] = (byte) (c.get(Calendar.MONTH) + 1);
		t[3] = (byte) c.get(Calendar.DAY_OF_MONTH);
		t[4] = (byte) (c.get(Calendar.DAY_OF_WEEK) - 1);
		t[5] = (byte) c.get(Calendar.HOUR_OF_DAY);
		t[6] = (byte) c.get(Calendar.MINUTE);
		t[7] = (byte) c.get(Calendar.SECOND);
		return t;
	}

	private static long timeDayMillis(byte[] d, int at) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.clear();
		c.set(Packet.byteArrayToShort_Little(d, at), d[at + 2] - 1, d[at + 3], d[at + 5], d[at + 6], d[at + 7]);
		return c.getTimeInMillis();
	}

	static final class Message {
		final int type;
		final byte[] data;

		Message(int type, byte[] data) {
			this.type = type;
			this.data = data;
		}
	}

	static final class Frame {
		final byte[] data;
		final byte[] info;
		final int number;

		Frame(byte[] data, int codec, boolean iFrame, int online, long timestamp, int number) {
			this.data = data;
			this.number = number;
			info = new byte[AVFrame.FRAMEINFO_SIZE];
			System.arraycopy(Packet.shortToByteArray_Little((short) codec), 0, info, 0, 2);
			info[2] = iFrame ? AVFrame.IPC_FRAME_FLAG_IFRAME : 0;
			info[4] = (byte) online;
			System.arraycopy(Packet.intToByteArray_Little((int) timestamp), 0, info, 12, 4);
		}
	}

	/**
	 * An IOTC session from the phone to this camera, with the channels the camera opened on it
	 * (channel number to the event played back there, or to the download queue).
	 */
	static final class Session {
		final int sid;
		final SimCamera camera;
		final Map<Integer, Object> opened = new HashMap<Integer, Object>();
		Integer downloadChannel = null;
		Channel player = null;
		private volatile boolean closed = false;

		Session(int sid, SimCamera camera) {
			this.sid = sid;
			this.camera = camera;
		}

		boolean isClosed() {
			return closed;
		}

		void close() {
			closed = true;
			synchronized (camera) {
				for (Channel ch : new ArrayList<Channel>(camera.channels)) {
					if (ch.session == this) {
						ch.close();
					}
				}
			}
		}

		Channel channel(int avChannel) {
			for (Channel ch : camera.channels) {
				if (ch.session == this && ch.number == avChannel) {
					return ch;
				}
			}
			return null;
		}
	}

	/**
	 * One AV channel of a session: live (source null), playback of an event, or downloads. Frames
	 * are made when the phone asks and one is due.
	 */
	final class Channel {
		final Session session;
		final int number;
		final Object source;
		private final LinkedBlockingQueue<Message> io = new LinkedBlockingQueue<Message>();
		private volatile boolean closed = false;
		volatile boolean videoOn = false;
		volatile boolean audioOn = false;
		volatile boolean paused = false;
		volatile boolean sending = false;
		private long videoStart;
		private int videoSent;
		long audioStart;
		int audioSent;
		private byte[] file;
		private int fileOffset;
		private long heardBytes = 0;

		Channel(Session session, int number, Object source) {
			this.session = session;
			this.number = number;
			this.source = source;
		}

		SimCamera camera() {
			return SimCamera.this;
		}

		boolean isClosed() {
			return closed;
		}

		void close() {
			closed = true;
			synchronized (SimCamera.this) {
				channels.remove(this);
			}
		}

		void reply(int type, byte[] data) {
			io.offer(new Message(type, data));
		}

		Message takeIOCtrl(int timeoutMs) {
			// Events come only from these polls, so while no channel waits on avRecvIOCtrl nothing
			// is recorded or pushed. A camera, by contrast, detects motion on its own.
			reportEvents();
			try {
				return io.poll(timeoutMs, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}

		void startVideo() {
			videoStart = System.currentTimeMillis();
			videoSent = 0;
			paused = false;
			videoOn = true;
		}

		void cleanBuffers() {
			videoStart = System.currentTimeMillis() - (long) videoSent * FRAME_MS;
		}

		void hear(int bytes) {
			// Talk-back audio is only counted here and never played, as a camera's speaker would.
			heardBytes += bytes;
		}

		synchronized Frame nextVideoFrame(int maxSize) {
			if (source instanceof LinkedList) {
				return nextFileChunk(maxSize);
			}
			if (!videoOn || paused) {
				return null;
			}
			long now = System.currentTimeMillis();
			long due = (now - videoStart) / FRAME_MS + 1;
			if (videoSent >= due) {
				return null;
			}
			if (videoSent < due - 5) {
				videoSent = (int) due - 1;
			}
			boolean playback = source != null;
			if (playback && videoSent >= CLIP_FRAMES) {
				videoOn = false;
				Channel player = session.player;
				if (player != null) {
					player.reply(IOTYPE_PLAYCONTROL_RESP, ints(PLAY_END, 0));
				}
				return null;
			}
			int frame = videoSent++;
			int online;
			synchronized (SimCamera.this) {
				online = channels.size();
			}
			return new Frame(picture(frame, playback), AVFrame.MEDIA_CODEC_VIDEO_H264, frame % 10 == 0, online,
					(long) frame * FRAME_MS, frame);
		}

		private Frame nextFileChunk(int maxSize) {
			if (!sending) {
				return null;
			}
			if (file == null || fileOffset >= file.length) {
				File next;
				LinkedList<?> queue = (LinkedList<?>) source;
				synchronized (queue) {
					next = queue.isEmpty() ? null : (File) queue.removeFirst();
				}
				if (next == null) {
					return null;
				}
				try {
					file = Files.readAllBytes(next.toPath());
				} catch (IOException e) {
					return null;
				}
				fileOffset = 0;
			}
			int size = Math.min(Math.min(FILE_CHUNK, maxSize), file.length - fileOffset);
			byte[] chunk = new byte[size];
			System.arraycopy(file, fileOffset, chunk, 0, size);
			fileOffset += size;
			return new Frame(chunk, 0, true, 1, 0, fileOffset / FILE_CHUNK);
		}

		synchronized Frame nextAudioFrame() {
			if (!audioOn) {
				return null;
			}
			long due = (System.currentTimeMillis() - audioStart) / AUDIO_FRAME_MS + 1;
			if (audioSent >= due) {
				return null;
			}
			if (audioSent < due - 5) {
				audioSent = (int) due - 1;
			}
			int frame = audioSent++;
			byte[] pcm = new byte[8 * AUDIO_FRAME_MS * 2];
			for (int i = 0; i < pcm.length / 2; i++) {
				// The sound is a fixed 440 Hz tone: each 20 ms frame holds 160 samples of 16-bit
				// PCM at 8000 Hz (320 bytes, low byte first). A camera sends what its microphone
				// picks up instead.
				short sample = (short) (3000 * Math.sin(2 * Math.PI * 440 * (frame * 8 * AUDIO_FRAME_MS + i) / 8000.0));
				pcm[2 * i] = (byte) sample;
				pcm[2 * i + 1] = (byte) (sample >> 8);
			}
			return new Frame(pcm, AVFrame.MEDIA_CODEC_AUDIO_PCM, true, 1, (long) frame * AUDIO_FRAME_MS, frame);
		}
	}
}
