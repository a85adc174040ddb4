/*
 * Robolectric tests of a camera's settings page, opened by a long press on its row in the device
 * list, and of the pages it leads to: rename, remove, reconnect, password, push interval,
 * recording mode, time zone and daylight saving, Wi-Fi text and SD format. Before each test, two
 * simulated cameras held by the account are started, and the test waits until door is connected
 * and mapped for push. Changes are checked at every place they should reach: the list, the gateway
 * through cloudDevice, the camera itself through ask or a LAN search, local storage and the push
 * server. ask sends a raw request on channel 0 and waits for a reply of a given type, so camera
 * state can be read without going through the app's screens.
 */
package com.tutk.P2PCam264.vtech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.SelvoVo.VS3Method;
import com.SelvoVo.device.Device;
import com.tutk.Cams.Vtech.R;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.st_LanSearchInfo2;
import com.tutk.Kalay.settings.FormatSDActivity;
import com.tutk.Kalay.settings.SecurityPasswordActivity;
import com.tutk.Kalay.settings.SetIntervalActivity;
import com.tutk.Kalay.settings.SetRecModeActivity;
import com.tutk.Kalay.settings.SetWiFiActivity;
import com.tutk.Kalay.settings.TimeSettingActivity;
import com.tutk.Kalay.settings.TimeZoneActivity;
import com.tutk.P2PCam264.object.DeviceInfo;
import com.tutk.P2PCam264.object.MyCamera;
import com.tutk.customized.command.VtechIoCtrl;
import com.tutk.general.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import general.DatabaseManager;
import host.AppHost;
import host.StandIns;
import standin.cloud.CloudGateway;

