/*
 * Shows an AlertDialog-based OK/Cancel message on the ok_cancle_dialog layout. The constructor
 * stores the texts and flags and inflates the layout as the AlertDialog's view. onCreate then sets
 * the same layout again as the content view and rewires it from the stored fields, so the visible
 * buttons are the ones found in onCreate. Both sets of buttons share buttonClickListener, which
 * sends OK to right_button_click and Cancel to left_button_click. Those methods forward to the
 * listener's right_click and left_click without dismissing the dialog.
 */
package com.tutk.P2PCam264.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tutk.Cams.Vtech.R;

public class Custom_Dialog_Edit extends AlertDialog implements
		DialogInterface.OnClickListener {
	String title;
	String message;
	String thirdText;
	String cancelText;
	String okText;
	boolean cancelable;
	boolean canceledOnTouchOutside;
	On_button_click_listener listener;
	Context context;

	/**
	 * Shared by the constructor's views and onCreate's views, so either set of buttons reaches the
	 * same callbacks. Other view ids are ignored.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnOK:
				// The empty string fills the value parameter, which right_button_click does not
				// read.
				right_button_click(Custom_Dialog_Edit.this, "");
				break;
			case R.id.btnCancel:
				left_button_click(Custom_Dialog_Edit.this);
				break;
			}
		}
	};

	public Custom_Dialog_Edit(Context context, String title, String message,
			final String thirdText, String cancelText, String okText,
			boolean cancelable, boolean canceledOnTouchOutside) {
		// Uses the default AlertDialog theme, not the full-screen style used by the other dialogs.
		super(context);
		this.context = context;
		this.title = title;
		this.message = message;
		this.thirdText = thirdText;
		this.cancelText = cancelText;
		this.okText = okText;
		this.cancelable = cancelable;
		this.canceledOnTouchOutside = canceledOnTouchOutside;
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.ok_cancle_dialog, null);

		TextView textMessage = (TextView) layout.findViewById(R.id.tvText);
		// A null message leaves the text view as the layout defines it.
		if (null != message) {
			textMessage.setVisibility(View.VISIBLE);
			textMessage.setText(message);
		}

		Button btnCancelButton = (Button) layout.findViewById(R.id.btnCancel);
		btnCancelButton.setOnClickListener(this.buttonClickListener);

		btnCancelButton.setText(cancelText);
		Button btnOkButton = (Button) layout.findViewById(R.id.btnOK);
		btnOkButton.setOnClickListener(this.buttonClickListener);

		btnOkButton.setText(okText);
		this.setCanceledOnTouchOutside(canceledOnTouchOutside);

		setView(layout);
	}

	/**
	 * Runs on the first show. setContentView here replaces the window content, so the fields
	 * stored by the constructor are applied again to fresh views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ok_cancle_dialog);
		TextView tvText = (TextView) findViewById(R.id.tvText);
		if (null != message) {
			tvText.setVisibility(View.VISIBLE);
			tvText.setText(message);
		}

		Button btnCancelButton = (Button) findViewById(R.id.btnCancel);
		btnCancelButton.setOnClickListener(this.buttonClickListener);

		btnCancelButton.setText(cancelText);
		Button btnOkButton = (Button) findViewById(R.id.btnOK);
		btnOkButton.setOnClickListener(this.buttonClickListener);

		btnOkButton.setText(okText);
		this.setCanceledOnTouchOutside(canceledOnTouchOutside);

	}

	/**
	 * Required by DialogInterface.OnClickListener and left empty. Button clicks go through
	 * buttonClickListener instead.
	 */
	public void onClick(DialogInterface dialog, int which) {

	}

	public void setOn_button_click_Listener(On_button_click_listener listener) {
		this.listener = listener;
	}

	/**
	 * A listener must be set before a button is clicked; with none set, this call throws
	 * NullPointerException.
	 */
	public void left_button_click(DialogInterface dialog) {

		listener.left_click();
	}

	/**
	 * The dialog and value arguments are not used. Only the listener's right_click is called.
	 */
	public void right_button_click(DialogInterface dialog, String value) {

		listener.right_click();
	}

	public interface On_button_click_listener {
		public void left_click();

		public void right_click();
	}
}
