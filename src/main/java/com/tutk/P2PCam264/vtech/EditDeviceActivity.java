/*
 * Shows and edits the settings of one camera, found in MultiViewActivity's device and camera lists
 * by the UUID and UID passed in the intent. Camera callbacks arrive on other threads; they are
 * wrapped in Messages and handled by messageHandler on the main thread, which fills labels and
 * slides setting rows in. Each row opens a sub-screen, and the result comes back through
 * onActivityResult by request code. The shown and loaded flags are shared by messageHandler and
 * hideSettings, so each row is revealed once per connection. The back key runs saveAndExit, which
 * finishes at once or first pushes a changed nickname to the camera and the server.
 */
package com.tutk.P2PCam264.vtech;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SelvoVo.VS3Method;
import com.SelvoVo.device.Device;
import com.tutk.Cams.Vtech.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.Kalay.settings.DeviceInfoActivity;
import com.tutk.Kalay.settings.EventSettingsActivity;
import com.tutk.Kalay.settings.FormatSDActivity;
import com.tutk.Kalay.settings.MirrorSettingActivity;
import com.tutk.Kalay.settings.SecurityPasswordActivity;
import com.tutk.Kalay.settings.SetIntervalActivity;
import com.tutk.Kalay.settings.SetRecModeActivity;
import com.tutk.Kalay.settings.SetWiFiActivity;
import com.tutk.Kalay.settings.TimeSettingActivity;
import com.tutk.P2PCam264.dialog.Custom_OkCancle_Dialog;
import com.tutk.P2PCam264.dialog.Custom_Ok_Dialog;
import com.tutk.P2PCam264.object.DeviceInfo;
import com.tutk.P2PCam264.object.MyCamera;
import com.tutk.customized.command.VtechIoCtrl;
import com.tutk.general.MyApplication;

