/*
 * Shows a full-screen OK/Cancel dialog with the same three constructor forms and layouts as the
 * per-instance variant. Here the listener is a static field set through the static
 * SetDialogListener, so one listener serves every instance. Each button handler dismisses its own
 * dialog and then calls the shared listener's ok or cancel. The field stays set after dismissal
 * until SetDialogListener is called again, so a dialog shown later by another screen reports to
 * whichever listener was set last.
 */
package com.tutk.P2PCam264.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.tutk.Cams.Vtech.R;

public class Custom_OkCancle_Dialog extends Dialog
{
    private Context context;
    /**
     * Static, so it is shared by all instances and held for the life of the class rather than of
     * one dialog.
     */
    private static OkCancelDialogListener listener;

    public Custom_OkCancle_Dialog(Context context, String text)
    {
        super(context, R.style.CustomedDialogFullScreen);
        this.context = context;
        setContentView(R.layout.ok_cancle_dialog);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        TextView tvText = (TextView) findViewById(R.id.tvText);
        Button btnOK = (Button) findViewById(R.id.btnOK);
        Button btnCancel = (Button) findViewById(R.id.btnCancel);

        // In this constructor the button labels come from the layout.
        tvText.setText(text);
        btnOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dismisses before notifying, so the shared listener runs after this dialog has
                // been asked to close.
                Custom_OkCancle_Dialog.this.dismiss();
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
                Custom_OkCancle_Dialog.this.dismiss();
                if (listener != null)
                {
                    // With no listener set, Cancel only closes the dialog.
                    listener.cancel();
                }
            }
        });
    }

    public Custom_OkCancle_Dialog(Context context, String text, String btnOKText, String btnCancelText)
    {
        super(context, R.style.CustomedDialogFullScreen);
        this.context = context;
        setContentView(R.layout.ok_cancle_dialog);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        TextView tvText = (TextView) findViewById(R.id.tvText);
        Button btnOK = (Button) findViewById(R.id.btnOK);
        Button btnCancel = (Button) findViewById(R.id.btnCancel);

        // Same as the text-only form, plus caller-supplied button labels.
        tvText.setText(text);
        btnOK.setText(btnOKText);
        btnCancel.setText(btnCancelText);
        btnOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Custom_OkCancle_Dialog.this.dismiss();
                if (listener != null)
                {
                    // The listener is read at click time, so the value set most recently at that
                    // moment is the one used.
                    listener.ok();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Custom_OkCancle_Dialog.this.dismiss();
                if (listener != null)
                {
                    listener.cancel();
                }
            }
        });
    }

    /**
     * Uses the layout with a title. The title goes to titleTxt and the message to tvText.
     */
    public Custom_OkCancle_Dialog(Context context, String title, String text, String btnOKText, String btnCancelText)
    {
        super(context, R.style.CustomedDialogFullScreen);
        this.context = context;
        setContentView(R.layout.ok_cancle_title_dialog);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The title uses the titleTxt id from ok_cancle_title_dialog.
        TextView tvTitle = (TextView) findViewById(R.id.titleTxt);
        TextView tvText = (TextView) findViewById(R.id.tvText);
        Button btnOK = (Button) findViewById(R.id.btnOK);
        Button btnCancel = (Button) findViewById(R.id.btnCancel);

        // TextView shows a null title as empty text, so the title row stays visible but blank.
        tvTitle.setText(title);
        tvText.setText(text);
        btnOK.setText(btnOKText);
        btnCancel.setText(btnCancelText);
        btnOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Custom_OkCancle_Dialog.this.dismiss();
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
                Custom_OkCancle_Dialog.this.dismiss();
                if (listener != null)
                {
                    listener.cancel();
                }
            }
        });
    }
    /**
     * Replaces the one listener for all instances, including any already showing. Passing null
     * makes every button only dismiss.
     */
    public static void SetDialogListener(OkCancelDialogListener listener)
    {
        Custom_OkCancle_Dialog.listener = listener;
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
