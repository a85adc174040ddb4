/*
 * Searches the local network for cameras not yet in the app's camera list and opens
 * AddDeviceSixActivity for one of them. A background LanSearchThread runs the LAN search, drops
 * hub devices and already-known UIDs, then either shows the not-found panel or calls
 * goToSixActivity with the entry whose name sorts first. The refresh button starts a new search
 * only while searching is false, and launching stops goToSixActivity from opening step six again
 * until an unrecognized result comes back.
 */
package com.tutk.P2PCam264.vtech.adddevice;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.Cams.Vtech.R;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo2;
import com.tutk.P2PCam264.object.MyCamera;
import com.tutk.P2PCam264.vtech.MultiViewActivity;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class AddDeviceFiveActivity2 extends Activity implements View.OnClickListener {
	private ImageButton leftButton, rightButton;
	private RelativeLayout loadingLayout;
	private LinearLayout notFoundLayout;

	private int addType;

	/**
	 * True from onCreate or a refresh until the search thread finishes; refresh taps are ignored
	 * meanwhile.
	 */
	private boolean searching;
	/**
	 * Set by goToSixActivity and cleared only by the default branch of onActivityResult.
	 */
	private boolean launching;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		searching = true;
		launching = false;
		ActionBar acb = getActionBar();
		acb.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		acb.setCustomView(R.layout.titlebar);
		TextView title = (TextView)findViewById(R.id.bar_text);
		title.setText(getText(R.string.txtAddCamera));
		
		leftButton = (ImageButton) findViewById(R.id.bar_left_imgbtn);
		leftButton.setVisibility(View.VISIBLE);
		rightButton = (ImageButton) findViewById(R.id.bar_right_imgBtn);
		rightButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		rightButton.setImageResource(R.drawable.btn_refresh_switch1);
		Bundle bundle = this.getIntent().getExtras();
		// add_type is only forwarded to step six.
		addType = bundle.getInt("add_type");

		// initViews needs this layout, so it runs after setContentView and before startSearch.
		setContentView(R.layout.activity_serch_camera);
		initViews();
		startSearch();
	}

	private void initViews() {
		notFoundLayout = (LinearLayout) findViewById(R.id.llayout_not_found);
		loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bar_left_imgbtn:
			finish();
			break;
		case R.id.bar_right_imgBtn:
			// A refresh swaps the not-found panel back to the loading spinner before searching
			// again.
			if (searching == false){
				searching = true;
				loadingLayout.setVisibility(View.VISIBLE);
				notFoundLayout.setVisibility(View.GONE);
				startSearch();
			}
			break;
		}
	}

	/**
	 * Called from the search thread; the lock and launching flag let only one call through, and
	 * the UI work is posted to the main thread. The first argument receives the search result's
	 * device name, forwarded as device_wifi_ssid.
	 */
	private synchronized void goToSixActivity(final String deviceWifiSsid, final String uid) {
		if (!launching
				&& !isFinishing()) {
			launching = true;

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadingLayout.setVisibility(View.GONE);
					// go to activity six
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("uid", uid);
					bundle.putString("device_wifi_ssid", deviceWifiSsid);
					bundle.putInt("add_type", addType);
					intent.putExtras(bundle);
					intent.setClass(AddDeviceFiveActivity2.this, AddDeviceSixActivity.class);
					startActivityForResult(intent, 0);
				}
			});

		}
	}
	private LanSearchThread searchThread = null;

	/**
	 * Empties the previous thread's results and replaces it with a fresh search thread.
	 */
	private void startSearch() {
		if (searchThread != null) {
			searchThread.clearFound();
			searchThread = null;
		}
		searchThread = new LanSearchThread();
		searchThread.start();
	}

	private class LanSearchThread extends Thread {

		/**
		 * Maps device name to UID, sorted by name; a repeated name keeps the last UID. For
		 * "CamB"→uid2 and "CamA"→uid1, the first entry is CamA.
		 */
		TreeMap<String, String> foundCameras = new TreeMap<String, String>();

		public LanSearchThread() {
		}

		public void clearFound() {
			foundCameras.clear();
		}

		@Override
		public void run() {
			foundCameras.clear();
		
			searching = true;
			// SearchLAN2 runs on this thread and may return null or an empty array.
			st_LanSearchInfo2[] searchResultList = Camera.SearchLAN2();

			boolean isFound = false;
			if (searchResultList != null && searchResultList.length > 0) {
				for (int i = 0; i < searchResultList.length; i++) {
					String deviceName = new String(searchResultList[i].DeviceName).trim();
					// Names containing "ip_hub" or "ip-hub" are skipped before their UID is read.
					if(deviceName.contains("ip_hub") || deviceName.contains("ip-hub")){
						continue;
					}
					isFound = false;
					String uid = new String(searchResultList[i].UID).trim();

					// A UID matching any camera in MultiViewActivity.CameraList, ignoring case, is
					// left out.
					for (MyCamera camera : MultiViewActivity.CameraList) {
						if (uid.equalsIgnoreCase(camera.getUID())) {
							isFound = true;
							break;
						}
					}

					if (isFound == false) {
						foundCameras.put(deviceName, uid);
					}
				}

			}

			// With no new cameras, the not-found panel is shown on the UI thread and searching is
			// cleared so refresh works.
			if (foundCameras == null || foundCameras.size() < 1) {
			
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingLayout.setVisibility(View.GONE);
						notFoundLayout.setVisibility(View.VISIBLE);
					}
					
				});
				searching = false;
				return;
			}
			
			Iterator<Map.Entry<String, String>> iter = foundCameras.entrySet()
					.iterator();
			// Only the first entry in name order is used; other found cameras are ignored.
			if (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				goToSixActivity(entry.getKey(), entry.getValue());
			}
			
			
			searching = false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// RESULT_OK and 2 copy step six's extras into this screen's result, and ADD_DEVICE_FAILED
		// is passed on without data, each closing this screen.
		if (requestCode == 0) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				Bundle bundle = intent.getExtras();
				Intent i = new Intent();
				i.putExtras(bundle);
				setResult(Activity.RESULT_OK, i);
				finish();
				break;
			case 2:
				bundle = intent.getExtras();
				i = new Intent();
				i.putExtras(bundle);
				setResult(2, i);
				finish();
				break;
			case AddDeviceSixActivity.ADD_DEVICE_FAILED:
				setResult(AddDeviceSixActivity.ADD_DEVICE_FAILED);
				finish();
				break;
			default:
				// Any other result reopens the gate so a later search can launch step six again.
				launching = false;
			}
		}
	}
}
