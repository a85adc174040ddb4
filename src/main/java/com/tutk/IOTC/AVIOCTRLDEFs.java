/*
 * Numeric I/O control types plus a static builder for each request payload. The builders share
 * three private helpers: putInt writes one int at an offset, intReq makes the 8-byte channel-only
 * shape, and channelIntReq and channelByteReq add a second field at offset 4 on top of it.
 * STimeDay converts between epoch milliseconds and the camera's 8-byte date. It feeds the
 * event-list query and, through toByteArray, the playback request for a listed event.
 */
package com.tutk.IOTC;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * I/O control type codes that the app sends with Camera.sendIOCtrl or reads in receiveIOCtrlData,
 * and the request payloads built for them. Every int is little-endian, every parseContent returns
 * a freshly allocated array, and bytes it does not set are zero. CustomCommand and VtechIoCtrl
 * extend this class with vendor codes.
 */
public class AVIOCTRLDEFs {

	/**
	 * Each reply type defined here is its request plus one, e.g. 0x0318 and 0x0319 for LISTEVENT.
	 */
	public final static int IOTYPE_USER_IPCAM_LISTEVENT_REQ				= 0x0318;
	public final static int IOTYPE_USER_IPCAM_LISTEVENT_RESP			= 0x0319;

	/** Plays an SD-card event back: see SMsgAVIoctrlPlayRecord. */
	public final static int IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL		= 0x031A;
	/** command int at 0, then the channel the event plays on (START) or a result, -1 failed. */
	public final static int IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP	= 0x031B;

	/** Commands of RECORD_PLAYCONTROL; END comes from the camera when the clip is over. */
	public final static int AVIOCTRL_RECORD_PLAY_PAUSE					= 0;
	public final static int AVIOCTRL_RECORD_PLAY_STOP					= 1;
	public final static int AVIOCTRL_RECORD_PLAY_END					= 7;
	/**
	 * START is 16 rather than following STOP, so these commands are not a contiguous range.
	 */
	public final static int AVIOCTRL_RECORD_PLAY_START					= 16;

	public final static int IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ		= 0x0328;
	public final static int IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ		= 0x032A;

	public final static int IOTYPE_USER_IPCAM_DEVINFO_REQ				= 0x0330;
	public final static int IOTYPE_USER_IPCAM_DEVINFO_RESP				= 0x0331;

	public final static int IOTYPE_USER_IPCAM_SETPASSWORD_REQ			= 0x0332;
	public final static int IOTYPE_USER_IPCAM_SETPASSWORD_RESP			= 0x0333;

	public final static int IOTYPE_USER_IPCAM_LISTWIFIAP_REQ			= 0x0340;
	public final static int IOTYPE_USER_IPCAM_LISTWIFIAP_RESP			= 0x0341;

	public final static int IOTYPE_USER_IPCAM_SETWIFI_REQ				= 0x0342;
	public final static int IOTYPE_USER_IPCAM_SETWIFI_RESP				= 0x0343;

	public final static int IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP		= 0x0381;

	/** Sent by the camera on its own: an 8-byte STimeDay, then the event type int at 16. */
	public final static int IOTYPE_USER_IPCAM_EVENT_REPORT				= 0x0390;

	public final static int IOTYPE_USER_IPCAM_PTZ_COMMAND				= 0x0444;

	/**
	 * Writes value low byte first; each shift with the byte cast keeps one 8-bit slice, so 0x0318
	 * becomes 18 03 00 00. offset+3 must lie inside dst or this throws.
	 */
	private static void putInt(byte[] dst, int offset, int value) {
		dst[offset] = (byte) value;
		dst[offset + 1] = (byte) (value >>> 8);
		dst[offset + 2] = (byte) (value >>> 16);
		dst[offset + 3] = (byte) (value >>> 24);
	}

	/** 8 bytes: value at 0-3. The channel-only requests use this layout. */
	private static byte[] intReq(int value) {
		// A fresh zeroed array every call, so callers may change the result freely; bytes 4-7 stay
		// zero unless a caller writes them.
		byte[] result = new byte[8];
		putInt(result, 0, value);
		return result;
	}

	/** 8 bytes: channel at 0-3, value at 4-7. */
	private static byte[] channelIntReq(int channel, int value) {
		// Reuses intReq so the channel layout lives in one place: channel 1 with value 50 gives 01
		// 00 00 00 32 00 00 00.
		byte[] result = intReq(channel);
		putInt(result, 4, value);
		return result;
	}