/**
 * Jobs 8 to 14: a camera's settings, opened from the device list with a long press on its row,
 * and the pages they lead to, against a simulated camera and the cloud gateway stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {

	/**
	 * UID of the camera most tests change; YARD is the second camera, used to check what remains
	 * after a removal.
	 */
	private static final String DOOR = "SIMCAMSETTINGS000001";
	private static final String YARD = "SIMCAMSETTINGS000002";
	/**
	 * door's password in the settings, which the password test gives as the old one.
	 */
	private static final String PASSWORD = "Door-pass1";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final AppHost host = new AppHost(null);

	@Before
	public void listUp() throws IOException {
		StandIns.newProcess();
		// door.dst=1 turns daylight saving on for door, which the time test relies on when it
		// expects the switch to start checked.
		StandIns.start(StandIns.settings(folder, "cameras=door,yard\naccount.devices=door,yard\n"
				+ "door.uid=" + DOOR + "\ndoor.name=Front door\ndoor.password=" + PASSWORD + "\ndoor.dst=1\n"
				+ "yard.uid=" + YARD + "\nyard.name=Yard\nyard.password=Yard-pass2\n"));
		StartApp.launchAndSignIn(host);
		// Waits for door to be connected and mapped for push, since tests read its connection
		// state and later check that the push mapping is gone.
		assertTrue(host.waitFor(() -> device(DOOR) != null && device(DOOR).Status.equals(text(R.string.connstus_connected))
				&& CloudGateway.pushPhones(DOOR).size() == 1, AppHost.START_WAIT));
	}

	@After
	public void closeApp() {
		host.finishAll();
		StandIns.newProcess();
	}

	@Test
	public void renamingReachesTheCameraAndTheGatewayAndTheListShowsIt() throws Exception {
		EditDeviceActivity edit = openSettings(DOOR);
		EditText name = (EditText) edit.findViewById(R.id.edtNickName);
		assertEquals("Front door", name.getText().toString());
		// Typed with focus, through type, so the field behaves as if the user had tapped it.
		type(edit, name, "Back door");
		// Leaving with Back is what sends the rename; the list, the gateway and the camera's own
		// LAN name are checked afterwards.
		back(edit);

		assertTrue(host.waitFor(() -> host.top() instanceof MultiViewActivity, 10000));
		// door is the first row of the list.
		assertEquals("Back door", listText(0));
		assertEquals("Back door", cloudDevice(DOOR).Nickname);
		assertEquals("Back door", lanName(DOOR));
	}

	@Test
	public void removingAsksThenDropsTheCameraFromTheGatewayThePhoneAndThePushServer() throws Exception {
		EditDeviceActivity edit = openSettings(DOOR);
		edit.findViewById(R.id.layoutRemove).performClick();
		host.settle();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(text(R.string.tips_remove_camera_confirm), ((TextView) ask.findViewById(R.id.tvText)).getText().toString());
		ask.findViewById(R.id.btnOK).performClick();
		// After confirmation the settings page closes, and the list is on top holding only yard.
		host.settle();

		MultiViewActivity list = host.top(MultiViewActivity.class);
		assertEquals(1, ((ListView) list.findViewById(R.id.lvDevice)).getAdapter().getCount());
		assertEquals("Yard", listText(0));
		assertEquals(YARD, InitCamActivity.CameraList.get(0).getUID());
		assertEquals(YARD, InitCamActivity.DeviceList.get(0).UID);
		assertTrue(host.waitFor(() -> CloudGateway.pushPhones(DOOR).isEmpty(), 10000));
		assertEquals(null, cloudDevice(DOOR));
		// The local device table keeps one row, yard's.
		SQLiteDatabase db = new DatabaseManager(list).getReadableDatabase();
		try (Cursor c = db.query("device", new String[] { "dev_uid" }, null, null, null, null, null)) {
			assertEquals(1, c.getCount());
		} finally {
			// Closed in finally so it happens even when the count assertion fails; the cursor
			// itself is closed first by try-with-resources.
			db.close();
		}
	}

	@Test
	public void reconnectBringsBackACameraThatWasCutOff() {
		MyCamera camera = camera(DOOR);
		// While the camera is cut off, the settings page hides the password row.
		camera.disconnect();
		EditDeviceActivity edit = openSettings(DOOR);
		assertEquals(View.GONE, edit.findViewById(R.id.layoutPwd).getVisibility());

		edit.findViewById(R.id.layoutReconnect).performClick();
		// tvReconnect shows the connection state once the camera answers again.
		assertTrue(host.waitFor(() -> text(R.string.connstus_connected).equals(textOf(edit, R.id.tvReconnect)), 10000));
		assertTrue(camera.isChannelConnected(0));
		assertEquals(View.VISIBLE, edit.findViewById(R.id.layoutPwd).getVisibility());
	}

	@Test
	public void aNewPasswordReachesTheCameraAndTheGatewayAndOneAgainstTheRuleIsRefused() throws Exception {
		EditDeviceActivity edit = openSettings(DOOR);
		SecurityPasswordActivity page = openPage(edit, R.id.layoutPwd, SecurityPasswordActivity.class);

		// Letters only: no digit, no capital.
		fillPassword(page, PASSWORD, "abcdefgh");
		// The refusal appears as a dialog; the page stays open and the gateway still holds the old
		// password.
		assertEquals(text(R.string.tips_make_sure_rules), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvText)).getText().toString());
		assertEquals(page, host.top());
		assertEquals(PASSWORD, cloudDevice(DOOR).Password);

		ShadowDialog.getLatestDialog().dismiss();
		fillPassword(page, PASSWORD, "Newpass22");
		// An accepted password closes the page and returns to the settings.
		assertTrue(host.waitFor(() -> host.top() == edit, 10000));
		assertEquals("Newpass22", cloudDevice(DOOR).Password);
		// View_Password is the app's local copy of the camera password, updated along with the
		// gateway's.
		assertEquals("Newpass22", device(DOOR).View_Password);

		// The camera now takes the new password: reconnecting with it connects.
		edit.findViewById(R.id.layoutReconnect).performClick();
		assertTrue(host.waitFor(() -> text(R.string.connstus_connected).equals(textOf(edit, R.id.tvReconnect))
				&& camera(DOOR).isChannelConnected(0), 10000));
	}

	@Test
	public void theIntervalIsStoredAndOffUnmapsTheCameraFromPush() {
		EditDeviceActivity edit = openSettings(DOOR);
		SetIntervalActivity page = openPage(edit, R.id.layoutNotiInterval, SetIntervalActivity.class);
		ListView options = (ListView) page.findViewById(R.id.lvTimeZone);
		// Off is the last option in the list.
		int off = options.getAdapter().getCount() - 1;
		assertEquals(text(R.string.txt_off), options.getAdapter().getItem(off));
		options.performItemClick(null, off, -1);
		host.settle();

		assertEquals(edit, host.top());
		// The interval is stored per camera in the Interval preferences under the camera's UID;
		// the -1 default would show that nothing was stored.
		assertEquals(EditDeviceActivity.INTERVAL_OFF, edit.getSharedPreferences("Interval", 0).getInt(DOOR, -1));
		assertEquals(text(R.string.txt_off), textOf(edit, R.id.tvInterval));
		assertTrue(host.waitFor(() -> CloudGateway.pushPhones(DOOR).isEmpty(), 10000));
	}

	@Test
	public void theRecordingModeSetIsWhatTheCameraThenReports() throws Exception {
		EditDeviceActivity edit = openSettings(DOOR);
		SetRecModeActivity page = openPage(edit, R.id.layoutRecording, SetRecModeActivity.class);
		String[] labels = edit.getResources().getStringArray(R.array.recording_mode_text);
		// Label index and mode value line up: the page starts on labels[1]; choosing row 2 shows
		// labels[2], and the camera then reports 2.
		assertEquals(labels[1], textOf(edit, R.id.tvRecording));
		ListView modes = (ListView) page.findViewById(R.id.lvTimeZone);
		modes.performItemClick(null, 2, -1);

		assertTrue(host.waitFor(() -> host.top() == edit, 10000));
		assertEquals(labels[2], textOf(edit, R.id.tvRecording));
		// Request type 786 with an 8-byte zeroed body; the mode is read as the 32-bit
		// little-endian value at offset 4 of the reply of type 787.
		byte[] reply = ask(camera(DOOR), 786, new byte[8], 787);
		assertEquals(2, Packet.byteArrayToInt_Little(reply, 4));
	}

	@Test
	public void aTimeZoneAndDaylightSavingSetReachTheCamera() throws Exception {
		EditDeviceActivity edit = openSettings(DOOR);
		TimeSettingActivity time = openPage(edit, R.id.layoutTimeZone, TimeSettingActivity.class);
		// The switch shows the camera's daylight saving (on), then turns it off.
		Switch daylight = (Switch) time.findViewById(R.id.swMain);
		assertTrue(host.waitFor(daylight::isChecked, 10000));
		daylight.performClick();
		assertTrue(host.waitFor(() -> text(R.string.vtech_successfully).equals(ShadowToast.getTextOfLatestToast()), 10000));
		// After the switch is turned off, the value at offset 8 of the type 1840 reply is 0.
		assertEquals(0, Packet.byteArrayToInt_Little(ask(camera(DOOR), 1833, new byte[4], 1840), 8));

		time.findViewById(R.id.llayout_timezone).performClick();
		host.settle();
		ListView zones = (ListView) host.top(TimeZoneActivity.class).findViewById(R.id.lvTimeZone);
		int stJohns = -1;
		// Finds the zone by name in the app's list; the last match wins, and if none matches
		// stJohns stays -1.
		for (int i = 0; i < InitCamActivity.enTimeZoneNameList.length; i++)
			if (InitCamActivity.enTimeZoneNameList[i].contains("St Johns"))
				stJohns = i;
		zones.performItemClick(null, stJohns, -1);

		assertTrue(host.waitFor(() -> host.top() == edit, 10000));
		assertEquals(InitCamActivity.enTimeZoneNameList[stJohns], textOf(edit, R.id.txtTimeZone));
		byte[] zone = ask(camera(DOOR), 928, new byte[16], 929);
		// The camera must report -210 at offset 8 and, at offset 12, the index of the zone chosen
		// in the list.
		assertEquals(-210, Packet.byteArrayToInt_Little(zone, 8));
		assertEquals(stJohns, Packet.byteArrayToInt_Little(zone, 12));
	}

	@Test
	public void theLastZoneOfTheListStillShowsWhenTheSettingsAreOpenedAgain() {
		EditDeviceActivity edit = openSettings(DOOR);
		TimeSettingActivity time = openPage(edit, R.id.layoutTimeZone, TimeSettingActivity.class);
		time.findViewById(R.id.llayout_timezone).performClick();
		host.settle();
		ListView zones = (ListView) host.top(TimeZoneActivity.class).findViewById(R.id.lvTimeZone);
		// The final entry is used to check that the last index of the list round-trips.
		int last = zones.getAdapter().getCount() - 1;
		zones.performItemClick(null, last, -1);
		assertTrue(host.waitFor(() -> host.top() == edit, 10000));
		back(edit);

		EditDeviceActivity again = openSettings(DOOR);
		// The time-zone row shows only after the camera has answered, so the text is read once the
		// row is shown.
		assertTrue(host.waitFor(() -> again.findViewById(R.id.layoutTimeZone).isShown(), 10000));
		assertEquals(InitCamActivity.enTimeZoneNameList[last], textOf(again, R.id.txtTimeZone));
	}

	@Test
	public void theWiFiPageShowsItsText() {
		EditDeviceActivity edit = openSettings(DOOR);
		SetWiFiActivity page = openPage(edit, R.id.layoutWiFi, SetWiFiActivity.class);
		assertEquals(text(R.string.wifi_tips), textOf(page, R.id.tvTimeZone));
		// The page shows only its text; the list that shares its layout is hidden.
		assertEquals(View.GONE, page.findViewById(R.id.lvTimeZone).getVisibility());
	}

	@Test
	public void formattingTheSDCardAsksFirstThenReachesTheCamera() throws Exception {
		EditDeviceActivity edit = openSettings(DOOR);
		FormatSDActivity page = openPage(edit, R.id.layoutSD, FormatSDActivity.class);
		page.findViewById(R.id.layoutFormat).performClick();
		host.settle();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(text(R.string.tips_format_sdcard_confirm), ((TextView) ask.findViewById(R.id.tvText)).getText().toString());
		byte[] info = ask(camera(DOOR), 816, new byte[4], 817);
		// Before formatting, the values at offsets 40 and 44 of the type 817 reply differ; after
		// formatting they must match.
		assertFalse(Packet.byteArrayToInt_Little(info, 40) == Packet.byteArrayToInt_Little(info, 44));

		ask.findViewById(R.id.btnOK).performClick();
		assertTrue(host.waitFor(() -> text(R.string.start_format_ok).equals(ShadowToast.getTextOfLatestToast()), 10000));
		info = ask(camera(DOOR), 816, new byte[4], 817);
		assertEquals(Packet.byteArrayToInt_Little(info, 40), Packet.byteArrayToInt_Little(info, 44));
	}

	/** A long press on the camera's row, as the list offers its settings. */
	private EditDeviceActivity openSettings(String uid) {
		MultiViewActivity list = host.top(MultiViewActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.lvDevice);
		// Finds the row by UID in the adapter. If no row matches, nothing is pressed.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (((DeviceInfo) rows.getAdapter().getItem(i)).UID.equals(uid)) {
				// Calls the long-click listener directly with a null view, passing i as both the
				// position and the id.
				rows.getOnItemLongClickListener().onItemLongClick(rows, null, i, i);
				break;
			}
		}
		host.settle();
		EditDeviceActivity edit = host.top(EditDeviceActivity.class);
		assertEquals(uid, ((EditText) edit.findViewById(R.id.edtUID)).getText().toString());
		return edit;
	}

	/** A tap on a row of the settings once the camera's answers have shown it. */
	private <T extends Activity> T openPage(EditDeviceActivity edit, int row, Class<T> page) {
		// Rows appear only after the camera answers, so the wait comes before the tap.
		assertTrue(host.waitFor(() -> edit.findViewById(row).isShown(), 10000));
		edit.findViewById(row).performClick();
		host.settle();
		return host.top(page);
	}

	private void fillPassword(SecurityPasswordActivity page, String old, String pwd) {
		((EditText) page.findViewById(R.id.edtOldPwd)).setText(old);
		type(page, (EditText) page.findViewById(R.id.edtNewPwd), pwd);
		((EditText) page.findViewById(R.id.edtConfirmPwd)).setText(pwd);
		// The save button is in the action bar's custom view, not in the page layout.
		page.getActionBar().getCustomView().findViewById(R.id.bar_right_btn).performClick();
		host.settle();
	}

	/** A tap on the field gives it the focus, then the text is typed. */
	private static void type(Activity activity, EditText field, String text) {
		field.requestFocus();
		// Sets the focus that the shadow activity reports, in addition to the view's own focus
		// request.
		shadowOf(activity).setCurrentFocus(field);
		field.setText(text);
	}

	private void back(Activity activity) {
		// Calls onKeyDown directly with a down event, without dispatching a full key press.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.settle();
	}

	/** Sends a request on the camera's channel and waits for the reply type; null if none came. */
	private byte[] ask(MyCamera camera, int type, byte[] request, int replyType) {
		// The queue carries replies from the listener's thread to the waiting test thread.
		LinkedBlockingQueue<byte[]> replies = new LinkedBlockingQueue<>();
		IRegisterIOTCListener listener = new IRegisterIOTCListener() {
			public void receiveFrameData(Camera c, int ch, Bitmap bmp) {}
			public void receiveFrameDataForMediaCodec(Camera c, int ch, byte[] b, int l, int t, byte[] r, boolean i, int s) {}
			public void receiveFrameInfo(Camera c, int ch, long b, int f, int o, int n, int in) {}
			public void receiveSessionInfo(Camera c, int state) {}
			public void receiveChannelInfo(Camera c, int ch, int state) {}
			public void receiveIOCtrlData(Camera c, int ch, int t, byte[] data) {
				// Replies of any other type are ignored.
				if (t == replyType)
					replies.add(data);
			}
		};
		// The listener is registered before sending, so a fast reply is not missed.
		camera.registerIOTCListener(listener);
		try {
			camera.sendIOCtrl(0, type, request);
			// Waits up to 10 s and returns null if no reply of replyType arrived.
			return replies.poll(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			return null;
		} finally {
			// Unregistered in finally, so listeners don't pile up on the camera that the tests
			// share.
			camera.unregisterIOTCListener(listener);
		}
	}

	private static Device.Dev cloudDevice(String uid) throws InterruptedException {
		LinkedBlockingQueue<Device.Dev[]> lists = new LinkedBlockingQueue<>();
		VS3Method.listDevices(MyApplication.getToken(), new Device.OnDevicesResp() {
			// A null list and a failure both become an empty array, so the poll gets a list
			// whichever callback arrives.
			public void OnDevs(Device.Dev[] devs, int code) { lists.add(devs == null ? new Device.Dev[0] : devs); }
			public void OnFail(String msg, int code) { lists.add(new Device.Dev[0]); }
		});
		for (Device.Dev dev : lists.poll(10, TimeUnit.SECONDS))
			if (dev.UUID.equals(uid))
				return dev;
		return null;
	}

	/** The camera's own name, as a LAN search tells it. */
	private static String lanName(String uid) {
		// Searches the LAN with a 1000 ms wait. UID and name bytes are trimmed, which also removes
		// trailing NUL padding before comparing.
		for (st_LanSearchInfo2 found : IOTCAPIs.IOTC_Lan_Search2(new int[1], 1000))
			if (new String(found.UID).trim().equals(uid))
				return new String(found.DeviceName).trim();
		return null;
	}

	private String listText(int position) {
		ListView rows = (ListView) host.top(MultiViewActivity.class).findViewById(R.id.lvDevice);
		// Builds a fresh row view from the adapter and reads its name text, independent of what is
		// drawn on screen.
		return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.txtName)).getText().toString();
	}

	private static DeviceInfo device(String uid) {
		for (DeviceInfo info : InitCamActivity.DeviceList)
			if (info.UID.equals(uid))
				return info;
		return null;
	}

	private static MyCamera camera(String uid) {
		for (MyCamera camera : InitCamActivity.CameraList)
			if (camera.getUID().equals(uid))
				return camera;
		return null;
	}

	private static String textOf(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
