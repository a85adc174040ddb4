package com.tutk.P2PCam264.vtech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.Cams.Vtech.R;
import com.tutk.P2PCam264.object.DeviceInfo;
import com.tutk.P2PCam264.vtech.account.WebLoginActivity;
import com.tutk.general.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TimeZone;

import general.DatabaseManager;
import general.ThreadTPNS;
import host.AppHost;
import host.StandIns;
import standin.cloud.CloudGateway;

/**
 * Jobs 1 and 2: the app launched as the launcher does, through the splash, the first-run guide,
 * the sign-in and the device list, against simulated cameras and the cloud gateway stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * UIDs of the two simulated cameras; the offline test reuses DOOR for its single camera.
	 */
	private static final String DOOR = "SIMCAMSTART000000001";
	private static final String YARD = "SIMCAMSTART000000002";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final AppHost host = new AppHost(null);

	@Before
	public void standInsUp() throws IOException {
		StandIns.newProcess();
		// yard.cloudPassword differs from yard.password, and the yard's expected status is wrong
		// password.
		StandIns.start(StandIns.settings(folder, "cameras=door,yard\naccount.devices=door,yard\n"
				+ "door.uid=" + DOOR + "\ndoor.name=Front door\ndoor.password=door-pass-1\n"
				+ "yard.uid=" + YARD + "\nyard.name=Yard\nyard.password=yard-pass-1\nyard.cloudPassword=not-the-password\n"));
	}

	@After
	public void closeApp() {
		host.finishAll();
		StandIns.newProcess();
	}

	@Test
	public void firstLaunchGoesThroughTheGuidesToTheDeviceListAndLaterLaunchesStraightThere() {
		GuideActivity guide = StartApp.toLastGuidePage(host);
		// The next layout shows on the guide's last page.
		assertEquals(View.VISIBLE, guide.findViewById(R.id.layout_next).getVisibility());
		((CheckBox) guide.findViewById(R.id.checkBox)).setChecked(true);
		guide.findViewById(R.id.btn_next).performClick();
		host.settle();

		// No token yet: the device list asks for the sign-in page.
		assertEquals(Arrays.asList("SplashScreenActivity", "SplashWebViewActivity", "GuideActivity", "MultiViewActivity",
				"WebLoginActivity"), host.shown);
		// The sign-in page is opened in its login mode, not its logout mode.
		assertEquals(WebLoginActivity.WEB_TYPE_LOGIN, host.top().getIntent().getIntExtra(WebLoginActivity.WEB_KEY, -1));

		host.finishAll();
		// Cleared after finishAll, so the next comparison holds only the later launch.
		host.shown.clear();
		host.launch(SplashScreenActivity.class);
		host.advance(2000);
		// Still no token, so the list asks for sign-in again, but the two guides are skipped.
		assertEquals(Arrays.asList("SplashScreenActivity", "MultiViewActivity", "WebLoginActivity"), host.shown);
	}

	@Test
	public void signingInStoresTheTokenAndTheListConnectsTheGatewaysCameras() {
		StartApp.launchAndSignIn(host);

		MultiViewActivity list = host.top(MultiViewActivity.class);
		// The door connects, while the yard ends in wrong password.
		assertTrue(host.waitFor(() -> statusOf(DOOR).equals(text(R.string.connstus_connected))
				&& statusOf(YARD).equals(text(R.string.connstus_wrong_password)), AppHost.START_WAIT));
		assertFalse(MyApplication.getToken().isEmpty());
		// The token in memory must equal the one stored under Login Token, which a later start
		// reads.
		assertEquals(MyApplication.getToken(),
				RuntimeEnvironment.getApplication().getSharedPreferences("Login Token", Context.MODE_PRIVATE).getString("token", ""));

		// rowText builds rows from the adapter, so the list needs no layout for these checks.
		ListView rows = (ListView) list.findViewById(R.id.lvDevice);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("Front door", rowText(rows, 0, R.id.txtName));
		assertEquals(text(R.string.connstus_connected), rowText(rows, 0, R.id.txtStatus));
		assertEquals(text(R.string.connstus_wrong_password), rowText(rows, 1, R.id.txtStatus));
		// This phone registered at the push server with both cameras mapped to it.
		assertTrue(host.waitFor(() -> CloudGateway.pushPhones(DOOR).size() == 1 && CloudGateway.pushPhones(YARD).size() == 1, 10000));

		// A later start uses the stored token: the list again, without the sign-in page.
		host.finishAll();
		// A new start after newProcess; only the stored token can keep the sign-in page away, and
		// the shown list checks that it does.
		StandIns.newProcess();
		host.shown.clear();
		host.launch(SplashScreenActivity.class);
		host.advance(2000);
		assertEquals(Arrays.asList("SplashScreenActivity", "MultiViewActivity"), host.shown);
		assertTrue(host.waitFor(() -> statusOf(DOOR).equals(text(R.string.connstus_connected)), AppHost.START_WAIT));
	}

	@Test
	public void loggingOutDropsTheCamerasAndTheLogOutPageEndsTheTokenThenSignsInAgain() {
		StartApp.launchAndSignIn(host);
		assertTrue(host.waitFor(() -> InitCamActivity.DeviceList.size() == 2, AppHost.START_WAIT));
		// Kept to compare with the log-out URL, with the log, and with the token after signing in
		// again.
		String token = MyApplication.getToken();

		shadowOf(host.top(MultiViewActivity.class)).clickMenuItem(R.id.menu_log_out);
		host.settle();
		WebLoginActivity page = host.top(WebLoginActivity.class);
		assertEquals(WebLoginActivity.WEB_TYPE_LOGOUT, page.getIntent().getIntExtra(WebLoginActivity.WEB_KEY, -1));
		// The log-out URL carries the token as a query parameter followed by another parameter.
		assertTrue(shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl().contains("token=" + token + "&"));
		// The page's log leaves the token out.
		for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("WebLoginActivity"))
			assertFalse(line.msg, line.msg.contains(token));
		// The device list is already empty on the log-out page, before any new sign-in.
		assertTrue(InitCamActivity.DeviceList.isEmpty());

		StartApp.signIn(host);
		assertTrue(host.waitFor(() -> InitCamActivity.DeviceList.size() == 2, AppHost.START_WAIT));
		// A new sign-in yields a different token.
		assertFalse(token.equals(MyApplication.getToken()));
	}

	@Test
	public void aCertificateErrorOnTheWebGuideCancelsItsLoad() {
		host.launch(SplashScreenActivity.class);
		host.advance(2000);
		WebView web = (WebView) host.top(SplashWebViewActivity.class).findViewById(R.id.webView);
		// A one-element array, so the anonymous handler can set a value the test reads afterwards.
		boolean[] cancelled = { false };
		// The web guide's client is called directly with an invalid-date error and a handler that
		// only records cancel.
		shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
			@Override
			public void cancel() {
				cancelled[0] = true;
			}
		}, new SslError(SslError.SSL_DATE_INVALID, (SslCertificate) null, "https://www.monitor.example/"));
		assertTrue(cancelled[0]);
	}

	@Test
	public void aCameraThatStaysOffIsTriedAgainAfterAReconnectFails() throws IOException {
		File off = folder.newFile("off.properties");
		Files.write(off.toPath(), ("cameras=shed\naccount.devices=shed\nshed.uid=" + DOOR + "\nshed.password=shed-pass-1\nshed.online=false\n").getBytes());
		StandIns.start(off);
		StartApp.launchAndSignIn(host);
		// Its connect times out: a reconnect waits 30 s (brought forward here) and times out too.
		assertTrue(host.waitFor(() -> InitCamActivity.DeviceList.size() == 1 && InitCamActivity.DeviceList.get(0).connect_count == 1, AppHost.START_WAIT));
		// startTime is a static field of the app, so shifting it 30000 ms earlier reaches the
		// reconnect timing directly.
		InitCamActivity.startTime -= 30000;
		// connect_count counts attempts: 1 after the first timeout, 2 after the reconnect has also
		// timed out.
		assertTrue(host.waitFor(() -> InitCamActivity.DeviceList.get(0).connect_count == 2, 10000));
	}

	@Test
	public void anUnmappingThatFailsIsKeptAndSentAgainOnceThePhoneIsRegistered() throws InterruptedException {
		// No push token yet: the push server can't be told, so the camera waits in remove_list.
		ThreadTPNS unmap = new ThreadTPNS(RuntimeEnvironment.getApplication(), DOOR, 1);
		// Runs before any sign-in, so the unmapping has no push token; join bounds the wait at 10
		// s.
		unmap.start();
		unmap.join(10000);
		assertEquals(1, removeListSize());

		StartApp.launchAndSignIn(host);
		assertTrue(host.top() instanceof MultiViewActivity);
		// Once sign-in registers the phone, the queued row is sent and removed.
		assertTrue(host.waitFor(() -> removeListSize() == 0, 10000));
	}

	@Test
	public void thePhonesTimeZoneIsFoundInTheDefaultListWithItsOffset() {
		// The default zone is saved and restored in finally, because the loop changes it for the
		// whole JVM.
		TimeZone phone = TimeZone.getDefault();
		try {
			// The list is launched before its time zone tables are read.
			host.launch(MultiViewActivity.class);
			// The French and Spanish name tables must line up with the English one, index for
			// index.
			assertEquals(InitCamActivity.enTimeZoneList.length, InitCamActivity.frTimeZoneNameList.length);
			assertEquals(InitCamActivity.enTimeZoneList.length, InitCamActivity.esTimeZoneNameList.length);
			for (String id : new String[] { "Europe/Paris", "America/New_York", "Asia/Kolkata", "UTC" }) {
				TimeZone.setDefault(TimeZone.getTimeZone(id));
				// Stays -1 when getCurrentTimeZone matches no defTimeZoneList entry, and the array
				// read below then fails.
				int index = -1;
				for (int i = 0; i < InitCamActivity.defTimeZoneList.length; i++)
					if (MultiViewActivity.getCurrentTimeZone().equals(InitCamActivity.defTimeZoneList[i]))
						index = Integer.parseInt(InitCamActivity.defTimeZoneIndexList[i]);
				// Raw offset, without daylight saving: Asia/Kolkata gives 330 minutes, formatted
				// GMT+05:30; America/New_York gives -300, formatted GMT-05:00.
				int minutes = TimeZone.getTimeZone(id).getRawOffset() / 60000;
				String offset = String.format("GMT%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
				// The zone id is the failure message.
				assertEquals(id, offset, InitCamActivity.enTimeZoneList[index]);
			}
		} finally {
			TimeZone.setDefault(phone);
		}
	}

	private static int removeListSize() {
		// The cursor is closed by try-with-resources and the database in finally, so both close
		// even if the query throws.
		SQLiteDatabase db = new DatabaseManager(RuntimeEnvironment.getApplication()).getReadableDatabase();
		try (Cursor c = db.query("remove_list", new String[] { "uid" }, null, null, null, null, null)) {
			return c.getCount();
		} finally {
			db.close();
		}
	}

	private static String statusOf(String uid) {
		for (DeviceInfo info : InitCamActivity.DeviceList)
			if (info.UID.equals(uid))
				return info.Status;
		// An empty string for an unknown uid, so a polling wait keeps going instead of failing.
		return "";
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String rowText(ListView rows, int position, int id) {
		// getView with no view to reuse builds the row afresh from the adapter's current data.
		View row = rows.getAdapter().getView(position, null, rows);
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
