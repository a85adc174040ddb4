/*
 * Shows a centered progress dialog with a message, using a horizontal layout or, through the
 * constructors that take an extra boolean, a vertical layout. The extra boolean's value is not
 * read: the vertical layout comes from calling a constructor that takes it. The short constructors
 * use the CustomProgressDialog theme and do not cancel on an outside touch. The message can be
 * changed later with setMessage, and the dialog dismisses itself as soon as its window loses
 * focus.
 */
package com.tutk.P2PCam264.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.tutk.Cams.Vtech.R;

public class CustomProgressDialog extends Dialog
{

	private TextView messageView;

	public CustomProgressDialog(Context context, String message)
	{
		// Selects the horizontal lib_dialog_progress layout with cancel-on-outside-touch off.
		this(context, message, R.style.CustomProgressDialog, false);
	}
	
	public CustomProgressDialog(Context context, String message, boolean flag)
	{
		// Goes to the five-argument constructor, which loads lib_dialog_progress_vertical whether
		// flag is true or false.
		this(context, message, R.style.CustomProgressDialog, false, flag);
	}
	
	public CustomProgressDialog(Context context, String message,
	        int theme, boolean cancelOnTouchOutside)
	{
		super(context, theme);
		setContentView(R.layout.lib_dialog_progress);
		
		// Only the gravity is changed, so the window keeps the size its theme gives it and sits in
		// the middle of the screen.
		getWindow().getAttributes().gravity = Gravity.CENTER;
		setCanceledOnTouchOutside(cancelOnTouchOutside);
		
		messageView = (TextView) findViewById(R.id.tv_msg);
		
		if (messageView != null)
		{
			messageView.setText(message);
		}
	}
	
	public CustomProgressDialog(Context context, String message,
	        int theme, boolean cancelOnTouchOutside, boolean flag)
	{
		super(context, theme);
		setContentView(R.layout.lib_dialog_progress_vertical);
		
		getWindow().getAttributes().gravity = Gravity.CENTER;
		setCanceledOnTouchOutside(cancelOnTouchOutside);
		
		messageView = (TextView) findViewById(R.id.tv_msg);
		
		if (messageView != null)
		{
			messageView.setText(message);
		}
	}
	
	/**
	 * Lets a caller update the progress text while the dialog is showing, for example from a step
	 * count. It is skipped if the layout has no tv_msg.
	 */
	public void setMessage(String message)
	{
		if (messageView != null)
		{
			messageView.setText(message);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		
		// Any loss of focus closes the dialog, for example when another dialog or a system window
		// comes to the front.
		if (!hasFocus)
		{
			
			dismiss();
		}
	}
}
