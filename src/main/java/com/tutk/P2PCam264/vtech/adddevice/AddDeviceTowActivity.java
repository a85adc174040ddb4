/*
 * Instruction step for the first device type. It shows three instruction images and texts, renders
 * one text from an HTML string, and a Next button opens AddDeviceThreeActivity with the add type
 * and request code 0. When that screen returns ADD_DEVICE_FAILED, 2 or RESULT_OK, the code is
 * relayed to this screen's caller (with copied extras for the last two) and this screen closes.
 * The lifecycle overrides only call their super methods.
 */
package com.tutk.P2PCam264.vtech.adddevice;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tutk.Cams.Vtech.R;

public class AddDeviceTowActivity extends Activity implements View.OnClickListener {
    private ImageButton leftButton;
    private TextView inst1Text;
    private TextView inst3Text;

    /**
     * These image and button fields have package-level access and are only assigned in initViews.
     */
    ImageView inst1Image;

    ImageView inst2Image;

    ImageView inst3Image;

    Button nextButton;
    private int addType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar bar = getActionBar();
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setCustomView(R.layout.titlebar);

        TextView title = (TextView) findViewById(R.id.bar_text);
        title.setText(getText(R.string.txtAddCamera));

        leftButton = (ImageButton) findViewById(R.id.bar_left_imgbtn);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);


        setContentView(R.layout.easy_wifi_device_instr);

        // Unlike the next screens, missing extras are tolerated here. In that case addType stays
        // 0, and 0 is forwarded.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            addType = bundle.getInt("add_type");
        }

        initViews();
    }

    private void initViews() {
        inst1Image = (ImageView) findViewById(R.id.iv_inst_1);
        inst2Image = (ImageView) findViewById(R.id.iv_inst_2);
        inst3Image = (ImageView) findViewById(R.id.iv_inst_3);
        nextButton = (Button) findViewById(R.id.Next_Button);
        inst1Text = (TextView) findViewById(R.id.text_inst_1);
        inst3Text = (TextView) findViewById(R.id.text_inst_3);
        // Rendered through Html.fromHtml, so markup inside the string resource shows as styled
        // text instead of raw tags.
        inst3Text.setText(Html.fromHtml(getString(R.string.wless_inst3)));
        nextButton.setOnClickListener(this);
    }


    /**
     * These lifecycle overrides add nothing beyond the default behaviour.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Next_Button:
                // Request code 0 is the one onActivityResult checks before relaying a result.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("add_type", addType);
                intent.putExtras(bundle);
                intent.setClass(AddDeviceTowActivity.this,
                        AddDeviceThreeActivity.class);
                AddDeviceTowActivity.this.startActivityForResult(intent, 0);
                break;
            case R.id.bar_left_imgbtn:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            // Logs each returned result code before relaying it. Any code not listed below, such
            // as a cancel, leaves this screen open.
            Log.i("WWWW", "走了onresult方法" + resultCode);
            switch (resultCode) {
                case AddDeviceSixActivity.ADD_DEVICE_FAILED:
                    AddDeviceTowActivity.this.setResult(AddDeviceSixActivity.ADD_DEVICE_FAILED);
                    AddDeviceTowActivity.this.finish();
                    break;
                case 2:
                    // Only the child's extras are copied into a fresh Intent, so data must be
                    // non-null for this code and for RESULT_OK.
                    Bundle bundle = data.getExtras();
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    AddDeviceTowActivity.this.setResult(2, intent);
                    AddDeviceTowActivity.this.finish();
                    break;
                case RESULT_OK:
                    Bundle b = data.getExtras();
                    Intent mIntent = new Intent();
                    mIntent.putExtras(b);
                    AddDeviceTowActivity.this.setResult(RESULT_OK, mIntent);
                    AddDeviceTowActivity.this.finish();
                    break;
            }
        }
    }
}
