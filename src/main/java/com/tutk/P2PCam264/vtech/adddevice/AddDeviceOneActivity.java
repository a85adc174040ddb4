/*
 * First screen of the add-camera flow. It shows two device-type images under a custom title bar,
 * and each image opens a different follow-up screen for a result, with request code 0 and its own
 * "add_type" value. When a follow-up screen returns result 2 or RESULT_OK, that screen's extras
 * are copied into a new Intent, set as this screen's own result, and this screen closes, so the
 * outcome travels back up the chain of screens.
 */
package com.tutk.P2PCam264.vtech.adddevice;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tutk.Cams.Vtech.R;

public class AddDeviceOneActivity extends Activity implements View.OnClickListener {
	private ImageButton backButton;
	private ImageView device931Image;
    private ImageView vm991Image;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title text and back button belong to the custom bar layout set here, not to the
		// content layout set further down.
		ActionBar bar = getActionBar();
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setCustomView(R.layout.titlebar);

		TextView title = (TextView) findViewById(R.id.bar_text);
		title.setText(getText(R.string.txtAddCamera));

		backButton = (ImageButton) findViewById(R.id.bar_left_imgbtn);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		setContentView(R.layout.easy_wifi_select_device_type);

		initViews();
	}

	private void initViews() {
		device931Image = (ImageView) findViewById(R.id.iv_931);
		device931Image.setOnClickListener(this);
		vm991Image = (ImageView) findViewById(R.id.iv_vm991);
        vm991Image.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both image taps store the value under the same key "add_type" and use request code 0,
		// which onActivityResult checks. The back button finishes with no result.
		Intent intent = new Intent();
			Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.iv_931:
            bundle.putInt("add_type", AddDeviceSixActivity.ADD_TYPE_1);
            intent.putExtras(bundle);
			intent.setClass(AddDeviceOneActivity.this,
					AddDeviceTowActivity.class);
			this.startActivityForResult(intent, 0);
			break;
        case R.id.iv_vm991:
            bundle.putInt("add_type", AddDeviceSixActivity.ADD_TYPE_2);
            intent.putExtras(bundle);
            intent.setClass(this,
                    AddDeviceTowActivity2.class);
            this.startActivityForResult(intent, 0);
            break;
        case R.id.bar_left_imgbtn:
            finish();
            break;
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code or result code, such as a cancel, is ignored and this screen
		// stays open. Codes 2 and RESULT_OK both expect a non-null data Intent.
		if (requestCode == 0) {
			switch (resultCode) {
			case 2:
				Bundle bundle = data.getExtras();
				Intent intent = new Intent();
				intent.putExtras(bundle);
				AddDeviceOneActivity.this.setResult(2, intent);
				AddDeviceOneActivity.this.finish();
				break;
			case RESULT_OK:
				Bundle b = data.getExtras();
				Intent mIntent = new Intent();
				mIntent.putExtras(b);
				AddDeviceOneActivity.this.setResult(RESULT_OK, mIntent);
				AddDeviceOneActivity.this.finish();
				break;
			}
		}
	}
}