	/** 8 bytes: channel at 0-3, value at 4, 5-7 zero. */
	private static byte[] channelByteReq(int channel, byte value) {
		byte[] result = intReq(channel);
		// Only one byte is stored, so the value keeps its bit pattern: (byte) -1 becomes FF, and
		// bytes 5-7 stay 00.
		result[4] = value;
		return result;
	}

	/**
	 * Date and time as the camera keeps them, in UTC: year (little-endian short) at 0-1, month
	 * (1-12) at 2, day at 3, weekday at 4, hour at 5, minute at 6, second at 7.
	 */
	public static class STimeDay {
		public int year;
		public int month;
		public int day;
		public int wday;
		public int hour;
		public int minute;
		public int second;

		public STimeDay(byte[] data) {
			// The year combines both bytes unsigned, so it is never negative. The other fields are
			// signed bytes, so a stored value above 127 would read as negative. data needs at
			// least 8 bytes or this throws.
			year = (data[0] & 0xFF) | ((data[1] & 0xFF) << 8);
			month = data[2];
			day = data[3];
			wday = data[4];
			hour = data[5];
			minute = data[6];
			second = data[7];
		}

		public long getTimeInMillis() {
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
			// clear() drops every field first, milliseconds included, so the same STimeDay always
			// gives the same instant.
			calendar.clear();
			// Calendar counts months from 0, hence month - 1; wday is ignored because Calendar
			// derives the weekday from the date.
			calendar.set(year, month - 1, day, hour, minute, second);
			return calendar.getTimeInMillis();
		}

		public byte[] toByteArray() {
			// Writes the parsed fields back through parseContent, so a date read from a reply can
			// be sent again in a request such as SMsgAVIoctrlPlayRecord.
			return parseContent(year, month, day, wday, hour, minute, second);
		}

		/** The 8 bytes above, each value written as given. */
		public static byte[] parseContent(int year, int month, int day, int wday, int hour, int minute, int second) {
			byte[] result = new byte[8];
			// There are no range checks: each value is cut to its low bits, so a year above 65535
			// or a month of 300 is written wrapped.
			result[0] = (byte) year;
			result[1] = (byte) (year >>> 8);
			result[2] = (byte) month;
			result[3] = (byte) day;
			result[4] = (byte) wday;
			result[5] = (byte) hour;
			result[6] = (byte) minute;
			result[7] = (byte) second;
			return result;
		}

		/** millis as a UTC STimeDay, month counted from 1 and weekday from 1 (Sunday). */
		private static byte[] fromMillis(long millis) {
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
			// The instant is read in GMT whatever the phone's zone, and milliseconds are dropped
			// because the layout has no field for them.
			calendar.setTimeInMillis(millis);
			// The +1 turns Calendar's 0-based month into the 1-12 range; DAY_OF_WEEK already runs
			// 1-7.
			return parseContent(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
					calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_WEEK),
					calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
		}
	}

	/** One record of a LISTEVENT reply: STimeDay at 0-7, event type at 8, status at 9, 10-11 zero. */
	public static class SAvEvent {
		public static int getTotalSize() {
			return 12;
		}
	}

	/** One record of a LISTWIFIAP reply: 32 SSID bytes, then mode, enctype, signal and status. */
	public static class SWifiAp {
		public byte[] ssid = new byte[32];
		public byte mode;
		public byte enctype;
		public byte signal;
		public byte status;

		/** A buf longer than 32 bytes throws. */
		public SWifiAp(byte[] buf, byte mode, byte enctype, byte signal, byte status) {
			// The whole of buf is copied; a shorter SSID leaves the remaining ssid bytes zero.
			System.arraycopy(buf, 0, ssid, 0, buf.length);
			this.mode = mode;
			this.enctype = enctype;
			this.signal = signal;
			this.status = status;
		}

		public static int getTotalSize() {
			// The 32 SSID bytes plus the four one-byte fields.
			return 36;
		}
	}

