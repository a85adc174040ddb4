/*
 * onCreate fills the title bar and the form, prefilling the UID. onClick checks the required
 * fields and hands every entry to AddDeviceCheckActivity for result, and onActivityResult turns
 * its 79 into this screen's own result. The form is the only state: it is read on submit and read
 * again when the result arrives.
 */
package com.tutk.P2PCam264.vtech;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.Cams.Vtech.R;

/**
 * Adds a camera by its UID (SCAN_RESULT when LanSearchActivity found it) with a name and its
 * password. A camera on the network already is registered at once; given the camera's access
 * point and the home network, AddDeviceCheckActivity first puts it on that network. Once
 * AddDeviceCheckActivity reports 79 (added), RESULT_OK goes back with the camera's dev_uid,
 * dev_nickname, view_acc and view_pwd, as the add-camera screens return it.
 */
public class AddDeviceActivity extends Activity implements View.OnClickListener {

    /**
     * Only results for this code are handled.
     */
    private static final int REQUEST_CHECK = 0;
    /**
     * Package-visible, so other screens of this package can use the same value.
     */
    static final int RESULT_ADDED = 79;

    /**
     * Only UID, name and password are required; the Wi-Fi and access-point entries may stay empty.
     */
    private EditText uidEdit, nameEdit, passwordEdit, ssidEdit, wifiPasswordEdit, apEdit, apPasswordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        // Custom view only: the standard title and home icon are hidden.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // The custom bar sits in the window decor, so its views can be found before
        // setContentView.
        actionBar.setCustomView(R.layout.titlebar);
        ((TextView) findViewById(R.id.bar_text)).setText(getText(R.string.txtAddCamera));
        ImageButton backButton = (ImageButton) findViewById(R.id.bar_left_imgbtn);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        setContentView(R.layout.add_device);

        uidEdit = (EditText) findViewById(R.id.edtUID);
        nameEdit = (EditText) findViewById(R.id.edtNickName);
        passwordEdit = (EditText) findViewById(R.id.edtSecurityCode);
        ssidEdit = (EditText) findViewById(R.id.edtWifiSsid);
        wifiPasswordEdit = (EditText) findViewById(R.id.edtWifiPassword);
        apEdit = (EditText) findViewById(R.id.edtApName);
        apPasswordEdit = (EditText) findViewById(R.id.edtApPassword);
        ((Button) findViewById(R.id.btnOK)).setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        // A prefilled UID stays editable.
        if (bundle != null && bundle.getString("SCAN_RESULT") != null) {
            uidEdit.setText(bundle.getString("SCAN_RESULT"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOK:
                // Names are trimmed; passwords keep their spaces.
                String uid = uidEdit.getText().toString().trim();
                String name = nameEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString();
                String ssid = ssidEdit.getText().toString().trim();
                // The first empty required field stops the submit with its message; nothing else
                // is checked here.
                if (uid.length() == 0) {
                    Toast.makeText(this, R.string.tips_uid_invalid, Toast.LENGTH_SHORT).show();
                } else if (name.length() == 0) {
                    Toast.makeText(this, R.string.device_name_isnull, Toast.LENGTH_SHORT).show();
                } else if (password.length() == 0) {
                    Toast.makeText(this, R.string.device_password_isnull, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, AddDeviceCheckActivity.class);
                    intent.putExtra("name", name);
                    intent.putExtra("uid", uid);
                    intent.putExtra("pwd", password);
                    intent.putExtra("ssid", ssid);
                    intent.putExtra("wifi_pwd", wifiPasswordEdit.getText().toString());
                    intent.putExtra("ap", apEdit.getText().toString().trim());
                    intent.putExtra("ap_pwd", apPasswordEdit.getText().toString());
                    // An empty home network name marks the camera as wired.
                    intent.putExtra("is_wired", ssid.length() == 0);
                    startActivityForResult(intent, REQUEST_CHECK);
                }
                break;
            case R.id.bar_left_imgbtn:
                // Leaving by the back arrow sets no result, so the caller sees a cancel.
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome has been shown by AddDeviceCheckActivity; the form stays for another try.
        if (requestCode == REQUEST_CHECK && resultCode == RESULT_ADDED) {
            // The form is read again; nothing could edit it while the check screen was on top, so
            // it holds what was sent.
            Bundle bundle = new Bundle();
            bundle.putString("dev_uid", uidEdit.getText().toString().trim());
            bundle.putString("dev_nickname", nameEdit.getText().toString().trim());
            // The viewing account is fixed; only its password comes from the form.
            bundle.putString("view_acc", "admin");
            bundle.putString("view_pwd", passwordEdit.getText().toString());
            // MultiViewActivity's add handling reads these keys and adds the camera.
            setResult(RESULT_OK, new Intent().putExtras(bundle));
            finish();
        }
    }
}
