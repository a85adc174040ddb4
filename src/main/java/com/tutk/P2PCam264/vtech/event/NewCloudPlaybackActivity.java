/*
 * Plays one cloud-stored camera event clip and lets the user download or delete it. onCreate reads
 * the event and device from the intent extras and builds the view. A worker thread then fills the
 * two URL templates and asks the server for a stream address, which the VideoView loads. The
 * prepared, completion and error listeners then drive the play button, the seek bar and two
 * timers: the progress timer refreshes the position every 500 ms while playing, and the tips timer
 * hides a short message after one second. Download runs on its own thread through DownloadManager.
 * Delete first asks through the ok/cancel dialog, whose ok callback picks one of four archive
 * delete calls by mode and type.
 */
package com.tutk.P2PCam264.vtech.event;

import android.Manifest;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.SelvoVo.VS3Method;
import com.SelvoVo.eventrecording.EventRecording;
import com.SelvoVo.fulltimerecording.FullTimeRecording;
import com.actionbarsherlock.app.SherlockActivity;
import com.tutk.Cams.Vtech.R;
import com.tutk.P2PCam264.dialog.Custom_OkCancle_Dialog;
import com.tutk.P2PCam264.object.EventInfo;
import com.tutk.P2PCam264.utils.Util;
import com.tutk.P2PCam264.vtech.liveView.LiveViewActivity;
import com.tutk.general.MyApplication;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own buttons and as the dialog listener, so the delete
 * confirmation comes back to ok() or cancel() on this instance.
 */