	/**
	 * 24 bytes: channel at 0-3, start at 4-11 and end at 12-19 as UTC STimeDays, event at 20,
	 * status at 21, 22-23 zero.
	 */
	public static class SMsgAVIoctrlListEventReq {
		public static byte[] parseConent(int channel, long startUTCTime, long endUTCTime, byte event, byte status) {
			// Both bounds go through STimeDay.fromMillis, so the query is in UTC and any
			// sub-second part of the times is dropped.
			byte[] result = new byte[24];
			putInt(result, 0, channel);
			System.arraycopy(STimeDay.fromMillis(startUTCTime), 0, result, 4, 8);
			System.arraycopy(STimeDay.fromMillis(endUTCTime), 0, result, 12, 8);
			result[20] = event;
			result[21] = status;
			return result;
		}
	}

	public static class SMsgAVIoctrlPlayRecord {
		/**
		 * 24 bytes: channel at 0-3, command at 4-7, param at 8-11, the event's 8-byte STimeDay at
		 * 12-19, 20-23 zero.
		 */
		public static byte[] parseContent(int channel, int command, int param, byte[] eventTime) {
			byte[] result = new byte[24];
			putInt(result, 0, channel);
			putInt(result, 4, command);
			putInt(result, 8, param);
			// Only the first 8 bytes of eventTime are copied, so a longer array is fine but a
			// shorter one throws; STimeDay.toByteArray() gives the right shape.
			System.arraycopy(eventTime, 0, result, 12, 8);
			return result;
		}
	}