import general.DatabaseManager;
import general.ThreadTPNS;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class EditDeviceActivity extends Activity implements IRegisterIOTCListener, Custom_OkCancle_Dialog.OkCancelDialogListener, Custom_Ok_Dialog.DialogListener
{
	/**
	 * Request code for TimeSettingActivity. The other sub-screens use the literal codes 1, 3, 4, 5
	 * and 6 handled in onActivityResult.
	 */
	static public final int REQUEST_CODE_TIME_ZONE = 2;
	/**
	 * Static, so it outlives this activity and can be reached by class name. Each Wi-Fi list reply
	 * clears it and refills it with the records that fit in the payload.
	 */
	public static List<AVIOCTRLDEFs.SWifiAp> m_wifiList = new ArrayList<>();
	/**
	 * Index into intervalNames that the interval result treats as "notifications off". It is
	 * public and not final.
	 */
	public static int INTERVAL_OFF = 6;

	private EditDeviceActivity activity;
	private ImageView deviceImage;
	private EditText uidEdit;
	private EditText nickNameEdit;
	private LinearLayout touchLayout;
	private LinearLayout pwdLayout;
	private LinearLayout wifiLayout;
	private LinearLayout intervalLayout;
	private LinearLayout recordingLayout;
	private LinearLayout timeZoneLayout;
	private LinearLayout eventLayout;
	private LinearLayout reconnectLayout;
	private LinearLayout removeLayout;
	private RelativeLayout comboLayout;
	private RelativeLayout splitFirstLayout;
	private RelativeLayout splitSecondLayout;
	private RelativeLayout sdLayout;
	private RelativeLayout infoLayout;
	private RelativeLayout maskLayout;
	private RelativeLayout ledLayout;
	private RelativeLayout mirrorLayout;
	private RelativeLayout sleepModeLayout;
	private TextView wifiTitleText;
	private TextView wifiText;
	private TextView intervalText;
	private TextView recordingText;
	private TextView timeZoneText;
	private TextView eventText;
	private TextView reconnectText;
	/**
	 * Loaded from R.array.event_interval in onCreate. intervalIndex, whether it comes from
	 * preferences or from the interval screen, must stay within this array.
	 */
	private String[] intervalNames;
	/**
	 * Stays null until the device-info reply picks one of two string arrays by model. The
	 * recording-mode reply and result code 6 index it with the mode value.
	 */
	private String[] recordingModes;
	/**
	 * Slide-in animations picked by the position of a row among those revealed in the same pass,
	 * so later rows use later entries. messageHandler uses indexes 0 to 5.
	 */
	private final int[] animIds = {
			R.anim.topbar_slide_show,
			R.anim.topbar_slide_show_double,
			R.anim.topbar_slide_show_triple,
			R.anim.topbar_slide_show_fourfold,
			R.anim.topbar_slide_show_fivefold,
			R.anim.topbar_slide_show_sixfold,
			R.anim.topbar_slide_show_sevenfold
	};

	/**
	 * Either of these stays null when onCreate finds no match in MultiViewActivity's lists.
	 */
	private MyCamera camera = null;
	private DeviceInfo deviceInfo = null;
	private String deviceUid;
	private String deviceUuid;
	/**
	 * Set to true whenever a sub-screen reports a change.
	 */
	private boolean settingsChanged = false;
	/**
	 * A value of -1 means unknown. loadRecordingMode resets it to -1, and the 787 reply sets it to
	 * 0, 1 or 2.
	 */
	private int recordingMode = -1;
	/**
	 * Read from the little-endian int at byte 40 of the device-info reply.
	 */
	private int deviceFlag = -1;
	/**
	 * These flags mark rows already revealed in the current connection. The CONNECTED handler sets
	 * them, and hideSettings clears them so the next connection reveals the rows again.
	 */
	private boolean recordingLoaded = false;
	private boolean timeZoneLoaded = false;
	private boolean extraShown = false;
	private boolean pwdShown = false;
	private boolean wifiShown = false;
	private boolean intervalShown = false;
	private boolean eventShown = false;
	private boolean infoShown = false;
	/**
	 * Set by hideSettings and cleared by the CONNECTED handler. While it is true, a reconnect
	 * click or a timeout does not run hideSettings a second time.
	 */
	private boolean reconnecting = false;
	/**
	 * Stays true until a guard reply of at least 12 bytes arrives. It is passed to
	 * EventSettingsActivity as "major".
	 */
	private boolean guardDefault = true;
	/**
	 * Becomes true once a listed access point with a strength of 1 to 4 is seen. The shown code
	 * never sets it back to false.
	 */
	private boolean wifiReady = false;
	/**
	 * True while a nickname update is waiting for the server. onKeyDown ignores the back key
	 * during that time.
	 */
	private boolean saving = false;

	/**
	 * These guard values are -1 until the 1057 reply fills them. They are then passed unchanged to
	 * EventSettingsActivity.
	 */
	private byte mainSwitch = -1;
	private byte gSensitivity = -1;
	private byte presetValue = -1;
	private byte mailSwitch = -1;
	private int ftpSwitch = -1;
	private int sensitivity = -1;
	private int intervalIndex = -1;
	/**
	 * Filled from the first 16 bytes of the device-info reply, up to the first zero byte. It
	 * decides whether the mirror, sleep-mode and recording rows appear.
	 */
	private String deviceModel = "";

	/**
	 * Like every row listener here, this reads deviceInfo at click time. It opens a screen that
	 * returns no result.
	 */
	private OnClickListener sleepModeClickListener = (new OnClickListener() {
		@Override public void onClick(View v){
			Intent goSleepModeSetting = new Intent(EditDeviceActivity.this, SleepModeSettingActivity.class);
			goSleepModeSetting.putExtra("dev_uuid", deviceInfo.UUID);
			goSleepModeSetting.putExtra("dev_uid", deviceInfo.UID);
			startActivity(goSleepModeSetting);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		}
	});

	private OnClickListener ledClickListener = (new OnClickListener() {
		@Override public void onClick(View v) {
			Intent goLedSetting = new Intent(EditDeviceActivity.this, LedSettingActivity.class);
			goLedSetting.putExtra("dev_uuid", deviceInfo.UUID);
			goLedSetting.putExtra("dev_uid", deviceInfo.UID);
			startActivity(goLedSetting);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	});

	private OnClickListener mirrorClickListener = (new OnClickListener() {
		@Override public void onClick(View v) {
			Intent goMirrorSetting = new Intent(EditDeviceActivity.this, MirrorSettingActivity.class);
			goMirrorSetting.putExtra("dev_uuid", deviceInfo.UUID);
			goMirrorSetting.putExtra("dev_uid", deviceInfo.UID);
			startActivity(goMirrorSetting);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	});

	/**
	 * deviceInfo and camera are matched by UUID and UID ignoring case, and either may stay null.
	 * The IOTC listener registered here is removed in saveAndExit, or at the latest in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.activity = this;

		// findViewById on the activity also searches the window decor, which holds the action
		// bar's custom view. That is why the title is found before setContentView.
		final ActionBar actionBar = this.getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.titlebar);
		TextView txtTitle = findViewById(R.id.bar_text);
		txtTitle.setText(this.getText(R.string.txtDeviceSetting));

		this.setContentView(R.layout.edit_device);

		// The intent must carry both "dev_uuid" and "dev_uid". The matching loops below call
		// equalsIgnoreCase on them.
		Bundle bundle = this.getIntent().getExtras();
		this.deviceUuid = bundle.getString("dev_uuid");
		this.deviceUid = bundle.getString("dev_uid");

		// The first entry whose UUID and UID both match, ignoring case, is used.
		for(DeviceInfo device : MultiViewActivity.DeviceList){
			if(this.deviceUuid.equalsIgnoreCase(device.UUID) && this.deviceUid.equalsIgnoreCase(device.UID)) {
				this.deviceInfo = device;
				break;
			}
		}

		// Only a matched camera gets the listener. With no match, no camera callbacks reach this
		// screen.
		for(MyCamera myCamera : MultiViewActivity.CameraList){
			if(this.deviceUuid.equalsIgnoreCase(myCamera.getUUID()) && this.deviceUid.equalsIgnoreCase(myCamera.getUID())){
				this.camera = myCamera;
				Log.i("EditDeviceActivity", "EditDeviceActivity --->mCamera.registerIOTCListener(this)");
				this.camera.registerIOTCListener(this);
				break;
			}
		}
		this.deviceImage = findViewById(R.id.imgDev);
		this.splitFirstLayout = findViewById(R.id.splitComboFirst);
		this.splitSecondLayout = findViewById(R.id.splitComboSecond);
		this.uidEdit = findViewById(R.id.edtUID);
		this.nickNameEdit = findViewById(R.id.edtNickName);
		this.touchLayout = findViewById(R.id.touch_layout);
		this.pwdLayout = findViewById(R.id.layoutPwd);
		this.wifiLayout = findViewById(R.id.layoutWiFi);
		this.intervalLayout = findViewById(R.id.layoutNotiInterval);
		this.recordingLayout = findViewById(R.id.layoutRecording);
		this.timeZoneLayout = findViewById(R.id.layoutTimeZone);
		this.eventLayout = findViewById(R.id.layoutEvent);
		this.reconnectLayout = findViewById(R.id.layoutReconnect);
		this.removeLayout = findViewById(R.id.layoutRemove);
		this.comboLayout = findViewById(R.id.layoutCombo);
		this.sdLayout = findViewById(R.id.layoutSD);
		this.infoLayout = findViewById(R.id.layoutInfo);
		this.maskLayout = findViewById(R.id.layoutMask);
		this.ledLayout = findViewById(R.id.layoutLed);
		this.mirrorLayout = findViewById(R.id.rlayout_mirror);
		this.sleepModeLayout = findViewById(R.id.layoutSleepMode);
		this.wifiTitleText = findViewById(R.id.tvWiFiTitle);
		this.wifiText = findViewById(R.id.txtWiFi);
		this.intervalText = findViewById(R.id.tvInterval);
		this.recordingText = findViewById(R.id.tvRecording);
		this.timeZoneText = findViewById(R.id.txtTimeZone);
		this.eventText = findViewById(R.id.tvEvent);
		this.reconnectText = findViewById(R.id.tvReconnect);
		// The UID is shown read-only. saveAndExit reads it back from this field as the id sent to
		// the server.
		this.uidEdit.setText(this.deviceUid);
		this.uidEdit.setEnabled(false);
		// This must run before loadInterval, which indexes the array.
		this.intervalNames = this.getResources().getStringArray(R.array.event_interval);

		if(this.deviceInfo != null){
			this.nickNameEdit.setText(this.deviceInfo.NickName);
			this.reconnectText.setText(this.deviceInfo.Status);
		}

		// Requests go out here only when the stored status text equals the "connected" string and
		// channel 0 is connected. The time-zone reply is handled as 929 and the device-info reply
		// by its own case. The shown flags are not set here, so a later CONNECTED message reveals
		// and animates these rows again.
		String strStatus = this.getString(R.string.connstus_connected);
		if((this.camera != null) && (this.deviceInfo != null) && (this.deviceInfo.Status.equalsIgnoreCase(strStatus)) && (this.camera.isChannelConnected(0))){
			Log.i("EditDeviceActivity", "走了发送命令IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ");
			this.camera.sendIOCtrl(0, 928, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
			this.camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
			this.pwdLayout.setVisibility(View.VISIBLE);
			this.ledLayout.setVisibility(View.VISIBLE);
			// hideWifiEntry hides the SSID label and makes the row clickable without waiting for a
			// Wi-Fi list.
			if(this.camera.getWiFiSettingSupported(0)){
				this.hideWifiEntry();
				this.wifiLayout.setVisibility(View.VISIBLE);
			}
			// The interval row and the event row both depend on the same support flag.
			// loadInterval reads preferences, and loadMotionDetect sends a request and disables
			// the event row until a reply arrives.
			if(this.camera.getEventSettingSupported(0)){
				this.loadInterval();
				this.intervalLayout.setVisibility(View.VISIBLE);
			}
			if(this.camera.getEventSettingSupported(0)){
				this.loadMotionDetect();
				this.eventLayout.setVisibility(View.VISIBLE);
			}
			if(this.camera.getDeviceInfoSupport(0)) {
				this.infoLayout.setVisibility(View.VISIBLE);
			}
		}

		this.removeLayout.setOnClickListener(removeClickListener);
		this.reconnectLayout.setOnClickListener(reconnectClickListener);
		// Tapping outside the fields closes the soft keyboard.
		this.touchLayout.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) EditDeviceActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(EditDeviceActivity.this.touchLayout.getWindowToken(), 0);
			}
		});
		this.pwdLayout.setOnClickListener(pwdClickListener);
		this.wifiLayout.setOnClickListener(wifiClickListener);
		this.intervalLayout.setOnClickListener(intervalClickListener);
		this.recordingLayout.setOnClickListener(recordingClickListener);
		this.timeZoneLayout.setOnClickListener(timeZoneClickListener);
		this.sdLayout.setOnClickListener(sdClickListener);
		this.eventLayout.setOnClickListener(eventClickListener);
		this.infoLayout.setOnClickListener(infoClickListener);
		this.ledLayout.setOnClickListener(ledClickListener);
		this.mirrorLayout.setOnClickListener(mirrorClickListener);
		this.sleepModeLayout.setOnClickListener(sleepModeClickListener);

		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The dialog listener is set statically each time the screen resumes. The OK on the remove
		// confirmation therefore reaches this instance's ok().
		Custom_OkCancle_Dialog.SetDialogListener(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// saveAndExit may already have removed the listener on its way out.
		if(this.camera != null)
			this.camera.unregisterIOTCListener(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key never reaches super. The screen closes only through saveAndExit or the
		// catch below, and back does nothing while a save is pending.
		boolean result = false;

		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				if(this.saving == false){
					try{
						this.saveAndExit();
					}
					catch(NullPointerException e){
						finish();
						overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
					}
				}
				break;
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}

		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		// Code 1 comes from SecurityPasswordActivity, with the new password in "new".
		if(requestCode == 1){
			switch(resultCode){
				case RESULT_OK:{
					if(this.deviceInfo != null){
						this.deviceInfo.View_Password = intent.getStringExtra("new");
					}
					if(this.camera != null) {
						// The request is built with the camera's current password as the old one,
						// so setPassword must come after it. Swapping the two lines would send the
						// new password as the old one.
						this.camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(this.camera.getPassword(), intent.getStringExtra("new")));
						this.camera.setPassword(intent.getStringExtra("new"));
					}
					Log.i("modifyPassword", "result code ok    ");
					this.settingsChanged = true;

					Toast.makeText(this, this.getText(R.string.tips_update_security_code_ok).toString(), Toast.LENGTH_LONG).show();
					break;
				}default:{
					break;
				}
			}
		}else if(requestCode == REQUEST_CODE_TIME_ZONE){
			if(resultCode == RESULT_OK){
				// The chosen name is kept in selectedTimeZone and saved under the device UID.
				// timeZoneClickListener then prefers it over the label text.
				this.selectedTimeZone = intent.getStringExtra("time_zone");
				this.timeZoneText.setText(this.selectedTimeZone);
				DatabaseManager.saveTimeZone(EditDeviceActivity.this, deviceInfo.UID, selectedTimeZone);
				this.settingsChanged = true;
			}
		}else if(requestCode == 3){
			if(resultCode == RESULT_OK){
				// Code 3 comes from SetWiFiActivity. Only the label is updated here.
				String wifi = intent.getStringExtra("ssid");
				this.wifiText.setText(wifi);
				this.settingsChanged = true;
			}
		}else if(requestCode == 4){
			if(resultCode == RESULT_OK) {
				// Code 4 comes from EventSettingsActivity. An "EventSetting" of 0 is stored as 0,
				// and any other value, or a missing one, is stored as 1.
				Bundle bundle = intent.getExtras();
				if(bundle != null){
					SharedPreferences activityPref = getSharedPreferences("RecordingMode", Context.MODE_PRIVATE);
					if(bundle.getInt("EventSetting") == 0) {
						activityPref.edit().putInt("EventSetting", 0).commit();
					}else {
						activityPref.edit().putInt("EventSetting", 1).commit();
					}
				}
				this.settingsChanged = true;

				// After 500 ms the motion-detect and recording-mode requests are sent again, so
				// the labels reflect the camera's new state.
				this.messageHandler.postDelayed(new Runnable() {
					public void run() {
						EditDeviceActivity.this.loadMotionDetect();
						EditDeviceActivity.this.loadRecordingMode();
					}
				}, 500L);
			}
		}else if(requestCode == 5){
			if(resultCode == RESULT_OK) {
				// Code 5 comes from SetIntervalActivity. The index defaults to 0 and picks the
				// label from intervalNames.
				this.intervalIndex = intent.getIntExtra("interval", 0);
				this.intervalText.setText(this.intervalNames[this.intervalIndex]);

				// INTERVAL_OFF turns notifications off, and any other index turns them on with the
				// current nickname.
				if(this.intervalIndex == INTERVAL_OFF)
				{
					// 关闭通知
					new ThreadTPNS(this, this.deviceUid, 1).start();
				}
				else
				{
					//开启通知
					new ThreadTPNS(this, this.deviceUid, this.deviceInfo.NickName, 2).start();
				}
			}
		}else if(requestCode == 6){
			if(resultCode == RESULT_OK) {
				this.settingsChanged = true;
				// Code 6 comes from SetRecModeActivity. Mode 1 stores "FullTime" as 0 and any
				// other mode stores 1. For example, mode 0 gives FullTime 1.
				this.recordingMode = intent.getIntExtra("mode", 0);
				this.recordingText.setText(this.recordingModes[this.recordingMode]);
				SharedPreferences activityPref = getSharedPreferences("RecordingMode", Context.MODE_PRIVATE);
				if(this.recordingMode == 1) {
					activityPref.edit().putInt("FullTime", 0).commit();
				}else {
					activityPref.edit().putInt("FullTime", 1).commit();
				}
			}
		}
	}

	/**
	 * One slide-out animation runs on eight rows at once, and its end callback does the hiding.
	 * The flags are cleared at the end of this method, before the animation ends. By then every
	 * listed row is usually hidden, unless a CONNECTED message has revealed it again in the
	 * meantime.
	 */
	private void hideSettings()
	{
		Animation outAni = AnimationUtils.loadAnimation(this, R.anim.list_side_out);
		outAni.setAnimationListener(new AnimationListener(){
			@Override public void onAnimationStart(Animation animation){}
			@Override public void onAnimationRepeat(Animation animation){}
			@Override public void onAnimationEnd(Animation animation)
			{
				// The sleep-mode row is hidden whatever its state. The device-info reply shows it
				// again.
				EditDeviceActivity.this.sleepModeLayout.setVisibility(View.GONE);
				if(EditDeviceActivity.this.ledLayout.isShown()) {
					EditDeviceActivity.this.ledLayout.setVisibility(View.GONE);
				}
				if(EditDeviceActivity.this.mirrorLayout.isShown()) {
					EditDeviceActivity.this.mirrorLayout.setVisibility(View.GONE);
				}
				if(pwdShown == false){
					pwdLayout.setVisibility(View.GONE);
				}
				if(wifiShown == false){
					wifiLayout.setVisibility(View.GONE);
				}
				if(intervalShown == false){
					intervalLayout.setVisibility(View.GONE);
				}
				// The combo block is hidden only when none of the rows it groups has loaded.
				if((recordingLoaded == false) && (timeZoneLoaded == false) && (extraShown == false)){
					comboLayout.setVisibility(View.GONE);
				}
				if(recordingLoaded == false){
					recordingLayout.setVisibility(View.GONE);
				}
				if(timeZoneLoaded == false){
					timeZoneLayout.setVisibility(View.GONE);
				}
				if(eventShown == false){
					eventLayout.setVisibility(View.GONE);
				}
				if(infoShown == false){
					infoLayout.setVisibility(View.GONE);
				}
			}
		});
		// The separators go at once, without waiting for the animation.
		this.splitFirstLayout.setVisibility(View.GONE);
		this.splitSecondLayout.setVisibility(View.GONE);
		this.pwdLayout.startAnimation(outAni);
		this.wifiLayout.startAnimation(outAni);
		this.intervalLayout.startAnimation(outAni);
		this.recordingLayout.startAnimation(outAni);
		this.timeZoneLayout.startAnimation(outAni);
		this.sdLayout.startAnimation(outAni);
		this.eventLayout.startAnimation(outAni);
		this.infoLayout.startAnimation(outAni);

		/* 私有数据属性恢复到初始状态 */
		this.recordingLoaded = false;
		this.timeZoneLoaded = false;
		this.pwdShown = false;
		this.wifiShown = false;
		this.intervalShown = false;
		this.eventShown = false;
		this.infoShown = false;
		this.extraShown = false;
		this.reconnecting = true;
		this.guardDefault = true;
	}

	/**
	 * An empty name shows a dialog and keeps the screen open. Otherwise the name is compared with
	 * the stored nickname, ignoring case. For example, "Cam" changed to "CAM" counts as unchanged
	 * and exits with result 5 without saving. A real change masks the screen, pushes the name to
	 * the camera and then to the server. The screen then finishes only in updateDeviceNickname's
	 * callback.
	 */
	private void saveAndExit()
	{
		String name = this.nickNameEdit.getText().toString();
		String uid = this.uidEdit.getText().toString();

		if(name.length() == 0){
			Custom_Ok_Dialog mCustomDialog = new Custom_Ok_Dialog(EditDeviceActivity.this,this.getText(R.string.tips_camera_name).toString(),this.getText(R.string.ok).toString());
			mCustomDialog.setCanceledOnTouchOutside(false);
			mCustomDialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
			mCustomDialog.show();
		}else{
			// The listener is removed before either exit path, so late replies no longer update a
			// closing screen.
			this.camera.unregisterIOTCListener(this);
			if(!name.equalsIgnoreCase(this.deviceInfo.NickName)){
				this.saving = true;
				this.maskLayout.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// The name goes to the camera first, so the camera already has it even if the
				// server update later fails.
				this.camera.sendIOCtrl(0x00, VtechIoCtrl.IOTYPE_VTECH_PUSH_DEVICENAME_REQ, VtechIoCtrl.SMsgAVIoctrlPushDeviceNameReq.parseContent(0, name));
				this.updateDeviceNickname(uid, name);
			}else{
				Bundle bundle = new Bundle();
				bundle.putString("dev_uuid", this.deviceInfo.UUID);
				bundle.putString("dev_uid", this.deviceInfo.UID);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				setResult(5, intent);
				finish();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}
		}
	}

	/**
	 * The OK button of this confirmation reaches ok() through the listener set in onResume, which
	 * finishes with result 1.
	 */
	private OnClickListener removeClickListener = (new OnClickListener() {
		@Override public void onClick(View v) {
			Custom_OkCancle_Dialog mCustomDialog = new Custom_OkCancle_Dialog(EditDeviceActivity.this,EditDeviceActivity.this.getText(R.string.tips_remove_camera_confirm).toString());
			mCustomDialog.setCanceledOnTouchOutside(false);
			mCustomDialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
			mCustomDialog.show();
		}
	});

	/**
	 * The rows are hidden only if a reconnect is not already running. The camera is then torn down
	 * and reconnected with the stored UID and view credentials, and the info requests are sent
	 * again. The replies come back through the IOTC callbacks into messageHandler.
	 */
	private OnClickListener reconnectClickListener = (new OnClickListener() {
		@Override public void onClick(View v){
			Log.i("EditDeviceActivity", "clicked reconnect button...");
			if(EditDeviceActivity.this.reconnecting == false){
				EditDeviceActivity.this.hideSettings();
			}
			if(EditDeviceActivity.this.camera != null){
				Log.i("EditDeviceActivity", "reconnect && sendIOCtrl...");
				EditDeviceActivity.this.camera.disconnect();
				EditDeviceActivity.this.camera.connect(EditDeviceActivity.this.deviceInfo.UID);
				EditDeviceActivity.this.camera.start(0, EditDeviceActivity.this.deviceInfo.View_Account, EditDeviceActivity.this.deviceInfo.View_Password);
				EditDeviceActivity.this.camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
				EditDeviceActivity.this.camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
				EditDeviceActivity.this.camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent(0));
				EditDeviceActivity.this.camera.sendIOCtrl(0, 928, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
			}
		}
	});

	/**
	 * Opens the password screen with request code 1, handled in onActivityResult.
	 */
	private OnClickListener pwdClickListener = (new OnClickListener() {
		@Override public void onClick(View v) {
			Intent goSecurityPassword = new Intent(EditDeviceActivity.this, SecurityPasswordActivity.class);
			goSecurityPassword.putExtra("dev_uuid", deviceInfo.UUID);
			goSecurityPassword.putExtra("dev_uid", deviceInfo.UID);
			startActivityForResult(goSecurityPassword, 1);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		}
	});

	/**
	 * intervalIndex is -1 here if loadInterval has never run.
	 */
	private OnClickListener intervalClickListener = (new OnClickListener() {
		@Override public void onClick(View v) {
			Intent goSetInterval = new Intent(EditDeviceActivity.this, SetIntervalActivity.class);
			goSetInterval.putExtra("dev_uid", deviceInfo.UID);
			goSetInterval.putExtra("dev_name", deviceInfo.NickName);
			goSetInterval.putExtra("interval", intervalIndex);
			startActivityForResult(goSetInterval, 5);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		}
	});

	/**
	 * Unknown values reach the screen as -1, and an unknown model as an empty string.
	 */
	private OnClickListener recordingClickListener = (new OnClickListener() {
		@Override public void onClick(View v) {
			Intent goSetMode = new Intent(EditDeviceActivity.this, SetRecModeActivity.class);
			goSetMode.putExtra("sensity", EditDeviceActivity.this.sensitivity);
			goSetMode.putExtra("dev_uuid", deviceInfo.UUID);
			goSetMode.putExtra("dev_uid", deviceInfo.UID);
			goSetMode.putExtra("mode", EditDeviceActivity.this.recordingMode);
			goSetMode.putExtra("mode_pro", EditDeviceActivity.this.deviceModel);
			startActivityForResult(goSetMode, 6);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		}
	});

	private OnClickListener timeZoneClickListener = (new OnClickListener() {
		@Override public void onClick(View v) {
			Intent goSetTimeZone = new Intent(EditDeviceActivity.this, TimeSettingActivity.class);
			goSetTimeZone.putExtra("dev_uuid", deviceInfo.UUID);
			goSetTimeZone.putExtra("dev_uid", deviceInfo.UID);
			// A time zone chosen earlier in this session wins. Otherwise the text currently in the
			// label is passed.
			goSetTimeZone.putExtra("time_zone", EditDeviceActivity.this.selectedTimeZone == null ? EditDeviceActivity.this.timeZoneText.getText().toString() : EditDeviceActivity.this.selectedTimeZone);
			startActivityForResult(goSetTimeZone, REQUEST_CODE_TIME_ZONE);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		}
	});

	private OnClickListener wifiClickListener = (new OnClickListener() {
		@Override public void onClick(View v) {
			Intent goSetWiFi = new Intent(EditDeviceActivity.this, SetWiFiActivity.class);
			// Tells the Wi-Fi screen whether a connected access point was seen in the last list
			// reply.
			goSetWiFi.putExtra("ready", EditDeviceActivity.this.wifiReady);
			goSetWiFi.putExtra("dev_uuid", deviceInfo.UUID);
			goSetWiFi.putExtra("dev_uid", deviceInfo.UID);
			goSetWiFi.putExtra("ssid", EditDeviceActivity.this.wifiText.getText().toString());
			startActivityForResult(goSetWiFi, 3);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		}
	});

	/**
	 * The SD screen returns no result.
	 */
	private OnClickListener sdClickListener = (new OnClickListener() {
		@Override public void onClick(View v) {
			Intent goFormatSD = new Intent(EditDeviceActivity.this, FormatSDActivity.class);
			goFormatSD.putExtra("dev_uuid", deviceInfo.UUID);
			goFormatSD.putExtra("dev_uid", deviceInfo.UID);
			startActivity(goFormatSD);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	});

	/**
	 * When no guard reply has arrived, the screen receives "major" as true and the guard values as
	 * -1.
	 */
	private OnClickListener eventClickListener = (new OnClickListener() {
		@Override public void onClick(View v) {
			Intent goEventSettings = new Intent(EditDeviceActivity.this, EventSettingsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("dev_uuid", deviceInfo.UUID);
			bundle.putString("dev_uid", deviceInfo.UID);
			bundle.putBoolean("major", EditDeviceActivity.this.guardDefault);
			bundle.putInt("sens", EditDeviceActivity.this.sensitivity);
			bundle.putInt("record_type", EditDeviceActivity.this.recordingMode);
			bundle.putByte("main", EditDeviceActivity.this.mainSwitch);
			bundle.putByte("g_sens", EditDeviceActivity.this.gSensitivity);
			bundle.putByte("preset", EditDeviceActivity.this.presetValue);
			bundle.putByte("mail", EditDeviceActivity.this.mailSwitch);
			bundle.putInt("ftp", EditDeviceActivity.this.ftpSwitch);
			bundle.putString("mode_pro", EditDeviceActivity.this.deviceModel);
			goEventSettings.putExtras(bundle);
			startActivityForResult(goEventSettings, 4);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		}
	});

	private OnClickListener infoClickListener = (new OnClickListener() {
		@Override public void onClick(View v) {
			Intent goDeviceInfo = new Intent(EditDeviceActivity.this, DeviceInfoActivity.class);
			goDeviceInfo.putExtra("dev_uuid", deviceInfo.UUID);
			goDeviceInfo.putExtra("dev_uid", deviceInfo.UID);
			goDeviceInfo.putExtra("mode_pro", EditDeviceActivity.this.deviceModel);
			startActivity(goDeviceInfo);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	});

	/**
	 * The frame callbacks are empty because this screen shows no video.
	 */
	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length,
											  int colorFormat, byte[] videoData, boolean bIsChromaEqual, int nReadSize) {

	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp){}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount,
								 int incompleteFrameCount) {}

	/**
	 * This runs on a callback thread. The session state is passed on as Message.what, in the same
	 * value space as IOCtrl types, so messageHandler tells them apart only by value.
	 */
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode)
	{
		Log.i("EditDevice", "receiveSessionInfo: " + resultCode);
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera)camera).getUUID());
		Message message = this.messageHandler.obtainMessage();
		message.what = resultCode;
		message.setData(bundle);
		this.messageHandler.sendMessage(message);
	}

	/**
	 * The channel state goes through the same path as the session state, plus the channel number.
	 */
	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode)
	{
		Log.i("EditDevice", "receiveChannelInfo: " + resultCode);

		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera)camera).getUUID());
		bundle.putInt("sessionChannel", avChannel);
		Message message = this.messageHandler.obtainMessage();
		message.what = resultCode;
		message.setData(bundle);
		this.messageHandler.sendMessage(message);
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int resultCode, byte[] data)
	{
		// Unlike the two state callbacks, this one drops data from any camera other than the one
		// being edited.
		if(this.camera == camera){
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", avChannel);
			bundle.putByteArray("data", data);

			Message message = this.messageHandler.obtainMessage();
			message.what = resultCode;
			message.setData(bundle);
			this.messageHandler.sendMessage(message);
		}
	}

	/**
	 * The Handler is created with the activity, on the main thread, so handleMessage runs there.
	 */
	private Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			/* activity可能已经切换到后台，应该忽略所有消息 */
			if(EditDeviceActivity.isForeground(EditDeviceActivity.this, EditDeviceActivity.this.getClass().getName()) == true){
				byte[] data = msg.getData().getByteArray("data");
				Log.i("EditDeviceActivity", "EditDevice----msg: " + msg.what);

				switch(msg.what)
				{
					case Camera.CONNECTION_STATE_CONNECTING:
						EditDeviceActivity.this.reconnectText.setText(R.string.connstus_connecting);
						break;
					case Camera.CONNECTION_STATE_CONNECTED:
						Log.i("EditDeviceActivity", "Camera connected...");
						// Rows are revealed in a fixed order, and showNm counts those already
						// revealed to pick the next animation. Example with Wi-Fi unsupported and
						// the other rows available: password uses entry 0, interval 1, time zone
						// 2, event 3 and info 4.
						if(EditDeviceActivity.this.camera.isChannelConnected(0)){
							int showNm = 0;
							EditDeviceActivity.this.reconnecting = false;

							if(EditDeviceActivity.this.pwdShown == false){
								EditDeviceActivity.this.pwdShown = true;
								EditDeviceActivity.this.pwdLayout.setVisibility(View.VISIBLE);
								EditDeviceActivity.this.pwdLayout.startAnimation(AnimationUtils.loadAnimation(EditDeviceActivity.this, EditDeviceActivity.this.animIds[showNm]));
							}

							if(EditDeviceActivity.this.camera.getWiFiSettingSupported(0) && (EditDeviceActivity.this.wifiShown == false)){
								EditDeviceActivity.this.hideWifiEntry();
								EditDeviceActivity.this.wifiShown = true;
								EditDeviceActivity.this.wifiLayout.setVisibility(View.VISIBLE);
								EditDeviceActivity.this.wifiLayout.startAnimation(AnimationUtils.loadAnimation(EditDeviceActivity.this, EditDeviceActivity.this.animIds[1]));
								showNm = 1;
							}
							if(EditDeviceActivity.this.camera.getEventSettingSupported(0) && (EditDeviceActivity.this.intervalShown == false)){
								EditDeviceActivity.this.loadInterval();
								EditDeviceActivity.this.intervalShown = true;
								showNm++;
								EditDeviceActivity.this.intervalLayout.setVisibility(View.VISIBLE);
								EditDeviceActivity.this.intervalLayout.startAnimation(AnimationUtils.loadAnimation(EditDeviceActivity.this, EditDeviceActivity.this.animIds[showNm]));
							}
							// The time-zone text comes from the camera object and is decoded as
							// UTF-8. It appears only once per connection.
							if(EditDeviceActivity.this.camera.getTimeZone(0) && (EditDeviceActivity.this.timeZoneLoaded == false)){
								String zoneName = null;
								try {
									zoneName = new String(EditDeviceActivity.this.camera.getTimeZoneString(), 0, EditDeviceActivity.this.camera.getTimeZoneString().length, "utf-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								Log.i("WTWT", "str = " + zoneName);
								EditDeviceActivity.this.timeZoneText.setText(zoneName);
								showNm++;
								EditDeviceActivity.this.timeZoneLoaded = true;
								EditDeviceActivity.this.timeZoneLayout.setVisibility(View.VISIBLE);
								EditDeviceActivity.this.comboLayout.setVisibility(View.VISIBLE);

								Animation anim = AnimationUtils.loadAnimation(EditDeviceActivity.this, EditDeviceActivity.this.animIds[showNm]);
								anim.setAnimationListener(new AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {
									}

									@Override
									public void onAnimationRepeat(Animation animation) {
									}

									@Override
									public void onAnimationEnd(Animation animation) {
									}
								});
								EditDeviceActivity.this.timeZoneLayout.startAnimation(anim);
							}

							if(EditDeviceActivity.this.camera.getEventSettingSupported(0) && (EditDeviceActivity.this.eventShown == false)){
								EditDeviceActivity.this.loadMotionDetect();
								showNm++;
								EditDeviceActivity.this.eventShown = true;
								EditDeviceActivity.this.eventLayout.setVisibility(View.VISIBLE);
								EditDeviceActivity.this.eventLayout.startAnimation(AnimationUtils.loadAnimation(EditDeviceActivity.this, EditDeviceActivity.this.animIds[showNm]));
							}
							// The LED row is shown on every connect, regardless of any flag.
							EditDeviceActivity.this.ledLayout.setVisibility(View.VISIBLE);
							if(EditDeviceActivity.this.camera.getDeviceInfoSupport(0) && (EditDeviceActivity.this.infoShown == false)){
								showNm++;
								EditDeviceActivity.this.infoShown = true;
								EditDeviceActivity.this.infoLayout.setVisibility(View.VISIBLE);
								EditDeviceActivity.this.infoLayout.startAnimation(AnimationUtils.loadAnimation(EditDeviceActivity.this, EditDeviceActivity.this.animIds[showNm]));
							}
							EditDeviceActivity.this.reconnectText.setText(R.string.connstus_connected);
						}
						break;
					case Camera.CONNECTION_STATE_DISCONNECTED:
						EditDeviceActivity.this.reconnectText.setText(R.string.connstus_disconnect);
						break;
					case Camera.CONNECTION_STATE_UNKNOWN_DEVICE:
						EditDeviceActivity.this.reconnectText.setText(R.string.connstus_disconnect);
						break;
					case Camera.CONNECTION_STATE_CONNECT_FAILED:
						EditDeviceActivity.this.reconnectText.setText(R.string.connstus_disconnect);
						break;
					case Camera.CONNECTION_STATE_TIMEOUT:
						// Only a timeout hides the rows, and not while a reconnect is already
						// running. The other failure states just change the status text.
						if(!EditDeviceActivity.this.reconnecting) {
							EditDeviceActivity.this.hideSettings();
						}
						EditDeviceActivity.this.reconnectText.setText(R.string.connstus_disconnect);
						break;
					case Camera.CONNECTION_STATE_WRONG_PASSWORD:
						EditDeviceActivity.this.reconnectText.setText(R.string.connstus_wrong_password);
						break;
					case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP:
						// The little-endian count sits at byte 0. Record i starts at recordSize *
						// i + 4 and holds a 32-byte SSID, then the encryption, mode, rate and
						// strength bytes. For i = 0, the SSID is bytes 4 to 35 and the strength is
						// byte 39. That is why at least 40 bytes are required.
						int nCounter = Packet.byteArrayToInt_Little(data, 0);
						int nameLength = 32;
						int recordSize = AVIOCTRLDEFs.SWifiAp.getTotalSize();

						EditDeviceActivity.m_wifiList.clear();

						if(nCounter > 0 && data.length >= 40){
							// Record i starts at recordSize * i + 4. The loop ends early when that
							// record's SSID plus its four trailing bytes would run past the data,
							// so a count larger than the payload is cut down to the records that
							// fit.
							for(int i=0; ((i < nCounter) && ((recordSize * i + 4 + nameLength + 4) <= data.length)); i++){
								byte[] ssid = new byte[nameLength];
								System.arraycopy(data, recordSize * i + 4, ssid, 0, nameLength);
								byte enc = data[recordSize * i + 4 + nameLength];
								byte mode = data[recordSize * i + 4 + nameLength + 1];
								byte rate = data[recordSize * i + 4 + nameLength + 2];
								byte strength = data[recordSize * i + 4 + nameLength + 3];
								AVIOCTRLDEFs.SWifiAp w = new AVIOCTRLDEFs.SWifiAp(ssid, enc, mode, rate, strength);

								EditDeviceActivity.m_wifiList.add(w);
								// Every record with a strength of 1 to 4 overwrites the label, so
								// the last such record is the one shown.
								if((strength >= 1) && (strength <= 4)){
									EditDeviceActivity.this.wifiText.setText(bytesToString(ssid));
									EditDeviceActivity.this.wifiText.setTextColor(EditDeviceActivity.this.getResources().getColor(R.color.settings_gray));
									EditDeviceActivity.this.wifiReady = true;
								}
							}
							if(EditDeviceActivity.this.wifiReady == false){
								EditDeviceActivity.this.wifiText.setText(EditDeviceActivity.this.getText(R.string.none));
								EditDeviceActivity.this.wifiText.setTextColor(EditDeviceActivity.this.getResources().getColor(R.color.settings_gray));
							}
						}
						// The row becomes usable even when the count is zero or the payload is
						// short. In that case the list stays empty and the label keeps its text.
						EditDeviceActivity.this.wifiTitleText.setTextColor(Color.BLACK);
						EditDeviceActivity.this.wifiLayout.setClickable(true);
						break;
					case 807:
						// The sensitivity is the little-endian int at byte 4. This reply
						// re-enables the event row that loadMotionDetect disabled.
						EditDeviceActivity.this.sensitivity = Packet.byteArrayToInt_Little(data, 4);
						EditDeviceActivity.this.eventLayout.setClickable(true);
						EditDeviceActivity.this.eventText.setTextColor(EditDeviceActivity.this.getResources().getColor(R.color.black));
						Log.i("setTextColor", "EditDeviceActivity-----IOTYPE_USER_IPCAM_GETMOTIONDETECT_RESP");
						break;
					case 787:
						// Only modes 0 to 2 are accepted. Any other value leaves both the label
						// and recordingMode as they were.
						int mode = Packet.byteArrayToInt_Little(data, 4);

						if(!(mode >= 0 && mode <= 2))
							break;
						EditDeviceActivity.this.recordingText.setText(EditDeviceActivity.this.recordingModes[mode]);
						EditDeviceActivity.this.recordingMode = mode;
						if(EditDeviceActivity.this.recordingLoaded == false){
							// The animation index counts the Wi-Fi and interval rows above. For
							// example, both shown gives index 2. On models where isDevice_921 is
							// true, recordingLoaded stays false, so every such reply repeats this
							// block.
							int order = 0;
							if(EditDeviceActivity.this.wifiShown) {
								order = 1;
							}
							if(EditDeviceActivity.this.intervalShown) {
								order++;
							}
							if(null != EditDeviceActivity.this.deviceModel && MultiViewActivity.isDevice_921(EditDeviceActivity.this.deviceModel)) {
								EditDeviceActivity.this.recordingLayout.setVisibility(View.GONE);
							}else {
								EditDeviceActivity.this.recordingLoaded = true;
								EditDeviceActivity.this.recordingLayout.setVisibility(View.VISIBLE);
							}
							EditDeviceActivity.this.comboLayout.setVisibility(View.VISIBLE);
							Animation anim = AnimationUtils.loadAnimation(EditDeviceActivity.this, EditDeviceActivity.this.animIds[order]);
							anim.setAnimationListener(new AnimationListener() {
								@Override public void onAnimationStart(Animation animation) {}
								@Override public void onAnimationRepeat(Animation animation) {}
								@Override public void onAnimationEnd(Animation animation) {}
							});
							EditDeviceActivity.this.recordingLayout.startAnimation(anim);
						}
						break;
					case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP:
						// At least 44 bytes are needed, enough for the int at byte 40. The model
						// name is the first 16 bytes, cut at the first zero.
						if(data == null || data.length < 44)
							break;
						EditDeviceActivity.this.deviceFlag = Packet.byteArrayToInt_Little(data, 40);
						byte[] model = new byte[16];
						System.arraycopy(data, 0, model, 0, 16);
						String modelProduction = EditDeviceActivity.bytesToString(model);
						EditDeviceActivity.this.deviceModel = modelProduction;
						if(null != modelProduction && MultiViewActivity.isDevice_921(modelProduction)) {
							EditDeviceActivity.this.mirrorLayout.setVisibility(View.GONE);
						}else
							EditDeviceActivity.this.mirrorLayout.setVisibility(View.VISIBLE);

						if(null != modelProduction && MultiViewActivity.isDevice_921(modelProduction)) {
							EditDeviceActivity.this.sleepModeLayout.setVisibility(View.GONE);
							EditDeviceActivity.this.recordingLayout.setVisibility(View.GONE);
							EditDeviceActivity.this.recordingModes = EditDeviceActivity.this.getResources().getStringArray(R.array.vc921_recording_mode);
						}else {
							EditDeviceActivity.this.sleepModeLayout.setVisibility(View.VISIBLE);
							// loadRecordingMode only queues a request. Its reply runs later on
							// this thread, after recordingModes is set two lines below.
							EditDeviceActivity.this.loadRecordingMode();
							EditDeviceActivity.this.recordingModes = EditDeviceActivity.this.getResources().getStringArray(R.array.recording_mode_text);
						}
						break;
					case 1057:
						Log.i("EditDeviceActivity", "zou le IOTYPE_USER_IPCAM_GETGUARD_RESP");
						// Bytes 4 to 7 are single guard values, and bytes 8 to 11 are a
						// little-endian int. Shorter replies are ignored and leave the -1
						// defaults.
						if(data.length >= 12) {
							byte[] port = new byte[4];

							EditDeviceActivity.this.mainSwitch = data[4];
							EditDeviceActivity.this.gSensitivity = data[5];
							EditDeviceActivity.this.presetValue = data[6];
							EditDeviceActivity.this.mailSwitch = data[7];
							System.arraycopy(data, 8, port, 0, 4);
							EditDeviceActivity.this.ftpSwitch = Packet.byteArrayToInt_Little(port, 0);
							EditDeviceActivity.this.guardDefault = false;

							EditDeviceActivity.this.eventLayout.setClickable(true);
							EditDeviceActivity.this.eventText.setTextColor(EditDeviceActivity.this.getResources().getColor(R.color.black));
							Log.i("setTextColor", "EditDeviceActivity-----IOTYPE_USER_IPCAM_GETGUARD_RESP");
						}
						break;
					case 929:
						// The reply holds four little-endian ints at bytes 0, 4, 8 and 12. The one
						// at byte 12 indexes the time-zone name lists.
						if(data == null || data.length < 16)
							break;
						byte[] timeZoneInt = new byte[4];
						byte[] daylightSavingTime = new byte[4];
						byte[] enable = new byte[4];
						byte[] index = new byte[4];

						System.arraycopy(data, 0, timeZoneInt, 0, 4);
						int timeZoneIntValue = Packet.byteArrayToInt_Little(timeZoneInt);

						System.arraycopy(data, 4, daylightSavingTime, 0, 4);
						int daylightSavingTimeValue = Packet.byteArrayToInt_Little(daylightSavingTime);

						System.arraycopy(data, 8, enable, 0, 4);
						int enableValue = Packet.byteArrayToInt_Little(enable);

						System.arraycopy(data, 12, index, 0, 4);
						int indexValue = Packet.byteArrayToInt_Little(index);

						Log.i("EditDeviceActivity", "回来命令IOTYPE_USER_IPCAM_GET_TIMEZONE_RESP   data: " + data + "    index: " + new String(index));

						// An index from 0 to 198 picks a name from InitCamActivity's list for the
						// UI language: French for "fr", Spanish for "es", English otherwise. For
						// example, index 5 on a French device shows frTimeZoneNameList[5].
						if(indexValue >= 0 && indexValue < 199){
							if(EditDeviceActivity.this.camera.getTimeZone(0)) {
								String language = getResources().getConfiguration().locale.getLanguage();
								String zoneName = !language.equalsIgnoreCase("fr") ? (!language.equalsIgnoreCase("es") ? InitCamActivity.enTimeZoneNameList[indexValue] : InitCamActivity.esTimeZoneNameList[indexValue]) : InitCamActivity.frTimeZoneNameList[indexValue];
								Log.i("TimeZone", "EditDeviceActivity-----getTimeZoneRESP---------str = " + zoneName);
								EditDeviceActivity.this.timeZoneText.setText(zoneName);
								EditDeviceActivity.this.timeZoneLayout.setVisibility(View.VISIBLE);
								EditDeviceActivity.this.comboLayout.setVisibility(View.VISIBLE);
							}
						}
						break;
				}
			}
		}
	};

	/**
	 * Returns true only when the top activity of the most recent running task has the given class
	 * name. A null context or an empty name gives false.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isForeground(Context context, String className)
	{
		boolean foreground = false;

		if((context != null) && (!TextUtils.isEmpty(className)))
		{
			ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);

			if((taskList != null) && (taskList.size() > 0) && (className.equals(taskList.get(0).topActivity.getClassName())))
				foreground = true;
		}

		return foreground;
	}

	/**
	 * This shows the Wi-Fi row as usable without an SSID label. The label appears again only if a
	 * caller makes it visible.
	 */
	private void hideWifiEntry()
	{
		this.wifiText.setVisibility(View.GONE);
		this.wifiTitleText.setTextColor(Color.BLACK);
		this.wifiLayout.setClickable(true);
	}

	/**
	 * The index is read from the "Interval" preferences under the device UID and defaults to 0. It
	 * must stay within intervalNames. With no deviceInfo, the current index and label are kept.
	 */
	private void loadInterval()
	{
		SharedPreferences activityPref = getSharedPreferences("Interval", Context.MODE_PRIVATE);

		if(this.deviceInfo != null){
			this.intervalIndex = activityPref.getInt(this.deviceInfo.UID, 0);
			this.intervalText.setText(this.intervalNames[this.intervalIndex]);
		}
	}

	/**
	 * The label is cleared and the mode is marked unknown until the 787 reply arrives. The request
	 * is sent for deviceInfo's channel index.
	 */
	private void loadRecordingMode()
	{
		this.recordingText.setText("");
		this.recordingMode = -1;
		if(this.camera != null){
			this.camera.sendIOCtrl(0, 786, AVIOCTRLDEFs.SMsgAVIoctrlGetRecordReq.parseContent(this.deviceInfo.ChannelIndex));
		}
	}

	/**
	 * The event row stays disabled and greyed out until a 807 or 1057 reply re-enables it.
	 */
	private void loadMotionDetect()
	{
		this.eventLayout.setClickable(false);
		this.eventText.setTextColor(this.getResources().getColor(R.color.settings_disable));
		Log.i("setTextColor", "EditDeviceActivity-----settings_disable");
		if(this.camera != null){
			this.camera.sendIOCtrl(0, 806, AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(this.deviceInfo.ChannelIndex));
		}
	}

	/**
	 * The bytes are read up to the first zero, or to the end. Each byte is cast straight to a
	 * char, so a byte of 0x80 or more, being negative, becomes a char from U+FF80 upward. For
	 * example, 'C','a','m',0,'x' gives "Cam".
	 */
	private static String bytesToString(byte[] b)
	{
		StringBuilder sbBuffer = new StringBuilder();

		for(int i = 0; i < b.length; i++){
			if(b[i] != 0){
				sbBuffer.append((char)b[i]);
			}
			else{
				break;
			}
		}
		return sbBuffer.toString();
	}

	/**
	 * Called when the remove confirmation is accepted. Result 1 carries both ids back to the
	 * caller.
	 */
	@Override
	public void ok() {
		Bundle bundle = new Bundle();
		bundle.putString("dev_uuid", this.deviceInfo.UUID);
		bundle.putString("dev_uid", this.deviceInfo.UID);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(1, intent);
		finish();
		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	}

	/**
	 * Cancelling the confirmation leaves the screen as it is.
	 */
	@Override
	public void cancel() {

	}

	@Override
	public void click(int i) {

	}

	/*
	 * Returns the bytes before the first zero byte; an empty array when there is no zero byte.
	 * */
	public byte[] getTimeZoneString(byte[] b){

		byte[] SubByte;

		// For example, {'U','T','C',0,'x'} stops at i = 3 and returns three bytes.
		int i = 0;
		while (true) {
			if (i >= b.length) {
				i = 0;
				break;
			}
			if (b[i] == 0) {
				break;
			}
			i++;
		}
		SubByte = new byte[i];
		System.arraycopy(b,0,SubByte,0,i);
		return SubByte;
	}

	/**
	 * Null until a time zone is chosen in this session. It then overrides the label when the
	 * time-zone screen is reopened.
	 */
	private String selectedTimeZone = null;
	private void updateDeviceNickname(String uid, final String nickname)
	{
		// The update is sent with the application token, the UID and a JSON body holding the
		// nickname. Both callbacks may arrive off the main thread, so each one switches to the UI
		// thread before touching views.
		VS3Method.updateDevice(MyApplication.getToken(), uid, VS3Method.stringToJson("nickname", nickname), new Device.OnDeviceResp() {
			@Override
			public void OnDev(final Device.Dev device, int req_code) {
				Log.i("VS3Method", "updateDevice OnDev status_code == " + req_code);
				EditDeviceActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// On success, the local device and camera names change only after the
						// server accepts the update. The screen then finishes with result 5.
						saving = false;
						maskLayout.setVisibility(View.GONE);
						EditDeviceActivity.this.deviceInfo.NickName = nickname;
						EditDeviceActivity.this.camera.setName(nickname);
						Bundle bundle = new Bundle();
						bundle.putString("dev_uuid", EditDeviceActivity.this.deviceInfo.UUID);
						bundle.putString("dev_uid", EditDeviceActivity.this.deviceInfo.UID);
						Intent mainIntent = new Intent();
						mainIntent.putExtras(bundle);
						setResult(5, mainIntent);
						finish();
						overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
					}
				});
			}

			@Override
			public void OnFail(String msg, int req_code) {
				Log.i("VS3Method", "updateDevice OnFail status_code == " + req_code);
				EditDeviceActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// On failure, the mask is removed and the screen stays open. The listener
						// was already removed in saveAndExit, so camera replies no longer update
						// it, and back retries the save.
						saving = false;
						maskLayout.setVisibility(View.GONE);
						Custom_Ok_Dialog mCustomDialog = new Custom_Ok_Dialog(EditDeviceActivity.this, getString(R.string.txt_api_tips_err), getResources().getString(R.string.ok));
						mCustomDialog.setCanceledOnTouchOutside(false);
						mCustomDialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
						mCustomDialog.show();
					}
				});
			}
		});
	}

}
