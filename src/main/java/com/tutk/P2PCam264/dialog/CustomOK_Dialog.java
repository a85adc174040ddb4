/*
 * Shows a full-screen message dialog with one button, built from the ok_single_dialog layout. The
 * three-string constructor hides the title and shows only the text, while the four-string one
 * fills in the title as well. The dialog installs no click handler of its own. setOKListen
 * attaches the caller's listener to the OK button, and the dialog stays open after a click unless
 * that listener dismisses it.
 */
package com.tutk.P2PCam264.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.tutk.Cams.Vtech.R;

public class CustomOK_Dialog extends Dialog {
    private Context context;
    /**
     * Stays null if the layout has no btnOK; setOKListen and the label step then skip it.
     */
    Button okButton = null;

    public CustomOK_Dialog(Context context, String text, String okText) {
        super(context, R.style.CustomedDialogFullScreen);
        this.context = context;
        setContentView(R.layout.ok_single_dialog);
        getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        if (tvTitle != null) {
            // GONE rather than an empty title, so the title row takes no space and the message
            // sits at the top.
            tvTitle.setVisibility(View.GONE);
        }
        TextView tvText = (TextView) findViewById(R.id.tvText);
        if (tvText != null) {
            // TextView shows a null text as empty, so a null text gives a blank message area.
            tvText.setText(text);
        }

        okButton = (Button) findViewById(R.id.btnOK);
        if (okButton != null) {
            okButton.setText(okText);
        }
    }

    public CustomOK_Dialog(Context context, String title, String text,
                           String okText) {
        super(context, R.style.CustomedDialogFullScreen);
        this.context = context;
        setContentView(R.layout.ok_single_dialog);
        getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        TextView tvText = (TextView) findViewById(R.id.tvText);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        okButton = (Button) findViewById(R.id.btnOK);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
        if (tvText != null) {
            tvText.setText(text);
        }
        if (okButton != null) {
            okButton.setText(okText);
        }
    }

    /**
     * Replaces any listener set earlier on the button. Call it before the dialog is clicked,
     * because clicks before it do nothing.
     */
    public void setOKListen(View.OnClickListener listener) {
        if (okButton != null) {
            okButton.setOnClickListener(listener);
        }
    }

}
