/*
 * Robolectric tests of the ways a camera joins the account: the access-point setup path, the LAN
 * path through the numbered add-device screens, the LAN search list, and the add-by-UID form that
 * moves a camera from its own access point onto the home network. Each test writes its own camera
 * settings and passes them to signedIn, which starts the simulated services and builds a PhoneWifi
 * from the same file to play the phone's Wi-Fi. The screens are then driven through AppHost.
 * waitFor advances the main looper in step with real time so that replies from other threads can
 * land. Results are read from InitCamActivity.DeviceList and, through cloudInfo, from the gateway.
 */
package com.tutk.P2PCam264.vtech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.SelvoVo.VS3Method;
import com.SelvoVo.device.Device;
import com.tutk.Cams.Vtech.R;
import com.tutk.P2PCam264.object.DeviceInfo;
import com.tutk.P2PCam264.vtech.adddevice.AddDeviceFiveActivity;
import com.tutk.P2PCam264.vtech.adddevice.AddDeviceFourActivity;
import com.tutk.P2PCam264.vtech.adddevice.AddDeviceOneActivity;
import com.tutk.P2PCam264.vtech.adddevice.AddDeviceSixActivity;
import com.tutk.P2PCam264.vtech.adddevice.AddDeviceThreeActivity;
import com.tutk.general.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import host.AppHost;
import host.PhoneWifi;
import host.StandIns;
import standin.cloud.CloudGateway;

