/*
 * Lets the user change a device's view password by checking three text fields and then updating
 * the password through VS3Method.updateDevice. onCreate finds the camera and device record that
 * match the dev_uuid and dev_uid extras. onResume registers this activity as the camera's IOTC
 * listener and as the Custom_Ok_Dialog listener, and onPause unregisters it from the camera. While
 * a request is pending, the submitting flag, the disabled buttons and the mask view block any
 * further input. The server callback then returns RESULT_OK with the new password under "new", or
 * shows an error dialog and re-enables the form.
 */
package com.tutk.Kalay.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SelvoVo.VS3Method;
import com.SelvoVo.device.Device;
import com.tutk.Cams.Vtech.R;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.P2PCam264.dialog.Custom_Ok_Dialog;
import com.tutk.P2PCam264.object.DeviceInfo;
import com.tutk.P2PCam264.object.MyCamera;
import com.tutk.P2PCam264.vtech.MultiViewActivity;
import com.tutk.general.MyApplication;

import java.util.Timer;
import java.util.TimerTask;

public class SecurityPasswordActivity extends Activity implements IRegisterIOTCListener, Custom_Ok_Dialog.DialogListener{

    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private Button rightButton;
    private Button leftButton;
    private LinearLayout maskLayout;
    private String oldPassword;
    private String newPassword;

    private MyCamera camera;
    private DeviceInfo deviceInfo;

    private final int timeoutMillis = 60 * 1000;

    /**
     * Result sent back when the user leaves through the Cancel button or an OK reply from the
     * dialog.
     */
    private final int cancelResult = Activity.RESULT_CANCELED;
    private Timer timer = new Timer();
    private TimerTask timerTask;

