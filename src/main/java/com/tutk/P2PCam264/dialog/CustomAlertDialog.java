/*
 * Builds a full-screen alert dialog in one of two layouts, chosen by the constructor: a
 * single-button layout or a left/right two-button layout. The dialog registers itself as the click
 * listener of its buttons. onClick routes each button id to a private dispatch method, which calls
 * whichever listener interface was set and does nothing if none was. The right button maps to
 * okClick and the left button to cancelClick of OnDialogClickLister, while the single button maps
 * to OnDialogSingleClickLister.okClick. Clicks do not dismiss the dialog in this class, so a
 * listener that wants it closed must dismiss it itself.
 */
package com.tutk.P2PCam264.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.tutk.Cams.Vtech.R;

public class CustomAlertDialog extends Dialog implements View.OnClickListener
{

	private TextView titleView;
	private TextView contentView;
	private Button singleButton;

	private Button leftButton;
	private Button rightButton;

	private OnDialogSingleClickLister singleClickListener;
	private OnDialogClickLister clickListener;
	/**
	 * Starts at 0 and is read and written only through getType and setType, so its meaning is up
	 * to the caller.
	 */
	private int type = 0;
	private Context context;

	public CustomAlertDialog(Context context, int theme, String title, String content, String singleInfo)
	{
		super(context, theme);

		this.context = context;
		setContentView(R.layout.lib_dialog_single);

		// MATCH_PARENT in both directions makes the window cover the whole screen, whatever size
		// the theme would give it by default.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		titleView = (TextView) findViewById(R.id.txt_title);
		contentView = (TextView) findViewById(R.id.txt_content);

		singleButton = (Button) findViewById(R.id.btn_single);

		// A null title sets the title view to GONE, so it takes no space and the content moves up
		// into its place.
		if (title != null && titleView != null)
		{
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
		else
		{
			titleView.setVisibility(View.GONE);
		}

		// A null content leaves whatever text the layout itself defines.
		if (content != null && contentView != null)
		{
			contentView.setText(content);
		}

		if (singleInfo != null && singleButton != null)
		{
			singleButton.setText(singleInfo);
		}

		// The single button is wired even when singleInfo is null, so it still dispatches clicks
		// while showing the layout's default label.
		singleButton.setOnClickListener(this);
	}

	public CustomAlertDialog(Context context, int theme, String title, String content, String left, String right)
	{
		super(context, theme);

		this.context = context;
		setContentView(R.layout.lib_dialog);

		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		titleView = (TextView) findViewById(R.id.txt_title);
		contentView = (TextView) findViewById(R.id.txt_content);

		leftButton = (Button) findViewById(R.id.btn_left);
		rightButton = (Button) findViewById(R.id.btn_right);

		if (title != null && titleView != null)
		{
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
		else
		{
			titleView.setVisibility(View.GONE);
		}

		if (content != null && contentView != null)
		{
			contentView.setText(content);
		}

		// A button is wired only when its label is non-null. Passing null for left or right leaves
		// that button with the layout's text and no dispatch to the listener.
		if (left != null && leftButton != null)
		{
			leftButton.setText(left);
			leftButton.setOnClickListener(this);
		}

		if (right != null && rightButton != null)
		{
			rightButton.setText(right);
			rightButton.setOnClickListener(this);
		}
	}

	public CustomAlertDialog(Context context, String title, String content, String singleInfo)
	{
		this(context, R.style.CustomedDialogFullScreen, title, content, singleInfo);
	}

	public CustomAlertDialog(Context context, String title, String content, String left, String right)
	{
		this(context, R.style.CustomedDialogFullScreen, title, content, left, right);
	}

	/**
	 * Applies to the content text only, for example Gravity.CENTER to center a multi-line message.
	 */
	public void setContentGravity(int gravity)
	{
		contentView.setGravity(gravity);
	}

	public void setContentText(CharSequence content)
	{
		// Accepts any CharSequence, so styled text can be shown. Unlike setMessage, it passes null
		// straight to the view.
		contentView.setText(content);
	}

	/**
	 * Ignores a null message, so the previous content stays.
	 */
	public void setMessage(String message)
	{
		if (null != message && null != contentView)
		{
			contentView.setText(message);
		}
	}

	/**
	 * Deliberately does nothing on focus change, so this dialog stays open when another window
	 * takes focus, unlike CustomProgressDialog.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{

	}

	@Override
	public void onClick(View v)
	{
		// The mapping is right to ok, left to cancel and single to the single listener. Clicks
		// from any other view id are ignored.
		switch (v.getId())
		{
			case R.id.btn_right:
				dispatchOkClick(this);
				break;

			case R.id.btn_left:
				dispatchCancelClick(this);
				break;
				
			case R.id.btn_single:
				dispatchSingleClick(this);
				break;
				
			default:
				break;
		}
	}

	/**
	 * Each dispatch method checks its listener for null, so clicking before a listener is set is a
	 * no-op.
	 */
	private void dispatchSingleClick(DialogInterface dialog)
	{
		if (null != singleClickListener)
		{
			singleClickListener.okClick(dialog);
		}
	}
	
	private void dispatchCancelClick(DialogInterface dialog)
	{
		if (null != clickListener)
		{
			clickListener.cancelClick(dialog);
		}
	}

	private void dispatchOkClick(DialogInterface dialog)
	{
		if (null != clickListener)
		{
			clickListener.okClick(dialog);
		}
	}
	
	public void setOnDialogSingleClickListener(OnDialogSingleClickLister listener)
	{
		this.singleClickListener = listener;
	}

	public void setOnDialogClickListener(OnDialogClickLister listener)
	{
		this.clickListener = listener;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public static interface OnDialogClickLister
	{

		public void cancelClick(DialogInterface dialog);

		public void okClick(DialogInterface dialog);

	}
	
	public static interface OnDialogSingleClickLister
	{

		public void okClick(DialogInterface dialog);
	}
}
