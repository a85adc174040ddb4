package com.tutk.IOTC;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AV native library: AV channels on an IOTC session, carrying IO-control
 * messages, video and audio frames between the phone and a simulated camera (SimCamera). The
 * receive calls don't wait for data except avRecvIOCtrl, which waits up to its timeout.
 */
public class AVAPIs {

	public static final int AV_ER_BUFPARA_MAXSIZE_INSUFF = -20001;
	public static final int AV_ER_WRONG_VIEWACCorPWD = -20009;
	public static final int AV_ER_INVALID_SID = -20010;
	public static final int AV_ER_TIMEOUT = -20011;
	public static final int AV_ER_DATA_NOREADY = -20012;
	public static final int AV_ER_INCOMPLETE_FRAME = -20013;
	public static final int AV_ER_LOSED_THIS_FRAME = -20014;
	public static final int AV_ER_SESSION_CLOSE_BY_REMOTE = -20015;
	public static final int AV_ER_NOT_INITIALIZED = -20019;

	private static boolean initialized = false;
	private static int nextIndex = 0;
	private static final Map<Integer, SimCamera.Channel> channels = new HashMap<Integer, SimCamera.Channel>();

	public static synchronized int avInitialize(int maxChannels) {
		initialized = true;
		return maxChannels;
	}

	public static synchronized int avDeInitialize() {
		for (SimCamera.Channel channel : channels.values()) {
			channel.close();
		}
		channels.clear();
		initialized = false;
		return 0;
	}

	/**
	 * Opens AV channel avChannel on a session: returns the AV index, or WRONG_VIEWACCorPWD when
	 * the camera refuses the view account and password.
	 */
	public static int avClientStart2(int sid, String account, String password, int timeoutSec, int[] servType,
			int avChannel, int[] resend) {
		synchronized (AVAPIs.class) {
			if (!initialized) {
				return AV_ER_NOT_INITIALIZED;
			}
		}
		SimCamera.Session session = IOTCAPIs.session(sid);
		if (session == null) {
			return AV_ER_INVALID_SID;
		}
		if (session.isClosed()) {
			return AV_ER_SESSION_CLOSE_BY_REMOTE;
		}
		// timeoutSec is ignored, because the camera answers at once; the library waits up to that
		// many seconds for an answer.
		SimCamera.Channel channel = session.camera.open(session, avChannel, account, password);
		if (channel == null) {
			return AV_ER_WRONG_VIEWACCorPWD;
		}
		servType[0] = 0;
		resend[0] = 1;
		synchronized (AVAPIs.class) {
			int index = nextIndex++;
			channels.put(index, channel);
			return index;
		}
	}

	public static void avClientStop(int avIndex) {
		SimCamera.Channel channel;
		synchronized (AVAPIs.class) {
			channel = channels.remove(avIndex);
		}
		if (channel != null) {
			channel.close();
		}
	}

	public static void avClientCleanBuf(int avIndex) {
		SimCamera.Channel channel = channel(avIndex);
		if (channel != null) {
			channel.cleanBuffers();
		}
	}

	public static int avSendIOCtrl(int avIndex, int type, byte[] data, int length) {
		SimCamera.Channel channel = channel(avIndex);
		int error = check(channel);
		if (error < 0) {
			return error;
		}
		byte[] request = new byte[length];
		System.arraycopy(data, 0, request, 0, length);
		// The camera handles the request on this thread, so its reply is already queued when this
		// returns; through the library the reply arrives later, over the network.
		channel.camera().onIOCtrl(channel, type, request);
		return 0;
	}

	public static int avRecvIOCtrl(int avIndex, int[] type, byte[] buf, int maxSize, int timeoutMs) {
		SimCamera.Channel channel = channel(avIndex);
		int error = check(channel);
		if (error < 0) {
			return error;
		}
		SimCamera.Message msg = channel.takeIOCtrl(timeoutMs);
		if (msg == null) {
			return AV_ER_TIMEOUT;
		}
		if (msg.data.length > maxSize) {
			return AV_ER_BUFPARA_MAXSIZE_INSUFF;
		}
		type[0] = msg.type;
		System.arraycopy(msg.data, 0, buf, 0, msg.data.length);
		return msg.data.length;
	}

	/**
	 * The next video (or file) frame: its size, with the frame info copied into frameInfo and the
	 * frame number into frameNo; DATA_NOREADY when none is due.
	 */
	public static int avRecvFrameData2(int avIndex, byte[] buf, int bufSize, int[] outBufSize, int[] outFrameSize,
			byte[] frameInfo, int frameInfoSize, int[] outFrameInfoSize, int[] frameNo) {
		SimCamera.Channel channel = channel(avIndex);
		int error = check(channel);
		if (error < 0) {
			return error;
		}
		// Frames here are never lost or incomplete, so INCOMPLETE_FRAME and LOSED_THIS_FRAME never
		// come back, as they can from the library over a real link.
		SimCamera.Frame frame = channel.nextVideoFrame(bufSize);
		return deliver(frame, buf, bufSize, frameInfo, frameInfoSize, outBufSize, outFrameSize, outFrameInfoSize, frameNo);
	}

	public static int avRecvAudioData(int avIndex, byte[] buf, int bufSize, byte[] frameInfo, int frameInfoSize,
			int[] frameNo) {
		SimCamera.Channel channel = channel(avIndex);
		int error = check(channel);
		if (error < 0) {
			return error;
		}
		return deliver(channel.nextAudioFrame(), buf, bufSize, frameInfo, frameInfoSize, null, null, null, frameNo);
	}

	public static int avSendAudioData(int avIndex, byte[] data, int length, byte[] frameInfo, int frameInfoSize) {
		SimCamera.Channel channel = channel(avIndex);
		int error = check(channel);
		if (error < 0) {
			return error;
		}
		channel.hear(length);
		return 0;
	}

	private static int check(SimCamera.Channel channel) {
		if (channel == null) {
			return AV_ER_INVALID_SID;
		}
		return channel.isClosed() ? AV_ER_SESSION_CLOSE_BY_REMOTE : 0;
	}

	private static synchronized SimCamera.Channel channel(int avIndex) {
		return channels.get(avIndex);
	}

	private static int deliver(SimCamera.Frame frame, byte[] buf, int bufSize, byte[] frameInfo, int frameInfoSize,
			int[] outBufSize, int[] outFrameSize, int[] outFrameInfoSize, int[] frameNo) {
		if (frame == null) {
			return AV_ER_DATA_NOREADY;
		}
		if (frame.data.length > bufSize || frame.info.length > frameInfoSize) {
			return AV_ER_BUFPARA_MAXSIZE_INSUFF;
		}
		System.arraycopy(frame.data, 0, buf, 0, frame.data.length);
		System.arraycopy(frame.info, 0, frameInfo, 0, frame.info.length);
		if (outBufSize != null) {
			outBufSize[0] = frame.data.length;
			outFrameSize[0] = frame.data.length;
			outFrameInfoSize[0] = frame.info.length;
		}
		frameNo[0] = frame.number;
		return frame.data.length;
	}
}
