/*
 * Full-screen viewer for a list of snapshot files passed in by intent extras. It decodes the
 * current file into an ImageView, shows a date and time read from the file name, and lets
 * horizontal flings step through the list with wrap-around. A single tap slides the title and tool
 * bars away and darkens the background, and a second tap brings them back. Share sends the current
 * file through FileShare. Remove asks for confirmation, and the dialog's ok() callback deletes the
 * file and then either shows a neighbour or closes the viewer. fileName, photoPosition, photoCount
 * and photoPaths are the shared state that onFling and ok() keep in step.
 */
package com.tutk.P2PCam264.vtech.liveView;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.Cams.Vtech.R;
import com.tutk.P2PCam264.dialog.Custom_OkCancle_Dialog;
import com.tutk.P2PCam264.utils.FileShare;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoViewerActivity extends Activity implements GestureDetector.OnGestureListener,View.OnTouchListener,Custom_OkCancle_Dialog.OkCancelDialogListener {

	private Bitmap bitmap;
	private String fileName;
	private int photoPosition;
	private int photoCount;
	private GestureDetector gestureDetector;
	private RelativeLayout titleBarLayout;
	private RelativeLayout toolBarLayout;
	private TextView dateText;
	private TextView timeText;
	private ImageView photoView;
	private ImageView backgroundView;
	private ImageButton shareButton;
	private ImageButton removeButton;
	private List<String> photoPaths;
	
	private boolean barsVisible = true;
	
	public static final int SHARE = 1;
	public static final int DELETE = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		
		// Intent extras: "filename" is the photo to open, "files" is the full path list and "pos"
		// is its index in that list. If the extras bundle is missing, getString throws. If "files"
		// is missing, the size call below throws.
		fileName = extras.getString("filename");
		photoPaths = extras.getStringArrayList("files");
		photoPosition = extras.getInt("pos");
		
		photoCount = photoPaths.size();
		
		final ActionBar bar = getActionBar();
		bar.hide();
		bar.setCustomView(R.layout.titlebar);
		
		java.lang.System.gc();
		
		setContentView(R.layout.photoviewactivity);
		
		titleBarLayout = (RelativeLayout) findViewById(R.id.layoutTitleBar);
		toolBarLayout = (RelativeLayout) findViewById(R.id.layoutToolBar);
		dateText = (TextView) findViewById(R.id.tvDate);
		timeText = (TextView) findViewById(R.id.tvTime);
		photoView = (ImageView) findViewById(R.id.imgPhoto);
		backgroundView = (ImageView) findViewById(R.id.imgBG);
		shareButton = (ImageButton) findViewById(R.id.btnShare);
		removeButton = (ImageButton) findViewById(R.id.btnRemove);
		
		// decodeFile returns null for a file it cannot decode, and setImageBitmap(null) then
		// leaves the view empty.
		bitmap = BitmapFactory.decodeFile(fileName);
		photoView.setImageBitmap(bitmap);
		// The detector calls back into this activity's OnGestureListener methods, and it only sees
		// the events that onTouch forwards from photoView.
		gestureDetector = new GestureDetector(this);
		photoView.setOnTouchListener(this);
		
		updateDateTime(fileName);
		
		shareButton.setOnClickListener(new View.OnClickListener() {
			// Debounce flag: taps within one second of a share are ignored, so sendFiles is not
			// called twice in quick succession.
			boolean clicked = false; 
			@Override
			public void onClick(View v) {
				if (!clicked) {
					clicked = true;
					ArrayList<String> files = new ArrayList<String>();
					files.add(fileName);
					FileShare.sendFiles(PhotoViewerActivity.this, "", "", "", files, "image/*", getText(R.string.txt_share_title).toString());
					
					// The Handler is created on the UI thread, so the reset runs there after 1000
					// ms, on the same thread as onClick.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							clicked = false;
						}
					}, 1000);
				}
			}
		});
		removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This only shows the dialog. The deletion happens in ok(), which the dialog
				// reaches through the listener set in onResume.
				Custom_OkCancle_Dialog dialog = new Custom_OkCancle_Dialog(PhotoViewerActivity.this, getText(R.string.dlgAreYouSureToDeleteThisSnapshot).toString());
				dialog.setCanceledOnTouchOutside(false);
				dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
				dialog.show();
			}
		});	
	}
	
	private void updateDateTime(String filename) {
		// Takes the last path segment and reads fixed character positions: 4–7 year, 8–9 month,
		// 10–11 day, 13–14 hour and 15–16 minute. A name shorter than 17 characters throws
		// StringIndexOutOfBoundsException, and a non-numeric hour throws NumberFormatException.
		String[] segments = filename.split("/");
		String name = segments[segments.length-1];
		
		String year = name.substring(4,8);
		String month = name.substring(8,10);
		String day = name.substring(10,12);
		
		String date = year + "/" + month + "/" + day;
		
		int hour = Integer.parseInt(name.substring(13,15));
		String ampm;
		
		// 12-hour conversion: hour 14 becomes 2 with the PM string and 12 stays 12 with PM. Hour
		// 00 stays 0 with AM, because only hours above 12 are reduced.
		if (hour >= 12) {
			ampm = getString(R.string.txt_pm);
			if (hour > 12) hour = hour - 12;
		}
		else ampm = getString(R.string.txt_am);
		
		String minute = name.substring(15,17);
		// parseInt drops a leading zero from the hour, but the minute keeps both digits. An hour
		// of 09 and a minute of 05 give 9:05 followed directly by the AM string.
		String time = hour + ":" + minute + ampm;
		
		dateText.setText(date);	
		timeText.setText(time);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Set on every resume, not only in onCreate, so the dialog's callbacks point back at this
		// activity each time it returns to the front.
		Custom_OkCancle_Dialog.SetDialogListener(this);
	}

	@Override
	public void cancel() {
		
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Always returns true so photoView consumes the whole touch sequence. The detector then
		// receives the move and up events it needs to recognize taps and flings.
		gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// barsVisible records which state the bars are in; each tap flips it and runs the matching
		// hide or show animations.
		if (barsVisible) {
			barsVisible = false;
			Animation topBarHide = AnimationUtils.loadAnimation(this, R.anim.topbar_slide_hide);
			Animation bottomBarHide = AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide);
			titleBarLayout.startAnimation(topBarHide);
			toolBarLayout.startAnimation(bottomBarHide);
			titleBarLayout.setVisibility(View.GONE);
			toolBarLayout.setVisibility(View.GONE);
			
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
	            }

	            @Override
	            public void onAnimationEnd(Animation animation) {
	            	// The background turns black only after the fade-out has finished.
	            	backgroundView.setBackgroundColor(Color.BLACK);
	            }

	            @Override
	            public void onAnimationRepeat(Animation animation) {
	            }
			});
			backgroundView.startAnimation(animation);
		}
		else {
			barsVisible = true;
			titleBarLayout.setVisibility(View.VISIBLE);
			toolBarLayout.setVisibility(View.VISIBLE);
			Animation topBarShow = AnimationUtils.loadAnimation(this, R.anim.topbar_slide_show);
			Animation bottomBarShow = AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_show);
			titleBarLayout.startAnimation(topBarShow);
			toolBarLayout.startAnimation(bottomBarShow);
			backgroundView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
			// Showing restores the white background at once while the fade-in plays.
			backgroundView.setBackgroundColor(getResources().getColor(R.color.item_white));
		}
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// A fling that moved the finger more than 20 pixels to the left, with any nonzero
		// horizontal velocity, goes to the next photo and wraps from the last index to 0. With 5
		// photos at position 4, a left fling moves to 0.
		if (e1.getX()-e2.getX() > 20 && Math.abs(velocityX) > 0) {
			if (photoPosition == photoCount-1) {
				photoPosition = 0;
				fileName = photoPaths.get(photoPosition);
				
				bitmap = BitmapFactory.decodeFile(fileName);
				photoView.setImageBitmap(bitmap);
				
				updateDateTime(fileName);
			}
			else {
				photoPosition = photoPosition+1;
				fileName = photoPaths.get(photoPosition);
				
				bitmap = BitmapFactory.decodeFile(fileName);
				photoView.setImageBitmap(bitmap);
				
				updateDateTime(fileName);
			}
		}
		else if (e2.getX()-e1.getX() > 20 && Math.abs(velocityX) > 0) {
			if (photoPosition == 0) {
				photoPosition = photoCount-1;
				fileName = photoPaths.get(photoPosition);
				
				bitmap = BitmapFactory.decodeFile(fileName);
				photoView.setImageBitmap(bitmap);
				
				updateDateTime(fileName);
			}
			else {
				photoPosition = photoPosition-1;
				fileName = photoPaths.get(photoPosition);
				
				bitmap = BitmapFactory.decodeFile(fileName);
				photoView.setImageBitmap(bitmap);
				
				updateDateTime(fileName);
			}
		}
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Finishes with a slide-right transition instead of the default back handling, then
			// returns false without passing the key on.
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void ok() {
		// The file is deleted and its path is removed at the same index, so photoPaths and
		// photoPosition stay aligned.
		new File(fileName).delete();
		photoPaths.remove(photoPosition);
		photoCount = photoPaths.size();
		
		if (photoCount > 0) {
			// After removal, the same index holds the following photo. The position only falls off
			// the end when the last entry was deleted, and then it wraps to 0. With 3 photos,
			// deleting index 2 leaves 2 photos and resets to 0, while deleting index 1 shows the
			// former index 2 at position 1.
			if (photoPosition > photoCount-1) {
				photoPosition = 0;
				fileName = photoPaths.get(photoPosition);
				
				bitmap = BitmapFactory.decodeFile(fileName);
				photoView.setImageBitmap(bitmap);
				
				updateDateTime(fileName);
			}
			else {
				fileName = photoPaths.get(photoPosition);
				
				bitmap = BitmapFactory.decodeFile(fileName);
				photoView.setImageBitmap(bitmap);
				
				updateDateTime(fileName);
			}
		}
		else {
			// No photos are left, so the viewer closes with the same slide-right transition as
			// Back.
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}
}
