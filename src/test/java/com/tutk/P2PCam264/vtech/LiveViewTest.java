/*
 * Opens live view on one camera and checks its picture, snapshot, recording, picture controls and
 * audio. The @Before signs in, waits until the single device reads connected, and registers
 * Replies on its Camera so every IO control reply lands in the replies queue; it then clicks the
 * row and keeps the LiveViewActivity. Phone storage is a temporary folder with registered free
 * space. Audio output is counted into played through an AudioTrack listener, and microphone input
 * into spoken through an AudioRecord source. get() and reply() send a request over the app's own
 * Camera and wait for a given reply type, so settings are read back from the camera, not the
 * screen.
 */
package com.tutk.P2PCam264.vtech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tutk.Cams.Vtech.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MediaCodecMonitor;
import com.tutk.P2PCam264.vtech.liveView.LiveViewActivity;
import com.tutk.customized.command.VtechIoCtrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import host.AppHost;
import host.StandIns;

/**
 * Jobs 6 and 7: a camera of the device list tapped open in live view, against a simulated camera.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewTest {

	private static final String UID = "SIMCAMLIVE0000000001";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final AppHost host = new AppHost(null);
	/**
	 * Filled on the camera's callback thread by Replies and drained by reply() on the test thread,
	 * hence a blocking queue.
	 */
	private final LinkedBlockingQueue<Map.Entry<Integer, byte[]>> replies = new LinkedBlockingQueue<>();
	/**
	 * Byte counts that grow on audio threads while tests read them, hence atomics.
	 */
	private final AtomicLong played = new AtomicLong();
	private final AtomicLong spoken = new AtomicLong();
	private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> played.addAndGet(data.length);
	/**
	 * Set as the phone's external storage, so snapshot and record folders are made inside it.
	 */
	private File phone;
	private Camera camera;
	private LiveViewActivity live;

	@Before
	public void openLiveView() throws IOException {
		StandIns.newProcess();
		StandIns.start(StandIns.settings(folder, "cameras=door\naccount.devices=door\ndoor.uid=" + UID + "\ndoor.name=Front door\ndoor.password=door-pass-1\n"));
		phone = folder.newFolder("phone");
		ShadowEnvironment.setExternalStorageDirectory(phone.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Enough free blocks for recording's space check to pass; the recording test lowers them
		// to hit its limit.
		ShadowStatFs.registerStats(phone, 262144, 262144, 262144);
		ShadowAudioTrack.addAudioDataListener(speaker);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				// Sleeps 20 ms per read so reading does not spin and spoken grows at a steady
				// pace.
				SystemClock.sleep(20);
				spoken.addAndGet(sizeInBytes);
				// Reports the full requested size as read, leaving the buffer as it is.
				return sizeInBytes;
			}
		});

		StartApp.launchAndSignIn(host);
		String connected = text(R.string.connstus_connected);
		// Waits on the static DeviceList until the one device's status equals the connected
		// string, then takes its Camera.
		assertTrue(host.waitFor(() -> InitCamActivity.DeviceList.size() == 1 && InitCamActivity.DeviceList.get(0).Status.equals(connected), AppHost.START_WAIT));
		camera = InitCamActivity.CameraList.get(0);
		// Registered before live view opens so no reply to a test's own request is missed.
		camera.registerIOTCListener(new Replies());

		ListView list = (ListView) host.top(MultiViewActivity.class).findViewById(R.id.lvDevice);
		shadowOf(list).performItemClick(0);
		host.settle();
		live = host.top(LiveViewActivity.class);
	}

	@After
	public void closeApp() {
		host.finishAll();
		StandIns.newProcess();
		// Listener and source are static on the shadows, so they are removed to keep later tests
		// from counting into this instance's fields.
		ShadowAudioTrack.removeAudioDataListener(speaker);
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void theCamerasPictureAndConnectionInfoShow() {
		View monitor = live.findViewById(R.id.softMonitor);
		// More than two distinct sampled colours means a decoded picture rather than a blank or
		// single-colour view.
		assertTrue(host.waitFor(() -> distinctColours(monitor) > 2, 10000));
		assertEquals(View.GONE, live.findViewById(R.id.progressBar).getVisibility());
		assertEquals(text(R.string.connstus_connected), textOf(R.id.txtConnectionStatus));

		// The details show from the tenth tap on the info panel: mode, decoder, frame rate.
		for (int i = 0; i < 10; i++)
			live.findViewById(R.id.pnlCameraInfo).performClick();
		assertEquals(View.VISIBLE, live.findViewById(R.id.txtConnectionMode).getVisibility());
		assertTrue(textOf(R.id.txtConnectionMode).startsWith(text(R.string.connmode_lan)) || textOf(R.id.txtConnectionMode).startsWith(text(R.string.connmode_p2p)));
		assertEquals(" SW", textOf(R.id.txtCodec));
		// The frame rate text must become a positive integer with no leading zero.
		assertTrue(host.waitFor(() -> textOf(R.id.txtFrameRate).trim().matches("[1-9][0-9]*"), 5000));
	}

	@Test
	public void theUnusedHardwareMonitorResetsWithoutWaiting() throws InterruptedException {
		// The software monitor shows the picture, so no codec runs in the hardware one.
		Thread reset = new Thread(((MediaCodecMonitor) live.findViewById(R.id.hardMonitor))::resetCodec);
		reset.setDaemon(true);
		reset.start();
		reset.join(5000);
		assertFalse(reset.isAlive());
	}

	@Test
	public void aSnapshotIsWrittenToTheCamerasSnapshotFolder() {
		File folder = new File(phone, "Snapshot/" + UID + "/CH1");
		assertTrue(host.waitFor(() -> distinctColours(live.findViewById(R.id.softMonitor)) > 2, 10000));

		// The first tap asks for the storage permission (the host's dialog grants it), the second takes the picture.
		live.findViewById(R.id.button_snapshot).performClick();
		host.settle();
		live.findViewById(R.id.button_snapshot).performClick();

		// Waits for exactly one file with content, since the file can exist before its bytes are
		// written.
		assertTrue(host.waitFor(() -> folder.list() != null && folder.list().length == 1 && new File(folder, folder.list()[0]).length() > 0, 5000));
		File picture = folder.listFiles()[0];
		assertTrue(picture.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
		Bitmap bitmap = BitmapFactory.decodeFile(picture.getPath());
		assertNotNull(bitmap);
		assertEquals(320, bitmap.getWidth());
	}

	@Test
	public void aRecordingIsWrittenToTheCamerasRecordFolderOnStop() throws IOException {
		File folder = new File(phone, "Record/" + UID + "/CH1");
		View record = live.findViewById(R.id.button_recording);
		assertTrue(host.waitFor(() -> distinctColours(live.findViewById(R.id.softMonitor)) > 2, 10000));

		// The first tap asks for the storage permission; at 300 MB free or less: no recording, a tip instead.
		ShadowStatFs.registerStats(phone, 76800, 76800, 76800);
		record.performClick();
		host.settle();
		record.performClick();
		host.settle();
		assertEquals(text(R.string.recording_tips_size), ShadowToast.getTextOfLatestToast());
		assertFalse(folder.exists());

		// A file where the folder goes: the recording can't start, and the start is undone.
		ShadowStatFs.registerStats(phone, 262144, 262144, 262144);
		folder.getParentFile().mkdirs();
		// A plain file at the CH1 path, so the recording's folder cannot be created there.
		assertTrue(folder.createNewFile());
		record.performClick();
		// Both buttons enabled again and the recording banner hidden show the start was rolled
		// back.
		assertTrue(host.waitFor(() -> record.isEnabled() && live.findViewById(R.id.button_snapshot).isEnabled(), 5000));
		assertEquals(View.GONE, live.findViewById(R.id.layoutRecording).getVisibility());
		folder.delete();

		record.performClick();
		assertTrue(host.waitFor(() -> record.isEnabled() && live.findViewById(R.id.layoutRecording).getVisibility() == View.VISIBLE, 5000));
		// A false condition turns waitFor into a plain 1.5 s delay while recording runs.
		host.waitFor(() -> false, 1500);
		record.performClick();
		host.settle();

		assertEquals(View.GONE, live.findViewById(R.id.layoutRecording).getVisibility());
		assertEquals(text(R.string.live_record_end), ShadowToast.getTextOfLatestToast());
		File[] files = folder.listFiles();
		assertEquals(1, files.length);
		// Recordings are named by digits alone, without the IMG_ prefix snapshots carry.
		assertTrue(files[0].getName().matches("\\d{8}_\\d{6}\\.mp4"));
		assertTrue(files[0].length() > 0);
	}

	@Test
	public void pictureControlsReachTheCameraWhichAnswersWithTheNewValue() throws InterruptedException {
		assertTrue(host.waitFor(() -> live.findViewById(R.id.button_preset).getVisibility() == View.VISIBLE, 10000));

		// Quality: the popup's middle entry.
		live.findViewById(R.id.button_QVGA).performClick();
		popupButton(R.id.btnMID).performClick();
		// get() asks the camera after the app's set; byte 4 of the reply holds the value, expected
		// as 3 for the middle entry.
		assertEquals(3, get(AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlReq.parseContent(0), 802, 803)[4]);

		// Environment: outdoor.
		live.findViewById(R.id.button_EMODE).performClick();
		popupButton(R.id.btnEnvOut).performClick();
		// Only the reply to the app's own set request is awaited here, without a separate get.
		assertEquals(0, reply(865)[4]);

		// Night vision on, at the second highest level.
		live.findViewById(R.id.button_night_mode).performClick();
		popupButton(R.id.btn_night_open).performClick();
		assertEquals(View.VISIBLE, live.findViewById(R.id.layoutNight).getVisibility());
		live.findViewById(R.id.btn_night_high).performClick();
		// Bytes 4 and 5 of the reply are both expected to be 1 after these two taps.
		byte[] night = get(VtechIoCtrl.SMsgAVIoctrlGetNightModeReq.parseContent(0), 1811, 1812);
		assertEquals(1, night[4]);
		assertEquals(1, night[5]);

		// Brightness high (2) and contrast low (4), from their panels.
		live.findViewById(R.id.button_brightness).performClick();
		live.findViewById(R.id.btn_brightness_high).performClick();
		assertEquals(2, get(AVIOCTRLDEFs.SMsgAVIoctrlGetBrightReq.parseContent(0), 1538, 1539)[4]);
		live.findViewById(R.id.button_contrast).performClick();
		live.findViewById(R.id.btn_contrst_low).performClick();
		assertEquals(4, get(AVIOCTRLDEFs.SMsgAVIoctrlGetContrastReq.parseContent(0), 1542, 1543)[4]);

		// Mirror, then flip on top of it.
		live.findViewById(R.id.button_mirror_rl).performClick();
		// Mirror alone reads 2 and mirror plus flip reads 3, so the second tap adds to the first
		// instead of replacing it.
		assertEquals(2, get(AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(0), 882, 883)[4]);
		live.findViewById(R.id.button_mirror).performClick();
		assertEquals(3, get(AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(0), 882, 883)[4]);

		// A preset: saved with a long press, then gone to with a tap.
		live.findViewById(R.id.button_preset).performClick();
		assertEquals(View.VISIBLE, live.findViewById(R.id.layoutPreset).getVisibility());
		live.findViewById(R.id.btn_preset_second).performLongClick();
		// Preset results are read from the latest toast, as no reply type is checked for presets.
		assertTrue(host.waitFor(() -> text(R.string.tips_save_preset_successful).equals(ShadowToast.getTextOfLatestToast()), 5000));
		live.findViewById(R.id.btn_preset_second).performClick();
		assertTrue(host.waitFor(() -> text(R.string.tips_click_preset_success).equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	@Test
	public void listeningAndPushToTalkStartAndStop() {
		// Live view opens listening.
		assertTrue(host.waitFor(() -> played.get() > 0, 10000));
		assertTrue(host.waitFor(() -> live.findViewById(R.id.button_talk).getVisibility() == View.VISIBLE, 10000));

		live.findViewById(R.id.button_speaker).performClick();
		assertTrue(stopsGrowing(played));

		live.findViewById(R.id.button_talk).performClick();
		assertEquals(View.VISIBLE, live.findViewById(R.id.speaker_layout).getVisibility());
		long before = played.get();
		// Opening the talk panel keeps listening on: played must still grow.
		assertTrue(host.waitFor(() -> played.get() > before, 5000));

		// The first press asks for the microphone. Held down: after half a second the phone speaks instead of listening.
		View talk = live.findViewById(R.id.btn_speaker);
		talk.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
		talk.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
		// settle lets the permission prompt from the first press finish before the real press.
		host.settle();
		talk.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
		// 600 ms passes the half-second hold, switching the label and starting microphone reads.
		host.advance(600);
		assertEquals(text(R.string.txt_release_speaker), textOf(R.id.speaker_text));
		assertTrue(host.waitFor(() -> spoken.get() > 0, 5000));
		assertTrue(stopsGrowing(played));

		talk.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
		// 1600 ms after release lets talking stop and listening resume before the checks.
		host.advance(1600);
		assertEquals(text(R.string.txt_reflash_speaker), textOf(R.id.speaker_text));
		assertTrue(stopsGrowing(spoken));
		long after = played.get();
		assertTrue(host.waitFor(() -> played.get() > after, 5000));
	}

	/** The count settles within a moment and then stays put for half a second. */
	private boolean stopsGrowing(AtomicLong count) {
		// The first 400 ms lets audio in flight drain; the count is then sampled and must be
		// unchanged 500 ms later.
		host.waitFor(() -> false, 400);
		long settled = count.get();
		host.waitFor(() -> false, 500);
		return count.get() == settled;
	}

	private static MotionEvent touch(int action) {
		long now = SystemClock.uptimeMillis();
		// Down and up share one spot inside the button, so only the action differs.
		return MotionEvent.obtain(now, now, action, 10, 10, 0);
	}

	private Button popupButton(int id) {
		// Takes the latest popup from the shadow application and fails if it has already closed.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (Button) popup.getContentView().findViewById(id);
	}

	/** Asks the camera itself for a setting, after the reply to the app's request to set it. */
	private byte[] get(byte[] request, int type, int replyType) throws InterruptedException {
		// Clears older replies so the one awaited answers this request; it is sent on channel 0.
		replies.clear();
		camera.sendIOCtrl(0, type, request);
		return reply(replyType);
	}

	private byte[] reply(int type) throws InterruptedException {
		// Polls in 100 ms steps for up to 5 s, settling the host between polls; replies of other
		// types are dropped, and the AssertionError names the type that never came.
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			Map.Entry<Integer, byte[]> reply = replies.poll(100, TimeUnit.MILLISECONDS);
			host.settle();
			if (reply != null && reply.getKey() == type)
				return reply.getValue();
		}
		throw new AssertionError("no reply " + type);
	}

	private static int distinctColours(View view) {
		// A view not yet laid out has width 0, which createBitmap would reject, so it counts as no
		// colours.
		if (view.getWidth() == 0)
			return 0;
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		Set<Integer> colours = new HashSet<>();
		// Samples every fourth pixel in each direction to keep the count cheap on a full-size
		// view.
		for (int x = 0; x < bitmap.getWidth(); x += 4)
			for (int y = 0; y < bitmap.getHeight(); y += 4)
				colours.add(bitmap.getPixel(x, y));
		return colours.size();
	}

	private String textOf(int id) {
		return ((TextView) live.findViewById(id)).getText().toString();
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The camera's replies with their types. */
	private class Replies implements IRegisterIOTCListener {
		/**
		 * Keeps every IO control reply with its type; the frame, session and channel callbacks are
		 * left empty.
		 */
		@Override
		public void receiveIOCtrlData(Camera c, int avChannel, int type, byte[] data) {
			replies.add(new AbstractMap.SimpleEntry<>(type, data));
		}

		@Override
		public void receiveFrameData(Camera c, int avChannel, Bitmap bmp) {
		}

		@Override
		public void receiveFrameDataForMediaCodec(Camera c, int avChannel, byte[] buf, int length, int frameNo, byte[] frameInfo, boolean isIFrame, int codecId) {
		}

		@Override
		public void receiveFrameInfo(Camera c, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
		}

		@Override
		public void receiveSessionInfo(Camera c, int resultCode) {
		}

		@Override
		public void receiveChannelInfo(Camera c, int avChannel, int resultCode) {
		}
	}
}