/**
 * Jobs 3, 4 and 5: adding a simulated camera from the device list, through the camera's own
 * access point, on the LAN, from the LAN search and through the check-and-add flow, with the
 * phone's Wi-Fi played by the host.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

	/**
	 * UID of the camera each test adds. OTHER is a camera the account already holds in the
	 * settings that include it.
	 */
	private static final String NEW = "SIMCAMADDNEW00000001";
	private static final String OTHER = "SIMCAMADDOTHER000002";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final AppHost host = new AppHost(null);
	/**
	 * Set by signedIn and shared with host, so the app's Wi-Fi calls and the test's network checks
	 * see the same state.
	 */
	private PhoneWifi wifi;

	@After
	public void closeApp() {
		host.finishAll();
		StandIns.newProcess();
		// System properties live as long as the JVM, so this one is cleared before the next test.
		System.clearProperty("simcam.phone.network");
	}

	@Test
	public void theAccessPointPathSetsTheCamerasPasswordAndWifiAndAddsIt() throws Exception {
		// A camera being set up: its factory password is what the app's default decodes to (none).
		// On its access point the phone finds it alone, the account's camera on HomeNet once back.
		MultiViewActivity list = signedIn("cameras=home,fresh\naccount.devices=home\nhome.uid=" + OTHER + "\nhome.password=HomePass1\n"
				+ "home.wifi=HomeNet\nfresh.uid=" + NEW + "\nfresh.password=\nfresh.ap=VTECH_931_A1B2\nfresh.wifi=HomeNet,Neighbour\nwifiKey.HomeNet=home-secret\n");
		shadowOf(list).clickMenuItem(R.id.menu_add_device);
		host.settle();
		// Picks a model on the first screen; the Next press that follows leads to the access-point
		// scan.
		host.top(AddDeviceOneActivity.class).findViewById(R.id.iv_931).performClick();
		host.settle();
		host.top().findViewById(R.id.Next_Button).performClick();
		host.settle();

		// The phone sees the camera's access point and joins it.
		ListView aps = (ListView) host.top(AddDeviceThreeActivity.class).findViewById(R.id.ls_wifi_list);
		// Only fresh has an access point, so the scan list holds exactly one row.
		assertTrue(waitFor(() -> aps.getAdapter().getCount() == 1, 10000));
		aps.performItemClick(null, 0, 0);
		assertTrue(waitFor(() -> host.top() instanceof AddDeviceFourActivity, 15000));
		// Clicking that row moved the phone onto the camera's access point.
		assertEquals("VTECH_931_A1B2", wifi.network());

		// The camera lists the networks it sees; the home network is picked and its password given.
		ListView homes = (ListView) host.top().findViewById(R.id.ls_wifi_list);
		// The two rows are the networks named in fresh.wifi, as seen by the camera.
		assertTrue(waitFor(() -> homes.getAdapter().getCount() == 2, 15000));
		homes.performItemClick(null, 0, 0);
		host.settle();
		AddDeviceFiveActivity five = host.top(AddDeviceFiveActivity.class);
		assertEquals("HomeNet", ((TextView) five.findViewById(R.id.WIFI_txt)).getText().toString());
		((EditText) five.findViewById(R.id.password_edit)).setText("home-secret");
		five.findViewById(R.id.Next_Button).performClick();
		host.settle();

		AddDeviceSixActivity six = host.top(AddDeviceSixActivity.class);
		((EditText) six.findViewById(R.id.edit_nickname)).setText("Porch");
		((EditText) six.findViewById(R.id.edit_password)).setText("Porch2024");
		((EditText) six.findViewById(R.id.edit_check_password)).setText("Porch2024");
		six.findViewById(R.id.btn_add).performClick();

		// The wait is up to 30 s because the add goes through the camera, the switch back to the
		// home network and the gateway.
		assertTrue(waitFor(() -> host.top() instanceof MultiViewActivity, 30000));
		// Once adding ends, the phone is back on the home network.
		assertEquals("HomeNet", wifi.network());
		// The camera holds the new password: the list connects with it.
		assertTrue(waitFor(() -> status(NEW).equals(text(R.string.connstus_connected)), 20000));
		assertEquals("Porch", device(NEW).NickName);
		JSONObject info = cloudInfo(NEW);
		assertEquals("Porch", info.getString("nickname"));
		assertEquals("Porch2024", info.getString("password"));
		// Mapped to this phone at the push server.
		assertTrue(waitFor(() -> CloudGateway.pushPhones(NEW).size() == 1, 10000));
	}

	@Test
	public void theLanPathFindsTheCameraNotInTheListAndAddsItWithItsPassword() throws Exception {
		signedIn(ON_THE_LAN);
		// toLanPathsLastStep waits for the list to sync first. The name field arrives already
		// filled with the camera's name from the settings.
		AddDeviceSixActivity six = toLanPathsLastStep();
		assertEquals("Hall", ((EditText) six.findViewById(R.id.edit_nickname)).getText().toString());
		((EditText) six.findViewById(R.id.edit_password)).setText("HallPass1");
		six.findViewById(R.id.btn_add).performClick();

		assertTrue(waitFor(() -> host.top() instanceof MultiViewActivity, 30000));
		assertTrue(waitFor(() -> status(NEW).equals(text(R.string.connstus_connected)), 20000));
		assertEquals("Hall", device(NEW).NickName);
		assertEquals("HallPass1", cloudInfo(NEW).getString("password"));
	}

	@Test
	public void aPasswordOffTheRuleIsRefusedAndACameraTheCloudHoldsEndsTheFlow() throws Exception {
		signedIn(ON_THE_LAN);
		// The list must sync before the gateway record below is added, so the app's first view of
		// the account does not include it.
		assertTrue(waitFor(() -> device(OTHER) != null, AppHost.START_WAIT));
		// Another phone of the account added the camera meanwhile.
		CloudGateway.add("devices", new JSONObject().put("uuid", NEW).put("device_type", 1)
				.put("info", new JSONObject().put("nickname", "Hall").put("username", "admin").put("password", "HallPass1")));
		AddDeviceSixActivity six = toLanPathsLastStep();
		// 8 to 12 letters and digits, with a capital and a digit.
		for (String bad : new String[] { "HallPa1", "hallpass1", "HallPassX", "HallPass1!", "HallPass12345" }) {
			((EditText) six.findViewById(R.id.edit_password)).setText(bad);
			six.findViewById(R.id.btn_add).performClick();
			// The password is the assertion message, so a failure names the one that got through.
			assertEquals(bad, text(R.string.device_password_isnull), dialogText());
			ShadowDialog.getLatestDialog().dismiss();
			// The loading overlay stays hidden, which shows the password was refused before any
			// request was made.
			assertEquals(View.GONE, six.findViewById(R.id.layout_loading).getVisibility());
		}
		((EditText) six.findViewById(R.id.edit_password)).setText("HallPass1");
		six.findViewById(R.id.btn_add).performClick();
		// The valid password passes the local check; the dialog that follows carries the m_9 text.
		// The wait is up to 20 s.
		assertTrue(waitFor(() -> text(R.string.m_9).equals(dialogText()), 20000));

		// Its OK ends the flow with 234, passed back to the first step.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnSingle).performClick();
		assertTrue(waitFor(() -> host.top() instanceof AddDeviceOneActivity, 5000));
		// The camera never reaches the local list.
		assertEquals(null, device(NEW));
	}

	@Test
	public void theLanSearchListsTheCamerasAndAddsThePickedOnesByTheirUidsOneAfterAnother() throws Exception {
		// The account's two cameras and three on the LAN that it doesn't hold.
		String[] uids = { NEW, "SIMCAMADDLAN00000003", "SIMCAMADDLAN00000004" };
		signedIn("cameras=attic,loft,shed,cellar,porch\naccount.devices=cellar,porch\nattic.uid=" + uids[0] + "\nattic.password=Lan0\n"
				+ "loft.uid=" + uids[1] + "\nloft.password=Lan1\nshed.uid=" + uids[2] + "\nshed.password=Lan2\n"
				+ "cellar.uid=" + OTHER + "\ncellar.password=Cellar1\nporch.uid=SIMCAMADDPORCH000005\nporch.password=Porch1\n");
		// Pass i adds uids[i] and reads search row i, so the search must list the three unheld
		// cameras first, in settings order.
		for (int i = 0; i < uids.length; i++) {
			shadowOf(host.top(MultiViewActivity.class)).clickMenuItem(R.id.menu_lan_search);
			host.settle();
			ListView found = (ListView) host.top(LanSearchActivity.class).findViewById(R.id.lvLanSearch);
			// All five cameras answer the search, including the two the account already holds.
			assertTrue(waitFor(() -> found.getAdapter().getCount() == 5, 10000));
			View row = found.getAdapter().getView(i, null, found);
			assertEquals(uids[i], ((TextView) row.findViewById(R.id.uid)).getText().toString());
			// Every simulated camera answers from the loopback address.
			assertEquals("127.0.0.1", ((TextView) row.findViewById(R.id.ip)).getText().toString());
			found.performItemClick(row, i, 0);
			host.settle();

			AddDeviceActivity add = host.top(AddDeviceActivity.class);
			assertEquals(uids[i], ((EditText) add.findViewById(R.id.edtUID)).getText().toString());
			((EditText) add.findViewById(R.id.edtNickName)).setText("Lan" + i);
			((EditText) add.findViewById(R.id.edtSecurityCode)).setText("Lan" + i);
			add.findViewById(R.id.btnOK).performClick();

			// The list syncs again: every camera of the account, old and new, connects.
			int cameras = 3 + i;
			assertTrue(waitFor(() -> host.top() instanceof MultiViewActivity && InitCamActivity.DeviceList.size() == cameras && allConnected(), AppHost.START_WAIT));
			assertEquals("Lan" + i, device(uids[i]).NickName);
		}
	}

	@Test
	public void theCheckFlowPutsTheCameraOnTheHomeNetworkAndAddsIt() throws Exception {
		MultiViewActivity list = signedIn(CHECKED);
		// With the access point and home network filled in, the add first moves the camera onto
		// HomeNet.
		AddDeviceActivity add = byUid(list, "Garage", "Garage1", true);
		add.findViewById(R.id.btnOK).performClick();

		assertTrue(waitFor(() -> host.top() instanceof MultiViewActivity, 30000));
		// The phone ends up on HomeNet, as the camera does.
		assertEquals("HomeNet", wifi.network());
		assertTrue(waitFor(() -> status(NEW).equals(text(R.string.connstus_connected)), 20000));
		assertEquals("Garage", device(NEW).NickName);
		assertEquals("Garage", cloudInfo(NEW).getString("nickname"));
	}

	@Test
	public void theCheckFlowReportsAWrongCameraPasswordAndAUidTheCloudHolds() throws Exception {
		MultiViewActivity list = signedIn(CHECKED);
		// Garage2 is not the camera's password in CHECKED, so the camera refuses it.
		AddDeviceActivity add = byUid(list, "Garage", "Garage2", true);
		add.findViewById(R.id.btnOK).performClick();
		assertTrue(waitFor(() -> text(R.string.tips_pws_not_correct).equals(dialogText()), 30000));
		// Its OK leaves the form for another try.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnSingle).performClick();
		assertTrue(waitFor(() -> host.top() == add, 5000));
		// A refused password leaves nothing at the gateway.
		assertEquals(null, cloudInfo(NEW));

		// Puts the UID at the gateway under another name, as if it had been added from somewhere
		// else.
		CloudGateway.add("devices", new JSONObject().put("uuid", NEW).put("device_type", 1)
				.put("info", new JSONObject().put("nickname", "Shed").put("username", "admin").put("password", "Garage1")));
		((EditText) add.findViewById(R.id.edtWifiSsid)).setText("");
		((EditText) add.findViewById(R.id.edtSecurityCode)).setText("Garage1");
		add.findViewById(R.id.btnOK).performClick();
		assertTrue(waitFor(() -> text(R.string.tips_uid_be_used).equals(dialogText()), 20000));
		// The gateway record is untouched and still carries the other name.
		assertEquals("Shed", cloudInfo(NEW).getString("nickname"));
	}

	@Test
	public void theCheckFlowReportsAWrongHomeKeyAndAddsNothing() throws Exception {
		MultiViewActivity list = signedIn(CHECKED);
		AddDeviceActivity add = byUid(list, "Garage", "Garage1", true);
		((EditText) add.findViewById(R.id.edtWifiPassword)).setText("not-the-key");
		add.findViewById(R.id.btnOK).performClick();
		assertTrue(waitFor(() -> text(R.string.tips_failed_set_wifi).equals(dialogText()), 30000));
		// After the failed Wi-Fi step, the phone is left on the camera's access point.
		assertEquals("CAM_AP_7", wifi.network());
		assertEquals(null, device(NEW));
		assertEquals(null, cloudInfo(NEW));
	}

	/** The account's camera, and a camera on the LAN that the account doesn't hold. */
	private static final String ON_THE_LAN = "cameras=home,hall\naccount.devices=home\nhome.uid=" + OTHER + "\nhome.password=HomePass1\n"
			+ "hall.uid=" + NEW + "\nhall.name=Hall\nhall.password=HallPass1\n";

	/** A camera being set up, with its own access point, that the check flow puts on HomeNet. */
	private static final String CHECKED = "cameras=garage\ngarage.uid=" + NEW + "\ngarage.password=Garage1\n"
			+ "garage.ap=CAM_AP_7\ngarage.wifi=HomeNet\nwifiKey.HomeNet=home-secret\n";

	/** Opens the add-by-UID form from the list and fills it in; wifi: with the camera's access point and the home network. */
	private AddDeviceActivity byUid(MultiViewActivity list, String name, String password, boolean wifi) {
		// Opens the add-by-UID form from the list's menu, then fills in its fields in place.
		shadowOf(list).clickMenuItem(R.id.menu_add_by_uid);
		host.settle();
		AddDeviceActivity add = host.top(AddDeviceActivity.class);
		((EditText) add.findViewById(R.id.edtUID)).setText(NEW);
		((EditText) add.findViewById(R.id.edtNickName)).setText(name);
		((EditText) add.findViewById(R.id.edtSecurityCode)).setText(password);
		// Without wifi, only the UID, name and password are filled; the access-point fields keep
		// whatever the form shows.
		if (wifi) {
			((EditText) add.findViewById(R.id.edtApName)).setText("CAM_AP_7");
			((EditText) add.findViewById(R.id.edtWifiSsid)).setText("HomeNet");
			((EditText) add.findViewById(R.id.edtWifiPassword)).setText("home-secret");
		}
		return add;
	}

	/** From the synced list along the LAN path's instruction screens to the camera's name and password. */
	private AddDeviceSixActivity toLanPathsLastStep() throws InterruptedException {
		// The list must have synced, shown by OTHER being present, before the add flow starts.
		assertTrue(waitFor(() -> device(OTHER) != null, AppHost.START_WAIT));
		shadowOf(host.top()).clickMenuItem(R.id.menu_add_device);
		host.settle();
		// Picking this model, then pressing Next three times, passes the instruction screens and
		// reaches step six.
		host.top(AddDeviceOneActivity.class).findViewById(R.id.iv_vm991).performClick();
		for (int i = 0; i < 3; i++) {
			// The settle before each press lets the screen just started reach the top, so Next is
			// pressed on the current screen.
			host.settle();
			host.top().findViewById(R.id.Next_Button).performClick();
		}
		assertTrue(waitFor(() -> host.top() instanceof AddDeviceSixActivity, 10000));
		return (AddDeviceSixActivity) host.top();
	}

	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns an empty string when there is no dialog or it is no longer showing, so a wait
		// cannot match text left on a closed dialog.
		return dialog == null || !dialog.isShowing() ? "" : ((TextView) dialog.findViewById(R.id.tvText)).getText().toString();
	}

	private MultiViewActivity signedIn(String cameras) throws IOException {
		// The file is written first, then the process is reset and started from it. PhoneWifi
		// reads the same file, so the phone and the cameras agree on the networks.
		File settings = StandIns.settings(folder, cameras);
		StandIns.newProcess();
		StandIns.start(settings);
		wifi = new PhoneWifi(settings);
		host.wifi = wifi;
		// isOpenGuide is stored as false and committed before the launch, so the app reads it
		// already set.
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putBoolean("isOpenGuide", false).commit();
		host.launch(MultiViewActivity.class);
		StartApp.signIn(host);
		return host.top(MultiViewActivity.class);
	}

	/**
	 * Runs the app, the main looper's clock going with real time, until done holds or ms pass.
	 */
	private boolean waitFor(BooleanSupplier done, long ms) throws InterruptedException {
		// Deadline in wall-clock time. Each loop sleeps 20 ms and advances the looper 20 ms,
		// keeping the app's clock close to real time; for ms = 10000 that is at most about 500
		// passes.
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			// The condition is tested before the deadline, so a condition that is already true
			// returns true even when ms is 0.
			if (System.currentTimeMillis() > end)
				return false;
			Thread.sleep(20);
			host.advance(20);
		}
		return true;
	}

	/**
	 * Linear search of the app's list by UID; returns null when the camera isn't there.
	 */
	private static DeviceInfo device(String uid) {
		for (DeviceInfo info : InitCamActivity.DeviceList)
			if (info.UID.equals(uid))
				return info;
		return null;
	}

	/**
	 * Returns true for an empty list.
	 */
	private static boolean allConnected() {
		for (DeviceInfo info : InitCamActivity.DeviceList)
			if (!info.Status.equals(text(R.string.connstus_connected)))
				return false;
		return true;
	}

	private static String status(String uid) {
		DeviceInfo info = device(uid);
		// Returns an empty string instead of null, so callers can call equals on the result.
		return info == null ? "" : info.Status;
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The info the gateway holds for the camera, or null. */
	private static JSONObject cloudInfo(String uid) throws InterruptedException, JSONException {
		// The one-slot array lets the callback, which may run on another thread, hand back its
		// list. The latch makes that write visible to the read after await.
		final Device.Dev[][] found = new Device.Dev[1][];
		final CountDownLatch done = new CountDownLatch(1);
		VS3Method.listDevices(MyApplication.getToken(), new Device.OnDevicesResp() {
			@Override
			public void OnDevs(Device.Dev[] devs, int statusCode) {
				found[0] = devs;
				done.countDown();
			}

			@Override
			public void OnFail(String errDesc, int statusCode) {
				// On failure found[0] stays null. That is treated as no devices, so the method
				// returns null.
				done.countDown();
			}
		});
		// Fails the test if neither callback arrives within 10 s.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		for (Device.Dev dev : found[0] == null ? new Device.Dev[0] : found[0])
			if (dev.UUID.equals(uid))
				return new JSONObject().put("nickname", dev.Nickname).put("password", dev.Password);
		return null;
	}
}
