/*
 * Manages one device connection, from session to media. connect runs ConnectThread, which
 * publishes sid under sessionLock and wakes every channel's StartThread waiting there. A connected
 * channel then runs a send thread that drains its ioQueue and a receive thread that passes replies
 * to dispatchIOCtrl. startShow, startListening and startSpeaking attach at most one worker of each
 * kind to a channel and queue the matching start request; each worker first waits in
 * awaitConnected for avIndex. init sets up the native layers once per process, and disconnect
 * tears down the channels, then recording, then the session.
 */
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;

import com.android.codec.avc.FFmpegDecoder;
import com.tutk.Logger.Glog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * One P2P camera: a session to the device found by its UID, and on it one AV channel per camera
 * channel that is started. Each part runs on its own threads (connect, session check, channel
 * start, IO-control send and receive, video, audio), and every registered listener is called
 * back from those threads, never from the UI thread. IO-control requests sent before a channel
 * is up wait in the channel's queue and go out once it connects.
 */
public class Camera {

	private static final String TAG = "IOTCamera";

	public static final int CONNECTION_STATE_CONNECTING = 1;
	public static final int CONNECTION_STATE_CONNECTED = 2;
	public static final int CONNECTION_STATE_DISCONNECTED = 3;
	public static final int CONNECTION_STATE_UNKNOWN_DEVICE = 4;
	public static final int CONNECTION_STATE_WRONG_PASSWORD = 5;
	public static final int CONNECTION_STATE_TIMEOUT = 6;
	public static final int CONNECTION_STATE_CONNECT_FAILED = 8;

	public static final int DEFAULT_AV_CHANNEL = 0;

	// Requests the camera layer sends for itself: video, listening and speaking on a channel.
	private static final int IOTYPE_USER_IPCAM_START = 0x01FF;
	private static final int IOTYPE_USER_IPCAM_STOP = 0x02FF;
	private static final int IOTYPE_USER_IPCAM_AUDIOSTART = 0x0300;
	private static final int IOTYPE_USER_IPCAM_AUDIOSTOP = 0x0301;
	private static final int IOTYPE_USER_IPCAM_SPEAKERSTART = 0x0350;
	private static final int IOTYPE_USER_IPCAM_SPEAKERSTOP = 0x0351;

	private static final int MAX_IOCTRL_SIZE = 1024;
	private static final int MAX_FRAME_SIZE = 512 * 1024;
	private static final int AUDIO_SAMPLE_RATE = 8000;
	private static final int VIDEO = 0;
	private static final int AUDIO = 1;
	private static final int SPEAK = 2;

	private static int maxCameraLimit = 4;
	private static boolean initialized = false;

	public boolean mZoom = false;
	public boolean mEnableDither = false;
	/**
	 * Written by VideoThread from every received frame and read by startRecording; -1 before the
	 * first frame.
	 */
	public volatile int codec_ID_for_recording = -1;

	/**
	 * Copy-on-write, so worker threads can iterate over it for callbacks while the app registers
	 * or removes listeners, without a lock.
	 */
	private final List<IRegisterIOTCListener> ioListeners = new CopyOnWriteArrayList<IRegisterIOTCListener>();
	/**
	 * Guarded by its own monitor. disconnect and the check thread copy the list under the lock and
	 * work on the copy, so stop() and listener calls never run while holding it.
	 */
	private final List<AVChannel> avChannels = new ArrayList<AVChannel>();
	/**
	 * Guards sid, connectThread and checkThread; every change to sid ends with notifyAll, so
	 * waiting StartThreads recheck it.
	 */
	private final Object sessionLock = new Object();
	private volatile int sid = -1;
	private volatile int sessionMode = -1;
	private ConnectThread connectThread = null;
	private SessionCheckThread checkThread = null;

	private volatile CameraListener cameraListener = null;
	private volatile EventListener eventListener = null;
	private volatile boolean snapshotPending = false;
	private volatile String snapshotPath = null;
	private volatile int recvFrmCount = 0;
	private volatile int dispFrmCount = 0;

	/**
	 * Guards muxer and the three record fields below, which the video thread shares with the app's
	 * start and stop calls.
	 */
	private final Object recordLock = new Object();
	private MediaMuxer muxer = null;
	private int recordTrack = -1;
	private boolean recordWaitIFrame = false;
	private long recordStartTime = 0;
	/**
	 * Size declared for the recorded track; only soft decoding updates it, so MediaCodec-path
	 * recordings are declared 640x360.
	 */
	private volatile int videoWidth = 640;
	private volatile int videoHeight = 360;

	public static void setMaxCameraLimit(int limit) {
		maxCameraLimit = limit;
	}