    /**
     * True from the moment the request is sent until either server callback runs; while it is
     * true, the back key does nothing.
     */
    private boolean submitting = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.titlebar);
        final TextView txt = (TextView) findViewById(R.id.bar_text);
        txt.setText(getText(R.string.txtSecuritySetting));
        rightButton = (Button) findViewById(R.id.bar_right_btn);
        leftButton = (Button) findViewById(R.id.bar_left_btn);
        rightButton.setText(getString(R.string.ok));
        rightButton.setTextColor(Color.WHITE);
        rightButton.setVisibility(View.VISIBLE);
        leftButton.setText(getString(R.string.cancel));
        leftButton.setTextColor(Color.WHITE);
        leftButton.setVisibility(View.VISIBLE);
        // The title bar's right button submits the form and the left one cancels.
        rightButton.setOnClickListener(okClickListener);
        leftButton.setOnClickListener(cancelClickListener);
        setContentView(R.layout.security_pwd);
        oldPwdEdit = (EditText) findViewById(R.id.edtOldPwd);
        newPwdEdit = (EditText) findViewById(R.id.edtNewPwd);
        confirmPwdEdit = (EditText) findViewById(R.id.edtConfirmPwd);
        maskLayout = (LinearLayout) findViewById(R.id.layoutMask);

        Intent intent = this.getIntent();
        String uuid = intent.getStringExtra("dev_uuid");
        String uid = intent.getStringExtra("dev_uid");

        // The lookup only stores the matches; listener registration waits for onResume.
        for(MyCamera c : MultiViewActivity.CameraList){
            if(uuid.equalsIgnoreCase(c.getUUID()) && uid.equalsIgnoreCase(c.getUID())){
                camera = c;
                break;
            }
        }

        for(DeviceInfo info : MultiViewActivity.DeviceList){
            if(uuid.equalsIgnoreCase(info.UUID) && uid.equalsIgnoreCase(info.UID)){
                deviceInfo = info;
                break;
            }
        }
    }

    private View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            submitPassword();
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	setResult(cancelResult);
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    };
    
    /**
     * Checks run in a fixed order and only the first failure is shown: an empty field, new equal
     * to old, old differing from the stored View_Password, confirm differing from new, and last
     * the character rules.
     */
    private void submitPassword() {
    	
    	oldPassword = oldPwdEdit.getText().toString();
        newPassword = newPwdEdit.getText().toString();
        String confirmPassword = confirmPwdEdit.getText().toString();
        
        if (oldPassword.length() == 0 || newPassword.length() == 0 || confirmPassword.length() == 0) {
        	Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(SecurityPasswordActivity.this,
					getText(R.string.tips_all_field_can_not_empty).toString(), getText(R.string.ok).toString());
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
			dialog.show();
        } else if(newPassword.equals(oldPassword)){
        	Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(SecurityPasswordActivity.this,
					getText(R.string.tips_old_new_pwd_same).toString(), getText(R.string.ok).toString());
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
			dialog.show();
        } else if(!oldPassword.equals(deviceInfo.View_Password)){
        	Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(SecurityPasswordActivity.this, 
					getText(R.string.tips_old_password_is_wrong).toString(), getText(R.string.ok).toString());
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
			dialog.show();
        } else if (!newPassword.equals(confirmPassword)) {
        	Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(SecurityPasswordActivity.this,
					getText(R.string.tips_new_passwords_do_not_match).toString(), getText(R.string.ok).toString());
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
			dialog.show();
        } else {
        	
        	// Counts the characters of the new password one at a time by class.
        	String character = "";
     		int charCount = 0;
     		int numCount = 0;
     		int capitalCount=0;
     		for (int i = 0; i < newPassword.length(); i++) {
     			character = String.valueOf(newPassword.toString().charAt(i));
     			// Uppercase is tested first, so the [a-zA-Z] branch only counts lowercase letters.
     			if (character.matches("[A-Z]")) {
     				capitalCount++;
     			} else if (character.matches("[a-zA-Z]")) {
     				charCount++;
     			} else if (character.matches("[0-9]")) {
     				numCount++;
     			} else {
     				// Any character that is not a letter or digit sets numCount to 0 and stops the
     				// scan, which makes the rule check below reject the password.
     				numCount = 0;
     				break;
     			}
     			
     			Log.i("PWD", "charCount: " + charCount + "  numCount: "
     					+ numCount + "  capitalCount: " + capitalCount);
     		}
     		
     		// A password needs 8 to 12 characters with at least one digit and one capital letter;
     		// lowercase letters are allowed but not required. For example, "Abcdefg1" gives length
     		// 8, one capital and one digit, so it passes, while "Abcdefg!" stops at '!' with
     		// numCount 0 and fails.
     		if (newPassword.length() < 8 || newPassword.length() > 12 || numCount == 0 || capitalCount == 0) {
     			Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(SecurityPasswordActivity.this,
    					getResources().getString(R.string.tips_make_sure_rules), getResources().getString(R.string.ok));
    			dialog.setCanceledOnTouchOutside(false);
    			dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
    			dialog.show();				
 			} else {

			// All input is valid; update the device password
				rightButton.setEnabled(false);
				leftButton.setEnabled(false);
				// The buttons stay disabled and the mask stays visible until one of the
				// updateDevicePassword callbacks runs.
				maskLayout.setVisibility(View.VISIBLE);
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏输入法
				submitting = true;
				// Sends the field's current text, which is the same string just stored in
				// newPassword.
				updateDevicePassword(deviceInfo.UID,
						newPwdEdit.getText().toString());
			}
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	if(!submitting) {
            		finish();
            		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            	} 
                // Back is always consumed here and never reaches super: it finishes the activity
                // only when no request is pending.
                return(false);
            default:
                return(super.onKeyDown(keyCode, event));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera listener is registered on resume and removed on pause, so it only runs while
        // the activity is in the foreground.
        if(camera != null){
            camera.registerIOTCListener(this);
        }
        // Sends Custom_Ok_Dialog button clicks to click() while this activity is in the
        // foreground.
        Custom_Ok_Dialog.registDialogListener(SecurityPasswordActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(camera != null){
            camera.unregisterIOTCListener(this);
        }

        // Cancels a pending task when the activity leaves the foreground; the Timer itself stays
        // alive until onDestroy.
        if(timerTask != null) timerTask.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {

    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel,
            byte[] buf, int length, int type, byte[] buffer_reuse,
            boolean mFlgGetIFrame, int seq) {
        
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
            int frameRate, int onlineNm, int frameCount,
            int incompleteFrameCount) {

    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {

    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {

    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType,
            byte[] data) {
       
    }

    /**
     * When the dialog reports flag 0, the activity closes with the cancel result; other flag
     * values are ignored.
     */
    @Override
    public void click(int flag) {
        if(flag == 0){
            //dialog OK
            setResult(cancelResult);
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }
    
    /**
     * Sends a JSON object holding only the "password" key, together with the application token, to
     * update the device with the given UID.
     */
    private void updateDevicePassword(String uid, final String password) {
		VS3Method.updateDevice(MyApplication.getToken(), uid, VS3Method.stringToJson("password",
				password), new Device.OnDeviceResp() {
			@Override
			public void OnDev(Device.Dev dev, int statusCode) {
				Log.i("VS3Method", "updateDevice OnDev status_code == " + statusCode);
				
				// The UI work is posted with runOnUiThread so the callback can change views no
				// matter which thread it arrives on.
				runOnUiThread(new Runnable() {
					public void run() {
						maskLayout.setVisibility(View.GONE);
			        	submitting = false;
			        	rightButton.setEnabled(true);
						leftButton.setEnabled(true);
						Intent intent = new Intent();
			            intent.putExtra("new",newPassword);
			            // Any OnDev reply, whatever its statusCode, returns RESULT_OK with the new
			            // password under the "new" extra.
			            setResult(Activity.RESULT_OK,intent);
			            finish();
			            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}
				});
			}

			@Override
			public void OnFail(String msg, int statusCode) {
				Log.i("VS3Method", "updateDevice OnFail status_code == " + statusCode);
				runOnUiThread(new Runnable() {
					public void run() {
						maskLayout.setVisibility(View.GONE);
			        	submitting = false;
			        	rightButton.setEnabled(true);
						leftButton.setEnabled(true);
						// On failure the form is usable again, and a dialog shows the API error
						// text after "token is null".
						Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(SecurityPasswordActivity.this,
								"token is null" + " " + getString(R.string.txt_api_tips_err), getResources()
										.getString(R.string.ok));
						dialog.setCanceledOnTouchOutside(false);
						dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
						dialog.show();
					}

				});
			}
		});
	}
}
