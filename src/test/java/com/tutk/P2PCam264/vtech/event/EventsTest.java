package com.tutk.P2PCam264.vtech.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.SelvoVo.VS3Method;
import com.SelvoVo.eventrecording.EventRecording;
import com.tutk.Cams.Vtech.R;
import com.tutk.P2PCam264.ui.Timeline;
import com.tutk.P2PCam264.ui.TimelinePicker;
import com.tutk.P2PCam264.vtech.InitCamActivity;
import com.tutk.P2PCam264.vtech.MultiViewActivity;
import com.tutk.P2PCam264.vtech.account.WebLoginActivity;
import com.tutk.P2PCam264.vtech.help.HelpWebViewActivity;
import com.tutk.P2PCam264.vtech.liveView.LiveViewActivity;
import com.tutk.P2PCam264.vtech.liveView.LiveViewPlaybackActivity;
import com.tutk.P2PCam264.vtech.liveView.SearchDateActivity;
import com.tutk.general.MyApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import host.AppHost;
import host.StandIns;
import standin.cloud.CloudGateway;

/**
 * Jobs 21-24: a camera's events from its SD card, from the cloud and from the archive, played
 * back, and the cloud timeline, opened as the device list and live view open them.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
	private static final String UID = "SIMCAMEVENTS00000001";
	private static final String PASSWORD = "cam-pass-7";
	/**
	 * Millisecond units for times relative to now; DAY is 86400000.
	 */
	private static final long MINUTE = 60000L;
	private static final long DAY = 24 * 60 * MINUTE;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final AppHost host = new AppHost(null);
	/**
	 * One reference time per test, so every record time and expected URL is computed from the same
	 * value.
	 */
	private final long now = System.currentTimeMillis();
	/**
	 * The signed-in device list from the setup, which tests return to.
	 */
	private MultiViewActivity devices;

	@Before
	public void signedInWithTheCameraConnected() throws Exception {
		StandIns.newProcess();
		// SD-card events 5, 90 and 180 minutes and 8 days old.
		StandIns.start(StandIns.settings(folder, "cameras=door\naccount.devices=door\ndoor.uid=" + UID + "\ndoor.name=Door\ndoor.password=" + PASSWORD
				+ "\ndoor.events=5,90,180,11520\n"));
		// Downloads go under this folder, which the download test lists.
		ShadowEnvironment.setExternalStorageDirectory(folder.newFolder("phone").toPath());
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putBoolean("isOpenGuide", false).commit();
		host.launch(MultiViewActivity.class);
		WebView web = (WebView) host.top(WebLoginActivity.class).findViewById(R.id.web_view);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, CloudGateway.callbackUrl());
		// Exactly one camera with channel 0 connected is the state every test starts from.
		assertTrue(host.waitFor(() -> host.top() instanceof MultiViewActivity && InitCamActivity.CameraList.size() == 1
				&& InitCamActivity.CameraList.get(0).isChannelConnected(0), AppHost.START_WAIT));
		devices = host.top(MultiViewActivity.class);
	}

	@After
	public void closeApp() {
		host.finishAll();
		StandIns.newProcess();
		System.clearProperty("simcam.settings");
	}

	private void await(java.util.function.BooleanSupplier condition) {
		// Turns a wait that runs out into a test failure instead of a false return.
		assertTrue("timed out", host.waitFor(condition, 10000));
	}

	/** Live view of the camera, opened from its row of the device list. */
	private LiveViewActivity liveView() {
		// Item 0 is the only camera's row.
		shadowOf((ListView) devices.findViewById(R.id.lvDevice)).performItemClick(0);
		host.settle();
		return host.top(LiveViewActivity.class);
	}

	/** The event list, opened by live view's cloud entry (shown for a camera with a binding). */
	private NewEventListActivity openFromLiveView() {
		LiveViewActivity live = liveView();
		// The cloud entry is awaited before the click, because live view only shows it after the
		// binding is known.
		await(() -> shown(live, R.id.layout_playback));
		click(live, R.id.layout_playback);
		return host.top(NewEventListActivity.class);
	}

	/** Taps a button of the device's row in the device list. */
	private void deviceButton(int id) {
		ListView rows = (ListView) devices.findViewById(R.id.lvDevice);
		// ListView children exist only after measure and layout, so getChildAt(0) needs this
		// first.
		layOut(rows);
		rows.getChildAt(0).findViewById(id).performClick();
		host.settle();
	}

	private static void layOut(View view) {
		// Exact specs let a ListView or RecyclerView create its visible children without a window.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
	}

	private static int rows(Activity list) {
		return ((RecyclerView) list.findViewById(R.id.recyclerview)).getAdapter().getItemCount();
	}

	private void clickRow(Activity list, int position) {
		RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerview);
		layOut(rows);
		// findViewHolderForAdapterPosition only finds rows that are laid out, hence layOut first.
		rows.findViewHolderForAdapterPosition(position).itemView.performClick();
		host.settle();
	}

	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		host.settle();
	}

	private static Bitmap picture(Activity player) {
		BitmapDrawable drawable = (BitmapDrawable) ((ImageView) player.findViewById(R.id.playback_monitor)).getDrawable();
		// Null until the player has shown a frame.
		return drawable == null ? null : drawable.getBitmap();
	}

	private static void unpaidBinding() throws Exception {
		// A contract with state -1 bound to the camera: a binding exists but there is no paid
		// plan.
		JSONObject contract = CloudGateway.add("contracts", new JSONObject().put("product", 1).put("state", -1));
		CloudGateway.add("bindings", new JSONObject().put("device", UID).put("contract", contract.getInt("id")));
	}

	private static JSONObject recording(long startTime) throws Exception {
		// A record for this camera; callers add end_time or duration with put, which returns the
		// same object.
		return new JSONObject().put("device", UID).put("start_time", startTime);
	}

	@Test
	public void sdCardEventsOfARangeListedAndOnePlayedPausedAndStopped() throws Exception {
		// The binding, though unpaid, makes live view show its cloud entry, the only way to the
		// list here.
		unpaidBinding();
		NewEventListActivity list = openFromLiveView();
		// The source can change once the cloud search has ended.
		await(() -> !shown(list, R.id.layout_loading));
		// Switches the list from the cloud to the SD card.
		click(list, R.id.btn_sdcard);
		// The last week, the wheel's start.
		await(() -> !shown(list, R.id.layout_loading) && rows(list) == 3);

		// The wheel's first item: the last hour.
		click(list, R.id.tv_serach);
		((ViewGroup) list.findViewById(R.id.wheelSearch)).getChildAt(0).performClick();
		// OK applies the wheel choice and starts a new search.
		click(list, R.id.btn_wheelSearch_ok);
		await(() -> !shown(list, R.id.layout_loading));
		// Of the events 5, 90 and 180 minutes old, only the 5-minute one falls within the last
		// hour.
		assertEquals(1, rows(list));

		clickRow(list, 0);
		PlaybackActivity player = host.top(PlaybackActivity.class);
		await(() -> picture(player) != null);

		click(player, R.id.playback_pause);
		assertEquals(player.getString(R.string.events_resume), ((TextView) player.findViewById(R.id.playback_pause)).getText().toString());
		// Two gaps, 300 then 400 ms; the same Bitmap object after the second shows nothing new was
		// drawn while paused.
		host.waitFor(() -> false, 300);
		Bitmap paused = picture(player);
		host.waitFor(() -> false, 400);
		assertTrue("no picture while paused", paused == picture(player));
		click(player, R.id.playback_pause);
		// After resuming, a different Bitmap shows frames flowing again.
		await(() -> picture(player) != paused);

		click(player, R.id.playback_stop);
		// Stop closes the player and returns to the list.
		assertTrue(host.top() instanceof NewEventListActivity);
	}

	@Test
	public void paidCloudEventsListedPlayedDownloadedAndDeleted() throws Exception {
		// An EVENT plan makes the cloud list available; the 9-day-old record is left out, which
		// leaves 2 rows.
		CloudGateway.addPlan(UID, "EVENT");
		CloudGateway.add("generals", recording(now - 20 * MINUTE));
		CloudGateway.add("generals", recording(now - 50 * MINUTE));
		CloudGateway.add("generals", recording(now - 9 * DAY));

		NewEventListActivity list = openFromLiveView();
		await(() -> !shown(list, R.id.layout_loading) && rows(list) == 2);

		// Row 0 is the record from 20 minutes ago, which the URL below confirms.
		clickRow(list, 0);
		NewCloudPlaybackActivity player = host.top(NewCloudPlaybackActivity.class);
		VideoView video = (VideoView) player.findViewById(R.id.videoView);
		await(() -> shadowOf(video).getVideoPath() != null);
		// The path is built from the uid and the event's start time in ms, followed by -15.m3u8.
		assertEquals("https://playback.example:8080/media/" + UID + "/" + (now - 20 * MINUTE) + "-15.m3u8", shadowOf(video).getVideoPath());

		// The first tap asks for the storage permission (the host's dialog grants it), the second downloads.
		click(player, R.id.btn_download);
		click(player, R.id.btn_download);
		TextView tips = (TextView) player.findViewById(R.id.tv_tips);
		await(() -> tips.getVisibility() == View.VISIBLE);
		assertEquals(player.getString(R.string.tips_cloud_download_success), tips.getText().toString());
		// Saved under Download/<uid> on the external storage set in the setup.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "Download/" + UID).listFiles();
		assertEquals(1, saved.length);
		// Named by the event's time, so a second download finds it.
		assertEquals(new SimpleDateFormat("'event_'yyyy-MM-dd-HH-mm-ss'.mp4'").format(new Date(now - 20 * MINUTE)), saved[0].getName());
		assertTrue(saved[0].length() > 0);

		click(player, R.id.btn_delete);
		// The confirmation dialog's OK carries out the delete.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		// Back on the list, which searches again.
		await(() -> host.top() == list && !shown(list, R.id.layout_loading) && rows(list) == 1);

		// Another phone deletes the last one first: the gateway's "not found" is no success.
		clickRow(list, 0);
		NewCloudPlaybackActivity again = host.top(NewCloudPlaybackActivity.class);
		CountDownLatch gone = new CountDownLatch(1);
		// The EventID comes from the player's intent extras, as an int turned into the string the
		// call takes; the latch counts down in OnFail.
		VS3Method.deleteEventRecording(MyApplication.getToken(), String.valueOf(again.getIntent().getExtras().getInt("EventID")), new EventRecording.OnRecordingResp() {
			public void OnRecording(EventRecording.Recording recording, int code) {}
			public void OnFail(String message, int code) { gone.countDown(); }
		});
		assertTrue(gone.await(10, TimeUnit.SECONDS));
		click(again, R.id.btn_delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		// The cloud layout hiding, while the player stays open and on top, is how the failed
		// delete shows.
		await(() -> !shown(again, R.id.layout_cloud));
		assertTrue(host.top() == again && !again.isFinishing());
	}

	@Test
	public void sdCardRowsShowNoPictureOfTheCloudEventsShownBefore() throws Exception {
		CloudGateway.addPlan(UID, "EVENT");
		CloudGateway.add("generals", recording(now - 20 * MINUTE));
		CloudGateway.add("generals", recording(now - 50 * MINUTE));
		NewEventListActivity list = openFromLiveView();
		await(() -> !shown(list, R.id.layout_loading) && rows(list) == 2);
		// Both cloud rows have thumbnails before the switch, so empty SD rows show that none were
		// carried over.
		await(() -> thumb(list, 0) != null && thumb(list, 1) != null);

		click(list, R.id.btn_sdcard);
		await(() -> !shown(list, R.id.layout_loading) && rows(list) == 3);
		for (int i = 0; i < 3; i++)
			assertEquals(null, thumb(list, i));
	}

	/** The picture on a row's thumbnail, once the rows are laid out. */
	private static Object thumb(Activity list, int position) {
		RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerview);
		layOut(rows);
		// Null when the row's ImageView has no drawable.
		return ((ImageView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imgThumb)).getDrawable();
	}

	@Test
	public void withoutAPaidPlanTheCloudEntriesOpenThePlansAndTheListEndsEmpty() throws Exception {
		// A record exists, but without a binding or plan it must not reach any list.
		CloudGateway.add("generals", recording(now - 20 * MINUTE));

		// No binding: live view offers the plans; so does the device list's timeline entry.
		LiveViewActivity live = liveView();
		await(() -> shown(live, R.id.layout_addcloud));
		click(live, R.id.layout_addcloud);
		// The plans page is recognised by its title extra, the ctxViewPlan string.
		assertEquals(devices.getString(R.string.ctxViewPlan), host.top(HelpWebViewActivity.class).getIntent().getStringExtra("title"));
		host.top().finish();
		// The plans page and live view are both finished, so the device list is on top for its row
		// button.
		live.finish();
		host.settle();
		deviceButton(R.id.btnCloudTimeline);
		await(() -> host.top() instanceof HelpWebViewActivity);
		assertEquals(devices.getString(R.string.ctxViewPlan), host.top().getIntent().getStringExtra("title"));
		host.top().finish();
		host.settle();

		// A binding whose contract was never paid: the list ends empty.
		unpaidBinding();
		NewEventListActivity list = openFromLiveView();
		await(() -> !shown(list, R.id.layout_loading));
		// The no-result layout and zero rows: an unpaid contract gives an empty list.
		assertTrue(shown(list, R.id.layout_no_result));
		assertEquals(0, rows(list));
	}

	@Test
	public void archivedEventsListedFromTheDeviceList() throws Exception {
		// Many of them at the same few minutes, so the sort meets equal times.
		for (int i = 0; i < 56; i++)
			CloudGateway.add("archives", recording(now - (3 + i % 3) * MINUTE));
		CloudGateway.add("archives", recording(now - 2 * DAY));

		deviceButton(R.id.btnArchive);
		NewEventListActivity list = host.top(NewEventListActivity.class);
		await(() -> !shown(list, R.id.layout_loading));
		assertEquals(list.getString(R.string.text_archive), ((TextView) list.findViewById(R.id.bar_text)).getText().toString());
		// The archive list offers no choice of source.
		assertFalse(shown(list, R.id.layout_search_type));
		// 56 records plus the 2-day-old one; all are listed, equal times included.
		assertEquals(57, rows(list));

		// With the network gone (the proxy's port closed), an event opened shows the cloud error and its delete fails.
		System.setProperty("https.proxyPort", "1");
		clickRow(list, 0);
		NewCloudPlaybackActivity player = host.top(NewCloudPlaybackActivity.class);
		// The error layout shows that the event failed to load.
		await(() -> shown(player, R.id.layout_error));
		click(player, R.id.btn_delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		TextView tips = (TextView) player.findViewById(R.id.tv_tips);
		// The delete's failure shows as the tips_delete_failed text.
		await(() -> tips.getText().toString().equals(player.getString(R.string.tips_delete_failed)));
	}

	/** The day's cell of the calendar, turning back a month when it is not shown. */
	private static View dayCell(ViewGroup calendar, int day) {
		// Two passes: first the month shown, then the previous month after the calendar's first
		// child's first child is clicked.
		for (int turn = 0; turn < 2; turn++) {
			// The third child holds the week rows, seven cells each.
			ViewGroup weeks = (ViewGroup) calendar.getChildAt(2);
			for (int w = 0; w < weeks.getChildCount(); w++) {
				ViewGroup week = (ViewGroup) weeks.getChildAt(w);
				for (int d = 0; d < 7; d++) {
					TextView cell = (TextView) week.getChildAt(d);
					// Days of neighbouring months repeat numbers; only a cell with a click
					// listener counts as a marked day.
					if (cell.getText().toString().equals(String.valueOf(day)) && cell.hasOnClickListeners()) {
						return cell;
					}
				}
			}
			((ViewGroup) calendar.getChildAt(0)).getChildAt(0).performClick();
		}
		throw new AssertionError("day " + day + " not marked");
	}

	@Test
	public void cloudTimelineFromRecordingsAndTagsMovedByADatePicked() throws Exception {
		long older = now - 2 * DAY;
		long recent = now - 120 * MINUTE;
		// A FULLTIME plan from 3 days back, with two recordings 30 and 60 minutes long; of the two
		// tags, the one 300 minutes ago falls between the recordings.
		CloudGateway.addPlan(UID, "FULLTIME").put("start_time", now - 3 * DAY);
		CloudGateway.add("fulltimes", recording(older).put("end_time", older + 30 * MINUTE));
		CloudGateway.add("fulltimes", recording(recent).put("end_time", recent + 60 * MINUTE));
		CloudGateway.add("fulltimetags", recording(older + 5 * MINUTE).put("duration", 60));
		CloudGateway.add("fulltimetags", recording(now - 300 * MINUTE).put("duration", 60));
		final List<DataSource> played = Collections.synchronizedList(new ArrayList<DataSource>());
		final String media = "https://media-playback.example:8080/media/" + UID + "/";
		// Records every data source the media player is given and reports each as 30 s long.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(30000, 0);
		});

		deviceButton(R.id.btnCloudTimeline);
		await(() -> host.top() instanceof LiveViewPlaybackActivity);
		LiveViewPlaybackActivity activity = host.top(LiveViewPlaybackActivity.class);
		Timeline timeline = (Timeline) activity.findViewById(R.id.timeline);
		// Live first; then the recordings and the tags that fall inside one of them.
		await(() -> played.contains(DataSource.toDataSource(media + "live.m3u8")));
		// On the picture's surface it plays: the loading view goes.
		await(() -> !shown(activity, R.id.layout_loading));
		// motionBlocks is private, so it is read by reflection; its values map each tag's start to
		// its end in ms.
		Field motion = Timeline.class.getDeclaredField("motionBlocks");
		motion.setAccessible(true);
		Map<?, ?> tags = (Map<?, ?>) motion.get(timeline);
		await(() -> !tags.isEmpty());
		// A duration of 60 gives a one-minute span: the tag at older + 5 min ends at older + 6
		// min.
		assertEquals("[{" + (older + 5 * MINUTE) + "=" + (older + 6 * MINUTE) + "}]", tags.values().toString());

		// 240 minutes ago lies between the recordings, so no record is there.
		timeline.setTimeWithListener(now - 240 * MINUTE, true);
		await(() -> shown(activity, R.id.layout_no_record));
		timeline.setTimeWithListener(recent + 10 * MINUTE, true);
		// A point 10 minutes into the recent recording plays from that time.
		await(() -> played.contains(DataSource.toDataSource(media + (recent + 10 * MINUTE) + "-30.m3u8")));
		assertFalse(shown(activity, R.id.layout_no_record));

		click(activity, R.id.btn_serach);
		SearchDateActivity search = host.top(SearchDateActivity.class);
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(older);
		// The older recording's day of the month, found in the calendar, turning back a month if
		// needed.
		dayCell((ViewGroup) search.findViewById(R.id.calendarView), day.get(Calendar.DAY_OF_MONTH)).performClick();
		click(search, R.id.btnCheck);

		// The timeline's pointer goes to the day's first recording, which plays.
		assertTrue(host.top() == activity);
		// The pointer lands exactly on the older recording's start.
		assertEquals(older, timeline.getTime());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(older)),
				((TextView) activity.findViewById(R.id.tv_playback_time)).getText().toString());
		await(() -> played.contains(DataSource.toDataSource(media + older + "-30.m3u8")));
	}

	/** The texts a view draws, by where they start. */
	private static TreeMap<Float, String> texts(View view) {
		final TreeMap<Float, String> drawn = new TreeMap<>();
		// The Canvas subclass records each drawText call keyed by its x, and a later text at an
		// equal x replaces the earlier one; other drawing goes to the 480 by 100 bitmap.
		view.draw(new Canvas(Bitmap.createBitmap(480, 100, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.put(x, text);
			}
		});
		return drawn;
	}

	/** Each time label of the timeline stands where the scale has its time: the middle has getTime(). */
	private static void assertLabelsOnTheirTimes(Timeline timeline) {
		Resources res = timeline.getResources();
		// Each scale space stands for 5 minutes, so ms per pixel is 300000 divided by the space in
		// pixels.
		double millisPerPixel = 5 * MINUTE / res.getDimension(R.dimen.timeline_scale_space);
		Calendar at = Calendar.getInstance();
		for (Map.Entry<Float, String> label : texts(timeline).entrySet()) {
			// The label's x minus the text offset is where its time mark is.
			float x = label.getKey() - res.getDimension(R.dimen.timeline_time_offset);
			// The view's centre shows getTime(), so a mark dx pixels from it stands for getTime()
			// plus dx times millisPerPixel.
			at.setTimeInMillis(timeline.getTime() + Math.round((x - timeline.getWidth() / 2) * millisPerPixel));
			String[] shown = label.getValue().split(":");
			// Difference in minutes of the day, kept non-negative by adding 1440: 23:59 shown
			// against a computed 00:00 gives (0 - 1439 + 1440) % 1440 = 1.
			int off = (at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE) - Integer.parseInt(shown[0]) * 60 - Integer.parseInt(shown[1]) + 1440) % 1440;
			// Up to 2 minutes either way, across midnight too, is allowed for rounding.
			assertTrue(label.getValue() + " at " + at.getTime(), off <= 2 || off >= 1438);
		}
	}

	@Test
	public void timelineLabelsStayOnTheirTimesAsItMoves() {
		// Built on the device list's context with a null attribute set.
		Timeline timeline = new Timeline(devices, null);
		layOut(timeline);
		// Ten days either side of now, so moves of a few hours stay inside the range.
		timeline.setStart(now - 10 * DAY);
		timeline.setEnd(now + 10 * DAY);
		// Past a whole cycle of the scale at once, then an hour of minute ticks.
		timeline.setTime(timeline.getTime() + 240 * MINUTE, false);
		assertLabelsOnTheirTimes(timeline);
		for (int i = 0; i < 60; i++)
			timeline.setTime(timeline.getTime() + MINUTE, false);
		assertLabelsOnTheirTimes(timeline);
	}

	private static long midnight(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// clear zeroes the time fields, so the result is local midnight in the default zone.
		c.clear();
		c.set(year, month, day);
		return c.getTimeInMillis();
	}

	private List<String> days(TimelinePicker picker) {
		// 500 ms of the host's clock lets the picker settle before its drawn day numbers are read.
		host.advance(500);
		return new ArrayList<>(texts(picker).values());
	}

	@Test
	public void datePickerCountsCalendarDaysOverClockChanges() {
		TimeZone zone = TimeZone.getDefault();
		// New York has both clock changes in 2024; the default zone is restored in finally.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			TimelinePicker picker = new TimelinePicker(devices, null);
			layOut(picker);
			picker.setStartTime(midnight(2024, Calendar.MARCH, 1));
			picker.setEndTime(midnight(2024, Calendar.DECEMBER, 31));
			// Around 10 March, 23 hours long, and 3 November, 25 hours long.
			picker.setCurrentTime(midnight(2024, Calendar.MARCH, 11));
			// Seven days with 11 March in the middle and three on each side, although 10 March
			// lasts 23 hours.
			assertEquals(Arrays.asList("8", "9", "10", "11", "12", "13", "14"), days(picker));
			picker.setCurrentTime(midnight(2024, Calendar.NOVEMBER, 3));
			// 3 November sits in the middle, with 31 October at the left.
			assertEquals(Arrays.asList("31", "1", "2", "3", "4", "5", "6"), days(picker));
			// The timeline moves on into 4 November.
			picker.setCurrentTimeWithEffect(midnight(2024, Calendar.NOVEMBER, 4) + 12 * 60 * MINUTE, false);
			assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7"), days(picker));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
