/*
 * Finishes adding a camera to the user's account, using the details earlier add-device screens put
 * into the Intent. A wired camera is registered with the server at once. Otherwise EasyWiFiSetting
 * is started to put the camera on Wi-Fi and reports back through the CheckDevListener callbacks:
 * getConnected leads to the same server registration, and getCheckingErr shows one dialog per
 * error code. Server success closes the page with AddDeviceActivity.RESULT_ADDED, and
 * Custom_Ok_Dialog button presses arrive in click, which closes it with 80 or 0. The dialog
 * listener is registered again on each resume, and Wi-Fi setup is told to quit on each pause.
 */
package com.tutk.P2PCam264.vtech;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.SelvoVo.VS3Method;
import com.SelvoVo.util.AddDeviceResult;
import com.tutk.Cams.Vtech.R;
import com.tutk.P2PCam264.dialog.Custom_Ok_Dialog;
import com.tutk.P2PCam264.object.MyCamera;
import com.tutk.P2PCam264.vtech.adddevice.AddDeviceSixActivity;
import com.tutk.general.MyApplication;

import general.CheckDevListener;
import general.EasyWiFiSetting;

import java.util.HashMap;

public class AddDeviceCheckActivity extends Activity implements Custom_Ok_Dialog.DialogListener, CheckDevListener {

    /**
     * Created only on the wireless path and left null for wired cameras, which is why onPause
     * checks it before calling quit.
     */
    private EasyWiFiSetting wifiSetting;
    private String deviceName;
    private String uid;
    private String password;
    private String ssid;
    private String wifiPassword;
    private String apName;
    private String apPassword;
    /**
     * Read from the is_wired extra, false when absent; it picks the path in onCreate and the
     * dialog argument for error -3.
     */
    private boolean isWired;

    /**
     * Passed to EasyWiFiSetting.quit on every pause; onResume sets it back to false, so each pause
     * after a resume passes false unless something sets it in between.
     */
    private boolean stopOnPause = false;

