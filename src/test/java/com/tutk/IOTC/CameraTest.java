/*
 * Exercises MyCamera and its Camera base under Robolectric against simulated cameras. setUp writes
 * a settings file for three cameras (door, yard, attic), points the "simcam.settings" property at
 * it and only then calls MyCamera.init; tearDown disconnects every camera, calls uninit and clears
 * the property last. Tests open cameras through connect(), which registers a Recorder first, then
 * block on the Recorder's queues, which the camera threads fill through the listener callbacks.
 * Every wait is bounded, so a silent camera fails a test instead of hanging it.
 */
package com.tutk.IOTC;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.tutk.P2PCam264.object.MyCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import host.StandIns;

/**
 * The camera layer as the screens use it, against the simulated cameras of the settings file.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

	/**
	 * The door camera, the only one given events and an SD card folder; most tests connect to it.
	 */
	private static final String UID = "SIMCAMTEST0000000001";
	private static final String PASSWORD = "cam-pass-1";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Filled by connect(), including cameras whose connection fails, so tearDown can disconnect
	 * each one.
	 */
	private final List<Camera> cameras = new ArrayList<Camera>();
	private File sdcard;

	@Before
	public void setUp() throws IOException {
		sdcard = folder.newFolder("sdcard");
		StringBuilder events = new StringBuilder();
		// Builds 35 comma-separated event times 5, 15, ..., 345: i = 0 adds "5" with no comma, i =
		// 1 adds ",15", i = 34 adds ",345". The event list test counts exactly these 35 records.
		for (int i = 0; i < 35; i++) {
			events.append(i == 0 ? "" : ",").append(5 + 10 * i);
		}
		// The attic is marked offline, which the switched-off case and the LAN search depend on;
		// only the yard sets eventReport, and the event listener test connects to the yard.
		File settings = StandIns.settings(folder, "cameras=door,yard,attic\n"
				+ "door.uid=" + UID + "\ndoor.name=Front door\ndoor.password=" + PASSWORD + "\n"
				+ "door.events=" + events + "\ndoor.sdcard=" + sdcard.getAbsolutePath() + "\n"
				+ "yard.uid=SIMCAMTEST0000000002\nyard.name=Yard\nyard.password=other\nyard.eventReport=1\n"
				+ "attic.uid=SIMCAMTEST0000000003\nattic.password=x\nattic.online=false\n");
		System.setProperty("simcam.settings", settings.getAbsolutePath());
		MyCamera.init();
	}

	@After
	public void tearDown() {
		for (Camera camera : cameras) {
			camera.disconnect();
		}
		MyCamera.uninit();
		System.clearProperty("simcam.settings");
	}

	@Test
	public void rightPasswordConnectsSessionAndChannel() throws Exception {
		Recorder recorder = new Recorder();
		MyCamera camera = connect(UID, PASSWORD, recorder);

		// CONNECTING states are skipped, so the first settled channel state must already be
		// CONNECTED.
		assertEquals(Camera.CONNECTION_STATE_CONNECTED, recorder.awaitChannelState());
		assertTrue(camera.isSessionConnected());
		assertTrue(camera.isChannelConnected(Camera.DEFAULT_AV_CHANNEL));
	}

	@Test
	public void wrongPasswordUnknownUidAndSwitchedOffCameraAreReported() throws Exception {
		Recorder wrong = new Recorder();
		MyCamera camera = connect(UID, "not-it", wrong);
		// A wrong password shows on the channel state, while the unknown UID and the offline
		// camera are read from the session state.
		assertEquals(Camera.CONNECTION_STATE_WRONG_PASSWORD, wrong.awaitChannelState());
		assertTrue(!camera.isChannelConnected(Camera.DEFAULT_AV_CHANNEL));

		Recorder unknown = new Recorder();
		connect("NOSUCHCAMERA00000000", PASSWORD, unknown);
		assertEquals(Camera.CONNECTION_STATE_UNKNOWN_DEVICE, unknown.awaitSessionState());

		Recorder off = new Recorder();
		connect("SIMCAMTEST0000000003", "x", off);
		// The attic has online=false, so its session ends in a timeout rather than an
		// unknown-device result.
		assertEquals(Camera.CONNECTION_STATE_TIMEOUT, off.awaitSessionState());
	}

	@Test
	public void setThenGetReturnsTheNewValue() throws Exception {
		Recorder recorder = new Recorder();
		MyCamera camera = connect(UID, PASSWORD, recorder);

		// The get follows the set without waiting for the channel; since awaitReply(805) drops
		// whatever comes before the 805 reply, the 807 reply has to arrive after it.
		camera.sendIOCtrl(0, 804, AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.parseContent(0, 80));
		camera.sendIOCtrl(0, 806, AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(0));

		// Reply 805 must hold 0 in its first little-endian int; reply 807 holds the sensitivity at
		// offset 4, so the 80 just set comes back there.
		assertEquals(0, Packet.byteArrayToInt_Little(recorder.awaitReply(805), 0));
		assertEquals(80, Packet.byteArrayToInt_Little(recorder.awaitReply(807), 4));
	}

	@Test
	public void cameraEventReachesTheEventListener() throws Exception {
		LinkedBlockingQueue<byte[]> reports = new LinkedBlockingQueue<byte[]>();
		MyCamera camera = connect("SIMCAMTEST0000000002", "other", new Recorder());
		camera.setEventListener((cam, data) -> reports.add(data));

		byte[] report = reports.poll(5, TimeUnit.SECONDS);
		assertNotNull(report);
		// The report starts with an STimeDay that must lie within 10 s of now, and its
		// little-endian int at offset 16 must be 1.
		AVIOCTRLDEFs.STimeDay time = new AVIOCTRLDEFs.STimeDay(report);
		assertTrue(Math.abs(time.getTimeInMillis() - System.currentTimeMillis()) < 10000);
		assertEquals(1, Packet.byteArrayToInt_Little(report, 16));
	}

	@Test
	public void lanSearchFindsTheCamerasThatAreOn() {
		Set<String> uids = new HashSet<String>();
		for (st_LanSearchInfo info : Camera.SearchLAN()) {
			// The UID array has a fixed size; trim drops trailing bytes at or below the space
			// character, such as zero padding, before comparing.
			uids.add(new String(info.UID).trim());
		}
		// Compared as a set, so result order does not matter; the offline attic must be absent.
		assertEquals(new HashSet<String>(java.util.Arrays.asList(UID, "SIMCAMTEST0000000002")), uids);

		st_LanSearchInfo2[] named = Camera.SearchLAN2();
		// Unlike the set above, this expects the door camera's name on the first entry.
		assertEquals("Front door", new String(named[0].DeviceName).trim());
	}

	@Test
	public void startShowDeliversPicturesThatCanBeRecordedAndSnapped() throws Exception {
		Recorder recorder = new Recorder();
		MyCamera camera = connect(UID, PASSWORD, recorder);
		recorder.awaitChannelState();

		camera.startShow(0, true, true);
		Bitmap frame = recorder.frames.poll(5, TimeUnit.SECONDS);
		assertNotNull(frame);
		// The picture must be 320 by 180, and pixels near the top and bottom must differ, so a
		// single-colour picture fails.
		assertEquals(320, frame.getWidth());
		assertEquals(180, frame.getHeight());
		assertTrue(frame.getPixel(2, 2) != frame.getPixel(2, 170));
		assertEquals(78, camera.codec_ID_for_recording);

		File video = new File(folder.getRoot(), "clip.mp4");
		File picture = new File(folder.getRoot(), "snap.jpg");
		LinkedBlockingQueue<Boolean> snapped = new LinkedBlockingQueue<Boolean>();
		// Set before recording and the snapshot so the callback for the written snapshot is not
		// missed.
		camera.SetCameraListener(() -> snapped.add(true));
		assertTrue(camera.startRecording(video.getAbsolutePath(), true));
		camera.setSnapshot(null, picture.getAbsolutePath());
		assertNotNull(snapped.poll(5, TimeUnit.SECONDS));
		// Clearing the queue and waiting for 12 fresh pictures makes sure pictures flow while the
		// recording runs.
		recorder.frames.clear();
		for (int i = 0; i < 12; i++) {
			assertNotNull(recorder.frames.poll(5, TimeUnit.SECONDS));
		}
		camera.stopRecording();
		camera.stopShow(0);

		assertTrue(video.length() > 0);
		assertTrue(picture.length() > 0);
		assertTrue(recorder.frameInfos.poll(5, TimeUnit.SECONDS) > 0);
	}

	@Test
	public void eventListComesInSeveralRepliesUntilTheEndFlag() throws Exception {
		Recorder recorder = new Recorder();
		MyCamera camera = connect(UID, PASSWORD, recorder);
		long now = System.currentTimeMillis();

		// The request spans the last 24 hours: 24 * 3600000L is 86,400,000 ms, kept long by the L.
		camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_REQ,
				AVIOCTRLDEFs.SMsgAVIoctrlListEventReq.parseConent(0, now - 24 * 3600000L, now, (byte) 0, (byte) 0));

		int replies = 0;
		int records = 0;
		byte[] reply;
		// Byte 10 of each reply is its record count and byte 9 is 1 on the last reply; 35 records
		// summed over more than one reply proves the list was split.
		do {
			reply = recorder.awaitReply(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_RESP);
			replies++;
			records += reply[10];
		} while (reply[9] != 1);
		assertEquals(35, records);
		assertTrue(replies > 1);
	}

	@Test
	public void singleDownloadManagerFetchesAFileFromTheCamera() throws Exception {
		// 150 * 1024 = 153,600 bytes; the fixed seed 7 gives the same content on every run.
		byte[] content = new byte[150 * 1024];
		new Random(7).nextBytes(content);
		Files.write(new File(sdcard, "clip_0001.mp4").toPath(), content);
		Recorder recorder = new Recorder();
		MyCamera camera = connect(UID, PASSWORD, recorder);
		recorder.awaitChannelState();

		SingleDownloadManager manager = new SingleDownloadManager(camera, 0);
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		// Runs on the download thread; writing and notifyAll happen under the same lock the wait
		// loop below holds.
		manager.setSingelDownloadListener((buf, length) -> {
			synchronized (received) {
				received.write(buf, 0, length);
				received.notifyAll();
			}
		});
		manager.download_list.add("clip_0001.mp4");
		manager.mRequestQuene.Enqueue("clip_0001.mp4");
		manager.startDownload();

		// Waits in 200 ms steps until every byte has arrived or 10 s pass, rechecking the size
		// after each wakeup; a short result fails the comparison below.
		long deadline = System.currentTimeMillis() + 10000;
		synchronized (received) {
			while (received.size() < content.length && System.currentTimeMillis() < deadline) {
				received.wait(200);
			}
		}
		manager.download_list.clear();
		manager.stopDownload();
		assertArrayEquals(content, received.toByteArray());
	}

	/**
	 * The Recorder is registered before connect and start so the states they report reach its
	 * queues.
	 */
	private MyCamera connect(String uid, String password, Recorder recorder) {
		MyCamera camera = new MyCamera("test", uid, "admin", password);
		cameras.add(camera);
		camera.registerIOTCListener(recorder);
		camera.connect(uid);
		camera.start(Camera.DEFAULT_AV_CHANNEL, "admin", password);
		return camera;
	}

	/**
	 * Turns callbacks arriving on camera threads into blocking queues, one per kind, that the test
	 * thread polls with a timeout.
	 */
	private static class Recorder implements IRegisterIOTCListener {
		final LinkedBlockingQueue<Integer> sessionStates = new LinkedBlockingQueue<Integer>();
		final LinkedBlockingQueue<Integer> channelStates = new LinkedBlockingQueue<Integer>();
		final LinkedBlockingQueue<Object[]> replies = new LinkedBlockingQueue<Object[]>();
		final LinkedBlockingQueue<Bitmap> frames = new LinkedBlockingQueue<Bitmap>();
		final LinkedBlockingQueue<Integer> frameInfos = new LinkedBlockingQueue<Integer>();

		/** The first state after "connecting". */
		int awaitSessionState() throws InterruptedException {
			return awaitState(sessionStates);
		}

		int awaitChannelState() throws InterruptedException {
			return awaitState(channelStates);
		}

		/**
		 * Waits up to 5 s for each state, failing on none, and skips CONNECTING until another
		 * state shows up.
		 */
		private static int awaitState(LinkedBlockingQueue<Integer> states) throws InterruptedException {
			Integer state;
			do {
				state = states.poll(5, TimeUnit.SECONDS);
				assertNotNull(state);
			} while (state == Camera.CONNECTION_STATE_CONNECTING);
			return state;
		}

		/**
		 * Replies of other types taken off the queue here are dropped, so a later awaitReply
		 * cannot find them.
		 */
		byte[] awaitReply(int type) throws InterruptedException {
			while (true) {
				Object[] reply = replies.poll(5, TimeUnit.SECONDS);
				assertNotNull("no reply " + type, reply);
				if ((Integer) reply[0] == type) {
					return (byte[]) reply[1];
				}
			}
		}

		@Override
		public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
			frames.add(bmp);
		}

		@Override
		public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int frameNo,
				byte[] frameInfo, boolean isIFrame, int codecId) {
		}

		@Override
		public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
				int frameCount, int incompleteFrameCount) {
			frameInfos.add(frameRate);
		}

		@Override
		public void receiveSessionInfo(Camera camera, int resultCode) {
			sessionStates.add(resultCode);
		}

		@Override
		public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
			channelStates.add(resultCode);
		}

		@Override
		public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
			// Type and data are queued together so awaitReply can match on the type.
			replies.add(new Object[] { avIOCtrlMsgType, data });
		}
	}
}