public class NewCloudPlaybackActivity extends SherlockActivity implements
		View.OnClickListener, Custom_OkCancle_Dialog.OkCancelDialogListener {

	private String TAG = NewCloudPlaybackActivity.class.getSimpleName();

	/**
	 * Templates with two %s slots, uid then event time. loadStreamingUrl overwrites both fields
	 * with the filled-in addresses, and requestStreamingUrl later replaces playbackUrl again with
	 * the decoded stream address.
	 */
	private String playbackUrl = "https://playback.example:8080/index3.php?uid=%s&time=%s&length=15&mode=0&role=0",
			downloadUrl = "https://playback.example:8080/index3.php?uid=%s&time=%s&length=15&mode=1&role=1";

	private FrameLayout cloudLayout;

	/**
	 * loadingLayout covers the video until playback is really running. errorLayout appears on any
	 * playback or address failure. topBar and bottomBar are the bars that are toggled in
	 * landscape.
	 */
	private RelativeLayout loadingLayout, errorLayout, contentLayout, topBar, bottomBar;

	/**
	 * tipsText shows short result or error messages, which the tips timer hides again after one
	 * second.
	 */
	private TextView currentTimeText, endTimeText, cloudMsgText, tipsText;

	private SeekBar seekBar;

	private ImageButton downloadButton, playCtrlButton, deleteButton;

	private ImageView connectingImage, cloudAnimImage;

	private VideoView videoView;

	/**
	 * Each timer is paired with its task. The start methods cancel the old pair first, and the
	 * stop methods null both fields, so a later stop or start begins from a clean state.
	 */
	private Timer progressTimer, tipsTimer;

	private TimerTask progressTask, tipsTask;

	/**
	 * Tracks whether both bars are shown. It is reset to true whenever the layout is adjusted for
	 * an orientation.
	 */
	private boolean barsVisible = true;

	/**
	 * These select which archive delete call ok() sends; they have no other use here.
	 */
	private int mode, cloudType;

	private DownloadManager downloadManager;

	private EventInfo eventInfo;

	/**
	 * devUid fills the uid slot of both templates and is passed to the download; nickname becomes
	 * the screen title.
	 */
	private String devUid, nickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The action bar is hidden because the layout supplies its own top bar with a back button
		// and title.
		getActionBar().hide();

		// Extras are read without a null check, so the starting intent must carry a bundle.
		// Missing int or long keys read as 0 and missing string keys read as null.
		Bundle extras = getIntent().getExtras();
		int channel = extras.getInt("mChannel");
		int eventType = extras.getInt("EventType");
		long eventTime = extras.getLong("EventTime");
		int eventId = extras.getInt("EventID");
		String thumbnail = extras.getString("EventThumbnail");

		mode = extras.getInt("mode");
		devUid = extras.getString("dev_uid");
		nickname = extras.getString("nickname");
		cloudType = extras.getInt("mGetCloudType");

		// Later code reads EventTime, EventID, EventType and mChannel back from this object.
		eventInfo = new EventInfo(channel, eventType, eventTime, eventId,
				thumbnail);

		// The listener is set before any download can be started from the download button.
		downloadManager = new DownloadManager(this);
		downloadManager.setOnDownloadVideoListener(downloadListener);

		// initView must run before loadStreamingUrl, because the request's results touch the
		// VideoView and the error views that it looks up.
		initView();

		loadStreamingUrl();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The dialog listener is set through a static method, so it is set again on each resume to
		// make the delete dialog report to this instance.
		Custom_OkCancle_Dialog.SetDialogListener(this);
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// This callback fires only for configuration changes the activity handles itself. The
		// layout params are then adjusted in place instead of rebuilding the screen.
		updateLayoutForOrientation();
	}

	/**
	 * Sizes the content area for the current orientation and always shows both bars again, so the
	 * landscape tap toggle starts from the shown state.
	 */
	private void updateLayoutForOrientation() {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.contentLayout
				.getLayoutParams();
		// In portrait the content is 270dp tall and sits below the top bar. In landscape it fills
		// the screen and the bars float over it.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			layoutParams.height = Util.dp2Px(this, 270);
			// measure(0, 0) passes UNSPECIFIED specs, so the bar reports its natural height even
			// before any layout pass. That height becomes the content's top margin.
			this.topBar.measure(0, 0);
			layoutParams.topMargin = this.topBar.getMeasuredHeight();
			this.topBar.setBackgroundColor(getResources().getColor(R.color.line));
		} else {
			layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			layoutParams.topMargin = 0;
			this.topBar.setBackgroundColor(getResources().getColor(
					R.color.transparent_color));
			// The video is pinned to all four parent edges so it fills the full-screen content
			// area.
			RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			videoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			videoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			videoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			videoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			this.videoView.setLayoutParams(videoParams);
		}
		// The params are applied only after one of the two branches has edited them.
		this.contentLayout.setLayoutParams(layoutParams);
		this.topBar.setVisibility(View.VISIBLE);
		this.bottomBar.setVisibility(View.VISIBLE);
		this.barsVisible = true;
	}

	private void initView() {
		// The portrait layout is inflated for both orientations; any size difference comes only
		// from updateLayoutForOrientation at the end of this method.
		setContentView(R.layout.activity_new_cloud_playback_portrait);

		((ImageButton) findViewById(R.id.btn_back))
				.setOnClickListener(this);

		TextView titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText(this.nickname);

		TextView timeText = (TextView) findViewById(R.id.tv_time);
		// Uses the list screen's static formatter, so both screens show the event time as the same
		// text.
		timeText.setText(NewEventListActivity.getEventDateTime(eventInfo.EventTime));

		this.videoView = ((VideoView) findViewById(R.id.videoView));
		// The listeners are attached before requestStreamingUrl sets a path, so the prepared and
		// error callbacks are in place when the player starts preparing.
		this.videoView.setOnErrorListener(this.errorListener);
		this.videoView.setOnPreparedListener(this.preparedListener);
		this.videoView.setOnCompletionListener(this.completionListener);

		this.contentLayout = ((RelativeLayout) findViewById(R.id.layout_content));
		this.contentLayout.setOnClickListener(this);

		this.topBar = ((RelativeLayout) findViewById(R.id.layout_top_bar));
		this.topBar.setVisibility(View.VISIBLE);
		this.bottomBar = ((RelativeLayout) findViewById(R.id.layout_bottom_bar));
		this.bottomBar.setVisibility(View.VISIBLE);

		this.loadingLayout = ((RelativeLayout) findViewById(R.id.layout_loading));
		// The loading view shows from the start and is hidden only by hideLoadingWhenPlaying.
		this.loadingLayout.setVisibility(View.VISIBLE);

		this.connectingImage = ((ImageView) findViewById(R.id.image_connecting));
		((AnimationDrawable) this.connectingImage.getDrawable()).start();

		// The cloud overlay stays hidden until showCloudProgress makes it visible.
		this.cloudLayout = ((FrameLayout) findViewById(R.id.layout_cloud));
		this.cloudAnimImage = ((ImageView) findViewById(R.id.image_cloud_anim));
		this.cloudMsgText = ((TextView) findViewById(R.id.tv_cloud_msg));

		this.errorLayout = ((RelativeLayout) findViewById(R.id.layout_error));
		this.tipsText = ((TextView) findViewById(R.id.tv_tips));

		this.seekBar = ((SeekBar) findViewById(R.id.seekBar));
		this.seekBar.setOnSeekBarChangeListener(this.seekBarListener);
		this.currentTimeText = ((TextView) findViewById(R.id.tv_current_time));
		this.endTimeText = ((TextView) findViewById(R.id.tv_end_time));

		this.downloadButton = ((ImageButton) findViewById(R.id.btn_download));
		this.downloadButton.setOnClickListener(this);
		this.playCtrlButton = ((ImageButton) findViewById(R.id.btn_play_ctrl));
		this.playCtrlButton.setOnClickListener(this);
		this.deleteButton = ((ImageButton) findViewById(R.id.btn_delete));
		this.deleteButton.setOnClickListener(this);

		// Runs once here so the first layout matches the current orientation, since
		// onConfigurationChanged fires only on later changes.
		updateLayoutForOrientation();
	}

	/**
	 * Fills both templates and fetches the stream address off the main thread, because OkHttp's
	 * execute blocks. With uid ABC and time 1500 the playback address ends in
	 * uid=ABC&time=1500&length=15&mode=0&role=0.
	 */
	private void loadStreamingUrl() {
		this.playbackUrl = String.format(this.playbackUrl, this.devUid,
				this.eventInfo.EventTime);
		this.downloadUrl = String.format(downloadUrl, this.devUid,
				this.eventInfo.EventTime);

		new Thread() {
			public void run() {
				super.run();
				requestStreamingUrl(playbackUrl);
			}
		}.start();
	}

	protected void onDestroy() {
		super.onDestroy();

		// Both timers are cancelled first, so no queued task updates views after teardown.
		stopTipsTimer();
		stopProgressTimer();

		try {
			// Stopping happens only while the video is playing, and any exception from it is
			// printed and ignored.
			if (this.videoView != null && this.videoView.isPlaying()) {
				this.videoView.stopPlayback();
				this.videoView = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on a worker thread. It GETs the address with the bearer token, and on code 1 stores the
	 * URL-decoded m3u8_URL. The VideoView gets that address on the UI thread and prepares it,
	 * which leads to preparedListener.
	 */
	private void requestStreamingUrl(String url) {

		Log.i(TAG, "doStreamingURL: " + url);

		Call call = new OkHttpClient().newCall(buildRequest(url, "GET",
				null));
		try {
			// execute blocks until the reply arrives. The body is read as a string and parsed as
			// one JSON object, so a body that is not JSON lands in the JSONException branch.
			Response response = call.execute();
			JSONObject json = new JSONObject(response.body()
					.string());
			// Only code 1 starts playback. Any other code, or an I/O or JSON error, shows the
			// error view.
			if (json.getInt("code") == 1) {
				// URLDecoder.decode without a charset uses the platform default charset. From here
				// on, playbackUrl holds the stream address, not the request address.
				NewCloudPlaybackActivity.this.playbackUrl = URLDecoder.decode(json.getString("m3u8_URL"));
				runOnUiThread(new Runnable() {
					public void run() {
						NewCloudPlaybackActivity.this.videoView
								.setVideoPath(NewCloudPlaybackActivity.this.playbackUrl);
						NewCloudPlaybackActivity.this.videoView.requestFocus();
					}
				});
				// The return skips the shared failure path below.
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// No address came: the error shows as for a stream that fails to play.
		runOnUiThread(new Runnable() {
			public void run() {
				// A null player can be passed here because errorListener never reads its
				// arguments.
				NewCloudPlaybackActivity.this.errorListener.onError(null, 0, 0);
			}
		});
	}

	/**
	 * Builds the request with the given method and body, with a null body for GET. It adds the
	 * bearer token, read from MyApplication at call time, plus JSON Content-Type and Accept
	 * headers.
	 */
	private Request buildRequest(String url, String method, RequestBody requestBody) {
		Request.Builder requestBuild = new Request.Builder().method(method,
				requestBody);
		requestBuild.url(url);
		requestBuild.addHeader("authorization",
				"Bearer " + MyApplication.getToken());
		requestBuild.addHeader("Content-Type", "application/json");
		requestBuild.addHeader("Accept", "application/json");
		return requestBuild.build();
	}

	/**
	 * Shows the error view and an error tip; the tips timer hides the tip after one second, but
	 * the error view stays. Returning true marks the error as handled, so VideoView shows no error
	 * dialog of its own and the completion listener is not called.
	 */
	private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what,
				int extra) {
			NewCloudPlaybackActivity.this.errorLayout.setVisibility(View.VISIBLE);
			NewCloudPlaybackActivity.this.tipsText.setVisibility(View.VISIBLE);
			NewCloudPlaybackActivity.this.tipsText.setText(NewCloudPlaybackActivity.this.getResources().getString(R.string.text_cloud_error));
			NewCloudPlaybackActivity.this.startTipsTimer();
			return true;
		}
	};

	// Formats a position in milliseconds as mm:ss
	private String formatTime(int millis) {
		// Uses integer division: 75,500 ms gives 75 s, which is 1 minute and 15 seconds, so the
		// text is "01:15".
		return String.format("%02d:%02d",
				millis / 1000 / 60 % 60,
				millis / 1000 % 60);
	}

	/**
	 * Progress is in milliseconds because setMax gets the duration. Only user drags seek, since
	 * the progress timer's setProgress calls arrive with fromUser false.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (fromUser) {
				NewCloudPlaybackActivity.this.videoView.seekTo(progress);
				// Paused, nothing plays after the seek, so no loading view waits for it.
				if (NewCloudPlaybackActivity.this.videoView.isPlaying()) {
					NewCloudPlaybackActivity.this.loadingLayout.setVisibility(View.VISIBLE);
					NewCloudPlaybackActivity.this.hideLoadingWhenPlaying();
				}
			}
		}

		// Nothing is done when a touch starts or ends, because seeking already happens on every
		// progress change during the drag.
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	// Waits until the video is playing, then hides the loading view
	private void hideLoadingWhenPlaying() {
		// Each call starts its own polling thread. A seek during a wait starts another, and each
		// thread hides the loading view when it ends.
		new Thread() {
			public void run() {
				super.run();
				try {
					// This polls every 100 ms. The loop ends when playback starts, the screen is
					// destroyed or isPlaying throws, and the loading view is hidden in each case.
					while (!NewCloudPlaybackActivity.this.isDestroyed()
							&& !NewCloudPlaybackActivity.this.videoView.isPlaying()) {
						try {
							// An interrupt is printed and the loop simply polls again.
							Thread.sleep(100L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				// The view change is posted to the UI thread because this code runs on the worker
				// thread.
				NewCloudPlaybackActivity.this
						.runOnUiThread(new Runnable() {
							public void run() {
								NewCloudPlaybackActivity.this.loadingLayout
										.setVisibility(View.GONE);
							}
						});
			}
		}.start();
	}

	/**
	 * Runs once the stream is ready. It starts playback, shows the pause icon, and sets the end
	 * time and seek range from the duration. It then starts the 500 ms updates and waits for real
	 * playback before hiding the loading view. A 15,000 ms clip gives "00:15" and a seek bar max
	 * of 15000.
	 */
	private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			NewCloudPlaybackActivity.this.videoView.start();
			NewCloudPlaybackActivity.this.playCtrlButton
					.setImageResource(R.drawable.playback_btn_pause);
			NewCloudPlaybackActivity.this.endTimeText.setText(NewCloudPlaybackActivity.this
					.formatTime(mp.getDuration()));
			NewCloudPlaybackActivity.this.seekBar
					.setMax(NewCloudPlaybackActivity.this.videoView.getDuration());
			NewCloudPlaybackActivity.this.startProgressTimer();
			NewCloudPlaybackActivity.this.hideLoadingWhenPlaying();
		}
	};

	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			// Forces the bar and time to the full duration, since the last 500 ms tick may have
			// fired before the end. It then shows the play icon and stops the timer.
			NewCloudPlaybackActivity.this.seekBar
					.setProgress(NewCloudPlaybackActivity.this.videoView.getDuration());
			NewCloudPlaybackActivity.this.currentTimeText.setText(NewCloudPlaybackActivity.this
					.formatTime(NewCloudPlaybackActivity.this.videoView.getDuration()));
			NewCloudPlaybackActivity.this.playCtrlButton
					.setImageResource(R.drawable.playback_btn_play);
			NewCloudPlaybackActivity.this.stopProgressTimer();
		}
	};

	// Hides the tips text after one second
	private void startTipsTimer() {
		// A pending hide is cancelled first, so a new tip gets its full second on screen.
		stopTipsTimer();
		this.tipsTimer = new Timer();
		this.tipsTask = new TimerTask() {
					public void run() {
						// The TimerTask runs on the timer's own thread, so the view change is
						// posted to the UI thread.
						NewCloudPlaybackActivity.this
								.runOnUiThread(new Runnable() {
									public void run() {
										NewCloudPlaybackActivity.this.tipsText
												.setVisibility(View.GONE);
										NewCloudPlaybackActivity.this.tipsText
												.startAnimation(AnimationUtils
														.loadAnimation(
																NewCloudPlaybackActivity.this,
																R.anim.fade_out));
									}
								});
					}
				};
		// A one-shot schedule; the tip is hidden once and the task does not repeat.
		this.tipsTimer.schedule(this.tipsTask, 1000L);
	}

	/**
	 * Does nothing for fields that are already null, so onDestroy and startTipsTimer can call it
	 * with nothing pending.
	 */
	private void stopTipsTimer() {
		if (this.tipsTask != null) {
			this.tipsTask.cancel();
			this.tipsTask = null;
		}
		if (this.tipsTimer != null) {
			this.tipsTimer.cancel();
			this.tipsTimer = null;
		}
	}

	// Updates the seek bar and current time every 500 ms
	private void startProgressTimer() {
		// Cancels any running timer first, so pressing play several times still leaves one timer
		// updating the bar.
		stopProgressTimer();
		this.progressTimer = new Timer();
		this.progressTask = new TimerTask() {
					public void run() {
						NewCloudPlaybackActivity.this
								.runOnUiThread(new Runnable() {
									public void run() {
										int position = NewCloudPlaybackActivity.this.videoView
												.getCurrentPosition();

										NewCloudPlaybackActivity.this.seekBar
												.setProgress(position);
										NewCloudPlaybackActivity.this.currentTimeText
												.setText(NewCloudPlaybackActivity.this
														.formatTime(NewCloudPlaybackActivity.this.videoView
																.getCurrentPosition()));
									}
								});
					}
				};
		// The first tick runs at once, with no delay, and then every 500 ms until stopped.
		this.progressTimer.schedule(progressTask, 0L, 500L);
	}

	/**
	 * Nulls both fields after cancelling, so startProgressTimer and onDestroy find nothing left to
	 * cancel.
	 */
	private void stopProgressTimer() {
		if (this.progressTask != null) {
			this.progressTask.cancel();
			this.progressTask = null;
		}
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}

	}

	/**
	 * Shows the overlay with its frame animation and a message; downloads pass an empty message.
	 * The overlay stays until hideCloudProgress is called from a download or delete result.
	 */
	private void showCloudProgress(String message) {

		this.cloudLayout.setVisibility(View.VISIBLE);
		this.cloudMsgText.setText(message);
		((AnimationDrawable) this.cloudAnimImage.getDrawable()).start();
	}

	private void hideCloudProgress() {
		((AnimationDrawable) this.cloudAnimImage.getDrawable()).stop();
		this.cloudLayout.setVisibility(View.GONE);
	}

	/**
	 * Both callbacks post to the UI thread, since downloadVideo runs on the worker thread started
	 * in onClick. Each one hides the overlay and shows a one-second tip with the outcome.
	 */
	private DownloadManager.OnDownloadVideoListener downloadListener = new DownloadManager.OnDownloadVideoListener() {
		public void onSuccess() {
			NewCloudPlaybackActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					NewCloudPlaybackActivity.this.hideCloudProgress();
					NewCloudPlaybackActivity.this.tipsText.setVisibility(View.VISIBLE);
					NewCloudPlaybackActivity.this.tipsText
							.setText(NewCloudPlaybackActivity.this.getResources()
									.getString(
											R.string.tips_cloud_download_success));
					NewCloudPlaybackActivity.this.startTipsTimer();
				}
			});
		}

		public void onFail() {
			NewCloudPlaybackActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					NewCloudPlaybackActivity.this.hideCloudProgress();
					NewCloudPlaybackActivity.this.tipsText.setVisibility(View.VISIBLE);
					NewCloudPlaybackActivity.this.tipsText
							.setText(NewCloudPlaybackActivity.this.getResources()
									.getString(
											R.string.tips_cloud_download_failed));
					NewCloudPlaybackActivity.this.startTipsTimer();
				}
			});
		}
	};

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_download:
			// The download starts only when getPermission returns true for storage writes.
			// Otherwise this tap does nothing more.
			if (LiveViewActivity.getPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE, this
							.getString(R.string.tip_permission_video))) {

				showCloudProgress("");
				// downloadUrl was already filled in by loadStreamingUrl during onCreate, so the
				// download always uses the formatted address.
				new Thread() {
					public void run() {
						super.run();
						downloadManager.downloadVideo(downloadUrl, devUid, eventInfo.EventTime, eventInfo.mChannel);
					}
				}.start();
			}
			break;
		// If isPlaying, pause or start throws IllegalStateException, the click is only printed and
		// nothing else changes.
		case R.id.btn_play_ctrl:
			try {
				if (this.videoView.isPlaying()) {
					this.videoView.pause();
					this.playCtrlButton.setImageResource(R.drawable.playback_btn_play);
					stopProgressTimer();
				} else {
					this.videoView.start();
					this.playCtrlButton.setImageResource(R.drawable.playback_btn_pause);
					startProgressTimer();
				}
				break;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				break;
			}
		// The dialog only asks for confirmation; the delete itself happens in ok(), which is
		// reached through the listener set in onResume.
		case R.id.btn_delete:
			Custom_OkCancle_Dialog dialog = new Custom_OkCancle_Dialog(
					this, getText(R.string.tips_deleting_ask).toString());
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setWindowAnimations(
					R.style.setting_dailog_animstyle);
			dialog.show();
			break;
		case R.id.layout_content:
			// In portrait the break returns early, so barsVisible stays unchanged and both bars
			// stay shown.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				break;
			} else if (this.barsVisible) {
				this.topBar.setVisibility(View.GONE);
				this.topBar.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.topbar_slide_hide));
				this.bottomBar.setVisibility(View.GONE);
				this.bottomBar.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.bottombar_slide_hide));
			} else {
				this.topBar.setVisibility(View.VISIBLE);
				this.topBar.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.topbar_slide_show));
				this.bottomBar.setVisibility(View.VISIBLE);
				this.bottomBar.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.bottombar_slide_show));
			}
			// The flag is flipped after the animations start, so the next tap does the opposite.
			this.barsVisible = !this.barsVisible;
			break;
		}
	}

	@Override
	public void ok() {
		// Playback and the progress timer stop before the delete, so nothing updates the screen
		// while the request runs.
		this.videoView.stopPlayback();
		this.playCtrlButton.setImageResource(R.drawable.playback_btn_play);
		stopProgressTimer();
		showCloudProgress(getResources().getString(R.string.tips_deleting));

		Log.i(TAG, "btn_delete : mEventInfo.EventID = " + this.eventInfo.EventID
				+ " mEventInfo.EventType = " + this.eventInfo.EventType);
		// Mode 2 picks the archive delete call by EventType: type 1 uses the event archive, and
		// any other type uses full-time tags. Mode 1 picks by cloudType: type 2 uses event
		// recordings, and any other type uses full-time tags. For mode 0 or any other value
		// nothing is sent, and the deleting progress stays on screen.
		if (this.mode == 2) {
			switch (this.eventInfo.EventType) {
			case 1:
				// The EventID is sent as a decimal string together with the current token.
				VS3Method.deleteEventArchivedRecording(MyApplication.getToken(),
						String.valueOf(this.eventInfo.EventID),
						new EventRecording.OnRecordingResp() {
							public void OnRecording(
									EventRecording.Recording recording,
									final int code) {
								Log.i(
										NewCloudPlaybackActivity.this.TAG,
										"deleteEventArchivedRecording OnRecording: "
												+ code);
								// A reply with a body whose code is not 1 is a failed delete.
								if (code != 1) {
									// Sending the failure through OnFail reuses its handling of
									// code 204 and of errors.
									OnFail(null, code);
									return;
								}
								NewCloudPlaybackActivity.this
										.runOnUiThread(new Runnable() {
											public void run() {
												// RESULT_OK is returned to the caller before the
												// activity closes.
												NewCloudPlaybackActivity.this
														.setResult(RESULT_OK);
												NewCloudPlaybackActivity.this
														.finish();
											}
										});
							}

							public void OnFail(String msg,
									final int code) {
								Log.i(NewCloudPlaybackActivity.this.TAG,
										"deleteEventArchivedRecording OnFail: "
												+ code + " error:"
												+ msg);
								NewCloudPlaybackActivity.this
										.runOnUiThread(new Runnable() {
											public void run() {
												// Code 204 counts as success, the same as code 1:
												// the result is set to OK and the screen closes.
												if (code == 204) {
													NewCloudPlaybackActivity.this
															.setResult(RESULT_OK);
													NewCloudPlaybackActivity.this
															.finish();
												} else {

													// For other codes the overlay closes and a failed
													// tip shows for one second; playback stays stopped.
													NewCloudPlaybackActivity.this
															.hideCloudProgress();
													NewCloudPlaybackActivity.this.tipsText
															.setVisibility(View.VISIBLE);
													NewCloudPlaybackActivity.this.tipsText
															.setText(NewCloudPlaybackActivity.this
																	.getResources()
																	.getString(
																			R.string.tips_delete_failed));
													NewCloudPlaybackActivity.this
															.startTipsTimer();

												}
											}
										});
							}
						});
				break;

			default:
				// Every EventType other than 1 deletes through the archived full-time tags call.
				VS3Method.deleteArchivsFullTimeTags(MyApplication.getToken(),
						String.valueOf(this.eventInfo.EventID),
						new FullTimeRecording.OnFullTimeResp() {
							public void OnFullTime(
									FullTimeRecording.FullTime fullTime,
									final int code) {
								Log.i(
										NewCloudPlaybackActivity.this.TAG,
										"deleteArchivsFullTimeTags OnFullTime: "
												+ code);
								// A reply with a body whose code is not 1 is a failed delete.
								if (code != 1) {
									OnFail(null, code);
									return;
								}
								NewCloudPlaybackActivity.this
										.runOnUiThread(new Runnable() {
											public void run() {
												NewCloudPlaybackActivity.this
														.setResult(RESULT_OK);
												NewCloudPlaybackActivity.this
														.finish();
											}
										});
							}

							public void OnFail(String msg,
									final int code) {
								Log.i(NewCloudPlaybackActivity.this.TAG,
										"deleteArchivsFullTimeTags OnFail: "
												+ code + " error:"
												+ msg);
								NewCloudPlaybackActivity.this
										.runOnUiThread(new Runnable() {
											public void run() {
												if (code == 204) {
													NewCloudPlaybackActivity.this
															.setResult(RESULT_OK);
													NewCloudPlaybackActivity.this
															.finish();
												} else {

													// Here, codes other than 204 only close the overlay,
													// and no tip is shown.
													NewCloudPlaybackActivity.this
															.hideCloudProgress();
												}
											}
										});
							}
						});
				break;
			}
		} else if (this.mode == 1) {
			switch (this.cloudType) {
			case 2:
				// Only cloudType 2 uses the event recording delete; every other value falls to the
				// full-time tags call below.
				VS3Method.deleteEventRecording(MyApplication.getToken(),
						String.valueOf(this.eventInfo.EventID),
						new EventRecording.OnRecordingResp() {
							public void OnRecording(
									EventRecording.Recording recording,
									final int code) {
								Log.i(
										NewCloudPlaybackActivity.this.TAG,
										"deleteEventRecording OnRecording: "
												+ code);
								// A reply with a body whose code is not 1 is a failed delete.
								if (code != 1) {
									OnFail(null, code);
									return;
								}
								NewCloudPlaybackActivity.this
										.runOnUiThread(new Runnable() {
											public void run() {
												NewCloudPlaybackActivity.this
														.setResult(RESULT_OK);
												NewCloudPlaybackActivity.this
														.finish();
											}
										});
							}

							public void OnFail(String msg,
									final int code) {
								Log.i(NewCloudPlaybackActivity.this.TAG,
										"deleteEventRecording OnFail: "
												+ code + " error:"
												+ msg);
								NewCloudPlaybackActivity.this
										.runOnUiThread(new Runnable() {
											public void run() {
												if (code == 204) {
													NewCloudPlaybackActivity.this
															.setResult(RESULT_OK);
													NewCloudPlaybackActivity.this
															.finish();
												} else {

													// As in the full-time branch above, codes other than
													// 204 only close the overlay.
													NewCloudPlaybackActivity.this
															.hideCloudProgress();
												}
											}
										});
							}
						});
				break;

			default:
				// Same flow as the other three calls: code 1 or 204 closes the screen with
				// RESULT_OK.
				VS3Method.deleteFullTimeTags(MyApplication.getToken(),
						String.valueOf(this.eventInfo.EventID),
						new FullTimeRecording.OnFullTimeResp() {
							public void OnFullTime(
									FullTimeRecording.FullTime fullTime,
									final int code) {
								Log.i(
										NewCloudPlaybackActivity.this.TAG,
										"deleteFullTimeTags OnFullTime: "
												+ code);
								// A reply with a body whose code is not 1 is a failed delete.
								if (code != 1) {
									OnFail(null, code);
									return;
								}
								NewCloudPlaybackActivity.this
										.runOnUiThread(new Runnable() {
											public void run() {
												NewCloudPlaybackActivity.this
														.setResult(RESULT_OK);
												NewCloudPlaybackActivity.this
														.finish();
											}
										});
							}

							public void OnFail(String msg,
									final int code) {
								Log.i(NewCloudPlaybackActivity.this.TAG,
										"deleteFullTimeTags OnFail: "
												+ code + " error:"
												+ msg);
								NewCloudPlaybackActivity.this
										.runOnUiThread(new Runnable() {
											public void run() {
												if (code == 204) {
													NewCloudPlaybackActivity.this
															.setResult(RESULT_OK);
													NewCloudPlaybackActivity.this
															.finish();
												} else {

													// Codes other than 204 close the overlay and leave
													// the screen open, with playback stopped.
													NewCloudPlaybackActivity.this
															.hideCloudProgress();
												}
											}
										});
							}
						});
				break;
			}
		} else if (this.mode == 0) {
		}
	}

	/**
	 * Cancelling the dialog changes nothing, because ok() was not called and playback keeps its
	 * state.
	 */
	@Override
	public void cancel() {
	}
}