	/**
	 * Starts the P2P and AV layers once per process; later calls return 0 until uninit().
	 */
	public static synchronized int init() {
		if (initialized) {
			return 0;
		}
		IOTCAPIs.IOTC_Set_Max_Session_Number(maxCameraLimit);
		int ret = IOTCAPIs.IOTC_Initialize2(0);
		Glog.I(TAG, "IOTC_Initialize2() returns " + ret);
		if (ret < 0) {
			return ret;
		}
		// Scaled by the session limit at 16 per allowed session: 64 with the default limit of 4.
		ret = AVAPIs.avInitialize(maxCameraLimit * 16);
		Glog.I(TAG, "avInitialize() returns " + ret);
		// If the AV layer fails, initialized stays false and the next call repeats both steps,
		// IOTC included.
		initialized = ret >= 0;
		return ret;
	}

	public static synchronized int uninit() {
		if (!initialized) {
			return 0;
		}
		initialized = false;
		AVAPIs.avDeInitialize();
		return IOTCAPIs.IOTC_DeInitialize();
	}

	/**
	 * Asks the local network for cameras; returns null when none answered.
	 */
	public static st_LanSearchInfo[] SearchLAN() {
		int[] num = new int[1];
		st_LanSearchInfo[] result = IOTCAPIs.IOTC_Lan_Search(num, 2000);
		Glog.I(TAG, "SearchLAN found " + num[0]);
		return result;
	}

	public static st_LanSearchInfo2[] SearchLAN2() {
		int[] num = new int[1];
		st_LanSearchInfo2[] result = IOTCAPIs.IOTC_Lan_Search2(num, 2000);
		Glog.I(TAG, "SearchLAN2 found " + num[0]);
		return result;
	}

	public boolean registerIOTCListener(IRegisterIOTCListener listener) {
		// Null and duplicate listeners are refused with false, so a listener never hears a
		// callback twice.
		if (listener == null || ioListeners.contains(listener)) {
			return false;
		}
		return ioListeners.add(listener);
	}

	public boolean unregisterIOTCListener(IRegisterIOTCListener listener) {
		return ioListeners.remove(listener);
	}

	public void SetCameraListener(CameraListener listener) {
		cameraListener = listener;
	}

	public void setEventListener(EventListener listener) {
		eventListener = listener;
	}

	public int getMSID() {
		return sid;
	}

	/**
	 * 0 P2P, 1 relay, 2 LAN, -1 without a session.
	 */
	public int getSessionMode() {
		return sessionMode;
	}

	public int getbResend() {
		AVChannel ch = findChannel(DEFAULT_AV_CHANNEL);
		// Only channel 0 is consulted; -1 while that channel isn't started or hasn't connected
		// yet.
		return ch == null ? -1 : ch.resend;
	}

	/**
	 * The view account and password that a started channel was given, or null.
	 */
	String[] getViewAccount(int avChannel) {
		AVChannel ch = findChannel(avChannel);
		return ch == null ? null : new String[] { ch.account, ch.password };
	}

	public boolean isSessionConnected() {
		return sid >= 0;
	}

	public boolean isChannelConnected(int avChannel) {
		AVChannel ch = findChannel(avChannel);
		return sid >= 0 && ch != null && ch.avIndex >= 0;
	}

	/**
	 * Starts connecting to the device with this UID; a second call while a connect runs or a
	 * session is up does nothing. The outcome reaches receiveSessionInfo.
	 */
	public void connect(String uid) {
		synchronized (sessionLock) {
			// ConnectThread clears connectThread itself after success or failure, so connect can
			// be retried once a failure is reported; a cancelled thread is cleared by disconnect
			// instead.
			if (connectThread != null || sid >= 0) {
				return;
			}
			connectThread = new ConnectThread(uid);
			connectThread.start();
		}
	}

	/**
	 * Stops every channel and closes the session. No state is reported for it.
	 */
	public void disconnect() {
		List<AVChannel> channels;
		synchronized (avChannels) {
			// Copying and clearing under the lock, then stopping outside it, makes findChannel
			// miss these channels at once while stop's native calls run without the list lock.
			channels = new ArrayList<AVChannel>(avChannels);
			avChannels.clear();
		}
		for (AVChannel ch : channels) {
			ch.stop();
		}
		stopRecording();
		synchronized (sessionLock) {
			if (connectThread != null) {
				// cancel also stops a native connect already under way, using its pending session
				// id.
				connectThread.cancel();
				connectThread = null;
			}
			if (checkThread != null) {
				checkThread.running = false;
				checkThread.interrupt();
				checkThread = null;
			}
			if (sid >= 0) {
				IOTCAPIs.IOTC_Session_Close(sid);
				sid = -1;
			}
			sessionMode = -1;
			sessionLock.notifyAll();
		}
	}

	/**
	 * Opens an AV channel with the view account and password once the session is up. A channel
	 * already started is left as it is. The outcome reaches receiveChannelInfo.
	 */
	public void start(int avChannel, String viewAccount, String viewPassword) {
		AVChannel ch;
		synchronized (avChannels) {
			// Lookup and add share one lock, so two concurrent start calls for a channel create
			// only one AVChannel.
			if (findChannel(avChannel) != null) {
				return;
			}
			ch = new AVChannel(avChannel, viewAccount, viewPassword);
			avChannels.add(ch);
		}
		// Started outside the lock; the thread waits for a session itself, so start may be called
		// before connect succeeds.
		ch.startThread.start();
	}

