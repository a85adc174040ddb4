/*
 * Shows a camera's daylight-saving switch and its time zone, and lets the user change either.
 * onCreate finds the camera and device record matching the intent's UUID and UID, reconnects the
 * default AV channel if it is down, and asks the camera for its daylight-saving state.
 * receiveIOCtrlData applies the answer to the switch and only then attaches
 * DayLightSwitchListener, whose toggles send set requests; replies to those become toasts. Tapping
 * the time zone row opens TimeZoneActivity with request code 2, and an OK result from it is passed
 * on to this activity's caller before finishing.
 */
package com.tutk.Kalay.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.Cams.Vtech.R;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.object.DeviceInfo;
import com.tutk.P2PCam264.object.MyCamera;
import com.tutk.P2PCam264.vtech.MultiViewActivity;
import com.tutk.customized.command.VtechIoCtrl;

public class TimeSettingActivity extends Activity implements IRegisterIOTCListener {
	private MyCamera camera;
	private LinearLayout timezoneLayout;
	private TextView timezoneText;
	private Switch daylightSwitch;
	private int counter = 0;
	private DeviceInfo deviceInfo;
	private String timeZone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActionBar actionBar = getActionBar();
	    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	    actionBar.setCustomView(R.layout.titlebar);
	    // The title view lives in the action bar's custom view, so it can be found before
	    // setContentView has inflated the page layout.
	    TextView mTitleTextView = (TextView) findViewById(R.id.bar_text);
	    mTitleTextView.setText(getText(R.string.title_time_setting));
		
		setContentView(R.layout.time_settings);
		Intent it = getIntent();
		String uuid = it.getStringExtra("dev_uuid");
		String uid = it.getStringExtra("dev_uid");
		timeZone = it.getStringExtra("time_zone");
		
		// Both dev_uuid and dev_uid extras must be present, since equalsIgnoreCase is called on
		// them; if no camera matches, camera stays null and every later camera call is guarded.
		for(MyCamera camera : MultiViewActivity.CameraList) {
			if(uuid.equalsIgnoreCase(camera.getUUID()) && uid.equalsIgnoreCase(camera.getUID())) {
				this.camera = camera;
				this.camera.registerIOTCListener(this);
				break;
			}
		}
		
		for(DeviceInfo devInfo : MultiViewActivity.DeviceList) {
			if(uuid.equalsIgnoreCase(devInfo.UUID) && uid.equalsIgnoreCase(devInfo.UID)) {
				deviceInfo = devInfo;
				break;
			}
		}
		
		if (camera != null) {
			// A dropped channel is rebuilt in full order (disconnect, connect, start) using
			// deviceInfo's view credentials, so deviceInfo must have been found by the loop above.
			if(!camera.isChannelConnected(Camera.DEFAULT_AV_CHANNEL)) {
				camera.disconnect();
				camera.connect(uid);
				camera.start(Camera.DEFAULT_AV_CHANNEL, deviceInfo.View_Account, deviceInfo.View_Password);
			}
		}
		
		initViews();
		
		// The reply arrives asynchronously in receiveIOCtrlData; until then the switch has no
		// listener.
		byte[] request = VtechIoCtrl.SMsgAVIoctrlGetDayLightTimeReq.parseContent(0);
		if (camera != null)
			camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, VtechIoCtrl.IOTYPE_VTECH_GET_DAYLIGHTSAVINGTIME_REQ, request);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				if (camera != null) {
					camera.unregisterIOTCListener(this);
				}
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (camera != null) {
			camera.unregisterIOTCListener(this);
		}
	}
	
	private void initViews() {
		daylightSwitch = (Switch) findViewById(R.id.swMain);
		timezoneLayout = (LinearLayout) findViewById(R.id.llayout_timezone);
		timezoneText = (TextView) findViewById(R.id.text_timezone);
		
		// Keeping the listener off means the initial setChecked from the camera's reply does not
		// echo a set request back to the camera.
		daylightSwitch.setOnCheckedChangeListener(null);
		
		timezoneText.setText(timeZone);
		timezoneLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(TimeSettingActivity.this,TimeZoneActivity.class); 
				intent.putExtra("dev_uuid",deviceInfo.UUID);
				intent.putExtra("dev_uid",deviceInfo.UID);
				intent.putExtra("time_zone",timeZone);
				// Request code 2 is the one onActivityResult checks for.
				startActivityForResult(intent, 2);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}
	
	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera,
			int sessionChannel, byte[] buf, int length, int type,
			byte[] frameInfo, boolean isIFrame, int codecId) {
		
	}

	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
		
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}
	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {}
	
	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType,byte[] data) {
		if (camera == this.camera && avIOCtrlMsgType == VtechIoCtrl.IOTYPE_VTECH_GET_DAYLIGHTSAVINGTIME_RESP) {
			// The state is the little-endian int at byte offset 8 of the reply; 0 unchecks the
			// switch and any other value checks it.
			final int state = Packet.byteArrayToInt_Little(data,8);
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (state == 0) {
						daylightSwitch.setChecked(false);
					} else {
						daylightSwitch.setChecked(true);
					}
					// Attached after setChecked, so only later user toggles send requests; this
					// also means camera is non-null whenever the listener fires.
					daylightSwitch.setOnCheckedChangeListener(new DayLightSwitchListener());
				}
			});
			
		} else if(camera == this.camera && avIOCtrlMsgType == VtechIoCtrl.IOTYPE_VTECH_SET_DAYLIGHTSAVINGTIME_RESP) {
			// The set reply's result is the little-endian int at byte offset 4; 0 is shown as
			// success, anything else as failure.
			final int result = Packet.byteArrayToInt_Little(data,4);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (result == 0) {
						Toast.makeText(TimeSettingActivity.this, getString(R.string.vtech_successfully), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(TimeSettingActivity.this, getString(R.string.vtech_failed), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// TimeZoneActivity returns RESULT_OK only after the camera confirms the zone or the same
		// zone was picked again; backing out of it leaves this screen open.
		if (requestCode == 2 && resultCode == RESULT_OK) {
			timeZone = data.getStringExtra("time_zone");
			timezoneText.setText(timeZone);
			if (camera != null) {
				camera.unregisterIOTCListener(this);
			}
			Bundle extras = data.getExtras();  
			Intent resultIntent = new Intent();  
			// All extras from TimeZoneActivity, including time_zone, are forwarded unchanged so
			// this activity's caller receives the new zone name.
			resultIntent.putExtras(extras);  
			setResult(Activity.RESULT_OK,resultIntent);  
			finish(); 
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}
	
	class DayLightSwitchListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Checked sends 1 and unchecked sends 0 as the second argument, with 0 as the first,
			// matching the argument used in the GET request.
			if (isChecked) {
				camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, VtechIoCtrl.IOTYPE_VTECH_SET_DAYLIGHTSAVINGTIME_REQ, VtechIoCtrl.SMsgAVIoctrlSetDayLightTimeReq.parseContent(0, 1));
			} else {
				camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, VtechIoCtrl.IOTYPE_VTECH_SET_DAYLIGHTSAVINGTIME_REQ, VtechIoCtrl.SMsgAVIoctrlSetDayLightTimeReq.parseContent(0, 0));
			}
		}
	}
}
