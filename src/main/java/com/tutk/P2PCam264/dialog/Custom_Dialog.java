/*
 * Shows a full-screen OK/Cancel dialog on the ok_cancle_dialog layout, with the text and both
 * labels supplied by the caller. It installs no click handlers itself. setOKListen and
 * setCancelListen attach the caller's raw View listeners, and those listeners are responsible for
 * dismissing.
 */
package com.tutk.P2PCam264.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.tutk.Cams.Vtech.R;

public class Custom_Dialog extends Dialog {
	private Context context;
	Button okButton = null;
	Button cancelButton = null;

	public Custom_Dialog(Context context, String text, String btnOKText,
			String btnCancelText) {
		super(context, R.style.CustomedDialogFullScreen);
		this.context = context;
		setContentView(R.layout.ok_cancle_dialog);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		TextView tvText = (TextView) findViewById(R.id.tvText);
		okButton = (Button) findViewById(R.id.btnOK);
		cancelButton = (Button) findViewById(R.id.btnCancel);

		tvText.setText(text);
		okButton.setText(btnOKText);
		cancelButton.setText(btnCancelText);

	}

	/**
	 * Replaces any earlier OK listener. Until one is set, OK does nothing.
	 */
	public void setOKListen(View.OnClickListener listener) {
		if (okButton != null) {
			okButton.setOnClickListener(listener);
		}
	}

	/**
	 * Replaces any earlier Cancel listener. Until one is set, Cancel does nothing.
	 */
	public void setCancelListen(View.OnClickListener listener) {
		if (cancelButton != null) {
			cancelButton.setOnClickListener(listener);
		}
	}
}
