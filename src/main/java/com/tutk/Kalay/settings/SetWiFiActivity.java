/*
 * Shows only a Wi-Fi settings tip. It reuses the time_zone_settings layout, shows wifi_tips in the
 * header text, and hides the list, the message line and setwifi_image. It registers itself as the
 * password dialog listener, but its ok callback ignores the password. Back finishes with the
 * push_right animations and returns no result.
 */
package com.tutk.Kalay.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.Cams.Vtech.R;
import com.tutk.P2PCam264.dialog.Custom_Pwd_Dialog;

public class SetWiFiActivity extends Activity implements Custom_Pwd_Dialog.PwdDialogListener {
	private ListView wifiList;

	private TextView tipText;
	private TextView messageText;
	private ImageView wifiImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.titlebar);
		TextView title = (TextView) findViewById(R.id.bar_text);
		title.setText(getText(R.string.txtWiFiSetting));

		setContentView(R.layout.time_zone_settings);

		// The listener is set through a static method on Custom_Pwd_Dialog, not on a dialog
		// instance, so registration is not tied to any dialog shown here.
		Custom_Pwd_Dialog.SetDialogListener(this);

		tipText = (TextView) findViewById(R.id.tvTimeZone);
		tipText.setVisibility(View.VISIBLE);
		tipText.setText(getString(R.string.wifi_tips));

		wifiList = (ListView) findViewById(R.id.lvTimeZone);
		wifiList.setVisibility(View.GONE);
		messageText = (TextView) findViewById(R.id.tv_msg);
		messageText.setVisibility(View.GONE);
		wifiImage = (ImageView) findViewById(R.id.setwifi_image);
		wifiImage.setVisibility(View.GONE);
	}

	@Override
	public void ok(String pwd) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
