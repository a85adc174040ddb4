/*
 * Shows a full-screen notice dialog with one button, on the ok_dialog layout. A click calls the
 * static DialogListener with an int code and then dismisses the dialog. The three-argument
 * constructor always sends -1992, while the four-argument one sends the caller's code, so one
 * registered listener can tell dialogs apart by code. registDialogListener and
 * removeDialogListener manage that single listener, which every instance shares.
 */
package com.tutk.P2PCam264.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.tutk.Cams.Vtech.R;

public class Custom_Ok_Dialog extends Dialog
{
    private Context context;
    /**
     * Static, so all instances report to the same listener until it is replaced or removed.
     */
    private static DialogListener listener;

    public Custom_Ok_Dialog(Context context, String text, final String btnText)
    {
        super(context, R.style.CustomedDialogFullScreen);
        this.context = context;
        setContentView(R.layout.ok_dialog);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        TextView tvText = (TextView) findViewById(R.id.tvText);
        Button btnSingle = (Button) findViewById(R.id.btnSingle);

        tvText.setText(text);
        btnSingle.setText(btnText);
        btnSingle.setOnClickListener(new android.view.View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Here the listener is called before dismiss, the reverse of the OK/Cancel
                // dialogs, so it runs while this dialog is still showing.
                if (listener != null)
                {
                    // The three-argument constructor sends the fixed code -1992. A four-argument
                    // dialog built with code -1992 reaches the listener with the same value and
                    // cannot be told apart from it.
                    listener.click(-1992);
                }
                Custom_Ok_Dialog.this.dismiss();
            }
        });
    }

    public Custom_Ok_Dialog(Context context, String text, final String btnText, final int code)
    {
        super(context, R.style.CustomedDialogFullScreen);
        this.context = context;
        setContentView(R.layout.ok_dialog);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        TextView tvText = (TextView) findViewById(R.id.tvText);
        Button btnSingle = (Button) findViewById(R.id.btnSingle);

        tvText.setText(text);
        btnSingle.setText(btnText);

        btnSingle.setOnClickListener(new android.view.View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    // code is captured as a final constructor argument, so each dialog sends the
                    // value it was built with, for example 5 for a dialog created with code 5.
                    listener.click(code);
                }
                Custom_Ok_Dialog.this.dismiss();
            }
        });
    }

    /**
     * Replaces any earlier listener for every instance, including dialogs already showing.
     */
    public static void registDialogListener(DialogListener dialogListener)
    {
        listener = dialogListener;
    }

    public static void removeDialogListener()
    {
        // After removal, clicks only dismiss the dialog and no code is delivered.
        listener = null;
    }

    public interface DialogListener
    {
        void click(int code);
    }
}
