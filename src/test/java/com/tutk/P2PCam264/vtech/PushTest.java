package com.tutk.P2PCam264.vtech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.Switch;

import com.tutk.Cams.Vtech.R;
import com.tutk.Kalay.settings.SetIntervalActivity;
import com.tutk.P2PCam264.object.DeviceInfo;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.List;

import general.ThreadTPNS;
import host.AppHost;
import host.StandIns;
import standin.cloud.CloudGateway;

/**
 * Job 28: a camera's event reaches the phone through the push server and GCM as a notification
 * that opens the device list on that camera, or, with the app in front, as the event dialog; the
 * push setting is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private static final String DOOR = "SIMCAMPUSH0000000001";
	private static final String YARD = "SIMCAMPUSH0000000002";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Built with null, where StartApp passes its screens folder.
	 */
	private final AppHost host = new AppHost(null);
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Taken from the Robolectric application, so shadowOf(notifications) sees every notification
	 * the app posts.
	 */
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@After
	public void closeApp() {
		host.finishAll();
		StandIns.newProcess();
	}

	@Test
	public void aMappedCamerasEventInTheBackgroundIsANotificationThatOpensTheListOnThatCamera() throws Exception {
		// The door never reports (0) and the yard reports every second, so any notification here
		// can only come from the yard.
		startSignedIn(0, 1);
		// Puts the app in the background, where an event is expected as a notification rather than
		// as the dialog.
		host.home();

		// opens only reads the first posted notification, so this waits until that one targets the
		// list with the yard's uid.
		assertTrue(host.waitFor(() -> opens(YARD), 10000));
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Yard: motion detected", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Sends the content intent as a tap on the notification would; settle lets the opened
		// activity come up before top() is read.
		notification.contentIntent.send();
		host.settle();
		MultiViewActivity list = host.top(MultiViewActivity.class);
		assertEquals(YARD, list.getIntent().getStringExtra("dev_uid"));
		// Position 1 is the yard's row, so the list has selected the camera named in dev_uid.
		assertEquals(1, ((ListView) list.findViewById(R.id.lvDevice)).getSelectedItemPosition());
	}

	@Test
	public void anUnmappedCameraOrOneWithTheIntervalOffGivesNoNotification() throws Exception {
		// The door's interval is off (as SetIntervalActivity keeps it); the yard is unmapped as
		// the app does when its interval is turned off.
		app.getSharedPreferences("Interval", Context.MODE_PRIVATE).edit().putInt(DOOR, 6).commit();
		// Both cameras report every second, so an empty notification list can only come from the
		// filtering and not from a lack of events.
		startSignedIn(1, 1);
		// ThreadTPNS with 1 as its last argument is the unmapping the tests use; join waits at
		// most 10 s, so the gateway check below sees its result.
		ThreadTPNS unmap = new ThreadTPNS(app, YARD, 1);
		unmap.start();
		unmap.join(10000);
		// The yard now has no phone at the push server, while the door stays mapped, so only its
		// interval setting can hold its events back.
		assertTrue(CloudGateway.pushPhones(YARD).isEmpty());
		assertEquals(1, CloudGateway.pushPhones(DOOR).size());

		host.home();
		// Drops whatever arrived during start-up, so only events after going home count.
		notifications.cancelAll();
		// Baselines of the EventNotification counters; both rising proves the events reached the
		// app, which gives the empty notification list its meaning.
		int door = device(DOOR).EventNotification;
		int yard = device(YARD).EventNotification;
		// Both cameras report events, which reach the list over their channels ...
		assertTrue(host.waitFor(() -> device(DOOR).EventNotification > door && device(YARD).EventNotification > yard, 10000));
		// ... but none becomes a notification.
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}

	@Test
	public void withOneMinuteChosenOnlyAnEventAMinuteAfterTheLastNotifiedOneIsNotified() throws IOException {
		// Neither camera reports by itself; every event is injected at a chosen time through
		// notifiedOf.
		startSignedIn(0, 0);
		// The door's settings (a long press on its row), then its notification interval: 1 minute.
		ListView rows = (ListView) host.top(MultiViewActivity.class).findViewById(R.id.lvDevice);
		// The listener is called directly with position 0, the door's row.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
		host.settle();
		EditDeviceActivity edit = host.top(EditDeviceActivity.class);
		// The interval row is only clicked once it is shown on the settings page.
		assertTrue(host.waitFor(() -> edit.findViewById(R.id.layoutNotiInterval).isShown(), 10000));
		edit.findViewById(R.id.layoutNotiInterval).performClick();
		host.settle();
		((ListView) host.top(SetIntervalActivity.class).findViewById(R.id.lvTimeZone)).performItemClick(null, 1, -1);
		// Waits until no ThreadTPNS thread is alive, so any mapping work the interval choice
		// started has ended before the door's mapping is checked.
		assertTrue(host.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof ThreadTPNS), 10000));
		assertEquals(1, CloudGateway.pushPhones(DOOR).size());

		// Epoch seconds, the unit that notifiedOf passes to cameraEvent.
		long time = System.currentTimeMillis() / 1000;
		// time is notified and becomes the reference; time + 40 is only 40 s later, under the
		// minute, so it is held back and does not move the reference.
		assertTrue(notifiedOf(time));
		assertFalse(notifiedOf(time + 40));
		// 70 s after the last notified event, though 30 s after the last one.
		assertTrue(notifiedOf(time + 70));
	}

	@Test
	public void turningPushOffIsStoredAppliedAndReadAtTheNextStart() throws IOException {
		// Push starts on, so the switch begins checked and mSupportBaidu set.
		app.getSharedPreferences("Push Setting", Context.MODE_PRIVATE).edit().putBoolean("settings", true).commit();
		startSignedIn(0, 0);
		assertTrue(InitCamActivity.mSupportBaidu);

		PushSettingActivity page = openPushSetting();
		Switch push = (Switch) page.findViewById(R.id.swPush);
		assertTrue(push.isChecked());
		// One click turns the switch off; the stored and applied values are only checked after the
		// back key leaves the page.
		push.performClick();
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.settle();
		host.top(MultiViewActivity.class);
		// The read defaults to true, so false here can only be a stored false.
		assertFalse(app.getSharedPreferences("Push Setting", Context.MODE_PRIVATE).getBoolean("settings", true));
		assertFalse(InitCamActivity.mSupportBaidu);
		// InitCamActivity and ThreadTPNS each keep their own mSupportBaidu flag, and both must
		// follow the setting.
		assertFalse(ThreadTPNS.mSupportBaidu);

		// A second start within the same test: the same steps as closeApp, then a launch that has
		// to read the switch state back from the stored setting.
		host.finishAll();
		StandIns.newProcess();
		host.launch(SplashScreenActivity.class);
		// Gives the splash 2000 ms of the host's clock, as every launch in these tests does.
		host.advance(2000);
		// The list's sync has built its cameras before the run ends.
		assertTrue(host.waitFor(() -> InitCamActivity.CameraList.size() == 2, AppHost.START_WAIT));
		assertFalse(((Switch) openPushSetting().findViewById(R.id.swPush)).isChecked());
	}

	@Test
	public void withTheAppInFrontTheEventShowsAsTheDialog() throws IOException {
		// The door reports every second and the app stays in front (no home), so the event shows
		// as the dialog.
		startSignedIn(1, 0);

		assertTrue(host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The message starts with the door's name from the settings.
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Front door: "));
		// The notification of the same event opens the list without naming a camera.
		assertTrue(host.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty(), 10000));
		assertNull(savedIntent(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getStringExtra("dev_uid"));
	}

	/** Cameras door and yard reporting an event every doorReport / yardReport seconds (0: never), the app signed in with both connected and mapped. */
	private void startSignedIn(int doorReport, int yardReport) throws IOException {
		StandIns.newProcess();
		// The settings file goes in the temporary folder; each camera gets a uid, a display name,
		// a password and its eventReport period.
		StandIns.start(StandIns.settings(folder, "cameras=door,yard\naccount.devices=door,yard\n"
				+ "door.uid=" + DOOR + "\ndoor.name=Front door\ndoor.password=door-pass-1\ndoor.eventReport=" + doorReport + "\n"
				+ "yard.uid=" + YARD + "\nyard.name=Yard\nyard.password=yard-pass-1\nyard.eventReport=" + yardReport + "\n"));
		StartApp.launchAndSignIn(host);
		// Status is compared with the app's own connected string, not with a literal.
		String connected = app.getString(R.string.connstus_connected);
		// Both cameras connected and each mapped to exactly one phone is the state every test
		// starts from.
		assertTrue(host.waitFor(() -> InitCamActivity.DeviceList.size() == 2 && device(DOOR).Status.equals(connected)
				&& device(YARD).Status.equals(connected) && CloudGateway.pushPhones(DOOR).size() == 1
				&& CloudGateway.pushPhones(YARD).size() == 1, AppHost.START_WAIT));
	}

	private PushSettingActivity openPushSetting() {
		// Needs MultiViewActivity on top; the page is opened through the same menu item a user
		// would tap.
		shadowOf(host.top(MultiViewActivity.class)).clickMenuItem(R.id.menu_push_setting);
		host.settle();
		return host.top(PushSettingActivity.class);
	}

	/** The door camera reports an event at time (epoch seconds): whether a notification came of it. */
	private boolean notifiedOf(long time) {
		// Cancelling first makes the result depend on this one event only, not on one left over
		// from an earlier call.
		notifications.cancelAll();
		CloudGateway.cameraEvent(DOOR, time);
		host.settle();
		return !shadowOf(notifications).getAllNotifications().isEmpty();
	}

	/** A notification is up whose intent opens the list on the camera uid. */
	private boolean opens(String uid) {
		List<Notification> shown = shadowOf(notifications).getAllNotifications();
		// Returns false rather than failing while nothing is posted, so waitFor can keep polling
		// it.
		if (shown.isEmpty())
			return false;
		// Only the first posted notification is checked.
		Intent intent = savedIntent(shown.get(0).contentIntent);
		// Both the target class and the dev_uid extra must match; a notification for the list that
		// carries no uid returns false.
		return intent.getComponent().getClassName().equals(MultiViewActivity.class.getName()) && uid.equals(intent.getStringExtra("dev_uid"));
	}

	private static Intent savedIntent(PendingIntent pendingIntent) {
		// Robolectric keeps the Intent the PendingIntent was made from; reading it does not send
		// it.
		return shadowOf(pendingIntent).getSavedIntent();
	}

	/**
	 * Searches InitCamActivity.DeviceList on every call, so polling lambdas see the current Status
	 * and counters.
	 */
	private static DeviceInfo device(String uid) {
		for (DeviceInfo info : InitCamActivity.DeviceList)
			if (info.UID.equals(uid))
				return info;
		// Throws rather than returning null, so a missing camera fails at once instead of later
		// with a NullPointerException.
		throw new AssertionError("no " + uid);
	}
}