	public void stop(int avChannel) {
		AVChannel ch;
		synchronized (avChannels) {
			ch = findChannel(avChannel);
			if (ch == null) {
				return;
			}
			avChannels.remove(ch);
		}
		ch.stop();
	}

	/**
	 * Queues a request on a started channel; it is sent once the channel is connected.
	 */
	public void sendIOCtrl(int avChannel, int type, byte[] data) {
		AVChannel ch = findChannel(avChannel);
		if (ch == null) {
			Glog.E(TAG, "sendIOCtrl(" + type + ") on channel " + avChannel + " that is not started");
			return;
		}
		// offer on this unbounded queue never blocks; if the channel fails to connect, the message
		// is dropped with it and never sent.
		ch.ioQueue.offer(new IOCtrlMessage(type, data));
	}

	/**
	 * Starts video on a channel. With softDecode the frames are decoded here and reach
	 * receiveFrameData as Bitmaps, otherwise they reach receiveFrameDataForMediaCodec as they came.
	 * Without keepFrameBuffer, frames still buffered from an earlier show are dropped first.
	 */
	public void startShow(int avChannel, boolean keepFrameBuffer, boolean softDecode) {
		AVChannel ch = findChannel(avChannel);
		if (ch != null) {
			// A VideoThread is built even if one is already running; startWorker then discards it
			// unstarted and queues no request.
			startWorker(ch, VIDEO, new VideoThread(ch, softDecode, !keepFrameBuffer), IOTYPE_USER_IPCAM_START);
		}
	}

	public void stopShow(int avChannel) {
		stopWorker(avChannel, VIDEO, IOTYPE_USER_IPCAM_STOP);
	}

	/**
	 * Receives the channel's audio; it is played only with playAudio. A second call just changes
	 * playAudio.
	 */
	public void startListening(int avChannel, boolean playAudio) {
		AVChannel ch = findChannel(avChannel);
		if (ch == null) {
			return;
		}
		// The check and the cast sit under the channel's lock, so a concurrent stopListening can't
		// null the worker in between.
		synchronized (ch) {
			if (ch.workers[AUDIO] != null) {
				((AudioThread) ch.workers[AUDIO]).play = playAudio;
				return;
			}
		}
		startWorker(ch, AUDIO, new AudioThread(ch, playAudio), IOTYPE_USER_IPCAM_AUDIOSTART);
	}

	public void stopListening(int avChannel) {
		stopWorker(avChannel, AUDIO, IOTYPE_USER_IPCAM_AUDIOSTOP);
	}

	/**
	 * Sends the phone's microphone to the camera's speaker.
	 */
	public void startSpeaking(int avChannel) {
		AVChannel ch = findChannel(avChannel);
		if (ch != null) {
			startWorker(ch, SPEAK, new SpeakThread(ch), IOTYPE_USER_IPCAM_SPEAKERSTART);
		}
	}

	public void stopSpeaking(int avChannel) {
		stopWorker(avChannel, SPEAK, IOTYPE_USER_IPCAM_SPEAKERSTOP);
	}

	private void startWorker(AVChannel ch, int kind, ChannelThread worker, int startType) {
		// The check and store share the lock used by stopWorker and AVChannel.stop, so a channel
		// holds at most one worker of each kind.
		synchronized (ch) {
			if (ch.workers[kind] != null) {
				return;
			}
			ch.workers[kind] = worker;
			worker.start();
		}
		// Queued after the worker starts; the send thread delivers it only once the channel
		// connects, while the worker is already waiting in awaitConnected.
		ch.ioQueue.offer(new IOCtrlMessage(startType, channelPayload(ch.channel)));
	}

	private void stopWorker(int avChannel, int kind, int stopType) {
		AVChannel ch = findChannel(avChannel);
		if (ch == null) {
			return;
		}
		synchronized (ch) {
			if (ch.workers[kind] == null) {
				return;
			}
			// halt returns at once; the worker notices at its next loop check and releases its own
			// resources on its own thread.
			ch.workers[kind].halt();
			ch.workers[kind] = null;
		}
		ch.ioQueue.offer(new IOCtrlMessage(stopType, channelPayload(avChannel)));
	}

	/**
	 * Records the shown video to an MP4 file at path. Only H.264 (codec 78) is recorded, so this
	 * returns false until such a frame has arrived. With waitIFrame the file starts at the next I
	 * frame.
	 */
	public boolean startRecording(String path, boolean waitIFrame) {
		if (codec_ID_for_recording != AVFrame.MEDIA_CODEC_VIDEO_H264) {
			return false;
		}
		synchronized (recordLock) {
			if (muxer != null) {
				return false;
			}
			try {
				// This only opens the file; record() adds the track and starts the muxer at the
				// first usable frame, because MediaMuxer takes no tracks after start.
				muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			} catch (IOException e) {
				Glog.E(TAG, "startRecording " + path + ": " + e);
				return false;
			}
			recordTrack = -1;
			recordWaitIFrame = waitIFrame;
		}
		return true;
	}

