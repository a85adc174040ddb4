/*
 * Shows a full-screen confirm dialog with OK and Cancel buttons. The three constructors differ in
 * what they fill in: the text only (keeping the layout's own button labels), the text plus both
 * labels, or a title, text and labels on the ok_cancle_title_dialog layout. Every button handler
 * dismisses the dialog first and then calls ok or cancel on the instance's listener if one is set.
 * Handlers read the listener field at click time, so setDialogListener may be called before or
 * after show, as long as it runs before the click.
 */
package com.tutk.P2PCam264.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.tutk.Cams.Vtech.R;

public class CustomOkCancleDialog extends Dialog
{
    private Context context;
    /**
     * Each dialog keeps its own listener, so a dialog set up by one screen never calls another's.
     */
    private OkCancelDialogListener listener;

    public CustomOkCancleDialog(Context context, String text)
    {
        super(context, R.style.CustomedDialogFullScreen);
        this.context = context;
        setContentView(R.layout.ok_cancle_dialog);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        TextView tvText = (TextView) findViewById(R.id.tvText);
        // The buttons and text view are used without null checks, so the layout must contain
        // tvText, btnOK and btnCancel.
        Button btnOK = (Button) findViewById(R.id.btnOK);
        Button btnCancel = (Button) findViewById(R.id.btnCancel);

        // Button labels are left as the layout defines them in this constructor.
        tvText.setText(text);
        btnOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dismiss runs before the callback, so a listener that opens another dialog or
                // screen does so after this one has been asked to close.
                CustomOkCancleDialog.this.dismiss();
                if (listener != null)
                {
                    listener.ok();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CustomOkCancleDialog.this.dismiss();
                if (listener != null)
                {
                    // A null listener means Cancel only closes the dialog.
                    listener.cancel();
                }
            }
        });
    }

    /**
     * Same wiring as the text-only constructor, plus custom labels for both buttons.
     */
    public CustomOkCancleDialog(Context context, String text, String btnOKText, String btnCancelText)
    {
        super(context, R.style.CustomedDialogFullScreen);
        this.context = context;
        setContentView(R.layout.ok_cancle_dialog);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        TextView tvText = (TextView) findViewById(R.id.tvText);
        Button btnOK = (Button) findViewById(R.id.btnOK);
        Button btnCancel = (Button) findViewById(R.id.btnCancel);

        tvText.setText(text);
        btnOK.setText(btnOKText);
        btnCancel.setText(btnCancelText);
        // Same dismiss-then-notify order as the other constructors, so the behaviour is the same
        // whichever constructor built the dialog.
        btnOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CustomOkCancleDialog.this.dismiss();
                if (listener != null)
                {
                    listener.ok();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CustomOkCancleDialog.this.dismiss();
                if (listener != null)
                {
                    listener.cancel();
                }
            }
        });
    }

    /**
     * Uses the layout with a title. The title goes into titleTxt and the message into tvText.
     */
    public CustomOkCancleDialog(Context context, String title, String text, String btnOKText, String btnCancelText)
    {
        super(context, R.style.CustomedDialogFullScreen);
        this.context = context;
        setContentView(R.layout.ok_cancle_title_dialog);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The title view id here is titleTxt, not the tvTitle id used by the single-button
        // dialogs.
        TextView tvTitle = (TextView) findViewById(R.id.titleTxt);
        TextView tvText = (TextView) findViewById(R.id.tvText);
        Button btnOK = (Button) findViewById(R.id.btnOK);
        Button btnCancel = (Button) findViewById(R.id.btnCancel);

        // TextView shows a null title as empty text, so the title row stays visible but blank
        // rather than being hidden.
        tvTitle.setText(title);
        tvText.setText(text);
        btnOK.setText(btnOKText);
        btnCancel.setText(btnCancelText);
        btnOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CustomOkCancleDialog.this.dismiss();
                if (listener != null)
                {
                    listener.ok();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CustomOkCancleDialog.this.dismiss();
                if (listener != null)
                {
                    listener.cancel();
                }
            }
        });
    }
    /**
     * Sets the listener of this dialog only.
     */
    public void setDialogListener(OkCancelDialogListener listener)
    {
        // Replaces any earlier listener. Passing null makes both buttons only dismiss.
        this.listener = listener;
    }

    /**
     * ok is called for btnOK and cancel for btnCancel, each after the dialog has been dismissed.
     */
    public interface OkCancelDialogListener
    {
        public void ok();

        public void cancel();
    }
}
