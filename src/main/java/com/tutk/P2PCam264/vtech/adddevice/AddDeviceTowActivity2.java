/*
 * Shows a confirmation step of the add-camera flow: a title bar with a back button, a Next button,
 * and a sentence whose second part is a tappable link to a help page. The add_type int from the
 * starting intent is handed to AddDeviceThreeActivity2, which is started with request code 0. A
 * result that screen returns with RESULT_OK, 2 or AddDeviceSixActivity.ADD_DEVICE_FAILED is passed
 * on to this activity's own caller, and then this activity finishes.
 */
package com.tutk.P2PCam264.vtech.adddevice;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tutk.Cams.Vtech.R;
import com.tutk.P2PCam264.vtech.help.HelpWebViewActivity;

public class AddDeviceTowActivity2 extends Activity implements View.OnClickListener {

    private int addType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title text and back button are looked up before setContentView because they belong
        // to the action bar's custom title view, not to the content layout.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.titlebar);
        TextView txtTitle = (TextView) findViewById(R.id.bar_text);
        txtTitle.setText(this.getText(R.string.txtAddCamera));
        ImageButton imgbtn = (ImageButton) findViewById(R.id.bar_left_imgbtn);
        imgbtn.setVisibility(View.VISIBLE);
        imgbtn.setOnClickListener(this);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Kept so that onClick can hand the same add type to the next screen.
        addType = bundle.getInt("add_type");

        setContentView(R.layout.activity_make_sure_add);
        setupViews();
    }

    private void setupViews() {
        Button btnNext = (Button) findViewById(R.id.Next_Button);
        btnNext.setOnClickListener(this);
        TextView tvToWeb = (TextView) findViewById(R.id.tv_to_web);
        String str1 = getString(R.string.txt_check_problem_01);
        String str2 = getString(R.string.txt_check_problem_02);
        SpannableString sp = new SpannableString(str1 + " " + str2);
        // indexOf returns the first match, so the span starts where str2 first occurs and runs to
        // the end of the joined text. When str1 does not contain str2, only the second sentence is
        // clickable: with a 10-character str1, idx is 11, just after the space.
        int idx = sp.toString().indexOf(str2);
        sp.setSpan(new ClickSpanOpen(this),idx,sp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvToWeb.setText(sp);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
        tvToWeb.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Link span that opens the help page; the stored context is used only to read the link colour.
     */
    public class ClickSpanOpen extends ClickableSpan {
        private Context context;
        public ClickSpanOpen(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View widget) {
            // HelpWebViewActivity receives the page address and the screen title in the url and
            // title extras.
            Intent helpIntent = new Intent(AddDeviceTowActivity2.this, HelpWebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", "https://www.vendor.example/wireless-monitoring/mvc/vc9x1/mobile/faq/add-cam-in-viewer");
            bundle.putString("title", getResources().getString(R.string.txtAddCamera));
            helpIntent.putExtras(bundle);
            startActivity(helpIntent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(context.getResources().getColor(R.color.bg_cloud_btn));
            ds.setUnderlineText(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one Next uses to start AddDeviceThreeActivity2.
        if (requestCode == 0){
            Log.i("WWWW", "走了onresult方法" + resultCode);
            // RESULT_OK and 2 copy the returned extras into a new intent for this activity's
            // caller. The failure code is passed up without data. Any other result leaves this
            // screen open.
            switch (resultCode) {
                case RESULT_OK: {
                    Bundle bundle = data.getExtras();
                    Intent intent_result = new Intent();
                    intent_result.putExtras(bundle);
                    setResult(RESULT_OK, intent_result);
                    finish();
                    break;
                }
                case 2:
                    Bundle bundle = data.getExtras();
                    Intent intent_result = new Intent();
                    intent_result.putExtras(bundle);
                    setResult(2, intent_result);
                    finish();
                    break;
                case AddDeviceSixActivity.ADD_DEVICE_FAILED:
                    setResult(AddDeviceSixActivity.ADD_DEVICE_FAILED);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Next_Button:
            {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("add_type", addType);
                intent.putExtras(bundle);
                intent.setClass(AddDeviceTowActivity2.this,
                        AddDeviceThreeActivity2.class);
                startActivityForResult(intent, 0);
                break;
            }
            case R.id.bar_left_imgbtn:
                // The back arrow closes this step without setting a result, so the caller gets
                // RESULT_CANCELED.
                finish();
                break;
            default:
                break;
        }
    }
}
