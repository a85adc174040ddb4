/*
 * Shows a full-screen input dialog on the edit_dialog layout, with a title line, a password
 * EditText and Cancel and OK buttons. Both buttons go through buttonClickListener to
 * left_button_click or right_button_click, which call the listener's left_click or right_click.
 * The dialog does not read or check the entered text itself. The caller gets the field through
 * getEditText and reads it inside right_click, and must also dismiss the dialog there.
 */
package com.tutk.P2PCam264.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tutk.Cams.Vtech.R;

public class Custom_Input_Dialog extends Dialog {
    Context context;
    String title;
    String cancelText;
    String okText;
    On_button_click_listener listener;
    EditText passwordEdit;
    TextView wrongTipView;

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnOK:
                    // The empty string fills the value parameter, which right_button_click
                    // ignores, so the entered text is not passed along.
                    right_button_click(Custom_Input_Dialog.this, "");

                    break;
                case R.id.btnCancel:
                    left_button_click(Custom_Input_Dialog.this);
                    break;
            }
        }
    };

    public Custom_Input_Dialog(Context context, String title, String cancelText, String okText) {
        super(context, R.style.CustomedDialogFullScreen);
        this.context = context;
        this.title = title;
        this.cancelText = cancelText;
        this.okText = okText;
        setContentView(R.layout.edit_dialog);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        TextView tvText = (TextView) findViewById(R.id.tvText);

        // The title is shown in the tvText view. A null title keeps the layout's own text.
        if (null != title) {
            tvText.setText(title);
        }
        passwordEdit = (EditText) findViewById(R.id.edit_password);
        wrongTipView = (TextView) findViewById(R.id.tv_tips_wrong);

        Button btnCancelButton = (Button) findViewById(R.id.btnCancel);
        btnCancelButton.setOnClickListener(buttonClickListener);

        btnCancelButton.setText(cancelText);
        Button btnOkButton = (Button) findViewById(R.id.btnOK);
        btnOkButton.setOnClickListener(buttonClickListener);

        btnOkButton.setText(okText);
        // An outside touch cancels the dialog without calling either listener method.
        setCanceledOnTouchOutside(true);
    }


    /**
     * Returns the field typed as View, so callers cast it to EditText to read the input.
     */
    public View getEditText() {
        return passwordEdit;
    }

    public void setOn_button_click_Listener(On_button_click_listener listener) {
        this.listener = listener;
    }

    /**
     * Throws NullPointerException if no listener was set before the click, and does not dismiss
     * the dialog.
     */
    public void left_button_click(DialogInterface dialog) {

        listener.left_click();
    }

    public void right_button_click(DialogInterface dialog, String value) {

        listener.right_click();
    }

    public interface On_button_click_listener {
        public void left_click();

        public void right_click();
    }


}
