/*
 * Shows a full-screen message dialog with one button whose label the caller chooses, and reports
 * the tap to a listener before closing. The two constructors differ only in the code passed to the
 * listener. The three-argument form always sends -1992, while the four-argument form sends the
 * caller's code, so one listener can tell which dialog was answered. The listener is static,
 * registered with registDialogListener, and shared by all instances.
 */
package com.tutk.P2PCam264.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tutk.Cams.Vtech.R;

public class Custom_Single_Ok_Dialog extends Dialog {
	private Context context;
	/**
	 * Shared by all dialogs; while it is null, the button only dismisses.
	 */
	private static DialogListener dialogListener;

	public interface DialogListener {
		public abstract void click(int code);
	}

	public Custom_Single_Ok_Dialog(Context context, String text, String singleText) {
		super(context, R.style.CustomedDialogFullScreen);
		this.context = context;
		setContentView(R.layout.ok_dialog);
		this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		TextView tvText = (TextView) findViewById(R.id.tvText);
		Button btnSingle = (Button) findViewById(R.id.btnSingle);
		tvText.setText(text);
		btnSingle.setText(singleText);
		btnSingle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dialogListener!=null){
					dialogListener.click(-1992);//自定义，无意义
				}
				dismiss();
			}
		});

	}
	/**
	 * Same setup as the constructor above, except that the tap reports the caller's code instead
	 * of the fixed value.
	 */
	public Custom_Single_Ok_Dialog(Context context, String text, String singleText, final int code) {
		super(context, R.style.CustomedDialogFullScreen);
		this.context = context;
		setContentView(R.layout.ok_dialog);
		this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		TextView tvText = (TextView) findViewById(R.id.tvText);
		Button btnSingle = (Button) findViewById(R.id.btnSingle);
		tvText.setText(text);
		btnSingle.setText(singleText);
		btnSingle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dialogListener!=null){
					// code is declared final so the anonymous click handler can capture it.
					dialogListener.click(code);
				}
				dismiss();
			}
		});

	}

	public static void registDialogListener(DialogListener listener) {
		dialogListener = listener;
	}

}
