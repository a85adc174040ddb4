/*
 * Replies from the camera are copied into a Message and handled by the handler on the UI thread,
 * and frames are posted with runOnUiThread, so views change only on that thread. playbackChannel
 * is the state these paths share: it picks which frames are drawn and tells stopPlayback whether
 * there is anything to close. The paused and ended flags pick the button label and decide whether
 * a STOP is sent. onCreate has to find the camera in MultiViewActivity.CameraList and register as
 * its listener before it sends the start request, because the reply that names the channel arrives
 * through that listener.
 */
package com.tutk.P2PCam264.vtech.event;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.tutk.Cams.Vtech.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.object.MyCamera;
import com.tutk.P2PCam264.vtech.MultiViewActivity;

/**
 * Plays one SD-card event of a camera, as NewEventListActivity hands it over: the camera is asked
 * to play the event (its STimeDay in "event_time2"), answers with the channel it plays on, and
 * that channel is started and shown. Pause toggles pause and resume; stop, or leaving the screen,
 * ends the playback. When the clip is over the camera says so and its channel is closed.
 */
public class PlaybackActivity extends SherlockActivity implements View.OnClickListener, IRegisterIOTCListener
{
	private MyCamera camera;
	private String devUid;
	private String viewAcc;
	private String viewPwd;
	/**
	 * The camera's channel the event was recorded on. It goes into every play control and is not
	 * the channel the clip is played back on.
	 */
	private int cameraChannel;
	/**
	 * The raw event time from "event_time2". It is passed unchanged in each play control so that
	 * the camera knows which event is meant.
	 */
	private byte[] eventTime;
	/** The channel the camera plays the event on; -1 until it has answered. */
	private int playbackChannel = -1;
	/**
	 * Flipped on each press of pause. The same PAUSE command is sent either way, so this flag only
	 * chooses the button's label.
	 */
	private boolean paused = false;
	/**
	 * Set once the camera reports the end of the clip, so that stopPlayback sends no STOP after
	 * that.
	 */
	private boolean ended = false;

