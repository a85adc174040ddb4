/*
 * Runs the final step of adding a camera: it collects a nickname and device password, connects to
 * the camera by UID, and drives a chain of camera commands, Wi-Fi switching and cloud registration
 * until it hands the new device back to its caller with setResult. Control moves through the
 * shared Handler, where camera listener callbacks and internal timers post messages whose what
 * codes select the next step. In the ADD_TYPE_1 flow the camera is given the home Wi-Fi and the
 * phone is moved to it. ConnectionChangeReceiver then starts LanSearchThread, which reconnects to
 * the camera, and that later connection triggers naming, default settings and the cloud add.
 * TimeoutThread guards the attempt, and onDestroy releases the receiver, the threads and the
 * camera.
 */
package com.tutk.P2PCam264.vtech.adddevice;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SelvoVo.VS3Method;
import com.SelvoVo.device.Device;
import com.SelvoVo.util.AddDeviceResult;
import com.tutk.Cams.Vtech.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.st_LanSearchInfo;
import com.tutk.P2PCam264.dialog.CustomAlertDialog;
import com.tutk.P2PCam264.dialog.Custom_Ok_Dialog;
import com.tutk.P2PCam264.dialog.Custom_Single_Ok_Dialog;
import com.tutk.P2PCam264.object.MyCamera;
import com.tutk.P2PCam264.utils.MultiEncryptor;
import com.tutk.P2PCam264.utils.WifiAdmin;
import com.tutk.P2PCam264.utils.WifiConnect;
import com.tutk.P2PCam264.vtech.InitCamActivity;
import com.tutk.P2PCam264.vtech.MultiViewActivity;
import com.tutk.customized.command.CustomCommand;
import com.tutk.customized.command.VtechIoCtrl;
import com.tutk.general.MyApplication;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Implements IRegisterIOTCListener so camera callbacks reach the handler, and
 * Custom_Ok_Dialog.DialogListener so the registered dialog listener can end the activity through
 * click.
 */
