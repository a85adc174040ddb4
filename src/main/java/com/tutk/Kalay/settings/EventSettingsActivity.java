/*
 * Shows and edits a camera's motion-detection setting: a switch turns detection on or off, and a
 * row opens SensitivityActivity to pick a high, medium or low level. On create it finds the camera
 * by UID and the device record by UUID and UID in MultiViewActivity's shared lists. It then
 * registers as that camera's IOTC listener and sends a get-motion-detect request for the device's
 * channel. Camera replies arrive through the receive callbacks, are repackaged as Messages and
 * handled by messageHandler, which updates the switch, the label and sensPosition, and only then
 * wires up the switch listener. Changes go out as set-motion-detect requests whose replies dismiss
 * the progress dialog and show a toast; leaving with Back returns whether detection is on.
 */
package com.tutk.Kalay.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.Cams.Vtech.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.dialog.Custom_Ok_Dialog;
import com.tutk.P2PCam264.object.DeviceInfo;
import com.tutk.P2PCam264.object.MyCamera;
import com.tutk.P2PCam264.vtech.MultiViewActivity;

import java.util.Arrays;

/**
 * Implements IRegisterIOTCListener so the camera can call back with control replies; only the
 * IO-control, channel and session callbacks act, the frame callbacks are empty.
 */
