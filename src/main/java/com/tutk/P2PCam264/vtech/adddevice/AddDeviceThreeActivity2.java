/*
 * Instruction step for the second device type. A Next button forwards "add_type" to
 * AddDeviceFourActivity2 with request code 0, and this screen then relays that screen's outcome to
 * its own caller. ADD_DEVICE_FAILED is passed up with no data, codes 2 and RESULT_OK are passed up
 * with copied extras, and in all three cases this screen closes.
 */
package com.tutk.P2PCam264.vtech.adddevice;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tutk.Cams.Vtech.R;

public class AddDeviceThreeActivity2 extends Activity implements View.OnClickListener {
    private int addType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar bar = getActionBar();
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setCustomView(R.layout.titlebar);
        TextView title = (TextView) findViewById(R.id.bar_text);
        title.setText(getText(R.string.txtAddCamera));
        // Kept as a local because only its click listener is needed after setup.
        ImageButton leftButton = (ImageButton) findViewById(R.id.bar_left_imgbtn);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);

        // There is no null check here, so this screen must be started with extras or it throws.
        addType = getIntent().getExtras().getInt("add_type");

        setContentView(R.layout.activity_add_device_three2);

        initViews();
    }


    private void initViews() {
        Button nextButton = (Button) findViewById(R.id.Next_Button);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Next_Button:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The value is forwarded unchanged under the same key, and request code 0 matches
                // the check in onActivityResult.
                bundle.putInt("add_type", addType);
                intent.putExtras(bundle);
                intent.setClass(this, AddDeviceFourActivity2.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.bar_left_imgbtn:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result code is logged before it is relayed. Codes not listed below, such as a
        // cancel, leave this screen open.
        if (requestCode == 0) {
            Log.i("WWWW", "走了onresult方法" + resultCode);
            switch (resultCode) {
                case AddDeviceSixActivity.ADD_DEVICE_FAILED:
                    AddDeviceThreeActivity2.this.setResult(AddDeviceSixActivity.ADD_DEVICE_FAILED);
                    AddDeviceThreeActivity2.this.finish();
                    break;
                case 2:
                    // The new Intent carries only the child's extras, so data must be non-null for
                    // this code and for RESULT_OK.
                    Bundle bundle = data.getExtras();
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    AddDeviceThreeActivity2.this.setResult(2, intent);
                    AddDeviceThreeActivity2.this.finish();
                    break;
                case RESULT_OK:
                    Bundle b = data.getExtras();
                    Intent mIntent = new Intent();
                    mIntent.putExtras(b);
                    AddDeviceThreeActivity2.this.setResult(RESULT_OK, mIntent);
                    AddDeviceThreeActivity2.this.finish();
                    break;
            }
        }
    }
}
