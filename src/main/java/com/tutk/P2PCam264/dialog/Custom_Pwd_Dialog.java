/*
 * Shows a full-screen dialog with a caption, a password field and OK and Cancel buttons, and
 * passes the typed text to a listener when OK is pressed. The listener is held in a static field
 * set through SetDialogListener. It is therefore shared by every instance and must be registered
 * before OK is tapped, and a later registration replaces it for all open dialogs. Both buttons
 * close the dialog.
 */
package com.tutk.P2PCam264.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tutk.Cams.Vtech.R;

public class Custom_Pwd_Dialog extends Dialog {
    private Context context;
    /**
     * Static, so the last listener registered applies to every dialog; while it is null, OK only
     * closes the dialog.
     */
    private static PwdDialogListener pwdListener;

    public interface PwdDialogListener {
        public abstract void ok(String pwd);
    }

    public Custom_Pwd_Dialog(Context context, String text) {
        super(context, R.style.CustomedDialogFullScreen);
        this.context = context;
        setContentView(R.layout.pwd_dialog);
        // Stretches the dialog's window to fill the screen in both directions, to match the
        // full-screen style passed to super.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        TextView tvText = (TextView) findViewById(R.id.tvText);
        final EditText etPwd = (EditText) findViewById(R.id.etPwd);
        Button btnOK = (Button) findViewById(R.id.btnOK);
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        tvText.setText(text);
        btnOK.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pwdListener != null){
                    // The field is read at click time, so the listener gets whatever was typed,
                    // possibly an empty string, before the dialog is dismissed.
                    pwdListener.ok(etPwd.getText().toString());
                }
                dismiss();
            }
        });
        btnCancel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public static void SetDialogListener(PwdDialogListener listener) {
        pwdListener = listener;
    }

}
