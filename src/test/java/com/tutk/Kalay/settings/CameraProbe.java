/*
 * Opens a second MyCamera session to a simulated camera so a test can read settings back through
 * I/O control requests, apart from the screen under test. The constructor registers the probe as
 * its own listener, then connects and starts channel 0 without waiting, so callers wait for the
 * channel themselves. reply() runs one request at a time and blocks for the wanted reply type;
 * read, readByte and set are built on it.
 */
package com.tutk.Kalay.settings;

import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.object.MyCamera;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A session of the test's own to a simulated camera, to read back what the app set. */
public class CameraProbe implements IRegisterIOTCListener {
	public final MyCamera camera;
	private final LinkedBlockingQueue<Object[]> replies = new LinkedBlockingQueue<>();

	public CameraProbe(String uid, String password) {
		camera = new MyCamera("probe", uid, "admin", password);
		camera.registerIOTCListener(this);
		camera.connect(uid);
		camera.start(0, "admin", password);
	}

	/** Sends the request and waits (5 s at most) for the reply of replyType. */
	public synchronized byte[] reply(int request, byte[] data, int replyType) {
		replies.clear();
		camera.sendIOCtrl(0, request, data);
		try {
			while (true) {
				Object[] reply = replies.poll(5, TimeUnit.SECONDS);
				assertNotNull("no reply " + replyType, reply);
				if ((Integer) reply[0] == replyType) {
					return (byte[]) reply[1];
				}
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** The int at 4 of the reply. */
	public int read(int request, byte[] data, int replyType) {
		return Packet.byteArrayToInt_Little(reply(request, data, replyType), 4);
	}

	public int readByte(int request, byte[] data, int replyType) {
		// The byte is sign-extended, so values above 127 come back negative.
		return reply(request, data, replyType)[4];
	}

	/**
	 * The reply is awaited and discarded, so the camera has answered before the caller goes on.
	 */
	public void set(int request, byte[] data, int replyType) {
		reply(request, data, replyType);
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

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		replies.add(new Object[] { avIOCtrlMsgType, data });
	}
}