    /**
     * Public static camera slot; this class only ever clears it, in getConnected.
     */
    public static MyCamera mTempCamera = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.titlebar);
        TextView textView = (TextView)findViewById(R.id.bar_text);
        textView.setText(getText(R.string.txtAddCamera));

        setContentView(R.layout.add_device_check_wifi_setting);

        // Any of these extras may be null if the starting screen did not put it; the strings go on
        // unchecked to EasyWiFiSetting or addDevice.
        Intent intent = getIntent();
        deviceName = intent.getStringExtra("name");
        uid = intent.getStringExtra("uid");
        password = intent.getStringExtra("pwd");
        ssid = intent.getStringExtra("ssid");
        wifiPassword = intent.getStringExtra("wifi_pwd");
        apName = intent.getStringExtra("ap");
        apPassword = intent.getStringExtra("ap_pwd");
        isWired = intent.getBooleanExtra("is_wired", false);

        // Wired cameras skip Wi-Fi setup: with uid U and password P the call becomes addDevice(U,
        // "admin", P, name, "0"), the channel being String.valueOf(0).
        if (isWired) {
            Log.i("AddDevice", "deviceAddTask");
            addDevice(uid, "admin", password, deviceName, String.valueOf(0));
        } else {
            // This activity is passed twice, as the context and as the CheckDevListener that later
            // receives getConnected or getCheckingErr.
            wifiSetting = new EasyWiFiSetting(AddDeviceCheckActivity.this,
                    AddDeviceCheckActivity.this, deviceName, uid, password, apName, apPassword, ssid, wifiPassword);
            wifiSetting.startSetWiFi();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        stopOnPause = false;
        // Registering on each resume makes this instance the receiver of Custom_Ok_Dialog button
        // presses, which arrive in click.
        Custom_Ok_Dialog.registDialogListener(this);
    }

    @Override
    protected void onPause(){
        super.onPause();
        if(wifiSetting != null){
            wifiSetting.quit(stopOnPause);
        }
    }


    /**
     * Shows a single-button dialog only while this activity is in the foreground and not
     * finishing, so no dialog is attached to a window that is closing; otherwise msg is dropped
     * without being shown.
     */
    private void showErrorDialog(String msg) {
        if (AddDeviceSixActivity.isForeground(this, this.getClass().getName()) && !this.isFinishing()) {
            Custom_Ok_Dialog mDialog = new Custom_Ok_Dialog(this, msg, getResources().getString(R.string.ok));
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
            mDialog.show();
        }

    }

    /**
     * Registers the camera with the server: the four fields go into a map, VS3Method.stringsToJson
     * turns it into JSON, and it is sent with the session token from MyApplication and the fixed
     * value 1. Both callbacks move to the UI thread with runOnUiThread, because they finish the
     * page or show dialogs, whichever thread delivers them.
     */
    private void addDevice(String uid, String user, String pwd, String alias, String channel) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("nickname", alias);
        data.put("channel", channel);
        data.put("username", user);
        data.put("password", pwd);
        String other = VS3Method.stringsToJson(data);
        VS3Method.addDevice(MyApplication.getToken(), uid, other, 1, new AddDeviceResult() {

            @Override
            public void onResult(final AddDeviceResult result) {
                Log.i("VS3Method", "addDevice onResult result == " + result.getError());
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // 0 is success and closes the page with RESULT_ADDED; 4001, 4002 and 5003
                        // each get their own text, and any other code, such as 4003, falls to the
                        // generic API error text.
                        switch(result.getError()){
                        case 0:
                            setResult(AddDeviceActivity.RESULT_ADDED);
                            finish();
                            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                            break;

                        case 4001:
                            showErrorDialog(getString(R.string.tips_uid_be_used));
                            break;

                        case 4002:
                            showErrorDialog(getString(R.string.tips_uid_invalid));
                            break;

                        case 5003:
                            showErrorDialog(getString(R.string.tips_uid_connect_err));
                            break;

                        default:
                            showErrorDialog(getString(R.string.txt_api_tips_err));
                            break;
                        }
                    }
                });
            }

            @Override
            public void onFailed(String message, int httpStatus) {
                Log.i("VS3Method", "addDevice onResult onFailed == " + httpStatus);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showErrorDialog(getString(R.string.txt_api_tips_err));
                    }
                });
            }
        });
    }

    @Override
    public void click(int which) {
        if (which == 0) {
            setResult(80);
        } else {
            setResult(0);
        }
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back finishes without setResult, so the caller gets the default RESULT_CANCELED
            // unless a result was set earlier; false is returned instead of handing the key to
            // super.
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition( R.anim.push_right_in, R.anim.push_right_out);
                return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void getCheckingErr(final int errCode) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                switch(errCode){

                case -1:
                    Custom_Ok_Dialog Diag = new Custom_Ok_Dialog(AddDeviceCheckActivity.this, getText(R.string.tips_check_unknown).toString(), getText(R.string.ok).toString(),1);
                    Diag.setCanceledOnTouchOutside(false);
                    Diag.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                    Diag.show();
                    break;

                case -2:
                    Custom_Ok_Dialog Diag2 = new Custom_Ok_Dialog(AddDeviceCheckActivity.this, getText(R.string.tips_check_failed).toString(), getText(R.string.ok).toString(),1);
                    Diag2.setCanceledOnTouchOutside(false);
                    Diag2.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                    Diag2.show();
                    break;

                case -3:
                    int code = 0;
                    // For a wrong password the argument is 1 on a wired camera and 0 on a wireless
                    // one.
                    if(isWired) 	code = 1;
                    Custom_Ok_Dialog Diag3 = new Custom_Ok_Dialog(AddDeviceCheckActivity.this, getText(R.string.tips_pws_not_correct).toString(), getText(R.string.ok).toString(),code);
                    Diag3.setCanceledOnTouchOutside(false);
                    Diag3.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                    Diag3.show();
                    break;

                case -4:
                    Custom_Ok_Dialog Diag4 = new Custom_Ok_Dialog(AddDeviceCheckActivity.this, getText(R.string.tips_failed_set_wifi).toString(), getText(R.string.ok).toString(),1);
                    Diag4.setCanceledOnTouchOutside(false);
                    Diag4.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                    Diag4.show();
                    break;

                case -5:
                    Custom_Ok_Dialog Diag5 = new Custom_Ok_Dialog(AddDeviceCheckActivity.this, getText(R.string.tips_failed_create_session).toString(), getText(R.string.ok).toString(),0);
                    Diag5.setCanceledOnTouchOutside(false);
                    Diag5.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                    Diag5.show();
                    break;

                case -6:
                    Custom_Ok_Dialog Diag6 = new Custom_Ok_Dialog(AddDeviceCheckActivity.this, getText(R.string.tips_cant_connect_AP).toString(), getText(R.string.ok).toString(),0);
                    Diag6.setCanceledOnTouchOutside(false);
                    Diag6.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                    Diag6.show();
                    break;

                case -7:
                    Custom_Ok_Dialog Diag7 = new Custom_Ok_Dialog(AddDeviceCheckActivity.this, getText(R.string.tips_failed_create_channel).toString(), getText(R.string.ok).toString(),0);
                    Diag7.setCanceledOnTouchOutside(false);
                    Diag7.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                    Diag7.show();
                    break;

                case -8:
                    Custom_Ok_Dialog Diag8 = new Custom_Ok_Dialog(AddDeviceCheckActivity.this, getText(R.string.tips_failed_get_wifilist).toString(), getText(R.string.ok).toString(),0);
                    Diag8.setCanceledOnTouchOutside(false);
                    Diag8.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                    Diag8.show();
                    break;

                case -9:
                    Custom_Ok_Dialog Diag9 = new Custom_Ok_Dialog(AddDeviceCheckActivity.this, getText(R.string.tips_network_unreachable).toString(), getText(R.string.ok).toString(),0);
                    Diag9.setCanceledOnTouchOutside(false);
                    Diag9.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                    Diag9.show();
                    break;
                }

            }
        });

    }

    @Override
    public void getConnected(final MyCamera cam) {
        cam.disconnect();
        mTempCamera = null ;
        addDevice(uid, "admin", password, deviceName, String.valueOf(0));
    }
}
