/*
 * Drives the camera settings pages under Robolectric against one simulated camera, then checks
 * what reached the camera. setUp connects a MyCamera as the app does, adds it to InitCamActivity's
 * static CameraList and DeviceList so pages find it by the "dev_uuid" and "dev_uid" extras, and
 * opens a CameraProbe as a second session. Tests open pages through open(), flip switches or click
 * rows, and use waitFor to run the main looper while camera threads work in real time, reading
 * results back through the probe. tearDown destroys every page, disconnects both sessions and
 * empties the static lists, which outlive a test.
 */
package com.tutk.Kalay.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.tutk.Cams.Vtech.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.P2PCam264.object.DeviceInfo;
import com.tutk.P2PCam264.object.MyCamera;
import com.tutk.P2PCam264.vtech.InitCamActivity;
import com.tutk.P2PCam264.vtech.LedSettingActivity;
import com.tutk.P2PCam264.vtech.SleepModeSettingActivity;
import com.tutk.customized.command.VtechIoCtrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.StandIns;

/**
 * Jobs 15 to 19: the camera settings pages that the camera settings rows open, each started with
 * the Intent EditDeviceActivity sends, on a camera of the device list; what they set is read back
 * from the simulated camera over a session of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettings2Test {

	private static final String UID = "SIMCAMSETTWO00000001";
	private static final String PASSWORD = "Door-pass1";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private MyCamera camera;
	private CameraProbe probe;
	/**
	 * Every page opened by open(); close() destroys the newest, tearDown the rest.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<>();

	@Before
	public void setUp() throws IOException {
		// recordMode, led and videoMode are the starting values the pages read; the LED and mirror
		// tests expect their switches to start checked.
		File settings = StandIns.settings(folder, "cameras=door\ndoor.uid=" + UID + "\ndoor.name=Front door\ndoor.password=" + PASSWORD + "\n"
				+ "door.model=VC931\ndoor.firmware=2.1.0.7\ndoor.totalMB=15200\ndoor.freeMB=9800\n"
				+ "door.recordMode=2\ndoor.led=0\ndoor.videoMode=1\n");
		System.setProperty("simcam.settings", settings.getAbsolutePath());
		MyCamera.init();
		// The device list's camera, connected as InitCamActivity connects it.
		camera = new MyCamera("Front door", UID, "admin", PASSWORD);
		camera.connect(UID);
		camera.start(0, "admin", PASSWORD);
		InitCamActivity.CameraList.add(camera);
		InitCamActivity.DeviceList.add(new DeviceInfo(camera.getUUID(), "Front door", UID, "admin", PASSWORD, "", 0, 0, null));
		probe = new CameraProbe(UID, PASSWORD);
		// Both sessions must have channel 0 connected before any test runs.
		assertTrue(waitFor(() -> camera.isChannelConnected(0) && probe.camera.isChannelConnected(0)));
	}

	@After
	public void tearDown() {
		for (ActivityController<?> screen : screens) {
			screen.pause().stop().destroy();
		}
		camera.disconnect();
		probe.camera.disconnect();
		InitCamActivity.CameraList.clear();
		InitCamActivity.DeviceList.clear();
		MyCamera.uninit();
		System.clearProperty("simcam.settings");
	}

	@Test
	public void motionDetectionOffAndOnWithASensitivityReachesTheCamera() throws Exception {
		Intent intent = new Intent().putExtras(eventSettingsExtras(2));
		EventSettingsActivity page = open(EventSettingsActivity.class, intent);
		Switch detection = (Switch) page.findViewById(R.id.swMain);
		TextView sens = (TextView) page.findViewById(R.id.tvSens);
		assertTrue(waitFor(() -> detection.isChecked() && sens.getText().toString().equals("Medium")));

		// Off: sensitivity 0, and with recording mode 2 (on events) recording goes off too.
		detection.setChecked(false);
		// Readbacks go through waitFor, which keeps running the main looper and querying the
		// camera until the value shows up or 10 s pass.
		assertTrue(waitFor(() -> probe.read(786, AVIOCTRLDEFs.SMsgAVIoctrlGetRecordReq.parseContent(0), 787) == 0));
		assertEquals(0, probe.read(806, AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(0), 807));

		detection.setChecked(true);
		assertTrue(waitFor(() -> probe.read(806, AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(0), 807) == 50));

		// The sensitivity row opens the picker on the current entry; High comes back as 75.
		page.findViewById(R.id.layoutSens).performClick();
		// Entry 1 is the current entry for sensitivity 50; clicking row 0 in the picker makes it
		// finish at once.
		ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(SensitivityActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(1, pick.intent.getIntExtra("sens", -1));
		SensitivityActivity picker = open(SensitivityActivity.class, pick.intent);
		ListView options = (ListView) picker.findViewById(R.id.lvTimeZone);
		options.performItemClick(null, 0, 0);
		assertTrue(picker.isFinishing());
		// The two activities are built separately, so the picker's result code and intent are
		// handed to the page by hand.
		shadowOf(page).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertTrue(waitFor(() -> probe.read(806, AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(0), 807) == 75));
		assertTrue(waitFor(() -> sens.getText().toString().equals("High")));
		// Recording stays as it was when detection is on.
		assertEquals(0, probe.read(786, AVIOCTRLDEFs.SMsgAVIoctrlGetRecordReq.parseContent(0), 787));
	}

	@Test
	public void deviceInfoShowsModelVendorFirmwareAndStorage() {
		DeviceInfoActivity page = open(DeviceInfoActivity.class, settingsIntent().putExtra("mode_pro", "VC931"));
		TextView model = (TextView) page.findViewById(R.id.txtDeviceModel);
		assertTrue(waitFor(() -> model.getText().toString().equals("VC931")));
		// Read once the model has appeared; storage values are totalMB and freeMB with " MB"
		// appended.
		assertEquals("SimCam", text(page, R.id.txtVenderName));
		assertEquals("2.1.0.7", text(page, R.id.txtDeviceVersion));
		assertEquals("15200 MB", text(page, R.id.txtStorageTotalSize));
		assertEquals("9800 MB", text(page, R.id.txtStorageFreeSize));
	}

	@Test
	public void ledGoesOffAndOn() {
		LedSettingActivity page = open(LedSettingActivity.class, settingsIntent());
		Switch led = (Switch) page.findViewById(R.id.sw_led);
		// The camera's LED byte 0 means on.
		assertTrue(waitFor(led::isChecked));

		led.setChecked(false);
		// Switching off must write LED byte 1 and switching back on byte 0; readByte reads byte 4
		// of the reply.
		assertTrue(waitFor(() -> probe.readByte(VtechIoCtrl.IOTYPE_VTECH_GET_LED_REQ, VtechIoCtrl.SMsgAVIoctrlGetLedReq.parseContent(0),
				VtechIoCtrl.IOTYPE_VTECH_GET_LED_RESP) == 1));
		assertTrue(waitFor(() -> "Successfully".equals(ShadowToast.getTextOfLatestToast())));
		led.setChecked(true);
		assertTrue(waitFor(() -> probe.readByte(VtechIoCtrl.IOTYPE_VTECH_GET_LED_REQ, VtechIoCtrl.SMsgAVIoctrlGetLedReq.parseContent(0),
				VtechIoCtrl.IOTYPE_VTECH_GET_LED_RESP) == 0));
	}

	@Test
	public void mirrorTurnsThePictureOverAndBack() {
		MirrorSettingActivity page = open(MirrorSettingActivity.class, settingsIntent());
		Switch mirror = (Switch) page.findViewById(R.id.sw_mirror);
		assertTrue(waitFor(mirror::isChecked));

		mirror.setChecked(false);
		assertTrue(waitFor(() -> probe.readByte(882, AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(0), 883) == 0));
		mirror.setChecked(true);
		assertTrue(waitFor(() -> probe.readByte(882, AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(0), 883) == 1));
	}

	@Test
	public void sleepTimerIsSetAndLockedWhileDetectionOrRecordingIsOn() {
		// Sensitivity 0 and recording 0 first, since either being on locks the sleep switch, as
		// the loop below shows.
		probe.set(804, AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.parseContent(0, 0), 805);
		probe.set(784, AVIOCTRLDEFs.SMsgAVIoctrlSetRecordReq.parseContent(0, 0), 785);
		SleepModeSettingActivity page = open(SleepModeSettingActivity.class, settingsIntent());
		Switch sleep = (Switch) page.findViewById(R.id.sw_sleep_mode);
		assertTrue(waitFor(sleep::isEnabled));
		sleep.setChecked(true);
		// In sleepState, element 0 is 0 while the timer is on and 1 while off; element 1 is the
		// chosen row.
		assertTrue(waitFor(() -> sleepState()[0] == 0));
		ListView times = (ListView) page.findViewById(R.id.ls_sleep_mode);
		times.performItemClick(null, 2, 2);
		assertTrue(waitFor(() -> sleepState()[1] == 2));
		// Off and on again: the camera takes the marked row back.
		sleep.setChecked(false);
		assertTrue(waitFor(() -> sleepState()[0] == 1));
		sleep.setChecked(true);
		assertTrue(waitFor(() -> Arrays.equals(sleepState(), new int[] { 0, 2 })));
		// Destroyed before the locked cases open fresh pages.
		close();

		// Detection on, then recording on: the page turns the timer off and locks the switch.
		int[][] sensitivityAndRecording = { { 50, 0 }, { 0, 1 } };
		for (int[] lock : sensitivityAndRecording) {
			// Each round turns the timer on with row 2 first, so the page itself has to turn it
			// off.
			probe.set(VtechIoCtrl.IOTYPE_VTECH_SET_SLEEP_REQ, VtechIoCtrl.SMsgAVIoctrlSetSleepReq.parseContent(0, (byte) 0, (byte) 2),
					VtechIoCtrl.IOTYPE_VTECH_SET_SLEEP_RESP);
			probe.set(804, AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.parseContent(0, lock[0]), 805);
			probe.set(784, AVIOCTRLDEFs.SMsgAVIoctrlSetRecordReq.parseContent(0, lock[1]), 785);
			SleepModeSettingActivity locked = open(SleepModeSettingActivity.class, settingsIntent());
			Switch lockedSwitch = (Switch) locked.findViewById(R.id.sw_sleep_mode);
			// Just opening the page must switch the timer off on the camera and show the switch
			// disabled and unchecked.
			assertTrue(waitFor(() -> sleepState()[0] == 1));
			assertFalse(lockedSwitch.isEnabled());
			assertFalse(lockedSwitch.isChecked());
			close();
		}
	}

	@Test
	public void pagesOpenedForACameraNoLongerInTheListShowWithoutCrashing() {
		// "gone" matches no camera in the static lists; each page must still show rather than
		// finish.
		Intent gone = new Intent().putExtra("dev_uuid", "gone").putExtra("dev_uid", "gone");
		for (Class<? extends Activity> page : Arrays.asList(MirrorSettingActivity.class, LedSettingActivity.class,
				TimeSettingActivity.class, SetRecModeActivity.class))
			assertFalse(open(page, gone).isFinishing());
	}

	/** The extras EditDeviceActivity gives the event settings page. */
	private Bundle eventSettingsExtras(int recordType) {
		Bundle bundle = new Bundle();
		bundle.putString("dev_uuid", camera.getUUID());
		bundle.putString("dev_uid", UID);
		bundle.putBoolean("major", true);
		bundle.putInt("sens", 50);
		bundle.putInt("record_type", recordType);
		bundle.putString("mode_pro", "VC931");
		return bundle;
	}

	private Intent settingsIntent() {
		return new Intent().putExtra("dev_uuid", camera.getUUID()).putExtra("dev_uid", UID);
	}

	/**
	 * setup() takes the page through create, start and resume; the controller is kept so it can be
	 * destroyed later.
	 */
	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		screens.add(controller);
		return controller.get();
	}

	private void close() {
		screens.remove(screens.size() - 1).pause().stop().destroy();
	}

	private int[] sleepState() {
		byte[] reply = probe.reply(VtechIoCtrl.IOTYPE_VTECH_GET_SLEEP_REQ, VtechIoCtrl.SMsgAVIoctrlGetSleepReq.parseContent(0),
				VtechIoCtrl.IOTYPE_VTECH_GET_SLEEP_RESP);
		// Bytes 4 and 5 of the reply, sign-extended.
		return new int[] { reply[4], reply[5] };
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** Runs the main looper, with real time for the camera threads, until done holds (10 s at most). */
	private static boolean waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// A condition that reads through the probe sends a fresh request every round; an
			// interrupt ends the wait with false.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}
}
