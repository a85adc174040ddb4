/*
 * Shows a ready screen and, on Next, starts AddDeviceFiveActivity2 with the add_type it was given.
 * The next step's result is then passed back to this screen's caller in the same way as
 * AddDeviceFourActivity does it.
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

public class AddDeviceFourActivity2 extends Activity implements
                                                    View.OnClickListener {
    private int addType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.titlebar);
        TextView titleText = (TextView) findViewById(R.id.bar_text);
        titleText.setText(getText(R.string.txtAddCamera));

        ImageButton imgBtn = (ImageButton) findViewById(R.id.bar_left_imgbtn);
        imgBtn.setVisibility(View.VISIBLE);
        imgBtn.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();

        // Requires extras on the launching intent; add_type is the only value carried forward.
        addType = bundle.getInt("add_type");

        setContentView(R.layout.activity_setcamera_ready);

        setupNextButton();
    }

    private void setupNextButton() {
        Button btnNext = (Button) this.findViewById(R.id.Next_Button);
        btnNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.Next_Button:
                Intent intent2 = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("add_type", addType);
                intent2.putExtras(bundle);
                intent2.setClass(this,           AddDeviceFiveActivity2.class);
                // Request code 0 is the only one onActivityResult acts on.
                startActivityForResult(intent2, 0);
                break;

            case R.id.bar_left_imgbtn:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * RESULT_OK and code 2 copy the next step's extras into this screen's result,
     * ADD_DEVICE_FAILED is forwarded without data, and all three finish this screen. Any other
     * code, a cancel included, leaves it open so the user can press Next again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            Log.i("WWWW", "走了onresult方法" + resultCode);
            switch (resultCode) {
                case RESULT_OK:
                    Bundle bundle2 = data.getExtras();
                    Intent intent2 = new Intent();
                    intent2.putExtras(bundle2);
                    setResult(RESULT_OK, intent2);
                    finish();
                    break;

                case 2:
                    Bundle bundle3 = data.getExtras();
                    Intent intent3 = new Intent();
                    intent3.putExtras(bundle3);
                    setResult(2, intent3);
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
}
