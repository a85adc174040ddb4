/*
 * Collects the Wi-Fi password for a camera being added, prefills it from one cached ssid/password
 * pair in the "Password" preferences, and passes the network details with the camera UID to
 * AddDeviceSixActivity. onCreate reads the launching intent's extras, maps the numeric enctype to
 * a cipher type and binds views before filling them. onClick checks and caches the password before
 * starting step six. onActivityResult relays step six's outcome to this screen's caller and closes
 * it.
 */
package com.tutk.P2PCam264.vtech.adddevice;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.Cams.Vtech.R;
import com.tutk.P2PCam264.utils.MultiEncryptor;
import com.tutk.P2PCam264.utils.WifiConnect;

public class AddDeviceFiveActivity extends Activity implements View.OnClickListener {
	ImageButton backButton;
	private TextView wifiSsidText, titleText;
	private Button nextButton;
	private CheckBox showPasswordCheckBox;
	private EditText passwordEdit;
	private RelativeLayout touchLayout, loadingLayout;
	private LinearLayout passwordLayout, editArea;

	/**
	 * These values come from the launching intent in onCreate and are forwarded to
	 * AddDeviceSixActivity, except the home ssid, which is shown in wifiSsidText and re-read from
	 * there.
	 */
	private String wifiSsid = null;
	private String cameraUid = null;
	private String deviceWifiSsid = "";
	private int encType = 0;
	/**
	 * Stays null when enctype is anything other than 0, 1 or 2, and that null is what goes out
	 * under "wifi_enc".
	 */
	WifiConnect.WifiCipherType cipherType = null;
	private int addType;
	private boolean isSettingPwd;
	private String devType;

	private boolean pendingFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar acb = getActionBar();
		acb.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		acb.setCustomView(R.layout.titlebar);
		// The title bar views can be found only because setCustomView has just inflated
		// R.layout.titlebar into the action bar.
		TextView title = (TextView)findViewById(R.id.bar_text);
		title.setText(getText(R.string.txtAddCamera));
		backButton = (ImageButton) findViewById(R.id.bar_left_imgbtn);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		// initViews looks up widgets in this layout, so it must run after setContentView.
		setContentView(R.layout.easy_setting_wifi_nowap);

		Bundle bundle = this.getIntent().getExtras();
		wifiSsid = bundle.getString("wifi_ssid");
		deviceWifiSsid = bundle.getString("device_wifi_ssid");
		cameraUid = bundle.getString("uid");
		// A missing enctype defaults to 0, which maps to WEP below.
		encType = bundle.getInt("enctype", 0);
		addType = bundle.getInt("add_type");
		isSettingPwd = bundle.getBoolean("isSettingPWD");
		devType = bundle.getString("dev_type");
		
		// 0 gives WEP, 1 WPA and 2 no password; for example, enctype 5 leaves cipherType null.
		if (encType == 0) {
			cipherType = WifiConnect.WifiCipherType.WIFICIPHER_WEP;
		} else if (encType == 1) {
			cipherType = WifiConnect.WifiCipherType.WIFICIPHER_WPA;
		} else if (encType == 2){
			cipherType = WifiConnect.WifiCipherType.WIFICIPHER_NOPASS;
		}
		initViews();
		if (wifiSsid != null)
			wifiSsidText.setText(wifiSsid);
		
		
		// Only one pair is kept and each Next press overwrites it, so the prefill works only for
		// the last ssid saved: saved "HomeNet" with current "HomeNet" shows the decoded password,
		// but current "Office" leaves the field empty.
		SharedPreferences pref = getSharedPreferences("Password", MODE_PRIVATE);
		String pwd_cache = pref.getString("pwd", "");
		String ssid= pref.getString("ssid", "");
		
		if(ssid!=null)
		{
			if(wifiSsid.equals(ssid))
			{
				if(pwd_cache!=null)
				{
				
				passwordEdit.setText(MultiEncryptor.decode(pwd_cache));
				
				}
			
			}
		}

	}

	/**
	 * Binds the content widgets and wires the show-password box, Next button and background area
	 * to their listeners; onCreate uses wifiSsidText and passwordEdit right after this.
	 */
	private void initViews() {
		wifiSsidText = (TextView) findViewById(R.id.WIFI_txt);
		passwordEdit = (EditText) findViewById(R.id.password_edit);
		showPasswordCheckBox = (CheckBox) findViewById(R.id.checkbox_showpwd);
		showPasswordCheckBox
				.setOnCheckedChangeListener(showPasswordListener);
		loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
		nextButton = (Button) findViewById(R.id.Next_Button);
		nextButton.setOnClickListener(this);
		touchLayout = (RelativeLayout) findViewById(R.id.touch_layout);
		touchLayout.setOnClickListener(this);
		passwordLayout = (LinearLayout) findViewById(R.id.ll_p);
		editArea = (LinearLayout) findViewById(R.id.edit_area);
		titleText = (TextView) findViewById(R.id.Title);
	}

	private CompoundButton.OnCheckedChangeListener showPasswordListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				passwordEdit
						.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				passwordEdit
						.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			// Puts the cursor back at the end of the text after the input type switches.
			if (passwordEdit.getText().length() > 0)
				passwordEdit.setSelection(passwordEdit.getText().length());
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Tapping the background area dismisses the soft keyboard.
		case R.id.touch_layout:
			hideKeyboard();
			break;
		case R.id.Next_Button:
			// An empty password shows a toast and stays here; nothing is saved and step six is not
			// started.
			if (passwordEdit.getText().toString() == null || passwordEdit.getText().toString().equals("")) {
				Toast.makeText(this,getString(R.string.camera_wifi_password_check), Toast.LENGTH_LONG).show();
				return;
			}
			
			//存儲密碼
			SharedPreferences pref = getSharedPreferences("Password", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit(); 
			
			//密碼加密
			editor.putString("pwd", MultiEncryptor.encode(passwordEdit.getText().toString()));

			// This saved ssid is what onCreate later compares with the incoming wifi_ssid to
			// decide on the prefill.
			editor.putString("ssid", wifiSsidText.getText().toString());
			
			// commit writes synchronously, so the cache is stored before step six starts.
			editor.commit();
			Log.i("Password", "Save Password-----ssid: "+wifiSsidText.getText().toString());
			
			
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("device_wifi_ssid", deviceWifiSsid);
			bundle.putString("wifi_ssid", wifiSsidText.getText().toString());
			// Unlike the cached copy, step six receives the password as typed.
			bundle.putString("wifi_password", passwordEdit.getText().toString());
			bundle.putString("uid", cameraUid);
			bundle.putSerializable("wifi_enc", cipherType);
			bundle.putString("dev_type", devType);
			bundle.putBoolean("isSettingPWD", isSettingPwd);
			bundle.putInt("add_type", addType);
			intent.putExtras(bundle);
			intent.setClass(this, AddDeviceSixActivity.class);
			// Request code 0 is the one onActivityResult checks.
			startActivityForResult(intent, 0);
			break;
		case R.id.bar_left_imgbtn:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// RESULT_OK and 2 copy step six's extras into this screen's result; ADD_DEVICE_FAILED is
		// passed on without data; any other result leaves this screen open so the user can edit
		// and retry.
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
			}
		}
	}	


	/**
	 * Uses touchLayout's window token to close the keyboard.
	 */
	private void hideKeyboard() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(touchLayout.getWindowToken(), 0);
	}
}
