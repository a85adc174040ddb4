/*
 * Offers a single row that, after a confirmation dialog, asks the camera to format its external
 * storage. onCreate registers the activity through the static
 * Custom_OkCancle_Dialog.SetDialogListener, so the dialog's buttons call ok or cancel here. It
 * also finds the camera whose UUID and UID both match the intent, case-insensitively. ok sends
 * SMsgAVIoctrlFormatExtStorageReq built with 0 on session channel 0; no reply listener is
 * registered, so this screen shows no outcome.
 */
package com.tutk.Kalay.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tutk.Cams.Vtech.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.P2PCam264.dialog.Custom_OkCancle_Dialog;
import com.tutk.P2PCam264.object.MyCamera;
import com.tutk.P2PCam264.vtech.MultiViewActivity;

public class FormatSDActivity extends Activity implements Custom_OkCancle_Dialog.OkCancelDialogListener {
	private MyCamera camera;
	private LinearLayout formatLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.titlebar);
		TextView titleText = (TextView) findViewById(R.id.bar_text);
		titleText.setText(getText(R.string.btnFormatSDCard));
		setContentView(R.layout.format_sd);
		Custom_OkCancle_Dialog.SetDialogListener(this);
		String mDevUUID = getIntent().getStringExtra("dev_uuid");
		String mDevUID = getIntent().getStringExtra("dev_uid");

		for (MyCamera camera : MultiViewActivity.CameraList) {
			if (mDevUUID.equalsIgnoreCase(camera.getUUID())
					&& mDevUID.equalsIgnoreCase(camera.getUID())) {
				this.camera = camera;
				break;
			}
		}

		formatLayout = (LinearLayout) findViewById(R.id.layoutFormat);
		formatLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Custom_OkCancle_Dialog mCustomOkCancleDialog = new Custom_OkCancle_Dialog(FormatSDActivity.this,
						getText(R.string.tips_format_sdcard_confirm).toString());
				mCustomOkCancleDialog.setCanceledOnTouchOutside(false);
				mCustomOkCancleDialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
				mCustomOkCancleDialog.show();
			}
		});
	}

	@Override
	public void ok() {
		// With no matching camera, confirming does nothing.
		if (camera != null) {
			camera.sendIOCtrl(0, 896, AVIOCTRLDEFs.SMsgAVIoctrlFormatExtStorageReq.parseContent(0));
		}
	}

	/**
	 * Cancelling sends nothing.
	 */
	@Override
	public void cancel() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the slide-out animation and returns false; every other key goes to
		// the default handling.
		boolean handledResult=false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
		default: {
			handledResult=super.onKeyDown(keyCode, event);
			break;
		}
		}
		return handledResult;
	}
}