	private ImageView monitor;
	private TextView statusText;
	private Button pauseButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keeps the screen on for as long as this screen plays.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Bundle bundle = getIntent().getExtras();
		devUid = bundle.getString("dev_uid");
		cameraChannel = bundle.getInt("camera_channel");
		viewAcc = bundle.getString("view_acc");
		viewPwd = bundle.getString("view_pwd");
		eventTime = bundle.getByteArray("event_time2");

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.titlebar);
		((TextView) findViewById(R.id.bar_text)).setText(bundle.getString("dev_nickname"));

		setContentView(R.layout.playback_activity);
		monitor = (ImageView) findViewById(R.id.playback_monitor);
		statusText = (TextView) findViewById(R.id.playback_status);
		((TextView) findViewById(R.id.playback_time)).setText(
				NewEventListActivity.getEventDateTime(bundle.getLong("event_time")));
		pauseButton = (Button) findViewById(R.id.playback_pause);
		pauseButton.setOnClickListener(this);
		// The handler enables it once a START reply has opened a channel.
		pauseButton.setEnabled(false);
		findViewById(R.id.playback_stop).setOnClickListener(this);

		// Matches the UID without regard to case, and the first match wins.
		for (MyCamera tmpCamera : MultiViewActivity.CameraList) {
			if (devUid.equalsIgnoreCase(tmpCamera.getUID())) {
				camera = tmpCamera;
				break;
			}
		}
		// Without a matching camera, no listener is registered and nothing is sent. The null check
		// in onDestroy covers this case.
		if (camera == null) {
			statusText.setText(R.string.tips_play_record_failed);
			return;
		}
		// Registered before the start request so that the reply can reach this screen.
		camera.registerIOTCListener(this);
		sendPlayControl(AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (camera != null) {
			// Unregistering before stopPlayback stops later replies and frames from reaching this
			// screen while the channel is closed.
			camera.unregisterIOTCListener(this);
			stopPlayback();
		}
	}

	/**
	 * Every play control goes out on the default AV channel with the recorded channel, the
	 * command, a 0 and the event time. The camera answers with RECORD_PLAYCONTROL_RESP, which
	 * reaches receiveIOCtrlData.
	 */
	private void sendPlayControl(int command)
	{
		camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL,
				AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(cameraChannel, command, 0, eventTime));
	}

	/** Tells the camera to stop (unless the clip ended) and closes the playback channel. */
	private void stopPlayback()
	{
		// Returns early when no channel was opened or the channel is already closed, so a second
		// call does nothing. For example, onDestroy after PLAY_END has already closed the channel.
		if (playbackChannel < 0) {
			return;
		}
		if (!ended) {
			sendPlayControl(AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP);
		}
		// Showing is stopped before the channel itself. Setting the channel back to -1 also stops
		// receiveFrameData from drawing any more frames of it.
		camera.stopShow(playbackChannel);
		camera.stop(playbackChannel);
		playbackChannel = -1;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.playback_pause:
			paused = !paused;
			sendPlayControl(AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_PAUSE);
			pauseButton.setText(paused ? R.string.events_resume : R.string.events_pause);
			break;
		case R.id.playback_stop:
			// finish leads to onDestroy, which sends STOP and closes the channel.
			finish();
			break;
		}
	}

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Reads each reply as bytes 0 to 3 for the command it answers and bytes 4 to 7 for a
			// result, both as little-endian ints. Data shorter than 8 bytes is dropped.
			byte[] data = msg.getData().getByteArray("data");
			if (data == null || data.length < 8) {
				return;
			}
			int command = Packet.byteArrayToInt_Little(data, 0);
			int result = Packet.byteArrayToInt_Little(data, 4);
			switch (command) {
			case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START:
				// A negative result means the start failed. No channel is opened and the pause
				// button stays disabled.
				if (result < 0) {
					statusText.setText(R.string.tips_play_record_failed);
					Toast.makeText(PlaybackActivity.this, R.string.tips_play_record_failed, Toast.LENGTH_SHORT).show();
					break;
				}
				// Ignores a repeated START reply while a channel is already open. It also ignores
				// one that arrives after stop was pressed, when onDestroy may already have run and
				// would not close a newly opened channel.
				if (playbackChannel >= 0 || isFinishing()) {
					break;
				}
				// On success the result is the channel number. For example, a result of 2 starts
				// and shows channel 2 with the view account, and from then on only frames with
				// avChannel 2 are drawn.
				playbackChannel = result;
				camera.start(playbackChannel, viewAcc, viewPwd);
				camera.startShow(playbackChannel, true, true);
				statusText.setText("");
				pauseButton.setEnabled(true);
				break;
			case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_END:
				// Set before stopPlayback so that no STOP follows the camera's own end of the
				// clip.
				ended = true;
				stopPlayback();
				pauseButton.setEnabled(false);
				statusText.setText(R.string.events_playback_ended);
				break;
			}
		}
	};

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int ioCtrlType, byte[] data)
	{
		// Only play-control replies from this screen's camera are passed on. Their data goes in a
		// Bundle to the handler, which was created on the UI thread.
		if (this.camera == camera && ioCtrlType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP) {
			Bundle bd = new Bundle();
			bd.putByteArray("data", data);
			Message msg = handler.obtainMessage();
			msg.setData(bd);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveFrameData(final Camera camera, final int avChannel, final Bitmap bitmap)
	{
		// Before the START reply, playbackChannel is -1, so no frame matches it.
		if (this.camera == camera && avChannel == playbackChannel) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					monitor.setImageBitmap(bitmap);
				}
			});
		}
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {}
	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long timestamp, int frameRate, int onlineCount, int frameCount, int incompleteFrameCount) {}
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {}
	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {}
}
