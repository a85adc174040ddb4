/*
 * Drives the firmware upgrade flow from sign-in to the upgrade page. The test registers two
 * firmware entries with CloudGateway, signs in through StartApp, then waits for FWUpgradeActivity
 * and reads each row's state by UID. It checks each camera's version over a separate CameraProbe
 * session, then taps the upgrade button, expecting MultiViewActivity and no camera still flagged
 * isNeedUpGrade. state() maps visible RecyclerView children back to InitCamActivity.CameraList by
 * adapter position, so the rows and that static list must share one order.
 */
package com.tutk.P2PCam264.vtech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.tutk.Cams.Vtech.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Packet;
import com.tutk.Kalay.settings.CameraProbe;
import com.tutk.Kalay.settings.DeviceInfoActivity;
import com.tutk.P2PCam264.object.MyCamera;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

import host.AppHost;
import host.StandIns;
import standin.cloud.CloudGateway;

/**
 * Job 20: once the device list's cameras are connected, their firmware is checked against the
 * firmware server; a camera with newer firmware there opens the upgrade page, which lists every
 * camera and sends the upgrade request to those that need it. They restart into the new firmware;
 * once the app has them back and finds their firmware current, their rows read Complete.
 */
@RunWith(RobolectricTestRunner.class)
public class FWUpgradeTest {

	/**
	 * The UIDs that state() finds rows by and that firmware() probes with each camera's password.
	 */
	private static final String DOOR = "SIMCAMFWUP0000000001";
	private static final String YARD = "SIMCAMFWUP0000000002";
	private static final String GATE = "SIMCAMFWUP0000000003";

	private final AppHost host = new AppHost(null);

	/**
	 * StandIns.newProcess runs here and again in closeApp, so each test is bracketed by it on both
	 * sides.
	 */
	@Before
	public void standInsUp() throws IOException {
		StandIns.newProcess();
		StandIns.start(new File("src/test/resources/settings2/fwupgrade.properties"));
	}

	@After
	public void closeApp() {
		host.finishAll();
		StandIns.newProcess();
	}

	@Test
	public void aCameraThatNeedsAnUpgradeIsListedAndSentTheRequestTheOthersAreNot() throws Exception {
		String url = "https://vsaas-gateway.example/firmware/files/VC931-1.0.2.0.bin";
		CloudGateway.add("firmwares", new JSONObject().put("model", "VC931").put("version", "1.0.2.0").put("url", url));
		CloudGateway.add("firmwares", new JSONObject().put("model", "VM991").put("version", "1.1.0.0").put("url", "old"));
		StartApp.launchAndSignIn(host);

		assertTrue(host.waitFor(() -> host.top() instanceof FWUpgradeActivity, AppHost.START_WAIT));
		FWUpgradeActivity page = (FWUpgradeActivity) host.top();
		RecyclerView rows = (RecyclerView) page.findViewById(R.id.recyclerview);
		// Waits until all three rows are bound and YARD already reads Complete; only then are DOOR
		// and GATE expected to be mid-upgrade.
		assertTrue(host.waitFor(() -> rows.getChildCount() == 3 && state(rows, YARD).equals(text(R.string.txt_complete)), 10000));
		assertEquals(text(R.string.txt_upgrading), state(rows, DOOR));
		assertEquals(text(R.string.txt_upgrading), state(rows, GATE));
		// both restart at once; the app connects to each again 30 s after the drop
		assertTrue(host.waitFor(() -> state(rows, DOOR).equals(text(R.string.txt_complete))
				&& state(rows, GATE).equals(text(R.string.txt_complete)), 60000));
		// Each firmware() call opens a session of its own, so these checks do not go through the
		// app's connection.
		assertEquals("1.0.2.0", firmware(DOOR, "Door-pass1"));
		assertEquals("1.0.2.0", firmware(GATE, "Gate-pass3"));
		assertEquals("1.2.0.0", firmware(YARD, "Yard-pass2"));

		page.findViewById(R.id.btn_upgrade).performClick();
		host.settle();
		assertTrue(host.top() instanceof MultiViewActivity);
		// The static CameraList is checked after leaving the page; no camera in it may still be
		// flagged for an upgrade.
		for (MyCamera camera : InitCamActivity.CameraList)
			assertFalse(camera.isNeedUpGrade);
	}

	/**
	 * Scans only attached child views, turning each into its adapter position and then a
	 * CameraList entry; a UID whose row is not on screen yields the empty string.
	 */
	private static String state(RecyclerView rows, String uid) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			int position = rows.getChildAdapterPosition(rows.getChildAt(i));
			if (InitCamActivity.CameraList.get(position).getUID().equals(uid))
				return ((TextView) rows.getChildAt(i).findViewById(R.id.tv_state)).getText().toString();
		}
		return "";
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The firmware the camera reports now, asked over a session of the test's own. */
	private static String firmware(String uid, String password) {
		CameraProbe probe = new CameraProbe(uid, password);
		try {
			// Sends the device info request and waits for the response type; the version is the
			// little-endian int at byte offset 32 of the reply, formatted by
			// DeviceInfoActivity.getVersion.
			byte[] info = probe.reply(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent(),
					AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP);
			return DeviceInfoActivity.getVersion(Packet.byteArrayToInt_Little(info, 32));
		} finally {
			// In finally, so the probe's session is closed even when reply or parsing throws.
			probe.camera.disconnect();
		}
	}
}
