/*
 * Plays one locally stored video clip, picked from a list of file paths passed in the launching
 * intent, with play/pause, seek, share and delete controls. onCreate reads the list and index and
 * then calls initViews, which wires the listeners and sets the clip path. Once the clip is
 * prepared, playback starts and progressUpdater polls every 100 ms to move the seek bar and time
 * text; when the clip completes, resetRunnable rewinds the display. The flags playing, stopped and
 * loading are shared by all of these callbacks. A clip that never starts playing is handed to an
 * external viewer and this screen closes; deleting a clip through the confirm dialog loads the
 * next one, or closes the screen when none are left.
 */
package com.tutk.P2PCam264.vtech.liveView;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.actionbarsherlock.app.SherlockActivity;
import com.tutk.Cams.Vtech.R;
import com.tutk.P2PCam264.dialog.Custom_OkCancle_Dialog;
import com.tutk.P2PCam264.dialog.Custom_OkCancle_Dialog.OkCancelDialogListener;
import com.tutk.P2PCam264.utils.FileShare;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalPlaybackActivity   extends SherlockActivity
								 implements OnClickListener,
								 			OnTouchListener, OkCancelDialogListener
{
	//################ Varible Declaration ################//
	private final String tag = LocalPlaybackActivity.class.getSimpleName();
	private VideoView videoView;
	private ImageButton playPauseButton;
	private ImageButton shareButton;
	private ImageButton removeButton;
	private TextView dateText;
	private TextView timeText;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private SeekBar seekBar;
	private RelativeLayout buttonBar;
	private RelativeLayout titleBar;
	private RelativeLayout rootLayout;
	private RelativeLayout progressLayout;
	private Handler handler = new Handler();
	private ImageView backgroundImage;
	private ImageButton centerButton;
	/**
	 * Starts true so that the first onPrepared starts playback on its own; progressUpdater also
	 * reads it to end its polling chain.
	 */
	private boolean playing = true;
	/**
	 * Set once a clip has ended or halted, so the next press of play seeks to 0 before starting.
	 */
	private boolean stopped = false;
	/**
	 * While true, taps on the video in landscape leave the bars as they are.
	 */
	private boolean controlsLocked = false;
	/**
	 * Whether the bars are showing in landscape; taps on the video flip it, and rotation reapplies
	 * it.
	 */
	private boolean barsVisible = true;
	/**
	 * True from setting a clip path until its position first moves past 0; while true the spinner
	 * shows and a playback error hands the file to an external player.
	 */
	private boolean loading = false;
	/**
	 * Kept apart from barsVisible; only the root layout's touch listener reads and flips it.
	 */
	private boolean barsShown = true;
	private List<String> videoPaths = new ArrayList<String>(1);;
	private String currentVideoPath;
	/**
	 * Index into videoPaths of the clip on screen; ok() removes the entry at this index.
	 */
	private int currentIndex;
	private int videoCount;
	//########################################################//

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// The extras must hold "videos", "position" and "size"; get throws if position is not a
		// valid index into the list.
		videoPaths = extras.getStringArrayList("videos");
		currentIndex = extras.getInt("position");
		videoCount = extras.getInt("size");
		currentVideoPath = videoPaths.get(currentIndex);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Custom_OkCancle_Dialog.SetDialogListener(this);
	}

	@Override
	protected void onPause() {
		// Ends polling while the activity is in the background. onResume does not post it again;
		// polling restarts when play is pressed or a clip is prepared.
		handler.removeCallbacks(progressUpdater);
		super.onPause();
	}

	/**
	 * Last polled playback position in milliseconds; resetRunnable sets it back to 0, and
	 * initViews seeks to it before the clip is prepared.
	 */
	private int currentPosition = 0;
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Portrait always shows both bars, while landscape follows barsVisible.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			final int initialHeight = videoView.getHeight();
			// Wait until the view has been re-laid out before centering it
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(videoView.getHeight() != initialHeight) {
						android.widget.LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)videoView.getLayoutParams();
						params.gravity = Gravity.CENTER;
						videoView.setLayoutParams(params);
					} else {
						handler.postDelayed(this, 300);
					}
				}
			}, 300);

			buttonBar.setVisibility(View.VISIBLE);
			titleBar.setVisibility(View.VISIBLE);
			// The centre button is visible exactly when playback is paused or stopped.
			if (!playing) {
				centerButton.setVisibility(View.VISIBLE);
				
			}else{
				centerButton.setVisibility(View.GONE);
			}
			backgroundImage.setBackgroundColor(getResources().getColor(R.color.item_white));
		} else {
			// In landscape the gravity is applied at once, without waiting for a new height.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)videoView.getLayoutParams();
			params.gravity = Gravity.CENTER;
			videoView.setLayoutParams(params);

			if (barsVisible) {
				buttonBar.setVisibility(View.VISIBLE);
				titleBar.setVisibility(View.VISIBLE);
				backgroundImage.setBackgroundColor(getResources().getColor(R.color.item_white));
			} else {
				buttonBar.setVisibility(View.INVISIBLE);
				titleBar.setVisibility(View.INVISIBLE);
				backgroundImage.setBackgroundColor(Color.BLACK);
			}
			if (!playing) {
				centerButton.setVisibility(View.VISIBLE);
				
			}else{
				centerButton.setVisibility(View.GONE);
			}
		}
	}

	private void initViews() {
		this.getActionBar().hide();
		setContentView(R.layout.local_playback);

		rootLayout = (RelativeLayout) this.findViewById(R.id.local_playback_layout);

		videoView = (VideoView) this.findViewById(R.id.videoView);
		seekBar = (SeekBar) this.findViewById(R.id.sbVideo);
		playPauseButton = (ImageButton) this.findViewById(R.id.btn_playpause);
		shareButton = (ImageButton) this.findViewById(R.id.btnShare);
		removeButton = (ImageButton) this.findViewById(R.id.btnRemove);
		dateText = (TextView) this.findViewById(R.id.tvDate);
		timeText = (TextView) this.findViewById(R.id.tvTime);
		currentTimeText = (TextView) this.findViewById(R.id.txt_current);
		totalTimeText = (TextView) this.findViewById(R.id.txt_total);
		buttonBar = (RelativeLayout) this.findViewById(R.id.button_bar);
		titleBar  = (RelativeLayout) this.findViewById(R.id.title_bar);
		progressLayout = (RelativeLayout) this.findViewById(R.id.layoutProgress);
		centerButton = (ImageButton) this.findViewById(R.id.btnCenter);
		backgroundImage = (ImageView) this.findViewById(R.id.imgBG);

		videoView.setOnTouchListener(this);
		videoView.setLongClickable(true);

		playPauseButton.setOnClickListener(this);
		centerButton.setOnClickListener(this);

		// Both branches centre the video; they differ only in how the bars' visibility is chosen.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)videoView.getLayoutParams();
			params.gravity = Gravity.CENTER;
			videoView.setLayoutParams(params);

			buttonBar.setVisibility(View.VISIBLE);
			titleBar.setVisibility(View.VISIBLE);
		} else {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)videoView.getLayoutParams();
			params.gravity = Gravity.CENTER;
			videoView.setLayoutParams(params);

			if (barsVisible) {
				buttonBar.setVisibility(View.VISIBLE);
				titleBar.setVisibility(View.VISIBLE);
			} else {
				buttonBar.setVisibility(View.INVISIBLE);
				titleBar.setVisibility(View.INVISIBLE);
			}
		}
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// progressUpdater's setProgress calls also arrive here with fromUser false, so
				// this guard limits seeking to user drags. Progress is in milliseconds because max
				// is set to the duration.
				if (fromUser) {
					videoView.seekTo(progress);
				}
			}
		});
		progressLayout.setVisibility(View.VISIBLE);
		loading = true;
		videoView.setVideoPath(currentVideoPath);

		// Returning true marks the error as handled. VideoView then shows no error dialog and does
		// not call the completion listener. A clip that fails before any of it has played goes to
		// the external player, as one that never gets going does.
		videoView.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer player, int what, int extra) {
				if (loading) {
					playWithExternalPlayer();
				}
				return true;
			}
		});
		// Sets the start point before the clip is prepared; at creation currentPosition is still
		// 0.
		videoView.seekTo(currentPosition);

		videoView.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				totalTimeText.setText(formatTime(videoView.getDuration()));
				// playing is still true on first load, so the clip starts by itself; when the user
				// has paused before preparation ends, only the duration and seek bar are set.
				if (playing) {
					videoView.start();
					playing = true;
					stopped = false;
					playPauseButton.setBackgroundResource(R.drawable.btn_pause);
				}	
				// Making the maximum equal to the duration in milliseconds lets seek bar progress
				// and player positions use the same units.
				seekBar.setMax(videoView.getDuration());
				startProgressUpdates();
			}
		});
		videoView.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				playing = false;
				// Pins the bar at the end first; 50 ms later resetRunnable rewinds the display to
				// 00:00.
				seekBar.setProgress(videoView.getDuration());
				handler.postDelayed(resetRunnable, 50);
			}
		});
		shareButton.setOnClickListener(new View.OnClickListener() {
			// Debounce flag: a second tap within 1000 ms still pauses playback but does not open
			// the share sheet again.
			boolean sharing = false;
			@Override
			public void onClick(View v) {
				videoView.pause();
				playPauseButton.setBackgroundResource(R.drawable.btn_play);
				centerButton.setVisibility(View.VISIBLE);
				playing = false;
				handler.removeCallbacks(progressUpdater);

				if(!sharing) {
					sharing = true;
					ArrayList<String> vidList = new ArrayList<String>();
					vidList.add(currentVideoPath);
					FileShare.sendFiles(LocalPlaybackActivity.this, "", "", "", vidList, "video/*", getText(R.string.txt_share_title).toString());
					
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							sharing = false;
						}
					}, 1000);
				}
			}
		});
		removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The answer comes back through ok() or cancel(), because onResume registered this
				// activity as the dialog's listener.
				Custom_OkCancle_Dialog dlgDeleteRecord = new Custom_OkCancle_Dialog(LocalPlaybackActivity.this,getText(R.string.dlgAreYouSureToDeleteThisRecord).toString());
				dlgDeleteRecord.setCanceledOnTouchOutside(false);
				dlgDeleteRecord.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
				dlgDeleteRecord.show();
			}
		});
		rootLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each touch flips barsShown and slides both bars in or out; the background is set
				// to white either way. Returning false leaves the event for other handlers.
				if (!barsShown) {
					rootLayout.setBackgroundResource(R.color.white);
					titleBar.startAnimation(AnimationUtils.loadAnimation(LocalPlaybackActivity.this, R.anim.topbar_slide_show));
					titleBar.setVisibility(View.VISIBLE);
					buttonBar.startAnimation(AnimationUtils.loadAnimation(LocalPlaybackActivity.this, R.anim.bottombar_slide_show));
					buttonBar.setVisibility(View.VISIBLE);
					barsShown = true;
				} else {
					rootLayout.setBackgroundResource(R.color.white);
					titleBar.startAnimation(AnimationUtils.loadAnimation(LocalPlaybackActivity.this, R.anim.topbar_slide_hide));
					titleBar.setVisibility(View.INVISIBLE);
					buttonBar.startAnimation(AnimationUtils.loadAnimation(LocalPlaybackActivity.this, R.anim.bottombar_slide_hide));
					buttonBar.setVisibility(View.INVISIBLE);
					barsShown = false;		
				}
				return false;
			}
		});
		showRecordInfo(currentVideoPath);
	}
	       

	/**
	 * Posts with no delay, so the first position update runs on the next pass of the main looper.
	 */
	private void startProgressUpdates() {
	      handler.post(progressUpdater);
	}
	Runnable progressUpdater = new Runnable() {
	    @Override
		public void run() {
	    	// The chain ends here once playback is paused or the activity is finishing; pausing
	    	// also removes any pending run.
	    	if(!playing || isFinishing()){
				return;
			}
	    	currentPosition = videoView.getCurrentPosition();

			seekBar.setProgress(currentPosition);
	        currentTimeText.setText(formatTime(currentPosition));
	        
	        // The first nonzero position marks the clip as really playing, so the spinner is
	        // hidden and errors no longer trigger the external player.
	        if (currentPosition != 0 && loading) {
				progressLayout.setVisibility(View.GONE);
				loading = false;
			}
	        // Three cases. Not playing and still at 0 ms means the clip never got going, so it
	        // goes to the external player. Not playing at any other position is treated as a halt
	        // that shows the play controls. Otherwise the next poll comes in 100 ms.
	        if(!videoView.isPlaying() && currentPosition == 0){
	        	playWithExternalPlayer();
	        } else if (!videoView.isPlaying()){
				playPauseButton.setBackgroundResource(R.drawable.btn_play);
				if (LocalPlaybackActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				}
				centerButton.setVisibility(View.VISIBLE);
				playing = false;
				stopped = true;
			} else {
				handler.postDelayed(progressUpdater, 100);
			}
	    }
	};
	               
	/**
	 * Runs 50 ms after completion and leaves stopped true, so the next start rewinds to 0.
	 */
	Runnable resetRunnable = new Runnable() {
	    @Override
		public void run() {
	    	if(isFinishing()){
				return;
			}
			playPauseButton.setBackgroundResource(R.drawable.btn_play);
			centerButton.setVisibility(View.VISIBLE);
			stopped = true;
			currentPosition = 0;
			seekBar.setProgress(currentPosition);
			currentTimeText.setText(formatTime(currentPosition));
		}
	};

	/**
	 * Integer division truncates before the float conversion, e.g. 75,500 ms gives 75 s and
	 * "01:15". Minutes wrap at 60, so 3,700,000 ms gives 61 minutes and shows "01:40".
	 */
	private String formatTime(int millis) {
		float seconds = millis / 1000;
		int minutes = (int) seconds / 60;
		return String.format("%02d:%02d", (minutes % 60), ((int)seconds % 60));
	}
            
	// File names start with yyyyMMdd, a separator, then HHmm
	private void showRecordInfo(String videoName)
	{
		String date = null;
		String time = null;
		// Keeps only the last path segment, the file name.
		String[] parts = videoName.split("/");
		videoName = parts[parts.length-1];
		// Characters 0 to 7 form the date, index 8 is skipped, 9 to 10 give the hour and 11 to 12
		// the minutes. For "20140305_1430" this gives "2014/03/05" and hour 14.
		date = videoName.substring(0,4)+"/"+videoName.substring(4,6)+"/"+videoName.substring(6,8);
		int hour = Integer.parseInt(videoName.substring(9,11));
		String ampm;
		// Converts to a 12-hour clock: 14 becomes 2 with the pm string, 12 stays 12 with pm, and 0
		// stays 0 with am.
		if(hour >= 12 ){
			if(hour > 12)
				hour = hour - 12;
			ampm = LocalPlaybackActivity.this.getString(R.string.txt_pm);
		}else{
			ampm = LocalPlaybackActivity.this.getString(R.string.txt_am);
		}
		// Minutes keep their leading zero while the hour does not, e.g. "2:30" followed by the pm
		// string with no space.
		time = hour + ":" + videoName.substring(11,13)+ampm;

		dateText.setText(date);
		timeText.setText(time);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			// Toggles between pause and play; a resume after the clip has ended first seeks back
			// to 0, then restarts polling.
			case R.id.btn_playpause: {
				if(playing) {
					videoView.pause();
					playPauseButton.setBackgroundResource(R.drawable.btn_play);
					
					centerButton.setVisibility(View.VISIBLE);
					playing = false;
					handler.removeCallbacks(progressUpdater);
				} else {
					if (stopped) {
						videoView.seekTo(0);
					}
					videoView.start();
					playPauseButton.setBackgroundResource(R.drawable.btn_pause);
					LocalPlaybackActivity.this.getResources().getConfiguration();
					centerButton.setVisibility(View.GONE);
					playing = true;
					stopped = false;
					startProgressUpdates();
				}
				break;
			}
			// The centre button only starts playback; it does nothing while a clip is playing.
			case R.id.btnCenter: {
				if(!playing) {
					if (stopped) {
						videoView.seekTo(0);
					}
					centerButton.setVisibility(View.GONE);
					videoView.start();
					playPauseButton.setBackgroundResource(R.drawable.btn_pause);
					playing = true;
					stopped = false;
					startProgressUpdates();
				}
				break;
			}
			default:
				break;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Only a finger lift counts, and only in landscape with controls unlocked. Returning true
		// consumes every touch on the video.
		switch (event.getAction() & MotionEvent.ACTION_MASK){
			case MotionEvent.ACTION_UP: {
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
					if(!controlsLocked){
						if(barsVisible){
							titleBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.topbar_slide_hide));
							titleBar.setVisibility(View.INVISIBLE);
							buttonBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide));
							buttonBar.setVisibility(View.INVISIBLE);
							// The background turns black only after the fade-out ends, so the fade
							// runs over the light background.
							Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
							fadeOut.setAnimationListener(new AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {

								}

								@Override
								public void onAnimationEnd(Animation animation) {
									backgroundImage.setBackgroundColor(Color.BLACK);
								}

								@Override
								public void onAnimationRepeat(Animation animation) {

								}
							});
							backgroundImage.startAnimation(fadeOut);
						} else {
							titleBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.topbar_slide_show));
							titleBar.setVisibility(View.VISIBLE);
							buttonBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_show));
							buttonBar.setVisibility(View.VISIBLE);
							backgroundImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
							backgroundImage.setBackgroundColor(getResources().getColor(R.color.item_white));
						}
						// Flipped after the animations start, so the next tap reverses them.
						barsVisible = !barsVisible;
					}
				}
			}	
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode) {
		// Back closes the screen with a slide-right transition; returning false skips the default
		// back handling.
		case KeyEvent.KEYCODE_BACK:  
			finish();
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Opens the store listing for the external player package and then closes this screen.
	 */
	private DialogInterface.OnClickListener noPlayerListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {       	
        	Uri uri = Uri.parse("market://details?id=com.mxtech.videoplayer.ad");
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(i);
			finish();
        }
    };
	
	private void playWithExternalPlayer(){
		PackageManager pm = getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage("com.mxtech.videoplayer.ad");
		if(intent == null){
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        	alertDialog.setTitle(getString(R.string.dialog_no_app));
        	alertDialog.setMessage(getString(R.string.txt_intent_to_app));
        	alertDialog.setPositiveButton(R.string.ok, noPlayerListener);
        	alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
				@Override   
		        public void onClick(DialogInterface dialog, int which) {
					finish();
		        	overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		        }
			});
        	alertDialog.show();
		}else{
			Toast.makeText(this, getString(R.string.txt_intent_to_app), Toast.LENGTH_LONG).show();
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(currentVideoPath)), "video/*");
			startActivity(intent);
			finish();
		}
	}
	/**
	 * Deletes the file and its list entry, then loads the clip that now occupies the same index,
	 * wrapping to 0 when the last clip was deleted. With three clips, deleting index 2 leaves two,
	 * so 2 > 1 and index 0 loads; deleting index 1 loads the former third clip at index 1. An
	 * empty list closes the screen.
	 */
	@Override
	public void ok(){
		File file = new File(currentVideoPath);
    	file.delete();

    	videoPaths.remove(currentIndex);
    	videoCount = videoPaths.size();

    	if(videoCount > 0){
			// Polling and the old player are stopped before the path changes, so the updater
			// cannot read positions from the deleted clip.
			handler.removeCallbacks(progressUpdater);
			videoView.stopPlayback();
			progressLayout.setVisibility(View.VISIBLE);
			loading = true;

			if(currentIndex > videoCount-1){
				currentIndex = 0;
				currentVideoPath = videoPaths.get(currentIndex);
				showRecordInfo(currentVideoPath);
				videoView.setVideoPath(currentVideoPath);
				// Replaces the prepared listener from initViews; this one always starts playback,
				// whatever the playing flag was, and hides the centre button.
				videoView.setOnPreparedListener(new OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						totalTimeText.setText(formatTime(videoView.getDuration()));
						videoView.start();
						playing = true;
						stopped = false;
						centerButton.setVisibility(View.GONE);
						playPauseButton.setBackgroundResource(R.drawable.btn_pause);
						seekBar.setMax(videoView.getDuration());
						startProgressUpdates();
					}
				});
			}else{
				currentVideoPath = videoPaths.get(currentIndex);
				showRecordInfo(currentVideoPath);
				videoView.setVideoPath(currentVideoPath);
				// Same prepared handling as the wrap-around branch, for the clip that moved into
				// the deleted clip's index.
				videoView.setOnPreparedListener(new OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						totalTimeText.setText(formatTime(videoView.getDuration()));
						videoView.start();
						playing = true;
						stopped = false;
						centerButton.setVisibility(View.GONE);
						playPauseButton.setBackgroundResource(R.drawable.btn_pause);
						seekBar.setMax(videoView.getDuration());
						startProgressUpdates();
					}
				});
			}
		}else{
    		finish();
    		LocalPlaybackActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    	}
	}
	/**
	 * Dismissing the dialog with cancel leaves the clip and the playback state unchanged.
	 */
	@Override
	public void cancel(){

	}

}