	public void stopRecording() {
		synchronized (recordLock) {
			if (muxer == null) {
				return;
			}
			try {
				// MediaMuxer.stop throws if start was never called, so it runs only once record()
				// has added a track; otherwise the muxer is just released.
				if (recordTrack >= 0) {
					muxer.stop();
				}
				muxer.release();
			} catch (IllegalStateException e) {
				Glog.E(TAG, "stopRecording: " + e);
			}
			muxer = null;
			recordTrack = -1;
		}
	}

	/**
	 * Asks for the next shown picture to be saved as a JPEG at path.
	 */
	public void setSnapshot(Context context, String path) {
		// The path is written before the flag, so the video thread never sees the flag paired with
		// an older path.
		snapshotPath = path;
		snapshotPending = true;
	}

	public boolean isSnapShot() {
		return snapshotPending;
	}

	/**
	 * Writes a pending snapshot from bmp and tells the CameraListener; false when none is pending
	 * or the file can't be written.
	 */
	public boolean saveImage(Bitmap bmp) {
		String path;
		// Test and clear happen under this object's lock, so two threads can't both serve one
		// snapshot request.
		synchronized (this) {
			if (!snapshotPending || bmp == null) {
				return false;
			}
			snapshotPending = false;
			path = snapshotPath;
		}
		boolean saved;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			saved = bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			Glog.E(TAG, "saveImage " + path + ": " + e);
			saved = false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// A failed close returns false even after a successful compress, since the
					// file may be incomplete.
					saved = false;
				}
			}
		}
		CameraListener listener = cameraListener;
		if (saved && listener != null) {
			listener.OnSnapshotComplete();
		}
		return saved;
	}

	/**
	 * Counts a shown frame, or with reset starts the count again.
	 */
	public void increaseDispFrmPreSec(boolean reset) {
		dispFrmCount = reset ? 0 : dispFrmCount + 1;
	}

	public void increaseRecvFrmPreSec(boolean reset) {
		recvFrmCount = reset ? 0 : recvFrmCount + 1;
	}

	public int getDispFrmPreSec() {
		return dispFrmCount;
	}

	public int getRecvFrmPreSec() {
		return recvFrmCount;
	}

	/**
	 * Called with every IO-control reply before the listeners hear it.
	 */
	protected void onIOCtrlReceived(int avChannel, int type, byte[] data) {
	}

	private AVChannel findChannel(int avChannel) {
		synchronized (avChannels) {
			for (AVChannel ch : avChannels) {
				if (ch.channel == avChannel) {
					return ch;
				}
			}
		}
		return null;
	}

	private static byte[] channelPayload(int avChannel) {
		return Arrays.copyOf(Packet.intToByteArray_Little(avChannel), 8);
	}

	private void notifySessionInfo(int state) {
		// Runs on the calling thread, which is always one of this camera's worker threads, so
		// listeners must hand UI work to the UI thread themselves.
		for (IRegisterIOTCListener listener : ioListeners) {
			listener.receiveSessionInfo(this, state);
		}
	}

	private void notifyChannelInfo(int avChannel, int state) {
		for (IRegisterIOTCListener listener : ioListeners) {
			listener.receiveChannelInfo(this, avChannel, state);
		}
	}

	private void dispatchIOCtrl(int avChannel, int type, byte[] data) {
		// The subclass hook hears the reply first, then the event listener (for EVENT_REPORT
		// only), then each registered listener, all on the channel's receive thread.
		onIOCtrlReceived(avChannel, type, data);
		EventListener events = eventListener;
		if (type == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_EVENT_REPORT && events != null) {
			events.onEventExecute(this, data);
		}
		for (IRegisterIOTCListener listener : ioListeners) {
			listener.receiveIOCtrlData(this, avChannel, type, data);
		}
	}

	private void record(AVFrame frame) {
		synchronized (recordLock) {
			// The lock keeps stopRecording from releasing the muxer while a frame is being
			// written; non-H.264 frames are skipped.
			if (muxer == null || frame.getCodecId() != AVFrame.MEDIA_CODEC_VIDEO_H264) {
				return;
			}
			try {
				if (recordTrack < 0) {
					if (recordWaitIFrame && !frame.isIFrame()) {
						return;
					}
					recordTrack = muxer.addTrack(MediaFormat.createVideoFormat("video/avc", videoWidth, videoHeight));
					muxer.start();
					// Timestamps become relative to the first written frame: a start at 1000 ms
					// and a frame at 1040 ms give 40 ms, written as 40000 microseconds.
					recordStartTime = frame.getTimeStamp();
				}
				MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
				info.set(0, frame.getFrmSize(), (frame.getTimeStamp() - recordStartTime) * 1000,
						frame.isIFrame() ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
				muxer.writeSampleData(recordTrack, ByteBuffer.wrap(frame.frmData, 0, frame.getFrmSize()), info);
			} catch (IllegalStateException e) {
				Glog.E(TAG, "recording: " + e);
			}
		}
	}

	/**
	 * A Bitmap from decoded RGBA bytes.
	 */
	private static Bitmap toBitmap(ByteBuffer rgba, int width, int height) {
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++) {
			int at = 4 * i;
			// Each pixel's R, G, B, A bytes become Android's ARGB int: 10 20 30 FF gives
			// 0xFF102030. The absolute get calls leave the buffer position alone.
			pixels[i] = ((rgba.get(at + 3) & 0xFF) << 24) | ((rgba.get(at) & 0xFF) << 16) | ((rgba.get(at + 1) & 0xFF) << 8)
					| (rgba.get(at + 2) & 0xFF);
		}
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bmp.setPixels(pixels, 0, width, 0, 0, width, height);
		return bmp;
	}

	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static class IOCtrlMessage {
		final int type;
		final byte[] data;

		IOCtrlMessage(int type, byte[] data) {
			this.type = type;
			this.data = data;
		}
	}

	private class ConnectThread extends Thread {
		private final String uid;
		private volatile boolean cancelled = false;
		/**
		 * Set once a session id exists, so cancel can stop the connect that uses it; -1 before
		 * that.
		 */
		private volatile int pendingSid = -1;

		ConnectThread(String uid) {
			super("IOTC-connect");
			setDaemon(true);
			this.uid = uid;
		}

		void cancel() {
			cancelled = true;
			// Before pendingSid is set there is nothing to stop; run sees cancelled when the
			// connect returns and closes any session it got.
			if (pendingSid >= 0) {
				IOTCAPIs.IOTC_Connect_Stop_BySID(pendingSid);
			}
		}

		@Override
		public void run() {
			notifySessionInfo(CONNECTION_STATE_CONNECTING);
			int newSid = IOTCAPIs.IOTC_Get_SessionID();
			int ret = newSid;
			if (newSid >= 0) {
				pendingSid = newSid;
				ret = IOTCAPIs.IOTC_Connect_ByUID_Parallel(uid, newSid);
			}
			Glog.I(TAG, "IOTC_Connect_ByUID_Parallel(" + uid + ") returns " + ret);
			// A cancelled connect reports nothing, because disconnect has already cleared
			// connectThread and reset the state.
			if (cancelled) {
				if (ret >= 0) {
					IOTCAPIs.IOTC_Session_Close(ret);
				}
				return;
			}
			if (ret >= 0) {
				St_SInfo info = new St_SInfo();
				// This first check only fills in the mode for getSessionMode; its return value is
				// ignored.
				IOTCAPIs.IOTC_Session_Check(ret, info);
				// sid, connectThread and the check thread change together under the lock, and
				// notifyAll wakes StartThreads waiting for a session.
				synchronized (sessionLock) {
					sid = ret;
					sessionMode = info.Mode;
					connectThread = null;
					checkThread = new SessionCheckThread(ret);
					checkThread.start();
					sessionLock.notifyAll();
				}
				notifySessionInfo(CONNECTION_STATE_CONNECTED);
				return;
			}
			synchronized (sessionLock) {
				// Only cleared if it still refers to this thread, so a connect begun after a
				// disconnect is left alone.
				if (connectThread == this) {
					connectThread = null;
				}
			}
			// Unlicensed and not-found UIDs both report UNKNOWN_DEVICE; every error other than a
			// timeout becomes CONNECT_FAILED.
			if (ret == IOTCAPIs.IOTC_ER_UNLICENSE || ret == IOTCAPIs.IOTC_ER_CAN_NOT_FIND_DEVICE) {
				notifySessionInfo(CONNECTION_STATE_UNKNOWN_DEVICE);
			} else if (ret == IOTCAPIs.IOTC_ER_TIMEOUT) {
				notifySessionInfo(CONNECTION_STATE_TIMEOUT);
			} else {
				notifySessionInfo(CONNECTION_STATE_CONNECT_FAILED);
			}
		}
	}

	/**
	 * Checks the session every second; when the device drops it, the session and every channel
	 * are reported disconnected (or timed out).
	 */
	private class SessionCheckThread extends Thread {
		private final int checkedSid;
		volatile boolean running = true;

		SessionCheckThread(int checkedSid) {
			super("IOTC-check");
			setDaemon(true);
			this.checkedSid = checkedSid;
		}

		@Override
		public void run() {
			St_SInfo info = new St_SInfo();
			while (running) {
				// Sleeps first, so the first check comes a second after connecting. The running
				// test after the sleep lets disconnect's interrupt end the thread without another
				// check.
				pause(1000);
				if (!running) {
					return;
				}
				int ret = IOTCAPIs.IOTC_Session_Check(checkedSid, info);
				if (ret >= 0) {
					sessionMode = info.Mode;
					continue;
				}
				Glog.I(TAG, "IOTC_Session_Check returns " + ret);
				// A remote timeout is reported as TIMEOUT and any other failure as DISCONNECTED,
				// to the session and to each channel alike.
				int state = ret == IOTCAPIs.IOTC_ER_REMOTE_TIMEOUT_DISCONNECT ? CONNECTION_STATE_TIMEOUT
						: CONNECTION_STATE_DISCONNECTED;
				notifySessionInfo(state);
				List<AVChannel> channels;
				synchronized (avChannels) {
					channels = new ArrayList<AVChannel>(avChannels);
				}
				for (AVChannel ch : channels) {
					notifyChannelInfo(ch.channel, state);
				}
				// The thread ends after this one report; sid and the channels are left for
				// disconnect to close.
				return;
			}
		}
	}

	private class AVChannel {
		final int channel;
		final String account;
		final String password;
		/**
		 * Filled from any thread by sendIOCtrl, startWorker and stopWorker, and drained only by
		 * this channel's send thread.
		 */
		final LinkedBlockingQueue<IOCtrlMessage> ioQueue = new LinkedBlockingQueue<IOCtrlMessage>();
		final StartThread startThread = new StartThread();
		volatile boolean running = true;
		/**
		 * -1 until avClientStart2 succeeds and again after stop; workers wait in awaitConnected
		 * until it is non-negative.
		 */
		volatile int avIndex = -1;
		volatile int serviceType = -1;
		volatile int resend = -1;
		Thread sendThread;
		Thread recvThread;
		final ChannelThread[] workers = new ChannelThread[3];

		AVChannel(int channel, String account, String password) {
			this.channel = channel;
			this.account = account;
			this.password = password;
		}

		/**
		 * Waits for the channel to connect; false when it stopped first.
		 */
		boolean awaitConnected() {
			// Polls every 20 ms; an interrupt from halt or stop ends the wait early because pause
			// keeps the interrupt flag set.
			while (running && avIndex < 0) {
				pause(20);
				if (Thread.currentThread().isInterrupted()) {
					return false;
				}
			}
			// Returns running rather than true, so a stop that races the connect still yields
			// false.
			return running;
		}

		/**
		 * Shares this monitor with StartThread's publish block, so a new AV index is always
		 * closed, either here or by StartThread.
		 */
		synchronized void stop() {
			running = false;
			for (Thread t : new Thread[] { startThread, sendThread, recvThread }) {
				if (t != null) {
					t.interrupt();
				}
			}
			for (int i = 0; i < workers.length; i++) {
				if (workers[i] != null) {
					workers[i].halt();
					workers[i] = null;
				}
			}
			if (avIndex >= 0) {
				AVAPIs.avClientStop(avIndex);
				avIndex = -1;
			}
		}

		private class StartThread extends Thread {
			StartThread() {
				super("AV-start-" + channel);
				setDaemon(true);
			}

			@Override
			public void run() {
				notifyChannelInfo(channel, CONNECTION_STATE_CONNECTING);
				int localSid;
				synchronized (sessionLock) {
					// wait(1000) wakes every second to recheck running, so a stopped channel gives
					// up even without notifyAll.
					while (running && sid < 0) {
						try {
							sessionLock.wait(1000);
						} catch (InterruptedException e) {
							return;
						}
					}
					// Copied under the lock, so avClientStart2 uses the same id that ended the
					// wait.
					localSid = sid;
				}
				if (!running) {
					return;
				}
				int[] servType = new int[1];
				int[] resendOut = new int[1];
				// The two one-element arrays receive the service type and resend values, which are
				// kept in the fields below on success.
				int ret = AVAPIs.avClientStart2(localSid, account, password, 30, servType, channel, resendOut);
				Glog.I(TAG, "avClientStart2(" + channel + ") returns " + ret);
				synchronized (AVChannel.this) {
					// If stop ran during avClientStart2, it found avIndex at -1 and had nothing to
					// close, so the new index is closed here instead.
					if (!running) {
						if (ret >= 0) {
							AVAPIs.avClientStop(ret);
						}
						return;
					}
					if (ret >= 0) {
						serviceType = servType[0];
						resend = resendOut[0];
						// avIndex is set inside the lock and before the IO threads start, which
						// the waiting workers and stop() rely on.
						avIndex = ret;
						sendThread = new SendIOCtrlThread(ret);
						recvThread = new RecvIOCtrlThread(ret);
						sendThread.start();
						recvThread.start();
					}
				}
				if (ret >= 0) {
					notifyChannelInfo(channel, CONNECTION_STATE_CONNECTED);
					return;
				}
				synchronized (avChannels) {
					// A failed channel removes itself so start can be called again for it; its
					// queued requests go with it.
					avChannels.remove(AVChannel.this);
				}
				running = false;
				if (ret == AVAPIs.AV_ER_WRONG_VIEWACCorPWD) {
					notifyChannelInfo(channel, CONNECTION_STATE_WRONG_PASSWORD);
				} else if (ret == AVAPIs.AV_ER_TIMEOUT) {
					notifyChannelInfo(channel, CONNECTION_STATE_TIMEOUT);
				} else {
					notifyChannelInfo(channel, CONNECTION_STATE_CONNECT_FAILED);
				}
			}
		}

		private class SendIOCtrlThread extends Thread {
			private final int index;

			SendIOCtrlThread(int index) {
				super("AV-send-" + channel);
				setDaemon(true);
				this.index = index;
			}

			@Override
			public void run() {
				while (running) {
					IOCtrlMessage msg;
					try {
						msg = ioQueue.poll(500, TimeUnit.MILLISECONDS);
					} catch (InterruptedException e) {
						return;
					}
					if (msg == null) {
						continue;
					}
					int ret = AVAPIs.avSendIOCtrl(index, msg.type, msg.data, msg.data.length);
					if (ret < 0) {
						Glog.E(TAG, "avSendIOCtrl(" + msg.type + ") returns " + ret);
					}
				}
			}
		}

		private class RecvIOCtrlThread extends Thread {
			private final int index;

			RecvIOCtrlThread(int index) {
				super("AV-recv-" + channel);
				setDaemon(true);
				this.index = index;
			}

			@Override
			public void run() {
				// Reused for every reply; each reply is copied to its exact length before
				// dispatch, so listeners may keep the array.
				byte[] buf = new byte[MAX_IOCTRL_SIZE];
				int[] type = new int[1];
				while (running) {
					int ret = AVAPIs.avRecvIOCtrl(index, type, buf, buf.length, 500);
					if (!running) {
						return;
					}
					if (ret >= 0) {
						dispatchIOCtrl(channel, type[0], Arrays.copyOf(buf, ret));
					} else if (ret != AVAPIs.AV_ER_TIMEOUT) {
						Glog.E(TAG, "avRecvIOCtrl returns " + ret);
						pause(200);
					}
				}
			}
		}
	}

	/**
	 * A worker on a channel's media that runs until halted.
	 */
	private abstract static class ChannelThread extends Thread {
		final AVChannel ch;
		volatile boolean running = true;

		ChannelThread(AVChannel ch, String kind) {
			super("AV-" + kind + "-" + ch.channel);
			setDaemon(true);
			this.ch = ch;
		}

		void halt() {
			running = false;
			interrupt();
		}
	}

	/**
	 * Reads the channel's video frames, keeps the statistics, records, and hands each frame on:
	 * decoded to a Bitmap (software path) or as it came (MediaCodec path).
	 */
	private class VideoThread extends ChannelThread {
		private final boolean softDecode;
		private final boolean cleanBuffer;

		VideoThread(AVChannel ch, boolean softDecode, boolean cleanBuffer) {
			super(ch, "video");
			this.softDecode = softDecode;
			this.cleanBuffer = cleanBuffer;
		}

		@Override
		public void run() {
			if (!ch.awaitConnected()) {
				return;
			}
			int index = ch.avIndex;
			if (cleanBuffer) {
				AVAPIs.avClientCleanBuf(index);
			}
			// A handle of 0 means no software decoder; a created one is destroyed after the loop.
			long decoder = softDecode ? FFmpegDecoder.create2(1920, 1080, 32, 1, FFmpegDecoder.CODEC_ID_H264) : 0;
			ByteBuffer input = ByteBuffer.allocateDirect(MAX_FRAME_SIZE);
			// Room for one 1920x1080 picture at 4 bytes per pixel: 8294400 bytes.
			ByteBuffer output = ByteBuffer.allocateDirect(1920 * 1080 * 4);
			byte[] buf = new byte[MAX_FRAME_SIZE];
			byte[] frameInfo = new byte[AVFrame.FRAMEINFO_SIZE];
			int[] outBufSize = new int[1];
			int[] outFrameSize = new int[1];
			int[] outFrameInfoSize = new int[1];
			int[] frameNo = new int[1];
			int[] width = new int[1];
			int[] height = new int[1];
			boolean gotIFrame = false;
			long statStart = System.currentTimeMillis();
			long statBytes = 0;
			int statFrames = 0;
			int frameCount = 0;
			int incompleteCount = 0;
			int onlineNm = 0;
			while (running) {
				int ret = AVAPIs.avRecvFrameData2(index, buf, buf.length, outBufSize, outFrameSize, frameInfo,
						frameInfo.length, outFrameInfoSize, frameNo);
				if (!running) {
					break;
				}
				if (ret > 0) {
					// AVFrame copies the first ret bytes, so buf can be reused by the next
					// receive.
					AVFrame frame = new AVFrame(frameNo[0], (byte) 0, frameInfo, buf, ret);
					codec_ID_for_recording = frame.getCodecId();
					onlineNm = frame.getOnlineNum();
					statBytes += ret;
					statFrames++;
					frameCount++;
					increaseRecvFrmPreSec(false);
					record(frame);
					gotIFrame = gotIFrame || frame.isIFrame();
					if (!gotIFrame) {
						continue;
					}
					if (softDecode) {
						input.clear();
						input.put(frame.frmData, 0, ret);
						// Only a positive result means a picture came out; width and height then
						// hold its size.
						if (FFmpegDecoder.decodeToBuffer(decoder, input, 0, ret, output, width, height) > 0) {
							Bitmap bmp = toBitmap(output, width[0], height[0]);
							videoWidth = width[0];
							videoHeight = height[0];
							increaseDispFrmPreSec(false);
							// Snapshots are served only here, on the soft-decoding path; the
							// MediaCodec branch never calls saveImage.
							if (snapshotPending) {
								saveImage(bmp);
							}
							for (IRegisterIOTCListener listener : ioListeners) {
								listener.receiveFrameData(Camera.this, ch.channel, bmp);
							}
						}
					} else {
						for (IRegisterIOTCListener listener : ioListeners) {
							// Listeners share the frame's own array but each gets a fresh copy of
							// the header, because frameInfo is reused.
							listener.receiveFrameDataForMediaCodec(Camera.this, ch.channel, frame.frmData, ret, frameNo[0],
									Arrays.copyOf(frameInfo, frameInfo.length), frame.isIFrame(), frame.getCodecId());
						}
					}
				} else if (ret == AVAPIs.AV_ER_INCOMPLETE_FRAME || ret == AVAPIs.AV_ER_LOSED_THIS_FRAME) {
					incompleteCount++;
				} else if (ret == AVAPIs.AV_ER_DATA_NOREADY) {
					pause(15);
				} else {
					Glog.E(TAG, "avRecvFrameData2 returns " + ret);
					pause(200);
				}
				long now = System.currentTimeMillis();
				if (now - statStart >= 1000) {
					// Converts bytes in the window to kilobits per second: 128000 bytes over 1000
					// ms gives 128000 * 8 * 1000 / 1000 / 1024 = 1000.
					long bitRate = statBytes * 8 * 1000 / (now - statStart) / 1024;
					for (IRegisterIOTCListener listener : ioListeners) {
						listener.receiveFrameInfo(Camera.this, ch.channel, bitRate, statFrames, onlineNm, frameCount, incompleteCount);
					}
					statStart = now;
					statBytes = 0;
					statFrames = 0;
				}
			}
			if (decoder != 0) {
				FFmpegDecoder.destroy(decoder);
			}
		}
	}

	/**
	 * Receives the channel's PCM audio and plays it while play is set.
	 */
	private class AudioThread extends ChannelThread {
		volatile boolean play;

		AudioThread(AVChannel ch, boolean play) {
			super(ch, "audio");
			this.play = play;
		}

		@Override
		public void run() {
			if (!ch.awaitConnected()) {
				return;
			}
			int index = ch.avIndex;
			int minSize = AudioTrack.getMinBufferSize(AUDIO_SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
			// The buffer is at least 4096 bytes, or the platform minimum if that is larger.
			AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, AUDIO_SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 4096), AudioTrack.MODE_STREAM);
			byte[] buf = new byte[4096];
			byte[] frameInfo = new byte[AVFrame.FRAMEINFO_SIZE];
			int[] frameNo = new int[1];
			try {
				track.play();
				while (running) {
					int ret = AVAPIs.avRecvAudioData(index, buf, buf.length, frameInfo, frameInfo.length, frameNo);
					if (ret > 0) {
						// With play off, audio is still received and then discarded;
						// startListening can switch play at any time.
						if (play) {
							track.write(buf, 0, ret);
						}
					} else {
						pause(ret == AVAPIs.AV_ER_DATA_NOREADY ? 10 : 200);
					}
				}
			} finally {
				track.release();
			}
		}
	}

	/**
	 * Sends the microphone as PCM audio frames to the camera.
	 */
	private class SpeakThread extends ChannelThread {

		SpeakThread(AVChannel ch) {
			super(ch, "speak");
		}

		@Override
		public void run() {
			if (!ch.awaitConnected()) {
				return;
			}
			int index = ch.avIndex;
			int minSize = AudioRecord.getMinBufferSize(AUDIO_SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, AUDIO_SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 4096));
			// 640 bytes is 320 16-bit mono samples, 40 ms at 8000 Hz.
			byte[] buf = new byte[640];
			byte[] frameInfo = new byte[AVFrame.FRAMEINFO_SIZE];
			// Only the codec's low byte is set, so the short at 0-1 reads back as 140, while flags
			// and timestamp stay zero.
			frameInfo[0] = (byte) AVFrame.MEDIA_CODEC_AUDIO_PCM;
			try {
				recorder.startRecording();
				while (running) {
					int read = recorder.read(buf, 0, buf.length);
					if (read > 0) {
						AVAPIs.avSendAudioData(index, buf, read, frameInfo, frameInfo.length);
					} else {
						pause(20);
					}
				}
			} finally {
				recorder.release();
			}
		}
	}
}