public class EventSettingsActivity extends Activity implements IRegisterIOTCListener {
    private Switch motionSwitch;
    private ProgressDialog progressDialog;
    private LinearLayout sensLayout;
    private TextView sensText;
    private String[] sensLabels;
    private TextView motionTip;
    private MyCamera camera;
    private DeviceInfo deviceInfo;
    /**
     * When MultiViewActivity.isDevice_921 accepts this value from the intent, the motion tip is
     * hidden.
     */
    private String productMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.titlebar);
        // The title view belongs to the custom action bar view installed just above, so it can be
        // found even before setContentView.
        TextView titleText = (TextView) findViewById(R.id.bar_text);
        titleText.setText(getText(R.string.txtEventSetting));
        setContentView(R.layout.event_settings);
        motionTip = (TextView) findViewById(R.id.tv_motion_tip);
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        String mDevUUID = bundle.getString("dev_uuid");
        String mDevUID = bundle.getString("dev_uid");
        // Missing keys give false or 0, replacing the -1 defaults declared below; recordType later
        // decides whether a successful 805 reply also sends a record request.
        major = bundle.getBoolean("major");
        sensitivity = bundle.getInt("sens");
        recordType = bundle.getInt("record_type");
        mainFlag = bundle.getByte("main");
        gSens = bundle.getByte("g_sens");
        preset = bundle.getByte("preset");
        mailFlag = bundle.getByte("mail");
        ftpFlag = bundle.getInt("ftp");
        productMode = bundle.getString("mode_pro");
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.txt_processing));
        // The camera is matched on UID alone, case-insensitively, while the device record below
        // must match both UUID and UID; with no match the field stays null.
        for (MyCamera camera : MultiViewActivity.CameraList) {
            if (mDevUID.equalsIgnoreCase(camera.getUID())) {
                this.camera = camera;
                break;
            }
        }
        for (DeviceInfo device : MultiViewActivity.DeviceList) {
            if (mDevUUID.equalsIgnoreCase(device.UUID)
                    && mDevUID.equalsIgnoreCase(device.UID)) {
                deviceInfo = device;
                break;
            }
        }
        sensLayout = (LinearLayout) findViewById(R.id.layoutSens);
        motionSwitch = (Switch) findViewById(R.id.swMain);
        sensText = (TextView) findViewById(R.id.tvSens);
        sensLabels = getResources().getStringArray(R.array.motion_detection_ignore);
        // Registering before sending lets the reply reach receiveIOCtrlData; the device's
        // ChannelIndex goes inside the payload while the session channel argument is 0.
        if (camera != null) {
            camera.registerIOTCListener(this);
            if (camera != null)
                camera.sendIOCtrl(
                        0,
                        806,
                        AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(deviceInfo.ChannelIndex));
        }
        if (productMode != null && MultiViewActivity.isDevice_921(productMode)) {
            motionTip.setVisibility(View.GONE);
        }
        // The current sensPosition is passed as the preselected level, and request code 0 is the
        // one onActivityResult handles.
        sensLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        EventSettingsActivity.this, SensitivityActivity.class);
                intent.putExtra("sens", sensPosition);
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
    }

    /**
     * Positions index sensLabels: 0 high, 1 medium, 2 low, 3 the fourth label; sensIndexNone
     * equals sensIndexHigh, so sensPosition starts at the high position until the camera replies.
     */
    private final int sensIndexHigh = 0;
    private final int sensIndexMid = 1;
    private final int sensIndexLow = 2;
    private final int sensIndexOff = 3;
    private final int sensIndexNone = 0;
    private boolean major = true;
    private byte mainFlag = -1;
    private byte gSens = -1;
    private byte preset = -1;
    private byte mailFlag = -1;
    private int ftpFlag = -1;
    private int sensitivity = -1;
    private int recordType = -1;
    private int sensPosition = sensIndexNone;
    /**
     * Holds the level returned by SensitivityActivity so it can be compared with sensPosition
     * before anything is sent.
     */
    private int tempSensPosition = -1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0: {
                if (resultCode == RESULT_OK) {
                    // A missing extra falls back to the high position; an unchanged level sends
                    // nothing and only refreshes the label, while a changed one is stored first
                    // because applySensitivity reads sensPosition.
                    tempSensPosition = data.getIntExtra("sens", sensIndexHigh);
                    Log.i("IOCtrl", "mTempSensPosition:" + tempSensPosition +
                            ", mSensPosition:" + sensPosition);
                    if (sensPosition != tempSensPosition) {
                        if (progressDialog != null)
                            progressDialog.show();
                        sensPosition = tempSensPosition;
                        applySensitivity();
                    }
                    sensText.setText(sensLabels[sensPosition]);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Converts sensPosition into the camera's value: position 0 gives 75, 1 gives 50, 2 gives 25,
     * and with the switch off the value is 0 whatever the position. Any other position leaves -1,
     * which, like a missing camera or device record, dismisses the dialog and shows the failure
     * toast without sending; otherwise the request goes out and its reply is handled as 805 in
     * messageHandler.
     */
    private void applySensitivity() {
        int sens = -1;
        if (motionSwitch.isChecked()) {
            switch (sensPosition) {
                case 0:
                    sens = 75;
                    break;
                case 1:
                    sens = 50;
                    break;
                case 2:
                    sens = 25;
                    break;
                default:
                    break;
            }
        } else {
            sens = 0;
        }
        Log.i("IOCtrl", "sens:" + sens + ", mSensitivity:" + sensitivity +
                ", mSensPosition:" + sensPosition);
        if (sens < 0 || camera == null || deviceInfo == null) {
            if (progressDialog != null)
                progressDialog.dismiss();
            Toast.makeText(EventSettingsActivity.this, getText(R.string.setsfailed), Toast.LENGTH_SHORT).show();
            return;
        }
        // Records the last value sent; success is known only when the 805 reply arrives.
        sensitivity = sens;
        Log.i("IOCtrl", "sesendIOCtrl: IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ");
        camera.sendIOCtrl(0, 804, AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.parseContent(deviceInfo.ChannelIndex, sens));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops callbacks into the destroyed activity; camera is null when no UID matched.
        if (camera != null)
            camera.unregisterIOTCListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Nulling the dialog makes later 805 replies and switch changes skip show and
                // dismiss. The returned EventSetting is 0 when detection is on and 1 when it is
                // off.
                progressDialog = null;
                Intent resultIntent = new Intent();
                Bundle bundle = new Bundle();
                if (motionSwitch.isChecked()) {
                    bundle.putInt("EventSetting", 0);
                } else {
                    bundle.putInt("EventSetting", 1);
                }
                resultIntent.putExtras(bundle);
                setResult(RESULT_OK, resultIntent);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            }
            default: {
                break;
            }
        }
        // Every key, Back included, is also passed to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows a one-button notice that detection was closed automatically; callbacks post their type
     * or result code as msg.what, so this case runs when one equals this value.
     */
    private final int SET_MOTION_AUTO_CLOSE = 0x311;

    /**
     * Created with the activity on the main thread, so handleMessage runs there and may touch
     * views; codes matching no case are ignored, and data is null for channel and session
     * messages, which put no byte array in the bundle.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            byte[] data = msg.getData().getByteArray("data");
            switch (msg.what) {
                case SET_MOTION_AUTO_CLOSE:
                    Custom_Ok_Dialog mDialog = new Custom_Ok_Dialog(EventSettingsActivity.this, getResources().getString(R.string.tips_detection_auto_close), getResources().getString(R.string.ok));
                    mDialog.setCanceledOnTouchOutside(false);
                    mDialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                    mDialog.show();
                    break;
                // set motion detection response
                case 805: {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    Log.i("IOCtrl", Arrays.toString(data) + "---data");
                    // The first four bytes, little-endian, hold the result; 0 means the camera
                    // accepted the setting.
                    int mResult = Packet.byteArrayToInt_Little(data, 0);
                    if (mResult == 0) {
                        Toast.makeText(EventSettingsActivity.this, getString(R.string.setsuccess), Toast.LENGTH_SHORT).show();
                        sensText.setText(sensLabels[sensPosition]);
                        // With detection off the label shows off instead of a level, and when
                        // recordType from the intent is 2 a SetRecordReq built with (0, 0) is also
                        // sent on session channel 0.
                        if (!motionSwitch.isChecked()){
                            sensText.setText(getResources().getString(R.string.txt_off));
                            if(recordType == 2 && camera != null){
                                camera.sendIOCtrl(0, 784,
                                        AVIOCTRLDEFs.SMsgAVIoctrlSetRecordReq.parseContent(0, 0));
                            }
                        }
                    } else {
                        Toast.makeText(EventSettingsActivity.this, getString(R.string.setsfailed), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                // get motion detection response
                case 807: {
                    // Reply layout: channel in bytes 0 to 3 and sensitivity in bytes 4 to 7, both
                    // little-endian.
                    int channel = Packet.byteArrayToInt_Little(data);
                    int sens = Packet.byteArrayToInt_Little(data, 4);
                    Log.i("IOCtrl", "ch = " + channel + "--sens = " + sens);
                    // Values map back in bands: up to 35 is low, 36 to 65 medium, 66 to 95 high
                    // and above 95 the fourth position, so the 75, 50 and 25 sent by
                    // applySensitivity come back as high, medium and low; zero or below means off,
                    // and the level row stops taking clicks.
                    if (sens > 0) {
                        motionSwitch.setChecked(true);
                        if (sens <= 35) {
                            sensText.setText(sensLabels[sensIndexLow]);
                            sensPosition = sensIndexLow;
                        } else if (sens > 35 && sens <= 65) {
                            sensText.setText(sensLabels[sensIndexMid]);
                            sensPosition = sensIndexMid;
                        } else if (sens > 65 && sens <= 95) {
                            sensText.setText(sensLabels[sensIndexHigh]);
                            sensPosition = sensIndexHigh;
                        } else if (sens > 95) {
                            sensText.setText(sensLabels[sensIndexOff]);
                            sensPosition = sensIndexOff;
                        }
                    } else {
                        motionSwitch.setChecked(false);
                        sensLayout.setClickable(false);
                        sensText.setText(getResources().getString(R.string.txt_off));
                    }
                    // The listener is set only after this reply, so the setChecked calls above
                    // send nothing, and each later 807 reply replaces it. Turning on sends 50 and
                    // selects medium, turning off sends 0; the label gets the level only from the
                    // 805 reply.
                    motionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked == true) {
                                if (progressDialog != null) {
                                    progressDialog.show();
                                }
                                sensLayout.setClickable(true);
                                if (camera != null)
                                    camera.sendIOCtrl(
                                            0,
                                            804,
                                            AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.parseContent(deviceInfo.ChannelIndex, 50));
                                sensPosition = sensIndexMid;
                            } else {
                                if (progressDialog != null) {
                                    progressDialog.show();
                                }
                                sensText.setText(getResources().getString(R.string.txt_off));
                                sensLayout.setClickable(false);
                                if (camera != null)
                                    camera.sendIOCtrl(
                                            0,
                                            804,
                                            AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.parseContent(deviceInfo.ChannelIndex, 0));
                            }
                        }

                    });
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data) {
        // Replies for other cameras are dropped; the type code becomes msg.what so the handler can
        // switch on it, and the raw bytes travel in the bundle.
        if (this.camera != camera) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("sessionChannel", sessionChannel);
        bundle.putByteArray("data", data);
        Message msg = messageHandler.obtainMessage();
        msg.what = avIOCtrlMsgType;
        msg.setData(bundle);
        messageHandler.sendMessage(msg);
    }

    @Override
    public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {
        if (this.camera != camera) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
        bundle.putInt("sessionChannel", sessionChannel);

        Message msg = messageHandler.obtainMessage();
        msg.what = resultCode;
        msg.setData(bundle);
        messageHandler.sendMessage(msg);
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        Bundle bundle = new Bundle();
        bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
        Message msg = messageHandler.obtainMessage();
        msg.what = resultCode;
        msg.setData(bundle);
        messageHandler.sendMessage(msg);
    }

    /**
     * Video frames are not used by this screen.
     */
    @Override
    public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {
    }

    @Override
    public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate,
                                 int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int sessionChannel, byte[] buf,
                                              int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {

    }
}