public class AddDeviceSixActivity extends Activity implements View.OnClickListener, 
															  IRegisterIOTCListener, Custom_Ok_Dialog.DialogListener {
	/**
	 * ADD_TYPE_1 starts on the camera's own access point: the camera gets a password and the home
	 * Wi-Fi, then is found again on the LAN. ADD_TYPE_2 logs in with an existing key and goes
	 * straight to naming and the cloud add.
	 */
	public final static int ADD_TYPE_1 = 1;
	public final static int ADD_TYPE_2 = 2;
	/**
	 * Result code that click reports to the caller.
	 */
	public final static int ADD_DEVICE_FAILED = 234;
	/**
	 * 300 * 1000 ms, so TimeoutThread waits up to five minutes before reporting a timeout.
	 */
	private final static int WIFI_TIMEOUT = 300 * 1000;
	private final static int DEFAULT_TYPE = 1;

	private RelativeLayout loadingLayout, touchLayout;
	private EditText nicknameEdit, passwordEdit, passwordCheckEdit;
	private Button addButton;
	private TextView tipsText, stepText;
	private CheckBox showPasswordCheck; 
	/**
	 * The handler's message that the camera did not answer within WIFI_TIMEOUT.
	 */
	private static final int TIMEOUT_MESSAGE = 180;

	/**
	 * Registered only after the camera accepts the Wi-Fi settings, and unregistered once the phone
	 * is on wifiSsid or in onDestroy; null means not registered.
	 */
	private ConnectionChangeReceiver myReceiver;
	private WifiAdmin wifiAdmin;

	private MyCamera camera = null;

	/**
	 * deviceSsid names the MyCamera objects and pre-fills the nickname; wifiSsid and wifiPassword
	 * are the network sent to the camera and the one the phone is moved to; uid is matched against
	 * LAN search results.
	 */
	private String devType, deviceSsid = "", pendingText = "", wifiSsid = "", wifiPassword = "", cachedText = "", uid;

	/**
	 * True on the new-password page, which has a confirm field and logs in with the fixed
	 * password; false on the enter-key page.
	 */
	private boolean isSetPasswordMode;
	private int addType ;
	/**
	 * Counts CONNECTED states. In ADD_TYPE_1 the first one sends the password or Wi-Fi settings,
	 * and the second, after the LAN reconnect, starts naming and the cloud add.
	 */
	private int connectCount = 0;
	/**
	 * Number of cloud retries already scheduled. Neither counter is reset, so each allows at most
	 * five retries per activity instance.
	 */
	private int addCloudRetry = 0;
	private int updateCloudRetry = 0;
	private long startTime = 0;
	private boolean timeoutShown = false;
	private boolean unusedFlag = false;
	private boolean connectedFlag = false;
	private boolean stoppedFlag = false;
	private boolean isSettingPwd = false;

	private TimeoutThread timeoutThread = null;
	private Runnable pendingRunnable = null;
	private LanSearchThread lanSearchThread = null;
	/**
	 * Set when an attempt starts and cleared on a wrong password; TimeoutThread only posts its
	 * message while this is true.
	 */
	private boolean isConnecting = false;

	private WifiConnect.WifiCipherType wifiEnc = null;
	private WifiConnect.WifiCipherType selectEnc = null;
	/**
	 * Wrong-password count; from the third failure on, the dialog shows a different message.
	 */
	private int resetFailCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取标题栏 View 控件  
		ActionBar actionBar = getActionBar();  
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);  
        actionBar.setCustomView(R.layout.titlebar);  
          
        // 为导航条设置标题  
        TextView txt = (TextView) findViewById(R.id.bar_text);  
        txt.setText(getText(R.string.txtAddCamera));
        
        // 获取左右按钮 View 控件  
        ImageButton leftBtn = (ImageButton) findViewById(R.id.bar_left_imgbtn);  
        leftBtn.setVisibility(View.VISIBLE);  
        ImageButton rightBtn = (ImageButton) findViewById(R.id.bar_right_imgBtn);  
        rightBtn.setVisibility(View.INVISIBLE);  
          
        // 为左右按钮添加事件  
        leftBtn.setOnClickListener(this); 
		
		setContentView(R.layout.activity_add_device_six_2);
		
		// Extras come from the previous setup step. Without them addType stays 0, neither layout
		// branch below runs, and only the initial layout is shown.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			deviceSsid = bundle.getString("device_wifi_ssid");
			wifiSsid = bundle.getString("wifi_ssid");
			wifiPassword = bundle.getString("wifi_password");
			wifiEnc = (WifiConnect.WifiCipherType)bundle.getSerializable("wifi_enc");
			uid = bundle.getString("uid");
			selectEnc = (WifiConnect.WifiCipherType)bundle.getSerializable("select_device_enctype");
			devType = bundle.getString("dev_type");
			isSettingPwd = bundle.getBoolean("isSettingPWD");
			addType = bundle.getInt("add_type");
		}
		wifiAdmin = new WifiAdmin(this);
		
		// Any earlier listener is cleared before this activity registers itself, so click here is
		// the registered callback.
		Custom_Ok_Dialog.removeDialogListener();
		Custom_Ok_Dialog.registDialogListener(this);

		// With isSettingPwd the user first chooses between resetting and entering the existing
		// key; otherwise ADD_TYPE_1 goes directly to the new-password page.
		if (addType == ADD_TYPE_1) {
			if (isSettingPwd) {
				showResetPasswordDialog();
			} else {
				setupLayout(ADD_TYPE_1);
			}
		} else if(addType == ADD_TYPE_2) {
			setupLayout(ADD_TYPE_2);
		}
	}

	/**
	 * Only ADD_TYPE_1 replaces the content view. ADD_TYPE_2 looks up its checkbox in the layout
	 * set in onCreate. Both paths then bind the shared views that onClick and the handler use, so
	 * this must run before the add button works.
	 */
	private void setupLayout(int type) {
		if (type == ADD_TYPE_1) {
			setContentView(R.layout.easy_setting_wifi_selectap_password);  //输入device密码页面
			passwordCheckEdit = (EditText) findViewById(R.id.edit_check_password);
			isSetPasswordMode = true;
		} else if (type == ADD_TYPE_2) {
			showPasswordCheck = (CheckBox) findViewById(R.id.checkBox);
			// The listener reads passwordEdit, which is bound further down this method; it can
			// only fire after setupLayout returns.
			showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					} else {
						passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
					// Puts the cursor back at the end of the text after the input type changes.
					if (passwordEdit.getText().length() > 0) {
						passwordEdit.setSelection(passwordEdit.getText().length());
					}
				}
			});
			isSetPasswordMode = false;
		}
		loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);
		nicknameEdit = (EditText) findViewById(R.id.edit_nickname);
		nicknameEdit.setText(deviceSsid);

		tipsText = (TextView) findViewById(R.id.tv_tips_1);
		if (addType == ADD_TYPE_2) {
			tipsText.setTextColor(Color.BLACK);
			tipsText.setText(getResources().getString(R.string.text_enter_security_key));
			tipsText.setGravity(Gravity.CENTER);
		}
		
		addButton = (Button) findViewById(R.id.btn_add);
		addButton.setOnClickListener(this);
		
		passwordEdit = (EditText) findViewById(R.id.edit_password);
		passwordEdit.setFocusable(true);
		passwordEdit.setFocusableInTouchMode(true);
		passwordEdit.requestFocus();
		
		touchLayout = (RelativeLayout) findViewById(R.id.touch_layout);
		touchLayout.setOnClickListener(this);
		
		stepText = (TextView) findViewById(R.id.tv_mesg);
	}

	/**
	 * Not cancelable by touching outside, so the user must choose: ok opens the enter-key page,
	 * and cancel leads to a second dialog.
	 */
	private void showResetPasswordDialog() {
		final CustomAlertDialog dialog = new CustomAlertDialog(this, null, getText(R.string.text_add_step_6_tips_4).toString(),
				getString(R.string.txt_reset), getString(R.string.txt_enter));

		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDialogClickListener(new CustomAlertDialog.OnDialogClickLister() {

			@Override
			public void cancelClick(DialogInterface d) {
				d.dismiss();
				showSkipPasswordDialog();
			}

			@Override
			public void okClick(DialogInterface d) {
				d.dismiss();
				setupLayout(ADD_TYPE_2);
			}
		});
		dialog.show();
	}

	/**
	 * In this dialog ok opens the new-password page (the ADD_TYPE_1 layout), and cancel falls back
	 * to the enter-key page.
	 */
	private void showSkipPasswordDialog() {
		final CustomAlertDialog dialog = new CustomAlertDialog(this, null, getText(R.string.text_add_step_6_tips_5).toString(),
				getString(R.string.cancel), getString(R.string.txt_reset));

		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDialogClickListener(new CustomAlertDialog.OnDialogClickLister() {

			@Override
			public void cancelClick(DialogInterface d) {
				d.dismiss();
				setupLayout(ADD_TYPE_2);
			}

			@Override
			public void okClick(DialogInterface d) {
				d.dismiss();
				setupLayout(ADD_TYPE_1);
			}
		});
		dialog.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws if the receiver is not registered; the exception is ignored so
		// the rest of the cleanup still runs.
		try {
			if (myReceiver != null){
				unregisterReceiver(myReceiver);
				myReceiver = null;
			}
		} catch (Exception e) {}
        
        if(timeoutThread != null) {
			timeoutThread.cancel();
			timeoutThread = null;
		}

        if (lanSearchThread != null) {
			lanSearchThread.stopSearch();
			lanSearchThread = null;
		}
        
        // Removing the listener before disconnecting stops further callbacks from posting to this
        // activity's handler.
        if (camera != null) {
        	camera.unregisterIOTCListener(this);
        	camera.disconnect();
        	camera = null;
        }
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_add:
				// Counts capitals, lowercase letters and digits; capitals match first, so the
				// second test only sees lowercase. Any other character zeroes numCount and stops
				// the scan, so the check below rejects it. For example, Abcdefg1 gives one
				// capital, six lowercase and one digit and passes, while Abcdef1! has numCount
				// reset at the ! and fails.
				String password = passwordEdit.getText().toString();
				int charCount = 0, numCount = 0, capitalCount = 0;
				for (int i = 0; i < password.length(); i++) {
					String x = String.valueOf(password.charAt(i));
					if (x.matches("[A-Z]")) {
						capitalCount++;
					} else if (x.matches("[a-zA-Z]")) {
						charCount++;
					} else if (x.matches("[0-9]")) {
						numCount++;
					} else {
						numCount = 0;
								
						break;
					}
					Log.i("AddDeviceSixActivity", "temp[" + i + "] = *");
					Log.i("AddDeviceSixActivity", "charCount: " + charCount + "  numCount: " + numCount + "  capitalCount: " + capitalCount);
				}
				if(nicknameEdit.getText().toString().length() < 1) {
					// device name is empty
					Custom_Single_Ok_Dialog dialog = new Custom_Single_Ok_Dialog(AddDeviceSixActivity.this
							, getString(R.string.device_name_isnull)
							, getResources().getString(R.string.ok));
					dialog.setCanceledOnTouchOutside(false);
					dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
					dialog.show();
				} else {
					// A valid password has 8 to 12 characters, at least one digit and at least one
					// capital.
					if(passwordEdit.getText().toString().length() < 8
					    || passwordEdit.getText().toString().length() > 12
					    || numCount == 0 || capitalCount == 0) {
						// device password is invalid
						Custom_Single_Ok_Dialog dialog = new Custom_Single_Ok_Dialog(AddDeviceSixActivity.this
								, getString(R.string.device_password_isnull)
								, getResources().getString(R.string.ok));
						dialog.setCanceledOnTouchOutside(false);
						dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
						dialog.show();
					} else {
						// Only the new-password page has the confirm field. On the enter-key page
						// passwordCheckEdit may never be bound, and the isSetPasswordMode test
						// keeps it from being read.
						if (isSetPasswordMode && !passwordEdit.getText().toString().equals(passwordCheckEdit.getText().toString())) {
							Custom_Single_Ok_Dialog dialog = new Custom_Single_Ok_Dialog(AddDeviceSixActivity.this
									, getString(R.string.device_password_isnull)
									, getResources().getString(R.string.ok));
							dialog.setCanceledOnTouchOutside(false);
							dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
							dialog.show();
						} else {
							hideKeyboard();
							
							// 判断是否超时还不能连接上设备AP
							if (timeoutThread != null) {
								timeoutThread.cancel();
								timeoutThread = null;
							}
							timeoutThread = new TimeoutThread();
							timeoutThread.start();
							
							loadingLayout.setVisibility(View.VISIBLE);
							stepText.setText(String.format(getResources().getString(R.string.text_add_step_6_tips_2), nicknameEdit.getText().toString()));
		
							// TimeoutThread reads this flag when its wait ends.
							isConnecting = true;

							// 先释放旧的连接,然后重新初始化.
							if(camera != null) {
								camera.disconnect();
								camera.unregisterIOTCListener(this);
								camera = null;
							}

							// The password chosen here depends on the page shown: the set-new-password
							// page logs in with the fixed encoded password from MultiEncryptor; the
							// enter-existing-key page uses what the user typed.
							camera = new MyCamera(deviceSsid, uid, "admin", isSetPasswordMode ? MultiEncryptor.decode("29479B869C614F4029AD924452A99554") : passwordEdit.getText().toString());
							camera.registerIOTCListener(this);
							
							//连接指定的uid
							camera.connect(uid);
							camera.start(0, "admin", isSetPasswordMode ? MultiEncryptor.decode("29479B869C614F4029AD924452A99554") : passwordEdit.getText().toString());
						}
					}
				}
				break;
			case  R.id.touch_layout:
				hideKeyboard();
				break;
			case R.id.bar_left_imgbtn:
					this.finish();
				break;
		}
	}
	
	/**
	 * Waits for the phone to rejoin wifiSsid after the camera was told to use it, then hands over
	 * to LanSearchThread.
	 */
	public class ConnectionChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			System.gc();
			// Quotes are stripped from both names so a quoted SSID such as "Home" compares equal
			// to Home; wifiSsid is changed in place.
			String currentSsid = wifiAdmin.getSSID();
			if (currentSsid.contains("\"")) {
				currentSsid = currentSsid.replaceAll("\"", "");
			}

			if (wifiSsid.contains("\"")) {
				wifiSsid = wifiSsid.replaceAll("\"", "");
			}

			Log.i("AddDeviceSixActivity", "ConnectionChangeReceiver-onReceive SSID:" + currentSsid + ", wifi_ssid:" + wifiSsid);
			Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);  
	        if (null != parcelableExtra)  
	        {  
	            NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;  
	            NetworkInfo.State state = networkInfo.getState();  
	            // Only a CONNECTED state on the expected network goes on; any other broadcast is
	            // ignored, and the receiver waits for the next one.
	            boolean isConnected = state == NetworkInfo.State.CONNECTED;
	            if (isConnected && currentSsid.equalsIgnoreCase(wifiSsid)) {  
					Log.i("AddDeviceSixActivity", "ConnectionChangeReceiver-onReceive unregisterReceiver");
	            	
					// 注销广播
					if(myReceiver != null) {
						unregisterReceiver(myReceiver);
						myReceiver = null;
					}
					stepText.setText(R.string.step_3);
	
					// 网络连接上之后查找局域网内所有新添加的devices, 查根据uid信息判断是否局域网内同一个device
					if (lanSearchThread != null) {
						lanSearchThread.stopSearch();
						lanSearchThread = null;
					}
					lanSearchThread = new LanSearchThread();
					lanSearchThread.start();
	            }  
	        }
		}
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel,
			byte[] buf, int length, int flag, byte[] extraData, boolean isIFrame, int codecId) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {

	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		// resultCode becomes msg.what, so connection states share the handler's what space with IO
		// control types and the internal codes 100, 104 and TIMEOUT_MESSAGE; any new code must not
		// coincide with these.
		Log.i("AddDeviceSixActivity", "receiveChannelInfo resultCode:" + resultCode);
		handler.sendEmptyMessage(resultCode);
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType,
			byte[] data) {
		// The payload and channel are wrapped in a Bundle; the handler reads the payload back
		// under the key data and switches on the IO control type.
		Bundle bundle = new Bundle();
		bundle.putInt("sessionChannel", avChannel);
		bundle.putByteArray("data", data);
		
		Message msg = new Message();
		msg.what = avIOCtrlMsgType;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
	
	/**
	 * Sends the phone's time, UTC offset in minutes, time-zone index and weekday to the camera,
	 * then asks the camera to play its voice prompt. now is epoch seconds, and week maps Sunday to
	 * 0 through Saturday to 6.
	 */
	private void syncDeviceTime() {
		TimeZone timeZone = TimeZone.getDefault();
		// getRawOffset excludes daylight saving, so the DST branch adds getDSTSavings. For
		// example, a raw offset of -5 h is -18000000 ms, which gives -300 minutes, and -240
		// minutes with a one-hour saving.
		int tzone = timeZone.getRawOffset();
		Date today = new Date();
		Calendar cal = Calendar.getInstance();
		int now = (int) (cal.getTimeInMillis() / 1000);
		int week = 0;
		if (today != null) {
			cal.setTime(today);
			week = cal.get(Calendar.DAY_OF_WEEK) - 1;  //1为星期日
		}
		// Looks the current zone name up in defTimeZoneList and parses the entry at the same
		// position in defTimeZoneIndexList. The last match wins, and -1 is sent when nothing
		// matches.
		int index = -1;
		for (int i = 0 ; i < InitCamActivity.defTimeZoneList.length; i++) {
			if (MultiViewActivity.getCurrentTimeZone().equals(InitCamActivity.defTimeZoneList[i])) {
				index = Integer.parseInt(InitCamActivity.defTimeZoneIndexList[i] , 10);
			}
		}
		if (timeZone.inDaylightTime(new Date(System.currentTimeMillis()))) {
			this.camera.sendIOCtrl(0, VtechIoCtrl.IOTYPE_VTECH_SETDEVICETIME_REQ,
					VtechIoCtrl.SMsgAVIoctrlSetDeviceTimeReq.parseContent(now, (tzone+timeZone.getDSTSavings()) / 1000 / 60, index, (byte)week));
			Log.i("AddDeviceSixActivity", "717  first: " + now + "  second: " + ((tzone+timeZone.getDSTSavings()) / 1000 / 60) + "  third: " + index + "  fourth: " + (byte)week);
		} else {
			this.camera.sendIOCtrl(0, VtechIoCtrl.IOTYPE_VTECH_SETDEVICETIME_REQ,
					VtechIoCtrl.SMsgAVIoctrlSetDeviceTimeReq.parseContent(now, tzone / 1000 / 60, index, (byte)week));
		}
		this.camera.sendIOCtrl(0, VtechIoCtrl.IOTYPE_VTECH_NOTIFY_DEV_PLAYVOICE_REQ,
				VtechIoCtrl. SMsgAVIoctrlPlayAudioTipsReq.parseContent());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			switch (resultCode) {
				default:
					break;
			}
		}
	}
	
	private void hideKeyboard() {
		// Uses touchLayout's window token, so this depends on setupLayout having bound that view.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(touchLayout.getWindowToken(), 0);
	}
	
	private void showErrorDialog(String error) {
		// Shows a dialog only while this activity is the top one and not finishing; a response
		// that arrives after the user has left produces no dialog.
		if (isForeground(AddDeviceSixActivity.this, AddDeviceSixActivity.this.getClass().getName()) && !this.isFinishing()) {
			Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(this, error, getResources().getString(R.string.ok));
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
			dialog.show();
		}
	}
	
	/**
	 * Registers the camera under the user's token, with nickname, channel and credentials sent as
	 * JSON. Error 0 syncs the time and, 300 ms later, returns the device with RESULT_OK. Errors
	 * 4002 and 4001/-4 show fixed messages. Any other error, and any HTTP failure, schedules
	 * message 100 after 5 s, up to five retries, so at most six requests in all.
	 */
	private void addDeviceToCloud(final String uid, final String username, final String password, final String nickname, String channel) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("nickname", nickname);
		data.put("channel", channel);
		data.put("username", username);
		data.put("password", password);
		VS3Method.addDevice(MyApplication.getToken(), uid, VS3Method.stringsToJson(data), 1, new AddDeviceResult() {
			@Override
			public void onResult(final AddDeviceResult result) {
				Log.i("VS3Method", "addDevice onResult result == " + result.getError());
				
				// onResult acts only while this activity is in front, so a result that arrives in
				// the background is dropped; onFailed below always runs.
				if (isForeground(AddDeviceSixActivity.this, AddDeviceSixActivity.this.getClass().getName())) {
					runOnUiThread(new Runnable() {
					
						@Override
						public void run() {
							if(result.getError() == 0) {
								Log.i("AddDeviceSixActivity", "ADDTASK   RESP_SUCCESS------3");
								Log.i("Zed", "新增设备:" + devType);
								Log.i("AddDeviceSixActivity", "ADDTASK   camera状态:" + camera.isChannelConnected(0));
								 syncDeviceTime();
								// The result is set 300 ms after syncDeviceTime queues its
								// commands. finish then leads to onDestroy, which disconnects the
								// camera.
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										AddDeviceSixActivity.this.runOnUiThread(new Runnable() {
										
											@Override
											public void run() {
												// The extras carry nickname, UID, login, password
												// and type for the caller to store.
												Intent intent = new Intent();
												Bundle bundle = new Bundle();
												bundle.putString("dev_nickname", nickname);
												bundle.putString("dev_uid", uid);
												bundle.putString("view_acc", username);
												bundle.putString("view_pwd", password);
												bundle.putString("dev_type", devType);
												intent.putExtras(bundle);
												setResult(RESULT_OK, intent);
												finish();
												overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
											}
										});
									}
								}, 300);
							} else {
								if (result.getError() == 4002) {
									showErrorDialog(AddDeviceSixActivity.this.getString(R.string.tips_uid_invalid));
								} else if(result.getError() == 4001 || result.getError() == -4){
									showErrorDialog(AddDeviceSixActivity.this.getString(R.string.m_9));
								} else {
									if(addCloudRetry < 5) {
										addCloudRetry++;
										// 100: retry adding the device to the cloud
										handler.sendMessageDelayed(handler.obtainMessage(100), 5000);
									} else {
										showErrorDialog(getString(R.string.tips_reconnect));
									}
								}
							}
						}
					});
				}
			}

			@Override
			public void onFailed(String message, int httpStatus) {
				
				Log.i("VS3Method", "addDevice onFailed code == " + httpStatus);
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(addCloudRetry < 5) {
							addCloudRetry++;
							handler.sendMessageDelayed(handler.obtainMessage(100), 5000);
						} else {
							showErrorDialog(getString(R.string.m_2));
						}
					}
				});
			}
		});
		
	}

	/**
	 * Updates the nickname and password for an already registered UID. Status 1 syncs the time,
	 * shows a toast if the activity is in front, and after 300 ms returns result code 2 with the
	 * credentials. Any other status shows an error, and a failed request retries through message
	 * 104 every 5 s, up to five times.
	 */
	private void updateDeviceOnCloud(final String uid, final String username, final String password, final String nickname) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("nickname", nickname);
		data.put("password", password);
		VS3Method.updateDevice(MyApplication.getToken(), uid, VS3Method.stringsToJson(data), new Device.OnDeviceResp() {
			
			@Override
			public void OnFail(String message, int code) {
				Log.i("VS3Method", "updateDevice OnFail status_code == " + code);
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(updateCloudRetry < 5) {
							updateCloudRetry++;
							// 104: retry updating the device on the cloud
							handler.sendMessageDelayed(handler.obtainMessage(104), 5000);
						} else {
							showErrorDialog(getString(R.string.m_2));
						}
					}
				});
			}

			@Override
			public void OnDev(Device.Dev dev, final int status_code) {
				
				Log.i("VS3Method", "updateDevice OnDev status_code == " + status_code);
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (status_code == 1) {
							syncDeviceTime();
							//完成后提示,然后自动返回上级页面
							if (isForeground(AddDeviceSixActivity.this, AddDeviceSixActivity.this.getClass().getName())) {
								Toast.makeText(AddDeviceSixActivity.this, R.string.m_8, Toast.LENGTH_SHORT).show();
							}

							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									AddDeviceSixActivity.this.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											Intent intent = new Intent();
											Bundle bundle = new Bundle();
											bundle.putString("dev_uid", uid);
											bundle.putString("view_acc", username);
											bundle.putString("view_pwd", password);
											bundle.putString("dev_nickname", nickname);
											intent.putExtras(bundle);
											setResult(2, intent);
											finish();
											overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
										}
									});
								}
							}, 300);
						} else {
							showErrorDialog(getString(R.string.tips_reconnect));
						}
					}
				});
			}
		});
		
	}

	/**
	 * Compares the top activity of the most recent running task with className; a null context or
	 * an empty name gives false.
	 */
	public static boolean isForeground(Context context, String className) {
		if (context == null || TextUtils.isEmpty(className)) {
			return false;
		}

		ActivityManager am = (ActivityManager)
				context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		if (list != null && list.size() > 0) {
			ComponentName cpn = list.get(0).topActivity;
			if (className.equals(cpn.getClassName())) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void click(int mode) {
		AddDeviceSixActivity.this.setResult(ADD_DEVICE_FAILED);
		AddDeviceSixActivity.this.finish();
	}

	/**
	 * Created as a field, so it is bound to the thread that constructs the activity and runs each
	 * step there. Messages are dropped once the activity is finishing. Only IO control messages
	 * carry a bundle; for connection states and internal codes getByteArray returns null.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (isFinishing()) {
				return;
			}
			byte[] data = msg.getData().getByteArray("data");
			int result = -1;
			switch (msg.what) {
				// In ADD_TYPE_1 connectCount tells the two connections apart. In ADD_TYPE_2 every
				// CONNECTED state runs the naming and cloud branch.
				case Camera.CONNECTION_STATE_CONNECTED:
					connectCount++;
					// First connect
					if (connectCount == 1 && addType == ADD_TYPE_1 && camera != null) {
						Log.i("AddDeviceSixActivity", "first time connect when connect device AP");
						// On the new-password page, camera.getPassword() is sent as the old
						// password and the typed text as the new one. The Wi-Fi settings follow
						// only after SETPASSWORD_RESP reports success.
						if (isSetPasswordMode) {
							camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_REQ,
									AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.
									parseContent(camera.getPassword(), passwordEdit.getText().toString().trim()));
						} else {
							Log.i("AddDeviceSixActivity", "send set wifi cmd");
							// The SSID and key are sent as UTF-8 bytes. UTF-8 is always supported
							// in Java, so the catch does not run in practice.
							try {
								byte[] deviceWifiSSID = wifiSsid.getBytes("utf-8");
								byte[] deviceWifiPwd = wifiPassword.getBytes("utf-8");
								
								camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ,
										AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.parseContent(deviceWifiSSID, deviceWifiPwd, (byte)0, (byte)0));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					} else if( connectCount == 2 || addType == ADD_TYPE_2){
						//Second connect
						Log.i("AddDeviceSixActivity", "second time connect when connect Network");
						//设置设备名称
						camera.sendIOCtrl(0, VtechIoCtrl.IOTYPE_VTECH_PUSH_DEVICENAME_REQ,
								VtechIoCtrl.SMsgAVIoctrlPushDeviceNameReq.parseContent(0, nicknameEdit.getText().toString()));
						
						stepText.setText(R.string.step_4);
						Log.i("AddDeviceSixActivity", "deviceAddTask");
									
						// A null devType gets the same default-status payload as any type other
						// than the two listed ones; the two payloads differ in two fields.
						if (devType == null) {
							Log.i("Zed", "dev_type == null, sendIOCtrl default");
							camera.sendIOCtrl(0, VtechIoCtrl.IOTYPE_VTECH_SET_DEFAULTSSTATUS_REQ,
									VtechIoCtrl.SMsgAVIoctrlSetDefaultStatusReq.parseContent(0, -1, 0, 0, 0, 1, 2, 0, 0, 0, 0));
						} else {
							if (devType.equals("VM980") || devType.equals("VM990")) {
								camera.sendIOCtrl(0, VtechIoCtrl.IOTYPE_VTECH_SET_DEFAULTSSTATUS_REQ,
										VtechIoCtrl.SMsgAVIoctrlSetDefaultStatusReq.parseContent(0, -1, 0, 0, 0, 1, 0, 0, 0, 1, 0));
							} else {
								camera.sendIOCtrl(0, VtechIoCtrl.IOTYPE_VTECH_SET_DEFAULTSSTATUS_REQ,
										VtechIoCtrl.SMsgAVIoctrlSetDefaultStatusReq.parseContent(0, -1, 0, 0, 0, 1, 2, 0, 0, 0, 0));
							}
						}

						// The cloud entry uses login admin and the typed password, which on the
						// new-password page is the password just set on the camera.
						addDeviceToCloud(uid, "admin", passwordEdit.getText().toString(), nicknameEdit.getText().toString(), String.valueOf(0));
					}
					break;
				case Camera.CONNECTION_STATE_WRONG_PASSWORD:
					// Clearing isConnecting and cancelling the timer keeps the timeout dialog from
					// following this one, and the user can correct the password and press add
					// again.
					resetFailCount++;
					
					loadingLayout.setVisibility(View.GONE);
					isConnecting = false;
					if (timeoutThread != null) {
						timeoutThread.cancel();
						timeoutThread = null;
					}
					if (!isFinishing()) {
						Custom_Single_Ok_Dialog dialog = new Custom_Single_Ok_Dialog(AddDeviceSixActivity.this
								, resetFailCount < 3 ? getString(R.string.tips_try_again) : getString(R.string.tips_try_again_3)
								, getResources().getString(R.string.ok));
						dialog.setCanceledOnTouchOutside(false);
						dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
						dialog.show();
					}
					break;
				// Retries run on a new thread and re-read the current nickname and password
				// fields.
				case 100: { // retry adding the device to the cloud
					Log.i("AddDeviceSixActivity", "第" + addCloudRetry + "次 add to cloud");
					new Thread(new Runnable() {
						@Override
						public void run() {
							Log.i("AAAA", "第" + addCloudRetry + "次 add to cloud-----");
							addDeviceToCloud(uid, "admin", passwordEdit.getText().toString(), nicknameEdit.getText().toString(), String.valueOf(0));
						}
					}).start();
					break;
				}
				case 104: { // retry updating the device on the cloud
					new Thread(new Runnable() {
						@Override
						public void run() {
							Log.i("AddDeviceSixActivity", "第" + updateCloudRetry + "次 add to cloud-----");
							updateDeviceOnCloud(uid, "admin", passwordEdit.getText().toString(), nicknameEdit.getText().toString());
						}
					}).start();
					break;
				}
				case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_RESP: {
					// The first four bytes are a little-endian int. 0 means the new password was
					// accepted, and only then are the Wi-Fi settings sent; a non-zero result sends
					// nothing further.
					result = Packet.byteArrayToInt_Little(data, 0);
					Log.i("AddDeviceSixActivity", "IOTYPE_USER_IPCAM_SETPASSWORD_RESP result:" + result);
					if (result == 0) {
						if ((camera != null)) {
							Log.i("AddDeviceSixActivity", "send set wifi cmd");
							try {
								byte[] deviceWifiSSID = wifiSsid.getBytes("utf-8");
								byte[] deviceWifiPwd = wifiPassword.getBytes("utf-8");
								
								camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ,
												AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.parseContent(deviceWifiSSID, deviceWifiPwd, (byte)0, (byte)0));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}
					
					break;
				}
				case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP:
				case CustomCommand.IOTYPE_USER_IPCAM_SET_WIFI_RESP3: {
					// A zero first byte means the camera accepted the network. The receiver is
					// registered before the phone switches networks, so the resulting connectivity
					// broadcast is not missed.
					if (data[0] == 0) {
						stepText.setText(R.string.step_2);
						Log.i("AddDeviceSixActivity", "change wifi");
						
						// 切换WIFI
						if (myReceiver == null) {
							myReceiver = new ConnectionChangeReceiver();
							IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
							registerReceiver(myReceiver, intentFilter);
						}
						
						// The network is added off the UI thread, with up to five attempts that
						// stop at the first success and have no pause between them.
						new Thread(new Runnable() {
							@Override
							public void run() {
								boolean networkResult = false;
								
								for (int i = 0; i < 5; i++) {
									if (networkResult) {
										break;
									}
									
									int type;
									// Picks the type from the capabilities string: WEP is checked
									// first, then any WPA, WPA2, TKIP or CCMP marker means WPA,
									// and anything else is open. For example, [WPA2-PSK-CCMP][ESS]
									// gives TYPE_WPA. An empty or null string defaults to WPA.
									String capabilities = AddDeviceSixActivity.this.wifiAdmin.getEncType(wifiSsid);
									if (!TextUtils.isEmpty(capabilities)) {
										boolean a = capabilities.contains("WPA-PSK");
										boolean b = capabilities.contains("WPA2-PSK");
										boolean c = capabilities.contains("WPA-EAP");
										boolean d = capabilities.contains("WPA2-EAP");
										boolean e = capabilities.contains("TKIP");
										boolean f = capabilities.contains("CCMP");
										if (capabilities.contains("WEP")) {
											type = WifiAdmin.TYPE_WEP;
										} else if (a || b || c || d || e || f) {
											type = WifiAdmin.TYPE_WPA;
										} else {
											type = WifiAdmin.TYPE_OPEN;
										}
									} else {
										type = WifiAdmin.TYPE_WPA;
									}
									WifiConfiguration config = AddDeviceSixActivity.this.wifiAdmin.CreateWifiInfo(wifiSsid,
											wifiPassword, type);
									networkResult = AddDeviceSixActivity.this.wifiAdmin.addNetwork(config, true);
									Log.i("AddDeviceSixActivity", "addNetwork result:" + networkResult + ", encType:" + type);
								}
							}
						}).start();
					}
					break;
				}
				case TIMEOUT_MESSAGE: {
					// Acts only while the loading overlay is still visible, so an attempt already
					// ended by a wrong password shows nothing here.
					if(!connectedFlag && loadingLayout.getVisibility() == View.VISIBLE){
						loadingLayout.setVisibility(View.GONE);
						Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(AddDeviceSixActivity.this
								, getString(R.string.m_2)
								, AddDeviceSixActivity.this.getText(R.string.ok).toString());
						dialog.setCanceledOnTouchOutside(false);
						getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
						dialog.show();
						timeoutShown = true;
					}
					break;
				}
				default:
			}
		};
	};

	/**
	 * Waits on lock for up to WIFI_TIMEOUT, and cancel wakes the wait early. After waking, for
	 * either reason, it posts TIMEOUT_MESSAGE only if isConnecting is still true and the activity
	 * is not finishing.
	 */
	class TimeoutThread extends Thread {
		private Object lock = new Object();

		public void cancel() {
			// notify needs the lock held. It wakes run if run is already waiting; otherwise it has
			// no effect.
			synchronized (lock) {
				lock.notify();
			}
		}

		@Override
		public void run() {
			super.run();

			try {
				synchronized (lock) {
					lock.wait(WIFI_TIMEOUT);
				}

				if (isConnecting && !isFinishing()) {
					handler.sendMessage(handler.obtainMessage(TIMEOUT_MESSAGE));
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Polls Camera.SearchLAN back to back until a device with the expected UID appears. It then
	 * replaces the camera with one logged in with the typed password, which produces the later
	 * CONNECTED state in the handler.
	 */
	class LanSearchThread extends Thread {
		/**
		 * volatile, so a stopSearch call from the UI thread is seen by the loop on this thread.
		 */
		private volatile boolean running = true;

		@Override
		public void run() {
			super.run();

			running = true;
			while (running) {
				st_LanSearchInfo[] searchInfo = Camera.SearchLAN();
				Log.i("AddDeviceSixActivity", "LanSearchUIDThread st_LanSearchInfo:" + (searchInfo == null ? "NULL" : searchInfo.length));
				if (searchInfo != null && searchInfo.length > 0) {
					boolean foundDid = false;
					for (st_LanSearchInfo info : searchInfo) {
						Log.i("AddDeviceSixActivity", "LanSearchUIDThread UID:" + new String(info.UID).trim());
						// The UID arrives as a fixed-size byte array; trim drops trailing NUL and
						// space characters before the case-insensitive compare.
						if (uid.equalsIgnoreCase(new String(info.UID).trim())) {
							// 找到之后初始化Camera并连接, 启动
							Log.i("AddDeviceSixActivity", "second time connect device when App connect network");
							foundDid = true;
							
							if (camera != null) {
								camera.disconnect();
								camera.unregisterIOTCListener(AddDeviceSixActivity.this);
								camera = null;
							}
							
							try {
								sleep(3000);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							
							camera = new MyCamera(deviceSsid, uid, "admin", passwordEdit.getText().toString());
							camera.registerIOTCListener(AddDeviceSixActivity.this);
							camera.connect(uid);
							camera.start(0, "admin", passwordEdit.getText().toString());

							break;
						}
					}
					
					// Stopping after the first match keeps later search rounds from replacing the
					// new camera again.
					if (foundDid) {
						stopSearch();
					}
				}
			}
		}

		private void stopSearch() {
			running = false;
		}
	}
}