	public static class SMsgAVIoctrlDeviceInfoReq {
		/** Four zero bytes. */
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlGetSupportStreamReq {
		/** Four zero bytes. */
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlListWifiApReq {
		/** Four zero bytes. */
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlTimeZone {
		/** Sixteen zero bytes, the size of the four-int reply. */
		public static byte[] parseContent() {
			return new byte[16];
		}
	}

	public static class SMsgAVIoctrlGetAudioOutFormatReq {
		public static byte[] parseContent(int channel) {
			// All the channel-only getters below return this same 8-byte shape and differ only in
			// the type they are sent with.
			return intReq(channel);
		}
	}

	public static class SMsgAVIoctrlGetMotionDetectReq {
		public static byte[] parseContent(int channel) {
			return intReq(channel);
		}
	}

	public static class SMsgAVIoctrlGetRecordReq {
		public static byte[] parseContent(int channel) {
			return intReq(channel);
		}
	}

	public static class SMsgAVIoctrlGetStreamCtrlReq {
		public static byte[] parseContent(int channel) {
			return intReq(channel);
		}
	}

	public static class SMsgAVIoctrlGetVideoModeReq {
		public static byte[] parseContent(int channel) {
			return intReq(channel);
		}
	}

	public static class SMsgAVIoctrlGetBrightReq {
		public static byte[] parseContent(int channel) {
			return intReq(channel);
		}
	}

	public static class SMsgAVIoctrlGetContrastReq {
		public static byte[] parseContent(int channel) {
			return intReq(channel);
		}
	}

	public static class SMsgAVIoctrlFormatExtStorageReq {
		/** 8 bytes: storage index at 0-3. */
		public static byte[] parseContent(int storage) {
			return intReq(storage);
		}
	}

	public static class SMsgAVIoctrlSetClientRecvReadyReq {
		/** 8 bytes: the session id from the Wi-Fi command reply at 0-3. */
		public static byte[] parseContent(int sid) {
			return intReq(sid);
		}
	}

	public static class SMsgAVIoctrlSetMotionDetectReq {
		/** Channel at 0-3, sensitivity (0-100) at 4-7. */
		public static byte[] parseContent(int channel, int sensitivity) {
			// sensitivity is written as given; nothing here enforces the 0-100 range.
			return channelIntReq(channel, sensitivity);
		}
	}

	public static class SMsgAVIoctrlSetRecordReq {
		/** Channel at 0-3, record type at 4-7. */
		public static byte[] parseContent(int channel, int recordType) {
			return channelIntReq(channel, recordType);
		}
	}

	public static class SMsgAVIoctrlSetPresetReq {
		/** Channel at 0-3, preset index at 4-7. */
		public static byte[] parseContent(int channel, int presetIndex) {
			return channelIntReq(channel, presetIndex);
		}
	}

	public static class SMsgAVIoctrlGetPresetReq {
		/** Channel at 0-3, preset index at 4-7. */
		public static byte[] parseContent(int channel, int presetIndex) {
			return channelIntReq(channel, presetIndex);
		}
	}

	public static class SMsgAVIoctrlSetStreamCtrlReq {
		/** Channel at 0-3, quality at 4. */
		public static byte[] parseContent(int channel, byte quality) {
			return channelByteReq(channel, quality);
		}
	}

	public static class SMsgAVIoctrlSetVideoModeReq {
		/** Channel at 0-3, mode at 4. */
		public static byte[] parseContent(int channel, byte mode) {
			return channelByteReq(channel, mode);
		}
	}

	public static class SMsgAVIoctrlSetEnvironmentReq {
		/** Channel at 0-3, mode at 4. */
		public static byte[] parseContent(int channel, byte mode) {
			return channelByteReq(channel, mode);
		}
	}

	public static class SMsgAVIoctrlSetBrightReq {
		/** Channel at 0-3, level at 4. */
		public static byte[] parseContent(int channel, byte bright) {
			return channelByteReq(channel, bright);
		}
	}

	public static class SMsgAVIoctrSetContrastReq {
		/** Channel at 0-3, level at 4. */
		public static byte[] parseContent(int channel, byte contrast) {
			return channelByteReq(channel, contrast);
		}
	}

	public static class SMsgAVIoctrlPtzCmd {
		/** 8 bytes: the six values at 0-5 in argument order, 6-7 zero. */
		public static byte[] parseContent(byte control, byte speed, byte point, byte limit, byte aux, byte channel) {
			// Each argument fills one byte in order, so control 1 and speed 5 with the rest 0 give
			// 01 05 00 00 00 00 00 00.
			byte[] result = new byte[8];
			result[0] = control;
			result[1] = speed;
			result[2] = point;
			result[3] = limit;
			result[4] = aux;
			result[5] = channel;
			return result;
		}
	}

	public static class SMsgAVIoctrlSetPasswdReq {
		/**
		 * 64 bytes: the old password's bytes from 0, the new one's from 32, in the platform
		 * default charset. A new password over 32 bytes throws.
		 */
		public static byte[] parseContent(String oldPwd, String newPwd) {
			byte[] result = new byte[64];
			// getBytes() encodes with the platform default charset, so a non-ASCII character can
			// take more than one of the 32 bytes.
			byte[] oldBytes = oldPwd.getBytes();
			byte[] newBytes = newPwd.getBytes();
			System.arraycopy(oldBytes, 0, result, 0, oldBytes.length);
			// A new password of exactly 32 bytes fills bytes 32-63 and leaves no zero byte after
			// it.
			System.arraycopy(newBytes, 0, result, 32, newBytes.length);
			return result;
		}
	}

	public static class SMsgAVIoctrlSetWifiReq {
		/**
		 * 68 bytes: ssid from 0 and password from 32 (32 bytes each), mode at 64, enctype at 65,
		 * 66-67 zero. Each must fit its 32 bytes.
		 */
		public static byte[] parseContent(byte[] ssid, byte[] password, byte mode, byte enctype) {
			byte[] result = new byte[68];
			// The password copy always starts at 32, so a short ssid is padded with zeros up to
			// that offset.
			System.arraycopy(ssid, 0, result, 0, ssid.length);
			System.arraycopy(password, 0, result, 32, password.length);
			result[64] = mode;
			result[65] = enctype;
			return result;
		}
	}

	public static class SMsgAVIoctrlWifiCmdReq {
		/**
		 * The seven ints at 0, 4, ... 24 in argument order (the reply keeps result at 8 and cmd
		 * at 12), then value's bytes from 28. length is written as given.
		 */
		public static byte[] parseContent(int channel, int sid, int result, int cmd, int custom,
				int status, int length, String value) {
			byte[] bytes = value.getBytes();
			// Unlike the fixed-size builders, this buffer grows with value: "ab" in a one-byte
			// charset gives 30 bytes, and an empty value gives just the 28-byte header.
			byte[] content = new byte[28 + bytes.length];
			putInt(content, 0, channel);
			putInt(content, 4, sid);
			putInt(content, 8, result);
			putInt(content, 12, cmd);
			putInt(content, 16, custom);
			putInt(content, 20, status);
			putInt(content, 24, length);
			System.arraycopy(bytes, 0, content, 28, bytes.length);
			return content;
		}
	}
}
